/*
 * Shows the user's bank cards in a paged pull-to-refresh list and manages them through numbered
 * HTTP requests that all share one HttpListener, which switches on the request code. Code 42 loads
 * a page, 43 unbinds a card, 82 selects one, 78 reads whether a phone and a trade password are
 * bound, and 118 checks the trade password. Adding a card is a chain: the bind flags from 78 gate
 * the add button, the password screen returns to onActivityResult, 118 opens AddBankActivity, and
 * its result triggers a refresh.
 */
package com.obvera.charity.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbLogUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.my.setting.ChangePhoneActivity;
import com.obvera.charity.activity.my.setting.ValidateCodeActivity;
import com.obvera.charity.adapter.MyBankAdapter;
import com.obvera.charity.bean.MyBankCardInfo;
import com.obvera.charity.bean.UserInfo;
import com.obvera.charity.response.MyBankCardReponse;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.util.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBankActivity extends BaseActivity {
	private ListView dataLv;
	private AbPullToRefreshView pullToRefreshView;
	private TextView addTv;
	private MyBankAdapter myAdapter;
	// 当前页
	private int currentpage = 1;
	/**
	 * Grows page by page and is handed to the adapter; the header refresh clears it.
	 */
	private List<MyBankCardInfo> dataList = new ArrayList<MyBankCardInfo>();
	/**
	 * Read from the intent extra; when true, tapping a card hands it back to the caller instead of
	 * only selecting it.
	 */
	private boolean isFromExport = false;

	// 是否绑定过密码
	private int BingTradepwd = -1;
	// 是否绑定手机
	private int isBingTel = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNoLast();
		setBarTitle("我的银行卡");
		setContentView(R.layout.activity_bank);
		initView();
		// Starts the first load of page 1 through the header refresh listener registered in
		// initView.
		pullToRefreshView.headerRefreshing();
		isFromExport = getIntent()
				.getBooleanExtra("exportMoneyactivity", false);
		toGetBindInfo();
	}

	private void initView() {
		dataLv = (ListView) findViewById(R.id.bank_lv);
		pullToRefreshView = (AbPullToRefreshView) findViewById(R.id.bank_main);
		addTv = (TextView) findViewById(R.id.bank_add);
		addTv.setOnClickListener(this);
		myAdapter = new MyBankAdapter(MyBankActivity.this, dataList);
		dataLv.setAdapter(myAdapter);
		dataLv.setDivider(null);
		setDialogMsg("确定解除绑定当前银行卡？");
		setDialogSureColor(getResources().getColor(R.color.red_app));
		pullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// A refresh restarts from page 1, clears the list and re-enables
						// load-more, so stale rows never mix with the new first page.
						currentpage = 1;
						pullToRefreshView.setLoadMoreEnable(true);
						dataList.clear();
						toGetInfo();
					}
				});
		pullToRefreshView
				.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
					@Override
					public void onFooterLoad(AbPullToRefreshView view) {
						// The page is raised before the request; onSuccess lowers it again when
						// the load fails or returns no rows.
						currentpage++;
						pullToRefreshView.setLoadMoreEnable(true);
						toGetInfo();
					}

				});

		dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				myAdapter.setSelectPosition(position);
				// Returns the chosen card's number, bank name and id with result code 1 before
				// finishing.
				if (isFromExport) {
					Intent intent = new Intent();
					intent.putExtra("number", dataList.get(position).getFdCardNo());
					intent.putExtra("name", dataList.get(position).getFdBankName());
					intent.putExtra("id", dataList.get(position).getId());
					setResult(1, intent);
					finish();
				}
				AbRequestParams params = new AbRequestParams();
				params.put("id", dataList.get(position).getId());
				mAbHttpUtil
						.post(82,
								"http://app.example:8080/web-app/app/me/choseBankDetail.ajax",
								params, new HttpListener());
			}
		});

		dataLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The card id rides on the confirm button's tag so that onClick can unbind the
				// right card after the dialog is confirmed.
				tipDialg.show();
				String bankid = dataList.get(position).getId();
				dialog_sure.setTag(bankid);
				return true;
			}
		});
	}

	// 获取银行卡列表
	private void toGetInfo() {
		AbRequestParams params = new AbRequestParams();
		params.put("currentPage", "" + currentpage);
		params.put("pageSize", "20");
		mAbHttpUtil.post(42,
				"http://app.example:8080/web-app/app/me/myBankDetail.ajax",
				params, new HttpListener());
	}

	private void delectBank(String id) {
		AbRequestParams params = new AbRequestParams();
		params.put("id", id);
		mAbHttpUtil.post(43,
				"http://app.example:8080/web-app/app/me/deleteBankDetail.ajax",
				params, new HttpListener());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bank_add:
			UserInfo userInfo = application.userInfo;
			// The checks run in order: unknown phone binding re-requests bind info, no phone opens
			// phone binding, no trade password opens its setup, and only when both are bound does
			// the password entry open with request code 3.
			if(isBingTel == -1){
				toGetBindInfo();
				ToastMsg("获取手机绑定信息");
			} else if(isBingTel == 0){   // 未绑定手机
				Intent intent = new Intent(this,ChangePhoneActivity.class);
				intent.putExtra("tochangphone", 2);
				intent.putExtra("havenextopera", true);
				startActivityForResult(intent, 1);
				ToastMsg("您还未绑定手机，请先绑定手机");
			} else if(BingTradepwd == 0){ //未绑定密码
				Intent intent = new Intent(this, ValidateCodeActivity.class);
				startActivity(intent);
				ToastMsg("您还未设置支付密码，请先设置支付密码");
			} else {
				Intent intent = new Intent(this, EnterValidationPassActivity.class);
				startActivityForResult(intent, 3);
			}
			break;
		case R.id.dialog_sure:
			delectBank((String) dialog_sure.getTag());
			tipDialg.dismiss();
			break;
		}
	}

	private class HttpListener extends AbStringHttpResponseListener {

		@Override
		public void onStart(int requestCode) {
		}

		@Override
		public void onFinish(int requestCode) {
			// Both indicators are closed for list loads, since either a header refresh or a footer
			// load may have started request 42.
			if (requestCode == 42) {
				pullToRefreshView.onHeaderRefreshFinish();
				pullToRefreshView.onFooterLoadFinish();
			}
		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content,
				Throwable error) {
		}

		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			System.out.println("requestCode" + requestCode + "content--->" + content);
			try {
				JSONObject jsonObject = new JSONObject(content);
				String resultCode = jsonObject.optString("code");
				String resultMsg = jsonObject.optString("message");
				if (!ResponseUtil.isSuccess(MyBankActivity.this, resultCode, resultMsg, true)) {
					// A failed list load undoes the footer's increment, e.g. a failure on page 3
					// returns to page 2; the floor keeps a failed first page at 1.
					if (requestCode == 42) {
						currentpage--;
						if (currentpage <= 0) {
							currentpage = 1;
						}
					}
					return;
				}
				switch (requestCode) {
				case 42:
					if (jsonObject.optString("info") == null
							|| jsonObject.optString("info").equals("")) {
						ToastMsg(resultMsg);
						return;
					}
					// The card rows sit in the "list" string inside the "info" object and are
					// parsed as a MyBankCardReponse.
					MyBankCardReponse myBankCardReponse = (MyBankCardReponse) AbJsonUtil.fromJson(jsonObject.optJSONObject("info").optString("list")
							.toString(), MyBankCardReponse.class);
					List<MyBankCardInfo> mapList = myBankCardReponse.getRows();
					if (mapList != null && mapList.size() > 0) {
						dataList.addAll(mapList);
						// The test uses the whole list size, not the page size: a first page of 7
						// rows disables load-more, while pages of 20 and 5 make 25 and leave it
						// on.
						if (dataList.size() < 20) {
							pullToRefreshView.setLoadMoreEnable(false);
						}
						myAdapter.updataView(dataList);
					} else {
						AbLogUtil.d("lcc", "数据列表大小为0");
						// An empty list on the first page shows "no data"; an empty later page
						// keeps the rows and shows "no more data". In both cases the page number
						// goes back one step, e.g. from 3 to 2.
						if (dataList.size() <= 0) {
						    dataList = new ArrayList<MyBankCardInfo>();
							myAdapter.updataView(dataList);
							Toast.makeText(MyBankActivity.this, "暂无数据",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MyBankActivity.this, "没有更多数据",
									Toast.LENGTH_SHORT).show();
						}
						currentpage--;
						if (currentpage <= 0) {
						    currentpage = 1;
						}
					}
					break;
				case 43:
					// Code "0" means the unbind succeeded, so the list is reloaded from page 1;
					// the server message is shown either way.
					if (resultCode.equals("0")) {
                        pullToRefreshView.headerRefreshing();
                    }
					Toast.makeText(MyBankActivity.this, resultMsg,
							Toast.LENGTH_SHORT).show();
					break;
				case 82:
					if (resultCode.equals("0")) {
						pullToRefreshView.headerRefreshing();
					}
					Toast.makeText(MyBankActivity.this, resultMsg,
							Toast.LENGTH_SHORT).show();
					break;
				case 78:
					if (jsonObject.optString("info") == null
							|| jsonObject.optString("info").equals("")) {
						ToastMsg(resultMsg);
						return;
					}
					JSONObject infoJson2 = jsonObject.optJSONObject("info");
					// These values drive the add button's checks in onClick.
					BingTradepwd = infoJson2.optInt("isBingTradepwd");
					isBingTel = infoJson2.optInt("isBingTel");
					break;
				case 118:
					MyToast.showMessage(MyBankActivity.this, resultMsg);
					// Code "0" means the trade password was accepted, so AddBankActivity opens
					// with the credential owner's name and request code 1, whose result is handled
					// in onActivityResult.
					if (resultCode.equals("0")) {
						Intent intent = new Intent(MyBankActivity.this,
								AddBankActivity.class);
						intent.putExtra("strPersonName",
								application.userInfo.getFdCredentialsOwner());
						startActivityForResult(intent, 1);
					}
					
					break;
				}
			} catch (JSONException localJSONException) {
				Log.d("lcc", "json 解析错误");
			} catch (Exception localException) {
				Log.d("lcc", "onSuccess error:" + localException);
			}
		}
	}
	@Override
	protected void onResume() {
		// Bind flags are fetched again on every resume, so they reflect any phone or password
		// binding done on the screens opened from onClick.
		toGetBindInfo();
		super.onResume();
	}
	private void toGetBindInfo() {
		AbRequestParams params = new AbRequestParams();
		params.put("userId", application.getUserId_2());
		mAbHttpUtil.post(78,
				"http://app.example:8080/web-app/app/user/getUserBing.ajax",
				params, new HttpListener());
	}
	@Override
	protected void onActivityResult(int requsetCode, int resultCode, Intent data) {
		// Request code 3 carries the password typed on EnterValidationPassActivity, which is sent
		// for checking as request 118.
		if (requsetCode == 3 && data != null) {
			String pass = data.getStringExtra("enterPass");
			AbRequestParams abParams = new AbRequestParams();
			abParams.put("tradePassword",pass);
			mAbHttpUtil.post(118, 
					"http://app.example:8080/web-app/app/user/checkTradePassword.ajax",
					abParams, new HttpListener());
		} else {
			if (requsetCode == 1 && data != null) {
				boolean isAdd = data.getBooleanExtra("isAdd", false);
				// The add screen reports a new card through "isAdd", which reloads the list from
				// page 1.
				if (isAdd) {
					pullToRefreshView.headerRefreshing();
				}
			} else if(requsetCode == 709 && data != null){
				boolean isLogin = data.getBooleanExtra("loginmark", false);
				if (isLogin) {
					// After a login, the current page is requested again without clearing the
					// list.
					toGetInfo();
				}
			}
			super.onActivityResult(requsetCode, resultCode, data);
		}
	}
}
