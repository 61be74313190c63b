// Stand-in for Easemob's EMChat (com.easemob.chat, SDK 2.x): keeps the application context for EMChatManager; an app started anew has no connection listeners yet.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		EMChatManager.getInstance().appContext = context.getApplicationContext();
		EMChatManager.getInstance().connectionListeners.clear();
	}

	public void setAppInited() {
	}
}
