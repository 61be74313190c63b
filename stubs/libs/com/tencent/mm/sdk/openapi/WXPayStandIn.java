// Stand-in for the WeChat app behind IWXAPI: shares succeed; a PayReq answers the app's .wxapi.WXPayEntryActivity
// with errCode -2 (cancelled) unless a test called setNextResult for this one payment; a paid one is first
// notified to the merchant's server, as WeChat Pay does.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXPayStandIn implements IWXAPI {
	private static int nextResult = -2;
	private final Context context;

	/** Test hook: errCode of the next payment only (0 paid, -1 failed, -2 cancelled). */
	public static void setNextResult(int errCode) {
		nextResult = errCode;
	}

	WXPayStandIn(Context context) {
		this.context = context;
	}

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		// This always returns true here, whereas the WeChat SDK checks the device for the WeChat
		// app.
		return true;
	}

	@Override
	public boolean isWXAppSupportAPI() {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		// Requests other than payments, such as shares, succeed here without opening anything or
		// sending an answer back to the app.
		if (!(req instanceof PayReq))
			return true;
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
		intent.putExtra("_wxapi_command_type", 5);
		intent.putExtra("_wxapi_baseresp_errcode", nextResult);
		intent.putExtra("_wxapi_payresp_prepayid", ((PayReq) req).prepayId);
		if (nextResult == 0)
			notifyMerchant("http://charity-api.example:8080/web-app/app/pay/wxnotify.ajax", "prepayid=" + ((PayReq) req).prepayId);
		nextResult = -2;
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent.getIntExtra("_wxapi_command_type", 0) != 5)
			return false;
		PayResp resp = new PayResp();
		resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", -2);
		resp.prepayId = intent.getStringExtra("_wxapi_payresp_prepayid");
		handler.onResp(resp);
		return true;
	}

	/** The pay service's own notice to the merchant's server (its notify URL) that this payment was made. */
	static void notifyMerchant(final String url, final String form) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
					c.setRequestMethod("POST");
					c.setDoOutput(true);
					c.getOutputStream().write(form.getBytes("UTF-8"));
					c.getInputStream().close();
				} catch (java.io.IOException e) {
					android.util.Log.d("lcc", "pay notify failed: " + e);
				}
			}
		});
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
		}
	}
}
