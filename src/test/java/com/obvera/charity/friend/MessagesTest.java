/*
 * Checks the header rows of the messages page on the friends tab. The first test seeds two
 * comments straight into the server tables: a product comment from another user, and a help
 * comment that replies to the caller. The comments row must list only the product comment and open
 * goods detail with the item id in "banner". The at-me row must list the reply. The second test
 * checks that the customer service row starts a chat with a fixed user id and shows its title.
 */
package com.obvera.charity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.obvera.charity.R;
import com.obvera.charity.activity.ChatActivity;
import com.obvera.charity.activity.GoodsDetailActivity;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.friend.CommentActivity;

import org.junit.Test;

import java.util.Map;

import backend.Backend;

/** The header rows of the messages page: comments, @me and customer service. */
public class MessagesTest extends FriendBase {

	@Test
	public void commentsOnMyThingsAndRepliesToMeAreListed() throws Exception {
		Map<String, Object> me = someone("物主");
		Map<String, Object> b = someone("评论者");
		// Seeds an item owned by the caller, which the first comment is made on.
		Map<String, Object> item = item(me, "1", "旧台灯", "福建省 厦门市 思明区");
		// The product comment has an empty commentedUserId, so it replies to nobody. Its time is
		// stored as a string of milliseconds under fdDateTime.
		server.table("comments").add(Backend.map("id", Backend.newId(), "productId", item.get("id"), "fdUserId", b.get("id"),
				"fdDateTime", String.valueOf(System.currentTimeMillis()), "fdContent", "台灯还在吗", "commentedUserId", "",
				"commentedUserName", ""));
		Map<String, Object> help = Backend.map("id", Backend.newId(), "fdUserId", b.get("id"), "fdSubjectName", "助学");
		server.table("helps").add(help);
		// This comment names the caller in commentedUserId, which makes it a reply to the caller.
		// It uses fdCreateTime where the product comment uses fdDateTime.
		server.table("comments").add(Backend.map("id", Backend.newId(), "helpId", help.get("id"), "fdUserId", b.get("id"),
				"fdCreateTime", String.valueOf(System.currentTimeMillis()), "fdContent", "谢谢你的支持", "commentedUserId",
				me.get("id"), "commentedUserName", "物主"));
		HomePageActivity home = friendsTab(me);
		home.findViewById(R.id.message_comment_layout).performClick();
		CommentActivity comments = follow(home, CommentActivity.class);
		final ListView list = (ListView) comments.findViewById(R.id.pull_list);
		waitFor("the comment", new Check() {
			public boolean ok() {
				return texts(list).contains("台灯还在吗");
			}
		});
		// The reply must stay off the comments list and appear only under the at-me row.
		assertTrue(!texts(list).contains("谢谢你的支持"));
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(comments).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(item.get("id"), detail.getStringExtra("banner"));

		home.findViewById(R.id.message_callme_layout).performClick();
		CommentActivity replies = follow(home, CommentActivity.class);
		final ListView list2 = (ListView) replies.findViewById(R.id.pull_list);
		waitFor("the reply", new Check() {
			public boolean ok() {
				return texts(list2).contains("谢谢你的支持");
			}
		});
	}

	@Test
	public void customerServiceOpensAChatWithIt() throws Exception {
		Map<String, Object> me = someone("顾客");
		HomePageActivity home = friendsTab(me);
		home.findViewById(R.id.message_custom_layout).performClick();
		// The chat may start after a delay, so the test waits until home has started some
		// activity.
		waitFor("the chat", new Check() {
			public boolean ok() {
				return shadowOf(home).peekNextStartedActivity() != null;
			}
		});
		ChatActivity chat = follow(home, ChatActivity.class);
		// The chat's "userId" extra must be the fixed service account id.
		assertEquals("kefu0001", chat.getIntent().getStringExtra("userId"));
		assertTrue(texts(chat.getWindow().getDecorView()).contains("爱心帮客服"));
	}
}
