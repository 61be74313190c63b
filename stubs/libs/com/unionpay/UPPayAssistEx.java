// Stand-in for UnionPay's UPPayAssistEx (com.unionpay): starts the pay control stand-in, which answers pay_result "cancel"
// unless a test called setNextResult for this one payment.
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
		intent.putExtra("mode", mode);
		intent.putExtra("pay_result", nextResult);
		nextResult = "cancel";
		activity.startActivityForResult(intent, 10);
	}
}
