// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): hands out the WeChat stand-in.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		// The appId is ignored here.
		return new WXPayStandIn(context);
	}
}
