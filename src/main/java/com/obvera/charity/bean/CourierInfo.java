package com.obvera.charity.bean;

import java.io.Serializable;

/**
 * 快递公司类
 * 
 */
public class CourierInfo implements Comparable<CourierInfo>, Serializable {

	/**
	 * id
	 */
	private String id;
	/**
	 * 公司名称
	 */
	private String fdName;
	/**
	 * 速递编号
	 */
	private String fdCode;
	private String fdKey;
	private String fdBasedata;

	private String firstLetter;

	private int rowState;

	private String fdRemark;

	/**
	 * A missing first letter reads as "#", so such entries sort into the "#" group.
	 */
	public String getFirstLetter() {
		return firstLetter == null ? "#" : firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public int getRowState() {
		return rowState;
	}

	public void setRowState(int rowState) {
		this.rowState = rowState;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdBasedata() {
		return fdBasedata;
	}

	public void setFdBasedata(String fdBasedata) {
		this.fdBasedata = fdBasedata;
	}

	public String getFdRemark() {
		return fdRemark;
	}

	public void setFdRemark(String fdRemark) {
		this.fdRemark = fdRemark;
	}

	/**
	 * "@" entries sort before everything and "#" entries after everything. Other letters compare
	 * as plain strings, so "A" comes before "B". The checks run in order, so equal letters give 0,
	 * and otherwise when this entry is "@" or the other is "#", the result is -1.
	 */
	@Override
	public int compareTo(CourierInfo another) {
		if (getFirstLetter().equals(another.getFirstLetter())) {
			return 0;
		} else if (getFirstLetter().equals("@") || another.getFirstLetter().equals("#")) {
			return -1;
		} else if (getFirstLetter().equals("#") || another.getFirstLetter().equals("@")) {
			return 1;
		} else {
			return getFirstLetter().compareTo(another.getFirstLetter());
		}
	}
}
