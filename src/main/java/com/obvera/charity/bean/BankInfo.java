/*
 * Holds one bank's name as parsed from the bank list response.
 */
package com.obvera.charity.bean;

/**
 * 银行（index/queryBankList.ajax 的 bankList.rows）
 */
public class BankInfo {
	private String fdName;

	public String getFdName() {
		return fdName;
	}
}
