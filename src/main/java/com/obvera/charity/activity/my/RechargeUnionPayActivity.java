/*
 * Lets the user enter a recharge amount, pick one of three payment checkboxes and start that
 * payment flow. checkList holds one flag per option (index 1 ailycb, 2 unioncb, 3 wechatcb), and
 * initCheck copies it back onto the boxes. On send, the amount is validated and payType picks the
 * checked option, which posts through the shared HttpListener: request code 48 for UnionPay, 45
 * for WeChat. For 48 the returned tn, txnTime and orderId are kept in fields and the UnionPay
 * control is launched. Its result comes back in onActivityResult, which on success posts code 49
 * with the saved orderId and txnTime to record the payment.
 */
package com.obvera.charity.activity.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.util.AbAppUtil;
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
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.bean.OrderInfo;
import com.obvera.charity.response.OrderResponse;
import com.obvera.charity.util.NormalUtil;
import com.obvera.charity.util.ResponseUtil;
import com.obvera.charity.util.SharedUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 充值
 */
public class RechargeUnionPayActivity extends BaseActivity {

	/**
	 * ailycb, unioncb and wechatcb map to checkList indexes 1, 2 and 3; index 0 has no box.
	 */
	private CheckBox ailycb, unioncb, wechatcb;
	/**
	 * After initList this always holds exactly four entries, and onClick keeps at most one of them
	 * true.
	 */
	private List<Boolean> checkList = new ArrayList<Boolean>();
	private Button sendBtn;
	private EditText inputEt;
	private String inputMoney;
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Created in onCreate and refilled by genPayReq before each WeChat send.
	 */
	PayReq req;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNoLast();
		setBarTitle("充值");
		setContentView(R.layout.activity_reharge);
		initView();
		req = new PayReq();
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		// initList must run before checkList.set(2, ...): set on the still-empty list would throw
		// IndexOutOfBoundsException.
		initList();
		unioncb.setChecked(true);
		checkList.set(2, unioncb.isChecked());
		initCheck();
	}

	/**
	 * 初始化当前页面view
	 */
	private void initView() {
		ailycb = (CheckBox) findViewById(R.id.pay_cb2);
		unioncb = (CheckBox) findViewById(R.id.pay_cb3);
		wechatcb = (CheckBox) findViewById(R.id.pay_cb4);
		sendBtn = (Button) findViewById(R.id.recharge_send);
		inputEt = (EditText) findViewById(R.id.recharge_input);
		// 监听
		sendBtn.setOnClickListener(this);
		ailycb.setOnClickListener(this);
		unioncb.setOnClickListener(this);
		wechatcb.setOnClickListener(this);
	}

	/**
	 * 多选框初始化
	 */
	private void initList() {
		checkList.clear();
		for (int i = 0; i < 4; i++) {
			checkList.add(false);
		}
	}

	/**
	 * 多选框初始化赋值
	 */
	private void initCheck() {
		// Guards the get(1..3) calls; with fewer than four entries the boxes are left unchanged
		// and only a log line is written.
		if (checkList.size() < 4) {
			AbLogUtil.d(this, "checklist length < 4");
		} else {
			ailycb.setChecked(checkList.get(1));
			unioncb.setChecked(checkList.get(2));
			wechatcb.setChecked(checkList.get(3));
		}
	}
	
	/**点击事件**/
	@Override
	public void onClick(View v) {
		// Runs for every click, so the keyboard closes even when a checkbox is tapped.
		AbAppUtil.closeSoftInput(this);

		switch (v.getId()) {
		case R.id.actionbar_first:
			Intent intent = new Intent();
			intent.putExtra("isSuccess", true);
			// Same result code and extra as onBackPressed, so the caller sees both exits alike.
			setResult(1, intent);
			finish();
			break;
		case R.id.pay_cb2:
			// Every flag is cleared, then only the tapped box's new state is stored. Example:
			// unioncb checked, user taps wechatcb gives [f,f,f,t], and initCheck unchecks unioncb.
			// Tapping the checked box again leaves every flag false.
			initList();
			checkList.set(1, ailycb.isChecked());
			initCheck();
			break;
		case R.id.pay_cb3:
			initList();
			checkList.set(2, unioncb.isChecked());
			initCheck();
			break;
		case R.id.pay_cb4:
			initList();
			checkList.set(3, wechatcb.isChecked());
			initCheck();
			break;
		case R.id.recharge_send:
			inputMoney = inputEt.getText().toString().trim();
			// Only these exact spellings are rejected as zero; any other text goes on to
			// NormalUtil.isMoenyNumber.
			if (inputMoney.equals("") || inputMoney.equals("0")
					|| inputMoney.equals("0.00") || inputMoney.equals("0.0")
					|| inputMoney.equals("0.")) {
				ToastMsg("充值金额不能为0");
			} else {
				boolean isNumber = NormalUtil.isMoenyNumber(inputMoney);
				if (!isNumber) {
					ToastMsg(R.string.moeny_error);
				} else {
					// inputMoney keeps the trimmed text. It is later sent as the amount, saved for
					// WeChat and shown on the success screen.
					payType();
				}
			}
			break;
		default:
			break;
		}

	}

	@Override	
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("isSuccess", true);
		setResult(1, intent);
		finish();
	}

	/**
	 * 按选中的支付方式支付
	 **/
	private void payType() {
		boolean isCheck = false;
		// The first true index wins, and since onClick keeps at most one flag set, the loop acts
		// on one option at most.
		for (int i = 0; i < checkList.size(); i++) {
			if (checkList.get(i)) {
				isCheck = true;
				if (i == 1) {
					// Option 1 only shows a toast and sends no request.
					Toast.makeText(this,"暂未开发",Toast.LENGTH_SHORT).show();
				} else if (i == 2) {
					unionPay();
				} else if (i == 3) {
					// 微信支付
					wxPay();
				}
				break;
			}
		}
		if (!isCheck) {
			Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
		}
		
	}
		
	/**
	 * 银联支付
	 **/
	private String tn = "";
	/**
	 * txnTime and orderId are set from the code 48 response and read back by unionautohPay after
	 * the payment control returns.
	 */
	private String txnTime = "";
	private String orderId = "";

	private void unionPay() {
		// Request code 48 routes the response to the branch in HttpListener that launches the
		// UnionPay control.
		AbRequestParams params = new AbRequestParams();
		params.put("money", inputMoney);
		params.put("orderId", ""); // 如果是对某订单支付传参数orderId
		params.put("name", "充值"); // 订单描述
		mAbHttpUtil.post(48,
				"http://app-server.example:8080/web-app/app/unionpay/unionorder.ajax", params,
				new HttpListener());
	}
	
	/**
	 * 银联后台记账
	 */
	private void unionautohPay(){
		AbRequestParams params = new AbRequestParams();
		// Uses the orderId and txnTime stored by the last code 48 response; both are empty strings
		// if none arrived yet.
		params.put("orderId", orderId);
		params.put("txnTime", txnTime);
		params.put("tradeType", "0");
		mAbHttpUtil.post(49, "http://app-server.example:8080/web-app/app/unionpay/unionquery.ajax", params,
				new HttpListener());
	}
	
	private static final String TN_URL_01 = "http://202.101.25.178:8080/sim/gettn";

    /**
     * Passed unchanged to UPPayAssistEx.startPayByJAR as its mode argument.
     */
    private final String   mMode     = "00";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the LoginActivity launched by HttpListener, so its result is not read
        // as a payment result; every other non-null result is.
        if (data == null || requestCode == 2) {
            return;
        }
        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            // On success the payment is recorded on the server (code 49) instead of showing a
            // dialog.
            unionautohPay();
        } else {
            if (str.equalsIgnoreCase("fail")) {
                msg = "充值失败！";
            } else if (str.equalsIgnoreCase("cancel")) {
                msg = "你取消了充值";
            }
            // Any string other than fail or cancel leaves msg empty, so the dialog shows only its
            // title.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("支付结果通知");
            builder.setMessage(msg);
            builder.setInverseBackgroundForced(true);
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

	/**
	 * 微信支付
	 **/
	private void genPayReq(OrderInfo info,String id) {
		// The app and partner ids are fixed here; prepayId, nonceStr, timestamp and sign all come
		// from the server order, and the timestamp becomes a string by concatenation.
		req.appId = "YOUR_WECHAT_APP_ID";
		req.partnerId = "YOUR_WECHAT_PARTNER_ID";
		req.prepayId = info.getPrepayid();
		req.packageValue = "Sign=WXPay";
		req.nonceStr = info.getNoncestr();
		req.timeStamp = ""+info.getTimestamp();
		req.sign = info.getSign();

		Log.d("lcc", "sign------->"+req.sign+"\n\n");
		sendPayReq(id);

		Log.d("lcc", "id---------->" + id);
	}
	
	/**
	 * Page name, order id and amount are written to shared preferences before sendReq, so they
	 * stay stored after the request leaves this activity. registerApp is repeated right before
	 * sending.
	 */
	private void sendPayReq(String id) {
		// 本地记录支付状态
		SharedUtil.putString(this, "wxpayPage", "RechargeUnionPayActivity");
		// 本地记录orderId
		SharedUtil.putString(this, "wxpayid", id);
		// 本地记录支付金额
		SharedUtil.putString(this, "wxpaymoney", inputMoney);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		msgApi.sendReq(req);
	}
	/**
	 * 微信支付
	 **/
	private void wxPay() {
		AbRequestParams params = new AbRequestParams();
		// The device's local IP address is sent with the order request.
		String ip = NormalUtil.getLocalIpAddress(this);
		Log.d("lcc", "ip------>"+ip);
		params.put("money", inputMoney);
		params.put("orderId", ""); // 如果是对某订单支付传参数orderId
		params.put("name", "充值"); // 订单描述
		params.put("ip", ip);
		mAbHttpUtil.post(45, "http://app-server.example:8080/web-app/app/pay/unifiedorder.ajax", params,
				new HttpListener());
	}

	/**
	 * 网络返回
	 */
	private class HttpListener extends AbStringHttpResponseListener {

		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			Log.d("lcc", "content----lcc--->"
					+ content);
			// Responses that arrive while the activity is finishing are ignored entirely.
			if (!RechargeUnionPayActivity.this.isFinishing()) {

				// The body is treated as a map with code, message and info keys.
				Object result = JSONComplie.json2Object(content);

				Map<String, ?> map = null;
				try {
					map = (Map<String, ?>) result;
				} catch (Exception e) {
					AbLogUtil.d("lcc", "result no instanof Map requestCode"
							+ requestCode);
					return;
				}

				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();
				String resultCode = (String) map
						.get("code");
				String resultMsg = (String) map
						.get("message");

				// Codes -999 and -998 clear the stored info and open LoginActivity with request
				// code 2, which onActivityResult skips.
				if (resultCode != null
						&& (resultCode.equals("-999") || resultCode
								.equals("-998"))) {
					application.setInfoNull();
					ToastMsg(R.string.to_login);
					Intent intent = new Intent(RechargeUnionPayActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, 2);
				} else if (ResponseUtil.isSuccess(RechargeUnionPayActivity.this, map,
						true)) {

					// Reached only when ResponseUtil.isSuccess accepts the map.
					switch (requestCode) {
					case 45:
						OrderResponse response = gson.fromJson(content,
								new TypeToken<OrderResponse>() {
								}.getType());
						// The prepay fields come from info.map. When that map is missing, the
						// message is only logged and no WeChat request is sent.
						if (response.getInfo().getMap() == null
								|| response.getInfo().getMap().equals("")) {
							Log.d("lcc", response.getMessage());
						} else {
							genPayReq(response.getInfo().getMap(), response.getInfo().getOrderId());
						}

						break;
					case 48: // 银联支付
						// 如果订单生成成功，则上银联
						if (map.get("info") == null || map.get("info").equals("")) {
							ToastMsg(resultMsg);
						}else{
							// The three values are kept in fields because the later code 49
							// request needs txnTime and orderId.
							Map<String ,String> dataMap = (Map<String, String>)map.get("info");
							tn = dataMap.get("tn");
							txnTime = dataMap.get("txnTime");
							orderId = dataMap.get("orderId");
							UPPayAssistEx.startPayByJAR(RechargeUnionPayActivity.this,
									PayActivity.class, null, null, tn, mMode);
						}
						break;
						
						
					case 49://银联充值记账
						// Code "0" opens the success screen with the amount; anything else shows
						// the server message.
						if(resultCode.equals("0")){
							Intent intent = new Intent(RechargeUnionPayActivity.this,
									ExportSuccessActivity.class);
							intent.putExtra("whrefrom", "WXPayEntryActivity");
							intent.putExtra("money", inputMoney);
							startActivity(intent);
						}else{
							ToastMsg(resultMsg);
						}
						break;

					default:
						break;
					}

				}
			}
		}

		@Override
		public void onStart(int requestCode) {
			if (!RechargeUnionPayActivity.this.isFinishing()) {
				// The progress dialog wraps every request and is closed in onFinish.
				pDialog.show();
			}
		}

		@Override
		public void onFinish(int requestCode) {
			if (!RechargeUnionPayActivity.this.isFinishing()) {
				pDialog.dismiss();
			}
		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content,
				Throwable error) {
			if (!RechargeUnionPayActivity.this.isFinishing()) {
				// The HTTP status code is appended to the failure message.
				ToastMsg("服务器连接失败：" + statusCode);
			}
		}

	}
}
