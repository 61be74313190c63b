/*
 * Asks the server whether the current user manages a group; the listener gets the raw reply.
 */
package com.obvera.charity.util;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

/**
 * 当前用户是否为群管理员：返回的 info "1" 管理员，"2" 群主
 */
public class CheckManagerUtil {

	public static void checkUserIsManager(AbHttpUtil mAbHttpUtil, AbStringHttpResponseListener listener,
			String groupId) {
		AbRequestParams params = new AbRequestParams();
		params.put("fdGroupId", groupId);
		// Posted through the caller's client, so its token says which user is checked.
		mAbHttpUtil.post("http://charity.example:8080/web-app/app/members/isManager.ajax", params, listener);
	}
}
