/*
 * Lets the user view and change seven per-group settings stored on the server. onCreate loads the
 * string arrays and the group id, binds views and listeners, then fetches the current settings.
 * The reply fills both mGroupManagerBean and mManagerMap. The map uses keys 0–6 in a fixed order,
 * and commitToServer relies on that order to build its form. Each change edits one map entry and
 * posts the whole map; only a successful post copies the values back into the bean and redraws the
 * screen, so the bean holds the last confirmed state.
 */
package com.obvera.charity.activity.friend;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.bean.GroupManagerBean;
import com.obvera.charity.util.DialogUtil;
import com.obvera.charity.widget.dialog.ListDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupManagerSettingActivity extends BaseActivity {
	/**
	 * Intent extra key for the group id; its value is posted as fdGroupId by both requests.
	 */
	public static final String FLAG_GROUP_ID = "group_id";
	
	private TextView mTVInvite,mTVChat,mTVComment,mTVPublisActive,mTVMenber,mTVPrivacy;
	private ImageView mIVCheck;
	
	/**
	 * Loaded from R.array.group_admin_list. A "0" value shows index 0 and any other value shows
	 * index 1. A dialog pick stores its position as the value, so the array order and the stored
	 * codes must line up.
	 */
	private List<String> mSelectList;
	private GroupManagerBean mGroupManagerBean;
	
	/**
	 * Keys: 0 invite, 1 join check, 2 send message, 3 comment, 4 active, 5 view member, 6 secret.
	 * These match the type argument of showSettingListDialog and the params in commitToServer.
	 */
	private Map<Integer,String> mManagerMap;
	private String mGroupID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_manager_setting);
		setNoLast();
		initData();
		initViews();
		initListener();
		// Runs last because its callbacks write to the map and the views that the earlier init
		// steps create.
		getGroupManagerSetting();
	}
	
	private void initData() {
		// Arrays.asList returns a fixed-size list; it is handed straight to the dialog for types 0
		// to 5.
		mSelectList = Arrays.asList(getResources().getStringArray(R.array.group_admin_list));
		mGroupID = getIntent().getStringExtra(FLAG_GROUP_ID);
		mManagerMap = new HashMap<Integer, String>();
	}
	
	private void initViews() {
		mTVInvite = (TextView) findViewById(R.id.tv_manager_invite);
		mTVChat = (TextView) findViewById(R.id.tv_manager_chat);
		mTVComment = (TextView) findViewById(R.id.tv_manager_comment);
		mTVPublisActive = (TextView) findViewById(R.id.tv_manager_active);
		mTVMenber = (TextView) findViewById(R.id.tv_manager_member);
		mTVPrivacy = (TextView) findViewById(R.id.tv_manager_privacy);
		mIVCheck = (ImageView) findViewById(R.id.iv_manager_check);
	}

	private void initListener() {
		mIVCheck.setOnClickListener(this);
		findViewById(R.id.layout_manager_invite).setOnClickListener(this);
		findViewById(R.id.layout_manager_chat).setOnClickListener(this);
		findViewById(R.id.layout_manager_comment).setOnClickListener(this);
		findViewById(R.id.layout_manager_active).setOnClickListener(this);
		findViewById(R.id.layout_manager_member).setOnClickListener(this);
		findViewById(R.id.layout_manager_privacy).setOnClickListener(this);
	}
	
	//==================================== 网络请求 =========================================
	private void getGroupManagerSetting() {
		String url = "http://groups.example:8080/web-app/app/groupAdminSetting/getSetting.ajax";
		AbRequestParams params = new AbRequestParams();
		params.put("fdGroupId", mGroupID);		
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart(int requestCode) {
				pDialog.show();
			}

			@Override
			public void onFinish(int requestCode) {
				// The dialog is dismissed half a second after the request finishes, not at once.
				new Handler().postDelayed(new Runnable() {			
					@Override
					public void run() {
						pDialog.dismiss();
					}
				}, 500);
			}
			
			@Override
			public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
				ToastMsg("网络异常,获取群管理设置失败");
			}
			
			@Override
			public void onSuccess(int requestCode, int statusCode, String content) {
				try {
					JSONObject jo = new JSONObject(content);					
					// "info" must be a JSON object. If it is not, the JSONException is caught, the
					// bean stays null and onClick ignores every tap.
					JSONObject joInfo = jo.getJSONObject("info");
					// The bean fields are spelled fdIsJoinChek and fdViewMenber, while
					// commitToServer posts fdIsJoinCheck and fdViewMember.
					mGroupManagerBean = (GroupManagerBean) AbJsonUtil.fromJson(joInfo.toString(), GroupManagerBean.class);
					mManagerMap.put(0, mGroupManagerBean.fdInvite);
					mManagerMap.put(1, mGroupManagerBean.fdIsJoinChek);
					mManagerMap.put(2, mGroupManagerBean.fdSendMessage);
					mManagerMap.put(3, mGroupManagerBean.fdCompent);
					mManagerMap.put(4, mGroupManagerBean.fdActive);
					mManagerMap.put(5, mGroupManagerBean.fdViewMenber);
					mManagerMap.put(6, mGroupManagerBean.fdSecret);
					displayGroupManager();
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}
		});
	}
	
	private void displayGroupManager() {
		String fdIsJoinChek = mGroupManagerBean.fdIsJoinChek;
		// Only an exact "0" shows the left toggle image; any other value, null included, shows the
		// right one.
		if ("0".equals(fdIsJoinChek)) {
			mIVCheck.setImageResource(R.drawable.btn_leftright_l);
		}else {
			mIVCheck.setImageResource(R.drawable.btn_leftright_r);
		}
		setSelectText(mTVInvite, mGroupManagerBean.fdInvite);
		setSelectText(mTVChat, mGroupManagerBean.fdSendMessage);
		setSelectText(mTVComment, mGroupManagerBean.fdCompent);
		setSelectText(mTVPublisActive, mGroupManagerBean.fdActive);
		setSelectText(mTVMenber, mGroupManagerBean.fdViewMenber);
		String fdSecret = mGroupManagerBean.fdSecret;
		// "0" shows the open label; anything else shows the privacy label.
		if ("0".equals(fdSecret)) {
			mTVPrivacy.setText(R.string.open);
		}else {
			mTVPrivacy.setText(R.string.privacy);
		}
	}
	
	private void setSelectText(TextView view,String allOrAdmin){
		// For example, fdInvite "1" shows mSelectList.get(1), and a null value also falls through
		// to index 1.
		if ("0".equals(allOrAdmin)) {
			view.setText(mSelectList.get(0));
		}else {
			view.setText(mSelectList.get(1));
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Until the first fetch succeeds there is no bean, and both the toggle and the dialogs
		// read from it, so taps are ignored until then.
		if (mGroupManagerBean == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.layout_manager_invite:                //邀请
			showSettingListDialog(0);
			break;
		case R.id.iv_manager_check:                     //是否审核用户
			// The new value comes from the bean's confirmed state, not the map: "0" becomes "1",
			// anything else becomes "0". The whole form is then posted.
			String fdIsJoinChek = mGroupManagerBean.fdIsJoinChek;
			if ("0".equals(fdIsJoinChek)) {
				mManagerMap.put(1,"1");
			}else {
				mManagerMap.put(1,"0");
			}
			commitToServer();
			break;
		case R.id.layout_manager_chat:               //群聊
			showSettingListDialog(2);
			break;
		case R.id.layout_manager_comment:            //评论
			showSettingListDialog(3);
			break;
		case R.id.layout_manager_active:     //群动态发表权限
			showSettingListDialog(4);
			break;
		case R.id.layout_manager_member:     //查看群成员
			showSettingListDialog(5);
			break;
		case R.id.layout_manager_privacy:        //隐私
			showSettingListDialog(6);
			break;

		default:
			break;
		}
		
	}
	
	private void showSettingListDialog(final int type){
		List<String> list;
		// Privacy uses its own array, group_admin_privary, copied into a new list; all other types
		// share mSelectList.
		if (type == 6) {	    //隐私	
			list = new ArrayList<String>();
			list.addAll(Arrays.asList(getResources().getStringArray(R.array.group_admin_privary)));
		}else {
			list = mSelectList;
		}
		DialogUtil.showListDialog(this, list, new ListDialog.OnDialogItemClickListener() {			
			@Override
			public void onDialogItemClick(int position, String title) {
				// The picked row index is stored as a string; choosing the second row stores "1"
				// under this type's key.
				mManagerMap.put(type, position+"");				
				commitToServer();
			}
		},true);
	}
	
	/**
	 * Posts all seven values every time, not just the one that changed.
	 */
	private void commitToServer(){
		String url = "http://groups.example:8080/web-app/app/groupAdminSetting/setting.ajax";
		AbRequestParams params = new AbRequestParams();
		params.put("fdGroupId", mGroupID);
		params.put("fdInvite", mManagerMap.get(0));
		params.put("fdIsJoinCheck", mManagerMap.get(1));
		params.put("fdSendMessage", mManagerMap.get(2));
		params.put("fdCompent", mManagerMap.get(3));
		params.put("fdActive", mManagerMap.get(4));
		params.put("fdViewMember", mManagerMap.get(5));
		params.put("fdSecret", mManagerMap.get(6));
		
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int requestCode, int statusCode, String content) {
				// The response body is not inspected; any success callback copies the map into the
				// bean and redraws.
				mGroupManagerBean.fdInvite = mManagerMap.get(0);
				mGroupManagerBean.fdIsJoinChek = mManagerMap.get(1);
				mGroupManagerBean.fdSendMessage = mManagerMap.get(2);
				mGroupManagerBean.fdCompent = mManagerMap.get(3);
				mGroupManagerBean.fdActive = mManagerMap.get(4);
				mGroupManagerBean.fdViewMenber = mManagerMap.get(5);
				mGroupManagerBean.fdSecret = mManagerMap.get(6);
				displayGroupManager();
			}
			
			@Override
			public void onStart(int requestCode) {
				pDialog.show();
			}
			
			@Override
			public void onFinish(int requestCode) {
				// Same 500 ms delayed dismiss, this time posted through a view instead of a new
				// Handler.
				mTVChat.postDelayed(new Runnable() {
					public void run() {
						pDialog.dismiss();
					}
				}, 500);			
			}
			
			@Override
			public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
				// Only a toast; the bean and the screen keep their earlier values.
				ToastMsg(getResources().getString(R.string.bad_network));
			}
		});
	}
}
