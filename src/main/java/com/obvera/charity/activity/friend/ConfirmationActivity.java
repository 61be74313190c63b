/*
 * Collects a reason for joining the group whose id arrives in the intent as "GroupId" and posts it
 * when the action bar's right-hand button is tapped. A successful reply swaps the input layout for
 * a success layout and turns the same button into a close button, a state tracked by isSend. A
 * not-logged-in reply clears the stored user info and opens login.
 */
package com.obvera.charity.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.util.AbLogUtil;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.util.MyToast;

import java.util.Map;

public class ConfirmationActivity extends BaseActivity {

	private EditText inputEt;
	private TextView descrip;
	private TextView tip;
	/**
	 * Stays false until the server accepts the request; after that, the bar button finishes the
	 * activity instead of sending.
	 */
	private boolean isSend = false;
	private String GroupId;
	private LinearLayout sendLayout,successLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brief);
	
		GroupId = getIntent().getStringExtra("GroupId");
		// Without a group id there is nothing to send, so the screen closes before any views are
		// set up.
		if(GroupId == null) {
			ToastMsg("群id为空");
			finish();
		}
		else {		
			setLastText("发送");
			setBarTitle("验证信息");
			initView();
			// The hint is set after initView because inputEt is assigned there.
			inputEt.setHint("请填写申请群义工理由");
		}
		
	}

	private void initView() {
		inputEt = (EditText) findViewById(R.id.brief_et);
		tip = (TextView) findViewById(R.id.breif_descrip);
		// The 100-character limit is only shown as a tip; no length is checked here.
		tip.setText("请不要超过100个字");
		sendLayout =(LinearLayout)findViewById(R.id.confirmation_layout);
		successLayout =(LinearLayout)findViewById(R.id.confir_success);	
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.actionbar_last_Tv:
			if(isSend)
				finish();
			else {
				String strInput = inputEt.getText().toString();
				// Empty input is blocked; the text is not trimmed, so whitespace alone passes.
				if(strInput.equals("")) {
					ToastMsg("请输入申请群义工理由");
				}
				else {
					AbRequestParams params = new AbRequestParams();
					params.put("fdGroupId", GroupId);
					params.put("content", strInput);
					
					// Request code 65 matches the case handled in onSuccess.
					mAbHttpUtil.post(65,"http://app-server.example:8080/web-app/app/notify/addGroupNotify.ajax",params, new HttpListener());
				}
			}
			break;
		default:
			break;
		}
	}
	
	private class HttpListener extends AbStringHttpResponseListener {
		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {		
			Log.d("lcc","onSuccess requestCode:"+requestCode+",返回内容 content："+content);
			switch (requestCode) {
			case 65:
			{
				// A reply that does not parse into a map is logged and ignored.
				Object object = JSONComplie.json2Object(content);
				Map<String, ?> map ; 
				try{
					map = (Map<String, ?>) object; 
				}catch(Exception e){
					AbLogUtil.d("LoginActivity",  "result no instanof Map");
					return ;
				}
				String resultCode = (String) map.get("code"); 
				String resultMsg = (String) map.get("message"); 
				String isSuccess = (String) map.get("success");
				// Codes -999 and -998 both mean the user is not logged in.
				if(resultCode != null && (resultCode.equals("-999") ||resultCode.equals("-998"))) {// 未登陆
					application.setInfoNull();
					ToastMsg(R.string.to_login);
					Intent intent = new Intent(ConfirmationActivity.this, LoginActivity.class);								
					startActivityForResult(intent, 2);
				}else{
					// Without an "info" entry nothing is shown, not even the server message.
					if(map.get("info") == null) {
						AbLogUtil.d("lcc","map.get(info) is null");
						return;
					}
					else {
						MyToast.showMessage(ConfirmationActivity.this, resultMsg);
						// Either success "true" or code "0" counts as accepted; the server message
						// is shown in both outcomes.
						if("true".equals(isSuccess)||"0".equals(resultCode)) {
							setLastText("关闭");
							isSend = true;
							sendLayout.setVisibility(View.GONE);
							successLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			}
			default:
				break;
			}
		}

		@Override
		public void onStart(int requestCode) {
			// The dialog is shown on the UI thread through runOnUiThread, and onFinish dismisses
			// it.
			ConfirmationActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pDialog.show();
				}
			});
		}
		@Override
		public void onFinish(int requestCode) {
			pDialog.dismiss();
		}		
		@Override
		public void onFailure(int requestCode, int statusCode, String content,Throwable error) {
			ToastMsg("连接失败："+statusCode + ". content");
		}
	}

}
