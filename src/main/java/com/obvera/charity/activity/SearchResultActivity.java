/*
 * Shows a paged, pull-to-refresh list of products matching a keyword, and lets the user narrow it
 * by area, category, sort order, listing type, price range and appearance grade, each picked from
 * a drop-down popup. Each pick stores its value in a field and calls headerRefreshing, which
 * reaches onHeaderRefresh; that clears the list, and toGetInfo posts every current filter field as
 * a request parameter. Footer loads advance currentPage and append the results. Request code 1
 * marks a refresh, 2 a next-page load and 3 the appearance-grade fetch, and the response handlers
 * branch on these. Area data comes from the application object, loaded by an async task when
 * absent, and a location client puts the user's city first in the area list.
 */
package com.obvera.charity.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbLogUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obvera.charity.R;
import com.obvera.charity.adapter.SearchCityAdapter;
import com.obvera.charity.adapter.SearchConditionAdapter;
import com.obvera.charity.adapter.SearchResultAdapter;
import com.obvera.charity.adapter.SearchTypeAdapter;
import com.obvera.charity.asyncTask.GetCityListAsyncTask;
import com.obvera.charity.bean.Cityinfo;
import com.obvera.charity.bean.product.ProductList;
import com.obvera.charity.bean.product.ProductRow;
import com.obvera.charity.response.ProductResponse;
import com.obvera.charity.util.ResponseUtil;
import com.obvera.charity.util.SharedUtil;
import com.obvera.charity.widget.PriceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//搜索结果页面
public class SearchResultActivity extends BaseActivity implements
		View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {

	/**
	 * Intent extra keys shared with the calling screen and with SearchActivity's result intent.
	 */
	public static final String SEARCHCOTENT = "searchContent";
	public static final String SEARCHTYPE = "searchType";
	public static final String SEARCHTYPEID = "searchTypeID";
	private String StrContent;// 上个页面Intent传过来的搜索关键字
	private String StrType;// 上个页面Intent传过来的搜索类型
	private String appearanceId;// 外观等级的id值
	/**
	 * Request code for SearchActivity; onActivityResult only handles results carrying this code.
	 */
	public static final int SEARCHCONDITION = 3;// 去搜索页面请求码
	/**
	 * Index 0 holds the located city or the locating placeholder, index 1 the whole-country entry,
	 * and provinces follow from index 2.
	 */
	private List<String> provinceList = new ArrayList<String>();// 省级集合
	private List<String> cityList = new ArrayList<String>();// 市级集合
	private List<String> countyList = new ArrayList<String>();// 县级集合
	/**
	 * Each map is read through its "fdName" (display text) and "id" (sent as categoryId) keys.
	 */
	private List<Map<String, String>> typeList = new ArrayList<Map<String, String>>();// 类别的集合
	/**
	 * Order matters: a row's position plus one becomes ordertype, so reordering these changes the
	 * sort sent to the server.
	 */
	private List<String> lastsendList = new ArrayList<String>();// 最新发布的集合
	private List<ProductRow> dataList = new ArrayList<ProductRow>();// 装载查询数据的集合

	private SearchTypeAdapter typeAdapter;// 类别适配器
	private SearchResultAdapter dataAdapter;// 装载数据的适配器
	private SearchConditionAdapter lastsendAdapter;// 最新发布的适配器
	private SearchCityAdapter areaProvinceAdapter;// 地区省级适配器
	private SearchCityAdapter areaCityAdapter;// 地区市级适配器
	private SearchCityAdapter areaCountyAdapter;// 地区县级适配器
	private TextView areaTv;
	private TextView typeTv;
	private TextView lastsendTv;
	private TextView filterTv;
	private RelativeLayout areaLayout;
	private RelativeLayout typeLayout;
	private RelativeLayout lastsendLayout;
	private RelativeLayout filterLayout;
	private PopupWindow areaWindow;// 地区的窗口
	private PopupWindow typeWindow;// 商品类型的窗口
	private PopupWindow lastsendWindow;// 最新发布的窗口
	private PopupWindow filerWiodow;// 筛选窗口
	private Drawable showdrawable;// 用来更换下拉箭头方向的绘素图
	private Drawable dismissdrawable;// 用来更换下拉箭头方向的绘素图
	private AbPullToRefreshView pullToRefreshView;// 列表刷新控件
	private TextView noGoodsTv;// 列表为空的时候的显示TextView
	private ListView dataLv;// 装载数据的列表
	private TextView inputEt;// 搜索内容
	private ImageView searchDelect;// 显示搜索内容是否删除
	private int screenHeight;
	private ImageView backView;
	Button replaceBtn;// 筛选出更换的按钮
	Button charityBtn;// 筛选出捐赠的按钮
	ListView filterLv;// 显示筛选项的按钮
	private FilterAdapter filterAdapter;
	/**
	 * Only the adapter's starting data; updataView later swaps the adapter's list for the fetched
	 * appearance grades.
	 */
	List<Map<String, String>> filterlist = new ArrayList<Map<String, String>>();// 筛选按钮的内容的类别

	/**
	 * "1" when the replace button is active, "2" for the charity button, null when neither is;
	 * sent as "type".
	 */
	private String type;// 商品的类型
	private String categoryId;// 商品分类编号
	PriceView lowpricePv;// 填写筛选最低价
	PriceView heithtricePv;// 填写筛选最高价
	private String minPrice;// 筛选的最低价
	private String maxPrice;// 筛选的最高价

	/**
	 * 1-based. Header refresh resets it to 1, footer load increments it, and a failed footer load
	 * rolls it back.
	 */
	private int currentPage = 1;
	private int pageSize = 20;

	/**
	 * "1", "2" or "3", matching the three sort rows in lastsendList.
	 */
	private String ordertype = "1";// 排置的顺序，传递给后台的类别值，提交到后台查询用的依据
	private LocationClient mLocationClient;
	private BDLocationListener mLocationListener;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	/**
	 * Stays as this placeholder until a location arrives; the area list refuses to select an entry
	 * that starts with "定位中".
	 */
	private String localCity = "定位中..";// 定位到的城市
	/**
	 * Null means no area filter; the whole-country entry is cleared to null when picked, and is
	 * also skipped in toGetInfo.
	 */
	private String selectCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		actionBar.hide();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The area popup's height is half of this value.
		screenHeight = dm.heightPixels;

		// Shares the application's category list rather than building its own.
		typeList = application.typeList;
		lastsendList.add("最新发布");
		lastsendList.add("价格最低");
		lastsendList.add("价格最高");
		// Order matters: initView reads the keyword and type set by initIntentData, and
		// initPopupWindow creates filterAdapter and areaProvinceAdapter, which the next steps use
		// at once.
		initIntentData();
		initView();
		initPopupWindow();

		// Reuses appearance grades cached by an earlier fetch; otherwise toGetnew fetches and
		// caches them.
		if (application.earanceList != null) {
			filterAdapter.updataView(application.earanceList);
		} else {
			toGetnew();
		}

		// 初始化城市数据
		if (application.allCityList == null) {
			// CityLoaded runs the same province setup as the else branch once the task finishes.
			new GetCityListAsyncTask(this, new CityLoaded()).execute();
		} else {
			// Same steps as CityLoaded.loadisFinsh: prepend the located city and the whole-country
			// entry, refresh the list, then start locating.
			provinceList = application.getProvince_list();// 获取全部省
			// 第一项为当地城市，第二项为全国
			provinceList.add(0, localCity);
			provinceList.add(1, "全国");

			System.out.println("daxia--->" + provinceList.size());
			areaProvinceAdapter.updataView(provinceList);
			initLocationData();
		}
		// 初始话当地城市数据
		selectCity = SharedUtil.getString(this, "SELECTCITY");
		// Only a non-blank saved city is shown; it becomes the initial area filter.
		if (selectCity != null && !selectCity.trim().equals("")) {
			areaTv.setText(selectCity);
		}

		// Starts the first load through onHeaderRefresh.
		pullToRefreshView.headerRefreshing();
	}

	// 获取刷新筛选的数据
	private void toGetnew() {
		// Request code 3 with no parameters. On success the grades are read from
		// info.appearanceList.rows, cached in application.earanceList and shown in the filter
		// popup. The failure callback is empty, so the grade list then stays as it was.
		mAbHttpUtil.post(3, "http://shop.example:8080/web-app/app/index/queryAppearance.ajax",
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int requestCode, int statusCode, String content) {
						Log.d("lcc", "content--->" + content);
						Object result = JSONComplie.json2Object(content);
						Map<String, Object> map;
						try {
							// If the parsed result is not a Map, the cast throws, and the handler
							// logs and returns.
							map = (Map<String, Object>) result;
						} catch (Exception e) {
							AbLogUtil.d("searchResult", "result no instanof Map");
							return;
						}
						if (ResponseUtil.isSuccess(SearchResultActivity.this,
								map)) {
							Map<String, Object> info = (Map<String, Object>) map
									.get("info");
							Map<String, Object> appearanceList = (Map<String, Object>) info
									.get("appearanceList");
							List<Map<String, String>> list = (List<Map<String, String>>) appearanceList
									.get("rows");
							application.earanceList = list;
							filterAdapter.updataView(list);
						}
					}

					@Override
					public void onStart(int requestCode) {
						// The isFinishing checks keep the dialog from being shown or dismissed on
						// a closing activity.
						if (!isFinishing())
							pDialog.show();
					}

					@Override
					public void onFinish(int requestCode) {
						if (!isFinishing())
							pDialog.dismiss();
					}

					@Override
					public void onFailure(int requestCode, int statusCode, String content,
							Throwable error) {

					}
				});
	}

	// 初始化上个页面传过来的值
	private void initIntentData() {
		Intent intent = getIntent();
		StrContent = intent.getStringExtra(SEARCHCOTENT);
		StrType = intent.getStringExtra(SEARCHTYPE);
		// May be null, meaning no category filter.
		categoryId = intent.getStringExtra(SEARCHTYPEID);

		AbLogUtil.d(this, "搜索结果页面收到的值：StrContent=" + StrContent + ".  StrType="
				+ StrType);
	}

	private void initView() {
		areaLayout = (RelativeLayout) findViewById(R.id.result_area);
		typeLayout = (RelativeLayout) findViewById(R.id.result_type);
		lastsendLayout = (RelativeLayout) findViewById(R.id.result_lastsend);
		filterLayout = (RelativeLayout) findViewById(R.id.result_filter);
		areaTv = (TextView) findViewById(R.id.result_tv_area);
		typeTv = (TextView) findViewById(R.id.result_tv_type);
		backView = (ImageView) findViewById(R.id.back_iv);
		inputEt = (TextView) findViewById(R.id.search_et);
		searchDelect = (ImageView) findViewById(R.id.search_delect);
		searchDelect.setOnClickListener(this);
		inputEt.setOnClickListener(this);
		// The clear icon is shown only when a keyword was passed in.
		if (StrContent != null) {
			inputEt.setText(StrContent);
			searchDelect.setVisibility(View.VISIBLE);
		} else {
			searchDelect.setVisibility(View.GONE);
		}
		if (StrType != null) {
			typeTv.setText(StrType);
		}
		lastsendTv = (TextView) findViewById(R.id.result_tv_lastsend);
		filterTv = (TextView) findViewById(R.id.result_tv_filter);
		noGoodsTv = (TextView) findViewById(R.id.result_no_goods);
		pullToRefreshView = (AbPullToRefreshView) findViewById(R.id.result_mPullRefreshView);
		dataLv = (ListView) findViewById(R.id.result_lv);

		areaLayout.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		lastsendLayout.setOnClickListener(this);
		filterLayout.setOnClickListener(this);
		backView.setOnClickListener(this);
		// 设置装载数据的列表
		dataAdapter = new SearchResultAdapter(this, dataList);
		dataLv.setAdapter(dataAdapter);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterLoadListener(this);

		dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SearchResultActivity.this,
						GoodsDetailActivity.class);
				// An fdType of "1" opens the detail screen in replace mode; any other value opens
				// it in charity mode.
				if (dataList.get(position).getFdType().equals("1")) {
					intent.putExtra("replace", "replace");
				} else {
					intent.putExtra("replace", "charity");
				}
				ProductRow pr = dataList.get(position);
				intent.putExtra("productInof", pr);
				startActivity(intent);
			}
		});

	}

	// 定位获取用户所在城市
	private void initLocationData() {
		mLocationClient = application.mLocationClient;

		// The listener is kept in a field so onDestroy can unregister it from the shared client.
		mLocationClient.registerLocationListener(mLocationListener = new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				localCity = location.getCity();
				if (localCity != null) {
					AbLogUtil.d(SearchResultActivity.this, "定位到的城市："
							+ localCity);

					if (provinceList.size() > 0) {
						// Overwrites the placeholder at index 0. The two trailing spaces are
						// removed by trim in toGetInfo before the city is sent.
						provinceList.set(0, localCity + "  ");
					} else {
						provinceList.add(localCity);
					}
					if (areaProvinceAdapter != null) {
						areaProvinceAdapter.notifyDataSetChanged();
					}

					// Stops after the first city is found, so the 1000 ms repeat in InitLocation
					// ends; while getCity returns null the client keeps running.
					mLocationClient.stop();

				}
			}

		});
		// Options are set before start so that the first request already uses them.
		InitLocation();
		mLocationClient.start();
	}

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType("gcj02");
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000ms
		// Address data is required for location.getCity() to return a city.
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	// 返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result, such as when the user backs out of the search screen, leaves every filter
		// unchanged.
		if (data != null) {
			switch (requestCode) {
			case SEARCHCONDITION:
				// The keyword is replaced even when the extra is missing, so a null result clears
				// the keyword sent in later requests.
				StrContent = data.getStringExtra(SEARCHCOTENT);
				if (StrContent != null) {
					inputEt.setText(StrContent);
				}
				if (StrContent != null && !StrContent.equals("")) {
					searchDelect.setVisibility(View.VISIBLE);
				} else {
					searchDelect.setVisibility(View.GONE);
				}

				// Reloads from page 1 with the new keyword.
				pullToRefreshView.headerRefreshing();
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		showdrawable = null;
		dismissdrawable = null;
		if (mLocationClient != null && mLocationListener != null) {
			// Unregisters because the location client belongs to the application and outlives this
			// activity.
			mLocationClient.unRegisterLocationListener(mLocationListener);
		}
		super.onDestroy();

	}

	private void initDrawable() {
		showdrawable = getResources().getDrawable(R.drawable.window_show);
		// Bounds must be set because setCompoundDrawables draws using the drawable's own bounds.
		showdrawable.setBounds(0, 0, showdrawable.getMinimumWidth(),
				showdrawable.getMinimumHeight());
		dismissdrawable = getResources().getDrawable(R.drawable.window_dismiss);
		dismissdrawable.setBounds(0, 0, dismissdrawable.getMinimumWidth(),
				dismissdrawable.getMinimumHeight());
	}

	private void initPopupWindow() {
		initDrawable();
		initAreaWindow();
		initTypeWindow();
		initLastsendWindow();
		initFilterdWindow();
	}

	private void initAreaWindow() {
		// The area popup takes half the screen height to fit its three lists.
		int height = screenHeight / 2;
		View popView = LayoutInflater.from(this).inflate(
				R.layout.search_result_area, null);
		areaWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				height);
		areaWindow.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.home_bg)));
		final ListView provinceLv = (ListView) popView
				.findViewById(R.id.search_area_lv1);
		final ListView cityLv = (ListView) popView.findViewById(R.id.search_area_lv2);
		final ListView countyLv = (ListView) popView
				.findViewById(R.id.search_area_lv3);
		areaProvinceAdapter = new SearchCityAdapter(SearchResultActivity.this,
				provinceList, "", 0,
				getResources().getColor(R.color.selectcity),
				getResources().getColor(R.color.white));
		areaCityAdapter = new SearchCityAdapter(SearchResultActivity.this,
				cityList, "", 1, getResources().getColor(R.color.selectcity),
				getResources().getColor(R.color.unselect2city));
		areaCountyAdapter = new SearchCityAdapter(SearchResultActivity.this,
				countyList, "", 2,
				getResources().getColor(R.color.selectcity),
				getResources().getColor(R.color.unselect3city));
		provinceLv.setAdapter(areaProvinceAdapter);
		cityLv.setAdapter(areaCityAdapter);
		countyLv.setAdapter(areaCountyAdapter);

		// The city and county columns stay hidden until a parent entry is tapped.
		cityLv.setVisibility(View.INVISIBLE);
		countyLv.setVisibility(View.INVISIBLE);

		provinceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String province = provinceList.get(position);
				// Positions 0 and 1 (located city, whole country) are final choices and close the
				// popup. Provinces open their city column instead.
				if (position < 2) {
					if (provinceList.get(position).startsWith("定位中")) {
						ToastMsg("请稍后还在定位中...");
						return;
					}
					areaWindow.dismiss();
					areaTv.setText(provinceList.get(position));
					selectCity = provinceList.get(position);
					// Picking the whole country removes the area filter.
					if (selectCity.equals("全国")) {
						selectCity = null;
					}
					pullToRefreshView.headerRefreshing();
				} else {
					// Cities of the tapped province are looked up by its name in the application's
					// map.
					HashMap<String, ArrayList<String>> cityHashMap = application.city_map;
					// 点击省级List,获得省级子级市级list
					cityList = cityHashMap.get(provinceList
							.get(position));
					areaCityAdapter.setParentCity(province);
					areaCityAdapter.updataView(cityList);

					cityLv.setVisibility(View.VISIBLE);
					countyLv.setVisibility(View.INVISIBLE);
				}
				// The tapped row is highlighted in both branches, including when the placeholder
				// is refused.
				areaProvinceAdapter.setSelect(province);
			}

		});
		cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 stands for the whole parent province; other rows are offset by one,
				// e.g. position 3 reads cityList.get(2).
				if (position != 0) {
					HashMap<String, ArrayList<Cityinfo>> countMap = application.couny_map;
					ArrayList<Cityinfo> countList = countMap.get(cityList
							.get(position - 1));
					// countyList is cleared and refilled in place, so the county adapter keeps the
					// same list instance.
					countyList.clear();
					for (int i = 0; i < countList.size(); i++) {
						countyList.add(countList.get(i).getCity_name());
					}

					String cityString = cityList.get(position - 1);
					areaCountyAdapter.setParentCity(cityString);
					areaCountyAdapter.updataView(countyList);

					areaCityAdapter.setSelect(cityString);
					countyLv.setVisibility(View.VISIBLE);

				} else {
					areaWindow.dismiss();
					// Filters by the parent province name, while the label shows it with the "全"
					// prefix.
					areaTv.setText("全" + areaCityAdapter.getParentCity());
					selectCity = areaCityAdapter.getParentCity();
					pullToRefreshView.headerRefreshing();

					areaCityAdapter.setSelect(areaCityAdapter.getParentCity());

				}
			}
		});

		countyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 picks the whole parent city; other positions are offset by one, e.g.
				// position 1 reads countyList.get(0).
				if (position == 0) {
					areaWindow.dismiss();
					areaTv.setText("全" + areaCountyAdapter.getParentCity());
					selectCity = areaCountyAdapter.getParentCity();
					pullToRefreshView.headerRefreshing();
					areaCountyAdapter.setSelect(areaCountyAdapter
							.getParentCity());
				} else {
					areaWindow.dismiss();
					areaTv.setText(countyList.get(position - 1));
					areaCountyAdapter.setSelect(countyList.get(position - 1));
					selectCity = countyList.get(position - 1);
					pullToRefreshView.headerRefreshing();
				}
			}
		});

		areaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Each popup's dismiss listener turns the arrow back to the closed state.
				areaTv.setCompoundDrawables(null, null, dismissdrawable, null);
			}
		});
	}

	private void initTypeWindow() {
		View popView = LayoutInflater.from(this).inflate(R.layout.listview_only,
				null);
		typeWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		typeWindow.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.home_bg)));
		typeAdapter = new SearchTypeAdapter(SearchResultActivity.this,
				typeList, StrType);
		typeAdapter.setSearchType(true);
		ListView listview = (ListView) popView.findViewById(R.id.listView);
		listview.setAdapter(typeAdapter);
		listview.setBackgroundColor(getResources().getColor(R.color.white));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				typeWindow.dismiss();
				// Position 0 is the all-categories row and clears categoryId; other rows are
				// offset by one, e.g. position 1 reads typeList.get(0).
				if (position == 0) {
					StrType = "全部分类";
					categoryId = null;
				} else {
					StrType = typeList.get(position - 1).get("fdName");
					categoryId = typeList.get(position - 1).get("id");
				}

				typeTv.setText(StrType);
				typeAdapter.setSelect(StrType);
				pullToRefreshView.headerRefreshing();

			}
		});
		typeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				typeTv.setCompoundDrawables(null, null, dismissdrawable, null);
			}
		});

	}

	private void initLastsendWindow() {
		View popView = LayoutInflater.from(this).inflate(R.layout.listview_only,
				null);
		lastsendWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lastsendWindow.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.home_bg)));
		lastsendAdapter = new SearchConditionAdapter(this, lastsendList, "");

		ListView listview = (ListView) popView.findViewById(R.id.listView);
		listview.setAdapter(lastsendAdapter);
		listview.setBackgroundColor(getResources().getColor(R.color.white));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				lastsendTv.setText(lastsendList.get(position));
				lastsendAdapter.setSelect(lastsendList.get(position));
				lastsendWindow.dismiss();
				// Converts the row to the server sort code: position 0 "最新发布" becomes "1", and
				// position 2 "价格最高" becomes "3".
				ordertype = "" + (position + 1);
				pullToRefreshView.headerRefreshing();

			}
		});
		lastsendWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				lastsendTv.setCompoundDrawables(null, null, dismissdrawable,
						null);
			}
		});
	}

	private void initFilterdWindow() {
		View popView = LayoutInflater.from(this).inflate(R.layout.search_filter,
				null);
		filerWiodow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Transparent background, so the filter layout's own background shows.
		filerWiodow.setBackgroundDrawable(new ColorDrawable(0));
		replaceBtn = (Button) popView.findViewById(R.id.search_filter_replace);
		charityBtn = (Button) popView.findViewById(R.id.search_filter_chaity);
		filterLv = (ListView) popView.findViewById(R.id.search_filter_listview);
		lowpricePv = (PriceView) popView.findViewById(R.id.search_filter_lowprice);
		heithtricePv = (PriceView) popView
				.findViewById(R.id.search_filter_heightprice);

		replaceBtn.setOnClickListener(this);
		charityBtn.setOnClickListener(this);
		TextView completeTv = (TextView) popView
				.findViewById(R.id.search_filter_complete);
		completeTv.setOnClickListener(this);
		filterAdapter = new FilterAdapter("",filterlist);
		filterLv.setAdapter(filterAdapter);
		// Any dismissal, including a tap outside the popup, reloads the list. Prices are only read
		// by the complete button, so other dismissals keep the old prices.
		filerWiodow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				pullToRefreshView.headerRefreshing();
				filterTv.setCompoundDrawables(null, null, dismissdrawable, null);
			}

		});

	}

	private void showAreaWindow(PopupWindow popupWindow) {
		// Focusable so the popup takes touches and key events while open. It is anchored below the
		// select_line view, 2 px down.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.showAsDropDown(findViewById(R.id.select_line), 0, 2);
		Drawable dw = getResources().getDrawable(R.color.home_bg);
		popupWindow.setBackgroundDrawable(dw);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_et:
		// Both the keyword text and the clear icon open SearchActivity for a result; the icon does
		// not clear the keyword by itself.
		case R.id.search_delect:
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("searchCondition", true);
			startActivityForResult(intent, SEARCHCONDITION);
			break;
		case R.id.back_iv:
			finish();
			break;
		case R.id.result_area:
			showAreaWindow(areaWindow);
			areaTv.setCompoundDrawables(null, null, showdrawable, null);
			break;
		case R.id.result_type:
			showAreaWindow(typeWindow);
			typeTv.setCompoundDrawables(null, null, showdrawable, null);
			break;
		case R.id.result_lastsend:
			showAreaWindow(lastsendWindow);
			lastsendTv.setCompoundDrawables(null, null, showdrawable, null);
			break;
		case R.id.result_filter:
			showAreaWindow(filerWiodow);
			filterTv.setCompoundDrawables(null, null, showdrawable, null);
			break;
		case R.id.search_filter_replace:
			// Acts as a toggle: tapping the active type clears it, and otherwise this type
			// replaces the other.
			if (type != null && type.equals("1")) {
				typeNoBg();
				type = null;
			} else {
				changeTypeBg(replaceBtn);
				type = "1";
			}
			break;
		case R.id.search_filter_chaity:
			if (type != null && type.equals("2")) {
				typeNoBg();
				type = null;
			} else {
				changeTypeBg(charityBtn);
				type = "2";
			}
			break;
		case R.id.search_filter_complete:
			// Prices are read before dismiss, because the dismiss listener starts the request that
			// sends them.
			minPrice = lowpricePv.getPrice();
			maxPrice = heithtricePv.getPrice();
			filerWiodow.dismiss();
			break;
		}
	}

	private void changeTypeBg(Button btn) {
		// Resets both buttons first so that only the chosen one stays highlighted.
		typeNoBg();
		btn.setBackgroundResource(R.drawable.button_yellow_roud_shape);
	}

	private void typeNoBg() {
		charityBtn.setBackgroundResource(R.drawable.button_write_roud_shape);
		replaceBtn.setBackgroundResource(R.drawable.button_write_roud_shape);
	}

	// 加载更多的监听
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		pullToRefreshView.setVisibility(View.VISIBLE);
		noGoodsTv.setVisibility(View.GONE);
		// The next page is requested with code 2, so a failure can roll this increment back.
		currentPage++;
		toGetInfo(2);
	}

	// 网络请求
	private void toGetInfo(final int ayncTask) {
		AbRequestParams params = new AbRequestParams();
		// Every current filter field is sent. selectCity is the only one left out on a condition.
		params.put("inputValue", StrContent);
		params.put("type", type);
		params.put("currentPage", currentPage + "");
		params.put("pageSize", "20");
		// The whole-country entry and null both mean no position parameter; trim removes the
		// spaces added to the located city.
		if (selectCity != null&& !selectCity.equals("全国")) {
			params.put("position", selectCity.trim());
		}
		params.put("categoryId", categoryId);
		params.put("minPrice", minPrice);
		params.put("maxPrice", maxPrice);
		params.put("ordertype", ordertype);
		params.put("appearanceId", appearanceId);
		Log.d("lcc",
				"请求内容："
						+ AbJsonUtil.toJson(params.getUrlParams()));
		// The caller's code (1 refresh, 2 next page) is passed as the request code and comes back
		// in every callback.
		mAbHttpUtil.post(ayncTask, "http://shop.example:8080/web-app/app/index/searchProduct.ajax", params,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart(int requestCode) {

					}

					@Override
					public void onFinish(int requestCode) {
						if (!isFinishing()) {
							// Both refresh indicators are finished whichever one started the
							// request.
							pullToRefreshView.onHeaderRefreshFinish();
							pullToRefreshView.onFooterLoadFinish();
						}

					}

					@Override
					public void onFailure(int requestCode, int statusCode, String content,
							Throwable error) {
						// Rolls back the page advanced by onFooterLoad, so the next footer load
						// asks for the same page again.
						if (requestCode == 2) {
							currentPage--;
						}
						// The empty view replaces the list only when nothing has loaded at all; a
						// failed next page keeps the rows already shown.
						if (!isFinishing() && dataList.size() <= 0) {
							pullToRefreshView.setVisibility(View.GONE);
							noGoodsTv.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(int requestCode, int statusCode, String content) {
						Log.d("lcc", "content---->" + content);
						// Responses that arrive after the activity starts closing are ignored.
						if (isFinishing()) {
							return;
						}

						if (requestCode == 1 || requestCode == 2) {
							// 使用谷歌的gson加载
							GsonBuilder builder = new GsonBuilder();
							Gson gson = builder.create();
							ProductResponse productResponse = gson.fromJson(
									content, new TypeToken<ProductResponse>() {
									}.getType());
							ProductList product = productResponse.getInfo()
									.getProductList();
							// 数据列表为空
							if (product.getRows() == null) {
								AbLogUtil.d("lcc", "数据列表为空");
								return;
							}
							List<ProductRow> productList = product.getRows();
							// An empty page shows the no-goods text only when no rows have loaded
							// at all. On a later page it just stops adding rows.
							if (productList.size() <= 0) {
								AbLogUtil.d("lcc", "数据列表大小为0");
								if (dataList.size() <= 0) {
									pullToRefreshView.setVisibility(View.GONE);
									noGoodsTv.setVisibility(View.VISIBLE);
									dataAdapter.updataList(dataList);
								}
							} else {
								// Rows are appended, so the list is correct only because
								// onHeaderRefresh clears it before page 1 is requested.
								dataList.addAll(productList);
								dataLv.setVisibility(View.VISIBLE);
								dataAdapter.updataList(dataList);
							}
						}
					}

				});
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		pullToRefreshView.setVisibility(View.VISIBLE);
		noGoodsTv.setVisibility(View.GONE);
		// Resets the page and clears rows before the request, so the success handler's append
		// builds a fresh list.
		currentPage = 1;
		dataList.clear();
		toGetInfo(1);

	}

	// ==================================省市县============================
	class CityLoaded implements GetCityListAsyncTask.LoadFinshListener {

		@Override
		public void loadisFinsh() {
			// Runs after the async city load fills the application's lists, then repeats the
			// province setup done in onCreate.
			provinceList = application.getProvince_list();// 有内容了
			// 第一项为当地城市，第二项为全国
			provinceList.add(0, localCity);
			provinceList.add(1, "全国");

			System.out.println("daxia--->" + provinceList.size());
			areaProvinceAdapter.updataView(provinceList);

			initLocationData();
		}
	}

	// ====================================筛选menu===================================
	private class FilterAdapter extends BaseAdapter {
		/**
		 * The id of the selected appearance grade. An empty string, or any id not in the list,
		 * means no button is highlighted.
		 */
		private String showId;
		private List<Map<String, String>> list;

		public FilterAdapter(String showId, List<Map<String, String>> list) {
			this.showId = showId;
			this.list = list;
		}

		public void updataView(List<Map<String, String>> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public void updataBg(String showId) {
			this.showId = showId;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (list == null) {
				return 0;
			}
			// Two grades share each row, so the row count is rounded up, e.g. 5 grades give 3
			// rows.
			double m = Double.valueOf(list.size()) / 2;
			return (int) Math.ceil(m);
		}

		@Override
		public Object getItem(int position) {
			return list.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			Button btn1;
			Button btn2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(SearchResultActivity.this)
						.inflate(R.layout.filter_item, null);
				vh.btn1 = (Button) convertView.findViewById(R.id.search_filter1);
				vh.btn2 = (Button) convertView.findViewById(R.id.search_filter2);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// 元素个数为奇数时最后一行只有一个按钮
			boolean hasSecond = position * 2 + 1 < list.size();
			final String id1 = list.get(position * 2).get("id");
			final String id2 = hasSecond ? list.get(position * 2 + 1).get("id") : null;
			vh.btn1.setText(list.get(position * 2).get("fdName"));
			if (hasSecond) {
				vh.btn2.setVisibility(View.VISIBLE);
				vh.btn2.setText(list.get(position * 2 + 1).get("fdName"));
			} else {
				vh.btn2.setVisibility(View.INVISIBLE);
			}
			// The tags record each button's selection state, which the click listeners below read
			// to decide between selecting and clearing.
			vh.btn1.setTag("noselect");
			vh.btn2.setTag("noselect");
			// 判断该标签应该是背景颜色和状态
			if (id1.equals(showId)) {
				vh.btn1.setBackgroundResource(R.drawable.button_yellow_roud_shape);
				vh.btn1.setTag("select");
			} else {
				vh.btn1.setBackgroundResource(R.drawable.button_write_roud_shape);
				vh.btn1.setTag("noselect");
			}
			// 判断该标签应该是背景颜色和状态
			if (id2 != null && id2.equals(showId)) {
				vh.btn2.setBackgroundResource(R.drawable.button_yellow_roud_shape);
				vh.btn2.setTag("select");
			} else {
				vh.btn2.setBackgroundResource(R.drawable.button_write_roud_shape);
				vh.btn2.setTag("noselect");
			}

			vh.btn1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the selected grade clears appearanceId. Tapping any other grade
					// selects it, and redrawing with the new showId leaves only that button
					// highlighted.
					if (((String) v.getTag()).equals("select")) {
						appearanceId = null;
						filterAdapter.updataBg("");
					} else {
						appearanceId = id1;
						filterAdapter.updataBg(appearanceId);
					}
				}
			});

			vh.btn2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((String) v.getTag()).equals("select")) {
						appearanceId = null;
						filterAdapter.updataBg("");
					} else {
						appearanceId = id2;
						filterAdapter.updataBg(appearanceId);
					}

				}
			});
			return convertView;
		}

	}

}
