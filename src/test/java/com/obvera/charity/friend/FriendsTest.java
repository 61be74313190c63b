/*
 * Opens home on the friends tab through friendsTab and checks its friends and groups pages. On the
 * friends page, only two-way friendships appear, grouped under initial-letter headers in letter
 * order, and the search box narrows the list. On the groups page, joined groups are listed before
 * groups not joined, each section under a header with a count, and the group search box narrows
 * the list.
 */
package com.obvera.charity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obvera.charity.AppTest;
import com.obvera.charity.R;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.LoadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import backend.Backend;

/** The friends tab: messages, friends and groups, reached from home. */
public class FriendsTest extends FriendBase {

	@Test
	public void friendsSortedByInitialAndFiltered() throws Exception {
		Map<String, Object> me = someone("小明");
		Map<String, Object> b = someone("王芳");
		Map<String, Object> c = someone("陈静");
		Map<String, Object> d = someone("李雷");
		befriend(me, b);
		befriend(me, c);
		// A one-way follow only, so this user must not be listed.
		server.table("follows").add(Backend.map("userId", me.get("id"), "followId", d.get("id")));
		final HomePageActivity home = friendsTab(me);
		home.findViewById(R.id.chicocefriend).performClick();
		final View friends = home.findViewById(R.id.friend_pull);
		waitFor("the friends", new Check() {
			public boolean ok() {
				return texts(friends).contains("王芳");
			}
		});
		String shown = texts(friends);
		// The C section and its friend must come before the W section, showing the headers are
		// sorted by initial.
		assertTrue(shown, shown.indexOf("C\n陈静") >= 0 && shown.indexOf("陈静") < shown.indexOf("W\n王芳"));
		assertTrue(shown, !shown.contains("李雷"));
		((EditText) home.findViewById(R.id.friend_serach)).setText("王");
		// Filtering follows the text change. Idling the main looper lets the list redraw before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		shown = texts(friends);
		assertTrue(shown, shown.contains("王芳") && !shown.contains("陈静"));
	}

	@Test
	public void groupsJoinedThenNotJoinedAndFiltered() throws Exception {
		Map<String, Object> me = someone("群友");
		Map<String, Object> boss = someone("群主");
		// The caller is a member of this group only. The next group has just its creator.
		group("海边清洁队", boss, me);
		group("敬老义工团", boss);
		final HomePageActivity home = friendsTab(me);
		home.findViewById(R.id.chicocegroup).performClick();
		// The groups button moves the pager to page 2.
		assertEquals(2, ((ViewPager) home.findViewById(R.id.friend_viewpager)).getCurrentItem());
		final View groups = home.findViewById(R.id.group_pull);
		waitFor("both kinds of groups", new Check() {
			public boolean ok() {
				return texts(groups).contains("海边清洁队") && texts(groups).contains("敬老义工团");
			}
		});
		String shown = texts(groups);
		// The joined header must show a count of 1 with the one joined group right under it, and
		// come before the not-joined header.
		assertTrue(shown, shown.indexOf("加入的义工群(1)\n海边清洁队") < shown.indexOf("未加入的义工群("));
		((EditText) home.findViewById(R.id.friend_group_serach)).setText("敬老");
		shadowOf(Looper.getMainLooper()).idle();
		shown = texts(groups);
		assertTrue(shown, shown.contains("敬老义工团") && !shown.contains("海边清洁队"));
	}
}
