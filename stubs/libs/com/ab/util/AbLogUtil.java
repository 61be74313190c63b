package com.ab.util;

import android.content.Context;
import android.util.Log;

// Stand-in for AndBase's AbLogUtil (com.ab.util): android.util.Log with a tag or the caller's class name.
public class AbLogUtil {

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void d(Context context, String message) {
		Log.d(context.getClass().getSimpleName(), message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
