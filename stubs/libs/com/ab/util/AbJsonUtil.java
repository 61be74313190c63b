package com.ab.util;

import com.google.gson.Gson;

// Stand-in for AndBase's AbJsonUtil (com.ab.util): Gson to and from JSON.
public class AbJsonUtil {

	public static String toJson(Object object) {
		return new Gson().toJson(object);
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}
}
