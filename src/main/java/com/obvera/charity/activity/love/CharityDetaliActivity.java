/*
 * Displays one charity help record fetched from the server, with an image banner,
 * raised-versus-target progress, favourites, and a paged comment list where users can post, reply
 * to, delete and report comments. Every request goes through mAbHttpUtil with a numeric request
 * code, and one HttpListener switches on that code to update the shared state: dataList and
 * currentPage for comments, and totaldataMap and the header views for the detail record. Clicks on
 * the chat button and the publisher's head read totaldataMap, so they depend on the detail
 * response (code 33) having arrived first. When opened with isfromsale, the chat button returns
 * the record to the caller with result code 1 instead of opening SendActivity.
 */
package com.obvera.charity.activity.love;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.image.AbImageLoader;
import com.ab.util.AbLogUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.PhotoActivity;
import com.obvera.charity.activity.ShareActivity;
import com.obvera.charity.activity.my.MyPageActivity;
import com.obvera.charity.activity.send.SendActivity;
import com.obvera.charity.app.CharityApplication;
import com.obvera.charity.bean.product.Imglist;
import com.obvera.charity.fragment.HomeFragmet;
import com.obvera.charity.util.BitmapUtil;
import com.obvera.charity.util.DateUtil;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.util.NormalUtil;
import com.obvera.charity.util.ResponseUtil;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class CharityDetaliActivity extends BaseActivity {

	private ListView mListView;
	private AbSlidingPlayView mSlidingPlayView;
	private TextView descriptionTv;// 描述
	private TextView showAllTextTV;
	/**
	 * True while the description is collapsed to four lines; toShowAll flips it together with the
	 * label and the line settings.
	 */
	private boolean alltxtFlag = false;// 是否展开标识

	private ProgressBar percentPb;
	private TextView percentTv;
	private TextView lovenumberTv;// 爱心数量
	private TextView currentMonetyTv;// 当前金额
	private TextView totalMoneyTv;// 总金额
	private LinearLayout loveLayout, currentLayout;// 爱心，金额布局
	private TextView noLove;

	private ImageView personHeadIv;
	private TextView personNameTv;
	private TextView personRemakTv;
	private RelativeLayout helpDetailLayout;// 找人帮布局

	private TextView commentSend;
	private PopupWindow commetWindow;
	private EditText commentEt;

	private MyAdapter commentAdapter;
	/**
	 * One-based page index for the comment query. The footer listener increments it before
	 * loading, and it is decremented back when a page comes back empty or fails the ResponseUtil
	 * check, so the same page can be requested again.
	 */
	private int currentPage = 1;// 当前页
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();// 评论列表数据
	/**
	 * Empty for a top-level comment. Set from the tapped row when replying, and also used to strip
	 * the reply prefix from the typed text.
	 */
	private String commentedUserName;// 被评论的人的name
	private String commentedUserId;// 被评论的人的id
	private AbPullToRefreshView mainLaout;

	private LinearLayout collection;// 收藏
	private TextView collectionTV;
	private ImageView collectionIV;
	/**
	 * Mirrors the server's isFavorite flag. The click handler flips it as soon as the request is
	 * sent, before any response arrives.
	 */
	private boolean isCollection;// 判断是否已经收藏
	
	private LinearLayout commentLayout;
	private TextView commentTv;

	private String charityid;
	private TextView chatTv;
	private String sendUserId;
	/**
	 * Favourite count shown next to the icon. It changes locally by one on each successful
	 * favourite or cancel response and is kept at zero or above.
	 */
	private int collectionNumber=0;
	private String title;
	private Handler handler = new Handler();
	/**
	 * Read from the launching intent. When true, the chat button hands the record back to the
	 * caller instead of starting SendActivity.
	 */
	private boolean isfromsale = false;
	/**
	 * Makes sure the one-time warm prompt check in initData runs only for the first detail
	 * response, not on reloads after login.
	 */
	private boolean isFristcoming = true;
	/**
	 * Set just before the posted runnable dismisses the prompt, so onDismiss shows it again
	 * instead of finishing the activity.
	 */
	private boolean isClosing;
	private String mFirsturl;//取第一个图片的地址
	/**
	 * Banner image views in insertion order. A tapped image's index here becomes the "pos" extra
	 * for PhotoActivity, so it must stay aligned with the views added to mSlidingPlayView.
	 */
	private List<ImageView> imagelist = new ArrayList<ImageView>();
	private List<Imglist> imglistslist = new ArrayList<Imglist>();
	/**
	 * Set only by the prompt's close button. A dismiss with neither this nor isClosing set
	 * finishes the activity.
	 */
	private boolean isMyClose;
	/**
	 * The launching intent, reused as the result in onBackPressed so the caller gets its own
	 * extras back plus isRefresh.
	 */
	private Intent resultintent;
	/**
	 * Becomes true after any successful favourite or cancel response and is returned to the caller
	 * as isRefresh.
	 */
	private boolean isCollectChangge = false;
	private TextView charity_from;
	private String fdLinkUrl;
	/**
	 * Raw contributor count string. Null, empty or "0" hides the amount and love layouts and keeps
	 * the contributor list from opening.
	 */
	private String contributeNum;
	private LinearLayout shareLy;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.flags=WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		isfromsale = getIntent().getBooleanExtra("isfromsale", false);
		setNoLast();
		setContentView(R.layout.activity_charity_detail);
		initView();
		// charityid must be read before toLoadComment and helpDetail below, because both send it
		// as helpId.
		title=getIntent().getStringExtra("barTitle");
		charityid = getIntent().getStringExtra("charityId");
		setBarTitle("大爱详情");

		// The comment page (code 32) and the detail record (code 33) are requested in parallel,
		// and their responses can arrive in either order.
		toLoadComment();
		helpDetail();
		initCommentWindow();

		// Only the label changes here. The click branch in onClick reads isfromsale again to
		// decide between returning a result and opening SendActivity.
		if (isfromsale) {
			chatTv.setText("添加");
		} else {
			chatTv.setText("义卖");
		}
		resultintent = getIntent();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.charity_detail_lv);
		mainLaout = (AbPullToRefreshView) findViewById(R.id.charity_detail_main);
		chatTv = (TextView) findViewById(R.id.charity_detail_chat);
		commentLayout = (LinearLayout) findViewById(R.id.charity_detail_comment);
		commentTv = (TextView) findViewById(R.id.charity_detail_comment_number);
		collection = (LinearLayout) findViewById(R.id.charity_detail_collection);
		collectionTV = (TextView) findViewById(R.id.charity_detail_collection_tv);
		collectionIV = (ImageView) findViewById(R.id.charity_detail_collection_iv);
		shareLy = (LinearLayout) findViewById(R.id.charity_detail_share);
		
		// The inflated header becomes list position 0, so comment rows start at position 1 and map
		// to dataList index position - 1.
		View headView = LayoutInflater.from(this).inflate(R.layout.charity_detail_head, null);
		mListView.addHeaderView(headView);
		initHeadView(headView);
	}

	private void initHeadView(View view) {
		mSlidingPlayView = (AbSlidingPlayView) view.findViewById(R.id.charity_detail_pager);
		descriptionTv = (TextView) view.findViewById(R.id.charity_detail_description);
		showAllTextTV = (TextView) view.findViewById(R.id.charity_detail_alltxt);
		percentPb = (ProgressBar) view.findViewById(R.id.charity_detail_percent_pb);
		percentTv = (TextView) view.findViewById(R.id.charity_detail_percent);
		lovenumberTv = (TextView) view.findViewById(R.id.charity_detail_love);
		currentMonetyTv = (TextView) view.findViewById(R.id.charity_detail_currentMoney);
		totalMoneyTv = (TextView) view.findViewById(R.id.charity_detail_totalMoney);
		loveLayout = (LinearLayout) view.findViewById(R.id.charity_detail_love_layout);
		currentLayout = (LinearLayout) view.findViewById(R.id.charity_detail_current_layout);
		noLove = (TextView) view.findViewById(R.id.chartity_detail_nolove);
		personHeadIv = (ImageView) view.findViewById(R.id.help_person_head);
		personNameTv = (TextView) view.findViewById(R.id.help_person_name);
		personRemakTv = (TextView) view.findViewById(R.id.help_person_remark);
		charity_from = (TextView) view.findViewById(R.id.charity_from);
		helpDetailLayout = (RelativeLayout) view.findViewById(R.id.charity_detail_help_layout);
		
		personHeadIv.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		helpDetailLayout.setOnClickListener(this);
		charity_from.setOnClickListener(this);
		collection.setOnClickListener(this);
		chatTv.setOnClickListener(this);
		showAllTextTV.setOnClickListener(this);
		mainLaout.setPullRefreshEnable(false);

		mSlidingPlayView.setNavHorizontalGravity(Gravity.CENTER);
		mSlidingPlayView.setPageLineImage(HomeFragmet.displayBitmap, HomeFragmet.hidBitmap);
		mainLaout.setPullRefreshEnable(false);
		// The adapter keeps a reference to dataList itself, so appending to dataList and calling
		// upadaView is enough to refresh the rows.
		commentAdapter = new MyAdapter(dataList, application);
		mListView.setAdapter(commentAdapter);
		mainLaout.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {

			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				// The page is advanced before the request. HttpListener steps it back if the page
				// turns out empty, so the next pull asks for the same page again.
				currentPage++;
				toLoadComment();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 位置 0 是头部视图
				if (position < 1) {
					return;
				}
				// Replying needs a token. Without one, the login dialog opens and the reply window
				// is not shown.
				if (application.getTokenValue()==null||application.getTokenValue().equals("")) {
					isToLogin();
					return;
				}
				commentedUserName = dataList.get(position - 1).get("nickName");
				commentedUserId = dataList.get(position - 1).get("fdUserId");
				// The reply window starts with a prefix such as "回复 Tom: ". The send handler
				// strips that prefix again before posting.
				showCommentWindow(view, "回复 " + commentedUserName + ": ");
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Only the comment's own author gets the delete dialog. The long press is always
				// consumed, including on the header and on rows by other users.
				if (position >= 1 && application.getUserId_2()!=null) {
					if (application.getUserId_2().equals(dataList.get(position - 1).get("fdUserId"))) 
					{
						new AlertDialog.Builder(CharityDetaliActivity.this).setTitle("删除评论").setMessage("确定删除该评论吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The comment id is read when the user confirms, not when the long
								// press happens.
								String id = dataList.get(position - 1).get("id");
								delectComment(id);
							}
						}).setNegativeButton("取消", null).show();
					}
				}
				return true;
			}
		});
	}
	/**
	 * 显示弹窗
	 * @param view
	 */
	private void showFirstwindow(View view){
		// Shows a one-time hint bubble above the given view. It records in the CharityWarmPrompt
		// preferences that the hint has been seen, and its dismissal can close the activity.
		View poView=LayoutInflater.from(this).inflate(R.layout.pop_window_warm_prompt, null);
		RelativeLayout layout=(RelativeLayout) poView.findViewById(R.id.pop_window_warmlayout);
		final PopupWindow mPopupWindow=new PopupWindow(poView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);//焦点，问题
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		// The screen position of the anchor is captured once, and both the first show and the
		// re-show use it.
		final int[] location = new int[2];  
		view.getLocationOnScreen(location);  
		TextView tv=(TextView) poView.findViewById(R.id.warm_prompt_maintext);
		tv.setText(R.string.charity_warm_prompt);
		// The bubble is centred horizontally over the anchor and placed directly above it. For the
		// first show poView has not been measured yet, so its measured width and height are zero.
		mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth()/2 - poView.getMeasuredWidth()/2, location[1] - poView.getMeasuredHeight());
		// Runs after the current layout pass. It dismisses the bubble with isClosing set so that
		// onDismiss shows it again at a position computed with poView's measured size.
		poView.post(new Runnable() 
		{
			@Override
			public void run() {
				if (mPopupWindow.isShowing()) {
					isClosing=true;
					mPopupWindow.dismiss(); 
				}
			}
		});
		mPopupWindow.setOutsideTouchable(false);//不可点击外部区域
		poView.findViewById(R.id.warm_prompt_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isMyClose=true;
				SharedPreferences sp = getSharedPreferences("CharityWarmPrompt", MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("showPrompt", false);
				edit.commit();
				mPopupWindow.dismiss();
			}
		});
		// Passing false lets touches outside the bubble reach the windows underneath, so the page
		// stays usable while the hint is visible.
		setPopupWindowTouchModal(mPopupWindow, false);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Every dismissal stores showPrompt as false, including the internal re-show
				// cycle, so initData never shows the hint again.
				SharedPreferences sp = getSharedPreferences("CharityWarmPrompt", MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("showPrompt", false);
				edit.commit();
				// There are three outcomes. The internal dismiss re-shows the bubble and clears
				// isClosing; the close button (isMyClose) just lets it close; any other dismissal
				// finishes the activity.
				if (isClosing) {
					mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth()/2 - poView.getMeasuredWidth()/2, location[1] - poView.getMeasuredHeight());
					isClosing = false;
				}else if (!isClosing&&!isMyClose) {
					finish();
				}
			}
		});
	}
	
	
	/**
	 * 通过反射设置 PopupWindow 的 touchModal
	 * @param popupWindow
	 * @param touchModal
	 */
	public static void setPopupWindowTouchModal(PopupWindow popupWindow,boolean touchModal) {
		// A null window is ignored.
		if(null == popupWindow) {
			return;
		}
		Method method;
		try {
			// Looks up PopupWindow's declared setTouchModal through reflection and makes it
			// accessible. If it is missing or the call fails, the exception is only printed and
			// the window keeps its default touch behaviour.
			method = PopupWindow.class.getDeclaredMethod("setTouchModal",
					boolean.class);
			method.setAccessible(true);
			method.invoke(popupWindow, touchModal);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.charity_detail_collection:// 收藏和取消收藏
			if (application.getTokenValue()==null||application.getTokenValue().equals("")) {
				isToLogin();
				return;
			}
			// The request is chosen from the current flag, and the flag is inverted right after
			// sending. The count and icon only change when HttpListener gets code "0" back.
			if (isCollection) {
				canllColect(charityid);
			} else {
				collectProduct(charityid);
			}
			isCollection = !isCollection;
			break;
		case R.id.charity_detail_comment:// 评论按钮
			if (application.getTokenValue()==null||application.getTokenValue().equals("")) {
				isToLogin();
				return;
			}
			// Clearing both fields makes the next post a top-level comment: commentedUserId is
			// sent empty, and no reply prefix is expected.
			commentedUserName = "";
			commentedUserId = "";
			showCommentWindow(findViewById(R.id.detail_main), "");
			break;
		case R.id.charity_detail_chat:
			if (isfromsale) {
				Intent intent = new Intent();
				intent.putExtra("subName", (String) totaldataMap.get("fdSubjectName"));
				intent.putExtra("helpId", (String) totaldataMap.get("id"));
				// The image URL comes from fdImage when it is present; otherwise the first imglist
				// entry is used, and if that list is empty no imageUrl extra is sent.
				if ((String) totaldataMap.get("fdImage")!=null) {
					intent.putExtra("imageUrl", (String) totaldataMap.get("fdImage"));
				}else {
					List<Imglist> imgList = (List<Imglist>) totaldataMap.get("imglist");
					if (imgList!=null&&imgList.size()>0) {
						String url=imgList.get(0).getFdImageUrl();
						intent.putExtra("imageUrl", url);
					}
				}
				setResult(1,intent);
				finish();
			} else {
				// The second, SendActivity branch requires a logged-in user id and offers the
				// login screen (request 709) otherwise.
				if (application.getUserId_2() == null) {
					new AlertDialog.Builder(this).setMessage("该功能需要登录才能操作，是否登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(CharityDetaliActivity.this, LoginActivity.class);
							startActivityForResult(intent, 709);
						}
					}).setNegativeButton("取消", null).show();
					return;
				}
				Intent intent = new Intent(this, SendActivity.class);
				intent.putExtra("subName", (String) totaldataMap.get("fdSubjectName"));
				intent.putExtra("helpId", (String) totaldataMap.get("id"));
				if ((String) totaldataMap.get("fdImage")!=null) {
					intent.putExtra("imageUrl", (String) totaldataMap.get("fdImage"));
				}else {
					List<Imglist> imgList = (List<Imglist>) totaldataMap.get("imglist");
					if (imgList!=null&&imgList.size()>0) {
						String url=imgList.get(0).getFdImageUrl();
						intent.putExtra("imageUrl", url);
					}
				}
				// Marks SendActivity as launched from this page. This activity then finishes, so
				// it is not kept behind the send page.
				intent.putExtra("comefrom", 2);
				startActivity(intent);
				finish();
			}
			
			break;
		case R.id.chat_send:// 提交评论
			String content = commentEt.getText().toString();
			// Strips the reply prefix. For a reply to "Tom", the prefix "回复 Tom: " has 8
			// characters; subIndext is the length of "回复 Tom ", which is 7, and substring(7 + 1)
			// drops exactly those 8. Text edited so that it no longer starts with the prefix is
			// sent as typed.
			if (content.startsWith("回复 " + commentedUserName + ": ")) {
				int subIndext = ("回复 " + commentedUserName + " ").length();
				content = content.substring(subIndext + 1);
			}
			Log.d("lcc", "content====>" + content);
			// An empty remainder, for example a reply with only the prefix left, sends nothing and
			// keeps the window open.
			if (content.length() == 0) {
				return;
			}
			toCommentProduct(charityid, content);
			commetWindow.dismiss();
			break;
		case R.id.help_person_head:
			if (application.getUserId_2()==null||"".equals(application.getTokenValue())) {
				isToLogin();
				MyToast.showMessage(this, "请先登录");
				return;
			}
			// Nothing happens until the detail response has filled totaldataMap.
			if (totaldataMap!=null) {
				Intent userintent = new Intent(this, MyPageActivity.class);
				String myUserID = application.getUserId_2();
				String userid = (String) totaldataMap.get("fdLinkUser");
				// Compares against fdLinkUser, the linked person shown in the header, so
				// MyPageActivity knows whether it is showing the viewer's own page.
				if (myUserID.equals(userid)) {
					userintent.putExtra("ismyself", true);
				} else {
					userintent.putExtra("ismyself", false);
				}
				userintent.putExtra("userId", (String) totaldataMap.get("fdLinkUser"));
				startActivity(userintent);
			}
			break;

		case R.id.charity_detail_help_layout:
			// The contributor list opens only when at least one contribution is recorded. This is
			// the same test that initData uses to hide the amount layouts.
			if (contributeNum != null && !contributeNum.trim().equals("") && !contributeNum.trim().equals("0")) {
				Intent intent = new Intent(this, ContributorActivity.class);
				intent.putExtra("helpId", (String) totaldataMap.get("id"));
				startActivity(intent);
			}
			break;
		case R.id.charity_detail_alltxt:
			toShowAll();
			break;
		case R.id.charity_from:
			Log.d("lcc", "点击打开的网址1：" + fdLinkUrl);
			if (TextUtils.isEmpty(fdLinkUrl)) {
				ToastMsg("链接网址为空");
				return;
			}
			if (!fdLinkUrl.startsWith("http://") && !fdLinkUrl.startsWith("https://")) {
				fdLinkUrl = "http://" + fdLinkUrl;
			}
			Log.d("lcc", "点击打开的网址2：" + fdLinkUrl);
			Uri uri = Uri.parse(fdLinkUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Built once in onCreate and reused for every comment or reply. commentSend shares this
	 * activity's onClick, which handles it under the chat_send case.
	 */
	private void initCommentWindow() {
		View popView = LayoutInflater.from(this).inflate(com.obvera.charity.R.layout.goods_comment_input, null);
		commetWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		commetWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(com.obvera.charity.R.color.home_bg)));
		commetWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		commentEt = (EditText) popView.findViewById(com.obvera.charity.R.id.chat_input);
		commentSend = (TextView) popView.findViewById(com.obvera.charity.R.id.chat_send);
		commentSend.setOnClickListener(this);
	}

	private void showCommentWindow(View view, String name) {
		// The window is shown at the page root, then dismissed and shown again anchored on the
		// given view, after focusability has been switched on, so the new focus setting takes
		// effect for the visible window.
		commetWindow.showAtLocation(findViewById(R.id.detail_main), Gravity.BOTTOM, 0, 0);
		commetWindow.setFocusable(true);
		commetWindow.setOutsideTouchable(false);
		commetWindow.dismiss();
		commetWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		commentEt.requestFocus();
		// Prefills the reply prefix (or nothing) and puts the cursor after it, so typed text
		// follows the prefix.
		commentEt.setText(name);
		commentEt.setSelection(name.length());
		popupInputMethodWindow();
	}

	private void popupInputMethodWindow() {
		// Posted with zero delay so the toggle runs after the popup has been attached.
		// toggleSoftInput flips the keyboard's current visibility rather than forcing it on.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);

	}

	/**
	 * Toggles the description. A true flag switches to the expanded form labelled "收起" and clears
	 * the flag; a false flag collapses to four ellipsized lines labelled "查看全文" and sets the flag.
	 */
	private void toShowAll() {
		if (alltxtFlag) {
			alltxtFlag = false;
			showAllTextTV.setText("收起");
			descriptionTv.setEllipsize(null);
			descriptionTv.setSingleLine(false);
		} else {
			alltxtFlag = true;
			showAllTextTV.setText("查看全文");
			descriptionTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			descriptionTv.setMaxLines(4);
		}

	}

	private void initData(Map<String, ?> map) {
		sendUserId = (String) map.get("fdUserId");
		// An empty string in place of a missing fdUserId keeps the later equals checks against the
		// viewer's id from meeting null.
		if (sendUserId == null) {
			sendUserId = "";
		}
		String mCollection = (String) map.get("isFavorite");
		// A missing flag counts as not favourited. Any value other than "0" counts as favourited.
		if (mCollection == null || mCollection.equals("0")) {
			isCollection = false;
		} else {
			isCollection = true;
		}
		
		String srtToal = (String) map.get("fdAmount");
		double pbToal = Double.valueOf(srtToal);

		contributeNum = (String) map.get("contributeNum");
		if (contributeNum == null || contributeNum.equals("") || contributeNum.equals("0")) {
			noLove.setVisibility(View.VISIBLE);
			currentLayout.setVisibility(View.GONE);
			loveLayout.setVisibility(View.GONE);
		} else {
			noLove.setVisibility(View.GONE);
			currentLayout.setVisibility(View.VISIBLE);
			loveLayout.setVisibility(View.VISIBLE);
		}
		fdLinkUrl = (String) map.get("fdLinkUrl");
		String fdLinkDes = (String) map.get("fdLinkDes");
		// The source line is shown only when a link exists. A missing description is shown as
		// "未知".
		if (TextUtils.isEmpty(fdLinkUrl)) {
			charity_from.setVisibility(View.GONE);
		} else {
			charity_from.setVisibility(View.VISIBLE);
			StringBuilder builder = new StringBuilder(getResources().getString(R.string.help_from));
			if (TextUtils.isEmpty(fdLinkDes)) {
				fdLinkDes = "未知";
			}
			String strFrom = builder.append(fdLinkDes).append(",详情请进入...").toString();
			charity_from.setText(strFrom);
		}
		
		personNameTv.setText((String) map.get("linkNickName"));
		personRemakTv.setText((String) map.get("linkRemark"));
		mAbImageLoader.display(personHeadIv, (String) map.get("linkHeadImage"), true);
		descriptionTv.setText((String) map.get("fdDescription"));

		String strpbnow = (String) map.get("contributeMoney");
		// A missing raised amount is treated as "0.0", which is also the text shown in
		// currentMonetyTv.
		if (strpbnow == null || strpbnow.trim().equals("")) {
			strpbnow = "0.0";
		}
		double pbnow = Double.valueOf(strpbnow);
		int i = (int) pbnow;

		// Percentages are truncated and capped at 100. The bar scales both amounts by 100 to keep
		// two decimals as integers: for 250 raised of 1000, the text is 25%, the max is 100000 and
		// the progress is 25000.
		int precent = (int) (pbnow / pbToal * 100);
		if (precent > 100) {
			precent = 100;
		}
		percentPb.setMax((int) (pbToal * 100));
		percentTv.setText(precent + "%");
		percentPb.setProgress((int) (pbnow * 100));
		lovenumberTv.setText(contributeNum);
		currentMonetyTv.setText(strpbnow);
		totalMoneyTv.setText(srtToal);

		// Decides whether the expand button is needed. The flag is set to the opposite of the
		// wanted state because toShowAll flips it: more than four lines ends collapsed with the
		// button shown, otherwise it ends expanded with the button hidden.
		int lineCount = descriptionTv.getLineCount();
		AbLogUtil.d("lcc", "描述信息有几行：" + lineCount);
		if (lineCount > 4) {
			showAllTextTV.setVisibility(View.VISIBLE);
			alltxtFlag = false;
		} else {
			showAllTextTV.setVisibility(View.GONE);
			alltxtFlag = true;
		}
		toShowAll();
		String collectionTemp = (String) map.get("favoriteCount");
		if (collectionTemp == null || collectionTemp.equals("")) {
			collectionTemp = "0";
		}
		// A missing or empty favouriteCount counts as 0.
		collectionNumber=Integer.valueOf(collectionTemp);
		collectionTV.setText("  " + collectionNumber);
		String isFavor = (String) map.get("isFavorite");
		// The filled icon is shown only for a logged-in viewer, even when the record says it is
		// favourited.
		if ("1".equals(isFavor)) {
			if (application.getUserId_2()!=null) {
				collectionIV.setImageResource(R.drawable.collection_icon_sc);
			}
			
		} else {
			collectionIV.setImageResource(R.drawable.collection_icon);
		}
		// The chat button is hidden once the raised amount reaches the target; below the target it
		// is shown only when fdStatus is "2".
		if (pbnow>=pbToal) {
			chatTv.setVisibility(View.GONE);
		}else {
			String fdStatu = (String) map.get("fdStatus");
			if ("2".equals(fdStatu)) {
				chatTv.setVisibility(View.VISIBLE);
			}else {
				chatTv.setVisibility(View.GONE);
			}
			
		}
		
		// First detail response only. The hint is shown when the preference still allows it, the
		// viewer is not the sender, and the chat button is visible by the same amount and status
		// rule as above.
		if (isFristcoming) {
			isFristcoming=false;
			SharedPreferences sp = getSharedPreferences("CharityWarmPrompt", MODE_PRIVATE);
			boolean isshow = sp.getBoolean("showPrompt", true);
			if (isshow) {
				if (application.getUserId_2()==null||!application.getUserId_2().equals(sendUserId)) {
					if (pbnow>=pbToal) {
						chatTv.setVisibility(View.GONE);
					}else {
						String fdStatu = (String) map.get("fdStatus");
						if ("2".equals(fdStatu)) {
							chatTv.setVisibility(View.VISIBLE);
							showFirstwindow(chatTv);
						}else {
							chatTv.setVisibility(View.GONE);
						}
						
					}
				}
			}
		}
	}

	/**
	 * 说明 添加Item视图.
	 */
	private void addBannerView(String text, int bg, String url,final List<Map<String, String>> picList) {
		// Adds one banner page for an image URL. The placeholder resource is shown first and
		// replaced when the download completes, and empty_long is used while loading, on error, or
		// when the URL is empty.
		View mPlayView = LayoutInflater.from(this).inflate(R.layout.play_view_item, null);
		final ImageView mPlayImage = (ImageView) mPlayView.findViewById(R.id.mPlayImage);
		TextView mPlayText = (TextView) mPlayView.findViewById(R.id.mPlayText);
		mPlayText.setText(text);
		mPlayView.findViewById(R.id.mtextLayout).setVisibility(View.GONE);
		mPlayImage.setImageResource(bg);
		mAbImageLoader.download(mPlayImage, url, 360, NormalUtil.dip2px(this, 200f), new AbImageLoader.OnImageListener() {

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

		mSlidingPlayView.addView(mPlayView);
		imagelist.add(mPlayImage); 
		
		// A tap sends PhotoActivity every banner image as a byte array and the URL list from
		// picList. The "pos" extra is the tapped image's index in imagelist.
		mPlayImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CharityDetaliActivity.this, PhotoActivity.class);
				Bundle bundle = new Bundle();
				for (int i = 0; i < imagelist.size(); i++) {
					ImageView iView = imagelist.get(i);
					Drawable drawable = iView.getDrawable();
					byte[] toByte = null;
					try {
						Bitmap bitmap = BitmapUtil.drawableToBitmap(drawable);
						toByte = BitmapUtil.bitmapToByte(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// An image whose conversion throws is still put in the bundle, with a null
					// array, so the keys "bitmap0", "bitmap1" and so on stay aligned with
					// imagelist.
					bundle.putByteArray("bitmap" + i, toByte);
					if (mPlayImage.equals(iView)) {
						intent.putExtra("pos", i);
					}
				}
				intent.putExtra("allbitmap", bundle);
				// imglistslist is rebuilt on every tap from picList, the same list that created
				// the banner.
				imglistslist.clear();
				for (int i = 0; i < picList.size(); i++) {
					Imglist imglist=new Imglist();
	        		String fdImageUrl= picList.get(i).get("fdImageUrl");
	        		imglist.setFdImageUrl(fdImageUrl);
	        		imglistslist.add(imglist);
	        	}
				intent.putExtra("imglist", (Serializable)imglistslist);
				startActivity(intent);
				
			}
		});
	}

	private void toLoadComment() {
		// Keeps the page at least 1 after the decrements done on empty or failed pages.
		if (currentPage<=0) {
			currentPage=1;
		}
		AbRequestParams params = new AbRequestParams();
		params.put("helpId", charityid);
		params.put("currentPage", "" + currentPage);
		params.put("pageSize", "20");
		// Request code 32. Rows are appended to dataList by HttpListener, 20 per page.
		mAbHttpUtil.post(32, "http://service.example:8080/web-app/app/comment/queryHelpComment.ajax", params, new HttpListener());
	}

	private void helpDetail() {
		AbRequestParams params = new AbRequestParams();
		params.put("helpId", charityid);
		// Request code 33. The response fills the banner, totaldataMap and the header through
		// initData.
		mAbHttpUtil.post(33, "http://service.example:8080/web-app/app/help/helpDetail.ajax", params, new HttpListener());
	}

	private void toReportComment(String commentId, String content) {
		AbRequestParams params = new AbRequestParams();
		params.put("commentId", commentId);
		params.put("content", content);
		params.put("type", "2");
		params.put("tokenValue", application.getTokenValue());
		// Request code 8, with type "2". The reason is always sent empty from the report dialog.
		mAbHttpUtil.post(8, "http://service.example:8080/web-app/app/comment/commentComplain.ajax", params, new HttpListener());
	}

	private void delectComment(String commentId) {
		AbRequestParams params = new AbRequestParams();
		params.put("id", commentId);
		params.put("tokenValue", application.getTokenValue());
		// Request code 37. On success the comment list is reloaded from page 1.
		mAbHttpUtil.post(37, "http://service.example:8080/web-app/app/comment/deleteHelpComment.ajax", params, new HttpListener());
	}
	
	private void collectProduct(String charityId) {
		AbRequestParams params = new AbRequestParams();
		params.put("helpId", charityId);
		params.put("type", "2");
		params.put("tokenValue", application.getTokenValue());
		// Request code 34. Success increments the local favourite count.
		mAbHttpUtil.post(34, "http://service.example:8080/web-app/app/help/favorite.ajax", params, new HttpListener());
	}

	private void canllColect(String charityId) {
		AbRequestParams params = new AbRequestParams();
		params.put("helpId", charityId);
		params.put("type", "2");
		params.put("tokenValue", application.getTokenValue());
		// Request code 35. Success decrements the local count.
		mAbHttpUtil.post(35, "http://service.example:8080/web-app/app/help/cancelFavorite.ajax", params, new HttpListener());
	}

	private void toCommentProduct(String helpId, String content) {
		AbRequestParams params = new AbRequestParams();
		params.put("helpId", helpId);
		params.put("content", content);
		params.put("commentedUserId", commentedUserId);
		params.put("tokenValue", application.getTokenValue());
		// Request code 36. commentedUserId is empty for top-level comments and holds the tapped
		// author for replies.
		mAbHttpUtil.post(36, "http://service.example:8080/web-app/app/comment/helpComment.ajax", params, new HttpListener());
	}

	private void isToLogin() {
		new AlertDialog.Builder(this).setMessage("该功能需要登录才能操作，是否登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(CharityDetaliActivity.this, LoginActivity.class);
				// Request code 709 brings the login result back to onActivityResult, which reloads
				// the page when login succeeds.
				startActivityForResult(intent, 709);
			}
		}).setNegativeButton("取消", null).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login (loginmark true) reloads. Comments restart from page 1, and the
		// banner views and imagelist are cleared together so that image indexes stay aligned with
		// the new detail response.
		if (requestCode == 709 && data != null) {
			boolean isLogin = data.getBooleanExtra("loginmark", false);
			if (isLogin) {
				// A viewer who turns out to be the sender loses the chat button straight away.
				if (application.getUserId_2()!=null&&application.getUserId_2().equals(sendUserId)) {
					chatTv.setVisibility(View.GONE);
				}
				currentPage = 1;
				dataList.clear();
				mSlidingPlayView.removeAllViews();
				imagelist.clear();
				toLoadComment();
				helpDetail();
			}
		}
	}
	
	/**
	 * 点击进入分享
	 * @param view
	 */
	public void onclick_share(View view){
			// Shares the bar title passed in by the caller, the current description text, and the
			// first banner URL. mFirsturl is null until the detail response has arrived.
			Intent shareIntent = new Intent(this, ShareActivity.class);
			shareIntent.putExtra("comeActivity", "CharityDetail");
			shareIntent.putExtra("title", title);
			shareIntent.putExtra("detail", descriptionTv.getText().toString());
			shareIntent.putExtra("charityId", charityid);
			shareIntent.putExtra("imageurl", mFirsturl);
			startActivity(shareIntent);
		}


	/**
	 * The first row of the detail response, set in case 33 before initData runs. It stays null
	 * until then, and the click handlers read it directly.
	 */
	private Map<String, ?> totaldataMap;


	@Override
	public void onBackPressed() {
		// Result code 3 always carries isRefresh, which tells the caller whether the favourite
		// state changed during this visit.
		resultintent.putExtra("isRefresh", isCollectChangge);
		setResult(3, resultintent);
		super.onBackPressed();
	}



	/**
	 * Binds comment maps to rows, using keys such as nickName, headImage, fdCreateTime,
	 * commentedUserName, fdContent, fdUserId and id. Its list is the activity's dataList.
	 */
	class MyAdapter extends BaseAdapter {

		List<Map<String, String>> list;
		private CharityApplication mApplication;

		public MyAdapter(List<Map<String, String>> list, CharityApplication application) {
			this.list = list;
			this.mApplication = application;
		}

		public void upadaView(List<Map<String, String>> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list shows no rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the map. Click handlers read dataList directly
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler vh;
			// Reuses row views through the ViewHodler tag. Listeners are set again on every bind,
			// so each captures the current row's map and id rather than those of a recycled row.
			if (convertView == null) {
				vh = new ViewHodler();
				convertView = LayoutInflater.from(CharityDetaliActivity.this).inflate(R.layout.goods_comment_item, null);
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
			mAbImageLoader.display(vh.image, map.get("headImage"), true);
			final Map<String, String> fmap=map;
			vh.image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Opening a commenter's page needs a user id and a non-empty token. The
					// ismyself extra is set by comparing the viewer's id with the row's fdUserId.
					if (application.getUserId_2()==null||"".equals(application.getTokenValue())) {
						isToLogin();
						MyToast.showMessage(CharityDetaliActivity.this, "请先登录");
					}else {
						Intent intent =new Intent(CharityDetaliActivity.this,MyPageActivity.class);  
						String myUserId = mApplication.getUserId_2();
						if(myUserId.equals(fmap.get("fdUserId"))){
							intent.putExtra("ismyself", true);
						}else{
							intent.putExtra("ismyself", false);
						}
						intent.putExtra("userId", fmap.get("fdUserId"));
						startActivity(intent);
					}
	       		}
	       		});
			vh.vip.setVisibility(View.GONE);
			vh.name.setText(map.get("nickName"));
			String strTime = map.get("fdCreateTime");
			if (strTime != null) {
				// fdCreateTime is parsed as a long and formatted by DateUtil as "MM-dd HH:mm". A
				// row without it keeps whatever time the reused view last showed.
				String showTime = DateUtil.changeTime(Long.valueOf(strTime), "MM-dd HH:mm");
				vh.senTime.setText(showTime);
			}
			String comment = "<html>";
			String commentedUserName = map.get("commentedUserName");
			// For a reply, the opening "<html>" is replaced by a coloured "回复 @name: " prefix;
			// otherwise the content follows "<html>". Both forms end with "</html>" and go through
			// Html.fromHtml.
			if (commentedUserName != null && !commentedUserName.equals("")) {
				comment = "<font color=#618ac9>" + "回复 " + "@" + commentedUserName + ": " + "</font>" + "  ";
			}
			comment = comment + map.get("fdContent") + "</html>";
			vh.commentContent.setText(Html.fromHtml(comment));
			final String commentid = map.get("id");
			vh.report.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reporting requires a token and a confirmation before toReportComment is
					// sent.
					if (application.getTokenValue()==null||application.getTokenValue().equals("")) {
						isToLogin();
						return;
					}
					new AlertDialog.Builder(CharityDetaliActivity.this).setTitle("举报评论").setMessage("确定举报该评论吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							toReportComment(commentid, "");
						}
					}).setNegativeButton("取消", null).show();
				}
			});
			// Padding is applied on every bind, for new and recycled rows alike.
			convertView.setPadding(20, 15, 10, 15);
			return convertView;
		}

		class ViewHodler {
			ImageView image;
			TextView name;
			TextView vip;
			TextView senTime;
			TextView report;
			TextView commentContent;
		}
	}

	private class HttpListener extends AbStringHttpResponseListener {
		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			Log.d("lcc", "onSuccess requestCode:" + requestCode + ",返回内容 content：" + content);
			Map<String, ?> map;
			// Parses the body. If the result is not a Map the cast throws and the response is
			// dropped without touching any state.
			Object result = JSONComplie.json2Object(content);
			try {
				map = (Map<String, ?>) result;
			} catch (Exception e) {
				AbLogUtil.d("CharityDetailActivity", "result no instanof Map");
				return;
			}
			if (ResponseUtil.isSuccess(CharityDetaliActivity.this, map, true)) {
				String resultCode = (String) map.get("code");
				String resultMsg = (String) map.get("message");
				// Codes -999 and -998 clear the stored login, show the login prompt and open
				// LoginActivity with request 709, whatever request produced them.
				if (resultCode != null && (resultCode.equals("-999") || resultCode.equals("-998"))) {
					application.setInfoNull();
					ToastMsg(R.string.to_login);
					Intent intent = new Intent(CharityDetaliActivity.this, LoginActivity.class);
					startActivityForResult(intent, 709);
					return;
				}
				switch (requestCode) {
				case 8:
					if (resultCode.equals("0")) {
						Toast.makeText(CharityDetaliActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
					}
					break;
				case 32:
					// info may be missing, empty or the literal "null". Any of these ends handling
					// without changing the page counter.
					if (map.get("info") == null || map.get("info").equals("") || map.get("info").equals("null")) {
						return;
					}
					Map<String, ?> map2 = (Map<String, ?>) map.get("info");
					Map<String, ?> map3 = (Map<String, ?>) map2.get("commentList");
					List<Map<String, String>> list = (List<Map<String, String>>) map3.get("rows");
					String commentNumber=(String) map3.get("total");
					commentTv.setText(commentNumber == null ? "  " : "  " + commentNumber);
					// A non-empty page is appended. An empty page steps currentPage back, and the
					// "no more data" toast appears only when some comments are already loaded.
					if (list != null && list.size() > 0) {
						dataList.addAll(list);
						commentAdapter.upadaView(dataList);
						return;
					} else {
						currentPage--;
						if (dataList.size()>0) {
							Toast.makeText(CharityDetaliActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 33:
					Map<String, ?> dataMap = (Map<String, ?>) map.get("info");
					if (dataMap == null) {
						AbLogUtil.d("charityDetail", "dataMap 2 is null");
						return;
					}
					// The record sits under info, then "hlep", then rows[0]. An empty rows list
					// leaves the page without a banner or header data.
					Map<String, ?> dataMap2 = (Map<String, ?>) dataMap.get("hlep");
					List<Map<String, ?>> mapList = (List<Map<String, ?>>) dataMap2.get("rows");
					if (mapList == null || mapList.size() <= 0) {
						// 列表没有数据
						return;
					}
					
					final List<Map<String,String>> picList=(List<Map<String, String>>) mapList.get(0).get( "imglist");
					if (picList!=null&&picList.size()>0) {
						for (int i = 0; i < picList.size(); i++) {
							String imageUrl= picList.get(i).get("fdImageUrl");
							Log.d("lcc", "imagUrl :"+imageUrl);
							// One banner page per image, each given the whole picList for
							// PhotoActivity. mFirsturl ends up as the first image's URL.
							addBannerView("", R.drawable.empty_9, imageUrl,picList);
							mFirsturl=picList.get(0).get("fdImageUrl");
						}
						mSlidingPlayView.startPlay();
					}else {
						mSlidingPlayView.setVisibility(View.GONE);
					}
					// totaldataMap has to be set before initData, because the click handlers
					// enabled by initData read it.
					totaldataMap = mapList.get(0);
					initData(mapList.get(0));
					break;
				case 34:
					Toast.makeText(CharityDetaliActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
					if (resultCode.equals("0")) {
						collectionNumber++;
						collectionTV.setText("  " + collectionNumber);
						collectionIV.setImageResource(R.drawable.collection_icon_sc);
						isCollectChangge = true;
					}
					break;
				case 35:
					Toast.makeText(CharityDetaliActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
					if (resultCode.equals("0")) {
						collectionNumber--;
						// Keeps the displayed count from going below zero when the server and the
						// local count disagree.
						if (collectionNumber < 0) {
							collectionNumber = 0 ;
						}
						collectionTV.setText("  " + collectionNumber);
						collectionIV.setImageResource(R.drawable.collection_icon);
						isCollectChangge = true;
					}
					break;
				case 36:
					if (resultCode.equals("0")) {
						// After a post or delete, the list restarts at page 1. The clear runs
						// right after the new request is sent, and that request's rows are
						// appended later through this listener.
						currentPage=1;
						toLoadComment();
						dataList.clear();
						commentAdapter.upadaView(dataList);
					}
					break;
				case 37:
					if (resultCode.equals("0")) {
						Toast.makeText(CharityDetaliActivity.this, "评论删除成功", Toast.LENGTH_SHORT).show();
						currentPage=1;
						toLoadComment();
						dataList.clear();
						commentAdapter.upadaView(dataList);
					}
					break;
				default:
					break;
				}

			} else if (requestCode == 32) {
				currentPage--;
			}
			
		}

		@Override
		public void onStart(int requestCode) {
			// The shared progress dialog is shown for every request, unless the activity is
			// finishing.
			if (pDialog != null && !pDialog.isShowing() && !isFinishing())
				pDialog.show();
		}

		@Override
		public void onFinish(int requestCode) {
			// Only the comment request started from the footer needs its loading indicator ended.
			if (requestCode == 32) {
				mainLaout.onFooterLoadFinish();
			}
			if (pDialog != null)
				pDialog.dismiss();
		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
			ToastMsg("连接失败：" + statusCode);
			// Without the detail record the page has nothing to show, so a failed code 33 closes
			// it. Other failures only show the status code.
			if (33 == requestCode) {
				finish();
			}else if (requestCode == 7) {
				currentPage--;
			}
		}
	}

}
