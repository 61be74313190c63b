/*
 * Shows two paged lists of the signed-in user's contacts, the users they follow (tab 0, request
 * 14) and their fans (tab 1, request 15), each paged in pages of 20 through its own
 * pull-to-refresh view. Pulling the header resets a tab's page counter to 1 and empties its list.
 * Pulling the footer advances the counter. HttpListener appends returned rows, or rolls the
 * counter back when a request fails or returns nothing. Following a fan (request 26) and changes
 * reported back from a profile screen mark the other tab stale, so it reloads when selected. The
 * accumulated change flag is handed back to the caller as the MYTOUPDATA result extra.
 */
package com.obvera.charity.activity.my;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.adapter.FansAdapter;
import com.obvera.charity.util.ResponseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FansActivity extends BaseActivity {
	
	/**
	 * Pull-to-refresh wrapper of the follow tab (tab 0), paired with the charity list view and
	 * list1.
	 */
	private AbPullToRefreshView charityullToRefresh;
	private ListView lv3;
	private ViewPager pager;
	private int bmpW;// 动画图片宽度
	/**
	 * Left inset of the slider image. initImageView makes it ((screenW / 2) - bmpW) / 2, which is
	 * always 0 because bmpW is screenW / 2.
	 */
	private int offset = 0;
	/**
	 * Tab the slider currently sits under; onPageSelected reads it to pick the animation's start x
	 * and then overwrites it.
	 */
	private int currIndex=0;
	private ImageView slider;
	private TextView tv1, tv2, tv3;
	private ListView helpLv;
	private AbPullToRefreshView helpPullToRefresh;
	/**
	 * Last page requested for the follow list. It is 1-based: a header refresh resets it to 1, and
	 * every failed or empty load steps it back, never below 1.
	 */
	private int currentPage1 = 1;
	private int currentPage2 = 1;
	private ListView charity;
	/**
	 * Extra key under which the follow-state-changed flag is returned to the caller with result
	 * code 1.
	 */
	public static final String MYTOUPDATA="toupdataView";
	List<View> viewList = new ArrayList<View>();
	private boolean isAttentionUpdata=false;//关注列表是否更新过
	private boolean isFansUpdata=false;//粉丝列表是否更新过
	/**
	 * Rows shown in the follow tab. The adapter is given this same list, and header refreshes
	 * clear it in place rather than replacing it.
	 */
	List<Map<String, String>> list1 = new ArrayList<Map<String, String>>();
	List<Map<String, String>> list2 = new ArrayList<Map<String, String>>();
	private FansAdapter fansAdapter;
	private FansAdapter attentionAdapter;
	/**
	 * Becomes true once a follow succeeds here or a profile screen reports a change, and is never
	 * reset.
	 */
	private boolean istoUpdata=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		setNoLast();
		setBarTitle("粉丝&关注");

			// initView must run before the extra is read, because both branches use the pager and
			// the refresh views it creates.
			initView();
			String whichPage=getIntent().getStringExtra("WHICH");
			// Selecting page 1 fires onPageSelected, which loads the empty fans list. Page 0 is
			// already current, so it fires no page event and must be refreshed by hand.
			if(whichPage!=null && whichPage.equals("topangeTwo")){
				pager.setCurrentItem(1);
			}else{
				charityullToRefresh.headerRefreshing();
			}
		
	}
	
	/**
	 * Posts the follow-list request for currentPage1 as request 14. The caller sets the page
	 * number first, and the reply is handled in HttpListener.
	 */
	private void toGetAttention(){
		AbRequestParams params = new AbRequestParams();
		params.put("currentPage", currentPage1+"");
		params.put("pageSize", "20");
		params.put("tokenValue", application.getTokenValue());
		mAbHttpUtil.post(14,
				"http://charity.example:8080/web-app/app/me/myAttention.ajax", params,
				new HttpListener());
		
	}
	
	private void toFans(){
		AbRequestParams params = new AbRequestParams();
		params.put("currentPage", currentPage2+"");
		params.put("pageSize", "20");
		params.put("tokenValue", application.getTokenValue());
		mAbHttpUtil.post(15,
				"http://charity.example:8080/web-app/app/me/myFans.ajax", params,
				new HttpListener());
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The action-bar back button returns the same result as onBackPressed.
		case R.id.actionbar_first:
			Intent intent=new Intent();
			intent.putExtra(MYTOUPDATA, istoUpdata);
			setResult(1,intent);
			finish();
			break;
		case R.id.collection_charity_sale:
			pager.setCurrentItem(0);
			break;
		case R.id.collection_help:
			pager.setCurrentItem(1);
		
			break;
		case R.id.collection_displace:
			pager.setCurrentItem(2);
		
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Result code 1 carries istoUpdata so the caller can tell whether follow state changed
		// while this screen was open.
		Intent intent=new Intent();
		intent.putExtra(MYTOUPDATA, istoUpdata);
		setResult(1,intent);
		finish();
		super.onBackPressed();
	}

	private void initView() {
		
		pager = (ViewPager) findViewById(R.id.collection_viewpager);
		slider = (ImageView) findViewById(R.id.home_goods_slider);
		tv1 = (TextView) findViewById(R.id.collection_charity_sale);
		tv1.setOnClickListener(this);
		tv1.setText("我的关注");
		tv2 = (TextView) findViewById(R.id.collection_help);
		tv2.setOnClickListener(this);
		tv2.setText("我的粉丝");
		tv3 = (TextView) findViewById(R.id.collection_displace);
		tv3.setOnClickListener(this);
		tv3.setText("我买的");
		tv3.setVisibility(View.GONE);
		// This order is required: MyPagerChange copies offset and bmpW into its own fields when it
		// is constructed in initpage. If it were built before initImageView ran, both slide
		// distances would be 0.
		initImageView();
		initpage();
	}

	private void initpage() {
	
		LayoutInflater inflater = LayoutInflater.from(this);
		View view1 = inflater.inflate(R.layout.mypage_dynamic_item, null);
		View view2 = inflater.inflate(R.layout.mypage_dynamic_item, null);
		inflater.inflate(R.layout.mypage_dynamic_item, null);
		// 将View存装到List中
		viewList.add(view1);
		viewList.add(view2);
		// 初始化ViewPage
		pager.setAdapter(new MyPagerChangeAdapter(viewList));
		
		// The pager starts on page 0, so this call does not trigger onPageSelected.
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new MyPagerChange());

		charity = (ListView) view1.findViewById(R.id.dynamic_item_lv);
		// Both tabs share FansAdapter but hold separate backing lists: list2 for fans and list1
		// for follows.
		fansAdapter=new FansAdapter(this, list2, mAbImageLoader);
		attentionAdapter=new FansAdapter(this, list1, mAbImageLoader);
		charity.setAdapter(attentionAdapter);
		charity.setDividerHeight(1);
		charityullToRefresh = (AbPullToRefreshView) view1
				.findViewById(R.id.dynamic_item_main);
		charity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			
				Intent intent=new Intent(FansActivity.this,MyPageActivity.class);
				intent.putExtra("ismyself", false);
				// The row position indexes list1 directly. Request code 1 routes the profile
				// screen's answer to onActivityResult.
				intent.putExtra("userId", list1.get(position).get("id"));
				startActivityForResult(intent, 1);
				
			}
		});
		
		charityullToRefresh.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
					
					@Override
					public void onFooterLoad(AbPullToRefreshView view) {
						// The counter advances before the request is sent. HttpListener undoes the
						// step if the page fails or comes back empty.
						currentPage1++;
						toGetAttention();
					}
				});

		charityullToRefresh.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
					
					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// The list is cleared after the post is issued, so rows from the new first
						// page are appended to an empty list.
						currentPage1 = 1;
						toGetAttention();
						list1.clear();
						attentionAdapter.upadaView(list1);
					}
				});
		helpLv = (ListView) view2.findViewById(R.id.dynamic_item_lv);
		helpLv.setAdapter(fansAdapter);
		helpLv.setDividerHeight(1);
		helpPullToRefresh = (AbPullToRefreshView) view2
				.findViewById(R.id.dynamic_item_main);
		helpLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			
				Intent intent=new Intent(FansActivity.this,MyPageActivity.class);
				intent.putExtra("ismyself", false);
				intent.putExtra("userId", list2.get(position).get("id"));
				startActivityForResult(intent, 1);
				
			}
		});
		helpPullToRefresh.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
					
					@Override
					public void onFooterLoad(AbPullToRefreshView view) {
						// The fans tab uses the same counter advance and rollback as the follow
						// tab, with currentPage2 and request 15.
						currentPage2++;
						toFans();
					}
				});
		
		helpPullToRefresh.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
					
					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						currentPage2 = 1;
						toFans();
						list2.clear();
						fansAdapter.upadaView(list2);
					}
				});
	}

	  /**
	   * 关注粉丝列表中指定位置的用户
	   * @param position 粉丝列表中的位置
	   */
	  public void attenttion(int position){
		  Log.d("lcc", "to attention who");
		  // The target user id comes from the fans row at this position.
		  String attentionUserId=list2.get(position).get("id");
			AbRequestParams params = new AbRequestParams();
			params.put("attentionUserId", attentionUserId);
			params.put("tokenValue", application.getTokenValue());
			mAbHttpUtil.post(26,
					"http://charity.example:8080/web-app/app/me/attention.ajax", params,
					new HttpListener());
			// The row's status is set to "1" locally before any reply arrives. The reply for
			// request 26 only redraws the fans adapter to show it.
			list2.get(position).put("status", "1");
	  }


	/**
	 * Pages are the prebuilt views in the list. Each view is itself the page key, so
	 * isViewFromObject can compare by identity.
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
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView(mListViews.get(position));// 删除页卡
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, int position) { // 这个方法用来实例化页卡
			((ViewGroup) container).addView(mListViews.get(position), 0);// 添加页卡

			return mListViews.get(position);
		}

	}

	private void initImageView() {

		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) slider
				.getLayoutParams();

		// The slider is 10 px tall and half the screen wide, one tab's width.
		para.height = (int) 10;
		// 获取分辨率宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		para.width = (int) (screenW / 2);
		bmpW = (screenW / 2);
		slider.setLayoutParams(para);

		// Example: with screenW 1080, bmpW is 540 and offset is (540 - 540) / 2 = 0.
		offset = ((screenW / 2) - bmpW) / 2;

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		slider.setImageMatrix(matrix);// 将动画位置设置到初始位置

	}

	private class MyPagerChange implements ViewPager.OnPageChangeListener {
		/**
		 * With screenW 1080 and offset 0, one is 540 (tab 1's x) and two is 1080.
		 */
		int one = offset * 2 + bmpW;
		int two = one * 2;

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			case 0:
				// A tab reloads when it has no rows or has been marked stale by a follow change.
				// The reload comes from the header refresh this call starts.
				if(list1.size()<=0||isAttentionUpdata)        
					charityullToRefresh.headerRefreshing();
				// The animation starts from the previous tab's x and ends at this tab's x. For
				// example, going from tab 1 to tab 0 slides from 540 to 0.
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				if(list2.size()<=0||isFansUpdata)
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
			// The old index must be read above before being replaced here. setFillAfter then keeps
			// the slider at its end position.
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			slider.startAnimation(animation);
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is used both for profile screens and for the login screen, so a null
		// result intent is skipped.
		if(requestCode==1){
			if(data==null) return;
			boolean isChange=data.getBooleanExtra("isCHangeAttention", false);
			if(isChange){
				istoUpdata=isChange;
				int currentIndex=pager.getCurrentItem();
				// The tab being viewed refreshes at once, while the other tab is only flagged so
				// it reloads when next selected.
				if(currentIndex==0){
					charityullToRefresh.headerRefreshing();
					isFansUpdata=true;
				}else{
					helpPullToRefresh.headerRefreshing();
					isAttentionUpdata=true;
				}
				
			}
		}
	}

	
	private class HttpListener extends AbStringHttpResponseListener {
		
		// 获取数据成功会调用这里
		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			System.out.println("requestCode" + requestCode + "content--->"
					+ content); // 打印服务器返回的String字符串
			Object result = JSONComplie.json2Object(content);
			

			Map<String, ?> map = null;
			String resultCode;
			try {
				// A reply that is not a Map throws here and is only logged.
				map = (Map<String, ?>) result;
			} catch (Exception e) {
				AbLogUtil.d("GoodsDetailActivity", "result no instanof Map"); // 打印日志
				return;
			}
			// When this check fails, the page step made by a footer load is undone, so the same
			// page is requested again next time.
			if (!ResponseUtil.isSuccess(FansActivity.this, map, true)) {
				//false的时候，没有登陆，没网络，等异常
				if (requestCode == 14) {
					currentPage1--;
					if (currentPage1 <= 0)
						currentPage1 = 1;
				}
				else if (requestCode == 15) {
					currentPage2--;
					if (currentPage2 <= 0)
						currentPage2 = 1;
				}
				return;
			}
			
			resultCode=(String) map.get("code");
			String resultMsg=(String) map.get("message");
			// Code "-999" clears the stored user info and sends the user to the login screen
			// instead of touching the lists.
			if (resultCode != null && resultCode.equals("-999")) { // 需要重新登录
				application.setInfoNull();
				Toast.makeText(FansActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
				Intent intent=new Intent(FansActivity.this,LoginActivity.class);
				startActivityForResult(intent, 1);
				return;
			}else{
				
				switch (requestCode) {
				case 14: // 我的关注
					
					Map<String, ?> info = (Map<String, ?>) map.get("info");
					Map<?, ?> attentionList = (Map<?, ?>) info.get("myAttentionList");
					List<Map<String, String>> mapList1 = (List<Map<String, String>>) attentionList
							.get("rows");
					// Clearing the stale flag means switching back to this tab reloads it only if
					// the list is empty.
					isAttentionUpdata=false;
					if (mapList1 != null && mapList1.size() > 0) {
						
						charity.setVisibility(View.VISIBLE);
						list1.addAll(mapList1);
						attentionAdapter.upadaView(list1);
					}else{
						// Example: page 3 is loaded and a footer pull asks for page 4. An empty
						// reply puts the counter back to 3, so the next pull asks for 4 again. The
						// list is hidden only when nothing at all has loaded.
						if(list1.size()<=0)
							charity.setVisibility(View.GONE);
						currentPage1--;
						if (currentPage1 <= 0)
							currentPage1 = 1;
					}
					break;
				case 15: // 我的粉丝
					info = (Map<String, ?>) map.get("info");
					Map<?, ?> fansList = (Map<?, ?>) info.get("myFansList");
					List<Map<String, String>> mapList2 = (List<Map<String, String>>) fansList
							.get("rows");
					isFansUpdata=false;
					if (mapList2 != null && mapList2.size() > 0) {
						helpLv.setVisibility(View.VISIBLE);
						list2.addAll(mapList2);
						fansAdapter.upadaView(list2);
					}else{
						if(list2.size()<=0)
							helpLv.setVisibility(View.GONE);
						currentPage2--;
						if (currentPage2 <= 0)
							currentPage2 = 1;
					}
					break;
				case 26:
					// A follow counts as successful on code "0" or a success value of "true". The
					// success check runs only when the code is not "0".
					if((resultCode!=null && resultCode.equals("0"))||map.get("success").equals("true")){
						fansAdapter.upadaView(list2);
						// The new follow changes the follow list, so tab 0 reloads the next time
						// it is selected.
						isAttentionUpdata=true;
						Toast.makeText(FansActivity.this, "您已关注成功", Toast.LENGTH_SHORT).show();
						istoUpdata=true;
					}else{
						Toast.makeText(FansActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
					}
					break;

				}
			}
		}

		@Override
		public void onStart(int requestCode) {

		}

		@Override
		public void onFinish(int requestCode) {
			
			// Both header and footer indicators are stopped, whichever one started the request,
			// whether it succeeded or failed. Request 26 has no indicator.
			if (requestCode == 14) {
				charityullToRefresh.onHeaderRefreshFinish();
				charityullToRefresh.onFooterLoadFinish();
			}
			else if (requestCode == 15) {
				helpPullToRefresh.onHeaderRefreshFinish();
				helpPullToRefresh.onFooterLoadFinish();
			}

		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content,
				Throwable error) {
			// Network failures roll the page counter back in the same way as an unsuccessful
			// reply.
			if (requestCode == 14) {
				currentPage1--;
				if (currentPage1 <= 0)
					currentPage1 = 1;

			}
			else if (requestCode == 15) {
				currentPage2--;
				if (currentPage2 <= 0)
					currentPage2 = 1;
			}
		}

	}
}
