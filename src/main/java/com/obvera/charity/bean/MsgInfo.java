/*
 * Serializable holder of a user ID, a group ID, names, a head image and a content string. It also
 * keeps an isGroup flag that defaults to false and a message count that starts at zero.
 */
package com.obvera.charity.bean;

import java.io.Serializable;

public class MsgInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	private boolean isGroup = false; 
	private String fdUserId;//用户Id
	private String fdGroupId; //群组ID
	private int messageNumber = 0; 
	private String fdNickName;
	private String msgContent;
	private String fdGroupName;
	private String fdHeadImage;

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

	/**
	 * Raises the count by one, so three calls on a fresh object give 3. setMessageNumber can reset
	 * it to any value, such as 0.
	 */
	public void addMessageNumber(){
		messageNumber++; 
	}
	
	public String getFdGroupId() {
		return fdGroupId;
	}

	public void setFdGroupId(String fdGroupId) {
		this.fdGroupId = fdGroupId;
	}

	public String getFdGroupName() {
		return fdGroupName;
	}

	public void setFdGroupName(String fdGroupName) {
		this.fdGroupName = fdGroupName;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public String getFdNickName() {
		return fdNickName;
	}

	public void setFdNickName(String fdNickName) {
		this.fdNickName = fdNickName;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public int getMessageNumber()
	{
		return messageNumber;
	}

	public void setMessageNumber(int messageNumber)
	{
		this.messageNumber = messageNumber;
	}
	
	
}
