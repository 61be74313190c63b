/*
 * Sign-in screen that supports phone and password, or a Weibo, WeChat or QQ account through
 * ShareSDK. Both routes go through acceccAppServer with request code 1. A successful server reply
 * stores tokens and ids in preferences and resets the HTTP token. Then comes a chat-server login
 * through EMChatManager and a profile fetch. Only when the chat login succeeds is isLogin set to
 * true. toIntent then reports the outcome both as a "sendLoginAgain" broadcast and as the activity
 * result. Leaving by back or the action-bar button reports the current isLogin value the same way.
 */
package com.obvera.charity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.util.AbLogUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mob.tools.utils.UIHandler;
import com.obvera.charity.R;
import com.obvera.charity.activity.my.setting.ChangePhoneActivity;
import com.obvera.charity.app.CharityApplication;
import com.obvera.charity.bean.UserInfo;
import com.obvera.charity.response.UserInfoReponse;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.util.SharedUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements Handler.Callback,PlatformActionListener{
	
	private EditText accountEt;
	private EditText passEt;
	private Button loginBtn;
	private Button resetBtn;
	/**
	 * Set to true only in the chat-login success callback. toIntent reads it to decide what to
	 * broadcast and whether to close ChatActivity.
	 */
	private boolean isLogin=false;
	private boolean isLoginAgain;//是否是从重新登录广播发出的登录请求
	
	private UserInfo userInfo;//用户资料类
	private UserInfoReponse response;
	
	/**
	 * These are the message "what" codes used to forward ShareSDK callbacks to handleMessage
	 * through UIHandler.
	 */
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR= 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	
	public static final String LOGINMARK="loginmark";//用于消息广播，标记是否重新登录
	/**
	 * Passed to setResult as the result code, not as a request code. The caller receives the login
	 * flag under LOGINMARK.
	 */
	public static final int LOGINAGAIN=41;//用于重新登录时，启动页面标记
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		//初始化第三方登录平台
		ShareSDK.initSDK(this);
		setNoLast();
		setBarTitle("登录");
		initView();
		isLoginAgain=getIntent().getBooleanExtra("isLoginAgain", false);
		
		// The "conflict" extra means this screen was opened because the account logged in on
		// another device. The application's stored info is cleared with setInfoNull, and a notice
		// dialog with only a confirm button is shown.
		boolean isconlict=getIntent().getBooleanExtra("conflict", false);
		if(isconlict){
			dialog_titl.setText("下线通知");
			dialog_call.setVisibility(View.GONE);
			dialog_msg.setText("同一帐号已在其他设备登录, \n 请重新登录.");
			dialog_sure.setText("确定");
			dialog_sure.setTextColor(getResources().getColor(R.color.red_app));
			application.setInfoNull();
			tipDialg.show();
		}
	}

	private void initView() {
		accountEt=(EditText)findViewById(R.id.login_account);
		passEt=(EditText)findViewById(R.id.login_pass);
		loginBtn=(Button)findViewById(R.id.login_login);
		// Both buttons send clicks to this activity's onClick, which switches on the view id.
		loginBtn.setOnClickListener(this);
		resetBtn=(Button)findViewById(R.id.login_resetpass);
		resetBtn.setOnClickListener(this);
	}
	
	public void toResiter(View view){
		Intent intent=new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}
	
	private void toGetInfo() {
		AbRequestParams params=new AbRequestParams();
		// The profile request uses the user id that the application reports after the login reply
		// has been stored.
		params.put("userId", application.getUserId_2());
		
		mAbHttpUtil.post(13, "http://appserver.example:8080/web-app/app/user/getUser.ajax", params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int requestCode, int statusCode, String content) {
				GsonBuilder gsonBuilder=new GsonBuilder();
				Gson gson=gsonBuilder.create();
				Type type=new TypeToken<UserInfoReponse>(){}.getType();
				response=gson.fromJson(content, type);
				// The profile is saved only when parsing produced a response and isSuccessNoLogin
				// is true. Otherwise application.userInfo keeps whatever it held before, because
				// the failure callback does nothing.
				if(response!=null&&response.isSuccessNoLogin()){
					userInfo = response.getInfo();
					application.userInfo=userInfo;
					SharedUtil.putString(LoginActivity.this, "save_remerk",userInfo.getFdRemark());
				}
			}
			
			@Override
			public void onStart(int requestCode) {
				
			}
			
			@Override
			public void onFinish(int requestCode) {
				
			}
			
			@Override
			public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
				
			}
		});
		
	}

	public void onClick(View view){
		switch (view.getId()) {
		case R.id.actionbar_first:
			// Leaving through the action-bar button reports the current result before closing, the
			// same as onBackPressed.
			toIntent();
			finish();
			break;
		case R.id.login_login:
			//传递服务器验证数据
			if(accountEt.getText().toString().trim().equals("")||passEt.getText().toString().trim().equals("")){
				MyToast.showMessage(this, "请输入完整的信息");
				return;
			}
			// The button stays disabled until onFinish re-enables it, which prevents a second
			// submit while request code 1 is in flight.
			loginBtn.setEnabled(false);
			String url="http://appserver.example:8080/web-app/app/login/validate.ajax";
			AbRequestParams params=new AbRequestParams();
    		params.put("phone",accountEt.getText().toString().trim());
    		params.put("password", passEt.getText().toString().trim());
    		params.put("deviceType", "3");//设备类型
	    	String channelId=SharedUtil.getString(this, "PUSHCHANNELID");//推送渠道ID
	    	// The push channel id is sent only when one has been saved and it is not empty.
	    	if(channelId!=null&&!channelId.equals("")){
	    		params.put("channelId", channelId);
	    	}
    		acceccAppServer(url, params);
			break;
		case R.id.login_resetpass:
			//忘记密码
			Intent intent=new Intent(this, ChangePhoneActivity.class);
			// The value 3 passed as "tochangphone" is read by ChangePhoneActivity. Its meaning is
			// decided there.
			intent.putExtra("tochangphone", 3);
			startActivity(intent);
			break;
		case R.id.dialog_sure:
			tipDialg.dismiss();
			break;
		default:
			break;
		}
	}
	/**
	 * 连接服务器调用登录接口
	 */
	public void acceccAppServer(String url, AbRequestParams params) {
		mAbHttpUtil.post(1, url, params,
			new AbStringHttpResponseListener() {
				
				@Override
				public void onStart(int requestCode) {
					 // Showing a dialog on a finishing activity is avoided. The same guard
					 // protects dismissal in onFailure.
					 if (!isFinishing()){
				          pDialog.show();
				        }
				}
				
				@Override
				public void onFinish(int requestCode) {
					Log.d("lcc", "=========onFinish===========");
					loginBtn.setEnabled(true);
				}
				
				@Override
				public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
					Log.d("lcc", "=========onFailure===========");
					ToastMsg("连接失败：" + statusCode + ". " + content);
					 if (!isFinishing()){
				          pDialog.dismiss();
				        }
				}
				
				@Override
				public void onSuccess(int requestCode, int statusCode, String content) {
					Log.d("lcc", "onSuccess requestCode:"+requestCode);
					switch (requestCode) {
					case 1:
						//返回登录信息
						Object result = JSONComplie.json2Object(content);
						Map<String, ?> map;
						try {
							// The unchecked cast only verifies that the result is a Map. A result
							// of any other type throws and ends handling, with the dialog
							// dismissed.
							map = (Map<String, ?>) result;
						} catch (Exception e) {
							AbLogUtil.d("LoginActivity", "result no instanof Map");
							pDialog.dismiss();
							return;
						}
						String resultCode = (String) map.get("code");
						String resultMsg = (String) map.get("message");//原因
						String isSuccess =  (String) map.get("success");
						// A reply without "info" is dropped silently, apart from a log line,
						// before the success flag is checked.
						if (map.get("info") == null) {
							//输入数据有误
							AbLogUtil.d("LoginActivity", "map.get(info) is null");
							pDialog.dismiss();
							return;
						}
						
						// An error needs both success "false" and a code other than "0". Messages
						// that start with the phone-number prefix are replaced with a generic
						// wrong-account-or-password toast, and all other messages are shown as the
						// server sent them.
						if (isSuccess.equals("false") && !resultCode.equals("0")) {
							if(resultMsg.startsWith("该手机")){
								MyToast.showMessage(LoginActivity.this, "账号或密码错误");
							}else {
								MyToast.showMessage(LoginActivity.this, resultMsg);
							}
							
							 pDialog.dismiss();
							return;
						}
						Map<String, ?> map2 = (Map<String, ?>) map.get("info");
						String tokenValue=(String) map2.get("tokenValue");
						CharityApplication charityApplication=(CharityApplication)getApplication();
						// Old application info is cleared before the new token, user id, name and
						// refresh token are written to preferences.
						charityApplication.setInfoNull();
						SharedUtil.putString(LoginActivity.this, "tokenValue", tokenValue);
						//保存登录信息
						SharedUtil.putString(LoginActivity.this, "save_userid", (String) map2.get("userId"));//用户ID
						SharedUtil.putString(LoginActivity.this, "save_username", (String) map2.get("userName"));//昵称 
						SharedUtil.putString(LoginActivity.this, "fdRefreshToken", (String) map2.get("fdRefreshToken"));//刷新值 
						
						// The new "userId,token" value is built after the preference writes above,
						// then installed on the HTTP helper before any follow-up request.
						String tokenValue2 = charityApplication.getUserId_2()+","+charityApplication.getTokenValue();
						mAbHttpUtil.setTaken(tokenValue2);
						
						toRefrnshToekn();
						
						String account = (String) map2.get("account");
						String passString = (String) map2.get("password");
						charityApplication.currentUserNick=account;
						SharedUtil.putString(LoginActivity.this, "save_userurl", (String) map2.get("icon"));
						String userId = (String)map2.get("userId");
						
						// The chat login uses the server's userId and the "password" field from
						// info, not the text typed on screen. pDialog stays open until the chat
						// callbacks dismiss it.
						toLoginEasemode(userId,passString);
						
						toGetInfo();
						break;
					default:
						break;
					}
				}
				
			});
	}
	
	@Override
	public void onBackPressed() {
		// Back reports the current isLogin value before closing. Before a successful chat login
		// that value is false.
		toIntent();
		finish();
	}

	/**
	 * 广播并返回登录结果
	 */
	private void toIntent(){
		Intent againIntent=new Intent("sendLoginAgain");
		// The login flag is sent twice: to broadcast listeners of "sendLoginAgain", and to the
		// caller through setResult.
		againIntent.putExtra(LOGINMARK, isLogin);
		sendBroadcast(againIntent);
		Intent intent=new Intent();
		intent.putExtra(LOGINMARK, isLogin);
		setResult(LOGINAGAIN, intent);
		// When leaving without a successful login, an open ChatActivity is closed too.
		if(!isLogin&&ChatActivity.activityInstance!=null){
			ChatActivity.activityInstance.finish();
		}
	}
	
	/**
	 * 登录环信服务器，
	 * @param  currentUsername 用户ID
	 * @param currentPassword 用户密码
	 */
	private void toLoginEasemode(final String currentUsername, final String currentPassword) {
		Log.d("lcc", "currentUsername："+currentUsername);
		EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				application.setUserName(currentUsername);
				application.setPassword(currentPassword);
				// Loading groups and conversations can throw. In that case the login is undone on
				// the UI thread and the method returns early. The finally block dismisses the
				// dialog on both the normal and the early-return path.
				try {
					// 加载所有本地群和会话
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
				} catch (Exception e) {
					e.printStackTrace();
					
					runOnUiThread(new Runnable() {
						public void run() {
							application.setInfoNull();
							application.logout(null);
							MyToast.showMessage(LoginActivity.this, "连接环信服务器失败");
						}
					});
					return;
				}finally {
					pDialog.dismiss();
				}
				Log.d("lcc", "loginActivity 成功登录环信服务器");
				// This is reached only after groups and conversations loaded. isLogin is set on
				// the UI thread right before toIntent reads it.
				EMChat.getInstance().setAppInited();
				runOnUiThread(new Runnable() {
					public void run() {
						ToastMsg("登录成功!");
						isLogin=true;
						toIntent();
						finish();
					}
				});
			}
			
			@Override
			public void onProgress(int progress, String status) {
				
			}
			
			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						Log.d("lcc", "loginActivity 连接环信服务器失败："+message);
						application.setInfoNull();
						pDialog.dismiss();
						// On chat-login failure, application info is cleared and isLogin stays
						// false. The user remains on this screen with the server's message
						// appended to the toast.
						MyToast.showMessage(LoginActivity.this, "连接环信服务器失败"+message);
					}
				});
			}
		});
	}
	
	
	public void Onclick_login_weibo(View view){
		Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
		authorize(plat);
	}
	
	public void Onclick_login_weixin(View view){
		Platform plat = ShareSDK.getPlatform(Wechat.NAME);
		authorize(plat);
	}
	
	public void Onclick_login_QQ(View view){
		Platform qzone = ShareSDK.getPlatform(QQ.NAME);
		authorize(qzone);
		
	}
	
	private void authorize(Platform plat) {
		if (plat == null) {
			ToastMsg("获取平台信息失败");
			return;
		}
		plat.setPlatformActionListener(this);
		// showUser(null) asks the platform for the current account. The result comes back through
		// onComplete, onCancel or onError on this listener.
		plat.SSOSetting(false);
		// 获取用户 ，该接口会在onComplete回调中传来用户账户信息HashMap<String,Object>
		plat.showUser(null);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.what = MSG_AUTH_CANCEL;
		msg.arg2 = action;
		msg.obj = plat;
		// Passing this as the callback makes handleMessage run on the UI thread for cancel,
		// complete and error alike.
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Message msg=new Message();
		msg.what=MSG_AUTH_COMPLETE;
		// The platform name is packed at index 0, which loginThirdPlatform reads back. The user
		// data map at index 1 is not read there.
		msg.obj=new Object[]{platform.getName(),res};
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform palt, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.what = MSG_AUTH_ERROR;
		msg.arg2 = action;
		msg.obj = palt;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		String text="取消授权";
		switch (msg.what) {
		case MSG_AUTH_COMPLETE:
			text="授权成功";
			// Only a completed authorisation continues to a server login. Cancel and error just
			// show their toast, and the message is left unconsumed by returning false.
			loginThirdPlatform(msg);
			break;
		case MSG_AUTH_CANCEL:
			text="取消授权";
			break;
		case MSG_AUTH_ERROR:
			text="授权失败";
			break;
		default:
			break;
		}
		
		ToastMsg(text);
		return false;
	}

	public void loginThirdPlatform(Message msg) {
		String platName=(String)((Object[])msg.obj)[0];
		Platform mMPlatform = ShareSDK.getPlatform(platName);
		
		if(platName!=null){
			// The uid, name and icon come from the platform's local account store, which
			// authorisation filled. The request then follows the same request-code-1 path as a
			// password login, but without disabling the login button.
			String uid=mMPlatform.getDb().getUserId();
			String mName=mMPlatform.getDb().getUserName();
			String profileImage=mMPlatform.getDb().getUserIcon();
			Log.d("profileImage=", profileImage);
			String url="http://appserver.example:8080/web-app/app/login/thirdPlatformLogin.ajax";
			AbRequestParams params=new AbRequestParams();
    		params.put("uid",uid);
    		params.put("nickName", mName);
    		params.put("profileImage", profileImage);
	    	params.put("deviceType", "3");//设备类型
	    	String channelId=SharedUtil.getString(this, "PUSHCHANNELID");//推送渠道ID
	    	if(channelId!=null&&!channelId.equals("")){
	    		params.put("channelId", channelId);
	    	}
    		acceccAppServer(url, params);
		}
	}
}
