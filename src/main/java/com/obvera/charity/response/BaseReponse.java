/*
 * Holds the shared part of every server reply: a code, a message and an info of type T, which
 * subclasses fix to a payload type.
 */
package com.obvera.charity.response;

import android.content.Context;

import com.obvera.charity.util.ResponseUtil;

/**
 * 服务器返回的公共部分：code（"0" 成功）、message、info
 */
public class BaseReponse<T> {
	private String code;
	private String message;
	private T info;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public T getInfo() {
		return info;
	}

	/**
	 * "0" 成功；"-999"/"-998" 登录过期，去登录；其他提示 message
	 */
	public boolean isSuccess(Context context) {
		return ResponseUtil.isSuccess(context, code, message, true);
	}

	/**
	 * 只判断 "0"，不提示、不去登录
	 */
	public boolean isSuccessNoLogin() {
		// A null code gives false, since the call is on the constant "0".
		return "0".equals(code);
	}
}
