/*
 * Opens the login screen for a result with request code LOGINREQUESR, so the calling activity can
 * react in onActivityResult when login finishes.
 */
package com.obvera.charity.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.app.CharityApplication;

public class LoginAgainUtil {
	public static final int     LOGINREQUESR = 709;
	/**
	 * The context is cast to Activity, so passing any other kind of context throws
	 * ClassCastException.
	 */
	public static void toLogin(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		((Activity)context).startActivityForResult(intent, LOGINREQUESR);
		CharityApplication app = (CharityApplication) ((Activity)context).getApplication();
		
	}
}
