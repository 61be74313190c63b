/*
 * Shows the detail page for one product, which is either an exchange item or a charity sale, with
 * its comments listed below. The product id comes from a serialized ProductRow extra or, failing
 * that, a "banner" extra. The header fields are then rebuilt from a server fetch (request 25),
 * which also decides which layout is used. All requests share HttpListener, which routes each
 * reply by its request code: 6 visit, 7 comment page, 8 report, 9 delete, 10/11 favorite, 12 post
 * comment, 13 chat partner, 25 product. Counts and favorite state go back to the caller in
 * resultintent with result code 3. Login-only actions go through isToLogin, whose request code 709
 * makes onActivityResult fetch the product again.
 */
package com.obvera.charity.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.image.AbImageLoader.OnImageListener;
import com.ab.util.AbLogUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.ab.view.sliding.AbSlidingPlayView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obvera.charity.R;
import com.obvera.charity.activity.love.CharityDetaliActivity;
import com.obvera.charity.activity.my.MyPageActivity;
import com.obvera.charity.app.CharityApplication;
import com.obvera.charity.bean.UserInfo;
import com.obvera.charity.bean.product.Imglist;
import com.obvera.charity.bean.product.ProductRow;
import com.obvera.charity.fragment.HomeFragmet;
import com.obvera.charity.response.ProductResponse;
import com.obvera.charity.response.UserInfoReponse;
import com.obvera.charity.util.BitmapUtil;
import com.obvera.charity.util.DateUtil;
import com.obvera.charity.util.LoginAgainUtil;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.util.NormalUtil;
import com.obvera.charity.util.ResponseUtil;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝贝详情界面
 */
@SuppressLint("NewApi") 
public class GoodsDetailActivity extends BaseActivity implements OnClickListener,OnFooterLoadListener{

	/*返回的页面的识别标识*/
	private Intent resultintent;
	/*完全开放按钮*/
	private TextView showAllTextTV;
	/*标记文本是否关闭（true：没有关闭可以关闭）*/
	private boolean alltxtFlag = false;
	/*listview*/
	private ListView mListView;
	/*顶部轮播控件*/
	private AbSlidingPlayView mSlidingPlayView;
	/*头部替换的布局*/
	private RelativeLayout replaceLayout;
	/*公益布局*/
	private RelativeLayout charityLayout;
	/*上拉加载控件*/
	private AbPullToRefreshView mainLaout;
	/*头部替换-价格，描述，价格*/
	private TextView replaceGoods,replacePrice,charityPrice,charityOriginalPrice;
	/*库存*/
	private TextView goodsNumber;
	/*发送城市*/
	private TextView sendCity;
	/*物品描述*/
	private TextView descriptionTv;
	/*本地，替换次数，*/
	private TextView localCity,replaceNumber,charityNumber;
	/*评论数，公益或替换（私聊或联系方式）、收藏数、私聊、我要购买*/
	private TextView commentTv,phoneTv,collectionTV,chatTv,buyTv;
	/*收藏图标*/
	private ImageView collectionIcon;
	/*发布时间*/
	private TextView sendTime;
	/*个人昵称*/
	private TextView name;
	/*头像*/
	private ImageView headImage;
	/*收藏，评论,联系电话，分享*/
	private LinearLayout collection,comment,phoneLayout,share;
	/*适配器*/
	private MyAdapter commentAdapter;
	/*第一张图片链接*/
	private String  imagUrls;
	/*适配的数据*/
	private List<Map<String, String>> dataList = new ArrayList<Map<String,String>>();
	/*产品ID,收藏状态，图片List*/
	private String productId;
	/**
	 * Favorite state from the last product reply (request 25); a tap on the favorite button sends
	 * add or remove depending on it.
	 */
	private boolean isCollect = false;
	/**
	 * Set only after a favorite add or remove succeeds; returned to the caller as "isRefresh" on
	 * back press.
	 */
	private boolean isCollectChangge = false;
	/**
	 * Carousel image views, in the same order as the product's image list, so index i here matches
	 * index i there when a photo is tapped.
	 */
	private List<ImageView> imagelist = new ArrayList<ImageView>();
	/** 被评论用户id，评论名，*/
	private String commentedUserId,commentedUserName;
	/*单品信息*/
	private ProductRow productRow;
	/*评论页数*/
	private int currentPage = 1;
	//评论输入框
	private TextView commentSend;
	/**
	 * Comment text field inside commetWindow; a reply prefix is written into it when the user
	 * answers someone's comment.
	 */
	private EditText commentEt;
	// 评论输入弹窗
	private PopupWindow commetWindow;
	// 公益对象，是否是公益界面
	private TextView charitObject;
	/**
	 * True in charity layout, false in exchange layout; set only by initType and read by the phone
	 * button and after a product reply.
	 */
	private boolean isCharity = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy; any broadcast it gets closes this
	 * page.
	 */
	private MyReceiver myReceiver;
	/**
	 * Used only to post the keyboard toggle after the comment popup is shown.
	 */
	private Handler handler = new Handler();
	/*商家图标*/
	private ImageView charityIamge;
	/*判断是否为第一次进入该页面*/
	private boolean isFristcoming = true;
	/*判断该页是否关闭（防止在第一次弹窗消失后监听多次）*/
	private boolean isClosing = true;
	/*标记是否点击关闭按钮 如果关闭就不在监听关闭事件*/
	private boolean isMyClose = false;
	
	/*传值用的KEY */
	public static final String GOODSDETAIL = "productInof";
	/*是不是替换界面*/
	public static final String REPLACEORCHARITY = "replace";
	
	/**
	 * Order matters here: initView must run before getData, because initType inside getData
	 * changes header views. getData must set productId before toLoadComment puts it in the first
	 * comment request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		LayoutParams params = new LayoutParams();
		params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL;
		initView();
		getData();
		actionLastTv.setOnClickListener(this);
		setBarTitle("宝贝详情");
		toLoadComment();
		pDialog.show();
		/*评论输入框*/
		initCommentWindow();
		/*注册广播接收关闭事件*/
		register();
		getIntent();
		resultintent = getIntent();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		// Finds the footer action views, then inflates the product header and adds it as list item
		// 0. From then on, a list position p maps to comment dataList[p-1].
		mListView = (ListView) findViewById(R.id.goods_detail_lv);
		mainLaout = (AbPullToRefreshView) findViewById(R.id.goods_detail_main);
		comment = (LinearLayout) findViewById(R.id.goods_detail_comment);
		commentTv = (TextView) findViewById(R.id.goods_detail_comment_tv);
		collection = (LinearLayout) findViewById(R.id.goods_detail_collection);
		collectionTV = (TextView) findViewById(R.id.goods_detail_collection_tv);
		phoneLayout = (LinearLayout) findViewById(R.id.goods_detail_phone);
		phoneTv = (TextView) findViewById(R.id.goods_detail_phone_tv);
		share = (LinearLayout) findViewById(R.id.goods_detail_share);

		collectionIcon = (ImageView) findViewById(R.id.goods_collection_icon);
		chatTv = (TextView) findViewById(R.id.goods_detail_chat);
		buyTv = (TextView) findViewById(R.id.goods_detail_buy);
		View headView = LayoutInflater.from(this).inflate(R.layout.goods_detail_head, null);
		// The header is added before initHedadView calls setAdapter, which is the order ListView
		// expects for header views.
		mListView.addHeaderView(headView);
		initHedadView(headView);
	}

	/**
	 * 初始化头部
	 */
	private void initHedadView(View view) {
		// Binds the header views and wires every click to this activity's onClick. It also makes
		// the pull view load-more only and attaches the comment adapter to the shared dataList.
		mSlidingPlayView = (AbSlidingPlayView) view.findViewById(R.id.goods_detail_pager);
		replaceLayout = (RelativeLayout) view.findViewById(R.id.goods_detail_change);
		charityLayout = (RelativeLayout) view.findViewById(R.id.goods_detail_charity_layout);
		goodsNumber = (TextView) view.findViewById(R.id.goods_detail_number);
		descriptionTv = (TextView) view.findViewById(R.id.goods_detail_description);
		showAllTextTV = (TextView) view.findViewById(R.id.goods_detail_alltxt);
		replaceGoods = (TextView) view.findViewById(R.id.goods_detail_replacegoods);
		replacePrice = (TextView) view.findViewById(R.id.goods_detail_price);
		charityPrice = (TextView) view.findViewById(R.id.goods_detail_old_price);
		charityOriginalPrice = (TextView) view.findViewById(R.id.goods_detail_original_price);
		charitObject = (TextView) view.findViewById(R.id.goods_detail_who);
		headImage = (ImageView) view.findViewById(R.id.goods_detail_head);
		name = (TextView) findViewById(R.id.goods_detail_name);
		sendCity = (TextView) view.findViewById(R.id.goods_detail_location);
		sendTime = (TextView) view.findViewById(R.id.goods_detail_sendtime);
		localCity = (TextView) view.findViewById(R.id.goods_detail_locatcity);
		replaceNumber = (TextView) view.findViewById(R.id.goods_detail_replace_number);
		charityNumber = (TextView) view.findViewById(R.id.goods_detail_charity_number);
		charityIamge = (ImageView) view.findViewById(R.id.goods_objectimage);
		
		// Its posted clicks run after this method has set the listeners below, so they reach
		// onClick.
		CommitOrShare();
		
		share.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		comment.setOnClickListener(this);
		charitObject.setOnClickListener(this);
		collection.setOnClickListener(this);
		chatTv.setOnClickListener(this);
		buyTv.setOnClickListener(this);
		showAllTextTV.setOnClickListener(this);
		// Pull-to-refresh is turned off; only the footer load (more comments) stays on.
		mainLaout.setPullRefreshEnable(false);
		mainLaout.setOnFooterLoadListener(this);
		headImage.setOnClickListener(this);
		view.findViewById(R.id.buy_goods_charity_layout).setOnClickListener(this);
		mSlidingPlayView.setNavHorizontalGravity(Gravity.CENTER);
		mSlidingPlayView.setPageLineImage(HomeFragmet.displayBitmap,
				HomeFragmet.hidBitmap);
		// The adapter gets the same dataList object that the comment replies append to.
		commentAdapter = new MyAdapter(dataList, application);
		mListView.setAdapter(commentAdapter);
		listviewClick();
	}
	
	private void CommitOrShare(){
		// A "type" extra of "commit" opens the comment box, and "share" opens sharing, as if the
		// user had tapped the button. Any other value does nothing.
		Intent intent = getIntent();
		if(intent!=null){
			String type = intent.getStringExtra("type");
			if("commit".equals(type)){
				// post defers the click until the view is attached and its click listener has been
				// set.
				comment.post(new Runnable() {
					@Override
					public void run() {
						comment.performClick();
					}
				});
			}
			if("share".equals(type)){
				share.post(new Runnable() {
					@Override
					public void run() {
						share.performClick();
					}
				});
			}
		}
	}
	
	
	/**
	 * 初始化评论框
	 */
	private void initCommentWindow() {
		// Builds the comment input popup once; showCommentWindow reuses it for every comment and
		// reply.
		View popView = LayoutInflater.from(this).inflate(R.layout.goods_comment_input, null);
		commetWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		commetWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.home_bg)));
		// Resize mode lets the popup move up with the soft keyboard instead of being covered by
		// it.
		commetWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		commentEt = (EditText) popView.findViewById(R.id.chat_input);
		commentSend = (TextView) popView.findViewById(R.id.chat_send);
		commentSend.setOnClickListener(this);
	}

	/**
	 * 显示评论Window
	 * 
	 */
	private void showCommentWindow(View view,String name) {
		commetWindow.showAtLocation(findViewById(R.id.detail_main), Gravity.BOTTOM, 0, 0);
		commetWindow.setFocusable(true);
		commetWindow.setOutsideTouchable(false);
		commetWindow.dismiss();
		commetWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		commentEt.requestFocus();
		// name is the prefix to prefill: "" for a plain comment, "回复 <nick>: " for a reply. The
		// cursor is placed after it so typing follows the prefix.
		commentEt.setText(name);
		commentEt.setSelection(name.length());
		popupInputMethodWindow();
	}
	
	/**
	 * 评论输入框弹出软键盘
	 */
	private void popupInputMethodWindow() {
		// Posting with zero delay runs the toggle after the popup show is handled. toggleSoftInput
		// flips the keyboard state, so it opens the keyboard when it is hidden.
		handler.postDelayed(new Runnable(){   
		    @Override  
		    public void run() {  
		        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		    }
		},0);
	}
	
	/**
	 * 阅读量
	 */
	private void toReadDetail(String id){
		// Request 6 records one view of the product. Its reply passes the common code checks and
		// then reaches the default branch, so nothing is shown.
		Log.d("lcc", "productId---->"+id);
		AbRequestParams params = new AbRequestParams();
		params.put("productId", id);
		mAbHttpUtil.post(6, "http://charity.example:8080/web-app/app/index/addVisits.ajax", params,new HttpListener());
	}
	
	/**
	 * 获取传递过来的数据
	 */
	private void getData() {
		// The extras set a provisional layout and id; the request-25 reply later replaces
		// productRow and may switch the layout.
		Intent intent = getIntent();
		String mark = intent.getStringExtra(REPLACEORCHARITY);
		productRow = (ProductRow) intent.getSerializableExtra(GOODSDETAIL);
		// No ProductRow extra means the page was opened by id alone (banner extra). Every product
		// field then stays unset until request 25 returns.
		if(productRow==null){
			Log.d("lcc", "传过来的值是空的");
			productId = intent.getStringExtra("banner");
		}else{
			productId = productRow.getId();
		}
		initType(mark);
		getProduct();
		toReadDetail(productId);
	}
	
	
	/**
	 * 根据不同的类型初始化界面
	 */
	private void initType(String mark) {
		// Only the exact mark "replace" selects the exchange layout. Null or any other value, e.g.
		// "charity" as passed from the product reply, selects the charity layout.
		if(mark!=null&&mark.equals(REPLACEORCHARITY)){
			replaceLayout.setVisibility(View.VISIBLE);
			charityLayout.setVisibility(View.GONE);
			buyTv.setVisibility(View.GONE);
			chatTv.setVisibility(View.VISIBLE);
			isCharity = false;
			// In exchange mode the phone button is an icon with no text. In charity mode it shows
			// a chat label and no background, and its click opens a chat instead of dialing.
			phoneTv.setText("");
			phoneTv.setBackgroundResource(R.drawable.ico_telep);
		}else{
			replaceLayout.setVisibility(View.GONE);
			charityLayout.setVisibility(View.VISIBLE);
			buyTv.setVisibility(View.VISIBLE);
			chatTv.setVisibility(View.GONE);
			isCharity = true;
			phoneTv.setText("私聊");
			phoneTv.setBackground(null);
		}
	}
	
	/**
	 * 返回键
	 * 
	 */
	@Override
	public void onBackPressed() {
		// Sends the current comment count, favorite count, favorite state and whether a favorite
		// change succeeded, so the calling list can update its row.
		resultintent.putExtra("comment", commentTv.getText().toString().trim());
		resultintent.putExtra("loveNum", collectionTV.getText().toString().trim());
		resultintent.putExtra("isFavor", isCollect);
		resultintent.putExtra("isRefresh", isCollectChangge);
		setResult(3, resultintent);
		super.onBackPressed();
		
	};
	/**
	 * 显示第一次进入的温馨提示
	 * 
	 */
	private void showFirstwindow(final View view) {
		// Shows the one-time tip bubble above view, which is the buy button, centred on it.
		final View poView = LayoutInflater.from(this).inflate(R.layout.pop_window_warm_prompt, null);
		RelativeLayout layout = (RelativeLayout) poView.findViewById(R.id.pop_window_warmlayout);
		final PopupWindow mPopupWindow = new PopupWindow(poView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		final int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Position example: a view at screen x=600 with width 200 and a popup 300 wide gives x =
		// 600 + 100 - 150 = 550; y is the view's top minus the popup height.
		mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
				location[0]+view.getWidth()/2-poView.getMeasuredWidth()/2,
				location[1]-poView.getMeasuredHeight());
		mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
				location[0]+view.getWidth()/2-poView.getMeasuredWidth()/2,
				location[1]-poView.getMeasuredHeight());
		// The first dismiss is done here with isClosing set to true. The dismiss listener then
		// shows the bubble again and sets isClosing to false, so only later dismissals reach the
		// finish branch.
		poView.post(new Runnable() {
			@Override
			public void run() {
				if(mPopupWindow.isShowing()){
					isClosing = true;
					mPopupWindow.dismiss();
				}
			}
		});
		mPopupWindow.setOutsideTouchable(false);
		poView.findViewById(R.id.warm_prompt_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the dismissal as user-chosen so the dismiss listener does not finish the
				// page. It also stores showPrompt=false, the flag the product reply reads before
				// showing the tip again.
				isMyClose = true;
				SharedPreferences sp = getSharedPreferences("GoodsWarmPrompt", Context.MODE_PRIVATE);
				Editor edit = sp.edit();
				edit.putBoolean("showPrompt", false);
				edit.commit();
				mPopupWindow.dismiss();
			}
		});
		// Turns touch-modal mode off, so touches outside the bubble still go to the page behind
		// it.
		setPopupWindowTouchModal(mPopupWindow, false);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// After the re-show, a dismissal not caused by the close button (isMyClose false)
				// finishes the whole activity.
				if(isClosing){
					mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
							location[0]+view.getWidth()/2-poView.getMeasuredWidth()/2,
							location[1]-poView.getMeasuredHeight());
					isClosing=false;
				}else if(!isClosing&&!isMyClose){
					finish();
				}
			}
		});
	}
	/**
	 * Calls PopupWindow's non-public setTouchModal through reflection. A null window returns at
	 * once; any reflection failure is printed and ignored, leaving the window as it was.
	 */
	public static void setPopupWindowTouchModal(PopupWindow popupWindow, boolean touchModal) {  
        if(null == popupWindow) {  
            return;  
        }  
        Method method;  
        try {  
            method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);  
            method.setAccessible(true);  
            method.invoke(popupWindow, touchModal);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
    } 
	
	
	/**
	 * 为替换物品初始化数据
	 */
	private void initReplace() {
		// Fills the exchange header (wanted goods, price, view count). When the viewer is the
		// publisher, it hides chat and phone so they cannot contact themselves.
		replaceGoods.setText(productRow.getFdExchangeGoods());
		replacePrice.setText("￥"+productRow.getFdSalePrice());
		replaceNumber.setText(productRow.getFdViewCount()+"次");
		if(application.getUserId_2()!=null&&application.getUserId_2().equals(productRow.getFdUserId())){
			chatTv.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化公益物品数据
	 */
	private void initCharity() {
		// Fills the charity header. The original price is struck through and shown next to the
		// sale price.
		charitObject.setText(""+productRow.getObjectName());
		charityOriginalPrice.setText("￥"+productRow.getFdPrice());
		charityOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		charityPrice.setText("￥"+productRow.getFdSalePrice());
		charityNumber.setText(productRow.getFdViewCount()+"次");
		// The publisher viewing their own charity item gets no buy or contact buttons. This runs
		// after initType, so it overrides the visibility initType set.
		if(application.getUserId_2()!=null&&application.getUserId_2().equals(productRow.getFdUserId())){
			buyTv.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化文字信息
	 */
	private void initGoodsInfo() {
		// Rebuilds all shared header content from productRow. It can run again when the product is
		// re-fetched after login.
		name.setText(productRow.getNickName());
		String strTime = productRow.getFdPublicDate();
		if(strTime!=null){
			// fdPublicDate is a numeric string; Long.valueOf throws on anything else, and null
			// skips the time.
			Long senTime = Long.valueOf(strTime);
			String showTime = DateUtil.changeTime(senTime);
			sendTime.setText(showTime);
		}
		sendCity.setText(productRow.getFdPosition());
		localCity.setText(productRow.getFdPosition());
		/*宝贝描述*/
		String goodsname ="<html><font color=#df3d3e>"+productRow.getFdSubjectName();
		/*物品成色*/
		String appearanceName = productRow.getAppearanceName();
		goodsname+="  "+appearanceName;
		goodsname+="</font>";
		goodsname+="  "+productRow.getFdDescription()+"</html>";
		Log.d("lcc", "goodsname:"+goodsname);
		descriptionTv.setText(Html.fromHtml(goodsname));
		goodsNumber.setText("库存："+productRow.getFdQuantity());
		// Zero or negative stock disables the buy button and greys it.
		if(productRow.getFdQuantity()<=0){
			buyTv.setEnabled(false);
			buyTv.setBackgroundColor(getResources().getColor(R.color.gray));
		}else{
			buyTv.setEnabled(true);
			buyTv.setBackgroundColor(getResources().getColor(R.color.red_app));
		}
		// The buy button is also hidden unless the product status is "2", even when stock remains.
		if(buyTv.getVisibility()==View.VISIBLE&&!"2".equals(productRow.getFdStatus())){
			buyTv.setVisibility(View.GONE);
		}

		mAbImageLoader.display(headImage, productRow.getHeadImage(), 50,50,true);
		// The carousel and imagelist are cleared first, so a second product load does not add the
		// images twice.
		mSlidingPlayView.removeAllViews();
		imagelist.clear();
		List<Imglist> imgList = productRow.getImglists();
		// With no images the carousel is hidden; the loop below then adds nothing.
		if(imgList==null||imgList.size()<=0){
			mSlidingPlayView.setVisibility(View.GONE);
		}
		for(int i=0;imgList!=null&&i<imgList.size();i++){
			String imageUrl = imgList.get(i).getFdImageUrl();
			String name="";
			Log.d("lcc", "imagUrl :"+imageUrl);
			addBannerView(name, R.drawable.empty_9, imageUrl,imgList);
			// The first image URL is kept for the product card sent into chat (request 13).
			if(i==0){
				imagUrls = imageUrl;
			}
		}
		mAbImageLoader.display(charityIamge, productRow.getObjectImage(), NormalUtil.dip2px(this, 42), NormalUtil.dip2px(this, 32));
		mSlidingPlayView.startPlay();
		// Runs last so the line count is taken from the new description.
		initAlltxt();
	}
	
	/**
	 * 对listview进行监听
	 */
	private void listviewClick() {
		// Tapping a comment row opens the reply box aimed at that comment's author. Position 0 is
		// the header, so row p reads dataList[p-1].
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 第0项是头部布局
				if(position<1){
					return;
				}
				if(application.getTokenValue()!=null&&!application.getTokenValue().equals("")){
					commentedUserName = dataList.get(position-1).get("nickName");
					commentedUserId = dataList.get(position-1).get("fdUserId");
					// 这里面设换评论人
					showCommentWindow(view, "回复 "+commentedUserName+": ");
				}else{ 
					//跳转到登陆界面判断是否重新登陆
					isToLogin();
				}
			}
		});
		// A long press offers deletion only for the viewer's own comments, matched on fdUserId.
		// Returning true consumes the event so the short-click reply does not also fire.
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if(position>0&&application.getUserId_2()!=null&&application.getUserId_2().equals(dataList.get(position-1).get("fdUserId"))){
					new AlertDialog.Builder(GoodsDetailActivity.this).setTitle("删除评论").setMessage("确定删除该评论吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The comment id is read when the user confirms, using the position
							// captured at long press.
							String id = dataList.get(position-1).get("id");
							delectComment(id);
						}
					}).setNegativeButton("取消", null).show();
				}
				return true;
			}
		});
	}
	
	/**
	 *  登陆完成后重新调用网络请求
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 709 is the request code isToLogin uses. A login reported through "loginmark" re-fetches
		// the product so the favorite state reflects the new user.
		if (requestCode == 709 && data != null) {
			boolean isLogin = data.getBooleanExtra("loginmark", false);
			if (isLogin) {
				// 重新调用网络请求看是否收藏
				getProduct();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 举报
		case R.id.actionbar_last_Tv:
			// Reporting the product needs a non-empty token; otherwise the login prompt is shown.
			if(application.getTokenValue()!=null&&!application.getTokenValue().equals("")){
				Intent reportIntent = new Intent(GoodsDetailActivity.this,ReportActivity.class);
				reportIntent.putExtra("productId", productId);
				startActivity(reportIntent);
			}else{
				isToLogin();
			}
			break;
		case R.id.goods_detail_collection:
			if (application.getTokenValue() != null && !application.getTokenValue().equals("")) {
				// 收藏或取消
				if (isCollect) {
					canllColect(productId);
				} else {
					collectProduct(productId);
				}
				// The flag is flipped as soon as the request is sent, so the next tap sends the
				// opposite request whatever the server replied.
				isCollect = isCollect ? false : true;
			}else{
				isToLogin();
			}
			break;
			// 公益跳转
		case R.id.buy_goods_charity_layout:
		case R.id.goods_detail_who:
			// The charity target and its name are opened in CharityDetaliActivity; this needs
			// productRow, which is set by the intent or by request 25.
			Intent intent = new Intent(GoodsDetailActivity.this, CharityDetaliActivity.class);
			intent.putExtra("barTitle", productRow.getObjectName());
			intent.putExtra("charityId", productRow.getFdObjctId());
			startActivity(intent);
			break;
		case R.id.chat_send:
			String content = commentEt.getText().toString();
			// 判断是否被某人回复
			if (content.startsWith("回复 " + commentedUserName + ": ")) {
				// Strips the reply prefix so only the typed text is sent. For nick "Ann", "回复 Ann
				// " is 7 chars, plus 1 gives 8, the length of "回复 Ann: ". After a plain comment
				// (name "") the prefix "回复 : " matches only if typed.
				int subIndext = ("回复 " + commentedUserName + " ").length();
				content = content.substring(subIndext + 1);
			}
			Log.d("lcc", "content====>" + content);
			// Empty text sends nothing and leaves the popup open.
			if (content.length() == 0) {
				return;
			} else {
				toCommentProduct(productId, content);
				commetWindow.dismiss();
			}
			break;
		case R.id.goods_detail_comment:
			if (application.getTokenValue() != null && !application.getTokenValue().equals("")) {
				// A plain comment clears the reply target, so request 12 carries an empty
				// commentedUserId.
				commentedUserName="";
				commentedUserId="";
				showCommentWindow(findViewById(R.id.detail_main), "");
			} else {
				isToLogin();
			}
			break;
		case R.id.goods_detail_share:
			Intent shareintent = new Intent(GoodsDetailActivity.this, ShareActivity.class);
			shareintent.putExtra("comeActivity", "GoodsDetail");
			shareintent.putExtra("productRow", productRow);
			startActivity(shareintent);
			break;
		case R.id.goods_detail_phone:
			// In charity mode the phone button starts a chat: it fetches the publisher through
			// request 13, whose reply opens ChatActivity.
			if (isCharity) {
				// 私聊
				toGetBaseInfo(productRow.getFdUserId());
			} else {
				// 打电话
				String fdTelephone = productRow.getFdTelephone();
				if (fdTelephone == null || fdTelephone.equals("")) {
					ToastMsg("发布者电话号码为空");
				} else {
					// ACTION_CALL dials directly instead of opening the dialer, which requires the
					// call-phone permission.
					Intent intent3 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + fdTelephone));
					startActivity(intent3);
				}
			}
			break;
		case R.id.goods_detail_chat:
			// Chat also needs a current user name, which the chat screen receives as "MYNAME".
			if (application.getTokenValue() != null && !application.getTokenValue().equals("") && application.getCurrentUserName() != null) {
				toGetBaseInfo(productRow.getFdUserId());
			} else {
				isToLogin();
			}
			break;
		case R.id.goods_detail_buy:
			if (application.getTokenValue() != null && !application.getTokenValue().equals("")) {
				// The whole productRow is passed to the buy screen under the same key this page
				// reads.
				Intent communInent = new Intent(GoodsDetailActivity.this, GoodsBuyActivity.class);
				communInent.putExtra("productInof", productRow);
				startActivity(communInent);
			} else {
				isToLogin();
			}
			break;
		case R.id.goods_detail_head:
			// Opens the publisher's page and marks it as the viewer's own when the ids match.
			if(application.getUserId_2()!=null&&!"".equals(application.getTokenValue())){
				Intent userintent = new Intent(GoodsDetailActivity.this,MyPageActivity.class);
				String myUserId = application.getUserId_2();
				if(myUserId.equals(productRow.getFdUserId())){
					userintent.putExtra("ismyself", true);
				}else{
					userintent.putExtra("ismyself", false);
				}
				userintent.putExtra("userId", productRow.getFdUserId());
				startActivity(userintent);
			}else{
				isToLogin();
				MyToast.showMessage(this, "请先登录");
			}
			break;
		case R.id.goods_detail_alltxt:
			toShowAll();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取IM所需赖以聊天的基础数据
	 *
	 */
	private void toGetBaseInfo(String userId){
		// Request 13 loads the other user's profile; its reply builds the product card and opens
		// the chat.
		System.out.println("userId------>" + userId);
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		mAbHttpUtil.post(13, "http://charity.example:8080/web-app/app/user/getUser.ajax", params,new HttpListener());
	}

	/**
	 * 注册广播接收关闭事件
	 */
	private void register() {
		// Any broadcast with this action closes the page, regardless of the broadcast's content.
		IntentFilter filter = new IntentFilter("com.obvera.charity.closepage2");
		myReceiver = new MyReceiver();
		this.registerReceiver(myReceiver, filter);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Null check guards the case where onCreate did not reach register().
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
		AbLogUtil.d("lcc", "GoodsDetail is onDestory the id set null");
		super.onDestroy();
	}

	/**
	 * 初始化查看全文按钮
	 * 
	 */
	private void initAlltxt() {
		// getLineCount is only meaningful after the text has been laid out. A background thread
		// therefore waits 500 ms and then reads it on the UI thread.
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
						int lineCount = descriptionTv.getLineCount();
						AbLogUtil.d("lcc", "描述信息有几行："+lineCount);
						// More than 4 lines collapses the text to 4 with an end ellipsis and shows
						// the toggle. alltxtFlag true means "currently collapsed". 4 lines or
						// fewer hides the toggle.
						if(lineCount>4){
							showAllTextTV.setVisibility(View.VISIBLE);
							alltxtFlag = true;
							descriptionTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
							descriptionTv.setMaxLines(4);
						}else{
							showAllTextTV.setVisibility(View.GONE);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 展开内容
	 */
	private void toShowAll() {
		// Switches between collapsed and expanded and keeps alltxtFlag and the toggle label in
		// step with the state shown.
		if (alltxtFlag) {
			alltxtFlag = false;
			showAllTextTV.setText("收起");
			// Clearing the ellipsis and the single-line mode lets the description take its full
			// height.
			descriptionTv.setEllipsize(null);
			descriptionTv.setSingleLine(false);
		} else {
			alltxtFlag = true;
			showAllTextTV.setText("查看全文");
			descriptionTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			descriptionTv.setMaxLines(4);
		}
	}


	/**
	 * 添加广告条目
	 * 
	 * @param text
	 * @param bg
	 * @param url
	 */
	private void addBannerView(String text,int bg,String url,final List<Imglist> imgList) {
		// 广告栏
		final View mPlayView = LayoutInflater.from(this).inflate(R.layout.play_view_item, null);
		// Each carousel page shows its text layout hidden and a placeholder image until the
		// download finishes.
		final ImageView mPlayImage1 = (ImageView) mPlayView.findViewById(R.id.mPlayImage);
		TextView mPlayText1 = (TextView) mPlayView.findViewById(R.id.mPlayText);
		mPlayText1.setText(text);
		mPlayView.findViewById(R.id.mtextLayout).setVisibility(View.GONE);
		mPlayImage1.setImageResource(bg);
		// Downloads at 360x250. Loading, error and empty URL all show the same placeholder.
		mAbImageLoader.download(mPlayImage1, url, 360,250,
				new OnImageListener() {
			@Override
			public void onSuccess(ImageView imageView, Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}
			@Override
			public void onLoading(ImageView imageView) {
				imageView.setImageResource(R.drawable.empty_long);
			}
			@Override
			public void onError(ImageView imageView) {
				imageView.setImageResource(R.drawable.empty_long);
			}
			@Override
			public void onEmpty(ImageView imageView) {
				imageView.setImageResource(R.drawable.empty_long);
			}
		});
		// Added in the same order as the carousel pages, keeping imagelist index equal to the
		// image list index.
		imagelist.add(mPlayImage1);
		mSlidingPlayView.addView(mPlayView);
		mPlayImage1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsDetailActivity.this,PhotoActivity.class);
				Bundle bundle = new Bundle();
				// Copies each image currently on screen into the bundle as "bitmap0", "bitmap1",
				// and so on. A failed conversion stores null for that index. "pos" is the index of
				// the tapped image.
				for(int i = 0;i<imgList.size();i++){
					ImageView imageView = imagelist.get(i);
					Drawable drawable = imageView.getDrawable();
					byte[] toByte=null;
					try{
						Bitmap bitmap = BitmapUtil.drawableToBitmap(drawable);
						toByte = BitmapUtil.bitmapToByte(bitmap);
					}catch(Exception e){
					}
					bundle.putByteArray("bitmap"+i, toByte);
					if(mPlayImage1.equals(imageView)){
						intent.putExtra("pos", i);
					}
				}
				intent.putExtra("allbitmap", bundle);
				// The URL list is sent as well, so the photo screen can load images that had not
				// finished downloading.
				intent.putExtra("imglist", (Serializable)imgList);
				startActivity(intent);
			}
		});
	}


	/**
	 * 销毁关闭用
	 *
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes this page whenever the close-page broadcast arrives.
			finish();
		}
	}
	
	/**
	 * 加载评论
	 * 
	 */
	private void toLoadComment() {
		// Keeps the page 1-based. It can fall to 0 when the first page fails or comes back empty,
		// because the reply handler then decrements it.
		if (currentPage <= 0) {
			currentPage = 1;
		}
		AbRequestParams params = new AbRequestParams();
		params.put("productId", productId);
		params.put("currentPage", currentPage + "");
		params.put("pageSize", "20");
		// 请求获取评论
		mAbHttpUtil.post(7, "http://charity.example:8080/web-app/app/comment/queryComment.ajax", params,new HttpListener());
	}

	/**
	 * 上拉加载更多评论
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// The page is advanced before the request; a failed or empty reply rolls it back so the
		// next pull asks for the same page.
		currentPage++;
		toLoadComment();
	}
	
	/**
	 * 网络请求 举报评论
	 * 
	 */
	private void toReportComment(String commentId, String content) {
		// Request 8 reports a comment with type "1". The adapter always passes an empty reason.
		AbRequestParams params = new AbRequestParams();
		params.put("commentId", commentId);
		params.put("content", content);
		params.put("type", "1");
		params.put("tokenValue", application.getTokenValue());
		mAbHttpUtil.post(8, "http://charity.example:8080/web-app/app/comment/commentComplain.ajax", params,new HttpListener());
	}

	/**
	 * 网络请求 删除我的评论
	 * 
	 */
	private void delectComment(String commentId) {
		// Request 9; on success the comment list is reloaded from page 1.
		AbRequestParams params = new AbRequestParams();
		params.put("id", commentId);
		params.put("tokenValue", application.getTokenValue());
		mAbHttpUtil.post(9, "http://charity.example:8080/web-app/app/comment/deleteComment.ajax", params,new HttpListener());
	}

	/**
	 * 网络请求收藏产品
	 * 
	 */
	private void collectProduct(String productId) {
		// Request 10; on success the favorite count goes up by one and the filled icon is shown.
		AbRequestParams params = new AbRequestParams();
		params.put("productId", productId);
		params.put("type", "1");
		params.put("tokenValue", application.getTokenValue());
		mAbHttpUtil.post(10, "http://charity.example:8080/web-app/app/product/favorite.ajax", params,new HttpListener());
	}

	/**
	 * 网络请求取消收藏产品
	 * 
	 */
	private void canllColect(String productId) {
		// Request 11; on success the favorite count goes down by one, never below 0.
		AbRequestParams params = new AbRequestParams();
		params.put("productId", productId);
		params.put("type", "1");
		params.put("tokenValue", application.getTokenValue());
		mAbHttpUtil.post(11, "http://charity.example:8080/web-app/app/product/cancelFavorite.ajax", params,new HttpListener());
	}

	/**
	 * 网络请求评论该产品
	 * 
	 */
	private void toCommentProduct(String productId, String content) {
		// Request 12; commentedUserId is the reply target, or empty for a plain comment.
		AbRequestParams params = new AbRequestParams();
		params.put("productId", productId);
		params.put("content", content);
		params.put("commentedUserId", commentedUserId);
		params.put("tokenValue", application.getTokenValue());
		mAbHttpUtil.post(12, "http://charity.example:8080/web-app/app/comment/comment.ajax", params,new HttpListener());
	}
	
	/**
	 * 根据productId获取商品
	 * 
	 */
	private void getProduct() {
		// Request 25 loads the full product. Its reply replaces productRow and sets up the layout
		// type, favorite state and header.
		AbRequestParams params = new AbRequestParams();
		params.put("productId", productId);
		mAbHttpUtil.post(25, "http://charity.example:8080/web-app/app/index/getProduct.ajax", params, new HttpListener());
	}

	/**
	 * 对网络请求返回的信息的监听
	 */
	private class HttpListener extends AbStringHttpResponseListener {

		// 获取数据成功会调用这里
		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			Log.d("lcc", "onSuccess requestCode:"+ requestCode + ",返回内容 content："+ content);
			// Replies that arrive while the page is finishing are dropped, so views are not
			// touched after close.
			if (GoodsDetailActivity.this.isFinishing()) {
				return;
			} else {
				Map<String, ?> map = null;

				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();
				// 自己解析方法json2Object
				Object result = JSONComplie.json2Object(content);
				try {
					map = (Map<String, ?>) result;
				} catch (Exception e) {
					AbLogUtil.d("GoodsDetailActivity", "result no instanof Map");
					return;
				}
				String resultCode = (String) map.get("code");
				String resultMsg = (String) map.get("message");
				// A failed reply (checked by ResponseUtil) stops here. A failed comment page rolls
				// currentPage back so the same page is asked for again.
				if (resultCode != null && (resultCode.equals("-999") || resultCode.equals("-998"))) {
					// token失效或者异地登陆，需要重新登陆
					LoginAgainUtil.toLogin(GoodsDetailActivity.this);
					ToastMsg(resultMsg);
					return;
				} else if (!ResponseUtil.isSuccess(GoodsDetailActivity.this, map, false)) {
					if (requestCode == 7) {
						currentPage--;
					}
					return;
				}
				switch (requestCode) {
				case 7:
					Map<String, ?> map2 = null;
					// A missing, empty or "null" info leaves the list and count unchanged.
					if (map.get("info") == null || map.get("info").equals("")|| map.get("info").equals("null")) {
					} else {
						map2 = (Map<String, ?>) map.get("info");
						Map<String, ?> map3 = (Map<String, ?>) map2.get("commentList");
						// total is the server's full comment count, shown in the footer button,
						// not the number of rows loaded.
						String totalComment = (String) map3.get("total");
						commentTv.setText("  "+totalComment);
						List<Map<String, String>> list = (List<Map<String,String>>) map3.get("rows");
						if (list != null && list.size() > 0) {
							// Pages are appended, so the list grows by up to 20 rows per footer
							// load.
							dataList.addAll(list);
							commentAdapter.upadaView(dataList);
							// 评论发生改变返回
							resultintent.putExtra("comment", commentTv.getText().toString().trim());
							resultintent.putExtra("loveNum", collectionTV.getText().toString());
							resultintent.putExtra("isFavor", isCollect);
							setResult(3, resultintent);
						} else {
							currentPage--;
							// An empty page rolls the page back. The "no more data" toast appears
							// only when comments are already shown, so a product with no comments
							// stays silent.
							if (dataList.size() > 0) {
								Toast.makeText(GoodsDetailActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
							}
						}
					}
					break;
				case 8:
					if (resultCode.equals("0")) {
						Toast.makeText(GoodsDetailActivity.this, "举报成功",Toast.LENGTH_SHORT).show();
					}
					break;
				case 9:
					if (resultCode.equals("0")) {
						Toast.makeText(GoodsDetailActivity.this, "评论删除成功",Toast.LENGTH_SHORT).show();
						// After a deletion, the list is cleared and page 1 requested. The
						// request-7 reply appends to the empty list, so no old rows remain.
						currentPage = 1;
						toLoadComment();
						dataList.clear();
						commentAdapter.upadaView(dataList);
					}
					break;
				case 10:
					ToastMsg(resultMsg);
					if (resultCode.equals("0")) {
						String mString = productRow.getFavoriteCount();
						// favoriteCount is a numeric string; Integer.valueOf throws if it is null
						// or not a number.
						int number = Integer.valueOf(mString);
						number += 1;
						productRow.setFavoriteCount(number+"");
						collectionTV.setText("  "+number);
						collectionIcon.setImageResource(R.drawable.collection_icon_sc);
						// 收藏发生改变返回
						resultintent.putExtra("comment", commentTv.getText().toString().trim());
						resultintent.putExtra("loveNum", collectionTV.getText().toString());
						resultintent.putExtra("isFavor", true);
						setResult(3, resultintent);
						// 刷新收藏
						isCollectChangge = true;
					}
					break;
				case 11:
					ToastMsg(resultMsg);
					if (resultCode.equals("0")) {
						String mString = productRow.getFavoriteCount();
						int number = Integer.valueOf(mString);
						number -= 1;
						// Clamped at zero: a stored "0" becomes -1 and then 0.
						number = number < 0 ? 0 : number;
						productRow.setFavoriteCount(number + "");
						collectionTV.setText("  "+number);
						collectionIcon.setImageResource(R.drawable.collection_icon);
						// 收藏发生改变返回
						resultintent.putExtra("comment", commentTv.getText().toString().trim());
						resultintent.putExtra("loveNum", collectionTV.getText().toString());
						resultintent.putExtra("isFavor", false);
						setResult(3, resultintent);
						// 刷新收藏
						isCollectChangge = true;
					}
					break;
				case 12:
					if (resultCode.equals("0")) {
						// After posting a comment, the list reloads from page 1, the same way as
						// after a deletion.
						currentPage = 1;
						toLoadComment();
						dataList.clear();
						commentAdapter.upadaView(dataList);
					}
					break;
				case 13:
					UserInfoReponse baseInfo = gson.fromJson(content,new TypeToken<UserInfoReponse>(){}.getType());
					if (baseInfo.isSuccess(GoodsDetailActivity.this)) {
						// An empty first-image URL is replaced by a single space before it is put
						// into the card.
						if (imagUrls == null || imagUrls.equals("")) {
							imagUrls = " ";
						}
						// The product card (id, image, price subtitle, subject) is sent to the
						// chat screen as a JSON string under "ChatContent".
						JSONObject json = new JSONObject();
						try {
							json.put("id", productRow.getId());
							json.put("image", imagUrls);
							json.put("subTitle", "￥"+productRow.getFdSalePrice());
							json.put("description", productRow.getFdSubjectName());
						} catch (JSONException e) {
						}
						UserInfo userInfo = baseInfo.getInfo();
						Intent chatintent = new Intent(GoodsDetailActivity.this,ChatActivity.class);
						chatintent.putExtra("userId", userInfo.getId());
						chatintent.putExtra("fdNickName",userInfo.getFdNickName());
						chatintent.putExtra("chatType", 1);
						chatintent.putExtra("imagurl",userInfo.getFdHeadImage());
						chatintent.putExtra("TextChatType", "1");
						chatintent.putExtra("ChatContent", json.toString());
						chatintent.putExtra("MYNAME", application.getCurrentUserName());
						GoodsDetailActivity.this.startActivity(chatintent);
					} 
					break;
				case 25:
					ProductResponse productResponse = gson.fromJson(content,new TypeToken<ProductResponse>(){}.getType());
					List<ProductRow> productList = productResponse.getInfo().getProduct().getRows();
					if (productList != null && productList.size() > 0) {
						// The server row replaces the one from the intent, so everything after
						// this uses server data.
						productRow = productList.get(0);
						isCollect = productRow.getIsFavorite();
						// The filled favorite icon is shown only when a user is logged in.
						if (isCollect&&application.getUserId_2()!=null) {
							collectionIcon.setImageResource(R.drawable.collection_icon_sc);
						}
						// initGoodsInfo runs before initType. initType resets button visibility,
						// so the status check on buyTv is repeated below for charity items.
						initGoodsInfo();
						collectionTV.setText("  "+productRow.getFavoriteCount());

						String type = productRow.getFdType();
						// fdType "1" means exchange; any other value, including null, gives the
						// charity layout.
						if (type != null&&type.equals("1")) {
							// 按照替换界面处理
							initType(REPLACEORCHARITY);
							String fdShowTel = productRow.getFdShowTel();
							// fdShowTel "0" hides the contact button; any other value shows it.
							if(fdShowTel.equals("0")){
								// 不允许联系卖家
								phoneLayout.setVisibility(View.GONE);
							}else{
								phoneLayout.setVisibility(View.VISIBLE);
							}
						} else {
							// 按照公益界面处理
							initType("charity");
							if(!"2".equals(productRow.getFdStatus())){
								buyTv.setVisibility(View.GONE);
							}
							// The tip is considered only on the first product reply. A re-fetch
							// after login never shows it again.
							if (isFristcoming) {
								isFristcoming = false;
								SharedPreferences sp = getSharedPreferences("GoodsWarmPrompt", Context.MODE_PRIVATE);
								boolean isShow = sp.getBoolean("showPrompt", true);
								if (isShow) {
									// Shown only when the stored flag allows it, the viewer is not
									// the publisher (or is not logged in), and the buy button is
									// visible.
									if (application.getUserId_2() == null
											|| !application.getUserId_2().equals(productRow.getFdUserId())) {
										if (buyTv.getVisibility() != View.GONE) {
											// The 500 ms delay lets the buy button be laid out, so
											// its on-screen position is valid for placing the
											// bubble.
											buyTv.postDelayed(new Runnable() {
												@Override
												public void run() {
													showFirstwindow(buyTv);
												}
											}, 500);
										}
									}
								}
							}
							phoneLayout.setVisibility(View.VISIBLE);
						}
						// These run after initType, so their own-product checks can hide buttons
						// that initType or the branches above made visible.
						if (isCharity) {
							initCharity();
						} else {
							initReplace();
						}
					} else {
						AbLogUtil.d("lcc", "数据列表为空");
					}
					break;
				default:
					break;
				}
			}
		}

		@Override
		public void onStart(int requestCode) {
			// The progress dialog is shown on the UI thread for every request, unless the page is
			// finishing.
			if (!GoodsDetailActivity.this.isFinishing()) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (pDialog != null && !GoodsDetailActivity.this.isFinishing()) {
							pDialog.show();
						}
					}
				});
			}
		}

		@Override
		public void onFinish(int requestCode) {
			if (!GoodsDetailActivity.this.isFinishing()) {
				// Ends the footer loading state only for comment requests; every request hides the
				// dialog.
				if (requestCode == 7) {
					mainLaout.onFooterLoadFinish();
				}
				if (pDialog != null) {
					pDialog.dismiss();
				}

			}
		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content,Throwable error) {
			if (GoodsDetailActivity.this.isFinishing()) {
				return;
			}
			// Rolls back the page advanced by onFooterLoad, so a retry asks for the same comment
			// page.
			if (requestCode == 7) {
				currentPage--;
			}
			ToastMsg("连接失败：" + statusCode + ". content" + content);
		}

	}

	/**
	 * 适配器
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * Starts as the same object as dataList, and upadaView always receives dataList, so
		 * appends to it show up after notifyDataSetChanged.
		 */
		List<Map<String, String>> list;
		private CharityApplication mApplication;

		public MyAdapter(List<Map<String, String>> list, CharityApplication application) {
			this.list = list;
			mApplication = application;
		}

		/**
		 * 更新数据
		 * 
		 * @param list
		 */
		public void upadaView(List<Map<String, String>> list) {
			// Swaps the backing list and redraws the rows.
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row map; callers read rows from dataList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler vh;
			// New row views get a holder stored as their tag; recycled views reuse it and skip the
			// view lookups.
			if (convertView == null) {
				vh = new ViewHodler();
				convertView = LayoutInflater.from(GoodsDetailActivity.this).inflate(R.layout.goods_comment_item, null);
				vh.image = (ImageView) convertView.findViewById(R.id.comment_item_image);
				vh.name = (TextView) convertView.findViewById(R.id.comment_item_name);
				vh.vip = (TextView) convertView.findViewById(R.id.comment_item_vip);
				vh.senTime = (TextView) convertView.findViewById(R.id.comment_item_time);
				vh.report = (TextView) convertView.findViewById(R.id.comment_item_report);
				vh.commentContent = (TextView) convertView.findViewById(R.id.comment_item_content);
				convertView.setTag(vh);
			} else {
				vh = (ViewHodler) convertView.getTag();
			}
			Map<String, String> map = list.get(position);
			mAbImageLoader.display(vh.image, map.get("headImage"),50,50,true);
			final Map<String, String> fmap = map;
			// The row map is captured in a final copy, so a click opens the profile of that row's
			// author.
			vh.image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(mApplication.getUserId_2()!=null&&!"".equals(mApplication.getTokenValue())){
						Intent intent = new Intent(GoodsDetailActivity.this,MyPageActivity.class);
						String myUserId = mApplication.getUserId_2();
						String userId = fmap.get("fdUserId");
						if(myUserId.equals(userId)){
							intent.putExtra("ismyself", true);
						}else{
							intent.putExtra("ismyself", false);
						}
						intent.putExtra("userId", fmap.get("fdUserId"));
						startActivity(intent);
					}else{
						isToLogin();
						MyToast.showMessage(GoodsDetailActivity.this, "请先登录");
					}
					
				}
			});
			vh.vip.setVisibility(View.GONE);
			vh.name.setText(map.get("nickName"));
			String strTime = map.get("fdDateTime");
			if(strTime!=null){
				// fdDateTime is a numeric string shown as "MM-dd HH:mm"; null leaves the time
				// field as the recycled view had it.
				String showTime = DateUtil.changeTime(Long.valueOf(strTime), "MM-dd HH:mm");
				vh.senTime.setText(showTime);
			}
			/*把被回复人昵称和评论内容合成一条*/
			String comment = "<html>";
			/*被回复的用户*/
			String commentedUserName = map.get("commentedUserName");
			// When the comment answers someone, a coloured reply marker with that user's nick is
			// put before the content.
			if(commentedUserName!=null&&!commentedUserName.equals("")){
				comment="<font color=#618ac9>回复 @"+commentedUserName+": </font>  ";
			}
			comment+=map.get("fdContent")+"</html>";
			vh.commentContent.setText(Html.fromHtml(comment));
			// The comment id is captured per row for the report action.
			final String commentid = map.get("id");
			vh.report.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reporting needs a token and a confirmation before request 8 is sent.
					if (application.getTokenValue() != null && !application.getTokenValue().equals("")) {
						new AlertDialog.Builder(GoodsDetailActivity.this).setTitle("举报评论").setMessage("确定举报该评论吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								toReportComment(commentid, "");
							}
						}).setNegativeButton("取消", null).show();
					}else{
						isToLogin();
					}
				}
			});
			convertView.setPadding(20, 15, 10, 15);
			return convertView;
		}

		/**
		 * 列表项控件缓存
		 */
		class ViewHodler {
			/**
			 * Holds the row's child views so getView does not repeat findViewById when a view is
			 * recycled.
			 */
			ImageView image;
			TextView commentContent, name, vip, senTime, report;
		}
	}


	/**
	 * 做一个登陆机制判断
	 * 
	 */
	private void isToLogin() {
		// Asks for confirmation, then opens LoginActivity with request code 709; onActivityResult
		// handles the reply.
		new AlertDialog.Builder(this).setMessage("该功能需要登录才能操作，是否登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
				startActivityForResult(intent, 709);
			}
		}).setNegativeButton("取消", null).show();
	}

}
