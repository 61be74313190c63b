/*
 * Receives the WeChat payment result and confirms it with the server. onCreate and onNewIntent
 * hand the intent to the WeChat API, which calls back onResp. On success, onResp broadcasts
 * CLOSEACTION and getPayResult queries the order status. HttpListener then shows the result
 * layout, opens ExportSuccessActivity or shows a failure dialog, depending on wxpayPage. A
 * session-expiry code sends the user to LoginActivity with request 709, and onActivityResult
 * repeats the query after a successful login.
 */
package com.obvera.charity.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.ChatActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.my.ExportSuccessActivity;
import com.obvera.charity.activity.my.OrderDetailActivity;
import com.obvera.charity.bean.OrderDetailInfo;
import com.obvera.charity.util.SharedUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    private IWXAPI api;
	private LinearLayout resultLayout;
	private Button resultChat,resultDetail;
	public static final String CLOSEACTION = "com.obvera.charity.closepage";
	public static final String CLOSEACTION2 = "com.obvera.charity.closepage2";
	private String wxpayPage,orderId;
	OrderDetailInfo orderDetailInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		// Both values come from shared preferences, not the intent; getPayResult, showpayFail and
		// HttpListener call equals on wxpayPage, so it must not be null when they run.
		wxpayPage = SharedUtil.getString(this, "wxpayPage");
		orderId = SharedUtil.getString(this, "wxpayid");
		orderDetailInfo=(OrderDetailInfo) getIntent().getSerializableExtra("orderDetailInfo");
		// When the isblace extra is true, the result layout is shown at once, before any WeChat
		// response arrives.
		boolean isBlance = getIntent().getBooleanExtra("isblace",false);
		Log.d("lcc", "进来这个页面的id---》" + orderId);
		setNoLast();
		setBarTitle("支付");
		resultLayout = (LinearLayout) findViewById(R.id.pay_result_layout);
		resultChat = (Button) findViewById(R.id.pay_result_chat);
		resultDetail = (Button) findViewById(R.id.pay_result_detail);
		resultChat.setOnClickListener(this);
		resultDetail.setOnClickListener(this);
		
			
		if (isBlance) {
			resultLayout.setVisibility(View.VISIBLE);
		} 
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
    	// handleIntent dispatches the WeChat callback carried by the intent to onReq or onResp of
    	// this activity.
    	api.handleIntent(getIntent(), this);
	}
	
	@Override
	public void onClick(View v) {
		// tipDialg and its buttons are the dialog used by showFail and showpayFail: dialog_sure
		// repeats the status query, dialog_call just closes the page.
		switch (v.getId()) {
			case R.id.actionbar_first:
				Intent intent = new Intent();
				intent.putExtra("isSuccess", true);
				setResult(1, intent);	
				finish();	
				break;
			case R.id.dialog_call:
				tipDialg.dismiss();
				finish();
				break;
			case R.id.dialog_sure:
				tipDialg.dismiss();
				getPayResult();
				break;
			case R.id.pay_result_chat:
				// Acts only when orderDetailInfo is present, either from the intent extra or
				// parsed from a successful status response; it builds a JSON product card for
				// ChatActivity.
				if(orderDetailInfo!=null){
					JSONObject json2 = new JSONObject();
					try{
						json2.put("id", orderDetailInfo.getFdProductId());
						json2.put("image", orderDetailInfo.getProductImage());
						json2.put("subTitle", "￥"+orderDetailInfo.getFdAmount());
						json2.put("description", orderDetailInfo.getProductName());
					}catch (JSONException e) {
					}
					Intent intent3 = new Intent(this, ChatActivity.class);
					intent3.putExtra("userId",orderDetailInfo.getSellerId());
					intent3.putExtra("fdNickName", orderDetailInfo.getSellerName());
					intent3.putExtra("chatType", 1);
					intent3.putExtra("imagurl","");
					intent3.putExtra("TextChatType","1");
					intent3.putExtra("ChatContent", json2.toString());
					intent3.putExtra("MYNAME", application.getCurrentUserName());
					startActivity(intent3);
					finish();
				}
				break;
			case R.id.pay_result_detail:
				toOrderDetail();
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back reports isSuccess true with result code 1 whatever the payment outcome, the same as
		// the action bar button.
		Intent intent = new Intent();
		intent.putExtra("isSuccess", true);
		setResult(1, intent);	
		finish();	
	}

	/**
	 * 跳转到订单详情
	 */
	private void toOrderDetail() {
		Intent intent = new Intent(this, OrderDetailActivity.class);
		intent.putExtra("orderId", orderId);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest callback before it is handed to the
		// API.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);	
		// 5: WeChat pay response
		if (resp.getType() == 5) {
			int resultcod = resp.errCode;
			// Error codes other than 0, -2 and -1 fall through with no action, leaving the page
			// open.
			if (resultcod == 0) {
				Intent intent = new Intent(CLOSEACTION);
				// Receivers of CLOSEACTION are notified first; the server query then decides what
				// the page shows.
				sendBroadcast(intent);
				getPayResult();
			}else if (resultcod == -2) {// 取消支付
				finish();
			}else if (resultcod == -1) {// 支付失败
				Toast.makeText(this, "支付失败！",Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		// 709 is the request code HttpListener uses for LoginActivity; null data leaves the page
		// open with no retry.
		if(requestCode==709){
			if(data!=null){
				boolean isLogin = data.getBooleanExtra("loginmark",false);
				if (isLogin) {
					getPayResult();
				}else{
					finish();
				}
			} 
		}
	}

	/**
	 * 重新去确认支付
	 */
	private void getPayResult() {
		AbRequestParams params = new AbRequestParams();
		params.put("orderId", orderId);
		// For example, wxpayPage "RechargeUnionPayActivity" sends tradeType "0"; only
		// "topayActivity" sends "2".
		if (wxpayPage.equals("topayActivity")) {
			params.put("tradeType", "2");
		}else {
			params.put("tradeType", "0");
		}
		// Request code 47 routes the response to the case 47 branch of HttpListener.onSuccess.
		mAbHttpUtil.post(47, "http://charity-api.example:8080/web-app/app/pay/orderquery.ajax", params,new HttpListener());
	}

	/**
	 * 提示重新去确认支付
	 */
	private void showFail() {
		// The retry dialog keeps dialog_sure visible, so onClick can call getPayResult again.
		tipDialg.show();
		dialog_msg.setText("获取支付结果失败，是否重新获取！");
		dialog_sure.setText("是");
		dialog_call.setText("否");
		dialog_sure.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 显示支付失败
	 */
	private void showpayFail() {
		String msg;
		// Uses the same wxpayPage test as getPayResult to word the message as a payment or a
		// recharge failure.
		if (wxpayPage.equals("topayActivity")) {
			msg = "很抱歉，支付失败";
		}else {
			msg = "很抱歉，充值失败";
		}
		tipDialg.show();
		dialog_msg.setText(msg);
		dialog_call.setText("确定");
		// Hiding dialog_sure leaves only the close button, so no retry is offered.
		dialog_sure.setVisibility(View.GONE);
	}
	
	private class HttpListener extends AbStringHttpResponseListener {
		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			// Skips all UI work once the activity is finishing.
			if (isFinishing())
				return;
			try {
				JSONObject jsonObject = new JSONObject(content);
				String resultCode = jsonObject.optString("code");
				jsonObject.optString("message");
				// Codes -999 and -998 clear the session and open login; the return skips the case
				// handling, and onActivityResult reruns the query if login succeeds.
				if (resultCode != null
						&& (resultCode.equals("-999") || resultCode
								.equals("-998"))) {
					application.setInfoNull();
					ToastMsg(R.string.to_login);
					Intent intent = new Intent(WXPayEntryActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, 709);
					return;
				}
				switch (requestCode) {
				case 47:
					if (resultCode.equals("0")) {
						// For topayActivity the page stays open with the result layout; for
						// RechargeUnionPayActivity it opens the success page and finishes; any
						// other value shows nothing new.
						if (wxpayPage.equals("topayActivity")) {
							resultLayout.setVisibility(View.VISIBLE);
						}else if (wxpayPage.equals("RechargeUnionPayActivity")) {
							Intent intent = new Intent(WXPayEntryActivity.this, ExportSuccessActivity.class);
							intent.putExtra("whrefrom", "WXPayEntryActivity");
							intent.putExtra("money", SharedUtil.getString(WXPayEntryActivity.this, "wxpaymoney"));
							startActivity(intent);
							finish();
						}
						if (jsonObject.optJSONObject("info") != null) {
							JSONObject infoJson = jsonObject.optJSONObject("info");
							// The order data is a JSON string stored under "info" inside the
							// "info" object; the parsed result is what the chat button uses.
							orderDetailInfo = (OrderDetailInfo) AbJsonUtil.fromJson(infoJson.optString("info").toString(), OrderDetailInfo.class);
						}
					}else {
						showpayFail();
					}
					break;
				}
			} catch (JSONException e) {
				Log.d("lcc", "-----weixinpayresult-47---JSONException-----");
			}catch (Exception e) {
				Log.d("lcc", "-----weixinpayresult-47---Exception-----"+e.getMessage());
			}
		}
		@Override
		public void onStart(int requestCode) {
			if (!isFinishing())
				pDialog.show();
		}
		@Override
		public void onFinish(int requestCode) {
			if (!isFinishing())
				pDialog.dismiss();
		}
		@Override
		public void onFailure(int requestCode, int statusCode,
				String content, Throwable error) {
			// A request failure shows the retry dialog unless the activity is finishing.
			if (!isFinishing())
				showFail();
		}
	}
}
