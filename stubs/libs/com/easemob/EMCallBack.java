// Stand-in for Easemob's EMCallBack (com.easemob, SDK 2.x).
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
