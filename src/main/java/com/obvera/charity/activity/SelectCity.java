/*
 * Lets the user pick a city and returns it to the caller with result code 2 under the extra
 * "SELECTCITY", then finishes. Choices come from a header of fixed shortcut cities and the
 * device's current city, or from a full city list that can be filtered by prefix. The city list is
 * taken from the application object, or loaded by GetCityListAsyncTask, whose callback fills the
 * lists. Location uses the application's shared LocationClient: a listener is registered in
 * initData and removed in onDestroy, updates stop in onStop and after the first city is found, and
 * they restart on return if no city was found yet.
 */
package com.obvera.charity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbAppUtil;
import com.ab.util.AbLogUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obvera.charity.R;
import com.obvera.charity.adapter.SelectCityAdapter;
import com.obvera.charity.asyncTask.GetCityListAsyncTask;
import com.obvera.charity.bean.Cityinfo;

import java.util.ArrayList;
import java.util.List;

public class SelectCity extends BaseActivity {
	  private ListView cityLv;
	  private EditText searchEt;
	  private LocationClient mLocationClient;
	  private BDLocationListener mLocationListener;
	  private  LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	  private View headView;
	  private TextView locationTv,actionFirst,actionCenter;
	  private LinearLayout actionSecond;
	  private ImageView actionLast,delectSearch;
	  /**
	   * totallist is set to the application's city list itself; showlist is a separate list filled
	   * by addAll, so filtering it never changes totallist.
	   */
	  private List<Cityinfo> totallist=new ArrayList<Cityinfo>();
	  private List<Cityinfo> showlist=new ArrayList<Cityinfo>();
	  /**
	   * Returned as is when a shortcut id falls through to the default branch.
	   */
	  private String strCity="厦门";
	  /**
	   * Stays empty until a location result reports a city, and the location shortcut is refused
	   * until then.
	   */
	  private String loacationCity="";
	  private int headviewHeight=0;
	  @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectcity);
		setNoLast();
		setBarTitle("城市");
		initView();
		initData();
		// A null city list means it has not been fetched yet; CityLoaded fills the list view when
		// the task finishes.
		if (application.allCityList==null) {
			new GetCityListAsyncTask(this, new CityLoaded()).execute();
		}else {
			totallist=application.allCityList;
			showlist.clear();
			showlist.addAll(totallist);
			cityLv.setAdapter(new SelectCityAdapter(this, showlist));
		}
		
		
	}
	  @Override
	protected void onStop() {
		// 停止时关闭定位
		mLocationClient.stop();
		super.onStop();
	}
	  @Override
	protected void onRestart() {
		super.onRestart();
		// onStop stopped the client, so it is started again only while no city has been found.
		if (loacationCity.equals("")) {
			mLocationClient.start();
			mLocationClient.requestLocation();
		}
	}
	  @Override
	protected void onDestroy() {
		mLocationClient.unRegisterLocationListener(mLocationListener);
		super.onDestroy();
	}
	  /**
	   * Maps a clicked shortcut to a city name and returns it. Without a location fix, the
	   * location shortcut shows a toast and returns early, so the screen stays open.
	   */
	  public void myClick(View v){
		  switch (v.getId()) {
			case R.id.city_country:
				strCity="全国";
				break;
			case R.id.city_location:
				if (loacationCity.equals("")) {
					ToastMsg("请稍后还在定位中...");
					return;
				}else {
					strCity=loacationCity;
				}
				
				break;
			case R.id.city_beijing:
				strCity="北京";
				break;
			case R.id.city_shanghai:
				strCity="上海";
				break;
			case R.id.city_chongqing:
				strCity="重庆";
				break;
			case R.id.city_guangzhou:
				strCity="广州";
				break;
			case R.id.city_shenzhen:
				strCity="深圳";
				break;
			case R.id.city_xiamen:
				strCity="厦门";
				break;
			default:
				break;
			}
		  setSelectResult(strCity);
	  }
	  private void setSelectResult(String m){
		  Intent intent=new Intent(this,HomePageActivity.class);
		  intent.putExtra("SELECTCITY", m);
		  this.setResult(2, intent);
		  finish();
	  }
	private void initView(){
		cityLv=(ListView) findViewById(R.id.city_listView);
		searchEt=(EditText) findViewById(R.id.city_et_serach);
		delectSearch=(ImageView) findViewById(R.id.search_delect);
		headView=LayoutInflater.from(this).inflate(R.layout.select_city_head, null);
		locationTv=(TextView) headView.findViewById(R.id.city_location);
		// The header takes list position 0, and the item click handler subtracts it when mapping a
		// row to showlist.
		cityLv.addHeaderView(headView);
		delectSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchEt.setText("");
			}
		});
		// Gaining focus on the clear icon also hides the soft keyboard and empties the search
		// text.
		delectSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					AbAppUtil.closeSoftInput(SelectCity.this);
					searchEt.setText("");
				}
				
			}
		});
		cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// With the header present, position 0 is the header and is ignored, so position 3
				// maps to showlist index 2; without it, positions map directly.
				if (cityLv.getHeaderViewsCount()==0) {
					Cityinfo personal=showlist.get(position);
					String cityName=personal.getCity_name();
					setSelectResult(cityName);
				}else {
					if (position!=0) {
						Cityinfo personal=showlist.get(position-1);
						String cityName=personal.getCity_name();
						setSelectResult(cityName);
					}
				}
				
			}
		});
		
		searchEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String text=searchEt.getText().toString();
				showlist.clear();
				// Whitespace-only text counts as empty and restores the full list and header;
				// otherwise cities whose names start with the untrimmed text are kept.
				if (!text.trim().equals("")) {
				 
				 delectSearch.setVisibility(View.VISIBLE);
				 for (int i = 0; i < totallist.size(); i++) {
					  Cityinfo personal=totallist.get(i);
					  if (personal.getCity_name().startsWith(text)) {
						showlist.add(personal);
					}
				  }
					 // The shortcut header is hidden while filtering, so only matching cities are
					 // listed.
					 cityLv.removeHeaderView(headView);
					 cityLv.setAdapter(new SelectCityAdapter(SelectCity.this, showlist));
				}else {
					showlist.addAll(totallist);
					// The adapter is removed before the header is added back, since older ListView
					// versions accept header views only while no adapter is set.
					cityLv.setAdapter(null);
					if (cityLv.getHeaderViewsCount()==0) {
						cityLv.addHeaderView(headView);
					}
					cityLv.setAdapter(new SelectCityAdapter(SelectCity.this, showlist));
					delectSearch.setVisibility(View.GONE);
				}
			}
		});
		headView.findViewById(R.id.city_country).setOnFocusChangeListener(new ViewFocusListener());
		headView.findViewById(R.id.city_location).setOnFocusChangeListener(new ViewFocusListener());
		headView.findViewById(R.id.city_beijing).setOnFocusChangeListener(new ViewFocusListener());
		headView.findViewById(R.id.city_shanghai).setOnFocusChangeListener(new ViewFocusListener());
		headView.findViewById(R.id.city_chongqing).setOnFocusChangeListener(new ViewFocusListener());
		headView.findViewById(R.id.city_guangzhou).setOnFocusChangeListener(new ViewFocusListener());
		headView.findViewById(R.id.city_shenzhen).setOnFocusChangeListener(new ViewFocusListener());
		headView.findViewById(R.id.city_xiamen).setOnFocusChangeListener(new ViewFocusListener());
	}
	private void initData(){
		 mLocationClient = application.mLocationClient;
		mLocationClient.registerLocationListener(mLocationListener=new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			String strCity=location.getCity();
			// Results without a city are ignored, so periodic scans continue; the first one with a
			// city fills the header label and stops the client.
			if (strCity!=null) {
				AbLogUtil.d(SelectCity.this,"选择城市定位到的城市："+strCity);
				locationTv.setText("  "+strCity);
				loacationCity=strCity;
				mLocationClient.stop();
			}
			

		}
		   });
		InitLocation();
		mLocationClient.start();
		mLocationClient.requestLocation();
	}
	/**
	 * A city name is only present in results when address information is requested. Scans repeat
	 * every 1000 ms until a city arrives.
	 */
	private void InitLocation(){
		   LocationClientOption option = new LocationClientOption();
		   option.setLocationMode(tempMode);//设置定位模式
		   
		   option.setCoorType("gcj02");//返回的定位结果使用gcj02坐标
		   int span=1000;
		   option.setScanSpan(span);//设置发起定位请求的间隔时间为1000ms
		   option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		   mLocationClient.setLocOption(option);
		}
	class CityLoaded implements GetCityListAsyncTask.LoadFinshListener{

		@Override
		public void loadisFinsh(){
			// Runs when the async task has filled the application's city list, and shows that list
			// in full.
			totallist=application.allCityList;
			showlist.clear();
			showlist.addAll(totallist);
			cityLv.setAdapter(new SelectCityAdapter(SelectCity.this, showlist));
		}
	}
	private class ViewFocusListener implements View.OnFocusChangeListener{

		/**
		 * Gaining focus on a shortcut selects it and returns it, the same as clicking it in
		 * myClick.
		 */
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				switch (v.getId()) {
				case R.id.city_country:
					strCity="全国";
					break;
				case R.id.city_location:
					if (loacationCity.equals("")) {
						ToastMsg("请稍后还在定位中...");
						return;
					}else {
						strCity=loacationCity;
					}
					break;
				case R.id.city_beijing:
					strCity="北京";
					break;
				case R.id.city_shanghai:
					strCity="上海";
					break;
				case R.id.city_chongqing:
					strCity="重庆";
					break;
				case R.id.city_guangzhou:
					strCity="广州";
					break;
				case R.id.city_shenzhen:
					strCity="深圳";
					break;
				case R.id.city_xiamen:
					strCity="厦门";
					break;
				default:
					break;
				}
			   setSelectResult(strCity);
			}
		}
		
	}

}
