/*
 * Tests joining groups and changing a group's settings by driving GroupInfoActivity,
 * ConfirmationActivity, NoticeActivity and the settings screens against the Backend. groupPage
 * opens a group page directly from a server group record, the same way the groups list opens one.
 * Each test then waits on either the UI or the server-side maps, because the requests complete
 * asynchronously. The join tests cover two cases: with join check on, a request needs the
 * creator's approval from the notices list; with it off, the member is added at once.
 */
package com.obvera.charity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obvera.charity.R;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.friend.ConfirmationActivity;
import com.obvera.charity.activity.friend.GroupInfoActivity;
import com.obvera.charity.activity.friend.GroupManagerSettingActivity;
import com.obvera.charity.activity.friend.GroupSettingActivity;
import com.obvera.charity.activity.friend.NoticeActivity;
import com.obvera.charity.bean.GroupInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Joining a group, its settings and its managers' settings. */
public class GroupTest extends FriendBase {

	/** The group page as the groups list opens it (FriendFragment puts the row's GroupInfo). */
	static GroupInfoActivity groupPage(Map<String, Object> g, Map<String, Object> me) throws Exception {
		// The record is serialized with the Backend's Gson and read back with a plain Gson, so
		// GroupInfo receives the same fields that a groups-list reply would carry.
		GroupInfo info = new com.google.gson.Gson().fromJson(backend.Backend.GSON.toJson(groupInfo(g, me)), GroupInfo.class);
		Intent intent = new Intent(context(), GroupInfoActivity.class);
		intent.putExtra("GroupInfo", info);
		GroupInfoActivity page = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup().get();
		// The wait depends only on the clock. It keeps idling the main looper for about 500 ms so
		// that the page's manager check is handled before the page is returned.
		final long end = System.currentTimeMillis() + 500;
		waitFor("the manager check", new Check() {
			public boolean ok() {
				return System.currentTimeMillis() > end;
			}
		});
		return page;
	}

	/**
	 * Turns members into a count, drops managers and sets isJoin for the viewer. It matches
	 * FriendRoutes.groupInfo except for the addGroup key.
	 */
	static Map<String, Object> groupInfo(Map<String, Object> g, Map<String, Object> me) {
		Map<String, Object> m = new java.util.LinkedHashMap<String, Object>(g);
		m.put("members", ((List<?>) g.get("members")).size());
		m.remove("managers");
		m.put("isJoin", ((List<?>) g.get("members")).contains(me.get("id")));
		return m;
	}

	@Test
	public void aJoinRequestAgreedByTheCreatorMakesAMember() throws Exception {
		final Map<String, Object> me = someone("想加入的人");
		Map<String, Object> boss = someone("团长");
		final Map<String, Object> g = group("植树小队", boss);
		final HomePageActivity home = friendsTab(me);
		home.findViewById(R.id.chicocegroup).performClick();
		final ListView groups = pageList(home, 2);
		waitFor("the groups", new Check() {
			public boolean ok() {
				return texts(groups).contains("植树小队");
			}
		});
		// The scan starts at child 1 and moves down until it reaches the row for the group. That
		// index is then clicked.
		int row = 1;
		while (!texts(groups.getChildAt(row)).contains("植树小队")) {
			row++;
		}
		shadowOf(groups).performItemClick(row);
		GroupInfoActivity page = follow(home, GroupInfoActivity.class);
		// The page shows a member count of one before the request is sent.
		assertTrue(texts(page.findViewById(android.R.id.content)).contains("1人"));
		page.findViewById(R.id.groupinfo_add).performClick();
		final ConfirmationActivity confirm = follow(page, ConfirmationActivity.class);
		((EditText) confirm.findViewById(R.id.brief_et)).setText("我想种树");
		confirm.findViewById(R.id.actionbar_last_Tv).performClick();
		waitFor("the request sent", new Check() {
			public boolean ok() {
				return confirm.findViewById(R.id.confir_success).getVisibility() == View.VISIBLE;
			}
		});

		// Later requests run as the creator, who receives the join notice.
		switchTo(boss);
		NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		final ListView rows = (ListView) notices.findViewById(R.id.pull_list);
		waitFor("the join request", new Check() {
			public boolean ok() {
				return texts(rows).contains("申请加入植树小队：我想种树");
			}
		});
		// queryNotifyList puts the newest notices first, so the first row holds this request.
		rows.getChildAt(0).findViewById(R.id.notice_agree).performClick();
		waitFor("the new member, and the app's answer", new Check() {
			public boolean ok() {
				// Both conditions are needed. The member list changes on the server before the app
				// shows friendVerify's "已同意" reply as a toast.
				return ((List<?>) g.get("members")).contains(me.get("id")) && "已同意".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void theCreatorChangesHisGroupSettingsAndTheManagersOnes() throws Exception {
		Map<String, Object> boss = someone("群主甲");
		final Map<String, Object> g = group("护河队", boss);
		loggedIn(boss);
		GroupInfoActivity page = groupPage(g, boss);
		page.findViewById(R.id.actionbar_last).performClick();
		GroupSettingActivity settings = follow(page, GroupSettingActivity.class);
		// The settings record exists only after the screen's first fetch, because setting()
		// creates one with defaults on the first request.
		waitFor("the settings", new Check() {
			public boolean ok() {
				return server.table("groupSettings").size() > 0;
			}
		});
		settings.findViewById(R.id.iv_group_show_others_name).performClick();
		waitFor("the setting saved", new Check() {
			public boolean ok() {
				for (Map<String, Object> s : server.table("groupSettings")) {
					// The toggle is saved when this group's record has fdIssShowNick "0". Its
					// default is "1".
					if (s.get("fdGroupId").equals(g.get("id")) && "0".equals(s.get("fdIssShowNick"))) {
						return true;
					}
				}
				return false;
			}
		});
		assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_group_setting).getVisibility());
		settings.findViewById(R.id.layout_group_setting).performClick();
		final GroupManagerSettingActivity admin = follow(settings, GroupManagerSettingActivity.class);
		waitFor("the managers' settings", new Check() {
			public boolean ok() {
				return !admin.isFinishing();
			}
		});
		// The app sends the parameter fdIsJoinCheck, which groupAdminSetting/setting stores on the
		// group map as fdIsJoinChek, so the test reads g directly.
		admin.findViewById(R.id.iv_manager_check).performClick();
		waitFor("join check turned off", new Check() {
			public boolean ok() {
				return "0".equals(g.get("fdIsJoinChek"));
			}
		});
	}
	@Test
	public void withoutJoinCheckARequestJoinsAtOnce() throws Exception {
		final Map<String, Object> me = someone("直接加入者");
		final Map<String, Object> g = group("开放群", someone("开放群主"));
		// With fdIsJoinChek set to "0", addGroupNotify adds the caller to members straight away
		// and sends no notice.
		g.put("fdIsJoinChek", "0");
		loggedIn(me);
		GroupInfoActivity page = groupPage(g, me);
		page.findViewById(R.id.groupinfo_add).performClick();
		ConfirmationActivity confirm = follow(page, ConfirmationActivity.class);
		((EditText) confirm.findViewById(R.id.brief_et)).setText("路过");
		confirm.findViewById(R.id.actionbar_last_Tv).performClick();
		waitFor("the new member", new Check() {
			public boolean ok() {
				return ((List<?>) g.get("members")).contains(me.get("id"));
			}
		});
	}
}
