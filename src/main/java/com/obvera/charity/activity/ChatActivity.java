/*
 * Runs one chat, either one-to-one or group, over the chat SDK's stored conversation. onCreate
 * reads the chat partner and options from the intent, loads the history and may queue a card or
 * resend a forwarded message. refresh reloads the whole message list from the conversation after
 * every send, every new-message broadcast and a cleared history. Message type, sender name and
 * avatar, and card fields travel in a JSON "parameters" attribute, which send writes and
 * parameters, cardType, openCard and the adapter read back.
 */
package com.obvera.charity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.obvera.charity.R;
import com.obvera.charity.activity.friend.ActiveDetailActivity;
import com.obvera.charity.activity.friend.GroupSettingActivity;
import com.obvera.charity.activity.friend.SelectFriendActivity;
import com.obvera.charity.activity.love.CharityDetaliActivity;
import com.obvera.charity.activity.my.MyPageActivity;
import com.obvera.charity.bean.GroupInfo;
import com.obvera.charity.util.Constant;
import com.obvera.charity.util.DialogUtil;
import com.obvera.charity.util.GetPictureUtil;
import com.obvera.charity.util.StorageUtil;
import com.obvera.charity.widget.dialog.ListDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单聊/群聊：消息列表、输入框、发送，可发送图片和物品/大爱/活动/爱心捐献卡片，长按消息可转发
 */
public class ChatActivity extends BaseActivity {

	/**
	 * Holds the latest instance while it is alive; onDestroy clears it only if no newer instance
	 * has replaced it.
	 */
	public static ChatActivity activityInstance;

	/**
	 * Indexed by card type 1 to 4; index 0 is unused because type 0 means a plain message.
	 */
	private static final String[] CARD_LABELS = { "", "[物品]", "[大爱]", "[活动]", "[爱心捐献]" };

	private ListView listView;
	private EditText inputEt;
	private TextView cardTv;

	/**
	 * 2 means group chat; any other value, including the default 1, is handled as one-to-one.
	 */
	private int chatType;
	/**
	 * Conversation id: the group id in a group chat, otherwise the friend's userId turned into a
	 * string.
	 */
	private String toChatUsername;
	private String nickName;
	private String myName;
	private String textChatType;
	/**
	 * Pending card parsed from ChatContent and shown in cardTv until tapped; null when there is
	 * none or it did not parse.
	 */
	private JSONObject card;
	private GroupInfo groupInfo;

	/**
	 * Replaced as a whole by refresh and never edited in place; the adapter and both click
	 * listeners read it by position.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;
	private BroadcastReceiver newMsgReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		activityInstance = this;

		Intent intent = getIntent();
		chatType = intent.getIntExtra("chatType", 1);
		toChatUsername = chatType == 2 ? intent.getStringExtra("groupId") : String.valueOf(intent.getSerializableExtra("userId"));
		nickName = intent.getStringExtra("fdNickName");
		myName = intent.getStringExtra("MYNAME");
		textChatType = intent.getStringExtra("TextChatType");
		groupInfo = (GroupInfo) intent.getSerializableExtra("groupInfo");
		setBarTitle(nickName == null ? toChatUsername : nickName);
		// The settings button is set up only when groupInfo is present, and the actionbar_last
		// branch of onClick reads groupInfo.
		if (groupInfo != null) {
			setLastImage(R.drawable.setting);
		} else {
			setNoLast();
		}

		listView = (ListView) findViewById(R.id.chat_list);
		inputEt = (EditText) findViewById(R.id.chat_input);
		cardTv = (TextView) findViewById(R.id.chat_card);
		findViewById(R.id.chat_send).setOnClickListener(this);
		findViewById(R.id.chat_picture).setOnClickListener(this);
		cardTv.setOnClickListener(this);

		String content = intent.getStringExtra("ChatContent");
		// The type must be one character among 1 to 4 so cardText can index CARD_LABELS, e.g. "2"
		// shows "[大爱] description", the subTitle, then "点击发送".
		if (content != null && textChatType != null && textChatType.length() == 1 && "1234".contains(textChatType)) {
			try {
				card = new JSONObject(content);
				cardTv.setText(cardText(textChatType, card) + "\n点击发送");
				cardTv.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				card = null;
			}
		}
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Images open the full-size view; anything else goes to openCard, which does
				// nothing for plain text (type 0).
				if (messages.get(position).getType() == EMMessage.Type.IMAGE) {
					showImage((ImageMessageBody) messages.get(position).getBody());
				} else {
					openCard(parameters(messages.get(position)));
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// The dialog has one entry, so any pick forwards the message at the long-pressed
				// position.
				DialogUtil.showListDialog(ChatActivity.this, Arrays.asList("转发"), new ListDialog.OnDialogItemClickListener() {
					@Override
					public void onDialogItemClick(int which, String title) {
						forward(messages.get(position));
					}
				}, true);
				return true;
			}
		});
		// History is loaded before a forwarded message is resent, so the resend's own refresh puts
		// it at the end.
		refresh();
		// 转发：卡片在上面点击发送，其他消息直接发送一份
		String fordMessage = intent.getStringExtra("fordMessage");
		// A forwarded card waits in cardTv for a tap; a forwarded text or image is resent at once
		// with the same type and body but new parameters, type "0" with this user's name and
		// avatar.
		if (fordMessage != null && card == null) {
			EMMessage forward = EMChatManager.getInstance().getMessage(fordMessage);
			if (forward != null) {
				send(forward.getType(), forward.getBody(), null);
			}
		}

		newMsgReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refresh();
			}
		};
		// Every new-message broadcast reloads this conversation, whichever chat the message
		// belongs to.
		registerReceiver(newMsgReceiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(newMsgReceiver);
		if (activityInstance == this) {
			activityInstance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.chat_send:
			String text = inputEt.getText().toString().trim();
			// Blank or whitespace-only input sends nothing and keeps the field as is.
			if (text.equals("")) {
				break;
			}
			send(EMMessage.Type.TXT, new TextMessageBody(text), null);
			inputEt.setText("");
			break;
		case R.id.chat_card:
			// The text body holds only the card's description; the card fields go into parameters
			// with textChatType as their type.
			send(EMMessage.Type.TXT, new TextMessageBody(card.optString("description")), card);
			cardTv.setVisibility(View.GONE);
			break;
		case R.id.chat_picture:
			GetPictureUtil.getPicFromLocal(this);
			break;
		case R.id.actionbar_last:
			Intent intent = new Intent(this, GroupSettingActivity.class);
			intent.putExtra("group_id", groupInfo.getId());
			intent.putExtra("hxgroup_id", toChatUsername);
			intent.putExtra("IsManager", getIntent().getBooleanExtra("IsManager", false));
			// Request code 1 is checked in onActivityResult for a cleared history.
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reload after the group settings report a cleared history so the list matches the
		// conversation.
		if (requestCode == 1 && data != null && data.getBooleanExtra("clearHistory", false)) {
			refresh();
		}
		if (requestCode == Constant.GALLERY_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			// The gallery returns a content URI; StorageUtil turns it into the file path the image
			// body needs.
			send(EMMessage.Type.IMAGE, new ImageMessageBody(new File(StorageUtil.getPath(this, data.getData()))), null);
		}
	}

	private void refresh() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// Opening the chat marks its messages as read.
		conversation.resetUnreadMsgCount();
		// Copied into a new list, so the adapter only sees changes at the next refresh.
		messages = new ArrayList<EMMessage>(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message at the bottom.
		listView.setSelection(messages.size() - 1);
	}

	/** 发送文字或图片消息，扩展属性parameters带上类型、我的名字和头像（卡片时还有卡片内容） */
	private void send(EMMessage.Type type, MessageBody body, JSONObject cardJson) {
		EMMessage message = EMMessage.createSendMessage(type);
		message.addBody(body);
		message.setReceipt(toChatUsername);
		// Group chats mark the message as a group message, so toChatUsername is used as a group
		// id.
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		JSONObject params = new JSONObject();
		try {
			if (cardJson != null) {
				// Copied through its string form so adding type, name and headImage leaves the
				// caller's card object unchanged.
				params = new JSONObject(cardJson.toString());
			}
			// "0" marks a plain message; a card keeps textChatType, which cardType reads back,
			// e.g. "3" later opens an activity detail.
			params.put("type", cardJson == null ? "0" : textChatType);
			params.put("name", myName == null ? "" : myName);
			String head = application.getUserheadImag();
			params.put("headImage", head == null ? "" : head);
		} catch (JSONException e) {
		}
		message.setAttribute("parameters", params);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String msg) {
				// The callback may run off the UI thread, so the toast is posted to it.
				runOnUiThread(new Runnable() {
					public void run() {
						ToastMsg("消息发送失败");
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// Shows the outgoing message right away, before the send callback reports.
		refresh();
	}

	/** 选择好友转发，卡片带上卡片内容和类型 */
	private void forward(EMMessage message) {
		JSONObject params = parameters(message);
		Intent intent = new Intent(this, SelectFriendActivity.class);
		intent.putExtra("fordMessage", message.getMsgId());
		// Only cards pass their content and type on; plain messages are resent from their id in
		// fordMessage.
		if (cardType(params) != 0) {
			intent.putExtra("ChatContent", params.toString());
			intent.putExtra("TextChatType", params.optString("type"));
		}
		startActivity(intent);
	}

	/** 查看大图：自己发的用本地文件，收到的从服务器下载 */
	private void showImage(ImageMessageBody body) {
		Intent intent = new Intent(this, ShowBigImageActivity.class);
		// A local file is used when the message has one; the remote path and secret are always
		// passed as well.
		if (body.getLocalUrl() != null) {
			intent.putExtra("uri", Uri.fromFile(new File(body.getLocalUrl())));
		}
		intent.putExtra("remotepath", body.getRemoteUrl());
		intent.putExtra("secret", body.getSecret());
		startActivity(intent);
	}

	private JSONObject parameters(EMMessage message) {
		try {
			return message.getJSONObjectAttribute("parameters");
		} catch (EaseMobException e) {
			// A message without the attribute gives an empty object, so cardType reads 0 and the
			// adapter falls back to other names.
			return new JSONObject();
		}
	}

	private int cardType(JSONObject params) {
		String type = params.optString("type", "0");
		// E.g. "4" gives 4, while "0", "12", "" or a missing key give 0; this keeps every result
		// inside CARD_LABELS.
		return type.length() == 1 && "1234".contains(type) ? Integer.parseInt(type) : 0;
	}

	private String cardText(String type, JSONObject json) {
		// E.g. type "1", description "Bike", subTitle "Used" gives "[物品] Bike" and "Used" on the
		// next line; missing keys become empty text.
		return CARD_LABELS[Integer.parseInt(type)] + " " + json.optString("description") + "\n" + json.optString("subTitle");
	}

	/** 点击卡片打开对应的物品、大爱、活动或个人主页 */
	private void openCard(JSONObject params) {
		Intent intent;
		// All card types carry their target in the same id field.
		String id = params.optString("id");
		switch (cardType(params)) {
		case 1:
			intent = new Intent(this, GoodsDetailActivity.class);
			intent.putExtra("banner", id);
			break;
		case 2:
			intent = new Intent(this, CharityDetaliActivity.class);
			intent.putExtra("barTitle", params.optString("description"));
			intent.putExtra("charityId", id);
			break;
		case 3:
			intent = new Intent(this, ActiveDetailActivity.class);
			intent.putExtra(ActiveDetailActivity.FLAG_ID, id);
			break;
		case 4:
			intent = new Intent(this, MyPageActivity.class);
			intent.putExtra(MyPageActivity.MYSELFMARK, false);
			intent.putExtra("userId", id);
			break;
		default:
			// Plain messages (type 0) open nothing.
			return;
		}
		startActivity(intent);
	}

	/**
	 * Draws each message as a bubble from the current messages list, reusing row views.
	 */
	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_item, null);
			}
			EMMessage message = messages.get(position);
			JSONObject params = parameters(message);
			// Direction decides alignment, colour and the shown name below.
			boolean isSend = message.direct == EMMessage.Direct.SEND;
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.chat_item_layout);
			TextView nameTv = (TextView) view.findViewById(R.id.chat_item_name);
			TextView textTv = (TextView) view.findViewById(R.id.chat_item_text);
			ImageView imageIv = (ImageView) view.findViewById(R.id.chat_item_image);
			layout.setGravity(isSend ? Gravity.RIGHT : Gravity.LEFT);
			// Own messages get a green bubble, received ones white.
			textTv.setBackgroundColor(isSend ? 0xFFA0E75A : 0xFFFFFFFF);
			String name = params.optString("name");
			if (isSend) {
				name = "我";
			} else if (name.equals("")) {
				name = chatType == 2 ? message.getFrom() : nickName;
			}
			nameTv.setText(name);
			int type = cardType(params);
			boolean isImage = message.getType() == EMMessage.Type.IMAGE;
			textTv.setVisibility(isImage ? View.GONE : View.VISIBLE);
			imageIv.setVisibility(isImage ? View.VISIBLE : View.GONE);
			// Card messages show the card summary, not their text body.
			if (type != 0) {
				textTv.setText(cardText("" + type, params));
			} else if (isImage) {
				ImageMessageBody body = (ImageMessageBody) message.getBody();
				if (body.getLocalUrl() != null) {
					// Sent images load from the local file at 200 by 200 with a placeholder;
					// received ones load from the remote URL.
					mAbImageLoader.displayLocal(imageIv, body.getLocalUrl(), R.drawable.default_image, 200, 200);
				} else {
					mAbImageLoader.display(imageIv, body.getRemoteUrl(), 200, 200);
				}
			} else {
				textTv.setText(((TextMessageBody) message.getBody()).getMessage());
			}
			return view;
		}
	}
}
