/*
 * Sends POST requests for two elite actions through the caller's AbHttpUtil, each to its own fixed
 * endpoint, and passes the response straight to the caller's listener.
 */
package com.obvera.charity.util;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

public class EliteUtil {

	/**
	 * Forwards the caller's parameters unchanged.
	 */
	public static void stickElite(AbHttpUtil mAbHttpUtil,AbRequestParams params,AbStringHttpResponseListener listener){
		String url = "http://app-server.example:8080/web-app/app/elite/setTop.ajax";
		doPost(mAbHttpUtil, url, params, listener);
	}

	/**
	 * Builds its own request parameters, holding only the given id.
	 */
	public static void cancelElite(AbHttpUtil mAbHttpUtil,String id,AbStringHttpResponseListener listener){
		AbRequestParams params = new AbRequestParams();
		params.put("id", id);
		String url = "http://app-server.example:8080/web-app/app/elite/cancelElite.ajax";
		doPost(mAbHttpUtil, url, params, listener);
	}

	private static void doPost(AbHttpUtil mAbHttpUtil,String url,AbRequestParams params,AbStringHttpResponseListener listener){
		mAbHttpUtil.post(url, params, listener);
	}
}
