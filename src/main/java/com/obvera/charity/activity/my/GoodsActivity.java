/*
 * Shows the user's goods in three swipeable tabs: items on sale, items sold, and items bought.
 * Each tab pairs a ListView with a pull-to-refresh view. A header pull reloads page 1 and a footer
 * pull asks for the next 20-row page, all through toGetInfo. One HttpListener handles every
 * response and uses the request code to route it: 20, 21 and 22 fill the tab lists, while 38, 48,
 * 49 and 50 are item or order actions that refresh a tab when they succeed. Row buttons either
 * open other screens with TOINTENTACTIVITY, and the result can flag a refresh of the visible tab,
 * or open the shared confirm dialog and input dialogs.
 */
package com.obvera.charity.activity.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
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
import com.obvera.charity.activity.ChatActivity;
import com.obvera.charity.activity.GoodsDetailActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.ToPayActivity;
import com.obvera.charity.activity.send.SendActivity;
import com.obvera.charity.adapter.MyGoodsAdapter;
import com.obvera.charity.bean.product.ProductRow;
import com.obvera.charity.listener.ItemButtonListener;
import com.obvera.charity.response.ProductResponse;
import com.obvera.charity.util.NormalUtil;
import com.obvera.charity.util.ResponseUtil;
import com.obvera.charity.widget.dialog.EditGroupNameDialog;
import com.obvera.charity.widget.dialog.EditInputDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsActivity extends BaseActivity{

	/**
	 * Slider geometry set by initImageView: offset is the slider's left inset and bmpW its width,
	 * both in pixels. currIndex is the tab the slider last animated to.
	 */
	private int offset = 0;
	private int currIndex = 0;
	private int bmpW;
	private ImageView slider;
	List<View> viewList = new ArrayList<View>();
	private AbPullToRefreshView pullToRefresh1, pullToRefresh2, pullToRefresh3;
	/**
	 * Last page requested per tab. A header refresh resets it to 1, a footer load increments it,
	 * and an empty or failed response steps it back down, never below 1.
	 */
	private int currentPage1, currentPage2, currentPage3;
	private MyGoodsAdapter dataAdapter1, dataAdapter2, dataAdapter3;
	private List<ProductRow> list1 = new ArrayList<ProductRow>();
	private List<ProductRow> list2 = new ArrayList<ProductRow>();
	private List<ProductRow> list3 = new ArrayList<ProductRow>();
	private ListView saleingLv,saledLV,buylv;
	private ViewPager pager;
	private TextView tv1,tv2,tv3;
	/**
	 * Request code for screens whose result may carry TOUPVIEW. The bought tab's receive-goods
	 * button passes the same value as the literal 99.
	 */
	private static final int TOINTENTACTIVITY = 99;
	/**
	 * Boolean extra key that a returning screen sets to true to make onActivityResult reload the
	 * visible tab.
	 */
	public static final String TOUPVIEW = "thedatachange";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		setNoLast();
		setBarTitle("我的物品");
		initView();
		
		// Starts the first load of the on-sale tab. The other tabs load only when first shown, in
		// MyPagerChange.onPageSelected.
		pullToRefresh1.headerRefreshing();//这个收藏其实就是我发的商品
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A screen closed without a result intent gives no refresh flag, so nothing is reloaded.
		if(data == null){
			return;
		}
		if(requestCode == TOINTENTACTIVITY){
			boolean isNeedRefresh = data.getBooleanExtra(TOUPVIEW, false);
			if(isNeedRefresh){
				// Only the tab now on screen is reloaded. The others keep their rows until they
				// are shown again or refreshed by hand.
				int currentpage = pager.getCurrentItem();//默认开始在商品界面
				if(currentpage == 0){
					pullToRefresh1.headerRefreshing();
				}else if(currentpage == 1){
					pullToRefresh2.headerRefreshing();
				}else if(currentpage == 2){
					pullToRefresh3.headerRefreshing();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.collection_displace:
			pager.setCurrentItem(2);
			break;
		case R.id.collection_charity_sale:
			pager.setCurrentItem(0);
			break;
		case R.id.collection_help:
			pager.setCurrentItem(1);
			break;
		
		// The confirm dialog is shared: dialog_sure's tag names the action ("delect_goods" or
		// "closeOrder") and dialog_call's tag holds the product or order id. Both are set by
		// whichever handler opened the dialog. Delete uses code 38, like polish, so both end in
		// the same success branch.
		case R.id.dialog_sure://对话框确定：删除商品或关闭订单
			tipDialg.dismiss();
			if(((String) dialog_sure.getTag()).equals("delect_goods")){
				AbRequestParams params = new AbRequestParams();
				params.put("productId", (String) dialog_call.getTag());
				mAbHttpUtil.post(38, "http://app.example:8080/web-app/app/product/delete.ajax", params, new HttpListener());
			}else if(((String) dialog_sure.getTag()).equals("closeOrder")){
				AbRequestParams params = new AbRequestParams();
				params.put("orderId", (String) dialog_call.getTag());
				mAbHttpUtil.post(48, "http://app.example:8080/web-app/app/product/closeOrder.ajax", params, new HttpListener());
			}
			break;
		}
	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.collection_viewpager);
		slider = (ImageView) findViewById(R.id.home_goods_slider);
		tv1 = (TextView) findViewById(R.id.collection_charity_sale);
		tv1.setOnClickListener(this);
		tv1.setText("我在售的");
		tv2 = (TextView) findViewById(R.id.collection_help);
		tv2.setOnClickListener(this);
		tv2.setText("我卖出的");
		tv3 = (TextView) findViewById(R.id.collection_displace);
		tv3.setOnClickListener(this);
		tv3.setText("我买到的");
		// Order matters: initImageView must set offset and bmpW before initpage builds
		// MyPagerChange, which reads them once in its field initializers.
		initImageView();
		initpage();
	}
	
	/** A page that failed to load is asked for again by the next load. */
	private void stepPageBack(int requestCode) {
		if(requestCode == 20){
			currentPage1--;
			// Example: currentPage1 is 3 after a footer pull, the load fails, and it drops back to
			// 2, so the next footer pull asks for page 3 again.
			if(currentPage1 <= 0){
				currentPage1 = 1;
			}
		}else if(requestCode == 21){
			currentPage2--;
			if(currentPage2 <= 0){
				currentPage2 = 1;
			}
		}else if(requestCode == 22){
			currentPage3--;
			if(currentPage3 <= 0){
				currentPage3 = 1;
			}
		}
	}

	//向服务器发送请求时封装参数
	private void toGetInfo(int mark, int currentpage, String url) {
		// The mark passed in becomes the request code that HttpListener uses to pick the tab for
		// the response. The page size of 20 matches the list1.size()<20 check in onSuccess.
		AbRequestParams params = new AbRequestParams();
		params.put("currentPage", "" + currentpage);// 当前页
		params.put("pageSize", "20");// 页大小
		params.put("tokenValue", application.getTokenValue());
		mAbHttpUtil.post(mark, "http://app.example:8080/web-app/app/me" + url, params, new HttpListener());
	}
	//申请退款
	private void applyRefundOrder(final String orderid,final String aount,boolean etEnable){
		// Validates the refund amount on completion, then posts it with request code 49. When
		// etEnable is false the field is not editable and no tip is shown, so the user can only
		// confirm the full order amount.
		EditInputDialog editDialog = new EditInputDialog(this,aount,"确认退款金额", "请输入申请退款金额").build(
				new EditGroupNameDialog.OnEditCallBack() {
			@Override
			public void onComplete(String Name) {
				String money = Name;
				if (money.equals("")) {
					Toast.makeText(GoodsActivity.this, "请输入退款金额", Toast.LENGTH_SHORT).show();
				} else if (!NormalUtil.isMoenyNumber(money)) {
					ToastMsg(R.string.moeny_error);
				} else {
					// Zero is spotted by comparing strings, so only these four spellings are
					// rejected here. Any other value goes on to numeric parsing.
					if(!money.equals("0") && !money.equals("0.") && !money.equals("0.0") && !money.equals("0.00")){//判断不等于零
						try {
							// Example: order amount "50" with input "60" is rejected for exceeding
							// the order. Input "30" passes and is posted. A parse failure on
							// either value shows the money-format error.
							Double totalDouble = Double.valueOf(aount);
							Double backMoney = Double.valueOf(money);
							if(backMoney > totalDouble){
								Toast.makeText(GoodsActivity.this, "退款金额不能超过订单金额", Toast.LENGTH_SHORT).show();
								return ;
							}
						} catch (NumberFormatException e) {
							ToastMsg(R.string.moeny_error);
							return ;
						}
					}else{
						ToastMsg("退款金额不能为0");
						return;
					}
					// Reached only when the amount is non-zero and within the order total, because
					// every failing branch above returns first.
					AbRequestParams params = new AbRequestParams();
					params.put("orderId", orderid);
					params.put("money", money);
					mAbHttpUtil.post(49, "http://app.example:8080/web-app/app/product/applyRefundOrder.ajax",params, 
							new HttpListener());
					
				}

			}
		}, etEnable);
		if(etEnable)
		editDialog.setTip(R.string.tip_back_moeny, getResources().getColor(R.color.gray_word2));
		editDialog.setEdittextEnable(etEnable);
		editDialog.show(findViewById(R.id.main));
	}
	private void updateOrderMoney(final String orderid,final String aount){
		// Unlike applyRefundOrder, this only checks that the field is non-empty and well formed.
		// There is no zero or upper limit before posting with request code 50.
		EditInputDialog editDialog = new EditInputDialog(this,aount,"输入修改后的价格", "请输入修改后的价格").build(
				new EditGroupNameDialog.OnEditCallBack() {
			@Override
			public void onComplete(String Name) {
				String money = Name;
				if (money.equals("")) {
					Toast.makeText(GoodsActivity.this, "请输入退款金额", Toast.LENGTH_SHORT).show();
				} else if (!NormalUtil.isMoenyNumber(money)) {
					ToastMsg(R.string.moeny_error);
				} else {
					AbRequestParams params = new AbRequestParams();
					params.put("orderId", orderid);
					params.put("money", money);
					mAbHttpUtil.post(50, "http://app.example:8080/web-app/app/product/updateOrderMoney.ajax",params, 
							new HttpListener());
				}

			}
		}, false);
		editDialog.show(findViewById(R.id.main));
	}
	private void closeOrder(String orderid,String account,boolean isOwner){
		// Reuses the shared confirm dialog. isOwner only changes the title and message. The
		// confirm action is always "closeOrder", posted with code 48 from onClick.
		tipDialg.show();
		if(!isOwner){
			dialog_titl.setText("关闭订单");
			dialog_msg.setText("您确定要关闭此笔订单么");
		}else{
			dialog_titl.setText("点击“确定”后会将"+account + "元直接汇入买家的账号余额中");
			dialog_msg.setText("如有退货请你收到货后在点击“确定”，否则可能钱货两空");
		}
		dialog_msg.setGravity(Gravity.CENTER);
		dialog_sure.setText("确定");
		dialog_sure.setTag("closeOrder");
		dialog_call.setText("取消");
		// The order id rides on the cancel button's tag so that onClick can read it back when
		// confirm is pressed.
		dialog_call.setTag(orderid);
		dialog_sure.setTextColor(getResources().getColor(R.color.red_app));
		tipDialg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
	}
	private void initpage() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view1 = inflater.inflate(R.layout.mypage_dynamic_item, null);
		View view2 = inflater.inflate(R.layout.mypage_dynamic_item, null);
		View view3 = inflater.inflate(R.layout.mypage_dynamic_item, null);
		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);

		// All three pages inflate the same layout. Each page's own dynamic_item_lv and
		// dynamic_item_main are looked up within that page's view below.
		pager.setAdapter(new MyPagerChangeAdapter(viewList));
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new MyPagerChange());

		saleingLv = (ListView) view1.findViewById(R.id.dynamic_item_lv);
		saleingLv.setDividerHeight(NormalUtil.dip2px(this, 15));
		// The last argument tells MyGoodsAdapter which tab it serves, and lvItemBtnListener1
		// interprets that tab's button type codes (1 to 3).
		dataAdapter1 = new MyGoodsAdapter(this, list1, new lvItemBtnListener1(),1);
		saleingLv.setAdapter(dataAdapter1);
		pullToRefresh1 = (AbPullToRefreshView) view1.findViewById(R.id.dynamic_item_main);
		saleingLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent(GoodsActivity.this, GoodsDetailActivity.class);
				// fdType "1" opens the detail screen in "replace" mode, and every other value
				// opens it in "charity" mode.
				if(list1.get(position).getFdType().equals("1")){
					intent.putExtra("replace","replace");
				}else {
					intent.putExtra("replace","charity");
				}
				ProductRow productRow = list1.get(position);
				intent.putExtra("productInof", productRow);
				startActivity(intent);
			}
		});
		pullToRefresh1.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				// Increment before the request. A failure, or an empty page, is undone by
				// stepPageBack or by onSuccess.
				currentPage1++;
				toGetInfo(20, currentPage1,"/mySaleProduct.ajax");
			}
		});
		pullToRefresh1.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				Log.d("lcc", "是否正在下来：" + pullToRefresh1.isPullRefresing());
				// Load-more may have been switched off when a short page arrived, so a fresh
				// reload turns it back on.
				pullToRefresh1.setLoadMoreEnable(true);// 这里是重置了底部刷新的设定
				currentPage1 = 1;
				toGetInfo(20, currentPage1,"/mySaleProduct.ajax");
				// Clearing the list makes onSuccess append page 1 to an empty list instead of
				// after stale rows.
				list1.clear();
				dataAdapter1.updataList(list1);
			}
		});
		
		saledLV = (ListView) view2.findViewById(R.id.dynamic_item_lv);
		dataAdapter2 = new MyGoodsAdapter(this, list2, new lvItemBtnListener2(),2);
		saledLV.setAdapter(dataAdapter2);
		pullToRefresh2 = (AbPullToRefreshView) view2.findViewById(R.id.dynamic_item_main);
		saledLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards a click that arrives while list2 is shorter than the rows on screen, for
				// example just after a header refresh has cleared it.
				if(position >= list2.size()){
					Log.d("lcc", "数组要越界了。。+" + list2.size());
				}else{
					Intent intent = new Intent(GoodsActivity.this,OrderDetailActivity.class);
					intent.putExtra("orderId", list2.get(position).getId());
					// Orders opened from the sold tab are flagged as the user's own. The bought
					// tab's click sends no such flag.
					intent.putExtra("isOwner", true);
					startActivityForResult(intent, TOINTENTACTIVITY);
				}
			}
		});
		pullToRefresh2.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				currentPage2++;
				toGetInfo(21, currentPage2,"/mySaleEdProduct.ajax");
			}
		});
		pullToRefresh2.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				currentPage2 = 1;
				toGetInfo(21, currentPage2,"/mySaleEdProduct.ajax");
				list2.clear();
				dataAdapter2.updataList(list2);
			}
		});
		
		
		
		buylv = (ListView) view3.findViewById(R.id.dynamic_item_lv);
		buylv.setDividerHeight(NormalUtil.dip2px(this, 15));
		pullToRefresh3 = (AbPullToRefreshView) view3.findViewById(R.id.dynamic_item_main);
		dataAdapter3 = new MyGoodsAdapter(this, list3, new lvItemBtnListener3(), 3);
		buylv.setAdapter(dataAdapter3);
		buylv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(GoodsActivity.this,OrderDetailActivity.class);
				intent.putExtra("orderId", list3.get(position).getId());
				startActivityForResult(intent, TOINTENTACTIVITY);
			}
		});
		pullToRefresh3.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				currentPage3++;
				toGetInfo(22, currentPage3,"/myBuyProduct.ajax");
			}
		});
		pullToRefresh3.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				currentPage3 = 1;
				toGetInfo(22, currentPage3,"/myBuyProduct.ajax");
				list3.clear();
				dataAdapter3.updataList(list3);
			}
		});
		
	}
	
	/**
	 *  初始化动画
	 */
	private void initImageView() {
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) slider.getLayoutParams();
		para.height = 10;
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// The slider spans a third of the screen, one tab's width, with a fixed height of 10 px.
		para.width = screenW/3;
		bmpW = screenW / 3;
		slider.setLayoutParams(para);
		// Example: screenW 1080 gives bmpW 360 and offset (360-360)/3 = 0, so MyPagerChange
		// computes one = 360 and two = 720.
		offset = (screenW / 3 - bmpW)/3;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		slider.setImageMatrix(matrix);
	}

	/**
	 * ViewPager适配器
	 */
	public class MyPagerChangeAdapter extends PagerAdapter {
		/**
		 * Holds the three page views built once in initpage. Pages are reused, not recreated, as
		 * the pager adds and removes them.
		 */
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
			// instantiateItem returns the page view itself as the key, so a view belongs to a key
			// only if they are the same object.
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
	
	private class MyPagerChange implements ViewPager.OnPageChangeListener {

		/**
		 * Slider x positions for tabs 1 and 2. They are captured when the listener is constructed,
		 * so later changes to offset or bmpW are not seen.
		 */
		int one = offset * 2 + bmpW;

		int two = one * 2;

		public void onPageScrollStateChanged(int arg0) {
			
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				// A tab shown with no rows loads page 1 automatically, unless a pull refresh is
				// already running for it.
				if (list1 == null || list1.size()<=0) {
					if (!pullToRefresh1.isPullRefresing()) {
						pullToRefresh1.headerRefreshing();
					}
				}
				if (currIndex == 1) {
					// The animation slides the slider from the old tab's x position (offset, one
					// or two) to the new one. setFillAfter keeps it at the end point.
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				if (list2 == null || list2.size()<=0) {
					if (!pullToRefresh2.isPullRefresing()) {
						pullToRefresh2.headerRefreshing();
					}
				}
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
			case 2:
				if (list3 == null || list3.size()<=0) {
					if (!pullToRefresh3.isPullRefresing()) {
						pullToRefresh3.headerRefreshing();
					}
				}
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0); 
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			}
			currIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(300);
			slider.startAnimation(animation);
		}
	}
	//item中的监听
	private class lvItemBtnListener1 implements ItemButtonListener{

		@Override
		public void clickButton(int type,String productId,int position) {
			AbRequestParams params;
			switch (type) {
			// Polish and delete share request code 38, so onSuccess handles both the same way: it
			// shows the message and reloads the on-sale tab.
			case 1:
				params = new AbRequestParams();
				params.put("productId", productId);
				mAbHttpUtil.post(38, "http://app.example:8080/web-app/app/product/polishTime.ajax", params, new HttpListener());
				break;
			case 2:
				// Opens the shared confirm dialog for deletion. The product id goes on
				// dialog_call's tag for onClick to send.
				tipDialg.show();
				dialog_msg.setText(getString(R.string.tip_delect_goods));
				dialog_sure.setTextColor(getResources().getColor(R.color.red_app));
				dialog_sure.setText("确定");
				dialog_sure.setTag("delect_goods");
				dialog_call.setTag(productId);
				break;
			case 3:
				// Items with fdStatus "1" are blocked from editing. The others open SendActivity
				// for that product and may ask for a refresh on return.
				if(list1.get(position).getFdStatus().equals("1")){
					ToastMsg("审核中不能编辑哦~");
					return;
				}
				Intent intent = new Intent(GoodsActivity.this, SendActivity.class);
				intent.putExtra("productId", productId);
				startActivityForResult(intent, TOINTENTACTIVITY);
				break;
			}
		}
	}
	
	private class lvItemBtnListener2 implements ItemButtonListener{

		@Override
		public void clickButton(int type, String productId,int position) {
			switch (type) {
			case 7:
				// In this tab the id passed to clickButton is treated as an order id (the
				// "OrderId" extra), not a product id.
				Intent intent = new Intent(GoodsActivity.this,SendGoodsActivity.class);
				intent.putExtra("OrderId", productId);
				startActivityForResult(intent, TOINTENTACTIVITY);
				break;
			case 8:
				// Order status "1" gets the plain close-order prompt. Any other status gets the
				// owner prompt, which warns that the amount goes to the buyer.
				if(list2.get(position).getOrderStatus().equals("1")){
					closeOrder(productId, list2.get(position).getFdAount(), false);
				}else{
					closeOrder(productId, list2.get(position).getFdAount(), true);
				}
				break;
			case 9:
				updateOrderMoney(productId, list2.get(position).getFdAount());
				break;
			case 10:
				// Builds a product card (id, image, price, name) as JSON and sends it as the
				// opening chat content. A JSONException leaves the card partly filled.
				JSONObject json = new JSONObject();
				try {
					json.put("id", list2.get(position).getProductId());
					json.put("image", list2.get(position).getFdImageUrl());
					json.put("subTitle", "￥" +  list2.get(position).getFdAount());
					json.put("description", list2.get(position).getFdSubjectName());
				} catch (JSONException e) {
				}
				Intent intent3 = new Intent(GoodsActivity.this, ChatActivity.class);
				// A missing fdUserId falls back to 1, so the chat screen always gets a userId
				// extra.
				intent3.putExtra("userId", list2.get(position).getFdUserId() == null ? 1
						: list2.get(position).getFdUserId());
				intent3.putExtra("fdNickName", list2.get(position).getNickName());
				intent3.putExtra("chatType", 1);
				intent3.putExtra("imagurl", list2.get(position).getHeadImage());
				intent3.putExtra("TextChatType", "1");
				intent3.putExtra("ChatContent", json.toString());
				intent3.putExtra("MYNAME", application.getCurrentUserName());
				startActivity(intent3);
				break;
			default:
				break;
			}
		}
	}
	
	private class lvItemBtnListener3 implements ItemButtonListener{

		@Override
		public void clickButton(int type,String productId,int position) {
			switch (type) {
			case 4:
				// Payment takes its amount and product name from the row, and the result can
				// trigger a refresh of this tab.
				Intent intent2 = new Intent(GoodsActivity.this,ToPayActivity.class);
				intent2.putExtra("orderid", productId);
				intent2.putExtra("money", list3.get(position).getFdAount());
				intent2.putExtra("productname", list3.get(position).getFdSubjectName());
				startActivityForResult(intent2, TOINTENTACTIVITY);
				break;
			case 5:
				Intent intent = new Intent(GoodsActivity.this,GetGoodsActivity.class);
				intent.putExtra("OrderId", productId);
				intent.putExtra("strMoneys", list3.get(position).getFdAount());
				startActivityForResult(intent, 99);
				break;
			case 6:
				// The refund amount can be edited by default. Status "2", or status "7" with
				// nothing sent yet, locks it to the full order amount.
				boolean isEdit = true;
				String orderStatus = list3.get(position).getOrderStatus();
				if(orderStatus.equals("2")){
					isEdit = false;
				}else if(orderStatus.equals("7")){
					if(!list3.get(position).hasSend()){//发货了可以编辑退款的金额，否则不可以
						isEdit = false;
					}
				}
				applyRefundOrder(productId,list3.get(position).getFdAount(),isEdit);
				break;
			case 8:
				closeOrder(productId, list3.get(position).getFdAount(), false);
				break;
			case 10:
				JSONObject json = new JSONObject();
				try {
					json.put("id", list3.get(position).getProductId());
					json.put("image", list3.get(position).getFdImageUrl());
					json.put("subTitle", "￥" +  list3.get(position).getFdAount());
					json.put("description", list3.get(position).getFdSubjectName());
				} catch (JSONException e) {
				}
				Intent intent3 = new Intent(GoodsActivity.this, ChatActivity.class);
				intent3.putExtra("userId", list3.get(position).getFdUserId() == null ? 1
						: list3.get(position).getFdUserId());
				intent3.putExtra("fdNickName", list3.get(position).getNickName());
				intent3.putExtra("chatType", 1);
				intent3.putExtra("imagurl", list3.get(position).getHeadImage());
				intent3.putExtra("TextChatType", "1");
				intent3.putExtra("ChatContent", json.toString());
				intent3.putExtra("MYNAME", application.getCurrentUserName());
				startActivity(intent3);
				break;
			}
		}
	}

	private class HttpListener extends AbStringHttpResponseListener {

		@Override
		public void onStart(int requestCode) {
			// List loads (20 to 22) rely on the pull-to-refresh animation, so the blocking
			// progress dialog is shown only for single actions.
			if(requestCode != 20 && requestCode != 21 && requestCode != 22){
				pDialog.show();
			}
		}

		@Override
		public void onFinish(int requestCode) {
			if(requestCode != 20 && requestCode != 21 && requestCode != 22){
				pDialog.dismiss();
			}
			// Both the header and the footer animation are finished for list requests, since a
			// response cannot tell which pull started it.
			switch (requestCode) {
			case 20:
				pullToRefresh1.onHeaderRefreshFinish();
				pullToRefresh1.onFooterLoadFinish();
				break;
			case 21:
				pullToRefresh2.onHeaderRefreshFinish();
				pullToRefresh2.onFooterLoadFinish();
				break;
			case 22:
				pullToRefresh3.onHeaderRefreshFinish();
				pullToRefresh3.onFooterLoadFinish();
				break;
			default:
				break;
			}
		}

		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			Log.d("lcc", "requestCode" + requestCode + "content--->" + content);
			String resultCode;
			String resultMsg;
			// The reply is parsed twice: once into a generic map to read code and message, and
			// again by Gson into ProductResponse for list requests. A non-map result is logged and
			// dropped.
			Object obj = JSONComplie.json2Object(content);
			Map<String, Object> map = null;
			try {
				map = (Map<String, Object>) obj;
			} catch (Exception e) {
				AbLogUtil.d("GoodsDetailActivity", "result no instanof Map");
				return;
			}
			resultCode = (String) map.get("code");
			resultMsg = (String) map.get("message");
			// Codes -999 and -998 clear the stored user info and send the user to log in. No list
			// is updated and the page counters stay as they are.
			if (resultCode != null
					&& (resultCode.equals("-999") || resultCode.equals("-998"))) {
				application.setInfoNull();
				ToastMsg(R.string.to_login);
				Intent intent = new Intent(GoodsActivity.this, LoginActivity.class);
				startActivityForResult(intent, 1);
			} else if (!ResponseUtil.isSuccess(GoodsActivity.this, map, true)) {
				stepPageBack(requestCode);
			} 
			else {
				Gson gson;
				GsonBuilder builder;
				builder = new GsonBuilder();
				gson = builder.create();
				switch (requestCode) {
				case 20:
					List<ProductRow> productList = ((ProductResponse) gson.fromJson(content, new TypeToken<ProductResponse>() {
							}.getType())).getInfo().getMyDynamicList().getRows();

					if (productList != null && productList.size() > 0) {
						saleingLv.setVisibility(View.VISIBLE);
						list1.addAll(productList);
						// Example: page 1 brings 12 rows, list1 size 12 is under 20, so load-more
						// is switched off.
						if(list1.size()<20){//可获取的数量不足
							pullToRefresh1.setLoadMoreEnable(false);//自动取消加载更多
						}
						dataAdapter1.updataList(list1);
					} else {
						AbLogUtil.d("lcc", "数据列表大小为0");
						// An empty page on an empty list means no data at all. On a filled list it
						// only means no more pages. In both cases the page counter is stepped back
						// below.
						if(list1.size()<=0){//原先是没有的话提示无数据，有数据的话就提示暂无更多数据了
							// The field is replaced by a new empty list and handed to the adapter,
							// so list1 and the adapter point at the same list again.
							list1 = new ArrayList<ProductRow>();
							dataAdapter1.updataList(list1);
							Toast.makeText(GoodsActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(GoodsActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
						}
						currentPage1--;
						if(currentPage1 <= 0){
							currentPage1 = 1;
						}
					}
					break;
				case 21:	
					List<ProductRow> myproductList = ((ProductResponse) gson.fromJson(content, new TypeToken<ProductResponse>() {
							}.getType())).getInfo().getList().getRows();

					if (myproductList != null && myproductList.size() > 0) {
						saledLV.setVisibility(View.VISIBLE);
						list2.addAll(myproductList);
						dataAdapter2.updataList(list2);
					} else {
						AbLogUtil.d("lcc", "数据列表大小为0");
						if(list2.size()<=0){
							list2 = new ArrayList<ProductRow>();
							dataAdapter2.updataList(list2);
							Toast.makeText(GoodsActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(GoodsActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
						}
						currentPage2--;
						if(currentPage2 <= 0){
							currentPage2 = 1;
						}
					}
					break;
				case 22:	
					List<ProductRow> productList3 = ((ProductResponse) gson.fromJson(content, new TypeToken<ProductResponse>() {
							}.getType())).getInfo().getList().getRows();

					if (productList3 != null && productList3.size() > 0) {
						buylv.setVisibility(View.VISIBLE);
						list3.addAll(productList3);
						dataAdapter3.updataList(list3);
					} else {
						AbLogUtil.d("lcc", "数据列表大小为0");
						if(list3.size()<=0){
							list3 = new ArrayList<ProductRow>();
							dataAdapter3.updataList(list3);
							Toast.makeText(GoodsActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(GoodsActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
						}
						currentPage3--;
						if(currentPage3 <= 0){
							currentPage3 = 1;
						}
					}
					break;
				case 38://商品擦亮与删除
					ToastMsg(resultMsg);
					if (resultCode.equals("0")) {
						// Waits 500 ms on a background thread, then goes back to the UI thread,
						// because headerRefreshing touches views.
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
				case 48:
				case 49:
				case 50:
					Toast.makeText(GoodsActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
					if (resultCode.equals("0")) {
						// After closing an order, refunding or changing a price, the sold tab is
						// reloaded if it is showing. Any other visible tab causes the bought tab
						// to reload.
						int currentpage = pager.getCurrentItem();
						if(currentpage == 1){
							pullToRefresh2.headerRefreshing();
						}else{
							pullToRefresh3.headerRefreshing();
						}
					}
					break;
				}
			}
		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content,
				Throwable error) {
			Log.e("lcc", content + "Throwable" + error);
			// Network failures roll back the page counter the same way as server-side errors. The
			// toast is skipped if the activity is already finishing.
			stepPageBack(requestCode);
			if(!isFinishing()){
				ToastMsg(R.string.bad_network);
			}
		}
	}
}
