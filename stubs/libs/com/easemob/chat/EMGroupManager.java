// Stand-in for Easemob's EMGroupManager (com.easemob.chat, SDK 2.x): groups live on the backend stand-in, nothing to load.
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}
}
