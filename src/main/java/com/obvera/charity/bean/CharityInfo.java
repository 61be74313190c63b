/*
 * Holds one charity link entry: its id, link address, description and remark, and the publisher's
 * nickname, head image and id, as private fields with plain getters and setters. It is
 * Serializable, so it can be put into an Intent or Bundle.
 */
package com.obvera.charity.bean;

import java.io.Serializable;

/**
 * 公益类bean
 * 
 */
public class CharityInfo implements Serializable{
	
	/**
	 * Kept fixed so that serialized instances still match this class after compatible changes such
	 * as added fields.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * id
	 */
	private String id;
	/**
	 * 连接地址
	 */
	private String fdLinkUrl;
	/**
	 * 连接描述
	 */
	private String fdLinkDes;
	/**
	 * 连接备注
	 */
	private String linkRemark;
	/**
	 * 发布者昵称
	 */
	private String linkNickName;
	/**
	 * 发布者头像
	 */
	private String linkHeadImage;
	/**
	 * 发布者id
	 */
	private String fdLinkUser;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFdLinkUrl() {
		return fdLinkUrl;
	}
	public void setFdLinkUrl(String fdLinkUrl) {
		this.fdLinkUrl = fdLinkUrl;
	}
	public String getFdLinkDes() {
		return fdLinkDes;
	}
	public void setFdLinkDes(String fdLinkDes) {
		this.fdLinkDes = fdLinkDes;
	}
	public String getLinkNickName() {
		return linkNickName;
	}
	public void setLinkNickName(String linkNickName) {
		this.linkNickName = linkNickName;
	}
	public String getLinkRemark() {
		return linkRemark;
	}
	public void setLinkRemark(String linkRemark) {
		this.linkRemark = linkRemark;
	}
	public String getLinkHeadImage() {
		return linkHeadImage;
	}
	public void setLinkHeadImage(String linkHeadImage) {
		this.linkHeadImage = linkHeadImage;
	}
	public String getFdLinkUser() {
		return fdLinkUser;
	}
	public void setFdLinkUser(String fdLinkUser) {
		this.fdLinkUser = fdLinkUser;
	}

}
