/*
 * Holds one step of parcel tracking: its text and its time.
 */
package com.obvera.charity.bean;

/**
 * 物流跟踪的一步
 */
public class ExpressInfo {
	private String context;
	private String time;

	public String getContext() {
		return context;
	}

	public String getTime() {
		return time;
	}
}
