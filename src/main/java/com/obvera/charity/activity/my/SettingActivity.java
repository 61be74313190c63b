/*
 * Runs the settings screen, where each row opens a sub-screen, shows a confirmation, or starts a
 * network request. Clearing the cache and the identity-verification prompt share the base class's
 * dialog. The tag set on dialog_sure records which action its click performs once that click
 * reaches onClick. The bank row needs application.userInfo; when that is null it fetches the user
 * (request 13), and the response calls toHandleClick again. The customer-service row fetches a
 * list (request 59) and opens a private chat with its first entry.
 */
package com.obvera.charity.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.cache.image.AbImageBaseCache;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbFileUtil;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.ChatActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.ShareActivity;
import com.obvera.charity.activity.my.setting.AboutActivity;
import com.obvera.charity.activity.my.setting.AccountSettingActivity;
import com.obvera.charity.activity.my.setting.NotifiAlertActivity;
import com.obvera.charity.bean.CustomInfo;
import com.obvera.charity.bean.CustomList;
import com.obvera.charity.bean.UserInfo;
import com.obvera.charity.response.CustomReponse;
import com.obvera.charity.response.UserInfoReponse;
import com.obvera.charity.util.LoginAgainUtil;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.util.NormalUtil;

import java.util.List;

public class SettingActivity extends BaseActivity
{
	private RelativeLayout accuontLayout, bankLayout, messageLayout, aboutLayout, cacheLayout, noticeLayout;
	/**
	 * cacheTv shows the image cache size in megabytes; it is set in initView and set again after a
	 * clear.
	 */
	private TextView exitBtn, cacheTv ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setNoLast();
		setBarTitle("设置");
		// initView must follow setContentView, because findViewById only finds views in the layout
		// that has already been set.
		initView();
	}
	
	private void initView()
	{
		accuontLayout = (RelativeLayout)findViewById(R.id.setting_account_layout);
		bankLayout = (RelativeLayout)findViewById(R.id.setting_bank_layout);
		messageLayout = (RelativeLayout)findViewById(R.id.setting_notice_layout);
		aboutLayout = (RelativeLayout)findViewById(R.id.setting_about_layout);
		cacheLayout = (RelativeLayout)findViewById(R.id.setting_cace_layout);
		noticeLayout = (RelativeLayout)findViewById(R.id.setting_opinion_layout);
		cacheTv = (TextView)findViewById(R.id.editdata_add_tv);
		
		exitBtn = (TextView)findViewById(R.id.setting_exit);
		
		accuontLayout.setOnClickListener(this);
		bankLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		cacheLayout.setOnClickListener(this);
		noticeLayout.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
		findViewById(R.id.setting_share_layout).setOnClickListener(this);
		// Divides the reported size by 1024 twice, so 3,145,728 becomes 3.0; double2end formats
		// that number and "M" is appended.
		cacheTv.setText(NormalUtil.double2end(AbImageBaseCache.getInstance().getcaceSize()/1024.0/1024.0)+"M");
		
	}

	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		switch (v.getId()) 
		{
		case R.id.setting_account_layout:
			Intent intent = new Intent(this, AccountSettingActivity.class);
			// The user is read from this activity's intent under the key "userinfo" and passed on
			// under "userInfo". A result of 5 from that screen reaches onActivityResult and sends
			// the user to login.
			UserInfo userInfo = (UserInfo)getIntent().getSerializableExtra("userinfo");
			intent.putExtra("userInfo", userInfo);
			startActivityForResult(intent, 3);
			break;
			
		case R.id.setting_bank_layout:
			toHandleClick();
			break;
			
		case R.id.setting_notice_layout:
			 Intent noticeIntent = new Intent(this, NotifiAlertActivity.class);
			 startActivity(noticeIntent);
			break;
			
		case R.id.setting_about_layout:
			 Intent aboutIntent = new Intent(this, AboutActivity.class);
			 startActivity(aboutIntent);
			break;
			
			

		case R.id.setting_cace_layout:
			// The "clearcache" tag makes the dialog_sure branch below run the cache deletion
			// instead of the verification jump.
			setDialogMsg("您确定要清除所有缓存");
			dialog_sure.setText("确定");
			dialog_sure.setTag("clearcache");
			setDialogSureColor(getResources().getColor(R.color.red_app));
			tipDialg.show();
			break;
			
		case R.id.setting_opinion_layout:
			toGetCustom();
			break;
			
		case R.id.setting_share_layout:
			Intent shareIntent = new Intent(this, ShareActivity.class);
			shareIntent.putExtra("comeActivity", "About");
			startActivity(shareIntent);
			break;
			
		case R.id.setting_exit:
			// Exit clears the application's user info. Result code 1 then carries isLoginOut=true
			// back to the activity that started this one for a result.
			application.setInfoNull();
			Intent i = new Intent();
			i.putExtra("isLoginOut", true);
			setResult(1, i); // 退出
			finish();
			break;
			
		case R.id.dialog_call:
    		tipDialg.dismiss();
    		break;
    		
    	case R.id.dialog_sure:
    		// The dialog is shared, so the tag alone decides what "sure" does; any other tag only
    		// closes the dialog.
    		if (dialog_sure.getTag().toString().equals("clearcache"))
    		{
    			pDialog.show();
    			
    			// get() deletes downloaded files and cached bitmaps, and any exception in it is
    			// toasted via showToastInThread. update() then hides the progress dialog and
    			// re-reads the size, so the label shows what is left.
    			AbTask task = AbTask.newInstance();
    			AbTaskItem item = new AbTaskItem();
    			
    			item.setListener(new AbTaskListener()
    			{
					@Override
					public void update()
					{
						pDialog.dismiss();
						AbToastUtil.showToast(SettingActivity.this, "缓存已清空完成");
						cacheTv.setText(NormalUtil.double2end(AbImageBaseCache.getInstance().getcaceSize()/1024.0/1024.0)+"M");
					}
					
					@Override
					public void get()
					{
						try 
						{
						    AbFileUtil.clearDownloadFile();
						    AbImageBaseCache.getInstance().clearBitmap();
						}
						catch (Exception e){
							 AbToastUtil.showToastInThread(SettingActivity.this, e.getMessage());
						}
					}
				});
    			
    			task.execute(item);
    		}
    		
    		else if (dialog_sure.getTag().toString().equals("toauth"))
    		{
    			// Opens certification with the application's current user, using request code 3
    			// like the account screen.
    			Intent authIntent = new Intent(this, CertificationActivity.class);
    			authIntent.putExtra("userInfo", application.userInfo);
    			startActivityForResult(authIntent, 3);
    		}
    		
    		// Runs for both tags, so the dialog always closes after "sure".
    		tipDialg.dismiss();
    		break;
		}
	}
	
	/**
	 * Chooses the bank-row action from the verification status. Status "3" (not verified) and "0"
	 * (rejected) prompt with a "toauth" dialog, "1" (pending) shows a waiting notice, and "2"
	 * opens MyBankActivity. Any other value does nothing.
	 */
	private void toHandleClick()
	{
		
		 UserInfo userInfo = application.userInfo;
    	 if (userInfo == null )
    	 {
    		 // With no cached user, nothing is shown yet; the request-13 response stores the user
    		 // and calls this method again, so one tap is enough.
    		 toGetInfo();
    	 }
    	 else
    	 {
    		 if (userInfo.getFdAuthStatus().equals("3"))
    		 {
    			 dialog_msg.setText("请先去实名认证！");
     			 tipDialg.show();
     			 dialog_call.setText("取消");
     			 dialog_sure.setText("去认证");
     			 dialog_sure.setTag("toauth");
    		 }
    		 
    		 else if (userInfo.getFdAuthStatus().equals("1"))
    		 {
    			 dialog_msg.setText("您的资质申请正在认证中，请耐心等待");
     			 tipDialg.show();
     			 dialog_call.setText("确定");
     			 // For a pending review only the cancel button is left, so there is nothing for
     			 // the sure branch to act on.
     			 dialog_sure.setVisibility(View.GONE);
			 }
    		 else if (userInfo.getFdAuthStatus().equals("2"))
    		 {
    			 Intent intent = new Intent(this, MyBankActivity.class);
     			 startActivity(intent);
			 }
    		 else if (userInfo.getFdAuthStatus().equals("0"))
    		 {
    			 dialog_msg.setText("您的资质认证审核不通过，请重新申请！");
     			 tipDialg.show();
     			 dialog_call.setText("取消");
     			 dialog_sure.setText("去认证");
     			 dialog_sure.setTag("toauth");
    		 }
   	      }
	}
	
	 private void toGetCustom()
		{
			AbRequestParams params = new AbRequestParams();
			// Only page 1 with 10 rows is requested, and only the first row is ever used.
			params.put("currentPage", "1");
			params.put("pageSize", "10");
			// Request code 59 is how HttpListener tells this response apart from the user-info
			// one.
			mAbHttpUtil.post(59, "http://charity.example:8080/web-app/app/user/getKefuList.ajax", params, new HttpListener());
		}
	 
	 private void toGetInfo()
	 {
		 AbRequestParams params = new AbRequestParams();
		 params.put("userId", application.getUserId_2());
		 // Request code 13 routes the reply to the branch that caches the user and repeats the
		 // bank-row click.
		 mAbHttpUtil.post(13, "http://charity.example:8080/web-app/app/user/getUser.ajax", params, new HttpListener());
	 }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result 5 comes back from the account screen when the session must restart. Login is
		// opened and this screen is closed so it is not left on the back stack.
		if (resultCode == 5) 
		{
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}
	
	/**
	 * One listener serves both requests and dispatches on requestCode. Every callback returns
	 * early once the activity is finishing, so a closing screen's dialogs and intents are left
	 * alone.
	 */
	private class HttpListener  extends AbStringHttpResponseListener 
	{
		@Override
		public void onSuccess(int requestCode, int statusCode, String content) 
		{
			Log.d("lcc", "content----lvc--->"+content);
			if (isFinishing()) return;
			
			// 解析 content
			GsonBuilder builder = new GsonBuilder(); 
			Gson gson = builder.create();
			switch (requestCode)
			{
				case 59: //客服列表
				CustomReponse customReponse = gson.fromJson(content, new TypeToken<CustomReponse>(){}.getType());
				if (customReponse.isSuccess(SettingActivity.this))
				{
					CustomList customList = customReponse.getInfo();
					if (customList != null)
					{
						List<CustomInfo> customLsit = customList.getRows();
						// An empty or missing list opens nothing and shows no message.
						if (customLsit != null && customLsit.size() > 0)
						{
							CustomInfo customInfo = customLsit.get(0);
							
							Intent intent = new Intent(SettingActivity.this, ChatActivity.class);
							intent.putExtra("userId",customInfo.getId());// 对方id
							intent.putExtra("fdNickName",customInfo.getFdNickName()); // 昵称
							intent.putExtra("chatType",1); // 私聊
							intent.putExtra("imagurl", customInfo.getFdHeadImage());
							intent.putExtra("MYNAME", application.getCurrentUserName());
							startActivity(intent);
						}
					}
				}
				
				break;
				
				case 13: // 用户信息
					UserInfoReponse infoReponse = gson.fromJson(content, new TypeToken<UserInfoReponse>(){}.getType());
					
					if (infoReponse.isSuccess(SettingActivity.this))
					{
						UserInfo userInfo = infoReponse.getInfo();
						// A success reply without user data toasts, hands over to
						// LoginAgainUtil.toLogin, and stops before toHandleClick could loop back
						// into another fetch.
						if (userInfo == null)
						{
							MyToast.showMessage(SettingActivity.this, "获取不到用户信息");
							LoginAgainUtil.toLogin(SettingActivity.this);
							return ;
						}
						
						// Once stored, the call below takes the non-null branch of toHandleClick
						// instead of fetching again.
						application.userInfo = userInfo;
						 if (application.userInfo != null )
						 {
							toHandleClick();
						 }
					}
					break;
			
			}
			
		}
		
		
		@Override
		public void onStart(int requestCode) 
		{
			if (isFinishing()) return;
			
			// The progress dialog brackets each request: onStart shows it and onFinish hides it.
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
			if (isFinishing())  return;
			// A failed request shows a generic network toast, and the click that triggered it has
			// no other effect.
			ToastMsg(R.string.bad_network);
		}
		
	}
}
