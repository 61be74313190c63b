/*
 * Shows the current user's bound phone number and lets the user change it. onCreate fetches the
 * user record and fills phoneTv from it; the change button opens ChangePhoneActivity for a result.
 * A returned newphone replaces the shown number without fetching again.
 */
package com.obvera.charity.activity.my.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.util.ResponseUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定的手机：显示当前手机号，可换绑
 */
public class BindPhoneActivity extends BaseActivity {

	private TextView phoneTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindphone);
		setNoLast();
		setBarTitle("绑定手机");
		phoneTv = (TextView) findViewById(R.id.bindphone_phone);
		findViewById(R.id.bindphone_change).setOnClickListener(this);

		AbRequestParams params = new AbRequestParams();
		// The user is looked up by getUserId_2.
		params.put("userId", application.getUserId_2());
		mAbHttpUtil.post(13, "http://charity.example:8080/web-app/app/user/getUser.ajax", params,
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
							if (ResponseUtil.isSuccess(BindPhoneActivity.this, json.optString("code"),
									json.optString("message"), true)) {
								// getJSONObject throws when info is missing; that is only logged
								// and the number stays blank.
								phoneTv.setText(json.getJSONObject("info").optString("fdTelephome"));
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
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.bindphone_change) {
			Intent intent = new Intent(this, ChangePhoneActivity.class);
			intent.putExtra("tochangphone", 1);
			// Request code 1 is matched in onActivityResult.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without a newphone extra the old number stays; the result code is not checked.
		if (requestCode == 1 && data != null && data.getStringExtra("newphone") != null) {
			phoneTv.setText(data.getStringExtra("newphone"));
		}
	}
}
