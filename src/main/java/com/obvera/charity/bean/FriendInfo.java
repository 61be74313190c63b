/*
 * Holds one friend entry, with its ids, head image, nickname, remark, account number and group
 * name, plus chat-list state: the last message text and a count of new messages. Several getters
 * turn null into an empty string so that display code can use the value directly. compareTo orders
 * friends by firstLetter alone.
 */
package com.obvera.charity.bean;

import java.io.Serializable;

/**
 * 好友类
 * 
 */
public class FriendInfo implements Comparable<FriendInfo>, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String fdUserId;
	private String fdFriendId;
	private String fdHeadImage;
	private String fdNickName;
	private String fdRemark;
	private String fdAccountNo;
	private String groupName;// 群组名称

	public String getLastMsg() {
		// Returns an empty string when no message has been set.
		return lastMsg == null ? "" : lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	private String lastMsg;// 最后一条信息.

	public int getMessageNumber() {
		return messageNumber;
	}

	public void setMessageNumber(int messageNumber) {
		this.messageNumber = messageNumber;
	}

	/**
	 * Adds one to the new-message count, which starts at 0; setMessageNumber(0) clears it.
	 */
	public void addMessageNumber() {
		messageNumber++;
	}

	private int messageNumber = 0;// 新消息数.

	public String getGroupName() {
		// Unlike the other null-safe getters, this one stores the empty string it returns, so the
		// field is no longer null afterwards.
		if (null == groupName) {
			groupName = "";
		}
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Can return null, and compareTo uses the value as it is.
	 */
	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	private String firstLetter;
	private int rowState;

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

	public String getFdUserId() {
		return fdUserId;
	}

	public void setFdUserId(String fdUserId) {
		this.fdUserId = fdUserId;
	}

	public String getFdFriendId() {
		return fdFriendId;
	}

	public void setFdFriendId(String fdFriendId) {
		this.fdFriendId = fdFriendId;
	}

	public String getFdHeadImage() {
		return fdHeadImage == null ? "" : fdHeadImage;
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

	public String getFdRemark() {
		return fdRemark == null ? "" : fdRemark;
	}

	public void setFdRemark(String fdRemark) {
		this.fdRemark = fdRemark;
	}

	public String getFdAccountNo() {
		return fdAccountNo == null ? "" : fdAccountNo;
	}

	public void setFdAccountNo(String fdAccountNo) {
		this.fdAccountNo = fdAccountNo;
	}

	@Override
	public int compareTo(FriendInfo another) {
		// Compares first letters as plain strings, so "A" sorts before "B" and all uppercase
		// before lowercase. A null letter on either side throws NullPointerException. Unlike
		// CourierInfo, "#" and "@" get no special place.
		return getFirstLetter().compareTo(another.getFirstLetter());
	}
}
