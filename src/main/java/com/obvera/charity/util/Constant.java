/*
 * Shared string keys and numeric request codes: list item names, message attribute names, an
 * intent action, gallery and camera request codes, and storage keys for login data.
 */
package com.obvera.charity.util;

public class Constant {
	

	
	public final static String NEW_FRIENDS_USERNAME = "item_new_friends";
	public final static String GROUP_USERNAME = "item_groups";
	public final static String CHAT_ROOM = "item_chatroom";
	

	
	public final static String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public final static String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

	// Intent Action
	public static final String ACCOUNT_REMOVED = "account_removed";

	// Camera Activities
	public static final int GALLERY_REQUEST_CODE = 60003;
	/**
	 * Chained from the gallery code, giving 60004 here and 60005 for photo cutting, so the three
	 * codes stay distinct.
	 */
	public static final int CAMERA_REQUEST_CODE = GALLERY_REQUEST_CODE + 1;
	public static final int ACTION_CUTTING_PHOTO = CAMERA_REQUEST_CODE + 1;
	
	
	// 登录信息存储名称
		public final static String USERID = "save_userid";
		public final static String USERNAME = "save_username";
		public final static String USERURL = "save_userurl";
		public final static String USERREMEK = "save_remerk";
		public final static String TOKENVALUE = "tokenValue";
		public final static String FDREFRESHTOKEN = "fdRefreshToken";
}
