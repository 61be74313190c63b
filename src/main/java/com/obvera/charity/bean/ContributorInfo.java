/*
 * Holds one donation record: the donor's nickname, account number, head image and user id, the
 * amount and a row state, as private fields with getters and setters. It is Serializable with a
 * fixed serialVersionUID, so it can be passed in an Intent.
 */
package com.obvera.charity.bean;

import java.io.Serializable;

/**
 * 捐款Bean
 * 
 */
public class ContributorInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fdNickName;
	private String fdAccountNo;
	private String fdHeadImage;
	private String fdUserId;
	/**
	 * A double, so summing amounts can carry binary rounding, such as 0.1 + 0.2 giving
	 * 0.30000000000000004.
	 */
	private double fdAmount;
	private int rowState;

	public int getRowState() {
		return rowState;
	}

	public void setRowState(int rowState) {
		this.rowState = rowState;
	}

	public double getFdAmount() {
		return fdAmount;
	}

	public void setFdAmount(double fdAmount) {
		this.fdAmount = fdAmount;
	}

	public String getFdUserId() {
		return fdUserId;
	}

	public void setFdUserId(String fdUserId) {
		this.fdUserId = fdUserId;
	}

	public String getFdHeadImage() {
		return fdHeadImage;
	}

	public void setFdHeadImage(String fdHeadImage) {
		this.fdHeadImage = fdHeadImage;
	}

	public String getFdNickName() {
		return fdNickName;
	}

	public void setFdNickName(String fdNickName) {
		this.fdNickName = fdNickName;
	}

	public String getFdAccountNo() {
		return fdAccountNo;
	}

	public void setFdAccountNo(String fdAccountNo) {
		this.fdAccountNo = fdAccountNo;
	}

}
