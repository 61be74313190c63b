/*
 * Drives the friend chooser screen two ways and checks what it hands back, then checks that a
 * product card received in a chat can be forwarded to another friend. The first test builds the
 * chooser directly. It picks a row from the list and reads the result code and the serialized
 * FriendInfo. It then opens the search screen from the chooser's action bar, picks a search hit
 * and feeds that result back into the chooser by hand. The second test uses ChatTest helpers to
 * send, forward and read messages.
 */
package com.obvera.charity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.obvera.charity.R;
import com.obvera.charity.activity.ChatActivity;
import com.obvera.charity.activity.friend.ChoiceFriendActivity;
import com.obvera.charity.activity.friend.SearchFrendActivity;
import com.obvera.charity.bean.FriendInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/** Choosing a friend from the list or by search, and forwarding a card from a chat to a chosen friend. */
public class ChooseFriendTest extends FriendBase {

	/**
	 * Runs the chooser through setup so its list starts loading. The search case passes true in
	 * "lastimage" before pressing the action bar button that leads to search.
	 */
	static ChoiceFriendActivity choice(String title, boolean search) {
		Intent intent = new Intent(context(), ChoiceFriendActivity.class);
		intent.putExtra("barTitle", title);
		intent.putExtra("lastimage", search);
		return Robolectric.buildActivity(ChoiceFriendActivity.class, intent).setup().get();
	}

	/**
	 * Polls until the text collected from the view contains s, because list rows fill in only
	 * after an asynchronous load.
	 */
	static void waitForText(final android.view.View v, final String s) throws Exception {
		waitFor(s, new Check() {
			public boolean ok() {
				return texts(v).contains(s);
			}
		});
	}

	@Test
	public void choosesFromTheFriendListOrBySearch() throws Exception {
		Map<String, Object> me = someone("挑选者");
		Map<String, Object> b = someone("刘洋");
		Map<String, Object> c = someone("赵敏");
		// Gives this user an account number built from the counter that someone() just advanced,
		// so the search below matches only this user.
		c.put("fdAccountNo", "zm" + seq);
		befriend(me, b);
		loggedIn(me);
		ChoiceFriendActivity choice = choice("选择好友", false);
		ListView list = (ListView) choice.findViewById(R.id.listView);
		waitForText(list, "刘洋");
		// The one friend is expected at position 1, not 0.
		shadowOf(list).performItemClick(1);
		// The chooser finishes with result code 1 and puts the picked FriendInfo under
		// "friendinfo". A list pick carries the friend's id in fdFriendId.
		assertEquals(1, shadowOf(choice).getResultCode());
		assertEquals(b.get("id"), ((FriendInfo) shadowOf(choice).getResultIntent().getSerializableExtra("friendinfo")).getFdFriendId());

		choice = choice("添加求助人员", true);
		choice.findViewById(R.id.actionbar_last).performClick();
		SearchFrendActivity search = follow(choice, SearchFrendActivity.class);
		((EditText) search.findViewById(R.id.search_et)).setText("zm" + seq);
		search.findViewById(R.id.search_btn).performClick();
		ListView found = (ListView) search.findViewById(R.id.listview);
		waitForText(found, "赵敏");
		shadowOf(found).performItemClick(0);
		assertTrue(search.isFinishing());
		// Robolectric does not hand the search screen's result back on its own, so it is replayed
		// into the chooser with result code 1 and the search screen's result intent.
		shadowOf(choice).receiveResult(new Intent(context(), SearchFrendActivity.class), 1, shadowOf(search).getResultIntent());
		// After a search pick, the user's id is read from getId rather than getFdFriendId, unlike
		// the list pick above.
		assertEquals(c.get("id"), ((FriendInfo) shadowOf(choice).getResultIntent().getSerializableExtra("friendinfo")).getId());
	}

	@Test
	public void aCardForwardedToTheSelectedFriendArrivesAsACard() throws Exception {
		Map<String, Object> me = someone("分享者");
		Map<String, Object> a = someone("钱多");
		final Map<String, Object> b = someone("周杰");
		befriend(me, a);
		befriend(me, b);
		// The sender pushes a product card whose JSON has type "1" and id "p1". The last assertion
		// expects that id back as the "banner" extra.
		ChatTest.send(a, (String) me.get("id"), false, "旧吉他", new JSONObject().put("type", "1").put("id", "p1").put("image", " ")
				.put("subTitle", "￥10").put("description", "旧吉他").put("name", "钱多").put("headImage", ""));
		// Forwards message 0 of the chat with the sender to the friend named by the last argument,
		// leaving a chat screen with the card pending.
		ChatActivity chat = ChatTest.forward(ChatTest.chatFrom(me, a), 0, "周杰");
		assertTrue(texts(chat.findViewById(R.id.chat_card)).contains("[物品] 旧吉他"));
		chat.findViewById(R.id.chat_card).performClick();
		// The inbox may hold the card as JSON or as a map's toString, so both spellings of the
		// type count as delivered.
		waitFor("the card delivered", new Check() {
			public boolean ok() {
				return ChatTest.inbox(b).contains("\"type\":\"1\"") || ChatTest.inbox(b).contains("type=1");
			}
		});
		assertTrue(texts(chat.findViewById(R.id.chat_list)).contains("[物品] 旧吉他\n￥10"));
		// Clicking the sent card should start a screen whose "banner" extra is the card's id.
		shadowOf((ListView) chat.findViewById(R.id.chat_list)).performItemClick(0);
		assertEquals("p1", shadowOf(chat).getNextStartedActivity().getStringExtra("banner"));
	}
}
