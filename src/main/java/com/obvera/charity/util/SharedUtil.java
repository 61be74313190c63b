/*
 * Reads and writes single values in the private preferences file "charity". Each call opens the
 * file by name; Android returns the same instance for one name, so all calls share state. Every
 * write uses commit, which writes to disk before it returns.
 */
package com.obvera.charity.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的设置（SharedPreferences "charity"）
 */
public class SharedUtil {
	private static final String NAME = "charity";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 没有时返回 null
	 */
	public static String getString(Context context, String key) {
		return sp(context).getString(key, null);
	}

	/**
	 * value 为 null 时删除
	 */
	public static void putString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		// A missing key reads as 0, the same as a stored 0.
		return sp(context).getInt(key, 0);
	}

	public static void putInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}
}
