/*
 * Shared fixtures for the friend, group and chat tests, built on AppTest's fake server and login
 * helpers. Users get unique phone numbers from a static counter. A friendship is a pair of follow
 * records, and a group is a map placed directly in the server's group list. friendsTab walks the
 * real start path from the loading screen to the home screen's friends tab, and pageList finds a
 * page's list inside the view pager. Every test ends by logging out of chat.
 */
package com.obvera.charity.friend;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.obvera.charity.AppTest;
import com.obvera.charity.R;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.LoadActivity;

import org.junit.After;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import backend.Backend;

/** Helpers of the friends, groups and chat tests: users, friendships, groups, the friends tab. */
public abstract class FriendBase extends AppTest {

	/**
	 * Keeps growing across all tests in the JVM and is never reset, so phones and the names tests
	 * build from it stay unique.
	 */
	static int seq = 0;

	/** The chat login a test made (its poller) does not outlive the test. */
	@After
	public void chatOut() {
		// Runs after every test in every subclass, whether or not that test logged into chat.
		EMChatManager.getInstance().logout();
	}

	/** A registered user with a phone of its own. */
	static Map<String, Object> someone(String nick) {
		// The counter is zero-padded to four digits, so seq 7 gives 13900090007. From 10000 on,
		// the phone gets one digit longer.
		return user("1390009" + String.format("%04d", ++seq), "pw", nick);
	}

	/**
	 * A friendship is a follow in each direction. A single row is only a one-way follow, which
	 * FriendsTest expects to stay off the friends list.
	 */
	static void befriend(Map<String, Object> a, Map<String, Object> c) {
		server.table("follows").add(Backend.map("userId", a.get("id"), "followId", c.get("id")));
		server.table("follows").add(Backend.map("userId", c.get("id"), "followId", a.get("id")));
	}

	static Map<String, Object> group(String name, Map<String, Object> creator, Map<String, Object>... members) {
		ArrayList<Object> ids = new ArrayList<Object>();
		ids.add(creator.get("id"));
		for (Map<String, Object> m : members) {
			ids.add(m.get("id"));
		}
		// The chat group id is a second fresh id with the prefix "hx". Members lists the creator
		// first, then the given members. Managers starts empty.
		Map<String, Object> g = Backend.map("id", Backend.newId(), "fdGroupId", "hx" + Backend.newId(), "fdGroupName", name,
				"fdDescription", name + "的介绍", "fdAddress", "厦门", "fdCreator", creator.get("id"), "fdCreateTime",
				System.currentTimeMillis(), "members", ids, "managers", new ArrayList<Object>());
		server.groups.add(g);
		return g;
	}

	/** Home as the logged-in user reaches it from the start, on the friends tab. */
	static HomePageActivity friendsTab(Map<String, Object> me) throws Exception {
		loggedIn(me);
		// Sets the FirstGuide preference to false before the loading screen starts, so that screen
		// is expected to lead on to home.
		context().getSharedPreferences("FirstGuide", Context.MODE_PRIVATE).edit().putBoolean("FirstGuide", false).commit();
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// Polls up to 100 times until loading has started another activity. Each pass advances the
		// main looper by 100 ms and sleeps 20 ms, so the loop allows at most 10 s of looper time.
		for (int i = 0; i < 100 && shadowOf(load).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		HomePageActivity home = follow(load, HomePageActivity.class);
		home.findViewById(R.id.home_tab2).performClick();
		// Idling lets the tab switch finish before the caller looks for its views.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** Another user logs in on this device (the app forgets the first one, as logging out does). */
	static void switchTo(Map<String, Object> u) {
		((com.obvera.charity.app.CharityApplication) context()).setInfoNull();
		loggedIn(u);
	}

	/** The list of the friends tab's page (0 messages, 1 friends, 2 groups). */
	static ListView pageList(HomePageActivity home, int page) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.friend_viewpager);
		// Slot 0 is never read. Page 0 is recognised instead as the pager child holding neither of
		// the other two roots.
		int[] roots = { 0, R.id.friend_pull, R.id.group_pull };
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			if (page == 0 ? v.findViewById(R.id.friend_pull) == null && v.findViewById(R.id.group_pull) == null
					: v.findViewById(roots[page]) != null) {
				return (ListView) v.findViewById(R.id.listView);
			}
		}
		// Returns null when no pager child matches, for example before the pager has built that
		// page.
		return null;
	}
}
