// Stand-in for Easemob's EMChatManager (com.easemob.chat, SDK 2.x): login, sending (pictures through the uploads) and polling of messages through the backend stand-in (easemob/*.ajax), conversations in memory; a newer login of the same account elsewhere ends the polling as a conflict.
package com.easemob.chat;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;

public class EMChatManager {
	private static final String URL_BASE = "http://im.easemob.example:8080/web-app/app/easemob/";
	private static final EMChatManager instance = new EMChatManager();
	Context appContext;
	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private volatile String currentUser;
	private volatile Thread poller;
	final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(final String user, final String pwd, final EMCallBack callBack) {
		new Thread() {
			@Override
			public void run() {
				JSONObject json;
				poller = null;
				try {
					json = post("login.ajax", "username", user, "password", pwd);
				} catch (Exception e) {
					callBack.onError(-1, e.toString());
					return;
				}
				if (!"0".equals(json.optString("code"))) {
					callBack.onError(json.optInt("code", -1), json.optString("message"));
					return;
				}
				currentUser = user;
				startPolling(user, json.optString("info"));
				callBack.onSuccess();
			}
		}.start();
	}

	/**
	 * Unlike the SDK's logout, nothing is sent to a server here; clearing poller only makes the
	 * polling thread stop at its next loop check.
	 */
	public void logout() {
		currentUser = null;
		poller = null;
		conversations.clear();
	}

	public void logout(EMCallBack callBack) {
		logout();
		if (callBack != null)
			callBack.onSuccess();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/**
	 * Empty here because conversations exist only in memory and are lost with the process, whereas
	 * the SDK loads them from its local store.
	 */
	public void loadAllConversations() {
	}

	public EMConversation getConversation(String username) {
		synchronized (conversations) {
			EMConversation conversation = conversations.get(username);
			if (conversation == null) {
				conversation = new EMConversation();
				conversations.put(username, conversation);
			}
			return conversation;
		}
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversations);
	}

	public boolean clearConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null)
			return false;
		conversation.clear();
		return true;
	}

	public EMMessage getMessage(String msgId) {
		for (EMConversation conversation : getAllConversations().values()) {
			for (EMMessage message : conversation.getAllMessages()) {
				if (message.getMsgId().equals(msgId))
					return message;
			}
		}
		return null;
	}

	/**
	 * onProgress is never called here, even while a picture is uploaded, unlike the SDK, which
	 * reports upload progress through it.
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callBack) {
		getConversation(message.getTo()).addMessage(message);
		new Thread() {
			@Override
			public void run() {
				JSONObject json;
				try {
					MessageBody body = message.getBody();
					if (body instanceof ImageMessageBody && ((ImageMessageBody) body).remoteUrl == null) {
						byte[] bytes = read(new FileInputStream(((ImageMessageBody) body).localUrl));
						JSONObject info = post("upload.ajax", "file", Base64.encodeToString(bytes, Base64.NO_WRAP)).getJSONObject("info");
						((ImageMessageBody) body).remoteUrl = info.getString("url");
						((ImageMessageBody) body).secret = info.getString("secret");
					}
					json = post("send.ajax", "msg", message.toJson().toString());
				} catch (Exception e) {
					if (callBack != null)
						callBack.onError(-1, e.toString());
					return;
				}
				if (callBack == null)
					return;
				if ("0".equals(json.optString("code")))
					callBack.onSuccess();
				else
					callBack.onError(json.optInt("code", -1), json.optString("message"));
			}
		}.start();
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg.charity";
	}

	private void startPolling(final String user, final String session) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				while (poller == this) {
					try {
						JSONObject json = post("receive.ajax", "username", user, "session", session);
						if (!"0".equals(json.optString("code"))) {
							if (poller == this)
								conflict();
							return;
						}
						JSONArray info = json.optJSONArray("info");
						if (info != null && info.length() > 0) {
							List<EMMessage> messages = new ArrayList<EMMessage>();
							for (int i = 0; i < info.length(); i++)
								messages.add(EMMessage.fromJson(info.getJSONObject(i)));
							deliver(user, messages);
						}
					} catch (Exception e) {
						Log.d("lcc", "easemob receive failed: " + e);
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		thread.setDaemon(true);
		poller = thread;
		thread.start();
	}

	private void conflict() {
		poller = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (EMConnectionListener listener : connectionListeners)
					listener.onDisconnected(EMError.CONNECTION_CONFLICT);
			}
		});
	}

	private void deliver(final String user, final List<EMMessage> messages) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!user.equals(currentUser))
					return;
				for (EMMessage message : messages) {
					String key = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
					getConversation(key).addMessage(message);
					if (appContext == null)
						continue;
					Intent intent = new Intent(getNewMessageBroadcastAction());
					intent.putExtra("msgid", message.getMsgId());
					intent.putExtra("from", message.getFrom());
					intent.putExtra("type", message.getType().ordinal());
					// This is a plain broadcast, where the SDK sends an ordered one, so a
					// receiver's abortBroadcast cannot keep it from later receivers.
					appContext.sendBroadcast(intent);
				}
			}
		});
	}

	private static JSONObject post(String path, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			if (body.length() > 0)
				body.append('&');
			body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(URL_BASE + path).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		return new JSONObject(new String(read(conn.getInputStream()), "UTF-8"));
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0)
			buf.write(b, 0, n);
		in.close();
		return buf.toByteArray();
	}
}
