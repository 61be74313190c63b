/*
 * Collects a six-digit payment password twice on an on-screen keypad, then submits it with the
 * credentials passed in by the previous screen. Keypad taps fill the first empty slot of showList,
 * and the display grid shows filled slots as asterisks. When the sixth slot fills, the first entry
 * goes to pass1 and the slots clear after a short delay. The second full entry goes to pass2 and
 * reveals the confirm button. On confirm the two entries are compared; if they match they are
 * posted with request code 56, and HttpListener either returns a success extra to the caller or
 * resets both entries through restData.
 */
package com.obvera.charity.activity.my.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.util.AbLogUtil;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.util.NormalUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayPassActivity extends BaseActivity {
	/**
	 * Both grids use the same MyAdapter class: showAdapter renders showList as masked slots, and
	 * btnAdapter renders btnList as the keypad, chosen by the isBtn flag.
	 */
	private MyAdapter showAdapter, btnAdapter;
	private GridView passShowGv, btnGv;
	private TextView sureBtn, tipTv;
	private List<String> btnList = new ArrayList<String>();
	private List<String> showList = new ArrayList<String>();
	/**
	 * pass1 holds the first complete entry and pass2 the confirmation; each stays null until its
	 * six slots fill, and restData nulls both.
	 */
	private String pass1 = null, pass2 = null;
	private String validateCode, validateDate, password;

	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paypass);
		setNoLast();

		// The flag only picks the bar title: 0 or a missing extra gives the set title, and any
		// other value gives the change title.
		int BingTradepwd = getIntent().getIntExtra("isBingTradepwd", 0);
		if (BingTradepwd == 0) {
			setBarTitle("设置支付密码");
		} else {
			setBarTitle("修改支付密码");
		}

		password = getIntent().getStringExtra("password");
		validateCode = getIntent().getStringExtra("validateCode");
		validateDate = getIntent().getStringExtra("validateDate");

		// The adapters keep references to btnList and showList, so the keys and slots added after
		// initView still appear when the grids lay out.
		initView();

		// Position 9 is a blank key and 11 the delete key; onItemClick and getView both rely on
		// these fixed positions, so reordering this list breaks input.
		btnList.add("1");
		btnList.add("2");
		btnList.add("3");
		btnList.add("4");
		btnList.add("5");
		btnList.add("6");
		btnList.add("7");
		btnList.add("8");
		btnList.add("9");
		btnList.add("");
		btnList.add("0");
		btnList.add("<-");
		// An empty string marks a free slot everywhere in this class, so these six entries are six
		// unfilled password digits.
		showList.add("");
		showList.add("");
		showList.add("");
		showList.add("");
		showList.add("");
		showList.add("");
	}

	private void initView() {
		// 显示密码的gridview的onItemClick事件不处理
		// 输入密码的gridview
		passShowGv = (GridView) findViewById(R.id.passShow);
		btnGv = (GridView) findViewById(R.id.inputBtn);
		sureBtn = (TextView) findViewById(R.id.pass_btn);
		sureBtn.setOnClickListener(this);
		tipTv = (TextView) findViewById(R.id.passtip);

		showAdapter = new MyAdapter(showList, false);
		btnAdapter = new MyAdapter(btnList, true);

		passShowGv.setAdapter(showAdapter);
		btnGv.setAdapter(btnAdapter);

		// 点击gridview事件，点击0-9，向密码框中写入密码，点击11删除一个密码
		btnGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 11) {
					// 如果点击为删除的话，从后往前找到最后一个不为空的值删除
					int temp = -1;
					// Scans from the end so the most recently typed digit is removed; e.g. with
					// slots 0–2 filled, slot 2 empties. If every slot is empty, temp stays -1 and
					// nothing redraws.
					for (int i = showList.size() - 1; i >= 0; i--) {
						if (!showList.get(i).equals("")) {
							showList.set(i, "");
							temp = i;
							break;
						}
					}
					// 修改后更新adapter
					if (temp != -1) {
						showAdapter.updataView(showList);
					}
					return;
				}
				// 如果点击为空的话（9），不响应
				if (position == 9)
					return;

				// 获取要显示的值
				String showText = btnList.get(position);
				// 写入位置的下标
				int temp = -1;
				// sb gathers the digits of the slots already filled plus the new one, so when
				// index 5 is written it holds the whole entry, e.g. "12345" then "6".
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < showList.size(); i++) {
					sb.append(showList.get(i));
					if (showList.get(i).equals("")) {
						showList.set(i, showText);
						sb.append(showText);
						temp = i;
						break;
					}
				}
				// With all six slots full the loop finds no free slot, temp stays -1, and the tap
				// is ignored.
				if (temp != -1) {
					showAdapter.updataView(showList);
				}

				// 当密码框中输满六位
				if (temp == 5) {
					if (pass1 == null) {
						pass1 = sb.toString();
						// The 300 ms delay lets the sixth asterisk show before runnabler clears
						// the slots; taps during the delay change nothing because every slot is
						// full.
						mHandler.postDelayed(runnabler, 300);
					} else {
						pass2 = sb.toString();
						// Deleting and retyping a digit after this point sets pass2 again from the
						// new six digits.
						sureBtn.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	Runnable runnabler = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// 清空密码框，准备第二次输入
					Log.d("lcc", "第一次支付密码已输入");
					// The slots are reset to six empty strings while pass1 is kept, so the next
					// full entry becomes pass2.
					showList.clear();
					showList.add("");
					showList.add("");
					showList.add("");
					showList.add("");
					showList.add("");
					showList.add("");
					showAdapter.updataView(showList);
					tipTv.setText("请确认手机支付密码");
				}
			});

		}
	};

	class MyAdapter extends BaseAdapter {
		private List<String> list;
		private boolean isBtn;

		public MyAdapter(List<String> showList, boolean b) {
			list = showList;
			isBtn = b;
		}

		// 更新数据
		public void updataView(List<String> showList) {
			list = showList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is built on every call and convertView is not reused, so each cell's
			// look depends only on position and list content.
			TextView tView = new TextView(PayPassActivity.this);
			tView.setGravity(Gravity.CENTER);
			tView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			tView.setTextColor(getResources().getColor(R.color.black_word));
			tView.setTextSize(NormalUtil.dip2px(PayPassActivity.this, 10));

			if (isBtn) {
				tView.setVisibility(View.VISIBLE);
				tView.setText(list.get(position));
				tView.setPadding(10, 30, 10, 30);
				// 设置当前为空格时背景色
				if (position == 9) {
					tView.setBackgroundColor(getResources().getColor(R.color.gray_light));
				}
				// 设置当前为删除时的背景及图片
				else if (position == 11) {
					// The delete key returns an ImageView instead, so the TextView prepared above
					// is discarded for position 11.
					tView.setVisibility(View.GONE);
					ImageView imgView = new ImageView(PayPassActivity.this);
					imgView.setPadding(10, 30, 10, 30);
					imgView.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT,
							AbsListView.LayoutParams.MATCH_PARENT));
					imgView.setBackgroundColor(getResources().getColor(R.color.gray_light));
					imgView.setImageResource(R.drawable.btn_del);
					return imgView;
				} else {
					tView.setVisibility(View.VISIBLE);
					tView.setBackgroundColor(getResources().getColor(R.color.white));
				}
			}
			// 密码显示框
			else {
				tView.setPadding(5, 20, 5, 20);
				// A filled slot always shows "*", so typed digits never appear on screen.
				if (!list.get(position).equals("")) {
					tView.setText("*");
				} else {
					tView.setText("");
				}
			}
			return tView;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pass_btn:
			// pass2 is only set after pass1, so a non-null pass2 means both entries exist for the
			// comparison below.
			if (pass2 == null) {
				ToastMsg("请输入完整支付密码");
			} else {
				if (!pass1.equals(pass2)) {
					ToastMsg("2次输入支付密码不一致,请重新输入支付密码");
					// On a mismatch both entries restart from the first one.
					restData();
				} else {
					AbRequestParams params = new AbRequestParams();
					params.put("newTradePassword", pass1);
					params.put("password", password);
					params.put("validateCode", validateCode);
					params.put("validateDate", validateDate);

					// Request code 56 selects the matching case in HttpListener.onSuccess.
					mAbHttpUtil.post(56, "http://api.example:8080/web-app/app/user/changeTradePassword.ajax", params,
							new HttpListener());
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns the screen to its starting state: both entries cleared, six empty slots, the
	 * original tip, and the confirm button hidden.
	 */
	private void restData() {
		pass1 = null;
		pass2 = null;
		showList.clear();
		showList.add("");
		showList.add("");
		showList.add("");
		showList.add("");
		showList.add("");
		showList.add("");
		showAdapter.updataView(showList);
		tipTv.setText(getString(R.string.paypass_tipe));
		sureBtn.setVisibility(View.GONE);
	}

	private class HttpListener extends AbStringHttpResponseListener {

		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			Log.d("lcc", "requestCode" + requestCode + "content--->" + content);
			Object result = JSONComplie.json2Object(content);
			Map<String, ?> map;
			try {
				map = (Map<String, Object>) result;
			} catch (Exception e) {
				AbLogUtil.d("GoodsDetailActivity", "result no instanof Map");
				return;
			}
			String resultCode = (String) map.get("code");
			String resultMsg = (String) map.get("message");
			// Codes -999 and -998 clear the stored user info and open the login screen with
			// request code 2, skipping the normal result handling.
			if (resultCode != null && (resultCode.equals("-999") || resultCode.equals("-998"))) {
				application.setInfoNull();
				ToastMsg(R.string.to_login);
				Intent intent = new Intent(PayPassActivity.this, LoginActivity.class);
				startActivityForResult(intent, 2);
			} else {
				switch (requestCode) {
				case 56://修改手机支付密码
					ToastMsg(resultMsg);
					// Only code "0" counts as success; result 1 with changsuccess true lets
					// ValidateCodeActivity close as well, and any other code shows the message and
					// resets the entries.
					if ("0".equals(resultCode)) {
						Intent intent = new Intent();
						intent.putExtra("changsuccess", true);
						PayPassActivity.this.setResult(1, intent);
						PayPassActivity.this.finish();
					} else {
						restData();
					}
					break;
				}
			}
		}

		@Override
		public void onStart(int requestCode) {
			pDialog.show();
		}

		@Override
		public void onFinish(int requestCode) {
			pDialog.dismiss();
		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
			ToastMsg("网络错误");
			// A network failure also discards both entries, so the user must type the password
			// twice again.
			restData();
		}
	}

}
