/*
 * Stores chat settings in the private preferences file "hxsdk_model". The three message switches
 * default to true when never saved. Every setter uses commit, which writes to disk before it
 * returns, and its result is ignored. Saving a null id or password removes the key, so getHXId and
 * getPwd then return null.
 */
package com.obvera.charity.easemob.applib.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天的本地设置：消息提醒开关和环信账号，保存在SharedPreferences
 */
public class HXSDKModel {

	private SharedPreferences preferences;

	public HXSDKModel(Context context) {
		preferences = context.getSharedPreferences("hxsdk_model", Context.MODE_PRIVATE);
	}

	/**
	 * True when the key is missing, so alerts stay on for a fresh install.
	 */
	public boolean getSettingMsgNotification() {
		return preferences.getBoolean("msg_notification", true);
	}

	public void setSettingMsgNotification(boolean on) {
		preferences.edit().putBoolean("msg_notification", on).commit();
	}

	public boolean getSettingMsgSound() {
		return preferences.getBoolean("msg_sound", true);
	}

	public void setSettingMsgSound(boolean on) {
		preferences.edit().putBoolean("msg_sound", on).commit();
	}

	public boolean getSettingMsgVibrate() {
		return preferences.getBoolean("msg_vibrate", true);
	}

	public void setSettingMsgVibrate(boolean on) {
		preferences.edit().putBoolean("msg_vibrate", on).commit();
	}

	public String getHXId() {
		return preferences.getString("hx_id", null);
	}

	public void saveHXId(String hxId) {
		preferences.edit().putString("hx_id", hxId).commit();
	}

	public String getPwd() {
		return preferences.getString("hx_pwd", null);
	}

	public void savePassword(String pwd) {
		preferences.edit().putString("hx_pwd", pwd).commit();
	}
}
