/*
 * Starts the Easemob chat SDK, keeps the chat account id and password in memory and in HXSDKModel,
 * and logs out. One instance registers itself in a static field when built; onInit must then run
 * before any other method, as it creates the model. The getters read preferences only while the
 * cached value is null.
 */
package com.obvera.charity.easemob.applib.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.obvera.charity.easemob.applib.model.HXSDKModel;

/**
 * 环信初始化、账号保存、登录状态和退出；全局只有一个实例
 */
public class HXSDKHelper {

	/**
	 * Set by the constructor, so getInstance returns null until an instance exists, and the last
	 * one built wins.
	 */
	private static HXSDKHelper me;

	protected Context appContext;
	private HXSDKModel model;
	private String hxId;
	private String password;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/** 初始化环信 */
	public boolean onInit(Context context) {
		appContext = context.getApplicationContext();
		model = new HXSDKModel(appContext);
		// Clears the cache so the next getter reloads the saved account from preferences.
		hxId = null;
		password = null;
		EMChat.getInstance().init(appContext);
		return true;
	}

	public HXSDKModel getModel() {
		return model;
	}

	public String getHXId() {
		// A null id is read from preferences on every call until one is set.
		if (hxId == null) {
			hxId = model.getHXId();
		}
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
		model.saveHXId(hxId);
	}

	public String getPassword() {
		if (password == null) {
			password = model.getPwd();
		}
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		model.savePassword(password);
	}

	/**
	 * Both id and password must be present; logout clears only the password, which is enough to
	 * make this false.
	 */
	public boolean isLogined() {
		return getHXId() != null && getPassword() != null;
	}

	public void logout(EMCallBack callback) {
		// Done before the SDK logout, so the stored state shows logged out even if the SDK call
		// fails.
		setPassword(null);
		if (callback == null) {
			EMChatManager.getInstance().logout();
		} else {
			EMChatManager.getInstance().logout(callback);
		}
	}
}
