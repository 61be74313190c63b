/*
 * Collects a link, a link description and a helped person for a help post whose title, content,
 * price and images come from the SendActivity intent, then uploads everything as a file request.
 * The post either wraps a friend picked in ChoiceFriendActivity or edits an existing CharityInfo
 * passed in the intent. Picking a friend clears the edit object, so the next send becomes an add.
 * senHelp chooses the add or the update endpoint, both under request code 74. HttpListener sends
 * the user to login on session codes, or to their own page when the post succeeds.
 */
package com.obvera.charity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbLogUtil;
import com.obvera.charity.R;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.friend.ChoiceFriendActivity;
import com.obvera.charity.activity.my.MyPageActivity;
import com.obvera.charity.activity.send.SendActivity;
import com.obvera.charity.bean.CharityInfo;
import com.obvera.charity.bean.FriendInfo;
import com.obvera.charity.util.ResponseUtil;

import java.util.Map;
import java.util.Set;

public class SendHelpFragment extends BaseFragment {
	/**
	 * Request code for the friend picker; onActivityResult reads the chosen FriendInfo under this
	 * code.
	 */
	private static final int CHOICEFRIEND = 3; //选择好友

	private EditText webLinkEt;//链接地址
	private EditText linkDescripEt;//链接描述
	private ImageView explain1,explain2;//解释底地址（1，2）
	
	private TextView addCharity;//添加求助人员
	private RelativeLayout personLayout;//选中赠人员
	private TextView helpTips;//提示内容
	private ImageView personHeadIv;//人员头像
	private TextView personNameTv;//人员姓名
	private TextView personRemakTv;//人员备注名
	private TextView personExchangeTv;//更换好友
	private CheckBox cb;//是否审批
	private TextView sendTv;//发送按钮
	
	private FriendInfo friendInfo;//好友信息
	/**
	 * Non-null means an existing post is being edited; it supplies helpId, the prefilled fields
	 * and linkUser, and is set to null once a new friend is picked.
	 */
	private CharityInfo charityInfo;//是否是修改信息传入的对象
	private String helpId;
	
	private String strTitle;//标题
	private String strContent;//内容
	private String strPrice;//金额
	
	/**
	 * Maps keys to encoded image bytes; every entry is sent as its own "attachments" part.
	 */
	private Bundle bundle = null;//图片集合
	
	private View currentView = null;
	private SendActivity parentActivity;

	@Override
	public void onAttach(Activity activity) {
		// parentActivity is needed because getData reads the page intent from it during
		// onCreateView.
		if(activity!=null&&activity instanceof SendActivity){
			parentActivity = (SendActivity)activity;
		}else{
			Log.e("lcc", "Framgent onAttach is error");
		}  
		super.onAttach(activity);
	}
	
	
	/**
	 * 创建视图并加载父activity传入的数据
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d("lcc", "--------SendHelpFragment------------------");
		currentView = inflater.inflate(R.layout.activity_sendhelp, container, false);
		initView(currentView);
		// Must run after initView, because it writes into helpTips, personExchangeTv and the
		// person card.
		getData();
		return currentView;
	}

	/**
	 * @todo 初始化视图
	 * **/
	private void initView(View view) {
		webLinkEt= (EditText) view.findViewById(R.id.help_web);
		linkDescripEt = (EditText)view.findViewById(R.id.help_web_decrip);
		//链接及链接描述的说明图标
		explain1 = (ImageView) view.findViewById(R.id.help_explain1);
		explain2 = (ImageView) view.findViewById(R.id.help_explain2);
		explain1.setOnClickListener(this);
		explain2.setOnClickListener(this);
		
		addCharity = (TextView) view.findViewById(R.id.help_add_charity);
		//添加求助人员标签之后
		personLayout = (RelativeLayout) view.findViewById(R.id.help_person_layout);
		helpTips  = (TextView) view.findViewById(R.id.help_person_tip);
		//求助人的图像信息
		personHeadIv = (ImageView) view.findViewById(R.id.help_person_head);
		personNameTv = (TextView) view.findViewById(R.id.help_person_name);
		personRemakTv= (TextView) view.findViewById(R.id.help_person_remark);
		personExchangeTv = (TextView) view.findViewById(R.id.help_person_exchange);
		cb = (CheckBox) view.findViewById(R.id.send_shenhe);
		personExchangeTv.setOnClickListener(this);
		
		sendTv = (TextView) view.findViewById(R.id.send_send);
		sendTv.setOnClickListener(this);
		addCharity.setOnClickListener(this);
	}

	/**
	 * @todo 获取父类传入的数据
	 * ***/
	private void getData() {
		Intent intent = parentActivity.getPageIntent();
		strTitle = intent.getStringExtra("strTitl");
		strContent = intent.getStringExtra("strContent");
		strPrice = intent.getStringExtra("strPrice");
		intent.getIntExtra("comefrom", 1);
		bundle = intent.getBundleExtra("allBitmap");//图片集合
		// friendInfo is null on a fresh instance, so the edit object is read; if the view is
		// recreated after a friend was picked, the picked friend stays and the edit object is not
		// reloaded.
		if(friendInfo == null ){
			//是修改状态传入的信息
			charityInfo = (CharityInfo) intent.getSerializableExtra("charityInfo");//传入的过来的信息
			if(charityInfo!=null){
				helpId = charityInfo.getId();
				helpTips.setText(R.string.fix_help_tip);
				// Editing keeps the original helped person, so the link for changing it is hidden.
				personExchangeTv.setVisibility(View.GONE);
			}
			
		}
		// initHelpPerson runs second, so a picked friend overrides the person fields filled from
		// the edit object.
		initData();
		initHelpPerson();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_send://发送
			senHelp();
			break;
		case R.id.help_explain1://说明1
			tipDialg.show();
			// The shared tip dialog is reduced to a bare message; the next caller must restore the
			// visibility of any part it needs.
			dialog_call.setVisibility(View.GONE);
			dialog_sure.setVisibility(View.GONE);
			dialog_titl.setVisibility(View.GONE);
			dialog_msg.setText(R.string.sendhelp_web);
			dialog_msg.setGravity(Gravity.LEFT);
			break;
		case R.id.help_explain2://说明2
			tipDialg.show();
			dialog_call.setVisibility(View.GONE);
			dialog_sure.setVisibility(View.GONE);
			dialog_titl.setVisibility(View.GONE);
			dialog_msg.setText(R.string.sendhelp_web_decripe);
			dialog_msg.setGravity(Gravity.LEFT);
			break;
		case R.id.help_add_charity://添加求助人员
		// Adding and changing the helped person both open the same picker under CHOICEFRIEND.
		case R.id.help_person_exchange://更换求助人员		
		{
			Intent intent = new Intent(getActivity(), ChoiceFriendActivity.class);
			intent.putExtra("barTitle", "添加求助人员");
			intent.putExtra("lastimage", true);
			startActivityForResult(intent, CHOICEFRIEND);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * @todo 初始化数据
	 * ***/
	private void initData() {
		if(charityInfo!=null){
			addCharity.setVisibility(View.GONE);
			personLayout.setVisibility(View.VISIBLE);
			personNameTv.setText(charityInfo.getLinkNickName());
			personRemakTv.setText(charityInfo.getLinkRemark());
			// In edit mode, the person card and both link fields are prefilled from the stored
			// post.
			mAbImageLoader.display(personHeadIv, charityInfo.getLinkHeadImage());
			webLinkEt.setText(charityInfo.getFdLinkUrl());
			linkDescripEt.setText(charityInfo.getFdLinkDes());
		}
	}
	/**
	 * @todo 初始化求助人员
	 * ***/
	private void initHelpPerson()
	{
		if(friendInfo != null){
			addCharity.setVisibility(View.GONE);
			personLayout.setVisibility(View.VISIBLE);
			personNameTv.setText(friendInfo.getFdNickName());
			personRemakTv.setText(friendInfo.getFdRemark());
			mAbImageLoader.display(personHeadIv, friendInfo.getFdHeadImage());
		}
	}
	
	/**
	 * @todo 发布求助
	 * ***/
	private void senHelp(){
		// Sending needs either an edit object or a picked friend; otherwise a toast asks the user
		// to add a helped person and nothing is sent.
		if(charityInfo!= null || friendInfo!=null ){
			//防止点击太快
			sendTv.setEnabled(false);
			AbRequestParams params = new AbRequestParams();
			params.put("subjectName", strTitle);
			params.put("description", strContent);
			params.put("price", strPrice);
			params.put("type","1");
			// A checked box sends status "1"; an unchecked box sends "4".
			params.put("status", cb.isChecked() ? "1" : "4");
			Set<String> keySet = bundle.keySet();
			for (String key : keySet) {
				byte[] bitmapByte = bundle.getByteArray(key);
				// Each bundle entry becomes one more part under the same name, e.g. three images
				// give three "attachments" parts, each labelled png.
				params.putSameKey("attachments", "png", bitmapByte);
			}
			params.setContainFile(true);
			params.put("linkUrl", webLinkEt.getText().toString());//网址路径
			params.put("linkDes", linkDescripEt.getText().toString());
			if(helpId!=null){//代表是修改请求信息
				params.put("helpId",helpId);
			}
			if(charityInfo == null){
				// The friend's fdFriendId is preferred as linkUser; when it is null or empty, the
				// friend's own id is used instead.
				if(friendInfo.getFdFriendId()!=null&&!friendInfo.getFdFriendId().equals("")){
					params.put("linkUser", friendInfo.getFdFriendId());
				}else{
					params.put("linkUser", friendInfo.getId());
				}
				mAbHttpUtil.post(74 ,"http://charity.example:8080/web-app/app/help/addHelp.htm", params, new HttpListener());
			}else{
				// The update keeps the linked user stored on the post and also carries helpId.
				params.put("linkUser", charityInfo.getFdLinkUser());
				mAbHttpUtil.post(74 ,"http://charity.example:8080/web-app/app/help/updateHelp.htm", params, new HttpListener());
			}
			
			Log.d("lcc", "除了图片的参数"+AbJsonUtil.toJson(params.getUrlParams()));
		}else{
			ToastMsg(R.string.addhelp);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CHOICEFRIEND:
			if(data!=null){
				// A null result (picker closed without a choice) leaves the current selection
				// untouched.
				friendInfo = (FriendInfo) data.getSerializableExtra("friendinfo");
				addCharity.setVisibility(View.GONE);
				personLayout.setVisibility(View.VISIBLE);
				personNameTv.setText(friendInfo.getFdNickName());
				personRemakTv.setText(friendInfo.getFdRemark());
				mAbImageLoader.display(personHeadIv, friendInfo.getFdHeadImage());	
				// With charityInfo cleared, senHelp takes the add branch and uses this friend as
				// linkUser.
				charityInfo = null;
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 
	 * @todo 网络加载的回调
	 *
	 */
	private class HttpListener extends AbStringHttpResponseListener {
		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			Log.d("lcc", "requestCode"+requestCode+"content--->" + content);
			if (getActivity() != null && !getActivity().isFinishing()) {
				Object result = JSONComplie.json2Object(content);
				final Map<String, ?> map;
				try {
					map = (Map<String, ?>) result;
				} catch (Exception e) {
					AbLogUtil.d("SendPhotoActivity", "result no instanof Map");
					return;
				}
				final String resultCode = (String) map.get("code");
				String resultMsg = (String) map.get("message");
				// Codes -999 and -998 are handled as an ended session: the stored user info is
				// cleared, a toast is shown and login opens under request 1.
				if (resultCode != null && (resultCode.equals("-999") || resultCode.equals("-998"))) {
					application.setInfoNull();
					ToastMsg(R.string.to_login);
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(intent, 1);
				} else if (ResponseUtil.isSuccess(getActivity(), map, true)) {
					Intent intent;
					switch (requestCode) {
					case 74:
						// Code "0" means posted: the user's own page opens on "topangeTwo",
						// MyFragment's static flag is cleared so it reloads, and this activity
						// finishes; other codes show the server message.
						if(resultCode.equals("0")){
							//发布成功
							intent = new Intent(getActivity(),MyPageActivity.class);
							intent.putExtra("userId", application.getUserId_2());
		 					intent.putExtra("ismyself", true);
		 					intent.putExtra("WHICH", "topangeTwo");
		 					startActivityForResult(intent,1);
		 					ToastMsg("信息发布成功了~");
		 					MyFragment.mHasLoadedOnce = false;
		 					getActivity().finish();
						}else{
							ToastMsg(resultMsg);
						}
						break;

					default:
						break;
					}
				}
			}
		}

		@Override
		public void onStart(int requestCode) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				pDialog.setMessage("请稍后，上传图片中...");
				pDialog.show();
				// Made non-cancellable, so the upload progress cannot be dismissed to reach the
				// send button before onFinish.
				pDialog.setDialogCancelable(false);
			}
		}

		@Override
		public void onFinish(int requestCode) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				pDialog.dismiss();
				// Re-enables send after each request, pairing with the disable in senHelp.
				sendTv.setEnabled(true);
			}
		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content,Throwable error) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				// A network failure shows a toast, and the send button stays disabled until
				// onFinish runs.
				ToastMsg(R.string.bad_network);
			}
		}
	}
}
