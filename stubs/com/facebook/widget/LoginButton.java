// Stand-in for the Facebook SDK's login button: the sign-in service is not rebuilt, so the button
// opens no session.
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.List;

/**
 * Clicking opens no session, unlike the SDK's button.
 */
public class LoginButton extends Button {

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setReadPermissions(List<String> permissions) {
	}

	public void setFragment(Fragment fragment) {
	}
}
