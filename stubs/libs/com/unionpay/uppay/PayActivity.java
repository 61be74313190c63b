// Stand-in for UnionPay's pay control activity (com.unionpay.uppay): returns at once with the pay_result it was given.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", getIntent().getStringExtra("pay_result"));
		setResult(RESULT_OK, data);
		finish();
	}
}
