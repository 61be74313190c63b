/*
 * Shows the user's saved items in three swipeable tabs. Each tab is a pull-to-refresh list that is
 * filled page by page from one favourites endpoint. Pulling a header resets that tab to page 1 and
 * empties its list, while pulling a footer moves to the next page; both send a request through
 * toGetInfo with a code (17, 18 or 19) that HttpListener uses to route the reply to the right
 * list, adapter and page counter. A failed or empty page steps the counter back so the same page
 * is asked for again. A slider under the tab titles animates to the selected tab, and returning
 * from a detail screen with an isRefresh flag reloads the matching tab.
 */
package com.obvera.charity.activity.my;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.util.AbLogUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.GoodsDetailActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.love.CharityDetaliActivity;
import com.obvera.charity.adapter.HelpAdapter;
import com.obvera.charity.adapter.SearchResultAdapter;
import com.obvera.charity.bean.product.ProductRow;
import com.obvera.charity.response.ProductResponse;
import com.obvera.charity.util.ResponseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏
 */
public class CollectionActivity extends BaseActivity {
	
	private ViewPager pager;
	private ImageView slider;// 动画图片
	private int bmpW;// 动画图片宽度
	/**
	 * Always 0, because initImageView subtracts bmpW from an equal screenW / 3, so the slider's
	 * resting positions are whole multiples of bmpW.
	 */
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	
	private AbPullToRefreshView charityullToRefresh,helpPullToRefresh,salePullToRefresh;
	/**
	 * Page numbers for the charity, help and sale tabs; each header refresh sets its counter to 1
	 * before the first request, and each footer load raises it before asking.
	 */
	private int currentPage1,currentPage2,currentPage3;
	private ListView charity,helpLv,saleLv;
	
	List<View> viewList = new ArrayList<View>();
	/**
	 * These lists are shared by the adapters and HttpListener, which appends each reply to them;
	 * list2 holds raw JSON maps rather than beans.
	 */
	private List<ProductRow> list1 = new ArrayList<ProductRow>();
	private List<Map<String, ?>> list2 = new ArrayList<Map<String, ?>>();
	private List<ProductRow> list3 = new ArrayList<ProductRow>();
	private SearchResultAdapter dataAdapter1,dataAdapter3;
	private HelpAdapter dataAdapter2;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		
		setNoLast();
		setBarTitle("我的收藏");
		
		initView();
        // Starts the first tab's header refresh so its page 1 loads on open; the other tabs wait
        // until they are first selected.
        charityullToRefresh.headerRefreshing();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Changing the pager item fires MyPagerChange.onPageSelected, which loads an empty tab and
		// moves the slider, so clicks and swipes behave the same.
		case R.id.collection_charity_sale:
			pager.setCurrentItem(0);
			break;
		case R.id.collection_help:
			pager.setCurrentItem(1);
			break;
		case R.id.collection_displace:
			pager.setCurrentItem(2);
			break;
			
		default:
			break;
		}
	}
	
	private void initView() {
		pager = (ViewPager) findViewById(R.id.collection_viewpager);
		slider = (ImageView) findViewById(R.id.home_goods_slider);
		((TextView) findViewById(R.id.collection_charity_sale)).setOnClickListener(this);
		((TextView) findViewById(R.id.collection_help)).setOnClickListener(this);
		((TextView) findViewById(R.id.collection_displace)).setOnClickListener(this);
		
		// Must run before initpage, because the MyPagerChange created there reads bmpW and offset
		// once, when it is built.
		initImageView();
		
		initpage();
	}
	
	
	/** A page that failed to load is asked for again by the next load. */
	private void stepPageBack(int requestCode) {
		// Codes 17, 18 and 19 are the charity, help and sale tabs, and the floor keeps a counter
		// from dropping below 1. For example, a footer load raises currentPage1 from 2 to 3; if
		// that request fails, the counter drops back to 2, so the next footer load asks for 3
		// again.
		if(requestCode == 17){
			currentPage1--;
			if(currentPage1<=0) currentPage1 = 1;
		}else if(requestCode == 18){
			currentPage2 --;
			if(currentPage2<=0) currentPage2 = 1;
		}else if(requestCode == 19){
			currentPage3 --;
			if(currentPage3<=0) currentPage3 = 1;
		}
	}

	/**
	 * mark is handed back as the requestCode of every HttpListener callback, and type chooses
	 * which collection is returned ("2" charity, "3" help, "1" sale) in pages of 20 rows.
	 */
	private void toGetInfo(final int mark,int currentpage,String type) {
		AbRequestParams params = new AbRequestParams();
		params.put("currentPage", ""+currentpage);
		params.put("pageSize", ""+20);
		params.put("type", type);
		params.put("tokenValue", application.getTokenValue());
		mAbHttpUtil.post(mark,"http://charity-app.example:8080/web-app/app/me/myFavorite.ajax", params, new HttpListener());
	}
	
	private void initpage() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view1 = inflater.inflate(R.layout.mypage_dynamic_item, null);
		View view2 = inflater.inflate(R.layout.mypage_dynamic_item, null);
		View view3= inflater.inflate(R.layout.mypage_dynamic_item, null);
		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);
		
		// All three pages share one layout, so each tab's list and pull view are found inside its
		// own inflated view below.
		pager.setAdapter(new MyPagerChangeAdapter(viewList));
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new MyPagerChange());
		
		
		charity = (ListView) view1.findViewById(R.id.dynamic_item_lv);
		charity.setDividerHeight(1);
		dataAdapter1 = new SearchResultAdapter(this, list1);
		charity.setAdapter(dataAdapter1);
		charityullToRefresh = (AbPullToRefreshView) view1.findViewById(R.id.dynamic_item_main);
		charity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CollectionActivity.this,GoodsDetailActivity.class);
				intent.putExtra("replace", "charity");
				ProductRow productRow = list1.get(position);
				intent.putExtra("productInof", productRow);
				// Request code 2 ties this detail screen's result to the charity tab in
				// onActivityResult.
				startActivityForResult(intent, 2);
			}
		});
		charityullToRefresh.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			
			@Override
			public void onFooterLoad(final AbPullToRefreshView view) {
				currentPage1++;
				toGetInfo(17,currentPage1,"2");
			}
		});
		charityullToRefresh.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// The page-1 reply is appended to whatever list1 holds, so the list is emptied
				// here to keep old rows from staying above the new ones.
				currentPage1 = 1;
				toGetInfo(17,currentPage1,"2");
				list1.clear();
				dataAdapter1.updataList(list1);
			}
		});
		
		
		
		helpLv = (ListView) view2.findViewById(R.id.dynamic_item_lv);
		helpLv.setDividerHeight(1);
		dataAdapter2 = new HelpAdapter(this, list2,false);
		helpLv.setAdapter(dataAdapter2);
		helpPullToRefresh = (AbPullToRefreshView) view2.findViewById(R.id.dynamic_item_main);
		helpLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				Intent intent = new Intent(CollectionActivity.this,CharityDetaliActivity.class);
				// The help rows are plain JSON maps, so the id is read by key and cast to String.
				intent.putExtra("charityId", (String) list2.get(position).get("id"));
				startActivityForResult(intent, 3);
			}
		});
		helpPullToRefresh.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			
			@Override
			public void onFooterLoad(final AbPullToRefreshView view) {
				currentPage2++;
				toGetInfo(18,currentPage2,"3");
			}
		});
		helpPullToRefresh.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				currentPage2 = 1;
				toGetInfo(18,currentPage2,"3");
				list2.clear();
				dataAdapter2.updataList(list2);
			}
		});
		
		
		
		saleLv = (ListView) view3.findViewById(R.id.dynamic_item_lv);
		saleLv.setDividerHeight(1);
		salePullToRefresh = (AbPullToRefreshView) view3.findViewById(R.id.dynamic_item_main);
		dataAdapter3 = new SearchResultAdapter(this, list3);
		saleLv.setAdapter(dataAdapter3);
		saleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CollectionActivity.this,GoodsDetailActivity.class);
				intent.putExtra("replace", "replace");
				ProductRow productRow = list3.get(position);
				intent.putExtra("productInof", productRow);
				// Request code 1 ties this detail screen's result back to the sale tab.
				startActivityForResult(intent, 1);
			}
		});
		salePullToRefresh.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			@Override
			public void onFooterLoad(final AbPullToRefreshView view) {
				currentPage3++;
				toGetInfo(19,currentPage3,"1");
			}
		});
		salePullToRefresh.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				currentPage3 = 1;
				toGetInfo(19,currentPage3,"1");
				list3.clear();
				dataAdapter3.updataList(list3);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the detail screen closes without setting a result, and then nothing
		// reloads.
		if(data!=null){
			//改变之后必须刷新
			boolean isRefresh = data.getBooleanExtra("isRefresh", false);
			if(isRefresh){
				if(requestCode == 1){
					// headerRefreshing resets the tab to page 1 and clears it through that tab's
					// header listener.
					salePullToRefresh.headerRefreshing();
				}else if(requestCode == 2){
					charityullToRefresh.headerRefreshing();
				}else if(requestCode == 3){
					helpPullToRefresh.headerRefreshing();
				}
			}
		}
	}
	

	private void initImageView() {

		LinearLayout.LayoutParams para;
		para = (LinearLayout.LayoutParams) slider.getLayoutParams();
		// The slider is 10 pixels high and one third of the screen wide, one tab title's width.
		para.height = 10;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		para.width = screenW / 3;
		bmpW = screenW / 3;// 动画图片宽度
		slider.setLayoutParams(para);
		offset = (screenW / 3 - bmpW) / 3;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		slider.setImageMatrix(matrix);// 设置动画初始位置
	} 
	
	
	/**
	 * viewpage滚动监听
	 */
	private class MyPagerChange implements ViewPager.OnPageChangeListener {

		/**
		 * With a 1080-pixel screen, bmpW is 360 and offset is 0, so one = 360 and two = 720: the
		 * slider's x positions for the second and third tabs.
		 */
		int one = offset * 2 + bmpW;// 页卡1 —> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			case 0:
				// A tab that is still empty is loaded the first time it is shown, which gives lazy
				// loading for the help and sale tabs.
				if (list1 == null || list1.size()<=0) {
					charityullToRefresh.headerRefreshing();
				}
				if (currIndex == 1) {
					// Each animation runs from the x position of the old tab (currIndex) to the
					// new one; tab 0's position is offset, which is 0.
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				if (list2 == null || list2.size()<=0) {
					helpPullToRefresh.headerRefreshing();
				}
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
			case 2:
				if (list3 == null || list3.size()<=0) {
					salePullToRefresh.headerRefreshing();
				}
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			}
			// currIndex is updated only after the start position has been taken from it.
			currIndex = position;
			// Without fillAfter the slider would jump back to its matrix position when the
			// animation ends.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			slider.startAnimation(animation);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

	}
	
	public class MyPagerChangeAdapter extends PagerAdapter{
		private List<View> mListViews;
		
		public MyPagerChangeAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}
		
		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so a match is an identity
			// check.
			return view==object;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup)container).removeView(mListViews.get(position));
		}
		@Override
		public void finishUpdate(View container) {
		}
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewGroup)container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}
		
	}
	
	
	private class HttpListener extends AbStringHttpResponseListener {

		@Override
		public void onStart(int requestCode) {
		}

		@Override
		public void onFinish(int requestCode) {
			// Both the header and footer spinners are stopped, because either kind of pull may
			// have started the request.
			switch (requestCode) {
			case 17:
				charityullToRefresh.onHeaderRefreshFinish();
				charityullToRefresh.onFooterLoadFinish();
				break;
			case 18:
				helpPullToRefresh.onHeaderRefreshFinish();
				helpPullToRefresh.onFooterLoadFinish();
				break;
			case 19:
				salePullToRefresh.onHeaderRefreshFinish();
				salePullToRefresh.onFooterLoadFinish();
				break;
			default:
				break;
			}
		}

		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			// content is printed to standard output as it arrives.
			System.out.println("requestCode"+requestCode+"content--->"+content);
			
			Object result = JSONComplie.json2Object(content);
			Map<String, ?> map;
			try {
				// A reply that does not parse to a map is logged and dropped, leaving the page
				// counter as it was.
				map = (Map<String, ?>) result;
			} catch (Exception e) {
				AbLogUtil.d("GoodsDetailActivity", "result no instanof Map");
				return;
			}
			
			String resultCode = (String) map.get("code");
			String message = (String) map.get("message");
			// Codes -999 and -998 clear the stored user info and open the login screen under
			// request code 709; the page counter is not stepped back.
			if(resultCode!=null && (resultCode.equals("-999") || resultCode.equals("-998"))){
				application.setInfoNull();
				ToastMsg(R.string.to_login);
				Intent intent = new Intent(CollectionActivity.this,LoginActivity.class);
				startActivityForResult(intent, 709);
				return;
			}else{
				boolean isSuccess = ResponseUtil.isSuccess(CollectionActivity.this,map, true);
				if (!isSuccess) {
					// Any other unsuccessful code steps the tab's page counter back so the page is
					// asked for again.
					stepPageBack(requestCode);
					return;
				}
			}
			
			Gson gson = new GsonBuilder().create();
			switch (requestCode) {
			case 17: {
				// The charity and sale replies are parsed a second time by Gson into
				// ProductResponse beans, while the help reply is read from the raw map.
				ProductResponse followReponse = gson.fromJson(content, new TypeToken<ProductResponse>() {
				}.getType());
				List<ProductRow> productList = followReponse.getInfo().getList().getRows();
				if (productList != null && productList.size() > 0) {
					charity.setVisibility(View.VISIBLE);
					list1.addAll(productList);
					dataAdapter1.updataList(list1);
				} else {
					AbLogUtil.d("lcc", "数据列表大小为0");
					// A toast is shown only when the tab has no rows at all; an empty later page
					// just ends paging quietly.
					if(list1.size() <=0){
						list1 = new ArrayList<ProductRow>();
						dataAdapter1.updataList(list1);
						Toast.makeText(CollectionActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					}
					// An empty page is not kept as the current one, so each further footer pull
					// asks for the same page number again.
					currentPage1 --;
					if(currentPage1<=0) currentPage1 = 1;
				}
				break;
			}
			case 18: {
				// This walks info.list.rows in the parsed map, the same path the charity and sale
				// replies take through ProductResponse.
				Map<String, ?> info = (Map<String, ?>) map.get("info");
				Map<String, ?> list = (Map<String, ?>) info.get("list");
				List<Map<String, ?>> mList = (List<Map<String, ?>>) list.get("rows");
				if (mList != null && mList.size() > 0) {
					helpLv.setVisibility(View.VISIBLE);
					list2.addAll(mList);
					dataAdapter2.updataList(list2);
				} else {
					AbLogUtil.d("lcc", "数据列表大小为0");
					if(list2.size() <=0){
						Toast.makeText(CollectionActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
						list2 = new ArrayList<Map<String, ?>>();
						dataAdapter2.updataList(list2);
					}
					currentPage2 --;
					if(currentPage2<=0) currentPage2 = 1;
				}
				break;
			}
			case 19: {
				ProductResponse followReponse = gson.fromJson(content, new TypeToken<ProductResponse>() {
				}.getType());
				List<ProductRow> productList = followReponse.getInfo().getList().getRows();
				if (productList != null && productList.size() > 0) {
					saleLv.setVisibility(View.VISIBLE);
					list3.addAll(productList);
					dataAdapter3.updataList(list3);
				} else {
					AbLogUtil.d("lcc", "数据列表大小为0");
					if(list3.size() <=0){
						Toast.makeText(CollectionActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
						list3 = new ArrayList<ProductRow>();
						dataAdapter3.updataList(list3);
					}
					currentPage3 --;
					if(currentPage3<=0) currentPage3 = 1;
				}
				break;
			}
			default:
				break;
			}
		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
			// This takes back the footer's increment, as in stepPageBack, and no toast is shown
			// once the activity is finishing.
			stepPageBack(requestCode);
			if (!CollectionActivity.this.isFinishing()) {
				ToastMsg(R.string.bad_network);
			}
		}
	}
	
}
