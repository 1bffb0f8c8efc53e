// Stand-in for the Facebook SDK's Graph API user: the service is not rebuilt.
package com.facebook.model;

public interface GraphUser extends GraphObject {
	String getFirstName();

	String getLastName();
}
