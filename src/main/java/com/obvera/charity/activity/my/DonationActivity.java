/*
 * Shows the signed-in user's own fundraising posts in two swipeable pages, one for ongoing posts
 * and one for ended posts, each a paged pull-to-refresh list. Header refreshes reset a page
 * counter to 1 and clear the list, footer loads advance the counter, and every request goes
 * through one shared HttpListener that tells the lists apart by request code (23 ongoing, 24
 * ended, 81 polish). Responses append rows to list1 or list2 and push them to the matching
 * HelpAdapter. initImageView must run before initpage because the page-change listener reads
 * offset and bmpW when it is built.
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
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.love.CharityDetaliActivity;
import com.obvera.charity.activity.send.SendActivity;
import com.obvera.charity.adapter.HelpAdapter;
import com.obvera.charity.listener.ItemButtonListener;
import com.obvera.charity.util.ResponseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 捐献
 * 
 */
public class DonationActivity extends BaseActivity {
	private ImageView slider;// 滚动条
	private TextView tv1, tv2, tv3;
	private ViewPager pager;
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	private ListView charity;
	private ListView helpLv;
	private AbPullToRefreshView pullToRefresh1;
	private AbPullToRefreshView pullToRefresh2;
	/**
	 * Last page requested for the ongoing list; it is reset to 1 on header refresh, raised before
	 * a footer load, and lowered again when that load fails or brings no rows.
	 */
	private int currentPage1;
	private int currentPage2;
	/**
	 * Holds the two inflated page views that MyPagerChangeAdapter adds to and removes from the
	 * pager by position.
	 */
	List<View> viewList = new ArrayList<View>();
	private HelpAdapter dataAdapter1, dataAdapter2;

	/**
	 * Accumulates every row loaded so far for the ongoing list; list2 does the same for the ended
	 * list, and item clicks index into these by list position.
	 */
	private List<Map<String, ?>> list1 = new ArrayList<Map<String, ?>>();
	private List<Map<String, ?>> list2 = new ArrayList<Map<String, ?>>();



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		setNoLast();
		setBarTitle("我的募捐");
		initView();
		// Starts a header refresh on the first list so page 1 of the ongoing posts loads when the
		// screen opens.
		pullToRefresh1.headerRefreshing();
	}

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
		}

	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.collection_viewpager);
		slider = (ImageView) findViewById(R.id.home_goods_slider);
		tv1 = (TextView) findViewById(R.id.collection_charity_sale);
		tv1.setOnClickListener(this);
		tv1.setText("进行中的");
		tv2 = (TextView) findViewById(R.id.collection_help);
		tv2.setOnClickListener(this);
		tv2.setText("已结束的");
		tv3 = (TextView) findViewById(R.id.collection_displace);
		tv3.setOnClickListener(this);
		tv3.setText("我买的");
		// Only two pages are ever inflated, so the third tab is hidden; its click case would
		// select an index the adapter does not have.
		tv3.setVisibility(View.GONE);
		initImageView();
		initpage();

	}

	/** A page that failed to load is asked for again by the next load. */
	private void stepPageBack(int requestCode) {
		if (requestCode == 23) {
			currentPage1--;
			if (currentPage1 <= 0)
				currentPage1 = 1;
		} else if (requestCode == 24) {
			currentPage2--;
			if (currentPage2 <= 0)
				currentPage2 = 1;
		}
	}

	/**
	 * Every list request sends the page number, a fixed page size of 20 and the session token;
	 * mark is the request code that HttpListener later switches on.
	 */
	private void toGetInfo(int mark, int currentpage, String url) {
		AbRequestParams params = new AbRequestParams();
		params.put("currentPage", "" + currentpage);
		params.put("pageSize", "20");
		params.put("tokenValue", application.getTokenValue());
		mAbHttpUtil.post(mark, "http://charity.example:8080/web-app/app" + url, params, new HttpListener());
	}

	/**
	 * Uses request code 81, which makes onStart show the progress dialog and, on success, makes
	 * onSuccess refresh the ongoing list.
	 */
	private void toPolishTime(String helpId) {
		AbRequestParams params = new AbRequestParams();
		params.put("helpId", helpId);
		mAbHttpUtil.post(81, "http://charity.example:8080/web-app/app/help/polishTime.ajax", params, new HttpListener());
	}

	private void initpage() {
		viewList.clear();
		LayoutInflater inflater = LayoutInflater.from(this);
		View view1 = inflater.inflate(R.layout.mypage_dynamic_item, null);
		View view2 = inflater.inflate(R.layout.mypage_dynamic_item, null);
		viewList.add(view1);
		viewList.add(view2);
		pager.setAdapter(new MyPagerChangeAdapter(viewList));
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new MyPagerChange());

		// 第一个view初始化
		charity = (ListView) view1.findViewById(R.id.dynamic_item_lv);
		dataAdapter1 = new HelpAdapter(DonationActivity.this, list1, false);
		dataAdapter1.setEditListener(new ItemButtonListener() {

			@Override
			public void clickButton(int mark, String helpId, int position) {
				if (mark == 1) {
					toPolishTime(helpId);
				} else if (mark == 3) {
					// fdStatus "1" blocks editing with a toast; any other status opens
					// SendActivity for the same helpId with comefrom 3.
					if (((String) list1.get(position).get("fdStatus")).equals("1")) {
						ToastMsg("审核中不能编辑哦~");
					} else {
						Intent intent = new Intent(DonationActivity.this, SendActivity.class);
						intent.putExtra("helpId", helpId);
						intent.putExtra("comefrom", 3);
						startActivity(intent);
					}
				}

			}

		});
		charity.setAdapter(dataAdapter1);
		charity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(DonationActivity.this, CharityDetaliActivity.class);
				Map<String, ?> map = list1.get(position);
				intent.putExtra("barTitle", (String) map.get("fdSubjectName"));
				intent.putExtra("charityId", (String) map.get("id"));
				intent.putExtra("isfromsale", "false");
				startActivityForResult(intent, 2);
			}

		});

		pullToRefresh1 = (AbPullToRefreshView) view1.findViewById(R.id.dynamic_item_main);
		pullToRefresh1.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {

			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				// The counter is raised before the request; a failed or empty response lowers it
				// again, so the next footer load asks for the same page.
				currentPage1++;
				toGetInfo(23, currentPage1, "/me/myDoHelp.ajax");
			}
		});
		pullToRefresh1.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				currentPage1 = 1;
				toGetInfo(23, currentPage1, "/me/myDoHelp.ajax");
				// The list is emptied so the page-1 rows delivered to onSuccess are appended to an
				// empty list instead of after stale rows.
				list1.clear();
				dataAdapter1.updataList((List<Map<String, Object>>) (List) list1);
			}
		});
		// 第二个view初始化
		helpLv = (ListView) view2.findViewById(R.id.dynamic_item_lv);
		// The second adapter gets no edit listener, so ended posts offer no polish or edit actions
		// here.
		dataAdapter2 = new HelpAdapter(DonationActivity.this, list2, true);
		helpLv.setAdapter(dataAdapter2);
		pullToRefresh2 = (AbPullToRefreshView) view2.findViewById(R.id.dynamic_item_main);
		pullToRefresh2.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {

			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				currentPage2++;
				toGetInfo(24, currentPage2, "/me/myEndHelp.ajax");
			}
		});
		pullToRefresh2.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				currentPage2 = 1;
				toGetInfo(24, currentPage2, "/me/myEndHelp.ajax");
				list2.clear();
				dataAdapter2.updataList((List<Map<String, Object>>) (List) list2);
			}
		});
		helpLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(DonationActivity.this, CharityDetaliActivity.class);
				Map<String, ?> map = list2.get(position);
				intent.putExtra("barTitle", (String) map.get("fdSubjectName"));
				intent.putExtra("charityId", (String) map.get("id"));
				intent.putExtra("isfromsale", "false");
				startActivityForResult(intent, 2);
			}

		});
	}

	private void initImageView() {
		LinearLayout.LayoutParams para;
		para = (LinearLayout.LayoutParams) slider.getLayoutParams();
		para.height = 10;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;

		// The slider is half the screen wide, matching two tabs; for example with screenW 1080,
		// bmpW is 540 and offset is (540 - 540) / 2 = 0.
		para.width = screenW / 2;
		bmpW = screenW / 2;
		slider.setLayoutParams(para);
		offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		slider.setImageMatrix(matrix);// 设置动画初始位置
	}

	private class MyPagerChange implements ViewPager.OnPageChangeListener {
		/**
		 * Computed once when the listener is built; with screenW 1080, one is 0 * 2 + 540 = 540
		 * and two is 1080, the slider's x positions for tabs 1 and 2.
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
				// Selecting a page whose list is still empty starts its header refresh, which is
				// how the ended list first loads when the user swipes to it.
				if (list1 == null || list1.size() <= 0)
					pullToRefresh1.headerRefreshing();
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				if (list2 == null || list2.size() <= 0)
					pullToRefresh2.headerRefreshing();
				if (currIndex == 0) {
					// Moving from tab 0 to tab 1 slides from offset to one, that is from 0 to 540
					// in the 1080-pixel example.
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
			// currIndex must be updated after the switch, because each case reads the previous tab
			// to pick the animation's start point.
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			slider.startAnimation(animation);

		}
	}

	/**
	 * Pages are the fixed views in mListViews; instantiateItem adds the view at the given position
	 * to the container and returns that view as the page key, which isViewFromObject compares by
	 * identity.
	 */
	public class MyPagerChangeAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyPagerChangeAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewGroup) arg0).removeView(mListViews.get(arg1));

		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewGroup) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}
	}

	private class HttpListener extends AbStringHttpResponseListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			System.out.println("requestCode" + requestCode + "content--->" + content);
			// Responses arriving after the activity has begun finishing are ignored.
			if (!isFinishing()) {
				String resultCode, resultMsg;
				Object result = JSONComplie.json2Object(content);
				Map<String, ?> map, info;
				List<Map<String, ?>> mapList;
				// A parsed body that is not a Map is logged and dropped without touching the page
				// counters.
				try {
					map = (Map<String, Object>) result;
				} catch (Exception e) {
					AbLogUtil.d("GoodsDetailActivity", "result no instanof Map");
					return;
				}
				// When ResponseUtil reports a failure, the page counter for that list is stepped
				// back so the same page is requested next time.
				if (!ResponseUtil.isSuccess(DonationActivity.this, map, true)) {
					stepPageBack(requestCode);
					return;
				}
				resultCode = (String) map.get("code");
				resultMsg = (String) map.get("message");

				// Codes -999 and -998 clear the stored user info and open LoginActivity with
				// request code 1, skipping all list handling.
				if (resultCode != null && (resultCode.equals("-999") || resultCode.equals("-998"))) {
					application.setInfoNull();
					ToastMsg(R.string.to_login);
					Intent intent = new Intent(DonationActivity.this, LoginActivity.class);
					startActivityForResult(intent, 1);
					return;
				}
				switch (requestCode) {
				case 23:
					// Rows are read from info, then list, then rows; a missing info or list map
					// throws here rather than being treated as empty.
					info = (Map<String, Object>) map.get("info");
					info = (Map<String, Object>) info.get("list");
					mapList = (List<Map<String, ?>>) info.get("rows");

					if (mapList != null && mapList.size() > 0) {
						charity.setVisibility(View.VISIBLE);
						list1.addAll(mapList);
						// Load-more is turned off only when the total loaded is under one page of
						// 20; for example a first page of 12 rows disables it, while 20 + 5 = 25
						// rows leaves it on until an empty page arrives.
						if (list1.size() < 20) {
							pullToRefresh1.setLoadMoreEnable(false);
						}
						dataAdapter1.updataList((List<Map<String, Object>>) (List) list1);
					} else {
						AbLogUtil.d("lcc", "数据列表大小为0");
						// An empty reply with nothing loaded yet shows the no-data toast; an empty
						// reply after earlier pages only steps the counter back.
						if (list1.size() <= 0) {
							list1 = new ArrayList<Map<String, ?>>();
							dataAdapter1.updataList((List<Map<String, Object>>) (List) list1);
							Toast.makeText(DonationActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
						}
						currentPage1--;
						if (currentPage1 <= 0)
							currentPage1 = 1;
					}
					break;

				case 24:
					info = (Map<String, Object>) map.get("info");
					info = (Map<String, Object>) info.get("list");
					mapList = (List<Map<String, ?>>) info.get("rows");

					if (mapList != null && mapList.size() > 0) {
						helpLv.setVisibility(View.VISIBLE);
						list2.addAll(mapList);
						if (list2.size() < 20) {
							pullToRefresh2.setLoadMoreEnable(false);
						}
						dataAdapter2.updataList((List<Map<String, Object>>) (List) list2);
					} else {
						AbLogUtil.d("lcc", "数据列表大小为0");
						if (list2.size() <= 0) {
							Toast.makeText(DonationActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
							list2 = new ArrayList<Map<String, ?>>();
							dataAdapter2.updataList((List<Map<String, Object>>) (List) list2);
						}
						currentPage2--;
						if (currentPage2 <= 0)
							currentPage2 = 1;
					}
					break;

				// 擦亮
				case 81:
					ToastMsg(resultMsg);
					if (resultCode.equals("0")) {
						// After a successful polish the thread waits 500 ms off the UI thread,
						// then starts a header refresh of the ongoing list on the UI thread so it
						// reloads from page 1.
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										pullToRefresh1.headerRefreshing();
									}
								});

							}
						}).start();

					}
					break;

				default:
					break;

				}
			}
		}

		@Override
		public void onStart(int requestCode) {
			// Only the polish request shows the progress dialog; list requests rely on the
			// pull-to-refresh indicators.
			if (!isFinishing()) {
				if (81 == requestCode) {
					pDialog.show();
				}
			}
		}

		@Override
		public void onFinish(int requestCode) {
			// Both the header and footer indicators of the matching list are ended, since the same
			// request code serves refresh and load-more.
			if (!isFinishing()) {
				if (requestCode == 23) {
					pullToRefresh1.onHeaderRefreshFinish();
					pullToRefresh1.onFooterLoadFinish();
				} else if (requestCode == 24) {
					pullToRefresh2.onHeaderRefreshFinish();
					pullToRefresh2.onFooterLoadFinish();
				}
				// Dismissed for every request code, so finishing a list request also closes a
				// dialog opened by a polish.
				pDialog.dismiss();
			}

		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
			// The page counter is stepped back before the finishing check, so it is restored even
			// when no toast is shown.
			stepPageBack(requestCode);
			if (!isFinishing())
				ToastMsg(R.string.bad_network);
		}

	}
}
