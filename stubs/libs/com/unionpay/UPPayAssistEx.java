// Stand-in for UnionPay's UPPayAssistEx (com.unionpay): starts the pay control stand-in, which answers pay_result "cancel"
// unless a test called setNextResult for this one payment; a paid one is first notified to the merchant's server,
// as UnionPay does.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	private static String nextResult = "cancel";

	/** Test hook: pay_result of the next payment only ("success", "fail" or "cancel"). */
	public static void setNextResult(String payResult) {
		nextResult = payResult;
	}

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String orderInfo, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", orderInfo);
		// mode is only passed along here, while UnionPay's control uses it to choose the live or
		// test environment.
		intent.putExtra("mode", mode);
		intent.putExtra("pay_result", nextResult);
		if ("success".equals(nextResult))
			notifyMerchant("http://charity-api.example:8080/web-app/app/unionpay/notify.ajax", "tn=" + orderInfo);
		nextResult = "cancel";
		activity.startActivityForResult(intent, 10);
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
