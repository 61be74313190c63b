/*
 * Changes the login password: the action-bar confirm requires all three fields, a new password of
 * at least 6 characters and two matching new entries, then posts old, new and confirm values as
 * request 55. The reply is turned into a map; session-expiry codes send the user to login, and
 * code 0 finishes the screen after the message is toasted. The forgot-password link opens
 * ChangePhoneActivity in mode 3, and a result of 5 from it is passed up before this screen also
 * finishes.
 */
package com.obvera.charity.activity.my.setting;

import android.content.Intent;
import android.os.Bundle;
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

import java.util.Map;

public class LoginPassActivity extends BaseActivity {

	private EditText oldPassEt,newPassEt1,newPassEt2;
	private TextView forgetPassTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logini_pass);
		setLastImage(R.drawable.tab_ok);
		setBarTitle("修改登录密码");
		initView();
	}
	
	private void initView() {
		oldPassEt = (EditText) findViewById(R.id.olde_pass);
		newPassEt1 = (EditText) findViewById(R.id.new_pass1);
		newPassEt2 = (EditText) findViewById(R.id.new_pass2);
		forgetPassTv = (TextView) findViewById(R.id.change_forget_pass);
		forgetPassTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.actionbar_last:
			String strOld = oldPassEt.getText().toString().trim();
			String strNew1 = newPassEt1.getText().toString().trim();
			String strNew2 = newPassEt2.getText().toString().trim();
			int length = strNew1.length();
			// Emptiness is checked first, so a blank field reports incomplete input before length
			// or mismatch; all values are trimmed.
			if (strOld.equals("") || strNew1.equals("") || strNew2.equals("")) {
				ToastMsg("请输入完整信息");
				break;
			}else if(length < 6){
				ToastMsg("新密码不能少于6位");
				break;
			}else if(!strNew1.equals(strNew2)){
				ToastMsg("2次密码不一致");
				break;
			}else{
				AbRequestParams params = new AbRequestParams();
				params.put("password", strOld);// 旧密码
				params.put("newPassword", strNew1);// 新密码
				params.put("checkPassword", strNew2);// 确认密码

				mAbHttpUtil.post(55, "http://app.example:8080/web-app/app/user/changePassword.ajax", params,
						new HttpListener());
			}
			break;
		//切换到忘记密码
		case R.id.change_forget_pass:
			Intent intent = new Intent(this, ChangePhoneActivity.class);
			//1为换手机；2为绑定手机，3为忘记密码；
			intent.putExtra("tochangphone", 3);
			// Started for result as request 3, so the reset flow's result 5 reaches
			// onActivityResult below.
			startActivityForResult(intent,3);
			break;
		}
	}
	private class HttpListener extends AbStringHttpResponseListener {

		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			Log.d("lcc", "requestCode"+requestCode+"content--->" + content);
			Object result = JSONComplie.json2Object(content);
			Map<String, ?> map;
	        try {
                // The cast checks only that the result is a Map; any other type is logged and the
                // reply ignored.
                map = (Map<String, ?>)result;
            } catch (Exception e) {
                AbLogUtil.d("GoodsDetailActivity", "result no instanof Map");
                return;
            }
            // code and message are cast to String, so a reply where either is not a string throws
            // here.
            String resultCode = (String) map.get("code");
            String resultMsg = (String) map.get("message");
			//登录过期时做的统一处理
			if (resultCode!=null&& (resultCode.equals("-999") || resultCode.equals("-998"))) {
				application.setInfoNull();
				ToastMsg(R.string.to_login);
				Intent intent = new Intent(LoginPassActivity.this, LoginActivity.class);
				startActivityForResult(intent, 2);
		    }else{
		    	switch (requestCode) {
		    	   case 55:
		    		    ToastMsg(resultMsg);
		    			// The constant-first equals tolerates a missing code; the message is
		    			// toasted whatever the outcome.
		    			if("0".equals(resultCode)){
		    				finish();
		    			}
		    		  break;
		    	   default:
		    		   break;
		    	}
		    }
		}

		@Override
		public void onStart(int requestCode) {
			pDialog.show();
		}

		@Override
		public void onFinish(int requestCode) {
			pDialog.dismiss();
		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content,
				Throwable error) {
			ToastMsg("网络错误");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 5 means the reset flow completed; it is passed on to this screen's own caller
		// with the same code, and this screen closes.
		if(resultCode == 5){//忘记密码走到这了
			setResult(5);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
