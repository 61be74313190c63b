/*
 * Tests following and fans on the Me tab lists, on someone else's page and in a private chat,
 * checking both the screens and the "follows" table of the backend fixture. A row of that table
 * holds userId and followId, and the private follows helper looks one up. Rows are found by
 * building each adapter row with getView across every ListView under the window, so lists on pages
 * of a pager are searched too, and row leaves the matching list and position in two static fields
 * that page then uses for a real item click.
 */
package com.obvera.charity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.obvera.charity.R;
import com.obvera.charity.activity.ChatActivity;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.my.FansActivity;
import com.obvera.charity.activity.my.MyPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;


/** Follows and fans: the lists, following back, someone's page, deleting a friend, a private message. */
public class FollowTest extends MyAppTest {

	/**
	 * True only when a row with userId a and followId b is in the table, so each direction of a
	 * friendship is checked on its own.
	 */
	private static boolean follows(Object a, Object b) {
		for (Map<String, Object> f : server.table("follows")) {
			if (f.get("userId").equals(a) && f.get("followId").equals(b)) {
				return true;
			}
		}
		return false;
	}

	/** The list row that shows the name (in any page of the screen's pager), its view, or null. */
	private static View row(Activity a, String name) {
		java.util.List<View> all = new java.util.ArrayList<View>();
		// All lists under the window are gathered first, including lists on pager pages that may
		// not be on screen.
		collectLists(a.getWindow().getDecorView(), all);
		for (View v : all) {
			ListView lv = (ListView) v;
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				// Each row is built fresh from the adapter, so the view returned is a new view and
				// not the one the list shows.
				View r = lv.getAdapter().getView(i, null, lv);
				if (texts(r).contains(name)) {
					// Leaves the list and position of the match for page, which clicks that item;
					// a later call to row overwrites them.
					rowList = lv;
					rowPos = i;
					return r;
				}
			}
		}
		return null;
	}

	/**
	 * Static and shared by row and page, so they hold the last match across tests until row sets
	 * them again.
	 */
	private static ListView rowList;
	private static int rowPos;

	private static void collectLists(View v, java.util.List<View> all) {
		// A ListView is collected without looking inside it, since its rows come from its adapter.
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
		// Builds the row once more after the wait, so the caller gets a fresh view.
		return row(a, name);
	}

	@Test
	public void fansListShowsFansAndFollowsBack() throws Exception {
		Map<String, Object> me = user("13900013101", "pw", "粉主");
		Map<String, Object> friend = user("13900013102", "pw", "互粉甲");
		Map<String, Object> fan = user("13900013103", "pw", "粉丝乙");
		fan.put("fdRemark", "喜欢猫");
		// The follows are seeded before home is launched, so the Me tab counts start from them.
		follows(me, friend);
		follows(friend, me);
		follows(fan, me);
		HomePageActivity home = meTab(me);
		// friend and fan both follow me, so there are two fans.
		assertEquals("2", text(home, R.id.personal_fans));
		home.findViewById(R.id.personal_fans_layout).performClick();
		FansActivity fans = follow(home, FansActivity.class);
		View fanRow = waitRow(fans, "粉丝乙");
		// A fan's row shows their fdRemark.
		assertTrue(texts(fanRow), texts(fanRow).contains("喜欢猫"));
		// Someone who already follows back has no add button.
		assertEquals(View.GONE, row(fans, "互粉甲").findViewById(R.id.fans_itme_add).getVisibility());
		row(fans, "粉丝乙").findViewById(R.id.fans_itme_add).performClick();
		waitToast("您已关注成功");
		// Following back writes the me → fan direction into the table.
		assertTrue(follows(me.get("id"), fan.get("id")));
		// Now that me follows friend and fan, the list this opens shows both of them.
		fans.findViewById(R.id.collection_charity_sale).performClick();
		waitRow(fans, "粉丝乙");
		assertTrue(row(fans, "互粉甲") != null);

		fans.onBackPressed();
		Intent back = shadowOf(fans).getResultIntent();
		// Going back marks the result so home knows to refresh its counts.
		assertTrue(back.getBooleanExtra("toupdataView", false));
		// Delivers the result with request code 1 as an intent for FansActivity, the way home
		// would receive it.
		shadowOf(home).receiveResult(new Intent(home, FansActivity.class), 1, back);
		final HomePageActivity h = home;
		waitFor("the new attention count", new Check() {
			public boolean ok() {
				// Following fan back brings me's attention count to two: friend and fan.
				return text(h, R.id.personal_attention).equals("2");
			}
		});
	}

	/** Someone's page, opened from one of my lists on the Me tab (entry: the fans or the attention count). */
	private MyPageActivity page(Map<String, Object> me, int entry, final String name) throws Exception {
		HomePageActivity home = meTab(me);
		home.findViewById(entry).performClick();
		FansActivity fans = follow(home, FansActivity.class);
		View r = waitRow(fans, name);
		// Goes through the list's item click, using the list and position that waitRow's row call
		// left, so the screen's own click listener opens the page.
		rowList.performItemClick(r, rowPos, 0);
		final MyPageActivity page = follow(fans, MyPageActivity.class);
		waitFor("the page", new Check() {
			public boolean ok() {
				return text(page, R.id.mypage_name).equals(name);
			}
		});
		return page;
	}

	@Test
	public void someonesPageFollowsAndUnfollows() throws Exception {
		Map<String, Object> me = user("13900013111", "pw", "访客");
		final Map<String, Object> star = user("13900013112", "pw", "明星");
		loggedIn(me);
		// as a contributor's row opens it (ContributorActivity)
		Intent open = new Intent(context(), MyPageActivity.class).putExtra("userId", (String) star.get("id")).putExtra("ismyself", false);
		final MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class, open).setup().get();
		waitFor("the page", new Check() {
			public boolean ok() {
				return text(page, R.id.mypage_name).equals("明星");
			}
		});
		assertEquals(View.VISIBLE, page.findViewById(R.id.mypage_message_layout).getVisibility());
		// For someone not yet followed, the message area shows, and the add row and the more
		// button stay hidden.
		assertEquals(View.GONE, page.findViewById(R.id.mypage_addrl).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.iv_pager_more).getVisibility());
		assertEquals("0", text(page, R.id.mypage_fans));
		// The same button follows and then unfollows, and the fans count follows the table each
		// time.
		page.findViewById(R.id.mypage_attention_btn).performClick();
		waitToast("您已关注成功");
		waitFor("the fans count", new Check() {
			public boolean ok() {
				return text(page, R.id.mypage_fans).equals("1");
			}
		});
		assertTrue(follows(me.get("id"), star.get("id")));
		page.findViewById(R.id.mypage_attention_btn).performClick();
		waitToast("取消关注成功");
		waitFor("the fans count", new Check() {
			public boolean ok() {
				return text(page, R.id.mypage_fans).equals("0");
			}
		});
		assertFalse(follows(me.get("id"), star.get("id")));
		page.findViewById(R.id.mypage_back).performClick();
		// Leaving the page reports that the follow state changed.
		assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("isCHangeAttention", false));
	}

	@Test
	public void deletingAFriendUnfollowsBothWaysAndClearsTheChat() throws Exception {
		Map<String, Object> me = user("13900013121", "pw", "老友甲");
		Map<String, Object> pal = user("13900013122", "pw", "老友乙");
		follows(me, pal);
		follows(pal, me);
		// Sends a message to pal first, so there is a chat that deleting the friend must clear.
		EMMessage hello = EMMessage.createSendMessage(EMMessage.Type.TXT);
		hello.addBody(new TextMessageBody("你好"));
		hello.setReceipt((String) pal.get("id"));
		EMChatManager.getInstance().sendMessage(hello, null);
		// Reached from the attention list, since me follows pal.
		final MyPageActivity page = page(me, R.id.personal_attention_layout, "老友乙");
		final View more = page.findViewById(R.id.iv_pager_more);
		// The more button shows once the page knows the two are friends.
		waitFor("the more button", new Check() {
			public boolean ok() {
				return more.getVisibility() == View.VISIBLE;
			}
		});
		more.performClick();
		PopupWindow pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.tv_pop_more).performClick();
		// The delete needs the confirmation dialog's sure button.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_sure).performClick();
		waitToast("删除好友成功");
		assertFalse(follows(me.get("id"), pal.get("id")));
		// Deleting a friend removes both directions, not only me → pal.
		assertFalse(follows(pal.get("id"), me.get("id")));
		// The conversation with pal is left with no messages.
		assertEquals(0, EMChatManager.getInstance().getConversation((String) pal.get("id")).getAllMessages().size());
	}

	@Test
	public void privateMessageReachesTheOther() throws Exception {
		Map<String, Object> me = user("13900013131", "pw", "写信人");
		final Map<String, Object> pen = user("13900013132", "pw", "收信人");
		// Only pen follows me, so pen is reached through the fans list.
		follows(pen, me);
		MyPageActivity page = page(me, R.id.personal_fans_layout, "收信人");
		page.findViewById(R.id.mypage_message_btn).performClick();
		ChatActivity chat = follow(page, ChatActivity.class);
		((EditText) chat.findViewById(R.id.chat_input)).setText("周末一起做义工吗");
		chat.findViewById(R.id.chat_send).performClick();
		waitFor("the message at the other end", new Check() {
			public boolean ok() {
				// server.inbox is keyed by the receiver's id; String.valueOf turns a missing entry
				// into "null" instead of failing.
				return String.valueOf(server.inbox.get(pen.get("id"))).contains("周末一起做义工吗");
			}
		});
		// The sent message also shows in the sender's own chat list.
		assertTrue(texts(chat.findViewById(R.id.chat_list)), texts(chat.findViewById(R.id.chat_list)).contains("周末一起做义工吗"));
	}

	@Test
	public void aVisitorIsSentToLoginToFollowOrWrite() throws Exception {
		Map<String, Object> host = user("13900013141", "pw", "主人");
		// as a help's linked person opens it (CharityDetaliActivity), for a visitor too
		Intent open = new Intent(context(), MyPageActivity.class).putExtra("userId", (String) host.get("id")).putExtra("ismyself", false);
		final MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class, open).setup().get();
		waitFor("the page", new Check() {
			public boolean ok() {
				return text(page, R.id.mypage_name).equals("主人");
			}
		});
		// Opening the page as a visitor starts nothing by itself.
		assertEquals(null, shadowOf(page).peekNextStartedActivity());
		page.findViewById(R.id.mypage_message_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The message button shows this toast and starts a screen for a result, with request code
		// 709.
		assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(709, shadowOf(page).getNextStartedActivityForResult().requestCode);
		page.findViewById(R.id.mypage_attention_btn).performClick();
		// The follow button reaches the login screen through background work, so this waits for
		// it.
		waitFor("the login screen", new Check() {
			public boolean ok() {
				return shadowOf(page).peekNextStartedActivityForResult() != null;
			}
		});
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// No follow row with the host's id was written.
		assertTrue(server.table("follows").toString(), !String.valueOf(server.table("follows")).contains((String) host.get("id")));
	}
}
