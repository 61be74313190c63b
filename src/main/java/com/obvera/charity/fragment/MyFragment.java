/*
 * Shows the signed-in user's profile tab inside HomePageActivity. The first time the tab becomes
 * visible, it wires up the views, the HTTP helper and two broadcast receivers, then posts the user
 * id and fills the name, counts and round head image from the reply. The static mHasLoadedOnce
 * flag, together with isLoginAgain and response, decides whether a later visibility or resume
 * fetches again. Login, logout and settings results, arriving through onActivityResult or
 * broadcasts, set or clear that flag. Clicks open other screens, several with request codes whose
 * results update the shown values in place.
 */
package com.obvera.charity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbFileUtil;
import com.ab.util.AbImageUtil;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obvera.charity.R;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.my.CertificationActivity;
import com.obvera.charity.activity.my.CollectionActivity;
import com.obvera.charity.activity.my.DonationActivity;
import com.obvera.charity.activity.my.EditDataActivity;
import com.obvera.charity.activity.my.FansActivity;
import com.obvera.charity.activity.my.GoodsActivity;
import com.obvera.charity.activity.my.MyPageActivity;
import com.obvera.charity.activity.my.MyTradeActivity;
import com.obvera.charity.app.CharityApplication;
import com.obvera.charity.bean.UserInfo;
import com.obvera.charity.response.UserInfoReponse;
import com.obvera.charity.util.LoginAgainUtil;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.util.NormalUtil;
import com.obvera.charity.util.SharedUtil;
import com.obvera.charity.widget.dialog.CustomProgressDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心fragement
 */
public class MyFragment extends Fragment implements View.OnClickListener {
	/**
	 * Request code shared by the profile page, dynamics and edit screens; all their results are
	 * handled by the same branch in onActivityResult.
	 */
	private static final int TODETAIL = 1;
	private static final int TOFANS = 3;
	private static final int TOCERTIFICATION = 4;
	/**
	 * A result under this code carries isLoginOut; when true, onActivityResult clears the app's
	 * user data, logs out of chat and returns the pager to page 0.
	 */
	public static final int TOSETTRING = 5;
	/**
	 * Static, so it is shared by every instance and outlives this fragment. True means the profile
	 * was requested for the current login. It is reset on logout, failed login, a failed head
	 * download, a missing user id, or when no response has arrived yet.
	 */
	public static boolean mHasLoadedOnce = false; // 只加载一次
	private RelativeLayout edit_layout, collect_layout, goods_layout,
			char_layout, charity_layout, author_layout, personal_normal;
	private ImageView main_arrow, headImage;
	private LinearLayout dynamicsLayout, attentionLayout, fansLayout;
	private TextView dynamicsTv, attentionTv, fansTv, nameTv, introductionTv,author_tv;
	/**
	 * Last parsed reply; while it is null, setUserVisibleHint clears mHasLoadedOnce so showing the
	 * tab again retries the fetch.
	 */
	private UserInfoReponse response;
	private CustomProgressDialog pDialog;
	private UserInfo userInfo;

	private AbHttpUtil mAbHttpUtil = null;
	private AbImageLoader mAbImageLoader = null;
	private View mainView;

	private LoginAgainReceiver loginAgainReceiver;

	CharityApplication application;
	private MessageReceiver msgReceiver;
	
	private boolean isLoginAgain=false;
	/**
	 * Guards the one-time setup in setUserVisibleHint so views are not rebound and receivers are
	 * not registered twice.
	 */
	private boolean isInitView=false;
	private HomePageActivity parentActivity;

	@Override
	public android.view.View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container, Bundle savedInstanceState) {
		// Only inflates here; view lookups wait for initView in setUserVisibleHint, which is why
		// mainView is kept.
		mainView = inflater.inflate(R.layout.fragement_persoanal, container,false);
		return mainView;
	}
	@Override
	public void onAttach(Activity activity) {
		// parentActivity is only set when the host is HomePageActivity; later movePager and
		// initTwoPage calls use it without a check, so this fragment relies on that host.
		if (activity != null && activity instanceof HomePageActivity) {
			parentActivity = (HomePageActivity) activity;
		}else{
			Log.d("lcc","freindFragment onAttach is faill");
		}
		super.onAttach(activity);
	}
	@Override
	public void onResume() {
		Log.d("lcc","myfragment mHasLoadedOnce:"+mHasLoadedOnce+".  isLoginAgain"+isLoginAgain);
		// Forced true before the test, so every resume after a first load either refetches or,
		// with no user id, runs the logout steps.
		isLoginAgain=true;
		if (application==null) {
			application=(CharityApplication) getActivity().getApplication();
		}
		if(isLoginAgain&&mHasLoadedOnce){
			isLoginAgain=false;
			// A null user id here means the session is gone, so the same steps as the isLoginOut
			// branch of onActivityResult run.
			if (application.getUserId_2() == null){
				mHasLoadedOnce = false;
				application.setInfoNull();
				EMChatManager.getInstance().logout();
				parentActivity.movePager(0);
				parentActivity.initTwoPage();
				// super.onResume must still run before the early return, because Android requires
				// the super call.
				super.onResume();
				return;
			}
			toGetInfo();			
		}
		Log.d("lcc","------2----");
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (msgReceiver != null) {
			// Receivers were registered on getActivity(), so they are unregistered from the same
			// activity before the fragment goes away.
			getActivity().unregisterReceiver(msgReceiver);
		}
		if (loginAgainReceiver != null) {
			getActivity().unregisterReceiver(loginAgainReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible is false until the view is attached and shown, so a hint that arrives earlier
		// is ignored, and the lazy setup waits for a later call.
		if(isVisible()){
			Log.d("lcc","------1----");
			if (response==null) {
				mHasLoadedOnce=false;
			}
			if (isVisibleToUser && !mHasLoadedOnce) {
				if (!isInitView) {
					isInitView=true;
					initView(mainView);
					if (application==null) {
						application=(CharityApplication) getActivity().getApplication();
					}
					mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
					mAbHttpUtil.setTimeout(10000);
					// The token joins the user id and token value with a comma and is set once,
					// during setup.
					String token=application.getUserId_2()+","+application.getTokenValue();
					mAbHttpUtil.setTaken(token);
					mAbImageLoader = AbImageLoader.getInstance(getActivity());
					pDialog = new CustomProgressDialog(getActivity(), "loading");
					// Listens for "sendLoginAgain" broadcasts, whose loginmark extra updates the
					// login flags.
					IntentFilter filter = new IntentFilter(
							"sendLoginAgain");
					loginAgainReceiver = new LoginAgainReceiver();
					getActivity().registerReceiver(loginAgainReceiver, filter);
				}
				mHasLoadedOnce = true;
				// With no user id, the flag goes back to false so the next time the tab is shown
				// it checks again.
				if (application.getUserId_2() == null) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					mHasLoadedOnce = false;
					return;
				}
				mHasLoadedOnce = true;
				// Registered only once, and only after a user id is known.
				if (msgReceiver == null) {
					msgReceiver = new MessageReceiver();
					IntentFilter filter = new IntentFilter(
							"sendmsg");
					getActivity().registerReceiver(msgReceiver, filter);
				}
				toGetInfo();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 获取用户信息
	 */
	private void toGetInfo() {
		// Does nothing until application and mAbHttpUtil exist and the user id is non-empty, so
		// calls made before the first visible setup are dropped.
		if (application != null ) {
			if (application.getUserId_2() == null || application.getUserId_2() .equals("")) {
				return;
			}
			if (mAbHttpUtil==null) {
				return;
			}
			AbRequestParams params = new AbRequestParams();
			params.put("userId", application.getUserId_2());
			// Request code 13 is the one HttpListener.onSuccess checks before parsing the reply as
			// UserInfoReponse.
			mAbHttpUtil.post(13, "http://app.example:8080/web-app/app/user/getUser.ajax",
					params, new HttpListener());
		}
	}

	/**
	 * 初始化控件
	 * 
	 * @param view
	 */
	private void initView(View view) {
		// Looks up every view from the inflated layout and routes all clickable ones to onClick.
		main_arrow = (ImageView) view.findViewById(R.id.personal_main_arrow);
		edit_layout = (RelativeLayout) view
				.findViewById(R.id.personal_edit_layout);
		collect_layout = (RelativeLayout) view
				.findViewById(R.id.personal_collect_layout);
		goods_layout = (RelativeLayout) view
				.findViewById(R.id.personal_goods_layout);
		charity_layout = (RelativeLayout) view
				.findViewById(R.id.personal_charity_layout);
		char_layout = (RelativeLayout) view
				.findViewById(R.id.personal_char_layout);
		author_layout = (RelativeLayout) view
				.findViewById(R.id.personal_author_layout);
		dynamicsLayout = (LinearLayout) view
				.findViewById(R.id.personal_dynamics_layout);
		dynamicsTv = (TextView) view.findViewById(R.id.personal_dynamics);
		attentionLayout = (LinearLayout) view
				.findViewById(R.id.personal_attention_layout);
		attentionTv = (TextView) view.findViewById(R.id.personal_attention);
		fansLayout = (LinearLayout) view
				.findViewById(R.id.personal_fans_layout);
		fansTv = (TextView) view.findViewById(R.id.personal_fans);
		nameTv = (TextView) view.findViewById(R.id.personal_name);
		introductionTv = (TextView) view
				.findViewById(R.id.personal_introduce);
		headImage = (ImageView) view.findViewById(R.id.personal_head);
		author_tv=(TextView) view.findViewById(R.id.personal_author_tv);
		personal_normal=(RelativeLayout) view.findViewById(R.id.personal_normal);
		main_arrow.setOnClickListener(this);
		edit_layout.setOnClickListener(this);
		collect_layout.setOnClickListener(this);
		goods_layout.setOnClickListener(this);
		charity_layout.setOnClickListener(this);
		char_layout.setOnClickListener(this);
		author_layout.setOnClickListener(this);
		dynamicsLayout.setOnClickListener(this);
		attentionLayout.setOnClickListener(this);
		fansLayout.setOnClickListener(this);
		personal_normal.setOnClickListener(this);
	}

	@Override
	public void onClick(android.view.View v) {
		Intent intent = null;
		switch (v.getId()) {
		// Falls through, so tapping the header row or the arrow both open the user's own page.
		case R.id.personal_normal://显示
		case R.id.personal_main_arrow:
			intent = new Intent(getActivity(), MyPageActivity.class);
			intent.putExtra("userInfo", userInfo);
			intent.putExtra("ismyself", true);
			startActivityForResult(intent, MyFragment.TODETAIL);
			break;
		case R.id.personal_dynamics_layout:
			intent = new Intent(getActivity(), MyPageActivity.class);
			// The WHICH extra picks which tab the opened screen starts on; dynamics and fans use
			// "topangeTwo", attention uses "topangeOne".
			intent.putExtra("WHICH", "topangeTwo");
			intent.putExtra("userInfo", userInfo);
			intent.putExtra("ismyself", true);
			startActivityForResult(intent, MyFragment.TODETAIL);
			break;
		case R.id.personal_attention_layout:
			intent = new Intent(getActivity(), FansActivity.class);
			intent.putExtra("WHICH", "topangeOne");
			startActivityForResult(intent, MyFragment.TOFANS);
			break;
		case R.id.personal_fans_layout:
			intent = new Intent(getActivity(), FansActivity.class);
			intent.putExtra("WHICH", "topangeTwo");
			startActivityForResult(intent, MyFragment.TOFANS);
			break;
		case R.id.personal_edit_layout:
			intent = new Intent(getActivity(), EditDataActivity.class);
			intent.putExtra("userInfo",userInfo);
			intent.putExtra("ismyself", true);
			startActivityForResult(intent, MyFragment.TODETAIL);
			break;
		case R.id.personal_collect_layout:
			intent = new Intent(getActivity(), CollectionActivity.class);
			startActivity(intent);
			break;
		case R.id.personal_goods_layout:
			intent = new Intent(getActivity(), GoodsActivity.class);
			startActivity(intent);
			break;
		case R.id.personal_charity_layout:
			intent = new Intent(getActivity(), DonationActivity.class);
			startActivity(intent);
			break;
		case R.id.personal_char_layout:
			intent = new Intent(getActivity(), MyTradeActivity.class);
			startActivity(intent);
			break;
		case R.id.personal_author_layout:
			// Certification needs the loaded userInfo; if it is missing, a fetch starts instead
			// and the user must tap again.
			if (userInfo==null) {
				toGetInfo();
				break;
			}
			intent = new Intent(getActivity(), CertificationActivity.class);
			intent.putExtra("userInfo", userInfo);
			startActivityForResult(intent, MyFragment.TOCERTIFICATION);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MyFragment.TODETAIL && data != null) {
			// 修改个人信息
			boolean ischange = data.getBooleanExtra("isChange", false);
			if (ischange) {
				// Replaces userInfo with the returned copy and updates the text at once; the head
				// image is fetched again only when changeHead is also set.
				userInfo = (UserInfo) data.getSerializableExtra("myUserInfo");
				nameTv.setText(userInfo.getFdNickName());
				introductionTv.setText("简介：" + userInfo.getFdRemark());
				boolean ischangeHead = data.getBooleanExtra("changeHead", false);
				if (ischangeHead) {
					toGetInfo();
				}
			}
			// The dynamic count is handled apart from isChange, so it updates even when the
			// profile itself did not change.
			boolean ismyself = data.getBooleanExtra("isMyself", false);
			boolean isDynamicChange = data.getBooleanExtra("isDynamicChange",false);
			if (ismyself && isDynamicChange) {
				// 改变个人动态数
				String dynamicNum = data.getStringExtra("dynamicNum");
				dynamicsTv.setText(dynamicNum);
				if (userInfo != null) {
					userInfo.setDynamicCount(dynamicNum);
				}
			}

		} else if ((resultCode == 41 || requestCode==709) && data != null) {
			// 登陆返回
			boolean isLogin = data.getBooleanExtra("loginmark", false);
			Log.d("lcc","------------TOLOGIN result---------"+isLogin);
			// Login results are caught by resultCode 41 or requestCode 709, but only after the
			// TODETAIL check, so a TODETAIL result is never treated as a login.
			if (isLogin) {
				// 重新获取信息
			   toGetInfo();
			   mHasLoadedOnce = true;
			} else {
				// 没登陆成功
				parentActivity.movePager(0);
				mHasLoadedOnce = false;
			}
			// The host activity is refreshed after either outcome, so the other pages follow the
			// new login state.
			HomePageActivity activity=(HomePageActivity) getActivity();
			activity.toRefresh();
		} else if (requestCode == MyFragment.TOFANS && data != null) {
			// 关注与粉丝回调
			boolean isUpdata = data.getBooleanExtra("toupdataView", false);
			if (isUpdata) {
				// 重新获取关注与粉丝的数量
				toGetInfo();
			}
		} else if (requestCode == MyFragment.TOCERTIFICATION && data != null) {
			// 认证中心回调
			boolean isSaveApprove = data.getBooleanExtra("saveApprove", false);
			if (isSaveApprove) {
				// 改状态
				userInfo.setFdAuthStatus("1");
				author_tv.setText(userInfo.getFdAuthStatus2());
			}
		}else if(requestCode==MyFragment.TOSETTRING && data != null){
			boolean isLoginOut=data.getBooleanExtra("isLoginOut", false);
			if (isLoginOut) {
				// Same logout steps as onResume uses, plus a host refresh.
				mHasLoadedOnce = false;
				application.setInfoNull();
				EMChatManager.getInstance().logout();
				parentActivity.movePager(0);
				parentActivity.initTwoPage();
				HomePageActivity activity=(HomePageActivity) getActivity();
				activity.toRefresh();
			}
		}
	}

	/**
	 * 下载用户头像
	 */
	private void toLoadHead(String url) {
		// A fixed file name, so each download overwrites the previous head image.
		File file = new File(AbFileUtil.getImageDownloadDir(getActivity())
				+ "/head.jpg");	
		mAbHttpUtil.get(url, new AbFileHttpResponseListener(file) {

			@Override
			public void onStart(int requestCode) {
			}

			@Override
			public void onSuccess(int statusCode, File file) {
				System.out.println("下载路径：+" + file.getAbsolutePath());
				// Decodes the file scaled to 60dp both ways, then crops it round before showing
				// it.
				Bitmap bitmap = AbFileUtil.getBitmapFromSD(file,
						2, NormalUtil.dip2px(getActivity(), 60),
						NormalUtil.dip2px(getActivity(), 60));
				headImage.setImageBitmap(AbImageUtil.toRoundBitmap(bitmap));
				// Records where the head was saved, on the same userInfo the UI shows.
				userInfo.setLocadHeadurl(file.getAbsolutePath());
			}

			@Override
			public void onFinish(int requestCode) {
			}

			@Override
			public void onFailure(int requestCode, int statusCode,
					String content, Throwable error) {
				// A failed download clears the flag, so the next visible hint runs the whole fetch
				// again.
				mHasLoadedOnce = false;
			}
		});
	}

	/**
	 * 返回该userinfo
	 * 
	 * @return
	 */
	public UserInfo getuserMsg() {
		return userInfo;
	}

	/**
	 * 返回结果回调接口
	 */
	private class HttpListener extends AbStringHttpResponseListener {
		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			Log.d("lcc", "content----lvc--->" + content);
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
			// Only request code 13, from toGetInfo, is parsed; other codes are ignored.
			if (requestCode == 13) {
				// 获取用户信息
				response = gson.fromJson(content,
						new TypeToken<UserInfoReponse>() {
						}.getType());
				if (response.isSuccess(getActivity())) {
					userInfo = (UserInfo) response.getInfo();
					// A successful reply without user info is treated as an invalid session: a
					// toast, then the login screen.
					if (userInfo == null) {
						MyToast.showMessage(getActivity(), "获取不到用户信息");
						LoginAgainUtil.toLogin(getActivity());
						return;
					}
					// Shares the profile with the application and saves the id, nickname and head
					// URL under fixed SharedUtil keys.
					application.userInfo = userInfo;
					SharedUtil.putString(getActivity(), "save_userid",
							userInfo.getId());
					SharedUtil.putString(getActivity(), "save_username",
							userInfo.getFdNickName());
					String headUrl = userInfo.getFdHeadImage();
					Log.d("lcc", "headUrl----->" + headUrl);
					// The head download runs asynchronously, so the text fields below fill before
					// the image arrives.
					toLoadHead(headUrl);
					SharedUtil.putString(getActivity(), "save_userurl", headUrl);
					nameTv.setText(userInfo.getFdNickName());
					introductionTv.setText("简介："
							+ userInfo.getFdRemark());
					dynamicsTv.setText(userInfo.getDynamicCount());
					attentionTv.setText(userInfo.getAttentionCount());
					fansTv.setText(userInfo.getFansCount());
					author_tv.setText(userInfo.getFdAuthStatus2());
				}
			}
		}

		@Override
		public void onStart(int requestCode) {
			// The dialog shows only while the tab is visible, so background refreshes from
			// receivers run silently.
			if (!getActivity().isFinishing()&&isVisible()) {
				pDialog.show();
			}
		}

		@Override
		public void onFinish(int requestCode) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				pDialog.dismiss();
			}
		}

		/**
		 * Failures are ignored; the dialog is still dismissed by onFinish.
		 */
		@Override
		public void onFailure(int requestCode, int statusCode, String content,
				Throwable error) {

		}
	}
	/**
	 * 接受信息实现重新登陆
	 *
	 */
	private class LoginAgainReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A failed login clears mHasLoadedOnce, so showing the tab again re-runs the fetch.
			boolean isLogin = intent.getBooleanExtra("loginmark", false);
			Log.d("lcc","------------TOLOGIN result---------"+isLogin);
			if (!isLogin) {
				mHasLoadedOnce = false;
				isLoginAgain=false;
			}else{
				isLoginAgain=true;
			}
		}
	}
	class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Only broadcastType 2, with a customContent JSON whose type is "1", triggers a
				// refetch, and only after a first load; parse errors are swallowed.
				int messageType = intent.getIntExtra("broadcastType", -1);
				if (messageType == 2) {
					String customContent = intent.getStringExtra("customContent");
					if (customContent != null) {
						try {
							JSONObject clientJSON = new JSONObject(customContent);
							if (clientJSON.optString("type").equals("1")) {
								if (mHasLoadedOnce) {
									toGetInfo();
								}
							}	
						} catch (JSONException e) {
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}
}
