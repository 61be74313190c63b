/*
 * Fixes the response info to an object whose friendList holds the friends.
 */
package com.obvera.charity.response;

import java.util.List;

import com.obvera.charity.bean.FriendInfo;

public class FriendListResponse extends BaseReponse<FriendListResponse.FriendListInfo> {

	public static class FriendListInfo {
		private List<FriendInfo> friendList;

		public List<FriendInfo> getFriendList() {
			return friendList;
		}
	}
}
