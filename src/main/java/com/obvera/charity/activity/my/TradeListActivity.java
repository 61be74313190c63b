/*
 * Shows the signed-in user's trade history as a paged, pull-to-refresh list, with an optional
 * drop-down filter by trade type. Pull gestures and the filter call toGetInfo, which posts a
 * paging request tagged with a request code: 40 for the donation list and 41 for the trade list.
 * HttpListener routes each reply by that code into list1 or list2 and their adapters. It also
 * moves the page counter back when a load fails or returns no rows. initView builds a two-page
 * ViewPager with a sliding tab indicator holding both lists. initView2 binds only the trade list
 * straight from the activity layout, and onCreate uses that path.
 */
package com.obvera.charity.activity.my;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.util.AbLogUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.love.CharityDetaliActivity;
import com.obvera.charity.adapter.SelectTypeAdapter;
import com.obvera.charity.adapter.TradeDonadeAdapter;
import com.obvera.charity.util.ResponseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的交易记录 首页
 */
public class TradeListActivity extends BaseActivity {

	/**
	 * Left offset of the tab indicator in pixels, set by initImageView and read when MyPagerChange
	 * is built.
	 */
	private int offset = 0;
	/**
	 * Indicator width in pixels: half the screen width.
	 */
	private int bmpW;
	/**
	 * Index of the page shown last; onPageSelected uses it to pick the start point of the
	 * indicator animation.
	 */
	private int currIndex = 0;
	private ImageView slider;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private ViewPager pager;
	/**
	 * Pages given to MyPagerChangeAdapter, in tab order: donations first, then trades.
	 */
	List<View> viewList = new ArrayList<View>();
	//慈善列表
	private TradeDonadeAdapter dataAdapter1;
	private AbPullToRefreshView charityullToRefresh;
	
	private ListView charity;
	/**
	 * Last donation page requested; 1-based once a refresh has run.
	 */
	private int currentPage1;
	/**
	 * All donation rows loaded so far; each page's rows are appended to it.
	 */
	private List<Map<String, String>> list1=new ArrayList<Map<String,String>>();
	private TextView donateMoney;
	//其他交易记录
	private TradeDonadeAdapter dataAdapter2;
	private AbPullToRefreshView helpPullToRefresh;
	
	private ListView helpLv;
	/**
	 * Last trade-log page requested; kept at 1 or more after any failed or empty load.
	 */
	private int currentPage2;
	private List<Map<String, String>> list2=new ArrayList<Map<String,String>>();
	
	private TextView typeTv;
	/**
	 * Labels for the filter pop-up, filled once on the first pre-draw; entry 0 is the "no filter"
	 * label.
	 */
	private List<String> typeList= new ArrayList<String>();
	
	private PopupWindow typeWindow;
	/**
	 * Server trade type to filter by, equal to the chosen pop-up row minus one; -1 means no
	 * tradeType parameter is sent.
	 */
	private int typePosition=-1;
	/**
	 * Guards the pre-draw listener, which fires before every frame, so the labels and the pop-up
	 * are built only once.
	 */
	private boolean hasMeasured = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_mylist);
		setNoLast();
		setBarTitle("交易记录");
		// Only the trade list is bound here; the donation page and the tab indicator are not built
		// on this path.
		initView2();
		// Starts the first load by running the header-refresh listener, which requests page 1.
		helpPullToRefresh.headerRefreshing();
	}

	
	/**
	 * Tab taps select the matching pager page, and the type label opens the filter pop-up; the
	 * pager exists only when initView has run.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.collection_charity_sale:
			pager.setCurrentItem(0);
			break;
		case R.id.collection_help:
			pager.setCurrentItem(1);
			break;
		case R.id.collection_displace:
			pager.setCurrentItem(2);
			break;
		case R.id.trade_type:
			showWindow();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Binds the trade list, its filter label and its pull listeners from the activity's own
	 * layout.
	 */
	private void initView2(){
		helpLv = (ListView) findViewById(R.id.dynamic_item_lv);
		dataAdapter2 = new TradeDonadeAdapter(this,list2,2);
		helpLv.setAdapter(dataAdapter2);
		helpPullToRefresh = (AbPullToRefreshView) findViewById(R.id.dynamic_item_main);
		typeTv = (TextView) findViewById(R.id.trade_type);
		typeTv.setOnClickListener(this);
		
		helpLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Map<String, String> map = list2.get(position);                                                       
				String fdTradeType = map.get("fdTradeType");
				// Types "0" and "1" have no detail screen, so taps on them do nothing.
				if(!fdTradeType.equals("0") && !fdTradeType.equals("1")){
					 // Type "3" rows link to a user, so fdLinkId is opened as someone else's
					 // profile page.
					 if(fdTradeType.equals("3")){
						 String useId= map.get("fdLinkId");
						 Intent intent = new Intent(TradeListActivity.this, MyPageActivity.class);
						 intent.putExtra("ismyself", false);
						 intent.putExtra("userId", useId);
						 startActivityForResult(intent, 1);
					 }else{
						 String orderId=map.get("fdOrderId");
						 // Rows without an order id are not opened.
						 if(orderId==null || orderId.equals("")) return;
						 Intent intent = new Intent(TradeListActivity.this, OrderDetailActivity.class);
						 intent.putExtra("orderId", orderId);
						 startActivityForResult(intent, 1);
					 }	 
				}
			}
		});

		ViewTreeObserver vto = typeTv.getViewTreeObserver();
		vto.addOnPreDrawListener(new OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The width is only known once layout has run, so the pop-up is built here so it
				// can match the label's width.
				if(!hasMeasured){
					typeList.add("  分类");
					typeList.add("  充值");
					typeList.add("  余额转出");
					typeList.add("  购买");
					typeList.add("  求助收入");
					typeList.add("  退款");
			        typeTv.getMeasuredHeight();
			        //得到控件的宽度
			        int width = typeTv.getMeasuredWidth();
					initWindow(width);
					hasMeasured=true;
				}
		        // Returning true lets the pending frame draw.
		        return true;
			}
		});
		
		helpPullToRefresh.setOnFooterLoadListener(new OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				// Asks for the next page; stepPageBack or the empty-rows branch moves the counter
				// back if nothing arrives.
				currentPage2++;
				toGetInfo(41, currentPage2,"/me/myTradeLog.ajax", 2);
			}
		});

		helpPullToRefresh.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {

				// Resets paging and re-enables load-more, which may have been switched off when an
				// earlier result came back short.
				currentPage2 = 1;
				helpPullToRefresh.setLoadMoreEnable(true);
				toGetInfo(41, currentPage2,"/me/myTradeLog.ajax",2);
				// Drops the old rows so page 1 of the new request replaces them rather than being
				// appended.
				list2.clear();
				dataAdapter2.updataView(list2);
			}

		});
	}
	

	/**
	 * Builds the tabbed layout; initImageView must run before initpage because MyPagerChange
	 * copies offset and bmpW when it is constructed.
	 */
	private void initView(){
		pager = (ViewPager) findViewById(R.id.collection_viewpager);
		slider = (ImageView) findViewById(R.id.home_goods_slider);
		tv1 = (TextView) findViewById(R.id.collection_charity_sale);
		tv1.setOnClickListener(this);
		tv1.setText("我捐献的");
		tv2 = (TextView) findViewById(R.id.collection_help);
		tv2.setOnClickListener(this);
		tv2.setText("交易记录");
		tv3 = (TextView) findViewById(R.id.collection_displace);
		tv3.setOnClickListener(this);
		tv3.setText("我买的");
		// The third tab is hidden, so only the two pages in viewList can be reached by tapping.
		tv3.setVisibility(View.GONE);
		initImageView();
		initpage();
	}
	
	/** A page that failed to load is asked for again by the next load. */
	private void stepPageBack(int requestCode) {
		// Decrements the counter of the list that made the request, but never below 1. For
		// example, a failed load of trade page 3 leaves currentPage2 at 2, so the next footer load
		// asks for page 3 again.
		if(requestCode==40){
			currentPage1--;
			if(currentPage1<=0) currentPage1=1;
		}else if(requestCode==41){
			currentPage2--;
			if(currentPage2<=0) currentPage2=1;
		}
	}

	/**
	 * Posts a paging request of 20 rows per page for the current token; mark comes back as the
	 * requestCode in HttpListener and so selects the list that receives the rows.
	 */
	private void toGetInfo(int mark,int currentpage,String url,int type){
		AbRequestParams params = new AbRequestParams();
	    params.put("currentPage", currentpage+"");
	    params.put("pageSize", "20");
	    params.put("tokenValue", application.getTokenValue());
	    // Only trade-log requests (type 2) carry the filter. For example, choosing pop-up row 2
	    // sets typePosition to 1, so tradeType "1" is sent.
	    if(type ==2 && typePosition != -1){
	    	// typePosition+1 is the pop-up row the user tapped, so this logs its label.
	    	Log.d("lcc","typePosition==>"+typePosition+". 选择的是===>"+typeList.get(typePosition+1));
	    	params.put("tradeType", ""+typePosition);
	    }
		mAbHttpUtil.post(mark, "http://app-server.example:8080/web-app/app"+url, params, new HttpListener());
	}
	
	/**
	 * Inflates both pages, attaches them to the pager and binds each page's list, adapter and pull
	 * listeners from inside its own view.
	 */
	private void initpage(){
		viewList.clear();
		LayoutInflater inflater = LayoutInflater.from(this);
		View view1 = (View) inflater.inflate(R.layout.trade_list_donate, null);
		View view2 = (View) inflater.inflate(R.layout.trade_mylist,null);
		viewList.add(view1);
		viewList.add(view2);
		
		pager.setAdapter(new MyPagerChangeAdapter(viewList));
		pager.setCurrentItem(0);
		// Built after initImageView, so the indicator step sizes inside MyPagerChange use the
		// measured screen width.
		pager.setOnPageChangeListener(new MyPagerChange());
		//慈善列表
		charity = (ListView) view1.findViewById(R.id.dynamic_item_lv);
		donateMoney = (TextView) view1.findViewById(R.id.list_donate_money);
		dataAdapter1 = new TradeDonadeAdapter(this,list1,1);
		charity.setAdapter(dataAdapter1);
		charityullToRefresh = (AbPullToRefreshView) view1.findViewById(R.id.dynamic_item_main);
		
		// Opens the charity detail screen for the tapped donation, passing its subject name as the
		// title and fdHelp as the id.
		charity.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TradeListActivity.this, CharityDetaliActivity.class);
				Map<String, String> map = list1.get(position);
				intent.putExtra("barTitle", map.get("fdSubjectName"));
				intent.putExtra("charityId", map.get("fdHelp"));
				startActivity(intent);	
			}
		});
		
		charityullToRefresh.setOnFooterLoadListener(new OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				currentPage1++;
				toGetInfo(40, currentPage1,"/me/myContributeHistory.ajax",1);
			}
		});

		charityullToRefresh.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				
				currentPage1 = 1;
				charityullToRefresh.setLoadMoreEnable(true);
				toGetInfo(40, currentPage1,"/me/myContributeHistory.ajax",1);
				list1.clear();
				dataAdapter1.updataView(list1);
			}
		});

		//其他交易记录
		helpLv = (ListView) view2.findViewById(R.id.dynamic_item_lv);
		dataAdapter2 = new TradeDonadeAdapter(this,list2,2);
		helpLv.setAdapter(dataAdapter2);
		helpPullToRefresh = (AbPullToRefreshView) view2.findViewById(R.id.dynamic_item_main);
		typeTv = (TextView) view2.findViewById(R.id.trade_type);
		typeTv.setOnClickListener(this);
		
		helpLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Map<String, String> map = list2.get(position);                                                       
				String fdTradeType = map.get("fdTradeType");
				// Same routing as in initView2, except that the order id is read from fdLinkId and
				// is not checked for emptiness.
				if(!fdTradeType.equals("0") && !fdTradeType.equals("1")){
					 if(fdTradeType.equals("3")){
						 String useId= map.get("fdLinkId");
						 Intent intent = new Intent(TradeListActivity.this, MyPageActivity.class);
						 intent.putExtra("ismyself", false);
						 intent.putExtra("userId", useId);
						 startActivityForResult(intent, 1);
					 }else{
						 String orderId=map.get("fdLinkId");
						 Intent intent = new Intent(TradeListActivity.this, OrderDetailActivity.class);
						 intent.putExtra("orderId", orderId);
						 startActivityForResult(intent, 1);
					 }	 
				}
			}
		});

		ViewTreeObserver vto = typeTv.getViewTreeObserver();
		vto.addOnPreDrawListener(new OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if(!hasMeasured){
					typeList.add("分类");
					typeList.add("余额转出");
					typeList.add("充值");
					typeList.add("购买");
					typeList.add("求助收入");
					typeList.add("退款");
			        typeTv.getMeasuredHeight();
			        //得到控件的宽度
			        int width = typeTv.getMeasuredWidth();
					initWindow(width);
					hasMeasured=true;
				}
		        return true;
			}
		});
		
		helpPullToRefresh.setOnFooterLoadListener(new OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				currentPage2++;
				toGetInfo(41, currentPage2,"/me/myTradeLog.ajax", 2);
			}
		});

		helpPullToRefresh.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {

				currentPage2 = 1;
				helpPullToRefresh.setLoadMoreEnable(true);
				toGetInfo(41, currentPage2,"/me/myTradeLog.ajax",2);
				list2.clear();
				dataAdapter2.updataView(list2);
			}

		});
	}

	/**
	 * Handles replies for both lists; requestCode 40 goes to the donation list and 41 to the trade
	 * list.
	 */
	private class HttpListener extends AbStringHttpResponseListener {
		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			
			String resultMsg;
			System.out.println("requestCode"+requestCode+"content--->"+content);
			Object result = JSONComplie.json2Object(content);
			Map<String, ?> map;
			// If the parsed reply is not a Map, it is logged and dropped and the lists stay
			// unchanged.
			try {
				map = (Map<String, ?>) result;
			} catch (Exception e) {
				AbLogUtil.d("GoodsDetailActivity", "result no instanof Map");
				return;
			}
			String resultCode = (String) map.get("code");
			resultMsg = (String) map.get("message");
			//判断掉线的操作
			if (resultCode != null && (resultCode.equals("-999") || resultCode.equals("-998"))) {
					application.setInfoNull();
					ToastMsg(R.string.to_login);
					Intent intent = new Intent(TradeListActivity.this,LoginActivity.class);
					startActivityForResult(intent, 1);
				return;
			}
			// When ResponseUtil rejects the reply, the page counter moves back so the same page is
			// asked for on the next load.
			if (!ResponseUtil.isSuccess(TradeListActivity.this, map,true)) {
				stepPageBack(requestCode);
				return;
			}
			switch (requestCode) {
			case 40:
				// Rows sit at info.list.rows, and the donation total sits at info.sumMoney.
				Map<String, ?> map2= (Map<String, ?>) map.get("info");
				Map<String, ?> map22= (Map<String, ?>) map2.get("list");
				List<Map<String, String>> mapList= (List<Map<String, String>>)map22.get("rows");
				if(mapList == null || mapList.size() <=0){
					AbLogUtil.d("lcc","数据列表大小为0");
					// An empty first page shows "no data"; an empty later page shows "no more
					// data".
					if(list1.size()<=0){
						 list1= new ArrayList<Map<String,String>>();
						 dataAdapter1.updataView(list1);
						 Toast.makeText(TradeListActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					}else{
					   Toast.makeText(TradeListActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
					}
					// An empty page does not count as loaded, so the counter moves back with a
					// floor of 1.
					currentPage1--;
					if(currentPage1<=0) currentPage1=1;
					return;
				}
				String sumMoney = (String) map2.get("sumMoney");
				// A missing total is shown as zero.
				if(sumMoney == null) sumMoney="0";
				donateMoney.setText(" ￥"+sumMoney);
				charity.setVisibility(View.VISIBLE);
				list1.addAll(mapList);
				// Load-more is switched off when the whole list holds fewer than 20 rows, so a
				// short first page ends paging.
				if(list1.size()<20) charityullToRefresh.setLoadMoreEnable(false);
				dataAdapter1.updataView(list1);
				break;
			case 41:
				Map<String, ?> maph= (Map<String, ?>) map.get("info");
				Map<String, ?> map23= (Map<String, ?>) maph.get("list");
				List<Map<String, String>> mapList2= (List<Map<String, String>>)map23.get("rows");
				if(mapList2 == null || mapList2.size() <=0){
					AbLogUtil.d("lcc","数据列表大小为0");
					if(list2.size()<=0){
						Toast.makeText(TradeListActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
						list2= new ArrayList<Map<String,String>>();
						dataAdapter2.updataView(list2);
					}else{
					     Toast.makeText(TradeListActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
					}
					currentPage2--;
					if(currentPage2<=0) currentPage2=1;
					return;
				}
				helpLv.setVisibility(View.VISIBLE);
				list2.addAll(mapList2);
				// The same 20-row rule as the donation list, checked against all trade rows loaded
				// so far.
				if(list2.size()<20) helpPullToRefresh.setLoadMoreEnable(false);
				dataAdapter2.updataView(list2);
				break;
			default:
				break;
			}
		}

		@Override
		public void onStart(int requestCode) {
		}			
		
		@Override
		public void onFinish(int requestCode) {
			// Runs after success or failure and stops both the header and footer indicators of the
			// list that made the request.
			if(requestCode==40){
				charityullToRefresh.onHeaderRefreshFinish();
				charityullToRefresh.onFooterLoadFinish();
			}else if(requestCode==41){
				helpPullToRefresh.onHeaderRefreshFinish();
				helpPullToRefresh.onFooterLoadFinish();
			}
		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
			// A network failure moves the page counter back so the same page can be asked for
			// again.
			stepPageBack(requestCode);
		}
	}
	
	/**
	 * Builds the filter pop-up once, w pixels wide to match the type label, listing typeList.
	 */
	private void initWindow(int w){
		//初始化popupWindow
		View popView = LayoutInflater.from(this).inflate(R.layout.listview_only, null);
        popView.setBackgroundResource(R.drawable.typ_widow_bg);
        popView.setPadding(1, 1, 1, 1);
		typeWindow = new PopupWindow(popView, w,ViewGroup.LayoutParams.WRAP_CONTENT);
		typeWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.home_bg)));
		
		ListView lv=(ListView) popView.findViewById(R.id.listView);
		lv.setAdapter(new SelectTypeAdapter(this,typeList));
		lv.setDivider(null);
		
		lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id)
            {
            	typeTv.setText(typeList.get(position));
            	// Row 0 is the "no filter" label, so subtracting one turns it into -1, and the
            	// other rows become 0-based trade types.
            	typePosition = position-1;
            	SelectTypeAdapter adapter = (SelectTypeAdapter) lv.getAdapter();
            	// Tells the adapter which row is chosen.
            	adapter.updataView(position);
            	typeWindow.dismiss();
                // Reloads the trade list from page 1 with the new filter through the
                // header-refresh listener.
                helpPullToRefresh.headerRefreshing();
            }
		});
	}
	
	/**
	 * 在分类按钮下方弹出分类选择窗口
	 */
	private void showWindow() {
		// Shows the pop-up 1 pixel below the type label, left-aligned with it.
		typeWindow.showAsDropDown(typeTv, 0, 1);
		typeWindow.setFocusable(true); 
		typeWindow.setOutsideTouchable(false); 
		typeWindow.dismiss(); 
		typeWindow.showAsDropDown(typeTv, 0, 1); 		
	}
	
	/**
	 * Moves the tab indicator on each page change and starts a load when the newly shown list is
	 * still empty.
	 */
	private class MyPagerChange implements OnPageChangeListener{

		/**
		 * Step sizes are fixed when this listener is built. For example, on a 1080-pixel screen
		 * bmpW is 540 and offset is 0, so one is 540 and two is 1080.
		 */
		int one = offset * 2 + bmpW;
		int two = one * 2;
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				// The first visit to a page with no rows triggers its initial refresh.
				if(list1==null || list1.size()<=0)
				     charityullToRefresh.headerRefreshing();
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				if(list2==null || list2.size()<=0) 
				     helpPullToRefresh.headerRefreshing();
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			}
			currIndex = arg0;
			// Fill-after keeps the indicator at its end position once the 300 ms slide finishes.
			animation.setFillAfter(true);
			animation.setDuration(300);
			slider.startAnimation(animation);
			
		}
		
	}
	
	/**
	 * 初始化动画效果Image
	 */
	private void initImageView() {
		// Sizes the tab indicator to 10 pixels high and half the screen wide, and shifts its image
		// right by offset.
		LinearLayout.LayoutParams para;
		para = (LinearLayout.LayoutParams) slider.getLayoutParams();
		para.height = 10;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		para.width = screenW / 2;;
		bmpW = screenW / 2;
		slider.setLayoutParams(para);
		// Because bmpW equals half the screen, offset is 0. For example, 1080 gives (540 − 540) /
		// 2 = 0.
		offset = (screenW / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		slider.setImageMatrix(matrix);
	}
	
	/**
	 * Serves the prebuilt page views; each view is its own key object.
	 */
	public class MyPagerChangeAdapter extends PagerAdapter {

		private List<View> mListViews;

		public MyPagerChangeAdapter(List<View> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是我们的页卡，这样比较方便。
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity check, matching instantiateItem, which returns the page view itself as its
			// key.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewGroup) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		/**
		 * Adds the page view to the pager container at index 0 and returns that view as its key.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewGroup) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}
	}
}
