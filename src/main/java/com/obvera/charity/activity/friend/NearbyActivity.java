/*
 * Lists users near the device and opens a user's page on tap. onCreate adds a listener to the
 * application's shared location client and starts it; the first fix that has a city stops the
 * client and calls toGetNearby. That request posts the coordinates and fills nearbyList from the
 * reply, and the adapter draws it. onDestroy stops the client only if no fix arrived yet and
 * always removes the listener.
 */
package com.obvera.charity.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.my.MyPageActivity;
import com.obvera.charity.bean.NearByList;
import com.obvera.charity.bean.NearbyInfo;
import com.obvera.charity.util.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近的人：定位后获取附近的用户，点击进入其主页
 */
public class NearbyActivity extends BaseActivity {

	private List<NearbyInfo> nearbyList = new ArrayList<NearbyInfo>();
	private NearbyAdapter adapter;
	private LocationClient mLocationClient;
	private BDLocationListener mLocationListener;
	/**
	 * Set by the first usable fix; it blocks repeated fixes and tells onDestroy whether the client
	 * is still running.
	 */
	private boolean located = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_only);
		setNoLast();
		setBarTitle("附近的人");
		ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new NearbyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NearbyActivity.this, MyPageActivity.class);
				intent.putExtra(MyPageActivity.MYSELFMARK, false);
				intent.putExtra("userId", nearbyList.get(position).getId());
				startActivity(intent);
			}
		});

		ToastMsg("正在定位...");
		// The client belongs to the application, so this screen only adds and removes its own
		// listener.
		mLocationClient = application.mLocationClient;
		mLocationClient.registerLocationListener(mLocationListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Fixes without a city are skipped; with a 1000 ms scan span the client keeps
				// reporting until one has it.
				if (located || isFinishing() || location.getCity() == null) {
					return;
				}
				located = true;
				mLocationClient.stop();
				toGetNearby(location);
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// The fix is in gcj02 coordinates, and these are the values posted to the server.
		option.setCoorType("gcj02");
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	protected void onDestroy() {
		if (!located) {
			// After a fix the client was already stopped in the listener.
			mLocationClient.stop();
		}
		// Always removed, since the shared client lives on after this activity.
		mLocationClient.unRegisterLocationListener(mLocationListener);
		super.onDestroy();
	}

	private void toGetNearby(BDLocation location) {
		AbRequestParams params = new AbRequestParams();
		params.put("fdLongitude", "" + location.getLongitude());
		params.put("fdLatitude", "" + location.getLatitude());
		// Only the first page of up to 20 users is requested.
		params.put("currentPage", "1");
		params.put("pageSize", "20");
		mAbHttpUtil.post(80, "http://app-server.example:8080/web-app/app/user/queryNearby.ajax", params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart(int requestCode) {
						pDialog.show();
					}

					@Override
					public void onFinish(int requestCode) {
						// The dialog is left alone once the activity is finishing.
						if (!isFinishing()) {
							pDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(int requestCode, int statusCode, String content) {
						Log.d("lcc", "requestCode:" + requestCode + ". content：" + content);
						try {
							JSONObject json = new JSONObject(content);
							if (!ResponseUtil.isSuccess(NearbyActivity.this, json.getString("code"),
									json.optString("message"), true)) {
								// On a failed code nothing is shown beyond what ResponseUtil does,
								// and the list keeps its old rows.
								return;
							}
							JSONObject info = json.optJSONObject("info");
							// A missing info object or contents list leaves the list empty instead
							// of failing.
							NearByList list = info == null ? null : new Gson().fromJson(info.toString(), NearByList.class);
							// Each reply replaces the list rather than adding to it.
							nearbyList.clear();
							if (list != null && list.getContents() != null) {
								nearbyList.addAll(list.getContents());
							}
							adapter.notifyDataSetChanged();
							// An empty result is told with a toast because the list shows no empty
							// view here.
							if (nearbyList.size() == 0) {
								ToastMsg("附近暂时没有人");
							}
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

	private class NearbyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return nearbyList.size();
		}

		@Override
		public Object getItem(int position) {
			return nearbyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(NearbyActivity.this).inflate(R.layout.personal_list_item, null);
				// Unused widgets are hidden once at inflation, and recycled views keep them
				// hidden.
				view.findViewById(R.id.city_all_title).setVisibility(View.GONE);
				view.findViewById(R.id.message_number).setVisibility(View.GONE);
				view.findViewById(R.id.message_arrow).setVisibility(View.GONE);
			}
			NearbyInfo info = nearbyList.get(position);
			((TextView) view.findViewById(R.id.city_name)).setText(info.getFdNickName());
			((TextView) view.findViewById(R.id.item_job)).setText(info.getDistance() + "米以内");
			// The separator line is shown above every row but the first.
			view.findViewById(R.id.letter_top_line).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			ImageView head = (ImageView) view.findViewById(R.id.itme_head);
			// Reset to the launcher icon first so a recycled row does not show the previous user's
			// avatar while the new one loads.
			head.setImageResource(R.drawable.ic_launcher);
			mAbImageLoader.display(head, info.getFdHeadImage());
			return view;
		}
	}
}
