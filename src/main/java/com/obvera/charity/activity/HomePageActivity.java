/*
 * Runs the app's main screen: a ViewPager holding five fragments (home, friend, send, charity, me)
 * that the user switches by swiping or by tapping the bottom tab icons. A custom action bar shows
 * a city text on the left, a center title, a right icon and a friend sub-tab strip, and the topage
 * methods reconfigure it for each page. Each page change goes through MyOnPageChangeListener. It
 * resets the tab icons, highlights the chosen one and updates the action bar. For pages 1, 2 and 4
 * with no user id, it opens LoginActivity and remembers the requested page. onActivityResult
 * either forwards results to the visible friend or me fragment or handles city choice, detail
 * updates, logout and login returns itself. A static instance reference and a Handler schedule a
 * delayed token call, and onDestroy clears both.
 */
package com.obvera.charity.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.cache.image.AbImageBaseCache;
import com.ab.util.AbAppUtil;
import com.ab.util.AbLogUtil;
import com.easemob.chat.EMChatManager;
import com.obvera.charity.R;
import com.obvera.charity.activity.friend.AddFriendActivity;
import com.obvera.charity.activity.love.CharitySearchActivity;
import com.obvera.charity.activity.my.SettingActivity;
import com.obvera.charity.app.CharityApplication;
import com.obvera.charity.bean.UserInfo;
import com.obvera.charity.fragment.CharityFragment;
import com.obvera.charity.fragment.FriendFragment;
import com.obvera.charity.fragment.HomeFragmet;
import com.obvera.charity.fragment.MyFragment;
import com.obvera.charity.fragment.SendFragment;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.util.SharedUtil;

public class HomePageActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager viewPager;
	private RadioGroup rGroup;
	private RelativeLayout tabHomeLayout;
	private RelativeLayout tabFrindeLayout;
	private RelativeLayout tabSendLayout;
	private RelativeLayout tabCharity;
	private RelativeLayout tabMyLayout;
	private TextView tabFriend;
	private TextView tabGroup;
	private TextView tabMessage;
	private ImageView rbtn1;
	private ImageView rbtn2;
	private ImageView rbtn3;
	private ImageView rbtn4;
	private ImageView rbtn5;
	private TextView actionFirst;
	private ImageView actionLast;
	private TextView actionCenter;
	private LinearLayout actionSecond;

	private RelativeLayout mainLayout;

	/**
	 * Time in milliseconds of the last back press that showed the exit prompt. Starting at zero
	 * makes the first press always prompt, since the current time minus zero exceeds 2000.
	 */
	private long LastTime = 0;

	/**
	 * These are created in initView but overwritten in TabPagerAdapter.instantiateItem with the
	 * instances the FragmentManager actually attaches. Later casts assume friendFragment is a
	 * FriendFragment and personFragment is a MyFragment.
	 */
	private HomeFragmet homeFragment;
	private Fragment friendFragment;
	private Fragment personFragment;
	private Fragment sendFragment;
	private Fragment charityFragment;

	private ActionBar actionBar;

	/**
	 * Index of the friend sub-tab last chosen (0, 1 or 2 from onClick; CenterListener can raise it
	 * to 3). It is passed to FriendFragment.setPager.
	 */
	private int secondPosition = 0;

	private CharityApplication application;
	private PopupWindow addfriendWindow;

	/**
	 * Default city text, used until initView loads the stored SELECTCITY value or a city-selection
	 * result replaces it.
	 */
	private String selectCity = "全国";
	
	private TextView friendMsgNumber;
	/**
	 * Page the user tried to open before being sent to login. A successful login result switches
	 * back to it.
	 */
	private int targetIndex=0;
	
	
	
	/**
	 * Created on the thread that builds the activity, so the posted runnable runs on the UI
	 * thread. onDestroy nulls it, which turns later delayGetToekn calls into no-ops.
	 */
	private Handler mHandler=new Handler();
	
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while this activity is
	 * alive. delayGetToekn checks it before scheduling.
	 */
	public static HomePageActivity homeActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_layout);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		initView();

		application = (CharityApplication) getApplication();
		initaddfriendWindow();
		homeActivity=this;
		// Falls back to 30 * 1000 = 30000 ms when the launching intent has no "delayMillis" extra.
		long delayMillis =getIntent().getLongExtra("delayMillis", 30*1000);
		
		delayGetToekn(delayMillis);
	}
	 
	@Override
	protected void onDestroy() {
		mHandler=null;
		mRunnable=null;
		homeActivity=null;
		super.onDestroy();
	}
	
	
	/**
	 * Posted by delayGetToekn and run once per posting, after the requested delay.
	 */
	Runnable mRunnable=new Runnable() {
		
		@Override

		public void run() {
			  toRefrnshToekn();
		}
	};
	
	 
	/**
	 * Removing pending callbacks first keeps at most one scheduled run. For example, a call with
	 * 30000 followed by a call with 5000 leaves a single run 5000 ms after the second call.
	 */
	public void delayGetToekn(long delayMillis){
		if(homeActivity==null||mHandler==null||mRunnable==null){
			return;
		}
		
		mHandler.removeCallbacks(mRunnable);
		mHandler.postDelayed(mRunnable, delayMillis);
	}
	
	
	
	
	/**
	 * Stores the index and swaps the sub-tab strip background. Any index outside 0 to 2 is still
	 * stored but leaves the background as it was.
	 */
	public void setSencondPager(int index) {
		secondPosition = index;
		switch (index) {
		case 0:
			actionSecond.setBackgroundResource(R.drawable.btn_infor_black_friend);
			break;
		case 1:
			actionSecond.setBackgroundResource(R.drawable.btn_infor_friend_black);
			break;
		case 2:
			actionSecond.setBackgroundResource(R.drawable.tab_volunteer_h);
			break;
		}
	}

	/**
	 * The ViewPager only fires onPageSelected when the item actually changes, so the icon and
	 * topage calls here also apply when the index is already current. The performClick that
	 * follows reaches onClick, which then does nothing because the pager already shows that page.
	 */
	public void movePager(int index) {
		viewPager.setCurrentItem(index, false);
		initRBtn();
		switch (index) {
		case 0:
			tabHomeLayout.performClick();
			topage1();
			rbtn1.setImageResource(R.drawable.btn_home_check);
			break;
		case 1:
			tabFrindeLayout.performClick();
			topage2();
			rbtn2.setImageResource(R.drawable.btn_friend_check);
			break;
		case 2:
			tabSendLayout.performClick();
			topage3();

			rbtn3.setImageResource(R.drawable.btn_add_check);
			break;
		case 3:
			tabCharity.performClick();
			topage4();
			rbtn4.setImageResource(R.drawable.btn_biglove_check);
			break;
		case 4:
			tabMyLayout.performClick();
			topage5();
			rbtn5.setImageResource(R.drawable.btn_me_check);
			break;
		}
	}
	
	/**
	 * Shows the friend badge: 0 hides it, 7 shows "7", and 150 shows "99+".
	 */
	public void setBatNumber(int number){
		if(number==0){
			friendMsgNumber.setVisibility(View.GONE);
		}else{
			friendMsgNumber.setVisibility(View.VISIBLE);
			friendMsgNumber.setText(number>99?"99+":""+number);
		}
	}
	
	/**
	 * Hides the badge and tells the friend fragment to clear its messages. It is called after
	 * logout.
	 */
	public void initTwoPage(){
		friendMsgNumber.setVisibility(View.GONE);
		((FriendFragment)friendFragment).clearMessage();
	}

	private void initView() {
		FragmentManager fm = getSupportFragmentManager();

		homeFragment = new HomeFragmet();
		friendFragment = new FriendFragment();
		sendFragment = new SendFragment();
		charityFragment = new CharityFragment();
		personFragment = new MyFragment();

		viewPager = (ViewPager) findViewById(R.id.pager);
		rGroup = (RadioGroup) findViewById(R.id.bottomtab);
		actionFirst = (TextView) findViewById(R.id.actionbar_first_tv);
		actionFirst.setVisibility(View.VISIBLE);
		findViewById(R.id.actionbar_first).setVisibility(View.GONE);
		actionLast = (ImageView) findViewById(R.id.actionbar_last);
		actionCenter = (TextView) findViewById(R.id.center_title);
		actionSecond = (LinearLayout) findViewById(R.id.actionbar_friend);
		mainLayout = (RelativeLayout) findViewById(R.id.main);
		
		friendMsgNumber =(TextView) findViewById(R.id.friend_msg_number);
		

		// setCompoundDrawables uses the drawable's existing bounds, so the bounds are set to its
		// minimum size first, or the arrow would not show at a usable size.
		Drawable showdrawable = getResources().getDrawable(R.drawable.tab_arrow_down);
		showdrawable.setBounds(0, 0, showdrawable.getMinimumWidth(), showdrawable.getMinimumHeight());
		actionFirst.setCompoundDrawables(null, null, showdrawable, null);

		// A limit of 7 covers all four neighbours of any page, so all five fragments stay
		// instantiated and keep their state when pages change.
		viewPager.setOffscreenPageLimit(7);
		viewPager.setAdapter(new TabPagerAdapter(fm));
		// The page listener is attached after this call, so onPageSelected does not run for the
		// first page at startup.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		actionLast.setOnClickListener(new LastLisetener());
		actionFirst.setOnClickListener(new FirstLisetener());

		tabMessage = (TextView) findViewById(R.id.chicocemessage);
		tabFriend = (TextView) findViewById(R.id.chicocefriend);
		tabGroup = (TextView) findViewById(R.id.chicocegroup);
		tabMessage.setOnClickListener(this);
		tabFriend.setOnClickListener(this);
		tabGroup.setOnClickListener(this);
		tabHomeLayout = (RelativeLayout) findViewById(R.id.home_tab1);
		tabFrindeLayout = (RelativeLayout) findViewById(R.id.home_tab2);
		tabSendLayout = (RelativeLayout) findViewById(R.id.home_tab3);
		tabCharity = (RelativeLayout) findViewById(R.id.home_tab4);
		tabMyLayout = (RelativeLayout) findViewById(R.id.home_tab5);

		tabHomeLayout.setOnClickListener(this);
		tabFrindeLayout.setOnClickListener(this);
		tabSendLayout.setOnClickListener(this);
		tabCharity.setOnClickListener(this);
		tabMyLayout.setOnClickListener(this);

		rbtn1 = (ImageView) findViewById(R.id.rbtn1);
		rbtn1.setOnClickListener(this);
		rbtn2 = (ImageView) findViewById(R.id.rbtn2);
		rbtn2.setOnClickListener(this);

		rbtn3 = (ImageView) findViewById(R.id.rbtn3);
		rbtn3.setOnClickListener(this);

		rbtn4 = (ImageView) findViewById(R.id.rbtn4);
		rbtn4.setOnClickListener(this);
		rbtn5 = (ImageView) findViewById(R.id.rbtn5);
		rbtn5.setOnClickListener(this);

		// A null or blank stored value falls back to the default city text.
		selectCity = SharedUtil.getString(this, "SELECTCITY");
		if (selectCity == null || selectCity.trim().equals("")) {
			selectCity = "全国";
		}
		actionFirst.setText(selectCity);
	}

	/**
	 * Sub-tab ids update secondPosition and the friend fragment's pager. A bottom tab's layout and
	 * icon share one case, and the page switches only when it differs from the current one; the
	 * switch then triggers onPageSelected.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chicocemessage:
			setSencondPager(0);
			((FriendFragment) friendFragment).setPager(secondPosition);
			break;
		case R.id.chicocefriend:
			setSencondPager(1);
			((FriendFragment) friendFragment).setPager(secondPosition);
			break;
		case R.id.chicocegroup:
			setSencondPager(2);
			((FriendFragment) friendFragment).setPager(secondPosition);
			break;
		case R.id.home_tab1:
		case R.id.rbtn1:
			if (viewPager.getCurrentItem() != 0) {
				initRBtn();
				rbtn1.setImageResource(R.drawable.btn_home_check);
				viewPager.setCurrentItem(0, false);
			}
			break;
		case R.id.home_tab2:
		case R.id.rbtn2:
			if (viewPager.getCurrentItem() != 1) {
				initRBtn();
				rbtn2.setImageResource(R.drawable.btn_friend_check);
				viewPager.setCurrentItem(1, false);
			}
			break;
		case R.id.home_tab3:
		case R.id.rbtn3:
			if (viewPager.getCurrentItem() != 2) {
				initRBtn();
				rbtn3.setImageResource(R.drawable.btn_add_check);
				viewPager.setCurrentItem(2, false);
			}
			break;
		case R.id.home_tab4:
		case R.id.rbtn4:
			if (viewPager.getCurrentItem() != 3) {
				initRBtn();
				rbtn4.setImageResource(R.drawable.btn_biglove_check);
				viewPager.setCurrentItem(3, false);
			}
			break;
		case R.id.home_tab5:
		case R.id.rbtn5:
			if (viewPager.getCurrentItem() != 4) {
				initRBtn();
				rbtn5.setImageResource(R.drawable.btn_me_check);
				viewPager.setCurrentItem(4, false);
			}
			break;
		}
	}

	/**
	 * Maps positions 0 to 4 to the five fragment fields. Any other position yields null.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = homeFragment;
				break;
			case 1:
				fragment = friendFragment;
				break;
			case 2:
				fragment = sendFragment;
				break;
			case 3:
				fragment = charityFragment;
				break;
			case 4:
				fragment = personFragment;
			}
			return fragment;
		}

		/**
		 * FragmentPagerAdapter may hand back a fragment already held by the FragmentManager (for
		 * example after the activity is recreated) instead of calling getItem. Writing it back
		 * keeps the fields pointing at the attached instances.
		 */
		@Override
		public Object instantiateItem(android.view.ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			switch (position) {
			case 0:
				homeFragment = (HomeFragmet) fragment;
				break;
			case 1:
				friendFragment = fragment;
				break;
			case 2:
				sendFragment = fragment;
				break;
			case 3:
				charityFragment = fragment;
				break;
			case 4:
				personFragment = fragment;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// This count must match the cases in getItem and instantiateItem.
			return 5;
		}
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Besides updating the icons and action bar, this gates pages 1, 2 and 4 behind login. For
		 * example, swiping to page 2 with no user id stores targetIndex = 2 and starts
		 * LoginActivity with request code 709. A returned "loginmark" of true then reselects page
		 * 2.
		 */
		@Override
		public void onPageSelected(int arg0) {
			AbAppUtil.closeSoftInput(HomePageActivity.this);
			initRBtn();
			switch (arg0) {
			case 0:
				rbtn1.setImageResource(R.drawable.btn_home_check);
				homeFragment.scrollTo(0);
				topage1();

				break;
			case 1:
				rbtn2.setImageResource(R.drawable.btn_friend_check);
				topage2();

				break;
			case 2:
				rbtn3.setImageResource(R.drawable.btn_add_check);
				topage3();

				break;
			case 3:
				rbtn4.setImageResource(R.drawable.btn_biglove_check);
				topage4();

				break;
			case 4:
				rbtn5.setImageResource(R.drawable.btn_me_check);
				topage5();
				break;
			}
			// every page except home and charity requires a logged-in user
			if (arg0 != 3 && arg0 != 0 && application.getUserId_2() == null) {
				Log.d("lcc", "homepageactivity  is  intent to Login");
				MyToast.showMessage(HomePageActivity.this, "您还未登录请先登录");
				Intent intent = new Intent(HomePageActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 709);
				targetIndex=arg0;
				
			}
		}

	}

	/**
	 * Maps a checked radio id to its page, switching without smooth scrolling.
	 */
	class MyCheckedLisrener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rbtn1:
				viewPager.setCurrentItem(0, false);
				break;
			case R.id.rbtn2:
				viewPager.setCurrentItem(1, false);
				break;
			case R.id.rbtn3:
				viewPager.setCurrentItem(2, false);
				break;
			case R.id.rbtn4:
				viewPager.setCurrentItem(3, false);
				break;
			case R.id.rbtn5:
				viewPager.setCurrentItem(4, false);
				break;

			}
		}
	}

	/**
	 * Builds the drop-down with two entries. Each entry starts its activity and then dismisses the
	 * window.
	 */
	private void initaddfriendWindow() {
		View popView = LayoutInflater.from(this).inflate(R.layout.addfriend_window_layout, null);
		addfriendWindow = new PopupWindow(popView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		addfriendWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.home_bg)));

		LinearLayout addFriendLayout = (LinearLayout) popView.findViewById(R.id.addfriend);
		addFriendLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HomePageActivity.this.startActivity(new Intent(HomePageActivity.this, AddFriendActivity.class));
				addfriendWindow.dismiss();
			}
		});

		LinearLayout zxinglayout = (LinearLayout) popView.findViewById(R.id.zxing);
		zxinglayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HomePageActivity.this.startActivity(new Intent(HomePageActivity.this, CaptureActivity.class));
				addfriendWindow.dismiss();
			}
		});

	}

	/**
	 * The final position is 200 px left of the right icon and half the action bar height minus 24
	 * below it; for example, a height of 96 gives a vertical offset of 24. Focus and outside-touch
	 * changes on a showing PopupWindow take effect only the next time it is shown, which the
	 * second showAsDropDown provides.
	 */
	private void showWindow(PopupWindow popupWindow) {

		int actionHeight = actionBar.getHeight();
		Log.d("lcc", ".  actionHeight" + actionHeight);
		// shown and dismissed once before the final placement below the action bar
		popupWindow.showAsDropDown(actionLast, -2, 13);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.dismiss();
		int windowWidth = popupWindow.getWidth();
		Log.d("lcc", ".  windowWidth" + windowWidth);
		popupWindow.showAsDropDown(actionLast, -200, actionHeight / 2 - 24);

	}

	/**
	 * The right icon's action depends on the current page: search on 0, the add-friend window on
	 * 1, charity search on 3, and settings with the user info on 4 (request 5). Page 2 has no case
	 * because topage3 hides the icon.
	 */
	class LastLisetener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (viewPager.getCurrentItem()) {
			case 0:
				Intent intent = new Intent(HomePageActivity.this, SearchActivity.class);
				HomePageActivity.this.startActivity(intent);
				break;
			case 1:
				showWindow(addfriendWindow);
				break;
			case 3:
				Intent intent2 = new Intent(HomePageActivity.this, CharitySearchActivity.class);
				HomePageActivity.this.startActivity(intent2);
				break;
			case 4:
				Intent intent3 = new Intent(HomePageActivity.this, SettingActivity.class);
				UserInfo userInfo = ((MyFragment) personFragment).getuserMsg();
				intent3.putExtra("userinfo", userInfo);
				HomePageActivity.this.startActivityForResult(intent3, 5);
				break;
			}
		}
	}

	/**
	 * Each click advances the friend sub-tab one step (0 to 1, 1 to 2, 2 to 3) and pushes it to
	 * the friend fragment. At 3 or above nothing changes, and the strip background is not updated.
	 */
	class CenterListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (secondPosition == 0) {
				secondPosition = 1;
				((FriendFragment) friendFragment).setPager(secondPosition);
			} else if (secondPosition == 1) {
				secondPosition = 2;
				((FriendFragment) friendFragment).setPager(secondPosition);
			} else if (secondPosition == 2) {
				secondPosition = 3;
				((FriendFragment) friendFragment).setPager(secondPosition);
			}

		}

	}

	/**
	 * Only on the home page does the city text open SelectCity. Its result arrives with resultCode
	 * 2 in onActivityResult.
	 */
	class FirstLisetener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (viewPager.getCurrentItem()) {
			case 0:
				Intent intent = new Intent(HomePageActivity.this, SelectCity.class);
				startActivityForResult(intent, 1);
				break;
			}
		}
	}

	/**
	 * Sets all five icons to unchecked. Callers then check one, so exactly one tab appears
	 * selected.
	 */
	private void initRBtn() {
		rbtn1.setImageResource(R.drawable.btn_home_nocheck);
		rbtn2.setImageResource(R.drawable.btn_friend_nocheck);
		rbtn3.setImageResource(R.drawable.btn_add_nocheck);
		rbtn4.setImageResource(R.drawable.btn_biglove_nocheck);
		rbtn5.setImageResource(R.drawable.btn_me_nocheck);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.d("lcc", "homepage   requestCode:" + requestCode + ". resultCode" + resultCode);
		super.onActivityResult(requestCode, resultCode, intent);
		// Branch order matters: only the first match runs. While the friend or "me" page is shown,
		// every result, the login result included, goes to its fragment and the branches below are
		// skipped.
		if(viewPager.getCurrentItem()==1){
			friendFragment.onActivityResult(requestCode, resultCode, intent);
		}else if (viewPager.getCurrentItem() == 4) {
			personFragment.onActivityResult(requestCode, resultCode, intent);
		} else if (resultCode == 3 && intent != null) {
			String loveNum = intent.getStringExtra("loveNum");
			int pos = intent.getIntExtra("position", -1);
			boolean isFavor = intent.getBooleanExtra("isFavor", false);
			String comment = intent.getStringExtra("comment");

			homeFragment.setchangeDATA(pos, loveNum, isFavor, comment);

		} else if (resultCode == 2 && intent != null) {
			selectCity = intent.getStringExtra("SELECTCITY");
			AbLogUtil.d(this, "选择城市返回的城市名称：" + selectCity);
			SharedUtil.putString(this, "SELECTCITY", selectCity);
			actionFirst.setText(selectCity);
			homeFragment.toReloadInfo();

		} else if (resultCode == 5 && intent != null) {
			boolean isLoginOut = intent.getBooleanExtra("isLoginOut", false);
			if (isLoginOut) {
				application.setInfoNull();
				EMChatManager.getInstance().logout();
				viewPager.setCurrentItem(0, false);
			}
		} else if ((resultCode == 41|| requestCode== 709)
				&&intent!=null){
			System.out.println("------------TOLOGIN result---------");
				boolean isLogin=intent.getBooleanExtra("loginmark", false);
				if(isLogin){
					viewPager.setCurrentItem(targetIndex, false);
				}else{
					movePager(0);
				}
		}else if (resultCode == 5 && intent != null) {
			boolean isLoginOut = intent.getBooleanExtra("isLoginOut", false);
				if (isLoginOut) {
					application.setInfoNull();
					EMChatManager.getInstance().logout();
					movePager(0);
					initTwoPage();
					toRefresh();
				}
		}
	}

	/**
	 * When the friend fragment's delectSearch returns true, the press is consumed there. Otherwise
	 * two presses within 2000 ms exit. For example, presses at 10000 and 11500 ms exit because the
	 * gap is 1500, while a second press at 12500 would prompt again.
	 */
	@Override
	public void onBackPressed() {
		if(!((FriendFragment) friendFragment).delectSearch()){
			long temp = System.currentTimeMillis();
			if (temp - LastTime > 2000) {
				LastTime = temp;
				MyToast.showMessage(this, "再按一次退出程序！");
			} else {
				AbImageBaseCache.getInstance().clearBitmap(); 
				super.onBackPressed();

			}
		}
		
	}

	/**
	 * Returns the city currently shown, either the default or the last selection.
	 */
	public String getSelectCity() {
		return selectCity;
	}

	/**
	 * Each topage method sets all four action-bar parts' visibility, so the result does not depend
	 * on the page shown before. The home page clears any center background set by setCenterBg.
	 */
	private void topage1() {
		actionCenter.setVisibility(View.VISIBLE);
		actionFirst.setVisibility(View.VISIBLE);
		actionLast.setVisibility(View.VISIBLE);
		actionSecond.setVisibility(View.GONE);
		actionFirst.setText(selectCity);
		actionCenter.setText(R.string.app_name);
		actionCenter.setBackgroundDrawable(null);
		actionLast.setImageResource(R.drawable.btn_home_search);
	}

	/**
	 * The friend page shows only the sub-tab strip and the add icon.
	 */
	private void topage2() {
		actionCenter.setVisibility(View.GONE);
		actionFirst.setVisibility(View.GONE);
		actionLast.setVisibility(View.VISIBLE);
		actionSecond.setVisibility(View.VISIBLE);
		actionLast.setImageResource(R.drawable.btn_add_nocheck);
		actionCenter.setText("");
	}

	/**
	 * The send page shows only the center title. The right icon is hidden even though its image is
	 * set.
	 */
	private void topage3() {
		actionCenter.setVisibility(View.VISIBLE);
		actionFirst.setVisibility(View.GONE);
		actionLast.setVisibility(View.GONE);
		actionSecond.setVisibility(View.GONE);
		actionLast.setImageResource(R.drawable.btn_home_search);
		actionCenter.setText("发布");
	}

	/**
	 * The charity page shows a title and the search icon.
	 */
	private void topage4() {
		actionCenter.setVisibility(View.VISIBLE);
		actionFirst.setVisibility(View.GONE);
		actionLast.setVisibility(View.VISIBLE);
		actionSecond.setVisibility(View.GONE);
		actionCenter.setText("大爱");
		actionLast.setImageResource(R.drawable.btn_home_search);
	}

	/**
	 * The "me" page shows a title and the settings icon that LastLisetener handles on page 4.
	 */
	private void topage5() {
		actionCenter.setVisibility(View.VISIBLE);
		actionFirst.setVisibility(View.GONE);
		actionLast.setVisibility(View.VISIBLE);
		actionSecond.setVisibility(View.GONE);
		actionCenter.setText("我");
		actionLast.setImageResource(R.drawable.tab_set);
	}

	/**
	 * Any background set here stays until topage1 clears it.
	 */
	public void setCenterBg(int id) {
		actionCenter.setBackgroundResource(id);
	}

	/**
	 * Asks the home fragment to fetch its data again. It is used after logout.
	 */
	public void toRefresh() {
		homeFragment.toGetInfo();
	}
}
