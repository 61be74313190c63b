package com.obvera.charity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.obvera.charity.AppTest;
import com.obvera.charity.R;
import com.obvera.charity.activity.ChatActivity;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.LoadActivity;
import com.obvera.charity.activity.my.FansActivity;
import com.obvera.charity.activity.my.MyPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import backend.Backend;

/** Follows and fans: the lists, following back, someone's page, deleting a friend, a private message. */
public class FollowTest extends AppTest {

	private static void follows(Map<String, Object> a, Map<String, Object> b) {
		server.table("follows").add(Backend.map("userId", a.get("id"), "followId", b.get("id")));
	}

	private static boolean follows(Object a, Object b) {
		for (Map<String, Object> f : server.table("follows")) {
			if (f.get("userId").equals(a) && f.get("followId").equals(b)) {
				return true;
			}
		}
		return false;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitToast(final String text) throws Exception {
		waitFor(text, new Check() {
			public boolean ok() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The Me tab with the profile loaded. */
	private HomePageActivity meTab(final Map<String, Object> u) throws Exception {
		loggedIn(u);
		context().getSharedPreferences("FirstGuide", Context.MODE_PRIVATE).edit().putBoolean("FirstGuide", false).commit();
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		final HomePageActivity home = follow(load, HomePageActivity.class);
		home.findViewById(R.id.home_tab5).performClick();
		waitFor("the profile", new Check() {
			public boolean ok() {
				return text(home, R.id.personal_name).equals(u.get("fdNickName"));
			}
		});
		return home;
	}

	/** The list row that shows the name (in any page of the screen's pager), its view, or null. */
	private static View row(Activity a, String name) {
		java.util.List<View> all = new java.util.ArrayList<View>();
		collectLists(a.getWindow().getDecorView(), all);
		for (View v : all) {
			ListView lv = (ListView) v;
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				View r = lv.getAdapter().getView(i, null, lv);
				if (texts(r).contains(name)) {
					rowList = lv;
					rowPos = i;
					return r;
				}
			}
		}
		return null;
	}

	private static ListView rowList;
	private static int rowPos;

	private static void collectLists(View v, java.util.List<View> all) {
		if (v instanceof ListView) {
			all.add(v);
		} else if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collectLists(((android.view.ViewGroup) v).getChildAt(i), all);
			}
		}
	}

	private static View waitRow(final Activity a, final String name) throws Exception {
		waitFor(name + "'s row", new Check() {
			public boolean ok() {
				return row(a, name) != null;
			}
		});
		return row(a, name);
	}

	@Test
	public void fansListShowsFansAndFollowsBack() throws Exception {
		Map<String, Object> me = user("13900013101", "pw", "粉主");
		Map<String, Object> friend = user("13900013102", "pw", "互粉甲");
		Map<String, Object> fan = user("13900013103", "pw", "粉丝乙");
		fan.put("fdRemark", "喜欢猫");
		follows(me, friend);
		follows(friend, me);
		follows(fan, me);
		HomePageActivity home = meTab(me);
		assertEquals("2", text(home, R.id.personal_fans));
		home.findViewById(R.id.personal_fans_layout).performClick();
		FansActivity fans = follow(home, FansActivity.class);
		View fanRow = waitRow(fans, "粉丝乙");
		assertTrue(texts(fanRow), texts(fanRow).contains("喜欢猫"));
		assertEquals(View.GONE, row(fans, "互粉甲").findViewById(R.id.fans_itme_add).getVisibility());
		row(fans, "粉丝乙").findViewById(R.id.fans_itme_add).performClick();
		waitToast("您已关注成功");
		assertTrue(follows(me.get("id"), fan.get("id")));
		fans.findViewById(R.id.collection_charity_sale).performClick();
		waitRow(fans, "粉丝乙");
		assertTrue(row(fans, "互粉甲") != null);

		fans.onBackPressed();
		Intent back = shadowOf(fans).getResultIntent();
		assertTrue(back.getBooleanExtra("toupdataView", false));
		shadowOf(home).receiveResult(new Intent(home, FansActivity.class), 1, back);
		final HomePageActivity h = home;
		waitFor("the new attention count", new Check() {
			public boolean ok() {
				return text(h, R.id.personal_attention).equals("2");
			}
		});
	}
}
