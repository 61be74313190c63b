/*
 * Shows a user's profile page with three swipeable panes: basic details, a paged list of that
 * user's posts, and a paged donation history. It serves both the signed-in user's own page and
 * another user's page. onCreate reads the intent extras and builds the pager and lists, then
 * either renders a UserInfo passed in the intent or asks the server for it. Every network call
 * shares one HttpListener, and the request code (13 profile, 16 posts, 26/27/28 follow changes, 40
 * donations, 58 friends) selects the branch in onSuccess. Edits, follow changes and post-count
 * changes are recorded in flags and handed back to the caller through setResult when the page
 * closes.
 */
package com.obvera.charity.activity.my;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.image.AbImageLoader;
import com.ab.util.AbFileUtil;
import com.ab.util.AbImageUtil;
import com.ab.util.AbLogUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.ChatActivity;
import com.obvera.charity.activity.GoodsDetailActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.ShareActivity;
import com.obvera.charity.activity.love.CharityDetaliActivity;
import com.obvera.charity.adapter.DynamicAdapter;
import com.obvera.charity.adapter.LovepurseAdapter;
import com.obvera.charity.bean.FriendInfo;
import com.obvera.charity.bean.UserInfo;
import com.obvera.charity.bean.product.ProductRow;
import com.obvera.charity.fragment.MyFragment;
import com.obvera.charity.response.FriendListResponse;
import com.obvera.charity.response.ProductResponse;
import com.obvera.charity.response.UserInfoReponse;
import com.obvera.charity.util.LoginAgainUtil;
import com.obvera.charity.util.NormalUtil;
import com.obvera.charity.util.ResponseUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的个人主页
 */
public class MyPageActivity extends BaseActivity {
	/**
	 * Intent extra key, read in onCreate and passed on to the edit screen; true means the page
	 * shows the signed-in user's own profile.
	 */
	public static final String MYSELFMARK = "ismyself";
	/**
	 * Result code the post-sending screen returns after publishing; together with MYPAGE_DYNAMIC
	 * it triggers a posts refresh and a count increment in onActivityResult.
	 */
	private static final int SENDDYNAMIC = 11;
	private static final int MYPAGE_DYNAMIC = 20;
	/**
	 * Width of the tab slider in pixels, one third of the screen, set in initImageView and read
	 * once when MyPagerChange is constructed.
	 */
	private int bmpW;
	private ImageView backIv;
	private AbPullToRefreshView lovePulltoRefrenshView;
	private AbPullToRefreshView pullToRefreshView;
	/** 更多按钮 */
	private View mVmore;
	private RelativeLayout mRlMypageadd;
	private AlertDialog mTipDialg;
	private PopupWindow mPopupWindow2;
	private PopupWindow mPopupWindow;
	private DynamicAdapter dataAdapter;

	private ListView lovepurseLv;
	private LovepurseAdapter mLovepurseAdapter;
	/** 爱心分享总金额 */
	private TextView loveAllmoney;

	private LinearLayout messageLaout;
	private ImageView message_btn;
	private ImageView attention_btn;
	private RelativeLayout main_item_layout;
	private ListView dynamicLv;
	/**
	 * 我的爱心 （为了设置可点击状态）
	 */
	private TextView LovepuseTv;
	private TextView mainTv;
	private TextView dynamicTv;
	private ViewPager pager;
	private ImageView slider;
	private UserInfo userInfo;
	private String whichPage;
	/**
	 * Request code used for both FansActivity launches (fans list and followed list).
	 */
	private final int TOFANS = 3;
	private ImageView headIv;
	private TextView fansTv;
	private TextView likeTv;
	private TextView introductTv;
	private TextView nameTv;
	private TextView mTvMainUsername;
	private TextView mTvMainSex;
	private TextView mTvMainFrom;
	/**
	 * Left offset of the slider in pixels, computed as (screenW / 3 - bmpW) / 3; since bmpW is
	 * also screenW / 3 it comes out as 0.
	 */
	private int offset = 0;
	/**
	 * Index of the pane shown before the latest page change; MyPagerChange uses it to choose where
	 * the slide animation starts.
	 */
	private int currIndex = 0;

	/** 主页、动态、爱心筹款 */
	List<View> viewList = new ArrayList<View>();

	/** 当前页 */
	private int currentDynacPage = 1;
	/** 用户id */
	private String userId;
	/**
	 * 1-based page of the donation list; footer load increments it first, header refresh resets it
	 * to 1, and an empty reply after rows already exist steps it back.
	 */
	private int currentLovePage = 1;
	/** 是否是自己的主页 */
	boolean isMyself = false;
	/** 我的动态集合 */
	private List<ProductRow> dynamiclist = new ArrayList<ProductRow>();
	/** 是否需要重新加载数据 */
	private boolean isChange = false;
	/** 头像是否修改过 */
	boolean isChangImage = false;
	/** 是否有重新修改 */
	boolean isCHangeAttention = false;
	/** 有没有关注这个用户 */
	boolean isAttenttion = false;
	/** 我发布的个动态个数有没有 */
	private boolean isDynamicChange;
	// 消息来源
	private final int text = 1;
	/**
	 * Mode values passed to SendMessageActivity from the add popup: text is 1, photo album 2, take
	 * picture 3.
	 */
	private final int photoalbum = 2;
	private final int takepicture = 3;
	/**
	 * Account number from the intent, sent to the profile request only when no userId is
	 * available.
	 */
	private String fdAccountNo = null;
	/**
	 * Donation rows kept as raw string maps parsed from JSON and shared with LovepurseAdapter;
	 * pages are appended and a header refresh clears it.
	 */
	private List<Map<String, String>> mLovelist = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypage);
		actionBar.hide();
		// "topangeTwo" opens the posts pane and "topageThree" the donations pane; any other value
		// stays on the main pane. It is applied here when a UserInfo was passed, otherwise after
		// response 13.
		whichPage = getIntent().getStringExtra("WHICH");
		userInfo = (UserInfo) getIntent()
				.getSerializableExtra("userInfo");
		isMyself = getIntent().getBooleanExtra(MYSELFMARK, false);
		// isMyself and userInfo are read before initView because item_view2 hands them to
		// DynamicAdapter and item_view3 uses isMyself to show or hide the share button.
		initView();
		userId = getIntent().getStringExtra("userId");
		fdAccountNo = getIntent().getStringExtra("fdAccountNo");
		// On the own page the userId extra is replaced by the stored id, the chat/follow bar is
		// hidden, the add button is shown and the more menu is hidden. For another user the friend
		// list is requested, so the more menu appears only if that user is a friend.
		if (isMyself) {

			userId = application.getUserId_2();
			messageLaout.setVisibility(View.GONE);
			mRlMypageadd.setVisibility(View.VISIBLE);
			mVmore.setVisibility(View.GONE);
		} else {
			messageLaout.setVisibility(View.VISIBLE);
			mRlMypageadd.setVisibility(View.GONE);
			toGetFriend();
		}
		// A UserInfo from the intent is drawn at once with no request; without one, toGetBaseInfo
		// fetches it. The follow state and button images are set only in response 13.
		if (userInfo != null) {
			initData();
			setPersonData();
			if (whichPage == null) {

			} else if (whichPage.equals("topangeTwo")) {
				pager.setCurrentItem(1);
			} else if (whichPage.equals("topageThree")) {
				pager.setCurrentItem(2);

			}
		} else {
			toGetBaseInfo();
		}

	}

	/**
	 * Friend list of the signed-in user from response 58, scanned for the viewed userId.
	 */
	private List<FriendInfo> personaShowlList = new ArrayList<FriendInfo>();

	// 获取好友
	private void toGetFriend() {
		// Always asks for the signed-in user's friends, not the viewed user's, using request code
		// 58.
		AbRequestParams params = new AbRequestParams();
		params.put("userId", application.getUserId_2());
		mAbHttpUtil.post(
				58,
				"http://api.example:8080/web-app/app/me/myFriend.ajax", params,
				new HttpListener());
	}

	/**
	 * 设置个人基本资料的数据
	 */
	private void setPersonData() {
		// "M" maps to male, any other non-empty code to female, and null or empty to unknown; for
		// example "F" gives 女 and "" gives 未知. Only an empty area becomes "未设置"; null is shown as
		// it is.
		String fdSex = userInfo.getFdSex();
		String sex;
		if ("M".equals(fdSex)) {
			sex = "男";
		} else if (fdSex != null && !"".equals(fdSex)) {
			sex = "女";
		} else {
			sex = "未知";
		}
		String fdAddress = userInfo.getFdArea();
		if ("".equals(fdAddress)) {
			fdAddress = "未设置";
		}
		mTvMainUsername.setText(userInfo.getFdAccountNo());
		mTvMainSex.setText(sex);
		mTvMainFrom.setText(fdAddress);
	}

	private void initView() {
		backIv = (ImageView) findViewById(R.id.mypage_back);
		headIv = (ImageView) findViewById(R.id.mypage_head);
		fansTv = (TextView) findViewById(R.id.mypage_fans);
		likeTv = (TextView) findViewById(R.id.mypage_like);
		introductTv = (TextView) findViewById(R.id.mypage_introduction);
		nameTv = (TextView) findViewById(R.id.mypage_name);
		mainTv = (TextView) findViewById(R.id.mypage_main);
		dynamicTv = (TextView) findViewById(R.id.mypage_dynamic);
		pager = (ViewPager) findViewById(R.id.mypage_viewpager);
		slider = (ImageView) findViewById(R.id.mypage_slider);
		messageLaout = (LinearLayout) findViewById(R.id.mypage_message_layout);

		message_btn = (ImageView) findViewById(R.id.mypage_message_btn);
		attention_btn = (ImageView) findViewById(R.id.mypage_attention_btn);

		LovepuseTv = (TextView) findViewById(R.id.mypage_lovepurse);
		mRlMypageadd = (RelativeLayout) findViewById(R.id.mypage_addrl);
		mVmore = findViewById(R.id.iv_pager_more);
		mVmore.setOnClickListener(this);
		backIv.setOnClickListener(this);

		mainTv.setOnClickListener(this);
		dynamicTv.setOnClickListener(this);

		attention_btn.setOnClickListener(this);
		message_btn.setOnClickListener(this);
		LovepuseTv.setOnClickListener(this);
		// initImageView must run before initpage, because initpage constructs MyPagerChange and
		// its field initializers read offset and bmpW at that moment.
		initImageView();
		initpage();
	}

	/**
	 * 获取动态
	 */
	private void toLoadDynamic() {
		// Request 16 with a fixed page size of 20. onStart shows no progress dialog for it because
		// the pull view shows its own indicator.
		AbRequestParams params = new AbRequestParams();
		params.put("tokenValue", application.getTokenValue());
		params.put("currentPage", "" + currentDynacPage);
		params.put("pageSize", "20");
		params.put("userId", userId);
		mAbHttpUtil.post(16,
				"http://api.example:8080/web-app/app/me/myDynamic.ajax", params, new HttpListener());
	}

	/**
	 * 获取爱心筹款
	 */
	private void toLoadLovepurse() {
		// Request 40, paged the same way as the posts; replies are appended to mLovelist in
		// onSuccess.
		AbRequestParams params = new AbRequestParams();
		params.put("tokenValue", application.getTokenValue());
		params.put("currentPage", "" + currentLovePage);
		params.put("pageSize", "20");
		params.put("userId", userId);
		mAbHttpUtil
				.post(40,
						"http://api.example:8080/web-app/app/me/myContributeHistory.ajax", params,
						new HttpListener());
	}

	/**
	 * 获取用户信息，没有用户id时按账号获取
	 */
	private void toGetBaseInfo() {
		System.out.println("userId------>" + userId);
		AbRequestParams params = new AbRequestParams();
		// When the page was opened by account number only, userId is null and fdAccountNo is sent
		// in its place.
		if (userId == null) {
			params.put("fdAccountNo", fdAccountNo);
		} else {
			params.put("userId", userId);

		}
		mAbHttpUtil.post(13,
				"http://api.example:8080/web-app/app/user/getUser.ajax", params, new HttpListener());
	}

	/**
	 * 加载覆盖层
	 */
	private void initpage() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view1 = inflater.inflate(R.layout.mypage_main_item, null);
		View view2 = inflater.inflate(R.layout.mypage_dynamic_item, null);
		View view3 = inflater.inflate(R.layout.mypage_lovepurse_item, null);

		// The order of viewList fixes the pane indexes (0 main, 1 posts, 2 donations) used by the
		// tab clicks, whichPage and MyPagerChange.
		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);
		pager.setAdapter(new MyPagerAdapter(viewList));
		pager.setCurrentItem(0);
		// MyPagerChange computes its slide distances from the slider geometry at this point, which
		// initImageView has already set.
		pager.setOnPageChangeListener(new MyPagerChange());
		/**
		 * 覆盖层--主页
		 */

		item_view1(view1);
		/**
		 * 覆盖层--动态
		 */

		item_view2(view2);
		/**
		 * 覆盖层--爱心筹款
		 */
		item_view3(view3);

	}

	/**
	 * 主页
	 * 
	 * @param view
	 */
	private void item_view1(View view) {
		main_item_layout = (RelativeLayout) view
				.findViewById(R.id.mypage_main_item_layout);
		main_item_layout.setOnClickListener(this);
		mTvMainUsername = (TextView) view.findViewById(R.id.mypage_main_username);
		mTvMainSex = (TextView) view.findViewById(R.id.mypage_main_sex);
		mTvMainFrom = (TextView) view.findViewById(R.id.mypage_main_from);

	}

	/**
	 * 爱心筹款
	 * 
	 * @param view
	 */
	private void item_view3(View view) {
		lovepurseLv = (ListView) view.findViewById(R.id.lovepurse_item_lv);
		lovePulltoRefrenshView = (AbPullToRefreshView) view
				.findViewById(R.id.lovepurse_item_main);
		// The total and share button sit in a list header so they scroll with the rows. The header
		// is added before setAdapter, as older ListView versions require.
		View headview = getLayoutInflater().inflate(R.layout.lovepurse_headview,
				null);
		loveAllmoney = (TextView) headview.findViewById(R.id.lovepurse_money);
		View loveshare = headview.findViewById(R.id.lovepurse_share);
		loveshare.setOnClickListener(this);
		// Only the owner may share the donation total.
		if (isMyself) {
			loveshare.setVisibility(View.VISIBLE);
		} else {
			loveshare.setVisibility(View.GONE);
		}
		lovepurseLv.addHeaderView(headview);
		mLovepurseAdapter = new LovepurseAdapter(this, mLovelist);
		lovepurseLv.setAdapter(mLovepurseAdapter);
		lovePulltoRefrenshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// Refresh resets the total text, restarts at page 1, clears the rows and
						// re-enables footer loading, which response 40 turns off. The reply
						// arrives later on the main thread, so the clear runs before the new rows
						// are appended.
						loveAllmoney.setText("￥0");
						currentLovePage = 1;
						toLoadLovepurse();
						mLovelist.clear();
						mLovepurseAdapter.notifyDataSetChanged();
						lovePulltoRefrenshView.setLoadMoreEnable(true);

					}
				});
		lovePulltoRefrenshView
				.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
					@Override
					public void onFooterLoad(AbPullToRefreshView view) {
						// The page is advanced before the request; if the reply has no rows after
						// earlier pages, response 40 steps it back so the same page is asked for
						// again.
						currentLovePage++;
						toLoadLovepurse();

					}
				});

	}

	/**
	 * 动态
	 * 
	 * @param view
	 */
	private void item_view2(View view) {

		dynamicLv = (ListView) view.findViewById(R.id.dynamic_item_lv);
		pullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.dynamic_item_main);
		// The adapter shares dynamiclist. When the page was opened by id, userInfo is still null
		// here, and response 13 later supplies it through upUser.
		dataAdapter = new DynamicAdapter(this, dynamiclist, userInfo,
				mAbHttpUtil, isMyself);
		dynamicLv.setAdapter(dataAdapter);
		dynamicLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The list has no header, so position indexes dynamiclist directly. Type "2" opens
				// the charity detail with subject name and id; type "1" opens GoodsDetailActivity
				// with the whole row.
				String type = dynamiclist.get(position).getType();
				if (type.equals("2")) {// 慈善动态的频道
					Intent helpintent = new Intent(MyPageActivity.this,
							CharityDetaliActivity.class);
					helpintent.putExtra("barTitle", dynamiclist.get(position)
							.getFdSubjectName());
					helpintent.putExtra("charityId",
							dynamiclist.get(position).getId());
					startActivityForResult(helpintent, 2);
				} else {
					Intent intent = new Intent(MyPageActivity.this,
							GoodsDetailActivity.class);
					if (type.equals("1")) {// 二手
						intent.putExtra("replace", "replace");
						ProductRow productRow = dynamiclist.get(position);
						intent.putExtra("productInof", productRow);
						startActivity(intent);
					} else {// 普通商品
						intent.putExtra("replace", "charity");
					}
				}
			}
		});

		pullToRefreshView
				.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
					@Override
					public void onFooterLoad(AbPullToRefreshView view) {
						currentDynacPage++;
						toLoadDynamic();

					}
				});
		pullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// Same reset pattern as the donations pane; response 16 also clears the
						// list when the page is 1, so the first page always replaces the content.
						currentDynacPage = 1;
						toLoadDynamic();
						dynamiclist.clear();
						dataAdapter.updataList(dynamiclist);

					}
				});
	}

	/**
	 * 初始化要显示的信息
	 */
	private void initData() {
		// Chat and follow controls are shown only on another user's page.
		if (isMyself) {
			messageLaout.setVisibility(View.GONE);
		} else {
			messageLaout.setVisibility(View.VISIBLE);
		}

		nameTv.setText(userInfo.getFdNickName());
		introductTv.setText(userInfo.getFdRemark());
		likeTv.setText(userInfo.getAttentionCount());
		fansTv.setText(userInfo.getFansCount());
		// Without a local path, the head image is downloaded at 50x50 and made round on success.
		// With one, the file is decoded scaled to 60dp and made round.
		if (userInfo.getLocadHeadurl() == null) {
			String headUrl = userInfo.getFdHeadImage();
			mAbImageLoader.download(headIv, headUrl, 50, 50,
					new AbImageLoader.OnImageListener() {

						@Override
						public void onSuccess(ImageView imageView, Bitmap bitmap) {
							Bitmap roudBitmap = AbImageUtil.toRoundBitmap(bitmap);
							imageView.setImageBitmap(roudBitmap);
						}

						@Override
						public void onLoading(ImageView imageView) {
						}

						@Override
						public void onError(ImageView imageView) {
						}

						@Override
						public void onEmpty(ImageView imageView) {
						}

					});
		} else {
			Log.d("lcc", "---从sd卡中获取图片--，路径：" + userInfo.getLocadHeadurl());
			File file = new File(userInfo.getLocadHeadurl());
			Bitmap b = AbFileUtil.getBitmapFromSD(file, 2,
					NormalUtil.dip2px(this, 60), NormalUtil.dip2px(this, 60));
			Bitmap roudBitmap = AbImageUtil.toRoundBitmap(b);
			headIv.setImageBitmap(roudBitmap);
		}

	}

	/** 初始化滑动条 */
	private void initImageView() {
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) slider.getLayoutParams();

		para.height = 10;

		para.leftMargin = dip2px(this, 0);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// dip2px(this, 0) is 0, so screenW is the full width. For example, 1080 px gives a slider
		// 360 px wide and an offset of (360 - 360) / 3 = 0.
		int screenW = dm.widthPixels - dip2px(this, 0) * 2;
		para.width = screenW / 3;
		bmpW = screenW / 3;
		slider.setLayoutParams(para);
		offset = (screenW / 3 - bmpW) / 3;
		/** 设置偏移量 */
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		slider.setImageMatrix(matrix);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_first:
			// Returns the changed UserInfo and flags only if something changed; otherwise the page
			// closes without setting a result.
			if (isChange) {
				Intent intent = new Intent();
				intent.putExtra("myUserInfo", userInfo);
				intent.putExtra("changeHead", isChangImage);
				intent.putExtra("isCHangeAttention", isCHangeAttention);
				setResult(1, intent);
			} 
			finish();
			break;
		case R.id.mypage_back:
			// Builds the same result as onBackPressed: the isChange flag, the updated UserInfo and
			// change flags when changed, isMyself, isDynamicChange, and the new post count on the
			// own page. The result code is always 1.
			Intent intent = new Intent();
			intent.putExtra("isChange", isChange);
			if (isChange) {
				intent.putExtra("myUserInfo", userInfo);
				intent.putExtra("changeHead", isChangImage);
				intent.putExtra("isCHangeAttention", isCHangeAttention);
			}
			intent.putExtra("isMyself", isMyself);
			intent.putExtra("isDynamicChange", isDynamicChange);
			if (isMyself&&isDynamicChange) {
				intent.putExtra("dynamicNum", userInfo.getDynamicCount());
			}
			setResult(1, intent);
			finish();
			break;
		/** 点击右上角 */
		case R.id.iv_pager_more:
			showMorewindow(v);
			break;
		case R.id.mypage_fans_tv:
			// The fans and followed lists open only for the owner; the "WHICH" extra tells
			// FansActivity which list to show.
			if (isMyself) {
				Intent toFansInent = new Intent(MyPageActivity.this,
						FansActivity.class);
				toFansInent.putExtra("WHICH", "topangeTwo");
				startActivityForResult(toFansInent, TOFANS);
			}
			break;
		case R.id.mypage_like_tv:
			if (isMyself) {
				Intent toLinkintent = new Intent(MyPageActivity.this,
						FansActivity.class);
				toLinkintent.putExtra("WHICH", "topangeOne");
				startActivityForResult(toLinkintent, TOFANS);

			}
			break;
		case R.id.mypage_message_btn:
			// Chat needs a loaded profile and a current chat user name; otherwise the user is sent
			// to login with code 709, whose result onActivityResult handles.
			if (userInfo != null && application.getCurrentUserName() != null) {
				Intent intentChat = new Intent(MyPageActivity.this,
						ChatActivity.class);
				intentChat.putExtra("userId",
						userInfo.getId());
				intentChat.putExtra("fdNickName", userInfo.getFdNickName());
				intentChat.putExtra("chatType", 1);
				intentChat.putExtra("imagurl", userInfo.getFdHeadImage());
				intentChat.putExtra("MYNAME", application.getCurrentUserName());
				startActivity(intentChat);
			} else {
				ToastMsg(R.string.to_login);
				Intent intentLogin = new Intent(MyPageActivity.this,
						LoginActivity.class);
				startActivityForResult(intentLogin, 709);
			}
			break;
		case R.id.mypage_attention_btn:
			// Toggles the follow state: if already followed, unfollow (27), otherwise follow (26).
			if (isAttenttion) {
				callAttenttion(27);
			} else {
				attenttion();
			}
			break;
		// The tab clicks only move the pager and recolour labels; loading is left to
		// MyPagerChange.
		case R.id.mypage_main:
			pager.setCurrentItem(0);
			changetextcolor(mainTv, dynamicTv, LovepuseTv);
			break;
		case R.id.mypage_dynamic:
			pager.setCurrentItem(1);
			changetextcolor(dynamicTv, mainTv, LovepuseTv);
			break;
		case R.id.mypage_lovepurse:
			pager.setCurrentItem(2);
			changetextcolor(LovepuseTv, mainTv, dynamicTv);
			break;
		/** 添加发送消息 */
		case R.id.mypage_add:
			showAddwindow(v);
			break;
		case R.id.lovepurse_share:
			Intent shareintent = new Intent(MyPageActivity.this,
					ShareActivity.class);
			shareintent.putExtra("money", loveAllmoney.getText().toString());
			shareintent.putExtra("comeActivity", "MyPage");
			shareintent.putExtra("userID", userInfo.getId());
			startActivity(shareintent);
			break;
		case R.id.mypage_main_item_layout:
			Intent intentEdit = new Intent(MyPageActivity.this,
					EditDataActivity.class);
			intentEdit.putExtra("userInfo", userInfo);
			intentEdit.putExtra("ismyself", isMyself);
			startActivityForResult(intentEdit, 1);
			break;
		/** 点击进入图片界面 */
		case R.id.btn_Photoalbum:
			// Each choice in the add popup opens the send screen in its mode and closes the popup.
			toSendmsgActivity(photoalbum);
			mPopupWindow2.dismiss();
			break;
		case R.id.btn_Takepictures:
			toSendmsgActivity(takepicture);
			mPopupWindow2.dismiss();
			break;
		/** 点击 进入 编辑界面 */
		case R.id.btn_text:
			toSendmsgActivity(text);
			mPopupWindow2.dismiss();
			break;
		/** 点击视窗 关闭窗口 */
		case R.id.iv_popwindow_close:
			mPopupWindow2.dismiss();
			break;
		case R.id.tv_pop_more:
			// Shows the delete-friend confirmation and closes the more menu.
			isMakeSureRemoveBuddy();
			mPopupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 进入到 拥有发布动态的界面
	 */
	private void toSendmsgActivity(int str) {
		// Opened for a result under MYPAGE_DYNAMIC so that a successful post comes back to
		// onActivityResult.
		Intent sendIntent = new Intent(MyPageActivity.this,
				SendMessageActivity.class);
		sendIntent.putExtra("Mode", str);
		startActivityForResult(sendIntent, MYPAGE_DYNAMIC);

	}

	// 删除好友的确认窗口
	private void isMakeSureRemoveBuddy() {
		// The dialog is shown first so its window exists before the custom layout and width are
		// set. The width is three quarters of the screen, e.g. 1080 - 270 = 810 px.
		mTipDialg = new AlertDialog.Builder(this).create();
		mTipDialg.show();
		Window window = mTipDialg.getWindow();
		int screWidth = getResources().getDisplayMetrics().widthPixels
				- getResources().getDisplayMetrics().widthPixels / 4;
		window.setLayout(screWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.diaglog_view);
		Button dialog_call = (Button) window.findViewById(R.id.dialog_call);
		Button dialog_sure = (Button) window.findViewById(R.id.dialog_sure);
		TextView dialog_titl = (TextView) window.findViewById(R.id.dialog_title);
		TextView dialog_msg = (TextView) window
				.findViewById(R.id.dialog_message);
		dialog_titl.setText("删除好友");
		dialog_msg.setText("删除该好友,将同时删除该好友的聊天记录,同时相互取消关注");
		dialog_sure.setText("确定");
		dialog_sure.setHeight(50);
		dialog_sure.setTextColor(0xffff0000);
		dialog_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Confirming sends the unfollow request under code 28, so onSuccess shows the
				// friend-deleted toast, and clears the local chat conversation keyed by userId.
				callAttenttion(28);
				// 删除该好友的聊天记录
				EMChatManager.getInstance().clearConversation(userId);
				mTipDialg.dismiss();
			}
		});
		dialog_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTipDialg.dismiss();
			}
		});
	}

	/**
	 * 关注
	 */
	private void attenttion() {
		// Request 26 follows the viewed user; the reply updates the buttons and flags in
		// onSuccess.
		AbRequestParams params = new AbRequestParams();
		params.put("attentionUserId", userId);
		params.put("tokenValue", application.getTokenValue());
		mAbHttpUtil.post(26,
				"http://api.example:8080/web-app/app/me/attention.ajax", params, new HttpListener());
	}

	/**
	 * 取消关注 或删除好友
	 * 
	 * @param requestCode
	 */
	private void callAttenttion(int requestCode) {
		// The caller's request code is passed through so onSuccess can tell an unfollow (27) from
		// a friend deletion (28) on the same endpoint.
		AbRequestParams params = new AbRequestParams();
		params.put("attentionUserId", userId);
		params.put("tokenValue", application.getTokenValue());
		mAbHttpUtil.post(requestCode,
				"http://api.example:8080/web-app/app/me/cancelAttention.ajax", params, new HttpListener());
	}

	/** 点返回键发送这个值回我的fragment的界面用来刷新数据 */
	@Override
	public void onBackPressed() {
		// super is not called; the result is set and finish called directly, so the caller always
		// receives code 1 with these extras.
		Intent intent = new Intent();
		intent.putExtra("isChange", isChange);
		if (isChange) {
			intent.putExtra("myUserInfo", userInfo);
			intent.putExtra("changeHead", isChangImage);
			intent.putExtra("isCHangeAttention", isCHangeAttention);
		}
		intent.putExtra("isMyself", isMyself);
		intent.putExtra("isDynamicChange", isDynamicChange);
		if (isMyself&&isDynamicChange) {
			intent.putExtra("dynamicNum", userInfo.getDynamicCount());
		}
		setResult(1, intent);
		finish();
	}

	class MyPagerChange implements ViewPager.OnPageChangeListener {

		/**
		 * one is the slide distance from the first tab to the second (bmpW + 2 * offset), two to
		 * the third. On a 1080 px screen they are 360 and 720.
		 */
		int one = offset * 2 + bmpW;
		int two = one * 2;

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				changetextcolor(mainTv, dynamicTv, LovepuseTv);
				break;
			case 1:
				// The posts pane loads automatically only while its list is empty; the donations
				// pane refreshes every time it is selected.
				if (dynamiclist == null || dynamiclist.size() <= 0) {
					pullToRefreshView.headerRefreshing();
				}
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				changetextcolor(dynamicTv, mainTv, LovepuseTv);
				break;
			case 2:
				lovePulltoRefrenshView.headerRefreshing();
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				changetextcolor(LovepuseTv, mainTv, dynamicTv);
				break;
			default:
				break;
			}
			// Records the new pane so the next transition starts from it; fillAfter keeps the
			// slider at the target after the 300 ms slide.
			currIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(300);
			slider.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 is the edit screen. Its returned UserInfo replaces the current one, marks the
		// page changed and redraws the name, remark and details; if the head changed, the new
		// local image is decoded and made round.
		if (requestCode == 1 && data != null) {
			userInfo = (UserInfo) data.getSerializableExtra("myUserInfo");
			isChange = true;
			// 将最新的改变应用到页面上
			nameTv.setText(userInfo.getFdNickName());
			introductTv.setText(userInfo.getFdRemark());
			setPersonData();

			isChangImage = data.getBooleanExtra("changeHead", false);
			if (isChangImage) {
				System.out.println("返回来的图片路径-------------》"
						+ userInfo.getLocadHeadurl());
				File file = new File(userInfo.getLocadHeadurl());
				Bitmap b = AbFileUtil.getBitmapFromSD(file, 0,
						NormalUtil.dip2px(this, 60), NormalUtil.dip2px(this, 60));
				headIv.setImageBitmap(AbImageUtil.toRoundBitmap(b));
			}

		} else if (requestCode == 709 && data != null) {
			boolean isLogin = data
					.getBooleanExtra("loginmark", false);
			if (isLogin) {
				toGetBaseInfo();
			} else {
				finish();
			}
		}
		/** 动态个数加一 */
		if (requestCode == MYPAGE_DYNAMIC && resultCode == SENDDYNAMIC) {
			pager.setCurrentItem(1);
			pullToRefreshView.headerRefreshing();
			isDynamicChange = true;
			String dynamicCount = userInfo.getDynamicCount();
			try {
				int count = Integer.valueOf(dynamicCount.trim());
				count++;
				userInfo.setDynamicCount("" + count);
			} catch (Exception e) {
				Log.e("lcc", "mypage=" + e);
				return;
			}
		}
	}

	/** 改变文字的颜色 */
	private void changetextcolor(TextView tv1, TextView tv2, TextView tv3) {
		// The first label is drawn in the active colour and the other two in the inactive grey.
		tv1.setTextColor(getResources().getColor(R.color.black_word));
		tv2.setTextColor(getResources().getColor(R.color.gray_word2));
		tv3.setTextColor(getResources().getColor(R.color.gray_word2));
	}

	public int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 3dp gives 4.5
		// + 0.5 = 5.
		return (int) (dipValue * scale + 0.5f);
	}

	private void showMorewindow(View piew) {
		View poView = LayoutInflater.from(this).inflate(
				R.layout.pop_window_delete, null);
		poView.findViewById(R.id.tv_pop_more).setOnClickListener(this);
		// Focusable popup with a background drawable set, placed 80 px left of and 10 px below the
		// more button; its item is handled by tv_pop_more in onClick.
		mPopupWindow = new PopupWindow(poView, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.white));
		mPopupWindow.showAsDropDown(piew, -80, 10);
	}

	/**
	 * 添加一个刚进入更多点击所弹出的菜单
	 * 
	 * @param mview
	 */
	private void showAddwindow(View mview) {
		View addview = LayoutInflater.from(this).inflate(
				R.layout.pop_window_add, null);

		// Screen-sized popup with a transparent background drawn at the top-left corner; onClick
		// closes it after a choice or on the close icon.
		mPopupWindow2 = new PopupWindow(addview, getWindowManager()
				.getDefaultDisplay().getWidth(), getWindowManager()
				.getDefaultDisplay().getHeight());
		mPopupWindow2.setTouchable(true);
		mPopupWindow2.setBackgroundDrawable(getResources().getDrawable(
				R.color.transparent));
		mPopupWindow2.showAtLocation(mview, 0, 0, 0);
	}

	private class HttpListener extends AbStringHttpResponseListener {

		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			Log.d("lcc", "onSuccess requestCode:" + requestCode + ",返回内容 content："
					+ content);
			// The reply is parsed twice: once into a generic map for the code/message branches,
			// and again with Gson into typed responses where a branch needs them.
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
			Object result = JSONComplie.json2Object(content);
			Map<String, ?> map;
			try {
				map = (Map<String, ?>) result;
			} catch (Exception e) {
				AbLogUtil.d("GoodsDetailActivity", "result no instanof Map");
				return;
			}
			switch (requestCode) {
			case 13:
				UserInfoReponse reponse = gson.fromJson(content,
						new TypeToken<UserInfoReponse>() {
						}.getType());
				// On success the profile is stored, drawn and handed to the posts adapter. A
				// status of null or "0" means not followed and sets the button images to match.
				// whichPage is applied here for pages opened without a UserInfo. A failure message
				// starting with "没有该用户信息" closes the page.
				if (reponse.isSuccess(MyPageActivity.this)) {
					userInfo = reponse.getInfo();
					initData();

					// 按id打开时（自己或别人的主页）在此处取得profile的资料后再将信息显示出来
					setPersonData();
					dataAdapter.upUser(userInfo);

					// 获取是否关注的状态
					String status = userInfo.getStatus();
					if (status == null || status.equals("0")) {
						isAttenttion = false;
						attention_btn.setImageResource(R.drawable.btn_attention_h);
						message_btn.setImageResource(R.drawable.btn_private_letter_n);

					} else {
						isAttenttion = true;
						attention_btn.setImageResource(R.drawable.btn_attention_n);
						message_btn.setImageResource(R.drawable.btn_private_letter_h);
					}

					if (whichPage == null) {

					} else if (whichPage.equals("topangeTwo")) {
						pager.setCurrentItem(1);
					} else if (whichPage.equals("topageThree")) {
						pager.setCurrentItem(2);

					}
				} else {
					String msg = reponse.getMessage();
					if (msg.startsWith("没有该用户信息")) {
						finish();
					}
				}
				break;
			case 16:
				ProductResponse productResponse = gson.fromJson(content,
						new TypeToken<ProductResponse>() {
						}.getType());
				List<ProductRow> rows = productResponse.getInfo()
						.getMyDynamicList().getRows();
				// An empty page shows "暂无数据" if nothing is loaded yet, otherwise "没有更多数据", and the
				// page number steps back, never below 1. For example, empty page 3 returns to 2,
				// so the next footer load asks for 3 again.
				if (rows == null || rows.size() <= 0) {
					AbLogUtil.d("lcc", "数据列表大小为0");
					if (dynamiclist.size() <= 0) {
						dynamiclist = new ArrayList<ProductRow>();
						dataAdapter.updataList(dynamiclist);
						Toast.makeText(MyPageActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MyPageActivity.this, "没有更多数据", Toast.LENGTH_SHORT)
								.show();
					}
					currentDynacPage -= 1;
					if (currentDynacPage <= 0) {
						currentDynacPage = 1;
					}
				} else {
					dynamicLv.setVisibility(View.VISIBLE);
					// Page 1 replaces the list, so a refresh and a post-publish refresh do not
					// duplicate rows.
					if (currentDynacPage == 1) {// 发布后切页与刷新各请求一次第一页
						dynamiclist.clear();
					}
					dynamiclist.addAll(rows);
					dataAdapter.updataList(dynamiclist);

				}
				break;
			case 26:
				String resultCode = (String) map.get("code");
				String s = (String) map.get("message");
				// Code "-999" sends the user to log in again; other failures are reported by
				// ResponseUtil and stop here.
				if (resultCode != null && resultCode.equals("-999")) {
					LoginAgainUtil.toLogin(MyPageActivity.this);
					break;
				} else {
					if (!ResponseUtil.isSuccess(MyPageActivity.this, map, true)) {
						if (requestCode == 16) {
							currentDynacPage -= 1;
							if (currentDynacPage <= 0) {
								currentDynacPage = 1;
							}
						}
						break;
					}
				}
				// Success (code "0" or success "true") broadcasts "sendLoginAgain", updates the
				// buttons and flags, clears MyFragment.mHasLoadedOnce so that screen reloads, and
				// re-fetches another user's profile to refresh its counts.
				if ((resultCode != null && resultCode.equals("0"))
						|| map.get("success").equals("true")) {
					Intent againIntent = new Intent("sendLoginAgain");
					againIntent.putExtra("loginmark", true);
					sendBroadcast(againIntent);
					ToastMsg("您已关注成功");
					isAttenttion = true;
					attention_btn.setImageResource(R.drawable.btn_attention_n);
					message_btn
							.setImageResource(R.drawable.btn_private_letter_h);
					isChange = true;
					isCHangeAttention = true;
					MyFragment.mHasLoadedOnce = false;

					if (!isMyself) {
						toGetBaseInfo();
					}
				}
				break;
			case 27:
			case 28:
				String resultCode2 = (String) map.get("code");
				String message2 = (String) map.get("message");
				if (resultCode2 != null && resultCode2.equals("-999")) {
					LoginAgainUtil.toLogin(MyPageActivity.this);
					break;
				} else {
					if (!ResponseUtil.isSuccess(MyPageActivity.this, map, true)) {
						if (requestCode == 16) {
							currentDynacPage -= 1;
							if (currentDynacPage <= 0) {
								currentDynacPage = 1;
							}
						}
						break;
					}
				}
				// Same flow as following, with the toast chosen by request code and the buttons
				// put back to the not-followed images.
				if ((resultCode2 != null && resultCode2.equals("0"))
						|| map.get("success").equals("true")) {
					if (requestCode == 27) {
						ToastMsg("取消关注成功");
					} else {
						ToastMsg("删除好友成功");
					}
					Intent againIntent = new Intent("sendLoginAgain");
					againIntent.putExtra("loginmark", true);
					sendBroadcast(againIntent);
					isAttenttion = false;
					attention_btn.setImageResource(R.drawable.btn_attention_h);
					message_btn
							.setImageResource(R.drawable.btn_private_letter_n);

					isChange = true;
					isCHangeAttention = true;
					MyFragment.mHasLoadedOnce = false;

					if (!isMyself) {
						toGetBaseInfo();
					}

				}
				break;
			case 40:
				// The donation reply nests rows and the sum under info.list.rows and
				// info.sumMoney; a missing sum is shown as ￥0.
				Map<String, ?> map2 = (Map<String, ?>) map
						.get("info");
				Map<String, ?> map3 = (Map<String, ?>) map2.get("list");
				List<Map<String, String>> rows2 = (List<Map<String, String>>) map3
						.get("rows");

				if (rows2 == null || rows2.size() <= 0) {

					if (mLovelist.size() <= 0) {
						ToastMsg("暂无数据");
					} else {
						currentLovePage -= 1;
						if (currentLovePage <= 0) {
							currentLovePage = 1;
						}
						ToastMsg("没有更多数据");
					}
				}

				String sumMoney = (String) map2.get("sumMoney");
				if (sumMoney == null) {
					sumMoney = "0";
				}
				loveAllmoney.setText("￥" + sumMoney);
				if (rows2 != null) {
					mLovelist.addAll(rows2);
				}
				mLovepurseAdapter.notifyDataSetChanged();
				// Footer loading stops once fewer than 20 rows are held in total. For example, a
				// first page of 12 rows disables it, while a full 20 leaves it on.
				if (mLovelist.size() < 20) {
					lovePulltoRefrenshView.setLoadMoreEnable(false);
				}

				break;
			case 58:
				FriendListResponse friendListResponse = gson.fromJson(content,
						new TypeToken<FriendListResponse>() {
						}.getType());
				if (friendListResponse.isSuccess(MyPageActivity.this)) {
					personaShowlList = friendListResponse.getInfo()
							.getFriendList();
					// The more menu with delete-friend is revealed only when the viewed userId is
					// in the signed-in user's friend list.
					for (int i = 0; i < personaShowlList.size(); i++) {
						String fdUserId = personaShowlList.get(i)
								.getFdFriendId();
						if (userId != null && userId.equals(fdUserId)) {
							mVmore.setVisibility(View.VISIBLE);
						}
					}

				}

				break;
			}
		}

		@Override
		public void onStart(int requestCode) {
			if (isFinishing()) {

			} else {
				// The posts and donations requests show the pull view's own indicator, so only the
				// other requests show the progress dialog, and nothing is shown once the page is
				// finishing.
				if (requestCode != 16
						&& requestCode != 40) {
					pDialog.show();
				}
			}

		}

		@Override
		public void onFinish(int requestCode) {
			if (isFinishing()) {

			} else {
				// Both header and footer indicators are stopped because either gesture may have
				// started the request.
				if (requestCode == 16) {
					pullToRefreshView.onHeaderRefreshFinish();
					pullToRefreshView.onFooterLoadFinish();
				}
				if (requestCode == 40) {
					lovePulltoRefrenshView.onHeaderRefreshFinish();
					lovePulltoRefrenshView.onFooterLoadFinish();
				}
				pDialog.dismiss();
			}
		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content,
				Throwable error) {
			Log.d("lcc", "onFailure content:" + content);
			ToastMsg(R.string.bad_network);
			// The donations header is stopped here as well as in onFinish.
			if (requestCode == 40) {
				lovePulltoRefrenshView.onHeaderRefreshFinish();
			}
		}
	}

	/**
	 * The three pane views are created once in initpage and kept for the page's lifetime.
	 * instantiateItem adds a view to the pager and returns it as its own key, destroyItem removes
	 * it, and isViewFromObject is therefore an identity check.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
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
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewGroup) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

	}

	/**
	 * 删除了动态 ，相应的dynamicCount也要减一
	 */
	public void isdelete() {
		// Public; lowers the string post count by one and marks it changed so the close result
		// carries the new number, e.g. "5" becomes "4". A count that does not parse is logged and
		// left as it was.
		isDynamicChange = true;
		String dynamicCount = userInfo.getDynamicCount();
		try {
			int count = Integer.valueOf(dynamicCount.trim());
			count--;
			userInfo.setDynamicCount("" + count);
		} catch (Exception e) {
			Log.e("lcc", "mypage=" + e);
			return;
		}
	}
}
