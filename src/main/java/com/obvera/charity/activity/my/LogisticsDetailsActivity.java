/*
 * Shows the courier company and tracking number passed in and asks the server for the tracking
 * steps of that pair. The list starts empty; a success reply replaces the adapter's contents and
 * shows the empty label when there are no steps. A failed code, a JSON error or a network failure
 * leaves the list as it was.
 */
package com.obvera.charity.activity.my;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.adapter.LogisticAdapter;
import com.obvera.charity.bean.ExpressInfo;
import com.obvera.charity.util.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流详情：快递公司、单号和物流跟踪
 */
public class LogisticsDetailsActivity extends BaseActivity {

	private LogisticAdapter adapter;
	private TextView emptyTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics);
		setNoLast();
		setBarTitle("物流详情");
		String company = getIntent().getStringExtra("company");
		String num = getIntent().getStringExtra("num");
		((TextView) findViewById(R.id.logistics_company)).setText("快递公司：" + company);
		((TextView) findViewById(R.id.logistics_num)).setText("运单号：" + num);
		emptyTv = (TextView) findViewById(R.id.logistics_empty);
		// Starts empty so nothing shows until the query returns.
		adapter = new LogisticAdapter(this, new ArrayList<ExpressInfo>());
		((ListView) findViewById(R.id.logistics_list)).setAdapter(adapter);

		AbRequestParams params = new AbRequestParams();
		params.put("company", company);
		params.put("num", num);
		mAbHttpUtil.post(57, "http://charity.example:8080/web-app/app/product/queryExpress.ajax", params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart(int requestCode) {
						pDialog.show();
					}

					@Override
					public void onFinish(int requestCode) {
						if (!isFinishing()) {
							pDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(int requestCode, int statusCode, String content) {
						Log.d("lcc", "requestCode:" + requestCode + ". content：" + content);
						try {
							JSONObject json = new JSONObject(content);
							if (!ResponseUtil.isSuccess(LogisticsDetailsActivity.this, json.getString("code"),
									json.optString("message"), true)) {
								// A failed code stops here and the empty label keeps its layout
								// state.
								return;
							}
							JSONObject info = json.optJSONObject("info");
							JSONArray data = info == null ? null : info.optJSONArray("data");
							List<ExpressInfo> list = new ArrayList<ExpressInfo>();
							// A missing info object or data array gives an empty list, which shows
							// the empty label.
							if (data != null) {
								// The TypeToken keeps the element type so Gson builds ExpressInfo
								// objects for each step.
								list = new Gson().fromJson(data.toString(), new TypeToken<List<ExpressInfo>>() {
								}.getType());
							}
							adapter.updataList(list);
							emptyTv.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
						} catch (JSONException e) {
							Log.d("lcc", "JSONException :" + e.getMessage());
						}
					}

					@Override
					public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
						ToastMsg(R.string.bad_network);
					}
				});
	}
}
