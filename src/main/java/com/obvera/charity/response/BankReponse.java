/*
 * Wraps the rows of the bank list in a response's info.
 */
package com.obvera.charity.response;

import java.util.List;

import com.obvera.charity.bean.BankInfo;

/**
 * info.bankList
 */
public class BankReponse {
	private List<BankInfo> rows;

	public List<BankInfo> getRows() {
		return rows;
	}
}
