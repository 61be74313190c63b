/*
 * Confirms receipt of an order in two steps: the button opens the shared tip dialog, and only the
 * dialog's sure button posts orderId to the confirm-order endpoint. On a success code it toasts,
 * returns result code 1 with getGooodsOk and thedatachange set to true, and finishes. Another
 * code, a JSON error or a network failure leaves the screen open.
 */
package com.obvera.charity.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.obvera.charity.R;
import com.obvera.charity.util.ResponseUtil;
import com.obvera.charity.activity.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认收货：确认后订单完成，款项付给卖家
 */
public class GetGoodsActivity extends BaseActivity {

	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getgoods);
		setNoLast();
		setBarTitle("确认收货");
		orderId = getIntent().getStringExtra("OrderId");
		((TextView) findViewById(R.id.getgoods_money)).setText("￥" + getIntent().getStringExtra("strMoneys"));
		findViewById(R.id.getgoods_sure).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.getgoods_sure:
			setDialogMsg("确认已收到物品吗？");
			// The shared dialog's button text is set here for this prompt.
			dialog_sure.setText("确定");
			tipDialg.show();
			break;
		// Reached from the tip dialog's sure button.
		case R.id.dialog_sure:
			tipDialg.dismiss();
			AbRequestParams params = new AbRequestParams();
			params.put("orderId", orderId);
			mAbHttpUtil.post(55, "http://charity.example:8080/web-app/app/product/confirmOrder.ajax", params,
					new AbStringHttpResponseListener() {
						@Override
						public void onStart(int requestCode) {
							pDialog.show();
						}

						@Override
						public void onFinish(int requestCode) {
							if (!isFinishing()) {
								pDialog.dismiss();
							}
						}

						@Override
						public void onSuccess(int requestCode, int statusCode, String content) {
							Log.d("lcc", "requestCode:" + requestCode + ". content：" + content);
							try {
								JSONObject json = new JSONObject(content);
								// getString throws when code is missing, which ends in the catch
								// below.
								if (ResponseUtil.isSuccess(GetGoodsActivity.this, json.getString("code"),
										json.optString("message"), true)) {
									ToastMsg("确认收货成功");
									Intent intent = new Intent();
									intent.putExtra("getGooodsOk", true);
									intent.putExtra("thedatachange", true);
									// Result code 1 is used, not RESULT_OK.
									setResult(1, intent);
									finish();
								}
							} catch (JSONException e) {
								Log.d("lcc", "JSONException :" + e.getMessage());
							}
						}

						@Override
						public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
							ToastMsg(R.string.bad_network);
						}
					});
			break;
		}
	}
}
