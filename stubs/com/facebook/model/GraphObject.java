// Stand-in for the Facebook SDK's Graph API object: the service is not rebuilt.
package com.facebook.model;

public interface GraphObject {
	Object getProperty(String propertyName);
}
