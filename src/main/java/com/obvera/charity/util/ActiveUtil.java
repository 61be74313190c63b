/*
 * Sends activity requests: comment list, comment, add or remove favourite and cancel. Each builds
 * form parameters, adds the action name to one base address and posts through the caller's
 * AbHttpUtil, so the caller's token and timeout apply. Replies go as raw strings to the caller's
 * listener, which parses them, usually into a BaseReponse subclass. Parameter order differs
 * between methods: favourites take the activity id before the listener.
 */
package com.obvera.charity.util;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

/**
 * 活动的评论、收藏、取消
 */
public class ActiveUtil {
	private static final String URL = "http://api.example:8080/web-app/app/active/";

	/**
	 * 评论列表，每页 10 条，返回 info.rows
	 */
	public static void getActiveCommentList(AbHttpUtil mAbHttpUtil, AbStringHttpResponseListener listener,
			String activeId, String page) {
		AbRequestParams params = new AbRequestParams();
		params.put("fdActiveId", activeId);
		// Page is passed as a string, as given; page size is fixed at 10, so the caller's paging
		// must count in tens.
		params.put("currentPage", page);
		params.put("pageSize", "10");
		mAbHttpUtil.post(URL + "commentList.ajax", params, listener);
	}

	/**
	 * 评论，fdCommentedUser 是被回复的用户
	 */
	public static void commentActive(AbHttpUtil mAbHttpUtil, AbStringHttpResponseListener listener,
			String activeId, String content, String fdCommentedUser) {
		AbRequestParams params = new AbRequestParams();
		params.put("fdActiveId", activeId);
		params.put("fdContent", content);
		// The commented user is sent even when null; what the server does then depends on it.
		params.put("fdCommentedUser", fdCommentedUser);
		mAbHttpUtil.post(URL + "comment.ajax", params, listener);
	}

	public static void addFavorite(AbHttpUtil mAbHttpUtil, String activeId, AbStringHttpResponseListener listener) {
		AbRequestParams params = new AbRequestParams();
		params.put("fdActiveId", activeId);
		mAbHttpUtil.post(URL + "favorite.ajax", params, listener);
	}

	public static void removeFavorite(AbHttpUtil mAbHttpUtil, String activeId, AbStringHttpResponseListener listener) {
		AbRequestParams params = new AbRequestParams();
		params.put("fdActiveId", activeId);
		mAbHttpUtil.post(URL + "cancelFavorite.ajax", params, listener);
	}

	public static void cancelActive(AbHttpUtil mAbHttpUtil, AbStringHttpResponseListener listener, String activeId) {
		AbRequestParams params = new AbRequestParams();
		params.put("fdActiveId", activeId);
		mAbHttpUtil.post(URL + "cancelActive.ajax", params, listener);
	}
}
