/*
 * Holds one user's id, head image, nickname, phone number and password as private fields with
 * plain getters and setters. It implements neither Serializable nor Parcelable, so it cannot go
 * into an Intent as it stands.
 */
package com.obvera.charity.bean;

public class CustomInfo {
	/**
	 * 用户id
	 */
	private String id;
	/**
	 * 用户头像
	 */
	private String fdHeadImage;
	/**
	 * 用户昵称
	 */
	private String fdNickName;
	/**
	 * 手机号码
	 */
	private String fdAccountNo;
	/**
	 * 密码
	 */
	private String fdPassWord;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getFdPassWord() {
		return fdPassWord;
	}

	public void setFdPassWord(String fdPassWord) {
		this.fdPassWord = fdPassWord;
	}

}
