/*
 * Splash screen that decides where the app starts. On creation it sets up the shared HTTP helper
 * with a 10-second timeout and a "userId,token" value. It then tries to exchange the stored
 * refresh token for a new access token. If the refresh works, it stores the new tokens and opens
 * HomePageActivity with a timer value. If there is no refresh token, or any failure happens, it
 * falls back to the delayed runnable, which opens either the first-run guide or the home page.
 */
package com.obvera.charity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.obvera.charity.R;
import com.obvera.charity.app.CharityApplication;
import com.obvera.charity.util.SharedUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadActivity extends Activity{
	
	public AbHttpUtil mAbHttpUtil = null;
	public CharityApplication application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		application=(CharityApplication)getApplication();
		
		// AbHttpUtil.getInstance returns the shared helper, so the timeout and token set here also
		// apply to requests made later through the same instance.
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		//设置超时时间
		mAbHttpUtil.setTimeout(10000);
		
		// The value is joined from the application's current user id and access token with a
		// comma. A user id of 7 and a token of abc would give "7,abc".
		String tokenValue = application.getUserId_2()+","+application.getTokenValue();
		mAbHttpUtil.setTaken(tokenValue);
		
		toRefrnshToekn();
	}
	
	public void toRefrnshToekn(){
		
		// The refresh token is written by a successful login or by an earlier refresh in this
		// class. A missing value means no stored session to renew.
		String fdrefrenToken=SharedUtil.getString(LoadActivity.this, "fdRefreshToken");
		Log.d("lcc", "token:"+(fdrefrenToken==null?"null":"***"));
		
		if(fdrefrenToken==null){
			// With nothing to refresh, the splash stays visible for 2 seconds before the runnable
			// routes the user. Failure paths below use a shorter 500 ms delay.
			handler.postDelayed(runnable, 2000);
		}else {
			String urlString="http://appserver.example:8080/web-app/app/token/refreshToken.ajax";
			AbRequestParams params = new AbRequestParams();
			
			params.put("fdUserId", application.getUserId_2());
			params.put("fdRefreshToken", fdrefrenToken);
			// Request code 998 tags this refresh call. Only onSuccess and onFailure act on the
			// result.
			mAbHttpUtil.post(998, urlString, params, new AbStringHttpResponseListener() {
					
				@Override
				public void onStart(int requestCode) {
					
					
				}
				
				@Override
				public void onFinish(int requestCode) {
					
					
				}
					
				@Override
				public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
					handler.postDelayed(runnable, 500);
				}
					
				@Override
				public void onSuccess(int requestCode, int statusCode, String content) {
					Log.d("lcc", "requestCode:"+requestCode);
					try {
						JSONObject jsonObject =new JSONObject(content);
						// Any code other than the string "0" counts as failure, including a
						// missing code, because optString then returns an empty string.
						if(!jsonObject.optString("code").equals("0")){
							handler.postDelayed(runnable, 500);
							return;
						}
						
						if(jsonObject.optJSONObject("info")!=null){
							JSONObject jsonObject2 = jsonObject.optJSONObject("info");
							// optLong returns 0 when fdExpiresIn is absent. In that case
							// delayMillis becomes -30000.
							long delaytime=jsonObject2.optLong("fdExpiresIn");
							String tokenvalue=jsonObject2.optString("fdAccessToken");
							String fdRefreshToken=jsonObject2.optString("fdRefreshToken");
							application.tokenValue2=null;
							
							SharedUtil.putString(LoadActivity.this, "tokenValue", tokenvalue);
							SharedUtil.putString(LoadActivity.this, "fdRefreshToken", fdRefreshToken);
							
							// The renewal timer is set 30000 earlier than the reported expiry. For
							// example, an fdExpiresIn of 600000 gives 570000, which is passed to
							// HomePageActivity as "delayMillis".
							long delayMillis=delaytime-30000;
							Intent intent=new Intent(LoadActivity.this, HomePageActivity.class);
							intent.putExtra("delayMillis", delayMillis);
							startActivity(intent);
							// finish removes the splash from the back stack, so pressing back on
							// the next screen does not return here.
							finish();
						}
						
					} catch (JSONException e) {
						handler.postDelayed(runnable, 500);
					}catch (Exception e) {
						handler.postDelayed(runnable, 500);
					}
				}
			});
		}
		
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that creates the activity, so the
	 * runnable's navigation runs on the main thread.
	 */
	Handler handler=new Handler();
	Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			// The flag defaults to true, so a device that has never stored "FirstGuide" is sent to
			// FirstguideActivity. Both branches finish this activity after starting the next one.
			boolean isFirst=getSharedPreferences("FirstGuide", MODE_WORLD_READABLE).getBoolean("FirstGuide", true);	
			
			if(isFirst){
				Intent intent=new Intent(LoadActivity.this, FirstguideActivity.class);
				startActivity(intent);	
				finish();
			}else {
				Intent intent=new Intent(LoadActivity.this, HomePageActivity.class);
				startActivity(intent);	
				finish();
			}

		}
	};
}
