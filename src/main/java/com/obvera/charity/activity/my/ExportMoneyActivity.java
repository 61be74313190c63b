/*
 * Lets a signed-in user move account balance to a bank card. On creation it loads the user's saved
 * cards (request 42) and the fee tiers (request 80), and it recomputes the fee and net amount on
 * every edit of the amount field. Send checks the card, the amount and the balance, then opens the
 * password screen. The password result posts the transfer (request 47), and a successful transfer
 * opens the success screen, whose return (request 10) is passed back to this activity's caller.
 * One HttpListener class handles every request by its request code.
 */
package com.obvera.charity.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbLogUtil;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.bean.FetchInfo;
import com.obvera.charity.bean.MyBankCardInfo;
import com.obvera.charity.bean.UserInfo;
import com.obvera.charity.response.FetchResponse;
import com.obvera.charity.response.MyBankCardReponse;
import com.obvera.charity.util.DialogUtil;
import com.obvera.charity.util.NormalUtil;
import com.obvera.charity.util.ResponseUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额转出
 * 
 */
public class ExportMoneyActivity extends BaseActivity {

	private UserInfo userInfo;
	private RelativeLayout bankLayout;
	private TextView bankNameTv, banknumberTv, totalMoenyTv, costMoneyTv,
			relityMoneyTv;
	private ImageView explainIv, costAboutIv;
	private Button sendBtn;
	private EditText inputMoentyEt;

	private String strMoney;
	private String strBankName, strBankNumber, strBankId;

	/**
	 * Stays null until request 80 succeeds. While it is null, handleFetch does nothing, and
	 * focusing the amount field asks for it again.
	 */
	private List<FetchInfo> fetchList;// 提现费用列表
	/**
	 * Sent as withdrawFee in the transfer request, so it is always the value from the latest
	 * handleFetch run.
	 */
	private double costMoney;// 提现费用
	private double relityMoney;// 到账金额
	/**
	 * Read once in initView and never refreshed, so the balance check on send uses the balance
	 * shown when the screen opened.
	 */
	private double accountMoeny;

	{
		costMoney = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNoLast();
		setBarTitle("余额转出");
		setContentView(R.layout.activity_exportmoney);

		// Without a user the activity closes before any view is bound or any request is made.
		userInfo = application.userInfo;
		if (userInfo == null) {
			AbLogUtil.d(this, "userInfo is null ");
			finish();
		} else {
			initView();

			// The two requests run independently, so the card and the fee tiers may arrive in
			// either order.
			toGetInfo();
			toGetFetchList();
		}
	}

	private void initView() {
		bankNameTv = (TextView) findViewById(R.id.export_name);
		banknumberTv = (TextView) findViewById(R.id.export_number);
		totalMoenyTv = (TextView) findViewById(R.id.export_totalMoeny);
		costMoneyTv = (TextView) findViewById(R.id.export_cost);
		relityMoneyTv = (TextView) findViewById(R.id.export_reality_money);
		bankLayout = (RelativeLayout) findViewById(R.id.export_selectbank);
		explainIv = (ImageView) findViewById(R.id.export_explain);
		sendBtn = (Button) findViewById(R.id.export_send);
		inputMoentyEt = (EditText) findViewById(R.id.export_inputMoney);
		costAboutIv = (ImageView) findViewById(R.id.export_cost_about);

		accountMoeny = application.userInfo.getFdBalance();
		totalMoenyTv.setText("可转出余额: ￥" + accountMoeny);

		bankLayout.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		explainIv.setOnClickListener(this);
		costAboutIv.setOnClickListener(this);

		inputMoentyEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Retries the fee list when a field gains focus and the first fetch has not
				// succeeded.
				if (hasFocus && fetchList == null) {
					toGetFetchList();
				}
			}
		});
		inputMoentyEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String inputMoeny = inputMoentyEt.getText().toString();
				// Clearing the field maps to "0", so the zero branch in handleFetch resets the fee
				// and net labels without a warning.
				if (inputMoeny.equals("")) {
					inputMoeny = "0";
				}
				handleFetch(inputMoeny);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.export_selectbank:// 选择银行卡
			toHandleClick();
			break;
		case R.id.export_cost_about:
			if (fetchList != null && fetchList.size() > 0) {
				DialogUtil.showExportMoneyDialog(ExportMoneyActivity.this,
						fetchList);
			} else {
				ToastMsg("暂未配置提取费用");
				return;
			}
			break;
		case R.id.export_send:
			// Kept in a field because the transfer request is only built later, in
			// onActivityResult, after the password screen returns.
			strMoney = inputMoentyEt.getText().toString().trim();
			// strBankId comes either from the first card of request 42 or from the card picker
			// result.
			if (strBankId == null || strBankId.equals("")) {
				ToastMsg("请输入提现银行卡");
				return;
			}
			// Only these literal zero spellings are caught here. Other spellings fall through to
			// the format check and the minimum check.
			if (strMoney.equals("") || strMoney.equals("0")
					|| strMoney.equals("0.0") || strMoney.equals("0.00")
					|| strMoney.equals("0.")) {
				ToastMsg("提现金额不能为0");
				return;
			}
			if (!NormalUtil.isMoenyNumber(strMoney)) {
				ToastMsg(R.string.moeny_error);
				return;
			}
			try {
				// With a balance of 50.0, an input of 80 stops here. Text that NormalUtil accepts
				// but Double cannot parse is reported as a format error.
				if (accountMoeny < Double.valueOf(strMoney)) {
					ToastMsg("账号余额不足");
					return;
				}
			} catch (NumberFormatException e) {
				ToastMsg(R.string.moeny_error);
				return;
			}

			// An amount of 0.5 passes the balance check but is rejected here.
			if (Double.valueOf(strMoney) < 1) {
				ToastMsg("最少提现1元");
				return;
			}

			// Request code 3 links the password result to the transfer post in onActivityResult.
			Intent intent = new Intent(this, EnterPassActivity.class);
			startActivityForResult(intent, 3);
			break;
		// The two dialog buttons belong to the tip dialog set up in toHandleClick. The
		// certification screen is started with request 4, which onActivityResult does not handle.
		case R.id.dialog_call:
			tipDialg.dismiss();
			break;
		case R.id.dialog_sure:
			Intent intent1 = new Intent(this, CertificationActivity.class);
			intent1.putExtra("userInfo", application.userInfo);
			startActivityForResult(intent1, 4);
			tipDialg.dismiss();
			break;
		}
		// Runs after every handled click. The early returns in the validation branches skip it.
		super.onClick(v);
	}

	/**
	 * Picks a dialog or the card picker from the user's auth status string. A status other than 0
	 * to 3 sets the title but shows nothing.
	 */
	private void toHandleClick() {
		UserInfo userInfo = application.userInfo;
		if (userInfo == null) {
			Log.d("lcc", "handler click the userinfo is null");
		} else {
			if (userInfo.getFdAuthStatus().equals("3")) {// 从未认证过
				// The never-certified case shows only a left-aligned title, with cancel and
				// go-certify buttons.
				dialog_msg.setVisibility(View.GONE);
				dialog_titl.setText(R.string.send_name_title);
				dialog_titl.setTextColor(getResources().getColor(R.color.blue));
				dialog_titl.setGravity(Gravity.LEFT);
				tipDialg.show();
				dialog_call.setText("取消");
				dialog_sure.setText("去认证");
				dialog_sure.setVisibility(View.VISIBLE);
				dialog_sure.setTextColor(getResources().getColor(R.color.blue));
				dialog_call.setTextColor(getResources().getColor(
						R.color.black_word));
			} else {
				dialog_titl.setGravity(Gravity.CENTER);
				dialog_titl.setText("提示");

				if (userInfo.getFdAuthStatus().equals("1")) {// 正在认证中
					dialog_msg.setText("您的资质申请正在认证中，请耐心等待");
					tipDialg.show();
					dialog_call.setText("确定");
					dialog_call.setTextColor(getResources().getColor(
							R.color.blue));
					// Hides the second button, so the dialog offers only the confirm-and-dismiss
					// button.
					dialog_sure.setVisibility(View.GONE);
				} else {
					if (userInfo.getFdAuthStatus().equals("2")) {// 认证通过，跳入提现银行卡
						Intent intent = new Intent(this, MyBankActivity.class);
						// The card picker returns its choice under request 1.
						intent.putExtra("exportMoneyactivity", true);
						startActivityForResult(intent, 1);
					} else if (userInfo.getFdAuthStatus().equals("0")) {// 认证没有通过
						dialog_msg.setText("您的资质认证审核不通过，请重新申请！");
						tipDialg.show();
						dialog_call.setText("取消");
						dialog_sure.setText("去认证");
						dialog_sure.setTextColor(getResources().getColor(
								R.color.blue));
						dialog_call.setTextColor(getResources().getColor(
								R.color.black_word));
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A card picked here replaces the default card loaded by request 42.
		if (requestCode == 1 && data != null) {// 选中银行回来
			strBankName = data.getStringExtra("name");
			strBankNumber = data.getStringExtra("number");
			strBankId = data.getStringExtra("id");
			banknumberTv.setText(strBankNumber);
			bankNameTv.setText(strBankName);
		} else if (requestCode == 709 && data != null) {// 登录成功回来，显示认证的银行卡
			boolean isLogin = data.getBooleanExtra("loginmark", false);
			if (isLogin) {
				// After a login, the card list is fetched again so the default card can be shown.
				toGetInfo();
			}
		} else if (requestCode == 3 && data != null) {// 输入密码成功 回来
			String pass = data.getStringExtra("enterPass");
			// The amount is sent as typed, while the fee is the double from handleFetch turned to
			// text, for example 2.5 becomes "2.5".
			AbRequestParams params = new AbRequestParams();
			params.put("money", strMoney);
			params.put("withdrawFee", "" + costMoney);
			params.put("bankDetailId", strBankId);
			params.put("tradePassword", pass);
			mAbHttpUtil.post(47,
					"http://api.charity.example:8080/web-app/app/user/balanceToBank.ajax",
					params, new HttpListener());
		} else if (requestCode == 10 && data != null) {
			// Forwards this activity's own isExport flag to the caller with result code 1, not the
			// flag returned by the success screen.
			Intent intent = new Intent();
			intent.putExtra("isSuccess", isExport);
			setResult(1, intent);
			finish();
		}
	}

	/**
	 * Becomes true only when request 47 succeeds with code "0".
	 */
	private boolean isExport = false;

	/**
	 * Tiers are scanned in list order, and the first tier whose inclusive min and max bounds
	 * contain the amount is used. An amount that matches no tier uses the last tier. Unit "1"
	 * charges the tier fee as a flat amount; any other unit multiplies the amount by the fee.
	 * Example: with tiers [1,1000] at a flat 2 and [1001,50000] at rate 0.001, an input of 5000
	 * gives a fee of 5.0 and a net of 4995.0, and an input of 60000 falls back to the last tier
	 * and gives a fee of 60.0.
	 */
	private void handleFetch(String money) {
		Log.d("lcc", "-------3---------" + money);
		Log.d("lcc", "-------2---------" + fetchList);
		if (fetchList == null) {
			return;
		}

		Log.d("lcc", "-------1---------");

		if (!NormalUtil.isMoenyNumber(money)) {
			ToastMsg(R.string.moeny_error);
			return;
		}

		Double exportMoney = 0.0;
		try {
			exportMoney = Double.valueOf(money);
		} catch (NumberFormatException e) {
			ToastMsg(R.string.moeny_error);
			return;
		}
		Log.d("lcc", "exportMoney====>" + exportMoney);
		// A zero amount zeroes both labels silently, so an empty field raises no warning.
		if (exportMoney == 0) {
			costMoney = 0;
			relityMoney = 0;
			costMoneyTv.setText("￥" + costMoney);
			relityMoneyTv.setText("￥" + relityMoney);
			return;
		}

		if (exportMoney < 1) {
			costMoney = 0;
			relityMoney = 0;
			costMoneyTv.setText("￥" + costMoney);
			relityMoneyTv.setText("￥" + relityMoney);
			ToastMsg("最少提现1元");
			return;
		}

		int positon = -1;

		for (int i = 0; i < fetchList.size(); i++) {
			FetchInfo fetchInfo = fetchList.get(i);

			if (fetchInfo.getFdMinAmount() <= exportMoney
					&& exportMoney <= fetchInfo.getFdMaxAmount()) {
				positon = i;
				break;
			}
		}

		// 不在任何区间内时按最后一档计算
		if (positon == -1) {
			positon = fetchList.size() - 1;
		}

		// This is still -1 only when the list is empty, because size()-1 is then -1. That case
		// gives a zero fee.
		if (positon == -1) {
			costMoney = 0;
		} else {
			FetchInfo fetchInfo = fetchList.get(positon);

			if (fetchInfo.getFdUnit().equals("1")) {// 按笔
				costMoney = fetchInfo.getFdFee();
			} else {
				costMoney = exportMoney * fetchInfo.getFdFee();
			}
		}

		relityMoney = exportMoney - costMoney;
		costMoneyTv.setText("￥" + costMoney);
		relityMoneyTv.setText("￥" + relityMoney);
	}

	/**
	 * Serves requests 42, 47 and 80. Requests whose response ResponseUtil rejects skip the switch
	 * below.
	 */
	private class HttpListener extends AbStringHttpResponseListener {

		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			Log.d("lcc", "requestCode" + requestCode + "content--->" + content);

			try {
				JSONObject jsonObject = new JSONObject(content);
				String resultCode = jsonObject.optString("code");
				String resultMsg = jsonObject.optString("message");
				if (!ResponseUtil.isSuccess(ExportMoneyActivity.this,
						resultCode, resultMsg, true)) {

					// Every rejected transfer response is reported as a wrong payment password,
					// whatever its message.
					if (requestCode == 47) {
						ToastMsg("支付密码有误");
					}
				} else {
					switch (requestCode) {
					case 80:
						// The fee labels are not recomputed when the tiers arrive. They update on
						// the next edit of the amount field.
						FetchResponse fetchResponse = (FetchResponse) AbJsonUtil
								.fromJson(content, FetchResponse.class);
						fetchList = fetchResponse.getInfo();
						break;
					case 42:
						// The card page is nested under info.list. The first row becomes the
						// default card. An empty list hides the number and shows the add-card text
						// instead.
						MyBankCardReponse myBankCardReponse = (MyBankCardReponse) AbJsonUtil
								.fromJson(jsonObject.optJSONObject("info")
										.optString("list").toString(),
										MyBankCardReponse.class);
						List<MyBankCardInfo> mapList = myBankCardReponse
								.getRows();
						if (null != mapList && mapList.size() > 0) {
							MyBankCardInfo myBankCardInfo = mapList.get(0);
							banknumberTv.setText(myBankCardInfo.getFdCardNo());
							bankNameTv.setText(myBankCardInfo.getFdBankName());

							strBankId = myBankCardInfo.getId();
							strBankName = myBankCardInfo.getFdBankName();
							strBankNumber = myBankCardInfo.getFdCardNo();
						} else {
							AbLogUtil.d("lcc", "数据列表大小为0");
							banknumberTv.setVisibility(View.GONE);
							bankNameTv.setText("添加银行卡");
						}
						break;
					case 47:// 转出账号余额到银行卡
						// Only code "0" opens the success screen, under request 10.
						if (resultCode.equals("0")) {// 执行转出
							isExport = true;
							Intent intent = new Intent(ExportMoneyActivity.this,
									ExportSuccessActivity.class);
							intent.putExtra("whrefrom", "exportmoney");
							startActivityForResult(intent, 10);
						}
						break;
					default:
						break;
					}
				}
			} catch (JSONException ex) {
				Log.d("lcc", "json 解析错误");
			} catch (Exception e) {
				Log.d("lcc", "onSuccess error:" + e);
			}
		}

		@Override
		public void onStart(int requestCode) {
			// The progress dialog is shown and dismissed only while the activity is not finishing,
			// so no dialog is touched during teardown.
			if (!isFinishing()) {
				pDialog.show();
			}
		}

		@Override
		public void onFinish(int requestCode) {
			if (!isFinishing()) {
				pDialog.dismiss();
			}

		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content,
				Throwable error) {
			if (!isFinishing()) {
				ToastMsg(R.string.bad_network);
			}
		}
	}

	// 获取银行卡
	private void toGetInfo() {
		// Asks for only the first page of up to 20 cards.
		AbRequestParams params = new AbRequestParams();
		params.put("currentPage", "1");
		params.put("pageSize", "20");
		mAbHttpUtil.post(42,
				"http://api.charity.example:8080/web-app/app/me/myBankDetail.ajax",
				params, new HttpListener());
	}

	// 获取提现费用列表
	private void toGetFetchList() {
		mAbHttpUtil.post(80,
				"http://api.charity.example:8080/web-app/app/fetch/list.ajax",
				new HttpListener());
	}
}
