/*
 * Shows the signed-in user's trading screen with name, balance, bank card count and two
 * notification switches, and routes taps to recharge, withdrawal, trade list, bank cards or a
 * switch change. onCreate takes the user from the application and the saved switch states, and
 * onResume refreshes the user from the server. Both server calls share one HttpListener and are
 * told apart by the request codes 13 and 90. A switch changes only when its request succeeds: the
 * icon, the flag and the saved preference are then updated together.
 */
package com.obvera.charity.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbLogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.bean.UserInfo;
import com.obvera.charity.response.UserInfoReponse;
import com.obvera.charity.util.LoginAgainUtil;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.util.NormalUtil;
import com.obvera.charity.util.SharedUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 我的交易界面
 */
public class MyTradeActivity extends BaseActivity{
	
	/**
	 * 到提现界面的请求码
	 */
	public static final int EXPORTMONEY = 10;
	
	/**
	 * Request code for the recharge screen; onActivityResult never checks it.
	 */
	public static final int IMPORTMONEY = 11;
	
	/**
	 * Preference keys for the two switch states; both read as true when nothing has been saved
	 * yet.
	 */
	private static final String SAVEMONEYCHANG = "moneychange";
	private static final String SAVETRADECHANG = "tradechange";
	
	//交易的名字布局
	private RelativeLayout nameLy;
	//充值布局
	private RelativeLayout rechargeLayout;
	//提现布局
	private RelativeLayout getMoneyLayot;
	//我的银行布局
	private RelativeLayout bankLayout;
	//我充值的爱心币布局
	private RelativeLayout lovemoenyLayout;
	//交易变更通知布局
	private RelativeLayout tradeChangeLayout;
	//金钱变动提醒布局
	private RelativeLayout moneyChangelayout;
	
	//账户名字
	private TextView nameTv;
	//当前余额
	private TextView moneyTv;
	//剩余银行个数
	private TextView bankNumbeTv;
	
	//交易状态改变
	private ImageView tradeChangeIv;
	//资金变动
	private ImageView moneyChangeIv;
	
	/**
	 * These flags mirror the server settings and change only after a successful reply, so a tap
	 * always asks for the opposite of the current value.
	 */
	private boolean isTradeChange = false;
	private boolean isMoneyChange = false;
	//从登录界面返回时不在onResume中重复获取信息
	private boolean isLoginReture = false;
	
	/**
	 * Snapshot taken in onCreate for initView; later refreshes write to application.userInfo and
	 * update the views directly, not this field.
	 */
	private UserInfo userInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade);
		setNoLast();
		setBarTitle("我的交易");
		userInfo = application.userInfo;
		// Without a user the screen closes before initView runs, so no view fields are set.
		if (userInfo == null) {
			AbLogUtil.d(this, "userInfo is null ");
			finish();
		}
		else{
			initView();
			// Only the "on" image is applied here; when a flag is false, the image from the layout
			// stays.
			isMoneyChange = SharedUtil.getBoolean(this, SAVEMONEYCHANG, true);
			if (isMoneyChange) {
				moneyChangeIv.setImageResource(R.drawable.btn_leftright_r);
			}
			isTradeChange = SharedUtil.getBoolean(this, SAVETRADECHANG, true);
			if (isTradeChange) {
				tradeChangeIv.setImageResource(R.drawable.btn_leftright_r);
			}
		}
	}

	/**
	 * Must run after userInfo is set, because the texts at the end are filled from it.
	 */
	private void initView(){
		nameLy = (RelativeLayout) findViewById(R.id.trade_name_layout);
		nameTv = (TextView) findViewById(R.id.trade_name_tv);
		moneyTv = (TextView) findViewById(R.id.trade_money);
		bankNumbeTv = (TextView) findViewById(R.id.trade_bank_number);
		
		rechargeLayout = (RelativeLayout) findViewById(R.id.trade_value_layout);
		rechargeLayout.setOnClickListener(this);
		getMoneyLayot = (RelativeLayout) findViewById(R.id.trade_getmoney_layout);
		getMoneyLayot.setOnClickListener(this);
		bankLayout = (RelativeLayout) findViewById(R.id.trade_bank_layout);
		bankLayout.setOnClickListener(this);
		lovemoenyLayout = (RelativeLayout) findViewById(R.id.trade_lovemoney_layout);
		lovemoenyLayout.setOnClickListener(this);
		
		tradeChangeLayout = (RelativeLayout)findViewById(R.id.trade_changetrade_layout);
		tradeChangeLayout.setOnClickListener(this);
		moneyChangelayout = (RelativeLayout) findViewById(R.id.trade_changmoeny_layout);
		moneyChangelayout.setOnClickListener(this);
		
		tradeChangeIv = (ImageView) findViewById(R.id.trade_changetrade_iv);
		moneyChangeIv = (ImageView) findViewById(R.id.trade_changmoeny_iv);
		
		//设置必要信息
		moneyTv.setText("￥"+NormalUtil.double2end(userInfo.getFdBalance()));
		nameTv.setText(userInfo.getFdCredentialsOwner());
		bankNumbeTv.setText(userInfo.getBankNum()+"张");
	}


	@Override
	public void onClick(View v) {
		// The base class handles its own clicks first; this switch covers only this screen's views
		// and the shared tip dialog buttons.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.trade_value_layout://到充值界面
			Intent intent = new Intent(MyTradeActivity.this, RechargeUnionPayActivity.class);
			startActivityForResult(intent,IMPORTMONEY);
			break;
			
		case R.id.trade_getmoney_layout://到提现界面
			Intent moneyIntent = new Intent(MyTradeActivity.this, ExportMoneyActivity.class);
			startActivityForResult(moneyIntent, EXPORTMONEY);
			break;
			
		case R.id.trade_bank_layout://到查看银行卡界面
			toHandleClick();
			
			break;
			
		case R.id.trade_lovemoney_layout://到爱心币交易列表界面
			Intent tradeIntent = new Intent(MyTradeActivity.this, TradeListActivity.class);
			startActivity(tradeIntent);
			break;
			
		case R.id.trade_changetrade_layout://交易变更通知
			//请求网络修改设置
			if (isTradeChange) {
				//交易通知现在是开启    设置成关闭
				setConfig("transcation", "0");
			}
			else {
				//交易通知是关闭的   设置成开启
				setConfig("transcation", "1");
			}
			break;
		case R.id.trade_changmoeny_layout://资金变动通知
			//请求网络修改设置
			if (isMoneyChange) {
				//资金通知现在是开启    设置成关闭
				setConfig("amount", "0");
			}
			else {
				//资金通知是关闭的   设置成开启
				setConfig("amount", "1");
			}
			break;
			//关闭提示框
		case R.id.dialog_call:
			// tipDialg and its buttons come from BaseActivity and are set up in toHandleClick.
			tipDialg.dismiss();
			break;
			//去往身份证上传
		case R.id.dialog_sure:
	    	Intent card = new Intent(MyTradeActivity.this, CertificationActivity.class);
			// Passes the application's current user, with request code 3.
			card.putExtra("userInfo", application.userInfo);
			startActivityForResult(card, 3);
			tipDialg.dismiss();
			break;
		}
	}

	@Override
	protected void onResume() {
		// onActivityResult runs before onResume, so a login return sets this flag and skips one
		// duplicate fetch; the reset means the next resume fetches again.
		if (!isLoginReture) {
			toGetInfo();
		}
		isLoginReture = false;
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no data Intent is ignored.
		if (data == null) {
			return;
		}
		
		// Either condition is enough; "loginmark" true fetches the user again, otherwise the
		// screen closes.
		if (resultCode == 41 || requestCode == 709) {
			if (data == null) {
				return;
			}
			
			isLoginReture = true;
			
			boolean isLogin = data.getBooleanExtra("loginmark",false);
			Log.d("lcc", "------------TOLOGIN result---------"+isLogin);
			if (isLogin) {
				toGetInfo();
			}
			else{
				finish();
			}
			
			return;
		}

	}
	
	/**
	 * @Description: 验证是否可以查看银行卡
	 * @return: void
	 */
	private void toHandleClick(){
			// Reads application.userInfo, which toGetInfo keeps current, rather than the field set
			// in onCreate.
			UserInfo userInfo = application.userInfo;
			if (userInfo == null) {
				Log.d("lcc", "handler click the userinfo is null");
				return;
			}
			
			String status = userInfo.getFdAuthStatus();
			// Status must not be null. "3" shows a title-only dialog with cancel and certify
			// buttons, "1" a waiting message with one confirm button, "2" opens MyBankActivity,
			// and "0" a rejection message. Any other value sets the title and shows nothing.
			if (status.equals("3")) {
				dialog_msg.setVisibility(View.GONE);
				dialog_titl.setText(R.string.send_name_title);
				dialog_titl.setTextColor(getResources().getColor(R.color.blue));
				dialog_titl.setGravity(Gravity.LEFT);
				tipDialg.show();
				dialog_call.setText("取消");
				dialog_sure.setText("去认证");
				// Needed because the "1" branch hides this button on the shared dialog.
				dialog_sure.setVisibility(View.VISIBLE);
				dialog_sure.setTextColor(getResources().getColor(R.color.blue));
				dialog_call.setTextColor(getResources().getColor(R.color.black_word));
			}
			else{
				dialog_titl.setGravity(Gravity.CENTER);
				dialog_titl.setText("提示");
				if (userInfo.getFdAuthStatus().equals("1")) {
					dialog_msg.setText("您的资质申请正在认证中，请耐心等待");
	    			tipDialg.show();
	    			dialog_call.setText("确定");
	    			dialog_call.setTextColor(getResources().getColor(R.color.blue));
	    			dialog_sure.setVisibility(View.GONE);
				}
				else if (userInfo.getFdAuthStatus().equals("2")) {
					Intent intent = new Intent(MyTradeActivity.this, MyBankActivity.class);
	    			startActivity(intent);
				}
				else if (userInfo.getFdAuthStatus().equals("0")) {
					dialog_msg.setText("您的资质认证审核不通过，请重新申请！");
					tipDialg.show();
	    			dialog_call.setText("取消");
	    			dialog_sure.setText("去认证");
	    			dialog_sure.setTextColor(getResources().getColor(R.color.blue));
	    			dialog_call.setTextColor(getResources().getColor(R.color.black_word));
				}
			}
	}
	
	
	/**
	 * @Description: 获取用户基本信息
	 * @return: void
	 */
	private void toGetInfo(){
		Log.d("lcc", "获取信息");
		AbRequestParams params = new AbRequestParams();
		// Request code 13 sends the reply to the user branch in onSuccess.
		params.put("userId",application.getUserId_2());
    	
    	mAbHttpUtil.post(13,
    							"http://charity.example:8080/web-app/app/user/getUser.ajax", params,
    							new HttpListener());
	}
	
	/**
	 * @Description: 修改交易通知设置
	 * @param: @param fdKey   键（金额变动-amount，交易-transcation）
	 * @param: @param fdCode  值（关闭-0，开启-1）
	 * @return: void
	 */
	private void setConfig(String fdKey, String fdCode){
		Log.d("lcc", "获取信息");
		AbRequestParams params = new AbRequestParams();
		params.put("userId",application.getUserId_2());
		// fdKey is "transcation" or "amount" and fdCode is "0" or "1", as sent from onClick.
		params.put("fdKey", fdKey);
		params.put("fdCode", fdCode);
    	
    	// Request code 90 sends the reply to the setting branch in onSuccess.
    	mAbHttpUtil.post(90,
    							"http://charity.example:8080/web-app/app/config/setChangeConfig.ajax", params,
    							new HttpListener());
	}
	
	/**
	 * 请求回调
	 */
	private class HttpListener extends AbStringHttpResponseListener {
		// 开始执行前
		@Override
		public void onStart(int requestCode) {
			// The progress dialog is shown here and dismissed in onFinish; both steps are skipped
			// once the activity is finishing.
			if (!isFinishing()) {
				pDialog.show();
			}
		}

		// 获取数据成功会调用这里
		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			Log.d("lcc", "content----lvc--->"+content);
			if (!(isFinishing())) {
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
				
				if (requestCode == 13) {
					UserInfoReponse reponse = null;
					try {
						// A parse error leaves reponse null, so nothing on screen changes.
						reponse = gson.fromJson(content, new TypeToken<UserInfoReponse>() {	}.getType());
					} catch (JsonParseException e) {
						e.printStackTrace();
					}

					if(reponse != null && reponse.isSuccess(MyTradeActivity.this)){
						UserInfo info = reponse.getInfo();
						if (info == null) {
							MyToast.showMessage(MyTradeActivity.this, "获取不到用户信息");
							// A successful reply with no user sends the user to log in; that
							// result comes back through onActivityResult.
							LoginAgainUtil.toLogin(MyTradeActivity.this);
						}
						else{
							// Replacing the shared user lets toHandleClick see the new auth
							// status; the name text is not refreshed.
							application.userInfo = info;
							moneyTv.setText("￥"+NormalUtil.double2end(info.getFdBalance()));
							bankNumbeTv.setText(info.getBankNum()+"张");
						}
					}
				}
				else if (requestCode == 90) {
					try {
						JSONObject jObject = new JSONObject(content);

						// The info fields are read before success is checked; if any field is
						// missing, the JSONException below is caught and the state stays as it
						// was.
						JSONObject data = jObject.getJSONObject("info");

						String key = data.getString("fdKey");
						String code = data.getString("fdCode");

						boolean result = jObject.getBoolean("success");
						if (result) {
							// The key and code echoed by the server drive the update, not the
							// values sent; any code other than "0" counts as on.
							if ("transcation".equals(key)) {
								// 修改交易通知
								if ("0".equals(code)) {
									tradeChangeIv.setImageResource(R.drawable.btn_leftright_l);
									isTradeChange = false;
								} else {
									tradeChangeIv.setImageResource(R.drawable.btn_leftright_r);
									isTradeChange = true;
								}
								// Saving keeps the icon set in onCreate in step with the server
								// after a restart.
								SharedUtil.putBoolean(MyTradeActivity.this, SAVETRADECHANG, isTradeChange);
							} else if ("amount".equals(key)) {
								// 修改金额变动通知
								if ("0".equals(code)) {
									moneyChangeIv
											.setImageResource(R.drawable.btn_leftright_l);
									isMoneyChange = false;
								} else {
									moneyChangeIv
											.setImageResource(R.drawable.btn_leftright_r);
									isMoneyChange = true;
								}
								SharedUtil.putBoolean(MyTradeActivity.this, SAVEMONEYCHANG,
										isMoneyChange);
							}
						}
						else {
							// The flag and icon stay unchanged, so the next tap asks for the same
							// change again.
							ToastMsg("设置失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// 执行完成后
		@Override
		public void onFinish(int requestCode) {
			if (!isFinishing()) {
				// Runs after both success and failure, so the dialog from onStart is always closed
				// while the screen is alive.
				pDialog.dismiss();
			}
		}

		// 失败，调用
		@Override
		public void onFailure(int requestCode, int statusCode, String content,
				Throwable error) {
			if (!(isFinishing())) {
				// A network failure leaves both flags and the shown user info unchanged.
				ToastMsg(R.string.bad_network);
			}
		}
	};
	
}
