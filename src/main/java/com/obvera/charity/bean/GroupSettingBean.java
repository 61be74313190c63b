/*
 * Holds a group ID, a user ID, a nickname and two more strings as public fields.
 */
package com.obvera.charity.bean;

public class GroupSettingBean {

	public String id;
	public int rowState;
	public String fdGroupId;
	public String fdMsgRemind;
	public String fdUserId;
	public String fdIssShowNick;
	public String fdNickName;
}
