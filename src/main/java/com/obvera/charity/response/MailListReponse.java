/*
 * Wraps the rows of the contacts list response.
 */
package com.obvera.charity.response;

import java.util.List;

import com.obvera.charity.bean.UserInfo;

/**
 * user/getContactsList.ajax 的 info
 */
public class MailListReponse {
	private List<UserInfo> rows;

	public List<UserInfo> getRows() {
		return rows;
	}
}
