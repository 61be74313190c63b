/*
 * Shows whether the user has bound a phone and set a payment password, and routes the phone,
 * login-password and payment-password rows. onCreate requests this state (request 78), and the
 * response fills isBingTel and BingTradepwd and updates the two labels. Until a response arrives
 * both flags are -1, and the phone and payment rows re-request instead of navigating. Result 5
 * from a child is passed up with setResult(5). A session-expired code in a response sends the user
 * to login with request code 2.
 */
package com.obvera.charity.activity.my.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.bean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingActivity extends BaseActivity
{
	private RelativeLayout phoneLayout, loginPassLayout, payPassLayout;
	private TextView bindPhoneTv, tradeTv;

	/**
	 * -1 means not loaded yet; after a response it holds the server's value, where 0 is unbound
	 * and 1 is bound.
	 */
	private int isBingTel = -1;
	private int BingTradepwd = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		
		setNoLast();
		setBarTitle("账户管理");
		
		initView();
		toGetBindInfo();
	}
	
	/**
	 * 获取手机绑定信息和支付密码设置信息
	 */
	private void toGetBindInfo()
	{
		AbRequestParams params = new AbRequestParams();
		params.put("userId", application.getUserId_2());
		mAbHttpUtil.post(78, "http://charity.example:8080/web-app/app/user/getUserBing.ajax", params, new HttpListener());
	}
	
	private void initView()
	{
		phoneLayout = (RelativeLayout)findViewById(R.id.account_phone_layout);
		loginPassLayout = (RelativeLayout)findViewById(R.id.account_login_pass_layout);
		payPassLayout = (RelativeLayout)findViewById(R.id.account_pay_pass_layout);
		bindPhoneTv = (TextView)findViewById(R.id.editdata_phone_tv);
		tradeTv = (TextView)findViewById(R.id.account_pay_trade_tv);
		
		phoneLayout.setOnClickListener(this);
		loginPassLayout.setOnClickListener(this);
		payPassLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		switch (v.getId()) 
		{
		case R.id.account_phone_layout:
		// A tap before the bind info has loaded only retries the request.
		if(isBingTel == -1){
			
			toGetBindInfo();
		}else if (isBingTel == 0)
		{
			
				Intent phone = new Intent(this, ChangePhoneActivity.class);
				phone.putExtra("tochangphone", 2); // 传入手机验证
				// false tells the verification screen that no further step follows the phone
				// binding.
				phone.putExtra("havenextopera", false); // 传入是否有下一步标记
				startActivityForResult(phone, 1);
			
		}else{
			Intent phone = new Intent(this, BindPhoneActivity.class);
		     startActivity(phone);
		}
		
			break;
			
		case R.id.account_login_pass_layout:
			 Intent login = new Intent(this, LoginPassActivity.class);
			 // Reads the user passed by the settings screen under "userInfo". Users whose fdFrom
			 // is "third" are stopped with a toast, while a missing user is let through.
			 UserInfo userinfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
			 if(userinfo!=null){
				 String fdFrom = userinfo.getFdFrom();
				 if("third".equals(fdFrom)){//第三方登录用户提示不可修改登录密码
					 ToastMsg("第三方登录用户无需修改登录密码");
				 }else{
					 startActivityForResult(login, 3); 
				 }
			 }else{
				 startActivityForResult(login, 3);
			 }
			break;
			
		case R.id.account_pay_pass_layout:// 支付密码
        if (isBingTel == -1)
        {
            toGetBindInfo();
        }
		else if (isBingTel == 0)
		{
			Intent phone = new Intent(this, ChangePhoneActivity.class);
			phone.putExtra("tochangphone", 2); // 传入手机验证
			// Unlike the phone row, true marks that a next step follows the binding, and a toast
			// explains why the user landed on phone verification.
			phone.putExtra("havenextopera", true); // 传入是否有下一步标记
			startActivityForResult(phone, 1);
			ToastMsg("您还未绑定手机，请先绑定手机");
		}
		else 
		{
			Intent pay = new Intent(this, ValidateCodeActivity.class);
			pay.putExtra("isBingTradepwd", BingTradepwd); // 1 有支付密码
			startActivity(pay);
		}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Triggered when resultCode is 41 or requestCode is 709. If the returned loginmark is true
		// the bind info is reloaded, otherwise the screen closes; a null data intent changes
		// nothing here.
		if (resultCode == 41 ||requestCode == 709) // 重新登录
		{
			if (data != null)
			{
				boolean isLogin = data.getBooleanExtra("loginmark", false);
				Log.d("lcc", "------------TOLOGIN result---------"+isLogin);
				if (isLogin)
				{
					toGetBindInfo();
				}
				
				else
					finish();
			}
		}
		if (requestCode == 1) // 绑定手机（及设置支付密码）返回
		{
			// Reloads whatever the result code, since binding or setting a password changes both
			// labels.
			toGetBindInfo();
		}
		if (resultCode == 5) // 应该返回到登录界面
		{
			// Passing 5 on makes the settings screen also go to login and close.
			setResult(5);
			finish();
		}
	}
	
	private class HttpListener extends AbStringHttpResponseListener
	{
		@Override
		public void onSuccess(int requestCode, int statusCode, String content) 
		{
			Log.d("lcc", "content----lcc--->"+content);
			if (isFinishing()) return;
			
			try 
			{
				// Malformed content only prints a stack trace, so the flags and labels keep their
				// earlier values.
				JSONObject jsonObj = new JSONObject(content);
				String resultCode = jsonObj.optString("code");
				String resultMsg = jsonObj.optString("message");
				if (resultCode != null)
				{
					// Codes -999 and -998 clear the user info and open login, returning before the
					// switch so no field is updated.
					if (resultCode.equals("-999") || resultCode.equals("-998"))
					{
						application.setInfoNull();
						ToastMsg(R.string.to_login);
						Intent intent = new Intent(AccountSettingActivity.this, LoginActivity.class);
						startActivityForResult(intent, 2);
						return;
					}
				}
				
				switch (requestCode)
				{
					case 78:
						// optString yields an empty string when "info" is absent, so such a reply
						// falls through to toasting the server's message.
						if(jsonObj.optString("info") != null  && !jsonObj.optString("info").equals("")){
							JSONObject info = jsonObj.optJSONObject("info");
							// optInt returns 0 for a missing key, so an absent field reads as "not
							// bound". Values other than 0 or 1 leave the matching label as it was.
							BingTradepwd = info.optInt("isBingTradepwd");
							isBingTel = info.optInt("isBingTel");
							
							if (isBingTel == 0)
							{
								bindPhoneTv.setText("未绑定");
							}
							else if (isBingTel == 1)
							{
								bindPhoneTv.setText("已绑定");
							}
							
							if (BingTradepwd == 0)
							{
								tradeTv.setText("设置支付密码");
							}
							else if(BingTradepwd ==1)
							{
								tradeTv.setText("修改支付密码");
							}
						}else{
							ToastMsg(resultMsg);
						}
					break;
						
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		@Override
		public void onStart(int requestCode) 
		{
			if (isFinishing()) return;
			
			pDialog.show();
		}
		
		@Override
		public void onFinish(int requestCode) 
		{
			if (isFinishing()) return;
			
			pDialog.dismiss();
		}
		
		@Override
		public void onFailure(int requestCode, int statusCode, String content, Throwable error) 
		{
			if (isFinishing()) return;
			
			// The flags are not touched here, so if they are still -1 the next row tap retries the
			// request.
			ToastMsg("网络异常，获取手机绑定信息失败！");
		}
	}
}
