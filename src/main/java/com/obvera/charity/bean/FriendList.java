/*
 * Wraps the rows array of a friend list response.
 */
package com.obvera.charity.bean;

import java.util.List;

public class FriendList {
	private List<FriendInfo> rows;

	public List<FriendInfo> getRows() {
		return rows;
	}
}
