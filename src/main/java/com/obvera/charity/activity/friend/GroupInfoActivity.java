/*
 * Shows one group, passed in through the intent as a serialized GroupInfo, and routes taps to
 * group settings, join confirmation, group chat or the GroupEliteActivity screen. onCreate reads
 * the extra and closes with a toast if it is missing; otherwise it binds the views, fills them
 * from the bean and starts an asynchronous manager check. That check sets mIsManager from its
 * callback. Each screen opened from onClick receives the value held at tap time, so a tap made
 * before the reply arrives sends false.
 */
package com.obvera.charity.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.ChatActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.bean.GroupInfo;
import com.obvera.charity.util.CheckManagerUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群信息
 */
public class GroupInfoActivity extends BaseActivity {

    /**
     * Read from the "GroupInfo" extra; it is never null once initView runs, because onCreate
     * returns early otherwise.
     */
    private GroupInfo groupInfo;
    private RelativeLayout headLayout;
    private TextView groupNameTv, groupMemberHeadTv, groupMemberTv,
            cardTv, introudctTv, addressTv;
    private ImageView groupIcoIv;
    private LinearLayout addedLayout;
    private TextView insertTv, lookTv, addTv;
    private String groupName;
    private RelativeLayout card_layout;
    /**
     * Starts false and is written only by the checkIsManager callbacks, so it stays false until a
     * usable reply arrives.
     */
    private boolean mIsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupinfo);
        groupInfo = (GroupInfo) getIntent().getSerializableExtra("GroupInfo");
        // The title falls back to a fixed label when the bean or its name is null; it is set
        // before the null check, so even a screen that is about to close has a title.
        groupName = groupInfo == null ? null : groupInfo.getFdGroupName();
        setLastImage(R.drawable.setting);
        setBarTitle(groupName == null ? "群信息" : groupName);
        // finish() does not end onCreate, so the return is what keeps initView and initData from
        // using a null groupInfo.
        if (groupInfo == null) {
            ToastMsg("群信息为空");
            finish();
            return;
        }
        initView();
        initData();
        checkIsManager(groupInfo.getId());
    }

    private void initView() {
        headLayout = (RelativeLayout) findViewById(R.id.groupinfo_head_layout);
        groupNameTv = (TextView) findViewById(R.id.groupinfo_name);
        groupMemberHeadTv = (TextView) findViewById(R.id.groupinfo_member);
        groupMemberTv = (TextView) findViewById(R.id.groupinfo_member_tv);
        cardTv = (TextView) findViewById(R.id.groupinfo_card);
        introudctTv = (TextView) findViewById(R.id.groupinfo_introudct);
        addressTv = (TextView) findViewById(R.id.groupinfo_groupadd);
        groupIcoIv = (ImageView) findViewById(R.id.groupinfo_icon);
        addedLayout = (LinearLayout) findViewById(R.id.groupinfo_operate);
        insertTv = (TextView) findViewById(R.id.groupinfo_insert);
        lookTv = (TextView) findViewById(R.id.groupinfo_look);
        addTv = (TextView) findViewById(R.id.groupinfo_add);
        card_layout = (RelativeLayout) findViewById(R.id.groupinfo_card_layout);
        card_layout.setOnClickListener(this);
        insertTv.setOnClickListener(this);
        lookTv.setOnClickListener(this);
        addTv.setOnClickListener(this);
        // This is the trailing action-bar button from BaseActivity; its clicks reach the
        // actionbar_last case, which opens group settings.
        actionLast.setOnClickListener(this);

    }

    private void initData() {
        // Members see the operation row and the settings icon. Non-members see only the join
        // button, and the trailing action-bar image is removed.
        boolean isJoin = groupInfo.isJoin();
        if (isJoin) {
            addTv.setVisibility(View.GONE);
            addedLayout.setVisibility(View.VISIBLE);
            setLastImage(R.drawable.setting);
        } else {
            addTv.setVisibility(View.VISIBLE);
            addedLayout.setVisibility(View.GONE);
            setNoLast();
        }
        mAbImageLoader.display(groupIcoIv, groupInfo.getFdGroupHead(), -1, -1);
        // The same count goes to the header and the body; with 12 members both read "12人".
        groupMemberHeadTv.setText(groupInfo.getMembers() + "人");
        groupMemberTv.setText(groupInfo.getMembers() + "人");
        groupNameTv.setText(groupName);
        introudctTv.setText(groupInfo.getFdDescription());
        addressTv.setText(groupInfo.getFdAddress());

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Sends the getId() value as group_id, the getFdGroupId() value as hxgroup_id, and the
            // current mIsManager.
            case R.id.actionbar_last:
                Intent intent = new Intent(this,
                        GroupSettingActivity.class);
                intent.putExtra("group_id", groupInfo.getId());
                intent.putExtra("hxgroup_id",groupInfo.getFdGroupId());
                intent.putExtra("IsManager", mIsManager);
                startActivity(intent);
                break;
            // Joining goes through ConfirmationActivity, keyed by getId(); this screen then
            // closes, so going back skips it.
            case R.id.groupinfo_add:
                Intent choise_intetnt = new Intent(this,
                        ConfirmationActivity.class);
                choise_intetnt.putExtra("GroupId", groupInfo.getId());
                startActivity(choise_intetnt);
                finish();
                break;
            case R.id.groupinfo_insert:
                // Chat needs both a user id and a current user name. If either is null,
                // LoginActivity is started with request code 2 instead.
                if (application.getUserId_2() == null
                        || application.getCurrentUserName() == null) {
                    ToastMsg(R.string.to_login);
                    Intent intentLogin = new Intent(
                            GroupInfoActivity.this,
                            LoginActivity.class);
                    startActivityForResult(intentLogin,
                            2);// 登陆
                } else {
                    Intent chatIntent = new Intent(
                            GroupInfoActivity.this,
                            ChatActivity.class);
                    // ChatActivity is keyed by getFdGroupId() rather than getId(), with chatType
                    // 2, and it also gets the whole bean.
                    chatIntent.putExtra("groupId", groupInfo.getFdGroupId());
                    chatIntent.putExtra("fdNickName", groupInfo.getFdGroupName());
                    chatIntent.putExtra("chatType", 2);
                    chatIntent.putExtra("imagurl", groupInfo.getFdGroupHead());
                    chatIntent.putExtra("MYNAME", application.getCurrentUserName());
                    chatIntent.putExtra("IsManager", mIsManager);
                    chatIntent.putExtra("groupInfo", groupInfo);
                    startActivity(chatIntent);
                }
                break;
            case R.id.groupinfo_look:
                // Keyed by getId(), the same id that the join flow uses.
                Intent lookIntent = new Intent(this, GroupEliteActivity.class);
                lookIntent.putExtra("GroupId", groupInfo.getId());
                lookIntent.putExtra("IsManager", mIsManager);
                startActivity(lookIntent);

                break;

            default:
                break;
        }
    }

    /**
     * 检查用户在该群中是否是管理员
     */
    private void checkIsManager(String mFdGroupId) {
        // onCreate passes groupInfo.getId() here. The request goes out through the shared
        // mAbHttpUtil, and the callbacks below run later.
        CheckManagerUtil.checkUserIsManager(mAbHttpUtil, new AbStringHttpResponseListener() {
            @Override
            public void onStart(int requestCode) {
                // The isFinishing checks stop the progress dialog from being shown or dismissed on
                // an activity that is already closing.
                if (!isFinishing())
                    pDialog.show();
            }

            @Override
            public void onFinish(int requestCode) {
                if (!isFinishing())
                    pDialog.dismiss();
            }

            @Override
            public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
                mIsManager = false;
            }

            @Override
            public void onSuccess(int requestCode, int statusCode, String content) {
                Log.d("lcc", "content:" + content);
                try {
                    JSONObject jo = new JSONObject(content);
                    String info = jo.getString("info");
                    // Only an info value of "1" or "2" sets the flag; any other value clears it. A
                    // JSONException, for example when "info" is missing, leaves the earlier value
                    // in place.
                    if ("1".equals(info) || "2".equals(info)) {
                        mIsManager = true;
                    } else {
                        mIsManager = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, mFdGroupId);
    }
}
