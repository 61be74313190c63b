/*
 * Describes one group as a Serializable bean whose private fields sit behind getters and setters.
 * The fields cover name, head image, description, address, creator, member count and a join flag.
 * Only getAddGroup does more than pass its field through.
 */
package com.obvera.charity.bean;

import java.io.Serializable;

public class GroupInfo implements Serializable
{
	private boolean isJoin;
	/**
	 * Fixed at 1, so Java serialization accepts stored instances across builds as long as the
	 * field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int rowState;
	private int members;
	private long fdCreateTime;
	private String id;
	private String fdGroupName;
	private String fdGroupHead;
	private String fdGroupId;
	private String fdDescription;
	private String fdAddress;
	private String fdCreator;
	private String addGroup;
	public boolean isJoin() {
		return isJoin;
	}

	public void setJoin(boolean isJoin) {
		this.isJoin = isJoin;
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

	public String getFdGroupName() {
		return fdGroupName;
	}

	public void setFdGroupName(String fdGroupName) {
		this.fdGroupName = fdGroupName;
	}

	public String getFdGroupHead() {
		return fdGroupHead;
	}

	public void setFdGroupHead(String fdGroupHead) {
		this.fdGroupHead = fdGroupHead;
	}

	public String getFdGroupId() {
		return fdGroupId;
	}

	public void setFdGroupId(String fdGroupId) {
		this.fdGroupId = fdGroupId;
	}

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	public String getFdAddress() {
		return fdAddress;
	}

	public void setFdAddress(String fdAddress) {
		this.fdAddress = fdAddress;
	}

	public String getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(String fdCreator) {
		this.fdCreator = fdCreator;
	}

	public long getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(long fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public int getMembers() {
		return members;
	}

	public void setMembers(int members) {
		this.members = members;
	}
	/**
	 * Replaces a null addGroup with an empty string and stores it. After the first call the field
	 * itself is no longer null, which also changes what is written if the object is serialized
	 * afterwards.
	 */
	public String getAddGroup() {
		if (null == addGroup) {
			addGroup = "";
		}
		return addGroup;
	}

	public void setAddGroup(String addGroup) {
		this.addGroup = addGroup;
	}
	
	
}
