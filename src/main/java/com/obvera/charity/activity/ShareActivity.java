/*
 * Lets the user share one item to Sina Weibo, WeChat chat or Moments, QQ, or an in-app chat with a
 * chosen friend. onCreate sets up ShareSDK and the WeChat API. initShareData then reads the
 * "comeActivity" extra and loads the data for that source: a product and its page link, a charity
 * message, or the MyPage money and user id. Each share handler branches on the same source string,
 * and any other source gets generic app text and the about page. Sharing to a friend goes through
 * ChoiceFriendActivity under request code FRIENDS, and onActivityResult turns the pick into a JSON
 * card for ChatActivity.
 */
package com.obvera.charity.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obvera.charity.R;
import com.obvera.charity.activity.friend.ChoiceFriendActivity;
import com.obvera.charity.app.CharityApplication;
import com.obvera.charity.bean.FriendInfo;
import com.obvera.charity.bean.product.Imglist;
import com.obvera.charity.bean.product.ProductRow;
import com.obvera.charity.response.FriendListResponse;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.util.NormalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends Activity {

	private TextView mTvHtFriend;
	private RelativeLayout mRLayout1, mRlMyfriend;
	private ListView mLvMyFriend;
	private FriendListResponse friendListResponse;
	CharityApplication application;
	private List<FriendInfo> personalList = new ArrayList<FriendInfo>();

	private ProductRow productRow;
	private AlertDialog mTipDialg;
	private String imagUrls, userID;
	private ProgressDialog pDialog;

	/**
	 * Request code for the friend picker, so onActivityResult can tell its result from the login
	 * screen's result, which uses request code 1.
	 */
	private static final int FRIENDS = 3;
	/**
	 * Set from the "comeActivity" extra and read by every share path. Each comparison is written
	 * as constant.equals(mComeActivity), so an absent extra (null) falls through to the default
	 * branch.
	 */
	private String mComeActivity = "";

	/**
	 * mUrl is set only for "GoodsDetail" and money only for "MyPage". Other paths must not rely on
	 * them.
	 */
	private String mUrl, money;
	private CharityMsg mCharityMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// 在使用SDK前，添加的代码
		ShareSDK.initSDK(this);
		application = (CharityApplication) getApplication();
		// The same app id is used to create the WeChat API and to register it, and wechatShare
		// needs wxApi before it is called.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		// initUI must run before initShareData, because the "About" branch hides mTvHtFriend,
		// which is null until initUI looks it up.
		initUI();
		initShareData();
	}

	private boolean isSinaFrist = true;

	private void initShareData() {
		Intent shareIntent = getIntent();
		mComeActivity = shareIntent.getStringExtra("comeActivity");

		// The product arrives as a Serializable extra, and its id gives the page link. For
		// example, id 42 becomes .../share/product/42.htm.
		if ("GoodsDetail".equals(mComeActivity)) {
			productRow = (ProductRow) shareIntent
					.getSerializableExtra("productRow");
			String id = productRow.getId();
			mUrl = "http://share.example:8080/web-app/app/share/product/" + id + ".htm";
		}

		if ("CharityDetail".equals(mComeActivity)) {
			String title = shareIntent.getStringExtra("title");
			String detail = shareIntent.getStringExtra("detail");
			String charityID = shareIntent.getStringExtra("charityId");
			String url = "http://share.example:8080/web-app/app/share/help/" + charityID + ".htm";
			String imageurl = shareIntent.getStringExtra("imageurl");
			mCharityMsg = new CharityMsg(charityID, title, detail, url, imageurl);
		}
		// "About" only hides the friend option. The share handlers give it the default generic
		// text.
		if ("About".equals(mComeActivity)) {
			mTvHtFriend.setVisibility(View.INVISIBLE);
		}
		if ("MyPage".equals(mComeActivity)) {
			money = shareIntent.getStringExtra("money");
			userID = shareIntent.getStringExtra("userID");
		}

	}

	private void initUI() {
		mRLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		mTvHtFriend = (TextView) findViewById(R.id.tv_htyw_friend);
	}

	// 关闭分享
	public void Onclick_cancel(View v) {
		finish();
	}

	/**
	 * Builds a Weibo post as one text string with the link added directly at the end, with no
	 * separator. For example, "Name￥99\nDescription" is followed at once by the product URL.
	 */
	public void Onclick_xina(View v) {
		OnekeyShare mSp = new OnekeyShare();

		// 设置分享内容
		if ("GoodsDetail".equals(mComeActivity)) {

			String title = productRow.getFdSalePrice();
			String subjectName = productRow.getFdSubjectName();
			String detail = productRow.getFdDescription();

			mSp.setText(subjectName + "￥" + title + "\n" + detail + mUrl);

		} else if ("CharityDetail".equals(mComeActivity)) {
			String title = mCharityMsg.title;
			String subjectName = mCharityMsg.detail;
			mSp.setText(title + "\n" + subjectName + mCharityMsg.url);
		} else if ("MyPage".equals(mComeActivity)) {

			mSp.setText("这是我在爱心帮公益平台的爱心记录，有爱心的你一起秀起来"
					+ "http://share.example:8080/web-app/app/share/donation/" + userID + ".htm");
		} else {
			mSp.setText("献爱心、发求助、换闲物、交朋友，一起来爱心帮做公益吧！"
					+ "http://share.example:8080/web-app/app/share/about.htm");
		}
		mSp.setPlatform(SinaWeibo.NAME);
		// Not silent, so the share editor is shown instead of posting straight away.
		mSp.setSilent(false);
		mSp.show(this);
		// The share screen has already been launched from this activity, so the panel closes right
		// after.
		finish();
	}

	/**
	 * 微信好友分享事件
	 * 
	 * @param v
	 */
	public void Onclick_weixinhaoyou(View v) {
		// Flag 0 sends to a WeChat chat session.
		wechatShare(0);
		finish();
	}

	/**
	 * 微信朋友圈分享事件
	 * 
	 * @param v
	 */
	public void Onclick_weixinpengyou(View v) {
		// Flag 1 sends to WeChat Moments (timeline).
		wechatShare(1);
		finish();
	}

	/**
	 * QQ分享事件
	 * 
	 * @param v
	 */
	public void Onclick_QQshare(View v) {
		// 设置分享内容
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();

		if ("GoodsDetail".equals(mComeActivity)) {

			String title = productRow.getFdSalePrice();
			String subjectName = productRow.getFdSubjectName();
			String detail = productRow.getFdDescription();
			// Like onActivityResult, this path falls back to the product's own image URL when the
			// product has no images.
			List<Imglist> imgList = productRow.getImglists();
			String imageUrl = (imgList != null && imgList.size() > 0) ? imgList.get(0)
					.getFdImageUrl() : productRow.getFdImageUrl();
			sp.setTitle("￥" + title + " " + subjectName);
			sp.setText(detail);
			sp.setTitleUrl(mUrl);
			sp.setImageUrl(imageUrl);

		} else if ("CharityDetail".equals(mComeActivity)) {
			String title = mCharityMsg.title;
			String subjectName = mCharityMsg.detail;
			// Limits the charity text to its first 60 characters. For example, a 100-character
			// detail keeps characters 0–59, and shorter text is left unchanged.
			if (subjectName.length() > 60) {
				subjectName = subjectName.substring(0, 60);
			}
			sp.setTitle(title);
			sp.setText(subjectName);
			sp.setTitleUrl(mCharityMsg.url);
			sp.setImageUrl(mCharityMsg.imageurl);
		} else if ("MyPage".equals(mComeActivity)) {
			sp.setTitle("爱心帮-义工义卖置换求助");
			sp.setText("这是我在爱心帮公益平台的爱心记录，有爱心的你一起秀起来");
			String urls = "http://share.example:8080/web-app/app";
			// Keeps everything up to and including the last slash, so ".../web-app/app" becomes
			// ".../web-app/" and the logo URL ends in web-app/share/images/hlogo.png.
			sp.setImageUrl(urls.substring(0, urls.lastIndexOf("/") + 1)
					+ "share/images/hlogo.png");
			sp.setTitleUrl("http://share.example:8080/web-app/app/share/donation/" + userID + ".htm");
		} else {
			sp.setTitle("一款服务于公益事业的app！");
			sp.setText("献爱心、发求助、换闲物、交朋友，一起来爱心帮做公益吧！");
			String urls = "http://share.example:8080/web-app/app";
			sp.setImageUrl(urls.substring(0, urls.lastIndexOf("/") + 1)
					+ "share/images/hlogo.png");
			sp.setTitleUrl("http://share.example:8080/web-app/app/share/about.htm");
		}

		Platform qzone = ShareSDK.getPlatform(QQ.NAME);
		// 设置分享事件回调
		qzone.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				Toast.makeText(ShareActivity.this, "分享错误", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				Toast.makeText(ShareActivity.this, "取消分享", Toast.LENGTH_SHORT)
						.show();
			}
		});
		// 执行图文分享
		qzone.share(sp);

		finish();

	}

	// 好友 用户好友列表页面
	public void Onclick_hutong(View v) {
		// The user counts as logged out if the token is null or empty, or the user name is null.
		// In that case a login prompt is shown and the panel stays open.
		if (application.getTokenValue() == null
				|| application.getTokenValue().equals("")
				|| application.getCurrentUserName() == null) {
			// 没有登录
			isToLogin();
			return;
		}
		// 隐藏图层
		mRLayout1.setVisibility(View.GONE);
		Intent choiceintent = new Intent(this, ChoiceFriendActivity.class);
		choiceintent.putExtra("barTitle", "选择好友");
		choiceintent.putExtra("lastimage", false);
		startActivityForResult(choiceintent, FRIENDS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 获取好友列表返回的好友

		if (requestCode == FRIENDS && data != null) {
			FriendInfo friendInfo = (FriendInfo) data
					.getSerializableExtra("friendinfo");

			if ("GoodsDetail".equals(mComeActivity)) {

				List<Imglist> imgList = productRow.getImglists();
				if (imgList != null && imgList.size() > 0) {
					imagUrls = imgList.get(0).getFdImageUrl();
				} else {
					imagUrls = productRow.getFdImageUrl();
				}
				// An empty or missing image becomes a single space, so the card's "image" value is
				// never empty.
				if (imagUrls == null || imagUrls.equals("")) {
					imagUrls = " ";
				}
				// Card layout is id, image, subTitle and description. A JSONException is ignored,
				// so the card may be missing keys.
				JSONObject json = new JSONObject();
				try {
					json.put("id", productRow.getId());
					json.put("image", imagUrls);
					json.put("subTitle", "￥" + productRow.getFdSalePrice());
					json.put("description", productRow.getFdSubjectName());// 主标题
				} catch (JSONException e) {
				}

				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("userId", friendInfo.getFdFriendId());
				intent.putExtra("fdNickName", friendInfo.getFdNickName());
				// chatType 1 opens a one-to-one chat. TextChatType marks the card kind: "1" for
				// product, "2" for charity, "4" for donation record.
				intent.putExtra("chatType", 1);
				intent.putExtra("imagurl", friendInfo.getFdHeadImage());
				intent.putExtra("TextChatType", "1");
				intent.putExtra("ChatContent", json.toString());
				intent.putExtra("MYNAME", application.getCurrentUserName());
				startActivity(intent);
				Log.e("我的uRL", mUrl);
				finish();
			} else if ("CharityDetail".equals(mComeActivity)) {
				imagUrls = mCharityMsg.imageurl;
				if (imagUrls == null || imagUrls.equals("")) {
					imagUrls = " ";
				}
				JSONObject json = new JSONObject();
				try {
					json.put("id", mCharityMsg.charityID);
					json.put("image", imagUrls);
					json.put("subTitle", mCharityMsg.detail);
					json.put("description", mCharityMsg.title);// 主标题

				} catch (JSONException e) {
				}
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("userId", friendInfo.getFdFriendId());
				intent.putExtra("fdNickName", friendInfo.getFdNickName());
				intent.putExtra("chatType", 1);
				intent.putExtra("imagurl", friendInfo.getFdHeadImage());
				intent.putExtra("TextChatType", "2");
				intent.putExtra("ChatContent", json.toString());
				intent.putExtra("MYNAME", application.getCurrentUserName());
				startActivity(intent);
				finish();
			} else {
				if ("MyPage".equals(mComeActivity)) {
					JSONObject json = new JSONObject();
					try {
						// The donation card uses the application's user id, an empty image, and
						// the money text as its subtitle.
						json.put("id", application.getUserId_2());
						String head = "";
						json.put("image", head);
						json.put("subTitle", money + "，捐献详情请点击...");
						json.put(
								"description",
								"这是我在爱心帮公益平台的爱心记录，有爱心的你一起秀起来");// 主标题

					} catch (JSONException e) {
					}
					Intent intent = new Intent(this, ChatActivity.class);
					intent.putExtra("userId", friendInfo.getFdFriendId());
					intent.putExtra("fdNickName", friendInfo.getFdNickName());
					intent.putExtra("chatType", 1);
					intent.putExtra("imagurl", friendInfo.getFdHeadImage());
					intent.putExtra("TextChatType", "4");
					intent.putExtra("ChatContent", json.toString());
					intent.putExtra("MYNAME", application.getCurrentUserName());
					startActivity(intent);
					finish();

				}
				// Reached for every source other than product and charity. "About" and unknown
				// sources close here without sending anything, and MyPage calls finish a second
				// time.
				finish();
			}
		} else {
			finish();
		}

	}

	/**
	 * 添加头部．
	 */
	private void addHeadview() {
		// Builds a centered black title row and adds it as the friend list's header. mLvMyFriend
		// must already be set.
		RelativeLayout rel = new RelativeLayout(this);
		TextView v = new TextView(this);
		v.setGravity(Gravity.CENTER);

		v.setText("我的好友");
		v.setTextSize(20);
		v.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams params2 = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rel.addView(v, params2);
		mLvMyFriend.addHeaderView(rel);
	}

	// 如果当前没有好友
	// 提示没有好友．
	private void isNoFriend() {
		mTipDialg = new AlertDialog.Builder(this).create();
		mTipDialg.show();

		Window window = mTipDialg.getWindow();

		// The dialog is three quarters of the screen width. For example, 1080 px becomes 1080 −
		// 270 = 810 px.
		int screWidth = getResources().getDisplayMetrics().widthPixels
				- getResources().getDisplayMetrics().widthPixels / 4;
		window.setLayout(screWidth, LayoutParams.WRAP_CONTENT); // 设置弹出框的长宽

		// 设置弹出框的布局文件
		window.setContentView(R.layout.diaglog_view);
		// 设置布局里的控件显示
		Button dialog_call = (Button) window.findViewById(R.id.dialog_call);
		Button dialog_sure = (Button) window.findViewById(R.id.dialog_sure);
		TextView view = (TextView) window.findViewById(R.id.dialog_title);
		TextView tvMessage = (TextView) window.findViewById(R.id.dialog_message);
		tvMessage.setText("您当前没有好友");
		dialog_call.setVisibility(View.GONE);
		dialog_sure.setText("确定");
		dialog_sure.setHeight(50);
		dialog_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTipDialg.dismiss();
			}
		});
	}

	/**
	 * 是否登录
	 */
	private void isToLogin() {
		// Confirming opens LoginActivity under request code 1. Its result goes to
		// onActivityResult, which does not match FRIENDS and so closes this activity.
		new AlertDialog.Builder(this).setMessage("该功能需要登录才能操作，是否登录")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ShareActivity.this,
								LoginActivity.class);
						startActivityForResult(intent, 1);
					}
				}).setNegativeButton("取消", null).show();
	}

	private IWXAPI wxApi;

	private void wechatShare(int flag) {
		// If WeChat is missing or unsupported, a toast is shown and nothing is sent. The calling
		// handler still finishes the activity.
		if (!NormalUtil.isWXAppInstalledAndSupported(wxApi)) {
			MyToast.showMessage(this, R.string.WXAppNoInstalled);
			return;
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			if ("GoodsDetail".equals(mComeActivity)) {
				String title = productRow.getFdSalePrice();
				String subjectName = productRow.getFdSubjectName();
				String detail = productRow.getFdDescription();
				// Price and subject are joined with no space, for example "￥99Name".
				msg.title = "￥" + title + subjectName;
				msg.description = detail;
				webpage.webpageUrl = mUrl;
			} else if ("CharityDetail".equals(mComeActivity)) {
				String title = mCharityMsg.title;
				String subjectName = mCharityMsg.detail;
				msg.title = title;
				msg.description = subjectName;
				webpage.webpageUrl = mCharityMsg.url;
			} else if ("MyPage".equals(mComeActivity)) {
				msg.title = "爱心帮-义工义卖置换求助";
				msg.description = "这是我在爱心帮公益平台的爱心记录，有爱心的你一起秀起来";
				webpage.webpageUrl = "http://share.example:8080/web-app/app/share/donation/" + userID
						+ ".htm";
			} else {
				webpage.webpageUrl = "http://share.example:8080/web-app/app/share/about.htm";
				msg.title = "一款服务于公益事业的app！";
				msg.description = "献爱心、发求助、换闲物、交朋友，一起来爱心帮做公益吧！";
			}

			// The thumbnail is always the app logo, whatever the source.
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.logo);
			msg.setThumbImage(thumb);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction tag for this request.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// 默认位0.当为1时，发送到朋友圈
			req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}

	// 慈善商信息的简单分装类．
	class CharityMsg {
		String title, detail, url, charityID, imageurl;

		public CharityMsg(String charityID, String title, String detail,
				String url, String imageurl) {
			this.charityID = charityID;
			this.title = title;
			this.detail = detail;
			this.url = url;
			this.imageurl = imageurl;
		}

	}

}
