/*
 * Holds the prepay fields that the WeChat Pay request needs, parsed from the order response.
 */
package com.obvera.charity.bean;

/**
 * 微信预支付信息（pay/unifiedorder.ajax 的 info.map）
 */
public class OrderInfo {
	private String prepayid;
	private String noncestr;
	private String timestamp;
	private String sign;

	public String getPrepayid() {
		return prepayid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}
}
