/*
 * Holds an identifier, a row state, group and user IDs and seven further strings as public fields,
 * with no behaviour.
 */
package com.obvera.charity.bean;

public class GroupManagerBean {

	public String id;
	public int rowState;
	public String fdGroupId;
	public String fdInvite;
	public String fdCompent;
	public String fdSecret;
	public String fdSendMessage;
	public String fdIsJoinChek;
	public String fdUserId;
	public String fdViewMenber;
	public String fdActive;
}
