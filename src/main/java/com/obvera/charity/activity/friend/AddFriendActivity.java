/*
 * Runs the "add friend" screen, where the user searches for other users and sends friend requests.
 * It can also share an invite link to WeChat, QQ or QZone, show the user's own account as a QR
 * code, or open the contact-list flow once a phone number is bound. Every server call goes through
 * mAbHttpUtil with a numeric request code, and one HttpListener class routes each response by that
 * code. The search results (dataList), the user's existing friends (personaShowlList) and the ids
 * with requests already sent (pendingIds) are kept on the activity. MyAdapter reads all three when
 * it draws each result row.
 */
package com.obvera.charity.activity.friend;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.util.AbAppUtil;
import com.ab.util.AbLogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.CaptureActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.my.MyPageActivity;
import com.obvera.charity.activity.my.setting.ChangePhoneActivity;
import com.obvera.charity.bean.FriendInfo;
import com.obvera.charity.bean.UserInfo;
import com.obvera.charity.response.FriendListResponse;
import com.obvera.charity.response.UserInfoReponse;
import com.obvera.charity.util.CreateORImageUtil;
import com.obvera.charity.util.DataMoudule;
import com.obvera.charity.util.DialogUtil;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.util.ResponseUtil;
import com.obvera.charity.widget.dialog.EditGroupNameDialog;
import com.obvera.charity.widget.dialog.EditInputDialog;
import com.obvera.charity.widget.dialog.ListDialog2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 添加好友
 */
public class AddFriendActivity extends BaseActivity {
	private static final String TAG = "lcc";

	private static final String ShareTitle = "爱心帮-义工义卖置换求助";
	private static final String ShareText = "一款涵盖义卖求助、闲物置换、邻里交友的公益软件。让你意想不到的实用便捷！";
	/**
	 * Static, so it holds the last value set by any instance; onCreate builds it from the current
	 * user id, and every share path reads it.
	 */
	private static String ShareUrl = "";
	
	private EditText inputEt;
	private TextView myAcountTv;
	private ImageView searchImageView;
	private LinearLayout addTypeLayout,listViewLayout;
	private RelativeLayout addlocationLy;
	private ListView dataLv;
	private IWXAPI wxApi;
	private MyAdapter adapter;

	/**
	 * Search result rows keyed by "id", "fdNickName", "fdRemark" and "fdHeadImage". A search
	 * response replaces this reference with the server's own list rather than copying into it, so
	 * the adapter and the item click handler must both be pointed at the same instance.
	 */
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	/**
	 * Existing friends of the current user; getView compares each row's id against these entries'
	 * getFdFriendId() to hide the add button.
	 */
	private List<FriendInfo> personaShowlList = new ArrayList<FriendInfo>();
	/**
	 * Ids whose friend request succeeded during this activity's life. Because the state is kept
	 * here rather than in a row view, a recycled or redrawn row still shows "等待验证" for that user.
	 */
	private Set<String> pendingIds = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfriend);
		setNoLast();
		setBarTitle("添加好友");
		initView();
		ShareSDK.initSDK(this);
		// The WeChat API must be created and registered here, before wechatShare can call
		// wxApi.sendReq.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		
		String account = getIntent().getStringExtra("ACCOUNT");
		String userID = application.getUserId_2();
		ShareUrl = "http://app-server.example:8080/web-app/app/share/user/"+userID+".htm";
		
		// The friend list comes from a local cache first; request 58 is sent only when the cache
		// returns null or an empty list.
		personaShowlList = DataMoudule.getFriendList(this,application.getUserId_2());
		
		if(personaShowlList==null || personaShowlList.size()<=0){
			toGetFriend();
		}
		// An "ACCOUNT" extra starts a search at once, filling the input box and switching to the
		// result list as if the user had typed and searched.
		if(account != null){
			getfriend(account);
		}
	}

	private void initView() {
		RelativeLayout addweicatLy = (RelativeLayout) findViewById(R.id.addfriend_weicat_layout);
		addweicatLy.setOnClickListener(this);

		RelativeLayout addqqly = (RelativeLayout) findViewById(R.id.addfriend_qq_layout);
		addqqly.setOnClickListener(this);

		addlocationLy = (RelativeLayout) findViewById(R.id.addfriend_location_layout);
		addlocationLy.setOnClickListener(this);

		inputEt = (EditText) findViewById(R.id.addfriend_input);
		
		searchImageView = (ImageView) findViewById(R.id.addfreind_image_search);
		searchImageView.setOnClickListener(this);
		
		RelativeLayout scanLy = (RelativeLayout) findViewById(R.id.addfriend_scan_layout);
		scanLy.setOnClickListener(this);

		addTypeLayout = (LinearLayout) findViewById(R.id.addfriend_addtype_layout);
		listViewLayout = (LinearLayout) findViewById(R.id.addfriend_layout);
		dataLv = (ListView) findViewById(R.id.addfriend_lv);
		myAcountTv = (TextView) findViewById(R.id.addfriend_myphone);
		myAcountTv.setOnClickListener(this);

		// If the user profile is not loaded yet, request 13 fetches it, and its response handler
		// fills in this same label.
		if (application.userInfo != null) {
				myAcountTv.setText("我的手机号："
						+ application.userInfo.getFdTelephome());
		} else {
			toGetInfo();
		}

		// The adapter starts on the same list instance as the dataList field, so clearing the
		// field also empties what the adapter shows.
		adapter = new MyAdapter(dataList);
		dataLv.setAdapter(adapter);
		dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(AddFriendActivity.this,
								MyPageActivity.class);
				intent.putExtra("ismyself", false);
				// The position indexes the dataList field, which after a search is the list the
				// adapter was given in updataView, so the clicked row and the opened user stay in
				// step.
				intent.putExtra("userId",(String)dataList.get(position).get("id"));
				startActivityForResult(intent, 1);
			}
		});

	}
	
	/**通过搜索关键字范围用户
	 * @param strInput   搜索的关键字
	 */
	private void getfriend(String strInput){
		// Hides the add options, shows the list and clears old results before the request goes
		// out, so stale rows never show while waiting. Only the first page of 20 matches is asked
		// for.
		inputEt.setText(strInput);
		addTypeLayout.setVisibility(View.GONE);
		listViewLayout.setVisibility(View.VISIBLE);
		dataList.clear();
		adapter.updataView(dataList);
		AbAppUtil.closeSoftInput(this);
		AbRequestParams params = new AbRequestParams();
		params.put("inputValue", strInput);
		params.put("currentPage", "1");
		params.put("pageSize", "20");
		mAbHttpUtil.post(59,
				"http://app-server.example:8080/web-app/app/me/queryUser.ajax", params, new HttpListener());
	}
	
	/**初始化用户个人信息
	 */
	private void toGetInfo() {
		// Request 13; the handler stores the returned UserInfo in application.userInfo and updates
		// the phone label.
		AbRequestParams params = new AbRequestParams();
		params.put("userId", application.getUserId_2());
		mAbHttpUtil.post(13, "http://app-server.example:8080/web-app/app/user/getUser.ajax", params,
				new HttpListener());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.addfreind_image_search:
			// Input is trimmed, so a query of only spaces counts as empty and sends no request.
			String strInput = inputEt.getText().toString().trim();
			if(strInput.equals("")){
				ToastMsg("搜索关键词不能为空"); 
				return;
			}
			getfriend(strInput);
			break;
		case R.id.addfriend_weicat_layout:
			String[] array = { "添加微信好友", "微信好友", "微信朋友圈" };
			DialogUtil.showListDialog2(AddFriendActivity.this,
					Arrays.asList(array),
					new ListDialog2.OnDialogItemClickListener() {

						@Override
						public void onDialogItemClick(int which, String value) {
							// Only items 1 and 2 act: 1 shares to a WeChat chat (flag 0) and 2 to
							// the WeChat timeline (flag 1). Choosing item 0 closes the dialog with
							// no action.
							switch (which) {
							case 1:
								wechatShare(0);
								break;
							case 2:
								wechatShare(1);
								break;
							}
						}
					}, false);
			break;
		case R.id.addfriend_qq_layout:
			String[] array2 = { "添加QQ好友", "QQ好友", "QQ空间" };
			DialogUtil.showListDialog2(AddFriendActivity.this,
					Arrays.asList(array2),
					new ListDialog2.OnDialogItemClickListener() {

						@Override
						public void onDialogItemClick(int which, String value) {
							switch (which) {
							case 1:
								SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
								sp.setTitle(ShareTitle);
								sp.setText(ShareText);
								// Cuts the base address after its last "/", so the trailing "app"
								// segment is dropped but the slash is kept, and
								// "share/images/hlogo.png" is then resolved under the parent path.
								sp.setImageUrl("http://app-server.example:8080/web-app/app".substring(0,"http://app-server.example:8080/web-app/app".lastIndexOf(
										"/") + 1)+"share/images/hlogo.png");
								sp.setTitleUrl(ShareUrl); // 标题的超链接

								// Item 1 sends the title, text, logo and link to the QQ platform;
								// the result comes back asynchronously and is shown only as a
								// toast.
								Platform qzone = ShareSDK.getPlatform(QQ.NAME);
								// 注册一个事件回调，用于处理分享结果
								qzone.setPlatformActionListener(new PlatformActionListener() {
									public void onComplete(Platform platform,int action, HashMap<String, Object> arg2) {
										//分享成功
										Toast.makeText(AddFriendActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
									}
									public void onError(Platform platform, int action,Throwable t) {
										//分享失败
										Toast.makeText(AddFriendActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
									}
									public void onCancel(Platform platform, int action) {
										//分享取消
										Toast.makeText(AddFriendActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
									}
								});
										
								// share returns at once; the outcome arrives later through one of
								// the three listener callbacks set just above.
								qzone.share(sp); // 执行图文分享

								break;
							case 2:
								SinaWeibo.ShareParams sp2 = new SinaWeibo.ShareParams();
								sp2.setTitle(ShareText);
								sp2.setTitleUrl(ShareUrl); // 标题的超链接
								sp2.setText(ShareText);
								sp2.setSite(ShareTitle);
								sp2.setImageUrl("http://app-server.example:8080/web-app/app".substring(0,"http://app-server.example:8080/web-app/app".lastIndexOf(
										"/") + 1)+"share/images/hlogo.png");
								sp2.setSiteUrl(ShareUrl);

								
								// Item 2 sends to QZone, with the site name and site URL added on
								// top of the fields used for QQ.
								Platform qzone2 = ShareSDK.getPlatform(QZone.NAME);
								// 注册一个事件回调，用于处理分享结果
								qzone2.setPlatformActionListener(new PlatformActionListener() {
									public void onComplete(Platform platform,int action, HashMap<String, Object> arg2) {
										//分享成功
										Toast.makeText(AddFriendActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
									}
									public void onError(Platform platform, int action,Throwable t) {
										//分享失败
										Toast.makeText(AddFriendActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
									}
									public void onCancel(Platform platform, int action) {
										//分享取消
										Toast.makeText(AddFriendActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
									}
								});
								qzone2.share(sp2); // 执行图文分享
								break;
							}
						}
					}, false);
			break;
		case R.id.addfriend_location_layout:
			toGetBindInfo();
			// Disabled until onFinish or onFailure turns it back on, so repeated taps cannot send
			// several bind checks or open several screens.
			addlocationLy.setClickable(false);
			break;
		case R.id.addfriend_scan_layout:
			startActivity(new Intent(this, CaptureActivity.class));
			break;
		case R.id.addfriend_myphone:
				// The QR code holds the account number when the profile is loaded, and falls back
				// to the raw user id otherwise.
				if(application.userInfo != null){
					twoCodeShow(application.userInfo.getFdAccountNo());
				}else{
					twoCodeShow(application.getUserId_2());
				}

			break;
		}

	}
	
	/** 是否绑定手机
	 */
	private void toGetBindInfo() {
		// Request 78 asks whether the user has a bound phone. The response either opens phone
		// binding or goes on to the contact-list screen.
		AbRequestParams params = new AbRequestParams();
		params.put("userId", application.getUserId_2());
		mAbHttpUtil.post(78, "http://app-server.example:8080/web-app/app/user/getUserBing.ajax",params,new HttpListener());
	}

	/** 微信分享
	 * @param flag  0是微信，1是朋友圈
	 */
	private void wechatShare(int flag) {
		// The message wraps a web page pointing at ShareUrl, with the app logo decoded from
		// resources as its thumbnail.
		WXWebpageObject webpage = new WXWebpageObject();
		WXMediaMessage msg = new WXMediaMessage(webpage);

		webpage.webpageUrl = ShareUrl; // 网址
		msg.title = ShareTitle; // 标题
		msg.description = ShareText; // 描述文字
		Bitmap thumb = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.logo);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as a transaction id to tell one request apart
		// from another.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// flag 0 sends to a single chat session; any other value posts to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

		wxApi.sendReq(req);
	}

	/** 显示分享的二维码
	 */
	private void twoCodeShow(String url) {
		Log.d(TAG, "url-->" + url);
		// A null bitmap means QR generation failed, and only a toast is shown, no dialog.
		Bitmap bitmap = CreateORImageUtil.createQRImage(url);
		if (bitmap == null) {
			ToastMsg("获取二维码失败");
		} else {
			LayoutInflater mLayoutInflater = LayoutInflater.from(this);
			View dialogView = mLayoutInflater.inflate(R.layout.twocode_view,
					null);
			dialogView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setView(dialogView);
			alertDialog.show();
			ImageView imageView = (ImageView) dialogView
					.findViewById(R.id.twocode_image);
			// The bitmap is set after show(); it still appears because imageView belongs to the
			// inflated view that the dialog is displaying.
			imageView.setImageBitmap(bitmap);
		}

	}
	
	

	/**
	 * One handler class serves every request code in this activity. vHolder is set only through
	 * the second constructor, which toaddfriend uses for request 60 so the response can update the
	 * row that was tapped.
	 */
	private class HttpListener extends AbStringHttpResponseListener {
		private MyAdapter.ViewHolder vHolder;
		public HttpListener(){
			
		}
		public HttpListener(MyAdapter.ViewHolder holder){
			vHolder = holder;
		}
		
		// 获取数据成功会调用这里
		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			// content为返回的文本信息
			Log.d(TAG, "onSuccess requestCode:" + requestCode + ",返回内容 content："
					+ content);
			// The reply is parsed into a generic object and must be a Map to go further; a
			// ClassCastException here is logged and the response dropped.
			Object result = JSONComplie.json2Object(content);
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
			Map<String,?> map;
			try {
			   map = (Map<String,?>) result;
			}catch (Exception e) {
			  AbLogUtil.d(TAG, "result no instanof Map");
			  return;
			}
			// Nothing below runs unless ResponseUtil.isSuccess accepts the map.
			if (!ResponseUtil.isSuccess(AddFriendActivity.this, map, true)) {
				return;
			}
			String resultCode = (String) map.get("code");
			String resultMsg = (String) map.get("message");
			// Codes "-999" and "-998" clear the stored user info and send the user to log in,
			// taking priority over any handling by request code.
			if (resultCode != null
					&& (resultCode.equals("-999") || resultCode
							.equals("-998"))) {
				application.setInfoNull();
				MyToast.showMessage(AddFriendActivity.this,
						R.string.to_login);
				Intent intent = new Intent(AddFriendActivity.this,
						LoginActivity.class);
				startActivityForResult(intent, 1);
			} else {
				switch (requestCode) {
				case 78:
					// An info value that is null, "" or the string "null" means there is nothing
					// to act on, and the response is ignored.
					if (map.get("info") == null
							|| map.get("info").equals("")
							|| map.get("info").equals("null")) {
					} else {
						Map<String, ?> resultMap = (Map<String, ?>) map
								.get("info");
						String isBingTel = (String) resultMap.get("isBingTel");
						// "0" means no phone is bound. The user is sent to bind one, with extras
						// telling that screen there is a next step; any other value opens the
						// contact-list flow directly.
						if (isBingTel.equals("0")) {
							Intent intent1 = new Intent(AddFriendActivity.this, ChangePhoneActivity.class);
							intent1.putExtra("tochangphone", 2);
							intent1.putExtra("havenextopera", true);
							startActivityForResult(intent1, 1);
							ToastMsg("您还未绑定手机，请先绑定手机");
						}else{
							startActivity(new Intent(AddFriendActivity.this, AddMaiListActivity.class));
						}
					}
					break;
					
				case 59:
					if (map.get("info") == null
							|| map.get("info").equals("")
							|| map.get("info").equals("null")) {
					} else {
						Map<String, ?> resultMap = (Map<String, ?>) map.get("info");
						resultMap = (Map<String, ?>) resultMap.get("friendList");
						// The rows sit at info.friendList.rows; a missing or empty list shows
						// "暂无数据" and leaves the cleared list in place.
						List<Map<String, String>> mapList = (List<Map<String, String>>) resultMap.get("rows");
						if(mapList == null || mapList.size()<=0){
							ToastMsg("暂无数据"); 
						}else{
							dataList = mapList;
							// Removes the current user from their own search results. The loop
							// walks backwards so each removal only shifts indices already visited;
							// for example, with 3 rows and self at index 2, indices 0 and 1 are
							// unaffected.
							for(int i=dataList.size()-1;i>=0;i--){
								if(application.getUserId_2()!=null){
									if(application.getUserId_2().equals(dataList.get(i).get("id"))){
										dataList.remove(i);
									}
								}
							}
							adapter.updataView(dataList);
							// If the only match was the user themself, the filtered list is empty,
							// so the same "暂无数据" notice is shown.
							if(dataList.size() <= 0){
								ToastMsg("暂无数据"); 
							}

						}
					}
					break;

				case 13:
					// The same content is parsed a second time with Gson into a typed response to
					// get the UserInfo object.
					UserInfoReponse response = gson.fromJson(content,
							new TypeToken<UserInfoReponse>() {
							}.getType());
					if(response.isSuccess(AddFriendActivity.this)){
						UserInfo userInfo = response.getInfo();
							
						if (userInfo != null) {
									application.userInfo = userInfo;
									myAcountTv.setText("我的手机号："
											+ application.userInfo.getFdTelephome());
						}
					}
					break;
					
				case 58:
					FriendListResponse friendListResponse = gson.fromJson(content,
							new TypeToken<FriendListResponse>() {
							}.getType());
					if(!friendListResponse.isSuccess(AddFriendActivity.this)){
						Log.d(TAG, "返回失败了："+friendListResponse.getMessage());
						return;
					}
					// Replaces the friend list and redraws, so rows for users who are already
					// friends lose their add button.
					personaShowlList = friendListResponse.getInfo().getFriendList();
					adapter.notifyDataSetChanged();
					break;
					
				case 60:
					// On code "0" the id stored in the button tag is marked pending and that
					// button is disabled. Any other code shows the server's message and leaves the
					// button usable.
					if(resultCode.equals("0")){
						pendingIds.add((String) vHolder.addBtn.getTag());
						vHolder.addBtn.setText("等待验证");
						vHolder.addBtn.setEnabled(false);
					}else{
						ToastMsg(resultMsg);
					}
					
					break;
				}
			}
		}

		@Override
		public void onStart(int requestCode) {
			// 开始执行前
			if (pDialog != null && !pDialog.isShowing() && !isFinishing()) {
				// Request 58 is a background friend-list load, so it shows no progress dialog;
				// every other request does.
				if(requestCode!=58){
					pDialog.show();
				}
			}
		}

		@Override
		public void onFinish(int requestCode) {
			// 完成后调用，失败，成功，都要调用
			if (pDialog != null && !isFinishing()) {
				pDialog.dismiss();
			}
			// Runs after every request, success or failure, and pairs with the setClickable(false)
			// in onClick.
			addlocationLy.setClickable(true);
		}

		// 下载数据失败会调用这里
		@Override
		public void onFailure(int requestCode, int statusCode, String content,
				Throwable error) {
			ToastMsg(R.string.bad_network);
			addlocationLy.setClickable(true);
		}

		
}
	/**发送添加好友的请求
	 * @param id
	 */
	private void toaddfriend(final String id,final MyAdapter.ViewHolder vh){
		// Asks for a reason in a dialog, then posts request 60 with the friend id and the text
		// entered. The row's holder is passed along so the response can mark that row pending.
		EditInputDialog dialog = new EditInputDialog(AddFriendActivity.this, "",
				"好友验证", "请输入添加理由").build(new EditGroupNameDialog.OnEditCallBack() {
			
			@Override
			public void onComplete(String Name) {
				String content = Name;
				AbRequestParams params = new AbRequestParams();
				AbLogUtil.d(TAG, "id:"+id+". content :"+content);
				params.put("fdFriendId", id);
				params.put("content", content);
				mAbHttpUtil.post(60,
						"http://app-server.example:8080/web-app/app/notify/addFriendNotify.ajax", params, new HttpListener(vh));
			}
		},false);
		dialog.setcanNull();
		dialog.show(findViewById(R.id.main));
	}
	

	/**
	 * Request 58, sent from onCreate only when the cached friend list is empty. Its response
	 * replaces personaShowlList.
	 */
	private void toGetFriend() {
		AbRequestParams params = new AbRequestParams();
		params.put("userId", application.getUserId_2());
		mAbHttpUtil.post(58,
				"http://app-server.example:8080/web-app/app/me/myFriend.ajax", params, new HttpListener());
	}
	
	

	class MyAdapter extends BaseAdapter {
		List<Map<String, String>> dataList;

		public MyAdapter(List<Map<String, String>> dataList) {
			this.dataList = dataList;
		}
		
		/**
		 * Swaps in the given list by reference and redraws; the caller's list and the adapter's
		 * list are then the same object.
		 */
		public void updataView(List<Map<String, String>> dataList) {
			this.dataList = dataList;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			Log.d(TAG, "列表大小---》"+(dataList == null ? 0 : dataList.size()));
			// A null list counts as zero rows, so the ListView can be drawn before any search.
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A new row view is inflated only when none is recycled. Its child views are looked up
			// once and kept in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(AddFriendActivity.this).inflate(
						R.layout.add_friend_item, null);
				vh.name = (TextView) convertView.findViewById(R.id.friend_name);
				vh.introudction = (TextView) convertView
						.findViewById(R.id.friend_introduct);
				vh.headView = (ImageView) convertView
						.findViewById(R.id.itme_head);
				vh.addBtn = (TextView) convertView.findViewById(R.id.toaddfriend);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = dataList.get(position);
			
			// A row whose user already has a request pending stays disabled as "等待验证". Any other
			// row is reset to an enabled "添加".
			vh.addBtn.setTag(map.get("id"));
			// Recycled rows may have had the button hidden by the friend check below, so it is
			// made visible again before the state is recomputed.
			vh.addBtn.setVisibility(View.VISIBLE);
			if(pendingIds.contains(map.get("id"))){
				vh.addBtn.setText("等待验证");
				vh.addBtn.setEnabled(false);
			}else{
				vh.addBtn.setText("添加");
				vh.addBtn.setEnabled(true);
			}
			
			// Existing friends win over the pending state. For a matching id the button is
			// relabelled, disabled and hidden, and the loop stops at the first match.
			if(personaShowlList!=null){
				for(int i=0;i<personaShowlList.size();i++){
					String fdFriendId = personaShowlList.get(i).getFdFriendId();
					if(fdFriendId.equals(map.get("id"))){
						vh.addBtn.setText("已添加");
						vh.addBtn.setEnabled(false);
						vh.addBtn.setVisibility(View.GONE);
						break;
					}
				}
			}

			vh.name.setText(map.get("fdNickName"));
			vh.introudction.setText(map.get("fdRemark")==null? "":map.get("fdRemark"));
			String imagurl = map.get("fdHeadImage");
			// An empty or missing head image URL falls back to the launcher icon instead of
			// leaving a recycled row's old picture.
			if(imagurl !=null && !imagurl.equals("")){
				mAbImageLoader.display(vh.headView, imagurl, -1, -1);
			}else{
				vh.headView.setImageResource(R.drawable.ic_launcher);
			}
			// Final copies let the click listener send this row's id and holder, not values from a
			// later reuse of the variables.
			final String id = map.get("id");
			final ViewHolder vHolder = vh;
			vh.addBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toaddfriend(id,vHolder);
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's child views; addBtn also carries the row's user id as its tag, which
		 * request 60's handler reads.
		 */
		class ViewHolder {
			TextView name, introudction,addBtn;
			ImageView headView;
		}

	}

}
