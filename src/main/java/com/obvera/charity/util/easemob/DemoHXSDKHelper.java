/*
 * Extends the chat SDK helper with two hooks, both set up once in onInit. A receiver listens for
 * the chat manager's new-message broadcast and re-sends each message as a "sendmsg" broadcast
 * carrying the conversation id and the message. A connection listener opens the login screen when
 * the account is disconnected by a conflict. It also holds a contact map that other code sets and
 * reads.
 */
package com.obvera.charity.util.easemob;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.easemob.applib.controller.HXSDKHelper;
import com.obvera.charity.easemob.chatuidemo.db.User;

import java.util.Map;

/**
 * 本应用的环信助手：收到新消息时发出"sendmsg"广播（消息列表在FriendFragment里更新）；
 * 同一帐号在其他设备登录时打开登录页并提示下线
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	private Map<String, User> contactList;
	private BroadcastReceiver msgReceiver;

	@Override
	public boolean onInit(Context context) {
		// The superclass is initialised first and its result is returned unchanged; the receiver
		// and listener below are registered whatever it returned.
		boolean inited = super.onInit(context);
		msgReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The message is looked up by the "msgid" extra; if the chat manager has no such
				// message, nothing is re-broadcast.
				EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
				if (message == null) {
					return;
				}
				boolean isGroup = message.getChatType() == EMMessage.ChatType.GroupChat;
				Intent msgIntent = new Intent("sendmsg");
				msgIntent.putExtra("broadcastType", 1);
				// For group chats the conversation is keyed by the group (the recipient), and for
				// one-to-one chats by the sender.
				msgIntent.putExtra("UserId", isGroup ? message.getTo() : message.getFrom());
				msgIntent.putExtra("isGroupChat", isGroup);
				msgIntent.putExtra("MessageInfo", message);
				context.sendBroadcast(msgIntent);
			}
		};
		appContext.registerReceiver(msgReceiver,
				new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
		EMChatManager.getInstance().addConnectionListener(new EMConnectionListener() {
			@Override
			public void onDisconnected(int error) {
				// Only a conflict disconnect reacts here; every other error code is ignored.
				if (error == EMError.CONNECTION_CONFLICT) {
					Intent intent = new Intent(appContext, LoginActivity.class);
					// NEW_TASK is required because the activity is started from the application
					// context rather than from an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("conflict", true);
					appContext.startActivity(intent);
				}
			}
		});
		return inited;
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}
}
