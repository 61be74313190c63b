/*
 * Base screen for the app's activities: it sets up a custom action bar with a back arrow and a
 * right-hand slot, an HTTP client whose token header is "userId,token", an image loader, a loading
 * dialog and a reusable tip dialog. Subclasses customise the bar and dialog through the setter
 * methods and extend onClick for their own views. toRefrnshToekn exchanges the stored refresh
 * token for a new access token. It updates both saved preferences and the HTTP header, then asks
 * the home activity to schedule the next refresh.
 */
package com.obvera.charity.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbAppUtil;
import com.obvera.charity.R;
import com.obvera.charity.app.CharityApplication;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.util.SharedUtil;
import com.obvera.charity.widget.dialog.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends ActionBarActivity implements OnClickListener{

	
	public ActionBar actionBar;
	
	public ImageView actionLast;
	private ImageView actionFirst;
	public TextView actionTitle;
	public TextView actionLastTv;
	
	public CharityApplication application;
	public AbHttpUtil mAbHttpUtil = null;
	public AbImageLoader mAbImageLoader = null;
	public CustomProgressDialog pDialog;
	
	public AlertDialog tipDialg;
	public Button dialog_call;
	public Button dialog_sure;
	public TextView dialog_titl;
	public TextView dialog_msg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initActionbar();
		
		application = (CharityApplication) getApplication();
		
		// The client gets a 10 s timeout and a header built from the application's user id and
		// token, e.g. id 42 with token "abc" gives "42,abc".
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10*1000);
		String token = application.getUserId_2()+","+application.getTokenValue();
		mAbHttpUtil.setTaken(token);
		
		mAbImageLoader = AbImageLoader.getInstance(this);
		
		pDialog = new CustomProgressDialog(this, "loading");

		//初始化弹框dialog
		initAlertDialog();
	}
	/**
	 * Runs before any subclass calls setContentView, so the ids it finds come from the custom
	 * action bar layout. By default the back arrow is shown, the right image is hidden and the
	 * right text is visible.
	 */
	private void initActionbar(){
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_layout);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionFirst = (ImageView) findViewById(R.id.actionbar_first);
		actionLast = (ImageView) findViewById(R.id.actionbar_last);
		actionLastTv = (TextView) findViewById(R.id.actionbar_last_Tv);
		actionTitle = (TextView) findViewById(R.id.center_title);
		
		actionFirst.setImageResource(R.drawable.tab_arrow_left);
		actionLast.setVisibility(View.GONE);
		actionLastTv.setVisibility(View.VISIBLE);
		
		actionFirst.setOnClickListener(this);
		actionLast.setOnClickListener(this);
	}
	/**
	 * The dialog is shown so its window exists, given the custom layout and wired to this
	 * activity's click handler, then dismissed at once. Later show calls reuse those views without
	 * rebuilding them.
	 */
	private void initAlertDialog(){
		tipDialg = new AlertDialog.Builder(this).create(); 
		tipDialg.show();
		Window window = tipDialg.getWindow();
		int screWidth = this.getResources().getDisplayMetrics().widthPixels;
		// Width is 80% of the screen: 1080 px minus 1080/5 = 216 gives 864 px.
		int bWidth = screWidth - this.getResources().getDisplayMetrics().widthPixels/5;
		window.setLayout(bWidth, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.diaglog_view);
		
		dialog_call = (Button) window.findViewById(R.id.dialog_call);
		dialog_sure = (Button) window.findViewById(R.id.dialog_sure);
		dialog_titl = (TextView) window.findViewById(R.id.dialog_title);
		dialog_msg = (TextView) window.findViewById(R.id.dialog_message);
		dialog_call.setOnClickListener(this);
		dialog_sure.setOnClickListener(this);
		
		tipDialg.dismiss();
	}
	
	public void setDialogTitl(String titl){
		dialog_titl.setText(titl);
	}
	public void setDialogMsg(String msg){
		dialog_msg.setText(msg);
	}
	public void setDialogMsg(int msg){
		dialog_msg.setText(getResources().getString(msg));
	}
	public void setDialogSureColor(int resId){
		dialog_sure.setTextColor(resId);
	}
	
	
	public void setBarTitle(String str){
		actionTitle.setText(str);
	}
	public void setNoLast(){
		actionLast.setVisibility(View.GONE);
		actionLastTv.setVisibility(View.GONE);
	}
	public void setLastImage(){
		actionLast.setVisibility(View.VISIBLE);
		actionLastTv.setVisibility(View.GONE);
	}
	public void setLastImage(int resId){
		actionLast.setVisibility(View.VISIBLE);
		actionLastTv.setVisibility(View.GONE);
		actionLast.setImageResource(resId);
	}
	/**
	 * Only this variant registers the text view's click listener, so the right text reaches
	 * onClick only after setLastText has been called.
	 */
	public void setLastText(String str ){
		actionLast.setVisibility(View.GONE);
		actionLastTv.setVisibility(View.VISIBLE);
		actionLastTv.setText(str);
		actionLastTv.setOnClickListener(this);
	}
	
	public void ToastMsg(String msg){
		MyToast.showMessage(this, msg);
	}
	public void ToastMsg(int res){
		MyToast.showMessage(this, getResources().getString(res));
	}
	
	//基类的共有方法
	@Override
	public void onClick(View v) {
		// The back arrow and the dialog's dismiss button are handled here. The confirm button and
		// the right-hand views fall through to default, so subclasses override onClick to act on
		// them.
		switch (v.getId()) {
		case R.id.actionbar_first:
			// Goes back first, then hides any open soft keyboard.
			this.onBackPressed();
			AbAppUtil.closeSoftInput(this);
			break;
		case R.id.dialog_call:
			tipDialg.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 刷新token
	 */
	public void toRefrnshToekn(){
		String oldRefreshToken = SharedUtil.getString(this, "fdRefreshToken");
		Log.d("lcc", "token:"+oldRefreshToken);
		// With no saved refresh token no request is sent and no further refresh is scheduled from
		// here.
		if (oldRefreshToken != null) {
			AbRequestParams params = new AbRequestParams();
			params.put("fdUserId",application.getUserId_2());
			params.put("fdRefreshToken", oldRefreshToken);
			mAbHttpUtil.post(998, "http://charity.example:8080/web-app/app/token/refreshToken.ajax", params, new AbStringHttpResponseListener() {

				@Override
				public void onStart(int requestCode) {
				}
				@Override
				public void onFinish(int requestCode) {
				}
				@Override
				public void onSuccess(int requestCode, int statusCode,String content) {
					Log.d("lcc", "requestCode:"+requestCode+". content："+content);
					try {
						JSONObject jsonObject = new JSONObject(content);
						// A response without an "info" object changes nothing and schedules no
						// retry.
						if (jsonObject.optJSONObject("info") != null) {
							JSONObject infoJson = jsonObject.optJSONObject("info");
							long delaytime = infoJson.optLong("fdExpiresIn");
							String token = infoJson.optString("fdAccessToken");
							String fdRefreshToken = infoJson.optString("fdRefreshToken");
							SharedUtil.putString(BaseActivity.this, "tokenValue", token);
							SharedUtil.putString(BaseActivity.this, "fdRefreshToken", fdRefreshToken);
							// tokenValue2 is cleared before the header is rebuilt from
							// getTokenValue.
							application.tokenValue2 = null;
							String headtoken = application.getUserId_2()+","+application.getTokenValue();
							mAbHttpUtil.setTaken(headtoken);
							//减少30秒
							delaytime = delaytime - 30*1000;
							// The next refresh is scheduled only while a HomePageActivity instance
							// exists.
							if (HomePageActivity.homeActivity != null) {
								HomePageActivity.homeActivity.delayGetToekn(delaytime);
							}
						}
					} catch (JSONException e) {
						// Malformed JSON or any other error while handling the reply schedules a
						// retry in 30 s.
						if (HomePageActivity.homeActivity != null) {
							HomePageActivity.homeActivity.delayGetToekn(30*1000L);
						}
					} catch (Exception e) {
						if (HomePageActivity.homeActivity != null) {
							HomePageActivity.homeActivity.delayGetToekn(30*1000L);
						}
					}
				}
				@Override
				public void onFailure(int requestCode, int statusCode, String content,Throwable error) {
				}
			});
		}
	}
	
}
