// Stand-in for Easemob's EMConnectionListener (com.easemob, SDK 2.x).
package com.easemob;

public interface EMConnectionListener {
	void onDisconnected(int error);
}
