/*
 * Shows and edits one chat group's settings: its display name, its message-notice mode and whether
 * members' nicknames are shown. On creation it posts the group id to the server, maps the reply's
 * info object into mGroupSettingBean and renders it. Each edit posts all three values together,
 * and only after a successful reply copies the new values into the bean and re-renders. Clearing
 * history wipes the local Easemob conversation, and the next Back press returns that fact to the
 * caller. The management screen opens only when the caller's IsManager extra is true.
 */
package com.obvera.charity.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.easemob.chat.EMChatManager;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.bean.GroupSettingBean;
import com.obvera.charity.util.DialogUtil;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.widget.dialog.EditGroupNameDialog;
import com.obvera.charity.widget.dialog.ListDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupSettingActivity extends BaseActivity implements View.OnClickListener{
	private ImageView mIVShowOthersName ;
	private TextView mTVGroupName;
	private TextView mTVGroupNotice;
	private String mGroupID ; // 群组id
	private String toChatUsername ; // 环信群组id
	
	/**
	 * Set when the user confirms clearing and returned to the caller in onBackPressed under
	 * FLAG_CLEAHISTORY; nothing on this screen sets it back to false.
	 */
	private boolean isClearHistory = false;
	private Button mBtnQuite;
	/**
	 * Null until getGroupSetting succeeds. The edit handlers return early while it is null,
	 * because each edit copies the unchanged fields from it.
	 */
	private GroupSettingBean mGroupSettingBean;
	private boolean mIsManager;
	private boolean mIsOwner;

	public static final String FLAG_GROUPID = "group_id";
	public static final String FLAG_HXGROUPID = "hxgroup_id";
	public static final String FLAG_CLEAHISTORY = "clearHistory";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_setting);
		// These literal keys equal FLAG_GROUPID and FLAG_HXGROUPID, so callers may use either the
		// constants or the strings.
		mGroupID = getIntent().getStringExtra("group_id");
		toChatUsername = getIntent().getStringExtra("hxgroup_id");
		
		setNoLast();
		initViews();
		initListener();
		
		// The request runs asynchronously, so the manager flag below is read before any setting
		// arrives. The flag comes only from the caller's IsManager extra, defaults to false, and
		// when false also hides the management row.
		getGroupSetting();
		mIsManager = getIntent().getBooleanExtra("IsManager", false);
		if(!mIsManager){
			findViewById(R.id.layout_group_setting).setVisibility(View.GONE);
		} 
		
	}
	
	private void initViews(){
		setBarTitle(getString(R.string.group_setting));
		mTVGroupName = (TextView) findViewById(R.id.tv_group_name);
		mTVGroupNotice = (TextView) findViewById(R.id.tv_group_notice);
		mIVShowOthersName = (ImageView) findViewById(R.id.iv_group_show_others_name);
		
		mBtnQuite = (Button) findViewById(R.id.btn_quit);
	}
	
	private void initListener(){
		findViewById(R.id.layout_group_name).setOnClickListener(this);
		findViewById(R.id.layout_group_setting).setOnClickListener(this);
		findViewById(R.id.layout_group_clear).setOnClickListener(this);
		findViewById(R.id.layout_group_invite).setOnClickListener(this);
		findViewById(R.id.layout_group_notice).setOnClickListener(this);
		mIVShowOthersName.setOnClickListener(this);
	}


	/**
	 * Posts the group id and, on success, maps the reply's info object into mGroupSettingBean
	 * before rendering. A reply without info, or one that is not valid JSON, is only logged, which
	 * leaves the bean null and the edit actions disabled. The progress dialog is shown for the
	 * life of the request.
	 */
	private void getGroupSetting() {
		String url = "http://charity.example:8080/web-app/app/groupSetting/getSetting.ajax";
		AbRequestParams params = new AbRequestParams();
		params.put("fdGroupId", mGroupID);
		mAbHttpUtil.post(url, params , new AbStringHttpResponseListener() {
			
			@Override
			public void onStart(int requestCode) {
				pDialog.show();
			}
			
			@Override
			public void onFinish(int requestCode) {
				pDialog.dismiss();
			}
			
			@Override
			public void onFailure(int requestCode, int statusCode, String content,
					Throwable error) {
				ToastMsg(getResources().getString(R.string.bad_network));
			}
			
			@Override
			public void onSuccess(int requestCode, int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					JSONObject jsonInfo = jsonObject.getJSONObject("info");
					mGroupSettingBean = (GroupSettingBean) AbJsonUtil.fromJson(jsonInfo.toString(), GroupSettingBean.class);
					showGroupSeting();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void checkIsManager() {
		String url = "http://charity.example:8080/web-app/app/members/isManager.ajax";
		AbRequestParams params = new AbRequestParams();
		params.put("fdGroupId", mGroupID+"");
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart(int requestCode) {
			}
			
			@Override
			public void onFinish(int requestCode) {
			}
			
			@Override
			public void onFailure(int requestCode, int statusCode, String content,
					Throwable error) {
				mIsManager = false ;
			}
			
			@Override
			public void onSuccess(int requestCode, int statusCode, String content) {
				try {
					JSONObject jsonObject;
					jsonObject = new JSONObject(content);
					String info = jsonObject.getString("info");
					if("1".equals(info) || "2".equals(info)){
						mIsManager = true;
						mBtnQuite.setText("退出并解散群组");
					}else{
						mIsManager = false ;
					}
					if("2".equals(info)){
						mIsOwner = true ;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Renders the bean. Notice mode "0" shows the shield label, and any other value, null
	 * included, shows the fixed reminder label. Nickname flag "0" selects the left toggle image,
	 * and any other value selects the right one.
	 */
	protected void showGroupSeting() {
		mTVGroupName.setText(mGroupSettingBean.fdNickName);
		String fdMsgRemind = mGroupSettingBean.fdMsgRemind;
		if("0".equals(fdMsgRemind)){
			mTVGroupNotice.setText(R.string.shield);
		}else{
			mTVGroupNotice.setText("提醒");
		}
		String fdIssShowNick = mGroupSettingBean.fdIssShowNick;
		if("0".equals(fdIssShowNick)){
			mIVShowOthersName.setImageResource(R.drawable.btn_leftright_l);
		}else{
			mIVShowOthersName.setImageResource(R.drawable.btn_leftright_r);
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra(FLAG_CLEAHISTORY, isClearHistory );
		// Result code 2 carries isClearHistory. setResult must run before super.onBackPressed,
		// which finishes the activity.
		setResult(2, intent);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch(id){
			case R.id.actionbar_first :
				onBackPressed();
				break ;
				
			case R.id.layout_group_name :
				showChageGroupNameDialog();
				break ;
				
			case R.id.iv_group_show_others_name :
				if(mGroupSettingBean == null){
					break ;
				}
				// Flips the flag: "0" becomes "1", and any other value, null included, becomes
				// "0". The name and notice mode are resent unchanged because commitToServerTo
				// always sends all three values.
				String fdIssShowNick = mGroupSettingBean.fdIssShowNick;
				if("0".equals(fdIssShowNick)){
					fdIssShowNick = "1";
				}else{
					fdIssShowNick = "0";
				}
				commitToServerTo(mGroupSettingBean.fdNickName , mGroupSettingBean.fdMsgRemind , fdIssShowNick);
				break ;
				
			case R.id.layout_group_notice :
				if(mGroupSettingBean == null){
					break ;
				}
				List<String> data = new ArrayList<>();
				data.addAll(Arrays.asList(getResources().getStringArray(R.array.group_setting_notice_type)));
				DialogUtil.showListDialog(this , data, new ListDialog.OnDialogItemClickListener() {
					
					@Override
					public void onDialogItemClick(int position, String title) {
						String content;
						// Only the item whose title equals the shield string maps to "0". Any
						// other title maps to "1", and the nickname flag is resent unchanged.
						if(getResources().getString(R.string.shield).equals(title)){
							content = "0" ;
						}else{
							content = "1" ;
						}
						commitToServerTo(mGroupSettingBean.fdNickName , content , mGroupSettingBean.fdIssShowNick);
					}
				}, false);
				break ;

			case R.id.layout_group_clear :
				// This only opens the confirmation dialog; the history is cleared in the
				// dialog_sure case.
				setDialogMsg(R.string.sure_to_delete_chat_recorder);
				tipDialg.show();
				dialog_call.setText(R.string.cancel);
				dialog_sure.setText(R.string.confirm);
				dialog_sure.setTextColor(getResources().getColor(R.color.red_app));
				break;
				
			case R.id.layout_group_setting :
				// Non-managers already have this row hidden by onCreate, but the check still stops
				// the click and shows a no-permission toast.
				if(!mIsManager){
					MyToast.showMessage(this, R.string.dono_have_permission);
					break ;
				}
				Intent intent = new Intent(this , GroupManagerSettingActivity.class);
				intent.putExtra("group_id", mGroupID);
				startActivity(intent);
				break ;
			
			case R.id.dialog_call:
				tipDialg.dismiss();
				break;
			case R.id.dialog_sure:
				tipDialg.dismiss();
				// The flag is set before clearing, and it reaches the caller only through
				// onBackPressed.
				isClearHistory = true ;
				commitToClearChatRecorder();
				break;
		}
	}

	
	/**
	 * 清除聊天记录
	 */
	private void commitToClearChatRecorder() {
		setDialogMsg("确定要删除所有聊天记录吗？");
		// Removes the locally stored conversation for the Easemob group id; the server-side group
		// settings are not touched.
		EMChatManager.getInstance().clearConversation(toChatUsername);
	}

	/**
	 * Does nothing until the settings have loaded. The dialog starts from the current name and
	 * submits the new one together with the stored notice mode and nickname flag.
	 */
	private void showChageGroupNameDialog() {
		if(mGroupSettingBean == null){
			return ;
		}
		DialogUtil.showEditGroupNameDialog(this , mGroupSettingBean.fdNickName , new EditGroupNameDialog.OnEditCallBack() {
			
			@Override
			public void onComplete(String groupName) {
				commitToServerTo(groupName, mGroupSettingBean.fdMsgRemind , mGroupSettingBean.fdIssShowNick);
			}
		});
	}
	
	/**
	 * Sends all three settings in one request. The bean changes only in onSuccess, so a failed
	 * request leaves the screen showing the old values. The server parameter is named
	 * fdIsShowNickName, while the matching bean field is fdIssShowNick.
	 */
	protected void commitToServerTo(final String groupName , final String fdMsgRemind , final String fdIssShowNick) {
		String url = "http://charity.example:8080/web-app/app/groupSetting/setting.ajax" ;
		AbRequestParams params = new AbRequestParams();
		params.put("fdGroupId", mGroupID);
		params.put("fdNickName", groupName);
		params.put("fdMsgRemind", fdMsgRemind);
		params.put("fdIsShowNickName", fdIssShowNick);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart(int requestCode) {
				pDialog.show();
			}
			
			@Override
			public void onSuccess(int requestCode, int statusCode, String content) {
				// The reply body is not read here, so any reply that reaches onSuccess is treated
				// as saved. The final parameters captured by this listener supply the new values.
				mGroupSettingBean.fdNickName = groupName;
				mGroupSettingBean.fdIssShowNick = fdIssShowNick ;
				mGroupSettingBean.fdMsgRemind = fdMsgRemind ;
				showGroupSeting();
			}
			
			@Override
			public void onFailure(int requestCode, int statusCode, String content,
					Throwable error) {
				ToastMsg(getResources().getString(R.string.bad_network));
			}
			
			@Override
			public void onFinish(int requestCode) {
				// The progress dialog is dismissed 500 ms later, through a runnable posted on the
				// name view, which runs on the UI thread. On success the refreshed values are
				// therefore visible briefly before the dialog closes.
				mTVGroupName.postDelayed(new Runnable() {
					@Override
					public void run() {
						pDialog.dismiss();
					}
				}, 500);
			}
		});
	}
	
}
