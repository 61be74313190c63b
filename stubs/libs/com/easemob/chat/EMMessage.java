// Stand-in for Easemob's EMMessage (com.easemob.chat, SDK 2.x): a text or picture message with attributes, Parcelable, JSON on the wire to the backend stand-in.
package com.easemob.chat;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

public class EMMessage implements Parcelable {
	public enum Type {
		TXT, IMAGE, VOICE, LOCATION, VIDEO, FILE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;
	private String msgId;
	private String from;
	private String to;
	private Type type;
	private ChatType chatType = ChatType.Chat;
	private MessageBody body;
	private long msgTime;
	private boolean unread;
	private JSONObject attributes = new JSONObject();

	private EMMessage(Type type) {
		this.type = type;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.direct = Direct.SEND;
		message.msgId = UUID.randomUUID().toString();
		message.from = EMChatManager.getInstance().getCurrentUser();
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getMsgId() {
		return msgId;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public void setAttribute(String key, JSONObject value) {
		put(key, value);
	}

	private void put(String key, Object value) {
		try {
			attributes.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public JSONObject getJSONObjectAttribute(String key) throws EaseMobException {
		try {
			return attributes.getJSONObject(key);
		} catch (JSONException e) {
			throw new EaseMobException(e.getMessage());
		}
	}

	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("msgId", msgId);
		json.put("from", from);
		json.put("to", to);
		json.put("chatType", chatType == ChatType.GroupChat ? "groupchat" : "chat");
		json.put("type", type.name());
		json.put("text", body instanceof TextMessageBody ? ((TextMessageBody) body).getMessage() : "");
		if (body instanceof ImageMessageBody) {
			json.put("url", ((ImageMessageBody) body).remoteUrl);
			json.put("secret", ((ImageMessageBody) body).secret);
		}
		json.put("attributes", attributes);
		json.put("msgTime", msgTime);
		return json;
	}

	static EMMessage fromJson(JSONObject json) {
		EMMessage message = new EMMessage(Type.valueOf(json.optString("type", "TXT")));
		message.direct = Direct.RECEIVE;
		message.msgId = json.optString("msgId");
		message.from = json.optString("from");
		message.to = json.optString("to");
		message.chatType = "groupchat".equals(json.optString("chatType")) ? ChatType.GroupChat : ChatType.Chat;
		message.body = message.type == Type.IMAGE ? new ImageMessageBody(json.optString("url"), json.optString("secret"))
				: new TextMessageBody(json.optString("text"));
		if (json.optJSONObject("attributes") != null)
			message.attributes = json.optJSONObject("attributes");
		message.msgTime = json.optLong("msgTime");
		message.unread = true;
		return message;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
		dest.writeString(from);
		dest.writeString(to);
		dest.writeString(type.name());
		dest.writeString(chatType.name());
		dest.writeString(direct == null ? null : direct.name());
		// Only a text body is written, so a picture message read back from a Parcel has no body,
		// address or secret, unlike the SDK's message, which keeps its body.
		dest.writeString(body instanceof TextMessageBody ? ((TextMessageBody) body).getMessage() : null);
		dest.writeLong(msgTime);
		dest.writeInt(unread ? 1 : 0);
		dest.writeString(attributes.toString());
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel in) {
			String msgId = in.readString();
			String from = in.readString();
			String to = in.readString();
			EMMessage message = new EMMessage(Type.valueOf(in.readString()));
			message.msgId = msgId;
			message.from = from;
			message.to = to;
			message.chatType = ChatType.valueOf(in.readString());
			String direct = in.readString();
			message.direct = direct == null ? null : Direct.valueOf(direct);
			String text = in.readString();
			if (text != null)
				message.body = new TextMessageBody(text);
			message.msgTime = in.readLong();
			message.unread = in.readInt() == 1;
			try {
				message.attributes = new JSONObject(in.readString());
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
			return message;
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
