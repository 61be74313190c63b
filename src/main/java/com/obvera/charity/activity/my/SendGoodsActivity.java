/*
 * Lets a seller pick a courier, enter a tracking number and ship the order whose id arrived in the
 * "OrderId" extra. Tapping the courier row opens ExpressActivity with request code 2, and the
 * returned "expressName" fills nameTv. Send checks both fields, then opens the confirmation
 * tipDialg. Its confirm button posts request 52 through HttpListener, with sendTv disabled until
 * onFinish. A code "0" reply returns a result to the caller and finishes, while -999/-998 send the
 * user to LoginActivity.
 */
package com.obvera.charity.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbLogUtil;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.bean.CourierInfo;
import com.obvera.charity.bean.CourierList;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 获取物流公司 发货 **/
public class SendGoodsActivity extends BaseActivity {

	private TextView nameTv;
	private EditText codeEt;
	private TextView sendTv;
	
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendgoods);
		setNoLast();
		setBarTitle("发货");

		orderId = getIntent().getStringExtra("OrderId");
		initView();
	}

	/** 初始化view **/
	private void initView() {
		nameTv = (TextView) findViewById(R.id.sendgoods_expressname);
		codeEt = (EditText) findViewById(R.id.sendgoods_expresscode);
		sendTv = (TextView) findViewById(R.id.sendgoods_send);
		sendTv.setOnClickListener(this);
		findViewById(R.id.sendgoods_expressname_layout).setOnClickListener(this);
	}

	/** 点击事件 **/
	@Override
	public void onClick(View v) {
		// BaseActivity's click handling runs first for every view.
		super.onClick(v);

		// Both values are read on every click because the confirm case reuses them without
		// re-reading.
		String name = nameTv.getText().toString().trim();
		String code = codeEt.getText().toString().trim();
		switch (v.getId()) {
		case R.id.sendgoods_expressname_layout:
			Intent intent = new Intent(SendGoodsActivity.this,
					ExpressActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.sendgoods_send:
			if (name.equals("") || code.equals("")) {
				Toast.makeText(this, "请输入完整信息", Toast.LENGTH_SHORT).show();
			} else {
				tipDialg.show();
				dialog_msg.setText("请确认发货信息是否正确");
				dialog_sure.setText("确定");
				dialog_sure.setTextColor(getResources().getColor(R.color.red_app));
			}
			break;
		// Confirm button of the dialog opened by the send case. sendTv is disabled so a second tap
		// cannot post again while the request runs.
		case R.id.dialog_sure:
			tipDialg.dismiss();
			sendTv.setEnabled(false);
			AbRequestParams params = new AbRequestParams();
			params.put("orderId", orderId);
			// The chosen courier name is sent as expressCode and the typed number as expressNo.
			params.put("expressCode", name);
			params.put("expressNo", code);
			mAbHttpUtil.post(52,
					"http://app-server.example:8080/web-app/app/product/shipOrder.ajax", params,
					new HttpListener());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && data != null) {
			data.getBooleanExtra("loginmark", false);
		}

		// Request code 2 is ExpressActivity; a null data (e.g. returned without picking) leaves
		// the name unchanged.
		if (requestCode == 2 && data != null) {
			String expressName = data.getStringExtra("expressName");
			nameTv.setText(expressName);
		}

	}

	/** 网络接收 **/
	private class HttpListener extends AbStringHttpResponseListener {

		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			Log.d("lcc", "requestCode" + requestCode + "content--->" + content);
			Object result = JSONComplie.json2Object(content);

			Map<String, ?> map = null;
			try {
				map = (Map<String, ?>) result;
			} catch (Exception e) {
				AbLogUtil.d("GoodsDetailActivity", "result no instanof Map");
				return;
			}

			String resultCode = (String) map.get("code");
			String resultMsg = (String) map
					.get("message");
			// Same re-login rule as elsewhere: codes -999 and -998 clear the stored info and start
			// LoginActivity with request code 1.
			if (resultCode != null
					&& (resultCode.equals("-999") || resultCode
							.equals("-998"))) {
				application.setInfoNull();
				ToastMsg(R.string.to_login);
				Intent intent = new Intent(SendGoodsActivity.this,
						LoginActivity.class);
				startActivityForResult(intent, 1);
			} else {
				switch (requestCode) {
				case 52:
					// The server message is shown whatever the code. Only "0" sets a result
					// carrying the two true flags and closes the screen.
					Toast.makeText(SendGoodsActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
					if (resultCode.equals("0")) {
						Intent intent = new Intent();
						intent.putExtra("getGooodsOk", true);
						intent.putExtra("thedatachange", true);
						setResult(1, intent);
						finish();
					}
					break;
				

				// Parses info.curierList into CourierList and only logs its rows; a missing info
				// object shows the message instead.
				case 57:
					try {

						JSONObject jsonObject = new JSONObject(content);
						JSONObject infoJson = jsonObject.optJSONObject("info");
						if (infoJson == null) {
							ToastMsg(jsonObject.optString("message"));
							break;
						}

						JSONObject curierList = infoJson
								.getJSONObject("curierList");

						CourierList couList = (CourierList) AbJsonUtil
								.fromJson(curierList.toString(),
										CourierList.class);
						List<CourierInfo> courierList = couList.getRows();

						Log.d("lcc", "courierList--->" + courierList);
						Log.d("lcc", "courierList--->" + courierList.size());

					} catch (JSONException e1) {
						Log.d("lcc", "JSONException :" + e1.getMessage());
					} catch (Exception e2) {
						Log.d("lcc", "Exception :" + e2.getMessage());
					}
					break;

				default:
					break;
				}

			}
		}

		@Override
		public void onStart(int requestCode) {
			if (!isFinishing()) {
				pDialog.show();
			}
		}

		@Override
		public void onFinish(int requestCode) {
			// sendTv is re-enabled after every outcome, so a failed shipment can be sent again.
			if (!isFinishing()) {
				pDialog.dismiss();
				sendTv.setEnabled(true);
			}
		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content,
				Throwable error) {
			// Shown even while finishing, unlike the other callbacks, which check isFinishing
			// first.
			ToastMsg(R.string.bad_network);
		}
	}

}
