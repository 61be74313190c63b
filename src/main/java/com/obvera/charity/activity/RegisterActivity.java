/*
 * Registers a new account by phone number in two server requests: first asking for an SMS code,
 * then sending the registration itself. One HttpListener answers both and tells them apart by
 * request code 58 or 59. Asking for a code locks the phone field and starts a 60-second countdown
 * on the button, driven by mRunnable posting itself on mHandler. The register click is accepted
 * only after a code reply has filled validateDate and while the phone number still matches the one
 * the code was sent to. Tapping the agreement tip opens the agreement page in a full-screen popup,
 * which the back key closes first.
 */
package com.obvera.charity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.util.AbLogUtil;
import com.obvera.charity.R;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.util.ResponseUtil;

import java.util.Map;

public class RegisterActivity extends BaseActivity{
	private PopupWindow popupWindow;
	private TextView tipTv;
	
	private EditText phoneEt;
	private EditText validateEt;
	private EditText passEt;
	private EditText nickNameEt;
	private TextView getCodeBtn;
	private CheckBox cb;
	/**
	 * Stays empty until a successful request-58 reply fills it from "info"; the register click
	 * refuses to send while it is empty and passes it back to the server.
	 */
	private String validateDate = "";
	
	/**
	 * Seconds left before another code may be requested; it is reset to 60 when the countdown
	 * ends, so the next request starts from the full minute again.
	 */
	private int countDown = 60;// 秒--倒计时

	Handler mHandler = new Handler();
	/**
	 * Each run lowers countDown by one. While it is above zero, the run updates the label and
	 * posts itself again one second later, so a start at 60 shows "59s…", then "58s…". At zero it
	 * unlocks the button and phone field and restores the label.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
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
	private TextView sendTv;
	/**
	 * strPhone2 holds the number the last code was requested for, and strPhone1 holds the number
	 * read at register time; comparing them catches an edit made in between.
	 */
	private String strPhone2;
	private String strPhone1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setBarTitle("注册");
		setNoLast();
		initView();
	}

	private void initView() {
		phoneEt = (EditText) findViewById(R.id.register_phone);
		validateEt = (EditText) findViewById(R.id.register_validate);
		passEt = (EditText) findViewById(R.id.register_pass);
		getCodeBtn=(TextView) findViewById(R.id.register_btn_getcode);
		nickNameEt=(EditText) findViewById(R.id.register_nickname);
		getCodeBtn.setOnClickListener(this);
		tipTv=(TextView) findViewById(R.id.register_tip);
		sendTv=(TextView) findViewById(R.id.register_send);
		sendTv.setOnClickListener(this);
		cb=(CheckBox) findViewById(R.id.register_cb);
		String mString="<HtmL>我已认真阅读并同意爱心帮<a href = \"http://www.baidu.com\"><font color=\"blue\">《使用协议》</font></a><Html>";
		Log.d("lcc", "mString:"+mString);
		tipTv.setText(Html.fromHtml(mString));
		tipTv.setMovementMethod(LinkMovementMethod.getInstance());
		tipTv.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.actionbar_last_Tv:
			finish();
			break;
		case R.id.register_btn_getcode:
			// An empty entry is rejected, and so is any entry shorter than 11 characters or not
			// starting with "1". For example, the 10-character "1380013800" fails the length test.
			strPhone2 = phoneEt.getText().toString().trim();
			if (strPhone2.equals("")) {
				ToastMsg("账号不能为空");
				return;
			} else if(strPhone2.length()<11 || !strPhone2.startsWith("1")){
				ToastMsg("您输入的账号有误，请重新输入");
				return;
			}
			AbRequestParams params = new AbRequestParams();
			params.put("phone", strPhone2);
			mAbHttpUtil.post(58,"http://app.example:8080/web-app/app/login/securityCode.ajax", params, new HttpListener());	
			// Both controls are locked as soon as the request is posted, without waiting for its
			// reply; only the countdown reaching zero unlocks them again, even if the request
			// fails.
			getCodeBtn.setEnabled(false);
			phoneEt.setEnabled(false);
			getCodeBtn.setText(countDown + "s后重新获取");
			// The first tick comes one second later, so the label counts down from the 60 shown on
			// the line above.
			mHandler.postDelayed(mRunnable, 1000);	
			break;
		case R.id.register_tip:
			showWebWindow(v);
			break;
		case R.id.register_send:
			String strNickName=nickNameEt.getText().toString();
			if(TextUtils.isEmpty(strNickName)){
				ToastMsg("昵称不能为空");
				return;
			}
			// The length is measured untrimmed and both ends are inclusive: "abc" is rejected and
			// "abcd" is accepted.
			if(strNickName.length() < 4 || strNickName.length() > 30){
				MyToast.showMessage(this, "昵称只能输入4-30个字符!");
				return;
			}
			if(TextUtils.isEmpty(validateDate)){
				ToastMsg("请先获取短信验证码");
				return;
			}
			final String strCode=validateEt.getText().toString().trim();
			if(strCode.equals("")){
				ToastMsg("请输入短信验证码");
				return;
			}
			strPhone1=phoneEt.getText().toString().trim();
			// If the number was edited after the code was requested, the typed code is cleared and
			// a new code must be requested before registering.
			if(strPhone2!=null){
				if(!strPhone2.equals(strPhone1)){
					ToastMsg("您修改了手机账号，请重新获取验证码");
					validateEt.setText("");
					return;
				}
			}
			final String strPass=passEt.getText().toString().trim();
			int passnum=strPass.length();
			if(strPass.equals("")){
				ToastMsg("请输入密码");
				return;
			}
			// The length is counted after trimming, so leading or trailing spaces do not help
			// reach six characters.
			if(passnum<6){
				ToastMsg("密码不足6位");
				return;
			}
			if(!cb.isChecked()){
				ToastMsg("请阅读并接受《用户协议》");
				return;
			}
			AbRequestParams params2 = new AbRequestParams();
			params2.put("phone", strPhone1);
			params2.put("password", strPass);
			params2.put("fdNickName", strNickName);
			params2.put("validateCode", strCode);
			params2.put("validateDate", validateDate);
			// The reply is handled in case 59 of HttpListener.
			mAbHttpUtil.post(59, "http://app.example:8080/web-app/app/login/register.ajax", params2, new HttpListener());	
			break;
		case R.id.pop_window_web:
			popupWindow.dismiss();
			break;

		default:
			break;
		}
		
	}
	@Override
	public void onBackPressed() {
		// Back first closes an open agreement popup, and only leaves the screen when no popup is
		// showing.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}else{
			super.onBackPressed();
		}
	}
	private void showWebWindow(View view) {
		View webView = LayoutInflater.from(RegisterActivity.this)
				.inflate(R.layout.pop_window_web, null);
		WebView webview = (WebView) webView
				.findViewById(R.id.webView1);
		webview.loadUrl("http://app.example:8080/web-app/app/share/agreement.htm");
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view,
					int newProgress) {
				// The shared progress dialog is shown on every progress callback and dismissed
				// once loading reports 100.
				pDialog.show();
				if (newProgress == 100) {
					pDialog.dismiss();
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webview.setWebViewClient(new WebViewClient() {
		});
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);

		// 实例化一个PopupWindow
		popupWindow = new PopupWindow(webView,
				getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getHeight());
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.white));
		// Gravity 0 with offset 0,0 places the screen-sized popup at the top-left of the window
		// that holds the tapped view.
		popupWindow.showAtLocation(view, 0, 0, 0);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The screen closes only for request 1 when the result carries a true "changsuccess"
		// extra; any other request code or missing data leaves it open.
		if (requestCode == 1) {
			if (data != null) {
				boolean isSuccess = data.getBooleanExtra("changsuccess", false);
				if (isSuccess) {
					finish();
				}
			}
		}
	}
	private class HttpListener extends AbStringHttpResponseListener {
		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			Log.d("lcc", "content----lcc--->"+content);
			// The reply is used only as a map of "code", "message" and optionally "info"; if the
			// cast fails, the reply is logged and ignored.
			Object result = JSONComplie.json2Object(content);
			Map<String, ?> map;
			try {
				map = (Map<String, ?>) result;
			} catch (Exception e) {
				AbLogUtil.d("lcc", "result no instanof Map"
						+ "requestCode" + requestCode);
				return;
			}
			
			String resultCode = (String) map.get("code");
			String resultMsg = (String) map.get("message");
			
			// This check runs before the generic success test. A code of "-999" or "-998" clears
			// the stored application info and opens LoginActivity under request code 2, whichever
			// request was sent.
			if (resultCode!=null&&(resultCode.equals("-999")||resultCode.equals("-998"))) {
				application.setInfoNull();
				ToastMsg(R.string.to_login);
				Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
				startActivityForResult(intent, 2);
				
			}else if (ResponseUtil.isSuccess(RegisterActivity.this, map, true)) {
				switch (requestCode) {
				case 58:
					// validateDate is stored only when "info" is present and non-empty; the server
					// message is shown either way.
					if (map.get("info") != null && !map.get("info").equals("")) {
						Map<String, String> dataMap = (Map<String, String>) map
								.get("info");
						validateDate=dataMap.get("validateDate");
						ToastMsg(resultMsg);
					}else{
						ToastMsg(resultMsg);
					}
					break;
				case 59:
					ToastMsg(resultMsg);
					// After a register reply, the screen closes only when the code is exactly "0";
					// otherwise it stays open showing the message.
					if (resultCode.equals("0")) {
						finish();
					}
					break;
				}
			}
		}

		@Override
		public void onStart(int requestCode) {
			// The isFinishing checks keep the dialog and toasts from being used while the activity
			// is already closing.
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
				ToastMsg("连接失败" + statusCode);
			}
		}
	
}
	
}
