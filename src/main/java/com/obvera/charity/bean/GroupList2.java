/*
 * Wraps a single GroupList reference behind a getter and setter.
 */
package com.obvera.charity.bean;

public class GroupList2 {
	private GroupList groupList;

	public GroupList getGroupList() {
		return groupList;
	}

	public void setGroupList(GroupList groupList) {
		this.groupList = groupList;
	}

}
