/*
 * Shows the logged-in user's friend list, loaded through DataMoudule, so the user can pick a chat
 * partner. Chat content, the text-chat type and an optional forwarded message id come in as intent
 * extras and are passed on to ChatActivity with the chosen friend. If the user id or name is
 * missing, the screen starts the login screen instead.
 */
package com.obvera.charity.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.ChatActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.adapter.FriendSelectAdapter;
import com.obvera.charity.bean.FriendInfo;
import com.obvera.charity.util.DataMoudule;

import java.util.ArrayList;
import java.util.List;

public class SelectFriendActivity extends BaseActivity
{

	private ListView dataLv;
	private List<FriendInfo> frindList = new ArrayList<FriendInfo>();
	private String content;
	private String TextChatType;
	private String messageid;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_only);
		setBarTitle("选择");
		setNoLast();

		content = getIntent().getStringExtra("ChatContent");
		TextChatType = getIntent().getStringExtra("TextChatType");
		messageid = getIntent().getStringExtra("fordMessage");
		// Defaults to "0" so ChatActivity always receives a text-chat type.
		if (TextChatType == null)
			TextChatType = "0";
		/**
		 * 获取我的好友列表
		 */

		frindList = DataMoudule.getFriendList(this, application.getUserId_2());

		// The list view gets an adapter and click handling only when friends exist; otherwise only
		// a toast is shown.
		if (frindList != null && frindList.size() > 0)
		{
			dataLv = (ListView) findViewById(R.id.listView);

			FriendSelectAdapter msgAdapter = new FriendSelectAdapter(this,
					frindList);
			dataLv.setAdapter(msgAdapter);
			dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					// Both the user id and the current user name must be set to count as logged
					// in.
					if (application.getUserId_2() != null
							&& application.getCurrentUserName() != null)
					{
						Intent intent = new Intent(SelectFriendActivity.this,
								ChatActivity.class);
						intent.putExtra("userId", frindList.get(position)
								.getFdFriendId());
						intent.putExtra("fdNickName",
								frindList.get(position).getFdNickName());
						intent.putExtra("chatType", 1);
						intent.putExtra("imagurl", frindList.get(position).getFdHeadImage());
						intent.putExtra("ChatContent", content);
						intent.putExtra("MYNAME",
								application.getCurrentUserName());
						intent.putExtra("TextChatType", TextChatType);
						// The forwarded message id is added only when the caller supplied one.
						if (messageid != null)
							intent.putExtra("fordMessage", messageid);

						startActivity(intent);
						// Closing this screen means going back from the chat does not return to
						// the picker.
						finish();
					} else
					{
						ToastMsg(R.string.to_login);
						Intent loginIntent = new Intent(SelectFriendActivity.this,
								LoginActivity.class);
						// Started for a result with request code 2; the picker stays open under
						// the login screen.
						startActivityForResult(loginIntent, 2);
					}
				}
			});
		} else
		{
			ToastMsg("获取不到好友列表");
		}

	}

}
