/*
 * Wraps the rows of the user's bank card list.
 */
package com.obvera.charity.response;

import java.util.List;

import com.obvera.charity.bean.MyBankCardInfo;

/**
 * info.list
 */
public class MyBankCardReponse {
	private List<MyBankCardInfo> rows;

	public List<MyBankCardInfo> getRows() {
		return rows;
	}
}
