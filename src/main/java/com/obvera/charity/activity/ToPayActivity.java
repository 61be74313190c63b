/*
 * Runs the payment screen for one order. The amount, product name and order id come from the
 * launching intent, or from an order lookup when no amount is passed. The screen loads the user's
 * balance and whether a phone and trade password are bound, then offers four payment methods as
 * checkboxes that act like radio buttons. Every server call goes through mAbHttpUtil with its own
 * request code, and one HttpListener switches on that code, so each response either fills the
 * screen or starts the next step of a payment. On success the screen sets result 1 with
 * "thedatachange" and finishes, and a "com.obvera.charity.closepage" broadcast does the same.
 */
package com.obvera.charity.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbLogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.obvera.charity.R;
import com.obvera.charity.activity.my.EnterPassActivity;
import com.obvera.charity.activity.my.setting.ChangePhoneActivity;
import com.obvera.charity.activity.my.setting.ValidateCodeActivity;
import com.obvera.charity.bean.OrderDetailInfo;
import com.obvera.charity.bean.OrderInfo;
import com.obvera.charity.bean.UserInfo;
import com.obvera.charity.response.OrderDetailResponse;
import com.obvera.charity.response.OrderResponse;
import com.obvera.charity.response.UserInfoReponse;
import com.obvera.charity.util.LoginAgainUtil;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.util.NormalUtil;
import com.obvera.charity.util.SharedUtil;
import com.obvera.charity.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ToPayActivity extends BaseActivity{
	private TextView nameTv,moneyTv,toalMoenyTv;
	private String strName,strMoeny,totalMoney;
	private CheckBox moenycb,ailycb,unioncb,wechatcb;
	private TextView sendTv;
	private ImageView dontpay;
	/**
	 * One flag per payment method, in checkbox order: 0 moenycb (balance), 1 ailycb, 2 unioncb, 3
	 * wechatcb. Every checkbox click rebuilds the list through initList before setting one index,
	 * so at most one flag is true.
	 */
	private List<Boolean> checkList = new ArrayList<Boolean>();
	private MyReceiver myReceiver;
	/**
	 * Intent extra keys that onCreate reads. ORDERID is also sent with every payment request.
	 */
	public static final  String PRICE="money";
	public static final  String PRODUT="productname";
	public static final String ORDERID="orderid";
	private String id;
	/**
	 * Passed unchanged as the last argument of UPPayAssistEx.startPayByJAR.
	 */
	private final String mMode = "00";
	/**
	 * tn and txnTime are filled from response 48, and txnTime is sent back in the request 49 query
	 * after the plugin reports success.
	 */
	private String tn = "";
	private String txnTime = "";
	/**
	 * Created when the activity object is built, with this activity as context. onCreate registers
	 * the app id, and sendPayReq registers it again before each send.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	PayReq req;
	TextView show;
	/**
	 * -1 means the binding info has not loaded yet, and response 78 replaces it with the server's
	 * ints. payType fetches again on -1 and blocks on 0.
	 */
	private int BingTradepwd = -1,isBingTel = -1;
	private boolean isChange=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		setNoLast();
		setBarTitle("支付");
		Intent intent = getIntent();
		strMoeny = intent.getStringExtra(PRICE);
		strName = intent.getStringExtra(PRODUT);
		Log.d("lcc", "strName---》"+strName+".  strMoeny-->"+strMoeny);
		id = intent.getStringExtra(ORDERID);
		initView();
		
		// Without a price extra the order is fetched by id (request 46). Until that reply, "0" and
		// "" stand in so that later Double parsing of strMoeny has a number.
		if(strMoeny==null)
		{
			strMoeny="0";
			strName="";
			getdata();
		}
		// Request 13 loads the balance, and its handler may move the default choice from UnionPay
		// to balance.
		toGetInfo();
		initList();
		// UnionPay (index 2) is the default selection.
		checkList.set(2, true);
		initCheck();
		req = new PayReq();
		//向微信注册应用的appid
		msgApi.registerApp("YOUR_WX_APP_ID");
		// Registered here and unregistered in onDestroy.
		register();
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, so coming back from the phone-binding or password-setting screens
		// opened by payType picks up the new binding state.
		toGetBindInfo();
		super.onResume();
	}
	
	private void initView()
	{
		nameTv = (TextView)findViewById(R.id.pay_name);
		moneyTv = (TextView)findViewById(R.id.pay_money);
		toalMoenyTv = (TextView)findViewById(R.id.pay_totalmoney);
		moenycb = (CheckBox)findViewById(R.id.pay_cb1);
		ailycb = (CheckBox)findViewById(R.id.pay_cb2);
		unioncb = (CheckBox)findViewById(R.id.pay_cb3);
		wechatcb = (CheckBox)findViewById(R.id.pay_cb4);
		sendTv = (TextView)findViewById(R.id.pay_send);
		dontpay = (ImageView)findViewById(R.id.pay_dontpay);
		nameTv.setText(strName);
		moneyTv.setText("￥"+NormalUtil.double2end(Double.valueOf(strMoeny)));
		toalMoenyTv.setText("￥0.00");
		// totalMoney holds the formatted balance string. It stays "0" until response 13 succeeds,
		// so balance checks treat the balance as zero before then.
		totalMoney="0";
		moenycb.setOnClickListener(this);
		ailycb.setOnClickListener(this);
		unioncb.setOnClickListener(this);
		wechatcb.setOnClickListener(this);
		sendTv.setOnClickListener(this);
	}
	//初始化集合
	private void initList()
	{
		// Resets all four slots to false. The set(index) calls elsewhere need indexes 0 to 3 to
		// exist.
		checkList.clear();
		for(int i=0;i<4;i++)
			checkList.add(false);
	}
	//初始化状态
	private void initCheck()
	{
		if(checkList.size()<4)
			AbLogUtil.d(this, "checklist length < 4");
		else
		{
			moenycb.setChecked(checkList.get(0));
			ailycb.setChecked(checkList.get(1));
			unioncb.setChecked(checkList.get(2));
			wechatcb.setChecked(checkList.get(3));
		}
	}
	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		switch(v.getId())
		{
		// Each checkbox click clears every flag and keeps only the clicked box's new state.
		// Clicking a checked box therefore unchecks it and leaves nothing selected, and payType
		// then asks the user to choose a method.
		case R.id.pay_cb1:
			initList();
			checkList.set(0, moenycb.isChecked());
			initCheck();
			break;
		case R.id.pay_cb2:
			initList();
			checkList.set(1, ailycb.isChecked());
			initCheck();
			break;
		case R.id.pay_cb3:
			initList();
			checkList.set(2,unioncb.isChecked());
			initCheck();
			break;
		case R.id.pay_cb4:
			initList();
			checkList.set(3,wechatcb.isChecked());
			initCheck();
			break;
		case R.id.pay_send:
			payType();
			break;
		}
	}
	/**
	 * Request 13 with the current user id, answered in HttpListener case 13.
	 */
	private void toGetInfo()
	{
		Log.d("lcc", "获取信息");
		AbRequestParams params = new AbRequestParams();
		params.put("userId", application.getUserId_2());
		mAbHttpUtil.post(13, "http://charity-api.example:8080/web-app/app/user/getUser.ajax", params, new HttpListener());
	}
	/**
	 * Request 46 loads the order by id to fill in the price and name.
	 */
	private void getdata()
	{
		AbRequestParams params = new AbRequestParams();
		params.put("orderId", id);
		mAbHttpUtil.post(46, "http://charity-api.example:8080/web-app/app/product/getOrder.ajax", params, new HttpListener());
	}
	
	/**
	 * Request 78 loads the phone and trade-password binding flags.
	 */
	private void toGetBindInfo()
	{
		AbRequestParams params = new AbRequestParams();
		params.put("userId", application.getUserId_2());
		mAbHttpUtil.post(78, "http://charity-api.example:8080/web-app/app/user/getUserBing.ajax", params, new HttpListener());
	}
	
	private void register()
	{
		IntentFilter filter = new IntentFilter("com.obvera.charity.closepage");
		myReceiver = new MyReceiver();
		registerReceiver(myReceiver, filter);
	}
	@Override
	protected void onDestroy()
	{
		if(myReceiver!=null)
			unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	
	/**
	 * Each request gets a new listener, and the requestCode passed to post() decides which switch
	 * branch handles the reply.
	 */
	private class HttpListener extends AbStringHttpResponseListener
	{
		@Override
		public void onSuccess(int requestCode, int statusCode, String content) 
		{
			Log.d("lcc", "content----lcc--->"+content);
			// Replies that arrive after the activity has started finishing are dropped, so no
			// views are touched.
			if(isFinishing())
				return ;
			try
			{
				JSONObject jsonObject = new JSONObject(content);
				String resultCode = jsonObject.optString("code");
				String resultMsg = jsonObject.optString("message");
				// For any request, -999 or -998 clears the stored user info and opens login with
				// request code 2. The login result comes back through onActivityResult.
				if(resultCode!=null&&(resultCode.equals("-999")||resultCode.equals("-998")))
				{
					application. setInfoNull();
					ToastMsg(R.string.to_login);	
			    	Intent intent = new Intent(ToPayActivity.this, LoginActivity.class);
			    	startActivityForResult(intent, 2);
				}
				else
				{
					Gson gson = new GsonBuilder().create();
					switch(requestCode)
					{
						case 13:
							// On code 0 the balance is stored in application.userInfo and mirrored
							// as a string in totalMoney. On any other code totalMoney keeps its
							// old value and the comparison below still runs.
							if(resultCode.equals("0"))
							{
								UserInfoReponse response=gson.fromJson(content, new TypeToken<UserInfoReponse>() {}.getType());
								UserInfo userInfo = response.getInfo();
								if (userInfo==null) 
								{
									MyToast.showMessage(ToPayActivity.this, "获取不到用户信息");
									LoginAgainUtil.toLogin(ToPayActivity.this);
									break;
								}
								application.userInfo= userInfo;
								toalMoenyTv.setText("￥"+application.userInfo.getFdBalance());
								totalMoney = NormalUtil.double2end(application.userInfo.getFdBalance());
							}
							// For example, a balance of 50.00 against a price of 80 disables and
							// hides the balance box and shows the "insufficient" text and the
							// dontpay icon. A balance of 100 moves the selection from index 2 to
							// index 0.
							double total = Double.valueOf(totalMoney);
							double pay = Double.valueOf(strMoeny);
							if(total<pay)
							{
								moenycb.setEnabled(false);
								toalMoenyTv.setText("余额不足");
								dontpay.setVisibility(View.VISIBLE);
								moenycb.setVisibility(View.INVISIBLE);
							}
							else
							{
								checkList.set(2, false);
								checkList.set(0, true);
								initCheck();
							}
						break;
						// Reply to the balance payment sent by updateBalance. On success the page
						// marker and order id go to SharedUtil, WXPayEntryActivity opens with
						// isblace and with any order detail found under info.info, and this screen
						// finishes with result 1. Any other code is shown as a wrong trade
						// password.
						case 29:
							if (resultCode.equals("0")) 
							{
								OrderDetailInfo orderDetailInfo = null;
								if (jsonObject.optJSONObject("info") != null) 
								{
									orderDetailInfo = (OrderDetailInfo) AbJsonUtil
											.fromJson(jsonObject
															.optJSONObject("info")
															.optString("info")
															.toString(),
													OrderDetailInfo.class);
								}
								SharedUtil.putString(ToPayActivity.this, "wxpayPage", "topayActivity");
								SharedUtil.putString(ToPayActivity.this, "wxpayid", id);
								Intent intent = new Intent(ToPayActivity.this, WXPayEntryActivity.class);
								if (orderDetailInfo != null) {
									intent.putExtra("orderDetailInfo", orderDetailInfo);		
								}
								intent.putExtra("isblace",true);
								startActivity(intent);	
							Intent intent2 = new Intent();
							intent2.putExtra("thedatachange", true);
							setResult(1, intent2);
							finish();
							} 
							else
							{
								MyToast.showMessage(ToPayActivity.this, "支付密码错误");
								
							}
							break;
						// Reply to wxPay. A non-empty map becomes a WeChat PayReq and is sent at
						// once; an empty map is only logged.
						case 45:
							String msg = "";
							if(resultCode.equals("0"))
							{
								OrderResponse response2=gson.fromJson(content, new TypeToken<OrderResponse>() {}.getType());
								if(response2.getInfo().getMap()==null||response2.getInfo().getMap().equals(""))
									Log.d("lcc", response2.getMessage());
								else
									genPayReq(response2.getInfo().getMap());
							}
							else
							{
								msg=resultMsg;
								ToastMsg(msg);
							}
							break;
						// Reply to getdata. It replaces the "0" and "" placeholders and shows the
						// real price and name, and finishes the screen when isSuccess fails or
						// info is missing.
						case 46:
							String msg2 = "";
							if(resultCode.equals("0"))
							{
								OrderDetailResponse response3=gson.fromJson(content, new TypeToken<OrderDetailResponse>() {}.getType());
						        if (response3.getCode().equals("-999")) {
						        	finish();
									MyToast.showMessage(ToPayActivity.this, response3.getMessage());
								} else {
									if (response3.isSuccess(ToPayActivity.this)&&response3.getInfo()!=null)
									{
										OrderDetailInfo info = response3.getInfo();
										strMoeny = ""+info.getFdAmount();
										strName = info.getProductName();
										nameTv.setText(strName);
										moneyTv.setText("￥"+NormalUtil.double2end(Double.valueOf(strMoeny)));
									}
									else
										finish();
								}
							}
							else
							{
								msg2=resultMsg;
								ToastMsg(msg2);
							}
							break;
						// Reply to unionPay. The returned tn and txnTime are saved, and tn starts
						// the UnionPay plugin activity, whose outcome returns through
						// onActivityResult as pay_result.
						case 48:
							String msg3 = "";
							String unionid="";
							if(resultCode.equals("0"))
							{
								if(jsonObject.optString("info")==null||jsonObject.optString("info").equals(""))
									ToastMsg(resultMsg);
								else
								{
									JSONObject infoJson = jsonObject.optJSONObject("info");
									unionid=infoJson.optString("tn");
									txnTime = infoJson.optString("txnTime");
									tn=unionid;
									if(tn==null)
										ToastMsg("获取支付信息失败");
									else
									UPPayAssistEx.startPayByJAR(ToPayActivity.this, PayActivity.class, null, null,tn, mMode);
									
								}
							}
							else
							{
								msg3=resultMsg;
								ToastMsg(msg3);
							}
							break;
						// Reply to the UnionPay query from unionautohPay. On success it takes the
						// same finish path as case 29; on failure it shows the server message.
						case 49:
							if(resultCode.equals("0"))
							{
								OrderDetailInfo orderDetailInfo = null;
								if (jsonObject.optJSONObject("info") != null) 
								{
									JSONObject unioninfoJson = jsonObject.optJSONObject("info");
									orderDetailInfo = (OrderDetailInfo) AbJsonUtil
											.fromJson(unioninfoJson
															.optString("info")
															.toString(),
													OrderDetailInfo.class);
								}
								SharedUtil.putString(ToPayActivity.this, "wxpayPage", "topayActivity");
								SharedUtil.putString(ToPayActivity.this, "wxpayid", id);
								Intent intent = new Intent(ToPayActivity.this, WXPayEntryActivity.class);
								if (orderDetailInfo != null) {
									intent.putExtra("orderDetailInfo", orderDetailInfo);		
								}
								intent.putExtra("isblace",true);
								startActivity(intent);
								Intent intent2 = new Intent();
								intent2.putExtra("thedatachange", true);
								setResult(1, intent2);
								finish();
							}
							else
								ToastMsg(resultMsg);
							break;
						// Fills the binding flags. When info is empty the previous values are
						// kept, which is -1 on first load.
						case 78:
							String msg4 = "";
							if(resultCode.equals("0"))
							{
								if(jsonObject.optString("info")==null||jsonObject.optString("info").equals(""))
									ToastMsg(resultMsg);
								else
								{
									JSONObject infoJson = jsonObject.optJSONObject("info");
									BingTradepwd=infoJson.optInt("isBingTradepwd");
									isBingTel=infoJson.optInt("isBingTel");
								}
							}
							else
							{
								msg4=resultMsg;
								ToastMsg(msg4);
							}
							break;
					}
				}
				
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		@Override
		public void onStart(int requestCode)
		{
			if(isFinishing())
				return ;
			// Every request shows the shared progress dialog. onFinish hides it and re-enables the
			// send button that payType disabled.
			pDialog.show();
		}
		@Override
		public void onFinish(int requestCode) 
		{
			if(isFinishing())
				return;
				sendTv.setEnabled(true);
				pDialog.dismiss();
		}
		@Override
		public void onFailure(int requestCode, int statusCode, String content,
				Throwable error) 
		{
			if(isFinishing())
				return;
			ToastMsg("连接失败"+statusCode);
		}	
	}
	/**
	 * A "com.obvera.charity.closepage" broadcast ends this screen with the same result 1 and
	 * "thedatachange" extra as a completed payment.
	 */
	private class MyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			Intent intent2 = new Intent();
			intent2.putExtra("thedatachange", true);
			ToPayActivity.this.setResult(1, intent2);
			finish();
		}	
	}
	/**
	 * Scans the flags and acts only on the first true one, which is the single selected method. If
	 * none is set it asks the user to choose.
	 */
	private void payType()
	{
		boolean isCheck = false;;
		for(int i=0;i<checkList.size();i++)
		{
			if(checkList.get(i))
			{
				isCheck = true;
				if(i==0)
				{
						// The balance path checks, in order, that binding info is loaded, a phone
						// is bound, a trade password is set and the balance covers the price, then
						// asks for the password with request 3. Each failed check returns early;
						// after a -1 the user must press send again once response 78 arrives.
						double goodsprice = Double.valueOf(strMoeny);
						// Reads the balance from application.userInfo, which case 13 sets.
						double totlaPrice = Double
								.valueOf(application.userInfo.getFdBalance());
						if(isBingTel==-1)
						{
							toGetBindInfo();
							ToastMsg("获取手机绑定信息");
							return;
						}
						if(isBingTel==0)
						{
							Intent intent = new Intent(this,ChangePhoneActivity.class);
							intent.putExtra("tochangphone", 2);
							intent.putExtra("havenextopera", true);
							startActivityForResult(intent, 1);
							ToastMsg("您还未绑定手机，请先绑定手机");
							return;
						}
						// Only 0 blocks here, so a -1 value passes this check.
						if(BingTradepwd==0)
						{
							Intent intent = new Intent(this,ValidateCodeActivity.class);
							startActivity(intent);
							ToastMsg("您还未设置支付密码，请先设置支付密码");
							return;
						}
						if(goodsprice > totlaPrice)
						{
							ToastMsg("账号余额不足");
						}
						else
						{
							// The button stays disabled until onActivityResult or the request's
							// onFinish re-enables it.
							sendTv.setEnabled(false);
							Intent intent = new Intent(this,EnterPassActivity.class);
							startActivityForResult(intent, 3);
						}
				}
				else if(i==1)
				{
					Toast.makeText(this, "暂未开发", Toast.LENGTH_SHORT).show();
					
				}
				else if(i==2)
				{
					sendTv.setEnabled(false);
					unionPay();
				}
				else if(i==3)
				{
					sendTv.setEnabled(false);
					wxPay();
				}
				break;	
			}
		}
		if(!isCheck)
			MyToast.showMessage(this, "请选择支付方式");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any returning activity re-enables the send button.
		if(sendTv!=null)
			sendTv.setEnabled(true);
		// Handles the login result: a true loginmark reloads the user info, and anything else
		// finishes this screen.
		if((resultCode==41||requestCode==709)&&data!=null)
		{
	        	boolean isLogin = data.getBooleanExtra("loginmark",false);
	        	if(isLogin)
	        	{
	        		toGetInfo();
	        	}
	        	else 
	        		finish();
		}
		else if (requestCode==3&&data!=null) {
			// Password entered in EnterPassActivity goes to updateBalance, which sends request 29.
			String pass = data.getStringExtra("enterPass");
			updateBalance(pass);
		}
		else if(requestCode!=2||data==null)
		{
			// Every other result with data is treated as the UnionPay plugin's return, read from
			// the pay_result extra.
			System.out.println("requestCode---->"+requestCode+".   resultCode---》"+resultCode);
		if( data == null )
            return ;
        String msg = "" ;
        /** 
        * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消 
        */
        String str = data.getExtras().getString("pay_result") ;
        // Success is confirmed through the server query (request 49) instead of a dialog. fail and
        // cancel get a dialog, and any other value shows the dialog with an empty message.
        if( str.equalsIgnoreCase("success") )
        {
            // 支付成功后去服务器查询银联支付结果
        	unionautohPay();
        	return ;
        }
        else if( str.equalsIgnoreCase("fail") )
        {
            msg = "支付失败！" ;
        }
        else if( str.equalsIgnoreCase("cancel") )
        {
            msg = "你取消了支付" ;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this) ;
        builder.setTitle("支付结果通知") ;
        builder.setMessage(msg) ;
        builder.setInverseBackgroundForced(true) ;
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog , int which ) 
            {
                dialog.dismiss() ;
            }
        });
        builder.show() ;
	}
	}
	//用服务器返回的预支付信息组装微信支付请求
	private void genPayReq(OrderInfo info)
	{
		// App and partner ids and packageValue are fixed here. Prepay id, nonce, timestamp (turned
		// into a string) and sign come from the server's OrderInfo.
		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_WX_PARTNER_ID";
		req.prepayId = info.getPrepayid();
		req.packageValue = "Sign=WXPay";
		req.nonceStr = info.getNoncestr();
		req.timeStamp = ""+info.getTimestamp();
		req.sign = info.getSign();
		Log.d("lcc","sign------->"+req.sign+"\n\n");
		sendPayReq();
	}
	
	private void sendPayReq() 
	{
		// Writes the same page marker and order id keys as the balance and UnionPay success paths,
		// before the request is handed to WeChat.
		SharedUtil.putString(this, "wxpayPage", "topayActivity");
		SharedUtil.putString(this, "wxpayid", id);
		msgApi.registerApp("YOUR_WX_APP_ID");
		msgApi.sendReq(req);
	}
	
	private void wxPay()
	{
		// Request 45 sends the amount, order id, product name and the device IP from
		// NormalUtil.getLocalIpAddress.
		AbRequestParams params = new AbRequestParams();
		String ip = NormalUtil.getLocalIpAddress(this);
		Log.d("lcc", "ip------>"+ip);
		params.put("money",strMoeny);
		params.put("orderId",id);
		params.put("name", strName);
		params.put("ip",ip);
		mAbHttpUtil.post(45, "http://charity-api.example:8080/web-app/app/pay/unifiedorder.ajax", params, new HttpListener());	
	}
	private void unionPay()
	{
		// Request 48 creates the UnionPay order for the current amount, order id and name.
		AbRequestParams params = new AbRequestParams();
		params.put("money",strMoeny);
		params.put("orderId",id);
		params.put("name", strName);
		mAbHttpUtil.post(48, "http://charity-api.example:8080/web-app/app/unionpay/unionorder.ajax", params, new HttpListener());	
	}
	private void unionautohPay()
	{
		// Request 49 asks the server for the UnionPay outcome, using the txnTime saved from
		// response 48 and tradeType "2".
		AbRequestParams params = new AbRequestParams();
		params.put("orderId",id);
		params.put("txnTime",txnTime);
		params.put("tradeType","2");
		mAbHttpUtil.post(49, "http://charity-api.example:8080/web-app/app/unionpay/unionquery.ajax", params, new HttpListener());	
	}
	/**
	 * 更新余额信息
	 */
	private void updateBalance(String pass)
	{
		// Checks the price again against the totalMoney string from response 13. For example, a
		// price of 30 against 25.50 only shows a toast. The amount is sent as ""+needMoney, so
		// "30" goes out as "30.0".
		double needMoney = Double.valueOf(strMoeny);
		double toal = Double.valueOf(totalMoney);
		if(needMoney>toal)
		{
			MyToast.showMessage(this, "账号余额不足，请选择其他支付方式");
		}
		else
		{
		AbRequestParams params = new AbRequestParams();
		params.put("tradePassword",pass);
		params.put("money",""+needMoney);
		params.put("orderId",id);
		mAbHttpUtil.post(29, "http://charity-api.example:8080/web-app/app/user/updateBalance.ajax", params, new HttpListener());	
		}
	}
}
