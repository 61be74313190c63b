/*
 * Serves three flows from one screen, picked by the "tochangphone" extra: changing the account
 * phone (1), binding a phone (2) and resetting a forgotten password (3, the default when the extra
 * is absent). The user first requests an SMS code; this stores the trimmed phone in strPhone1,
 * locks the phone field and starts a 60-second countdown on mHandler, and the reply to request 58
 * stores validateDate. Submitting checks that validateDate exists, that the phone is unchanged and
 * that a password of at least 6 characters is given, then posts to a mode-specific endpoint as
 * request 75, 76 or 77. HttpListener routes each reply by that code to finish with a result, open
 * the next screen or show a dialog.
 */
package com.obvera.charity.activity.my.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.LoginActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends BaseActivity {

	private TextView getCodeBtn;
	private TextView forgetSend,band_tip;
	private EditText phoneEt;
	private EditText validateEt;
	private EditText passEt;
	private TextView forgetPassTv;

	/**
	 * Date string taken from the info object of the code reply (58); it must be non-empty before
	 * any submit is accepted, and it is sent back with the code.
	 */
	private String validateDate;
	/**
	 * Trimmed phone captured when the code is requested; submit sends this value rather than the
	 * field's current text, and rejects the submit if the two differ.
	 */
	private String strPhone1;
	/**
	 * Copy of the entered code kept in modes 2 and 3; only the mode 2 success path forwards it to
	 * PayPassActivity.
	 */
	private String validateCode;
	/**
	 * Seconds left before the get-code button re-enables; mRunnable restores it to 60 when it
	 * reaches zero.
	 */
	private int countDown = 60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changephone);
		initView();
		// A value other than 1, 2 or 3 matches none of the branches below, so no title or
		// action-bar item is set here.
		changephone = getIntent().getIntExtra("tochangphone", 3);// 1为换手机；2为绑定手机;3为忘记密码；
		if (changephone == 1) {
			passEt.setHint("请输入登录密码");
			band_tip.setVisibility(View.GONE);
			forgetPassTv.setVisibility(View.VISIBLE);
			forgetSend.setVisibility(View.GONE);
			
			setLastImage(R.drawable.tab_ok);
			setBarTitle("换绑手机");
		} else if (changephone == 2) {
			band_tip.setVisibility(View.VISIBLE);
			forgetSend.setVisibility(View.GONE);
			forgetPassTv.setVisibility(View.GONE);
			
			setBarTitle("绑定手机");
			// Only in bind mode, havenextopera decides whether a successful bind continues to
			// PayPassActivity (a next-step label) or finishes at once (the ok icon).
			haveNext = getIntent().getBooleanExtra("havenextopera", false);
			if (haveNext) {
				setLastText("下一步");
			} else {
				setLastImage(R.drawable.tab_ok);
			}
		} else if (changephone == 3) {
			
			band_tip.setVisibility(View.GONE);
			forgetPassTv.setVisibility(View.GONE);
			forgetSend.setVisibility(View.VISIBLE);
			
			setNoLast();
			setBarTitle("忘记密码");
		}
	}

	private void initView() {
		phoneEt = (EditText) findViewById(R.id.register_phone);
		validateEt = (EditText) findViewById(R.id.register_validate);
		
		forgetSend = (TextView) findViewById(R.id.forget_send);
		passEt = (EditText) findViewById(R.id.register_pass);
		getCodeBtn = (TextView) findViewById(R.id.register_btn_getcode);
		band_tip = (TextView) findViewById(R.id.band_tip);
		forgetPassTv = (TextView) findViewById(R.id.change_forget_pass);
		
		// All three views dispatch to onClick below, which switches on the view id.
		forgetPassTv.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
		forgetSend.setOnClickListener(this);
	}

	/**
	 * Whole-string match for 11 digits that start with 1 and a second digit of 3 to 9; after 15
	 * the third digit may be any digit except 4. For example, 15412345678 fails and 15512345678
	 * passes (155 plus 8 digits).
	 */
	public static boolean isMoblieNo(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	private int changephone;
	private boolean haveNext = false;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 提交验证码和密码
		case R.id.actionbar_last:
		// The action-bar icon, its text variant and the forget-mode send button all submit; each
		// failed check below uses break to stop without sending anything.
		case R.id.actionbar_last_Tv:
		case R.id.forget_send:
			Log.d("lcc", "validateDate--->"+validateDate);
			if (validateDate == null || validateDate.equals("")) {
				ToastMsg("请先获取短信验证码");
				break;
			}
			String strCode = validateEt.getText().toString().trim();
			if (strCode.equals("")) {
				ToastMsg("请输入短信验证码");
				break;
			}
			String strPhone2 = phoneEt.getText().toString().trim();
			// The phone field re-enables when the countdown ends, so the number can be edited
			// after the code was sent; a mismatch clears the code field and sends nothing.
			if (strPhone1 != null && !strPhone1.equals(strPhone2)) {
				ToastMsg("您修改了手机账号，请重新获取验证码");
				validateEt.setText("");
				break;
			}
			String strPass = passEt.getText().toString().trim();
			if (strPass.equals("")) {
				ToastMsg("请输入密码");
				break;
			}
			// Length is counted after trim, so "  abc  " counts as 3 and is rejected.
			if (strPass.length() < 6) {
				ToastMsg("密码至少输入6位");
				break;
			}
			// -----新手机号码和验证码
			AbRequestParams params2 = new AbRequestParams();
			params2.put("validateCode", strCode);
			params2.put("validateDate", validateDate);
			params2.put("password", strPass);// 密码
			// Each mode adds its own phone key (newTelephone for 1, telephone for 2 and 3) and a
			// distinct request code that HttpListener's switch matches.
			if (changephone == 1) {
				params2.put("newTelephone", strPhone1);
				// 换绑手机--
				mAbHttpUtil.post(75, "http://app.example:8080/web-app/app/user/changeTelephone.ajax", params2,
						new HttpListener());
			} else if (changephone == 2) {
				// //验证码和新手机号码
				validateCode = strCode;
				params2.put("telephone", strPhone1);
				mAbHttpUtil.post(76, "http://app.example:8080/web-app/app/user/saveTelephone.ajax", params2,
						new HttpListener());
			} else if (changephone == 3) {
				// //重置密码传手机号，动态码，密码
				validateCode = strCode;
				params2.put("telephone", strPhone1);
				mAbHttpUtil.post(77, "http://app.example:8080/web-app/app/user/resetPassword.ajax", params2,
						new HttpListener());
			}
			break;
		// 获取验证码
		case R.id.register_btn_getcode:
			// Captured before validation, so even an empty or invalid entry replaces the earlier
			// strPhone1.
			strPhone1 = phoneEt.getText().toString().trim();
			if (strPhone1.equals("")) {
				ToastMsg("请输入手机号");
				break;
			}
			// An invalid number shows the error dialog and sends nothing, leaving the button and
			// field enabled.
			if (!isMoblieNo(strPhone1)) {
				toFailDialog();
				break;
			}
			AbRequestParams params = new AbRequestParams();
			params.put("phone", strPhone1);
			mAbHttpUtil.post(58, "http://app.example:8080/web-app/app/login/securityCode.ajax", params,
					new HttpListener());

			// The button and phone field stay disabled until mRunnable counts down to zero; the
			// countdown starts whether or not the request later succeeds.
			getCodeBtn.setEnabled(false);
			phoneEt.setEnabled(false);
			getCodeBtn.setText(countDown + "s后重新获取");
			mHandler.postDelayed(mRunnable, 1000);
			break;
		// 切换到另一个【忘记密码】
		case R.id.change_forget_pass:
			// Opens a new instance in forget-password mode without waiting for a result, so this
			// screen stays on the back stack.
			Intent intent = new Intent(this, ChangePhoneActivity.class);
			// 1为换手机；2为绑定手机，3为忘记密码；
			intent.putExtra("tochangphone", 3);
			startActivity(intent);
			break;
		case R.id.dialog_sure:
			finish();
			break;
		}
	}
	/**
	 * Created during activity construction on the main thread, so runnables posted to it run on
	 * the UI thread.
	 */
	Handler mHandler = new Handler();
	private Runnable mRunnable = new Runnable() {
		public void run() {
			// Ticks once per second: from 60 the label shows 59s, 58s and so on, and on the 60th
			// tick countDown hits 0, which restores 60 and re-enables the controls instead of
			// posting again.
			countDown--;
			if (countDown > 0) {
				runOnUiThread(new Runnable() {
					public void run() {
						getCodeBtn.setText(countDown + "s后重新获取");
						mHandler.postDelayed(mRunnable, 1000);
					}
				});
			} else {
				countDown = 60;
				getCodeBtn.setEnabled(true);
				phoneEt.setEnabled(true);
				getCodeBtn.setText("获取验证码");
			}
		}
	};

	/**
	 * One listener class serves all four requests; the requestCode given to post selects the
	 * branch in onSuccess.
	 */
	private class HttpListener extends AbStringHttpResponseListener {

		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			Log.d("lcc", "content----lcc--->" + content);
			try {
				JSONObject jsonObject = new JSONObject(content);
				// optString yields an empty string for a missing key, so an absent code skips the
				// expiry branch and reaches the switch.
				String resultCode = jsonObject.optString("code");
				String resultMsg = jsonObject.optString("message");
				//登录过期时做的统一处理
				if (resultCode!=null && (resultCode.equals("-999") || resultCode.equals("-998"))) {
					application.setInfoNull();
					ToastMsg(R.string.to_login);
					Intent intent = new Intent(ChangePhoneActivity.this, LoginActivity.class);
					startActivityForResult(intent, 2);
			    }else{
			    	switch (requestCode) {
			    	//验证码
			    	case 58:
			    		// A missing or empty info value means no code was issued, so validateDate
			    		// keeps its previous value and only the message is shown.
			    		if (jsonObject.optString("info") == null || jsonObject.optString("info").equals("")) {
			    			ToastMsg(resultMsg);
			    		} else {
			    			// --------------------------保存验证码的日期
			    			JSONObject infoJson = jsonObject.optJSONObject("info");
			    			validateDate = infoJson.optString("validateDate");
			    			Log.d("lcc", "jjjjj--->" + validateDate);
			    			ToastMsg(resultMsg);
			    		}
			    		break;
			    	//换绑手机传验证码和新手机号码
			    	case 75:
			    		// The server's already-registered message is replaced with local text;
			    		// otherwise code 0 returns the new phone to the caller with result 1.
			    		if ("手机已被注册！".equals(resultMsg)) {
							ToastMsg("手机号已被其他爱心帮账户绑定");
						} else {
							ToastMsg(resultMsg);
							if (resultCode.equals("0")) {
								Intent intent = new Intent();
								intent.putExtra("newphone", strPhone1);
								setResult(1, intent);
								finish();
							}
						}
			    		break;
			    	//绑定手机传验证码和新手机号码
			    	case 76:
			    		if (resultCode.equals("0")) {
							ToastMsg(resultMsg);
							// With haveNext, the code, date and trimmed password go to
							// PayPassActivity as request 1; onActivityResult closes this screen
							// only if that screen reports changsuccess.
							if (haveNext) {
								Intent intent = new Intent(ChangePhoneActivity.this,PayPassActivity.class);
								intent.putExtra("validateCode", validateCode);
								intent.putExtra("validateDate", validateDate);
								intent.putExtra("password", passEt.getText().toString().trim());
								startActivityForResult(intent, 1);
							} else {
								Intent intent = new Intent();
								intent.putExtra("newphone", strPhone1);
								setResult(1, intent);
								finish();
							}
			    		} else {
			    			if ("手机已被注册！".equals(resultMsg)) {
								ToastMsg("手机号已被其他爱心帮账户绑定");
							} else {
								ToastMsg(resultMsg);
							}
			    		}
			    		break;
			    	//忘记密码传验证码和手机号码
			    	case 77:
			    		if (resultCode.equals("0")) {
							// The dialog's confirm button and any dismissal both set result 5 and
							// finish, and LoginPassActivity treats 5 as a completed reset.
							tipDialg.show();
							dialog_msg.setText(resultMsg);
							dialog_call.setVisibility(View.GONE);
							dialog_sure.setText("确定");
							dialog_sure.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									setResult(5);
									finish();
								}
							});
							tipDialg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									setResult(5);
									finish();
								}
							});
			    		} else {
			    			ToastMsg(resultMsg);
			    		}
			    		break;
			        default:
			        	break;	
			    	}
			    }
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onStart(int requestCode) {
			// The isFinishing checks keep the progress dialog and toasts away from a closing
			// activity.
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
		public void onFailure(int requestCode, int statusCode, String content,
				Throwable error) {
			if (!isFinishing()) {
				// Shows the failure text with the HTTP status code; the countdown keeps running,
				// so a retry waits for it to end.
				ToastMsg("连接失败" + statusCode);
			}
		}
		
    }

	/**
	 * show() is called before the window is sized and its content replaced with diaglog_view, so
	 * the window already exists when it is changed.
	 */
	private void toFailDialog() {
		final AlertDialog mTipDialg = new AlertDialog.Builder(this).create();
		mTipDialg.show();
		Window window = mTipDialg.getWindow();
		// Three quarters of the screen width, e.g. 1080 - 1080/4 = 1080 - 270 = 810 pixels; the
		// integer division rounds the quarter down.
		int screWidth = getResources().getDisplayMetrics().widthPixels
				- getResources().getDisplayMetrics().widthPixels / 4;
		window.setLayout(screWidth, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.diaglog_view);

		Button dialog_call = (Button) window.findViewById(R.id.dialog_call);
		Button dialog_sure = (Button) window.findViewById(R.id.dialog_sure);
		TextView dialog_titl = (TextView) window.findViewById(R.id.dialog_title);
		TextView dialog_msg = (TextView) window.findViewById(R.id.dialog_message);

		dialog_titl.setText("您输入的手机号有误\n\n请重新输入");
		dialog_msg.setVisibility(View.GONE);
		dialog_sure.setText("确定");
		// setHeight takes pixels, so the button's height does not scale with screen density.
		dialog_sure.setHeight(50);
		dialog_call.setVisibility(View.GONE);

		dialog_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mTipDialg.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the PayPassActivity step; missing data or changsuccess false keeps this
		// screen open.
		if (requestCode == 1 && data != null) {
			boolean isSuccess = data.getBooleanExtra("changsuccess", false);
			if (isSuccess) {
				finish();
			}
		}
	}
}
