/*
 * Builds and sends a help request. Title, content, price and image bytes arrive as extras, and the
 * linked person comes either from a passed CharityInfo or from a friend picked in
 * ChoiceFriendActivity. senHelp posts everything, including the link fields, as a multipart
 * request to the add or the update endpoint, depending on whether a CharityInfo was passed.
 * HttpListener handles progress, network failure, the "-999" reply that clears user info and opens
 * LoginActivity, and opening the user's page on success.
 */
package com.obvera.charity.activity.send;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbLogUtil;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.friend.ChoiceFriendActivity;
import com.obvera.charity.activity.my.MyPageActivity;
import com.obvera.charity.bean.CharityInfo;
import com.obvera.charity.bean.FriendInfo;
import com.obvera.charity.util.ResponseUtil;

import java.util.Map;
import java.util.Set;

/**发布求助页面
 * @ClassName: SendHelpActivity   
 */
public class SendHelpActivity extends BaseActivity {

	//添加求助人员
	private TextView addCharity;
	//求助人员布局
	private RelativeLayout personLayout;
	//出现求助人员头像
	private ImageView personHeadIv;
	//出现求助人员名
	private TextView personNameTv;
	//出现求助人员备注
	private TextView personRemakTv;
	//重新选择帮助人员
	private TextView personExchangeTv;
	//外链接
	private EditText webLinkEt;
	//外链接描述
	private EditText linkDescripEt;
	//外链接说明
	private ImageView explain1;
	private ImageView explain2;
	//发送
	private TextView sendTv;
	
	private CheckBox cb;
	
	//用户求助描述
	private String strTitle;
	//求助描述
	private String strContent;
	//求助金额
	private String strPrice;
	//慈善事业对象
	private CharityInfo charityInfo;
	
	/**
	 * Request code for ChoiceFriendActivity, matched in onActivityResult.
	 */
	private static final int CHOICEFRIEND = 3;
	//用户选择的朋友对象
	private FriendInfo friendInfo;
	
	/**
	 * Holds the "allBitmap" extra. Each key maps to a byte array that senHelp uploads as an
	 * attachment.
	 */
	private Bundle bundle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendhelp);
		setNoLast();
		setBarTitle("发布");
		initView();
		Intent intent = getIntent();
		// The key is spelled "strTitl", so the sender must use the same spelling.
		strTitle = intent.getStringExtra("strTitl");
		strContent = intent.getStringExtra("strContent");
		strPrice = intent.getStringExtra("strPrice");
		intent.getIntExtra("comefrom", 1);
		bundle = intent.getBundleExtra("allBitmap");
		//获取求助对象
		charityInfo = (CharityInfo) intent.getSerializableExtra("charityInfo");
		
		// Runs after initView and after the extras are read, because it writes into the views and
		// needs charityInfo.
		initData();
	}
	
	private void initView() {
		webLinkEt = (EditText) findViewById(R.id.help_web);
		linkDescripEt = (EditText) findViewById(R.id.help_web_decrip);
		explain1 = (ImageView) findViewById(R.id.help_explain1);
		explain2 = (ImageView) findViewById(R.id.help_explain2);
		explain1.setOnClickListener(this);
		explain2.setOnClickListener(this);
		addCharity = (TextView) findViewById(R.id.help_add_charity);
		personLayout = (RelativeLayout) findViewById(R.id.help_person_layout);

		personHeadIv = (ImageView) findViewById(R.id.help_person_head);
		
		personNameTv = (TextView) findViewById(R.id.help_person_name);
		personRemakTv = (TextView) findViewById(R.id.help_person_remark);
		personExchangeTv = (TextView) findViewById(R.id.help_person_exchange);
		cb = (CheckBox) findViewById(R.id.send_shenhe);
		personExchangeTv.setOnClickListener(this);
		sendTv = (TextView) findViewById(R.id.send_send);
		sendTv.setOnClickListener(this);
		addCharity.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.send_send:
			senHelp();
			break;
		// Both explain icons reuse the shared tip dialog with its buttons and title hidden, so
		// only the left-aligned help text shows.
		case R.id.help_explain1:  
			tipDialg.show();
			dialog_call.setVisibility(View.GONE);
			dialog_sure.setVisibility(View.GONE);
			dialog_titl.setVisibility(View.GONE);
			dialog_msg.setText(R.string.sendhelp_web);
			dialog_msg.setGravity(Gravity.LEFT);
			break;
		case R.id.help_explain2:
			tipDialg.show();
			dialog_call.setVisibility(View.GONE);
			dialog_sure.setVisibility(View.GONE);
			dialog_titl.setVisibility(View.GONE);
			dialog_msg.setText(R.string.sendhelp_web_decripe);
			dialog_msg.setGravity(Gravity.LEFT);
			break;
		// Adding and changing the person open the same picker. onActivityResult replaces any
		// earlier choice.
		case R.id.help_add_charity:
		case R.id.help_person_exchange:
			intent = new Intent(this, ChoiceFriendActivity.class);
    		intent.putExtra("barTitle", "添加求助人员");
    		intent.putExtra("lastimage", true);
    		startActivityForResult(intent, CHOICEFRIEND);
			break;
		default:
			break;
		}
	}
	//获取传进来的intent求助对象，有值隐藏下面按钮显示内容，否则相反
	private void initData() {
		// When no CharityInfo was passed, the views keep their layout visibility until a friend is
		// picked.
		if (charityInfo != null) {
			addCharity.setVisibility(View.GONE);
			personLayout.setVisibility(View.VISIBLE);
			personNameTv.setText(charityInfo.getLinkNickName());
			personRemakTv.setText(charityInfo.getLinkRemark());
			mAbImageLoader.display(personHeadIv, charityInfo.getLinkHeadImage());
			webLinkEt.setText(charityInfo.getFdLinkUrl());
			linkDescripEt.setText(charityInfo.getFdLinkDes());
		} 
	}
	
	//发布求助
	private void senHelp() {
		// A linked person is required, either the passed charityInfo or a picked friend; otherwise
		// only a toast is shown.
		if (charityInfo != null || friendInfo != null) {
			//上传,
			AbRequestParams params = new AbRequestParams();
			params.put("subjectName", strTitle);
			params.put("description", strContent);
			params.put("price", strPrice);
			params.put("type", "1");
			// A checked box sends status "1"; an unchecked box sends "4".
			params.put("status", cb.isChecked() ? "1" : "4");
			
			// Each bundle entry becomes one more "attachments" file part named "png" through
			// putSameKey. The part order follows the Bundle's key set.
			Set<String> keySet = bundle.keySet();
			for (String key : keySet) {
				byte[] bitmapByte = bundle.getByteArray(key);
				params.putSameKey("attachments", "png", bitmapByte);
			}
			params.setContainFile(true);
			params.put("linkUrl", webLinkEt.getText().toString());
			params.put("linkDes", linkDescripEt.getText().toString());
			// charityInfo takes precedence: when it was passed, a friend picked afterwards is
			// shown on screen but is not sent, and the update endpoint is used.
			if (charityInfo == null) {
				// Uses fdFriendId when it is non-null and non-empty, and falls back to the
				// friend's id otherwise.
				if (friendInfo.getFdFriendId() != null && !friendInfo.getFdFriendId().equals("")) {
					params.put("linkUser", friendInfo.getFdFriendId());
				} else {
					params.put("linkUser", friendInfo.getId());
				}
				// Both posts use request code 74, so onSuccess handles them in the same case.
				mAbHttpUtil.post(74, "http://api.example:8080/web-app/app/help/addHelp.htm", params, new HttpListener());
			} else {
				params.put("linkUser", charityInfo.getFdLinkUser());
				params.put("helpId", charityInfo.getId());
				mAbHttpUtil.post(74, "http://api.example:8080/web-app/app/help/updateHelp.htm", params, new HttpListener());
			}
			// The log covers only the URL parameters, not the image parts.
			Log.d("lcc", "除了图片的参数"+AbJsonUtil.toJson(params.getUrlParams()));
		} else {
			ToastMsg(R.string.addhelp);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A returned friend is stored and shown in place of the add button. With no charityInfo,
		// senHelp then takes the add branch.
		if (requestCode == CHOICEFRIEND && data != null) {
			friendInfo = (FriendInfo) data.getSerializableExtra("friendinfo");
			addCharity.setVisibility(View.GONE);
			personLayout.setVisibility(View.VISIBLE);
			personNameTv.setText(friendInfo.getFdNickName());
			personRemakTv.setText(friendInfo.getFdRemark());
			mAbImageLoader.display(personHeadIv, friendInfo.getFdHeadImage());
		}
	}
	
	private class HttpListener extends AbStringHttpResponseListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			Log.d("lcc", "requestCode"+requestCode+ "content--->" + content);
			// Every callback returns early once the activity is finishing, so dialogs and views
			// are not touched after finish.
			if (isFinishing()) {
				return;
			}
			Object result = JSONComplie.json2Object(content);
			Map<String, ?> map = null;
			try {
				map = (Map<String, ?>) result;
			} catch (Exception e) {
				AbLogUtil.d("SendPhotoActivity", "result no instanof Map");
				return;
			}

			// The reply's "code" and "message" are read as strings.
			String resultCode = (String) map.get("code");
			String resultMsg = (String) map.get("message");
			// "-999" is checked before ResponseUtil.isSuccess. It clears the application's user
			// info, toasts the message and opens LoginActivity.
			if (resultCode != null && resultCode.equals("-999")) {
				application.setInfoNull();
				Toast.makeText(SendHelpActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(SendHelpActivity.this, LoginActivity.class);
				startActivityForResult(intent, 1);
			} else if (ResponseUtil.isSuccess(SendHelpActivity.this, map, true)) {
				switch (requestCode) {
				case 74:
					ToastMsg(resultMsg);
					// Only code "0" opens MyPageActivity for the current user, with ismyself true
					// and WHICH "topangeTwo", and closes this page. Other codes accepted by
					// isSuccess only toast the message.
					if (resultCode.equals("0")) {
						Intent intent = new Intent(SendHelpActivity.this, MyPageActivity.class);
						intent.putExtra("userId", application.getUserId_2());
						intent.putExtra("ismyself", true);
						intent.putExtra("WHICH", "topangeTwo");
						startActivityForResult(intent, 1);
						finish();
					}
					break;

				default:
					break;
				}
			}
		}

		@Override
		public void onStart(int requestCode) {
			if (isFinishing()) {
				return;
			}
			// The progress dialog shown here is dismissed in onFinish.
			pDialog.setMessage("请稍后，上传图片中...");
			pDialog.show();
		}

		@Override
		public void onFinish(int requestCode) {
			if (isFinishing()) {
				return;
			}
			pDialog.dismiss();
		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
			if (isFinishing()) {
				return;
			}
			// The failure path only toasts; onFinish takes care of dismissing the progress dialog.
			ToastMsg(R.string.bad_network);
		}
	
	}
}
