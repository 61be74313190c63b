/*
 * Verifies the user's phone before the payment password is set or changed. Tapping the get-code
 * button posts the displayed phone with request code 58 and starts a 60-second countdown on the
 * button. The reply's info map supplies validateDate. The next action needs both text fields and a
 * stored validateDate, then opens PayPassActivity with the code, login password, validateDate and
 * the isBingTradepwd flag. When that screen reports changsuccess, this one finishes too.
 */
package com.obvera.charity.activity.my.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.util.AbLogUtil;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.util.ResponseUtil;

import java.util.Map;

public class ValidateCodeActivity extends BaseActivity {
	private TextView phoneTv, getCodeBtn;
	private EditText validateEt, loginEt;
	private String strPhone;
	private String validateDate;
	/**
	 * Seconds left before another code can be requested; mRunnable lowers it once per second and
	 * sets it back to 60 when it reaches zero.
	 */
	private int countDown = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validatecode);
		setBarTitle("验证当前手机");
		setLastText("下一步");
		
		initView();
		
		if (application.userInfo != null) {
			phoneTv.setText(application.userInfo.getFdTelephome());
		}
	}

	private void initView() {
		phoneTv = (TextView) findViewById(R.id.code_phone);
		validateEt = (EditText) findViewById(R.id.code_validate);
		loginEt = (EditText) findViewById(R.id.code_login);
		getCodeBtn = (TextView) findViewById(R.id.code_btn_getcode);

		getCodeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		String validateCode, login;
		switch (v.getId()) {
		case R.id.code_btn_getcode:
			strPhone = phoneTv.getText().toString().trim();
			if (strPhone.equals("")) {
				ToastMsg("请输入手机号");
			} else {
				AbRequestParams params = new AbRequestParams();
				params.put("phone", strPhone);
				mAbHttpUtil.post(58, "http://api.example:8080/web-app/app/login/securityCode.ajax", params,
						new HttpListener());
				// The button stays disabled until the countdown ends; it shows 60 at once, and the
				// first tick a second later shows 59.
				getCodeBtn.setEnabled(false);
				getCodeBtn.setText(new StringBuilder(String.valueOf(countDown))
						.append("s后重新获取")
						.toString());
				mHandler.postDelayed(mRunnable, 1000);
			}
			break;
		case R.id.actionbar_last_Tv:
			validateCode = validateEt.getText().toString().trim();
			login = loginEt.getText().toString().trim();
			if (validateCode.equals("") || login.equals("")) {
				ToastMsg("请输入完整信息");
			} else {
				// validateDate is only set by a code reply that carries info, so the user cannot
				// continue without first requesting a code.
				if (validateDate == null) {
					ToastMsg("验证码错误");
				} else {
					// The flag is forwarded unchanged so PayPassActivity picks its title from it.
					int BingTradepwd = getIntent().getIntExtra("isBingTradepwd", 0);
					Intent intent = new Intent(this, PayPassActivity.class);
					intent.putExtra("validateCode", validateCode);
					intent.putExtra("password", login);
					intent.putExtra("validateDate", validateDate);
					intent.putExtra("isBingTradepwd", BingTradepwd);
					startActivityForResult(intent, 1);
				}
			}
			break;
		}
	}

	// 获取验证码倒计时
	Handler mHandler = new Handler();
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// Reposts itself every second while countDown stays above zero; on the 60th run it
			// reaches 0, resets to 60 and re-enables the button without reposting.
			countDown--;
			if (countDown > 0) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						getCodeBtn.setText(new StringBuilder(String.valueOf(countDown))
								.append("s后重新获取").toString());
						mHandler.postDelayed(mRunnable, 1000);
					}
				});
			} else {
				countDown = 60;
				getCodeBtn.setEnabled(true);
				getCodeBtn.setText("获取验证码");
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the PayPassActivity launch; a missing intent or a false
		// changsuccess leaves this screen open.
		if (requestCode == 1 && data != null) {
			boolean isSuccess = data.getBooleanExtra("changsuccess", false);
			if (isSuccess) {
				finish();
			}
		}
	}

	private class HttpListener extends AbStringHttpResponseListener {

		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			Log.d("lcc", "content----lcc--->" + content);
			Object result = JSONComplie.json2Object(content);
			Map<String, ?> map;
			try {
				map = (Map<String, Object>) result;
			} catch (Exception e) {
				AbLogUtil.d("lcc", "result no instanof Map requestCode" + requestCode);
				return;
			}
			String resultCode = (String) map.get("code");
			String resultMsg = (String) map.get("message");
			if (resultCode != null && (resultCode.equals("-999") || resultCode.equals("-998"))) {
				application.setInfoNull();
				ToastMsg(R.string.to_login);
				Intent intent = new Intent(ValidateCodeActivity.this, LoginActivity.class);
				startActivityForResult(intent, 2);
			} else {
				if (ResponseUtil.isSuccess(ValidateCodeActivity.this, map, true)) {
					switch (requestCode) {
					case 58:
						// A missing or empty info only shows the message and leaves validateDate
						// unchanged.
						if (map.get("info")==null||map.get("info").equals("")) {
							ToastMsg(resultMsg);
						}else {
							@SuppressWarnings("unchecked")
							Map<String, String> dataMap = (Map<String, String>) map.get("info");
							validateDate = dataMap.get("validateDate");
							ToastMsg(resultMsg);
						}
					break;
					}
				}
			}

		}

		@Override
		public void onStart(int requestCode) {
			// The dialog is not shown or dismissed once the activity is finishing.
			if (!isFinishing()) {
				pDialog.show();
			}
		}

		@Override
		public void onFinish(int requestCode) {
			if (!isFinishing()) {
				pDialog.dismiss();
			}
		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
			if (!isFinishing()) {
				ToastMsg("连接失败" + statusCode);
			}
		}

	}
}
