/*
 * Exercises chat end to end. The user's own client logs in through EMChatManager, while the other
 * side of each conversation is played by form posts to the chat service (send, chatServer) and
 * read back from server.inbox. The tests cover one-to-one messages with the unread badge and row
 * deletion, and a group chat reached from its info page and cleared from its settings. They also
 * cover pictures viewed full screen by sender and receiver, including a failed download,
 * forwarding to another friend, and the offline notice after a second login. chatFrom and forward
 * chain the screens a user taps through, so a test can start from an open chat.
 */
package com.obvera.charity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.obvera.charity.R;
import com.obvera.charity.activity.ChatActivity;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.ShowBigImageActivity;
import com.obvera.charity.activity.friend.GroupInfoActivity;
import com.obvera.charity.activity.friend.GroupSettingActivity;
import com.obvera.charity.activity.friend.SelectFriendActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** Chat, one-to-one and in groups, through the Easemob replacement and the stand-in. */
public class ChatTest extends FriendBase {

	/** Logs the user into chat as LoginActivity does. */
	static void chatLogin(Map<String, Object> u) throws Exception {
		// A one-element array lets the anonymous callback report success to the enclosing method;
		// an error leaves it false, so the wait does not pass.
		final boolean[] done = new boolean[1];
		EMChatManager.getInstance().login((String) u.get("id"), (String) u.get("password"), new EMCallBack() {
			public void onSuccess() {
				done[0] = true;
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		waitFor("the chat login", new Check() {
			public boolean ok() {
				return done[0];
			}
		});
	}

	/** Another user sends a message (as its chat client would post it). */
	static void send(Map<String, Object> from, String to, boolean group, String text, JSONObject parameters) throws Exception {
		// msgId uses System.nanoTime, so two messages sent in one test get distinct ids. chatType
		// is groupchat when to is a group id and chat when it is a user id. The parameters go
		// under attributes, where the tests put the sender's type, name and head image.
		JSONObject msg = new JSONObject().put("msgId", "m" + System.nanoTime()).put("from", from.get("id")).put("to", to)
				.put("chatType", group ? "groupchat" : "chat").put("type", "TXT").put("text", text)
				.put("attributes", new JSONObject().put("parameters", parameters)).put("msgTime", System.currentTimeMillis());
		// The whole message travels as a single URL-encoded JSON value in the form field msg.
		chatServer("send.ajax", "msg=" + URLEncoder.encode(msg.toString(), "UTF-8"));
	}

	/** A form post to the chat service, as another device of the user makes it. */
	static void chatServer(String path, String form) throws Exception {
		// setDoOutput turns the request into a POST carrying the form as its body, and the
		// response code is read only after the body is written and closed.
		HttpURLConnection c = (HttpURLConnection) new URL("http://im.easemob.example:8080/web-app/app/easemob/" + path)
				.openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		// Any status other than 200 fails the calling test at once.
		assertEquals(200, c.getResponseCode());
	}

	/** The user's chat with a friend, opened from the friend's message in the messages list (friends loaded). */
	static ChatActivity chatFrom(Map<String, Object> me, Map<String, Object> friend) throws Exception {
		HomePageActivity home = friendsTab(me);
		chatLogin(me);
		final ListView messages = pageList(home, 0);
		final View friends = home.findViewById(R.id.friend_pull);
		final String nick = (String) friend.get("fdNickName");
		// Both the message row and the friends list must show the nickname before the row is
		// clicked, so the chat opens with the friend's details loaded.
		waitFor("the message row and the friends", new Check() {
			public boolean ok() {
				return texts(messages).contains(nick) && texts(friends).contains(nick);
			}
		});
		shadowOf(messages).performItemClick(1);
		return follow(home, ChatActivity.class);
	}

	/** Long press on a chat row, 转发, and the friend picked. */
	static ChatActivity forward(ChatActivity chat, int row, String friend) {
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// The long click is made on the listener directly, with a null view and row passed as both
		// position and id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.earance_lv);
		// Item 0 of the menu must read 转发, or else a different menu opened.
		assertEquals("转发", texts(menu.getAdapter().getView(0, null, menu)).trim());
		shadowOf(menu).performItemClick(0);
		SelectFriendActivity select = follow(chat, SelectFriendActivity.class);
		ListView friends = (ListView) select.findViewById(R.id.listView);
		// Every picker entry whose view text contains friend is clicked; the entries are read
		// through adapter views.
		for (int i = 0; i < friends.getAdapter().getCount(); i++) {
			if (texts(friends.getAdapter().getView(i, null, friends)).contains(friend)) {
				shadowOf(friends).performItemClick(i);
			}
		}
		return follow(select, ChatActivity.class);
	}

	static String inbox(Map<String, Object> u) {
		// Returns the printed form of the user's received messages, or "null" when nothing
		// arrived, so tests search it with contains.
		List<Map<String, Object>> l = server.inbox.get(u.get("id"));
		return String.valueOf(l);
	}

	@Test
	public void messageFromAFriendArrivesWithBadgeAndIsAnswered() throws Exception {
		final Map<String, Object> me = someone("聊天者");
		Map<String, Object> b = someone("王芳");
		befriend(me, b);
		final HomePageActivity home = friendsTab(me);
		chatLogin(me);
		// Two messages from b: the row shows the later text, and the badge counts both.
		send(b, (String) me.get("id"), false, "在吗", new JSONObject().put("type", "0").put("name", "王芳").put("headImage", ""));
		send(b, (String) me.get("id"), false, "你好呀", new JSONObject().put("type", "0").put("name", "王芳").put("headImage", ""));
		final ListView messages = pageList(home, 0);
		waitFor("the message row", new Check() {
			public boolean ok() {
				return texts(messages).contains("王芳\n你好呀");
			}
		});
		// Both unread messages make the badge read 2.
		assertEquals("2", ((TextView) home.findViewById(R.id.friend_msg_number)).getText().toString());
		shadowOf(messages).performItemClick(1);
		ChatActivity chat = follow(home, ChatActivity.class);
		assertTrue(texts(chat.findViewById(R.id.chat_list)).contains("你好呀"));
		((EditText) chat.findViewById(R.id.chat_input)).setText("在的");
		chat.findViewById(R.id.chat_send).performClick();
		waitFor("the reply delivered", new Check() {
			public boolean ok() {
				return inbox(b).contains("在的");
			}
		});
		// The user's own messages are listed under 我.
		assertTrue(texts(chat.findViewById(R.id.chat_list)).contains("我\n在的"));
		// A long press on the message row followed by confirming deletes the conversation, after
		// which the sender's name is gone from the list.
		messages.getOnItemLongClickListener().onItemLongClick(messages, messages.getChildAt(1), 1, 1);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!texts(messages).contains("王芳"));
	}
	@Test
	public void groupChatFromTheGroupPageReachesMembersAndTheirAnswerIsListed() throws Exception {
		Map<String, Object> me = someone("群聊者");
		final Map<String, Object> c = someone("陈静");
		Map<String, Object> g = group("山区支教群", c, me);
		final HomePageActivity home = friendsTab(me);
		chatLogin(me);
		// This tab brings up the groups page, which is index 2 for pageList.
		home.findViewById(R.id.chicocegroup).performClick();
		final ListView groups = pageList(home, 2);
		waitFor("the groups", new Check() {
			public boolean ok() {
				return texts(groups).contains("山区支教群");
			}
		});
		shadowOf(groups).performItemClick(1);
		GroupInfoActivity info = follow(home, GroupInfoActivity.class);
		info.findViewById(R.id.groupinfo_insert).performClick();
		ChatActivity chat = follow(info, ChatActivity.class);
		((EditText) chat.findViewById(R.id.chat_input)).setText("大家好");
		chat.findViewById(R.id.chat_send).performClick();
		waitFor("the message delivered to the member", new Check() {
			public boolean ok() {
				return inbox(c).contains("大家好");
			}
		});
		// c answers to the group id, so the reply is a group message rather than a private one.
		send(c, (String) g.get("fdGroupId"), true, "欢迎", new JSONObject().put("type", "0").put("name", "陈静").put("headImage", ""));
		final ListView messages = pageList(home, 0);
		waitFor("the group row", new Check() {
			public boolean ok() {
				// The group row shows its name, the last text and an unread count of 1.
				return texts(messages).contains("山区支教群\n欢迎\n1");
			}
		});
		assertTrue(texts(chat.findViewById(R.id.chat_list)).contains("陈静\n欢迎"));
		chat.findViewById(R.id.actionbar_last).performClick();
		GroupSettingActivity settings = follow(chat, GroupSettingActivity.class);
		settings.findViewById(R.id.layout_group_clear).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
		settings.onBackPressed();
		// The result the settings screen set on back is handed to the chat by hand through
		// receiveResult; after the clear, the chat list is empty.
		shadowOf(chat).receiveResult(new Intent(chat, GroupSettingActivity.class), shadowOf(settings).getResultCode(),
				shadowOf(settings).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", texts(chat.findViewById(R.id.chat_list)));
	}

	@Test
	public void aPictureSentInTheChatOpensFullScreenOnBothSides() throws Exception {
		Map<String, Object> me = someone("发图者");
		final Map<String, Object> b = someone("林晓");
		befriend(me, b);
		// b's text first creates the conversation, so chatFrom finds b's row.
		send(b, (String) me.get("id"), false, "发张照片看看", new JSONObject().put("type", "0").put("name", "林晓").put("headImage", ""));
		ChatActivity chat = chatFrom(me, b);
		chat.findViewById(R.id.chat_picture).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		Intent picked = new Intent().setData(Uri.fromFile(new File("stubs/server/backend/banner.png").getAbsoluteFile()));
		// Delivering the same picked file twice sends two image messages.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, picked);
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, picked);
		waitFor("both pictures delivered", new Check() {
			public boolean ok() {
				// Splitting on type=IMAGE gives n+1 parts for n images, so 3 parts means both
				// arrived.
				return inbox(b).split("type=IMAGE").length == 3;
			}
		});
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// Row 0 is b's text and row 1 is the first picture.
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(((ImageView) row.findViewById(R.id.chat_item_image)).getDrawable() instanceof BitmapDrawable);
		shadowOf(list).performItemClick(1);
		ShowBigImageActivity mine = follow(chat, ShowBigImageActivity.class);
		assertTrue(((ImageView) mine.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);

		// Inbox entry 1 is the second picture; removing its upload by the file name after the last
		// slash makes b's download of it fail.
		String gone = (String) server.inbox.get(b.get("id")).get(1).get("url");
		server.uploads.remove(gone.substring(gone.lastIndexOf('/') + 1));
		// The user's chat session ends before b's begins, since chatFrom logs b in.
		EMChatManager.getInstance().logout();
		switchTo(b);
		ChatActivity theirs = chatFrom(b, me);
		ListView rows = (ListView) theirs.findViewById(R.id.chat_list);
		// b's text was posted straight to the service, so b's history holds just the two pictures.
		assertEquals(2, rows.getAdapter().getCount());
		shadowOf(rows).performItemClick(0);
		final ShowBigImageActivity big = follow(theirs, ShowBigImageActivity.class);
		waitFor("the received picture", new Check() {
			// The first picture counts as loaded once its progress bar is gone and a bitmap is
			// shown.
			public boolean ok() {
				return big.findViewById(R.id.pb_load_local).getVisibility() == View.GONE
						&& ((ImageView) big.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable;
			}
		});
		shadowOf(rows).performItemClick(1);
		follow(theirs, ShowBigImageActivity.class);
		// The second picture, whose upload was removed, ends in the 下载失败 toast.
		waitFor("the failed download", new Check() {
			public boolean ok() {
				return "下载失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void aForwardedMessageReachesThePickedFriend() throws Exception {
		Map<String, Object> me = someone("转发者");
		Map<String, Object> b = someone("孙丽");
		final Map<String, Object> c = someone("吴刚");
		befriend(me, b);
		befriend(me, c);
		send(b, (String) me.get("id"), false, "周六去植树", new JSONObject().put("type", "0").put("name", "孙丽").put("headImage", ""));
		// Row 0 of the chat with b is b's message, which is forwarded to 吴刚.
		ChatActivity toC = forward(chatFrom(me, b), 0, "吴刚");
		waitFor("the copy delivered", new Check() {
			public boolean ok() {
				return inbox(c).contains("周六去植树");
			}
		});
		// The forwarded copy appears as the user's own message in the chat with c.
		assertTrue(texts(toC.findViewById(R.id.chat_list)).contains("我\n周六去植树"));
	}

	@Test
	public void aSecondLoginOfTheAccountElsewhereShowsTheOfflineNotice() throws Exception {
		Map<String, Object> me = someone("双登者");
		HomePageActivity home = friendsTab(me);
		chatLogin(me);
		// Logging the same account in again through the service, as another device would, pushes
		// this client out to the login page.
		chatServer("login.ajax", "username=" + me.get("id") + "&password=pw");
		waitFor("the login page", new Check() {
			public boolean ok() {
				return shadowOf(home).peekNextStartedActivity() != null;
			}
		});
		LoginActivity login = follow(home, LoginActivity.class);
		// The login page opens with its dialog already showing, titled 下线通知.
		assertTrue(login.tipDialg.isShowing());
		assertEquals("下线通知", login.dialog_titl.getText().toString());
	}
}
