/*
 * Persists a user's friend list and message list with Java serialization in app-private files
 * named by a prefix plus the user id, e.g. "friendlist" and "42" give "friendlist42". The friend
 * list is cached in a static field tied to one user id and reread when the cache is empty or the
 * id changes; saving clears that cache. The message list is reread from its file on every get. All
 * state is static and shared by every caller.
 */
package com.obvera.charity.util;

import android.content.Context;

import com.ab.util.AbLogUtil;
import com.obvera.charity.bean.FriendInfo;
import com.obvera.charity.bean.MsgInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DataMoudule {

	private static final String TAG = "lcc";
	private static final String FRIENDLIST = "friendlist";
	private static final String FRIEENDMSGLIST = "friendMsglist";
	private static List<FriendInfo> friendList = new ArrayList<FriendInfo>();
	private static List<MsgInfo> msgList = new ArrayList<MsgInfo>();
	/** the user whose friends friendList holds */
	private static String friendUserId;

	public static boolean saveFriendList(Context context, List<FriendInfo> list, String userId) {
		boolean flag = true;
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		// Drops the cache so that the next getFriendList call rereads the file, even if this
		// save fails. Not emptied in place: an open screen may still hold the list.
		friendList = null;
		try {
			// MODE_PRIVATE replaces any existing file, so each save stores the whole list;
			// elements that are not Serializable make writeObject throw, and false is returned.
			fos = context.openFileOutput(FRIENDLIST + userId, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(list);
		} catch (Exception e) {
			flag = false;
			AbLogUtil.e(TAG, "save friendList: Exception 1." + e);
		} finally {
			try {
				if (null != oos)
					oos.close();
				if (null != fos)
					fos.close();
			} catch (Exception e) {
				AbLogUtil.e(TAG, "save friendList: Exception 2." + e);
			}
		}
		return flag;
	}

	private static List<FriendInfo> getLocaFriendList(Context context, String userId) {
		ObjectInputStream is = null;
		FileInputStream fis = null;
		List<FriendInfo> list = null;
		try {
			// A missing file, unreadable data or a stored object that is not a List is logged and
			// gives null; the unchecked cast does not check element types.
			fis = context.openFileInput(FRIENDLIST + userId);
			is = new ObjectInputStream(fis);
			list = (List<FriendInfo>) is.readObject();
		} catch (Exception e) {
			AbLogUtil.e(TAG, "get friendList: Exception 1." + e);
		} finally {
			try {
				if (null != fis)
					fis.close();
				if (null != is)
					is.close();

			} catch (Exception e) {
				AbLogUtil.e(TAG, "get friendList: Exception 2." + e);
			}
		}
		return list;
	}

	/**
	 * The cache is static and kept for one user id. A non-empty cached list of the same user is
	 * returned without reading the file for userId.
	 */
	public static List<FriendInfo> getFriendList(Context context, String userId) {
		// String.valueOf turns a null userId into "null", so null is cached and compared as that
		// text.
		if (null == friendList || 0 >= friendList.size() || !String.valueOf(userId).equals(friendUserId)) {
			friendList = getLocaFriendList(context, userId);
			friendUserId = String.valueOf(userId);
		}

		// An empty list cached here has size zero, so the next call tries the file again.
		if (null == friendList) {
			friendList = new ArrayList<FriendInfo>();

		}
		return friendList;

	}

	/**
	 * Unlike saveFriendList this touches no cache, since getFriendMsgList always rereads the file.
	 */
	public static boolean saveMsgList(Context context, List<MsgInfo> list, String useId) {
		boolean flag = true;
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(FRIEENDMSGLIST + useId, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(list);
		} catch (Exception e) {
			flag = false;
			AbLogUtil.e(TAG, "save msgList: Exception 1." + e);
		} finally {
			try {
				if (null != oos)
					oos.close();
				if (null != fos)
					fos.close();
			} catch (Exception e) {
				AbLogUtil.e(TAG, "save msgList: Exception 2." + e);
			}
		}
		return flag;
	}

	private static List<MsgInfo> getLocaFriendMSgList(Context context, String useId) {
		ObjectInputStream is = null;
		FileInputStream fis = null;
		List<MsgInfo> list = null;
		try {
			fis = context.openFileInput(FRIEENDMSGLIST + useId);
			is = new ObjectInputStream(fis);
			list = (List<MsgInfo>) is.readObject();
		} catch (Exception e) {
			AbLogUtil.e(TAG, "get msgList: Exception 1." + e);
		} finally {
			try {
				if (null != fis)
					fis.close();
				if (null != is)
					is.close();

			} catch (Exception e) {
				AbLogUtil.e(TAG, "get msgList: Exception 2." + e);
			}
		}
		return list;
	}

	public static List<MsgInfo> getFriendMsgList(Context context, String useId) {
		// Replaces the static msgList on every call; a missing or unreadable file yields a new
		// empty list.
		msgList = getLocaFriendMSgList(context, useId);

		if (null == msgList) {
			msgList = new ArrayList<MsgInfo>();

		}
		return msgList;

	}
}
