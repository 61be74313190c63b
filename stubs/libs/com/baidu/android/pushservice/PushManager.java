// Stand-in for Baidu push's PushManager (com.baidu.android.pushservice): no push service here, startWork does nothing.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
	}
}
