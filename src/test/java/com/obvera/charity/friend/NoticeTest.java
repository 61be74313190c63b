/*
 * Exercises the notices screen reached from the friends tab's header. request seeds a pending
 * friend request notice (type "2", check status "1") into the notices table. The first test
 * refuses the request, checks that the row loses its options and no friendship forms, opens the
 * sender's page from the row, then clears the list through a confirm dialog. The second test
 * checks that searching for an existing friend hides the add button on that result.
 */
package com.obvera.charity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obvera.charity.R;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.friend.AddFriendActivity;
import com.obvera.charity.activity.friend.NoticeActivity;
import com.obvera.charity.activity.my.MyPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Backend;

/** The notices: refuse a request, open what a notice is about, clear them; and the rules of requests. */
public class NoticeTest extends FriendBase {

	static Map<String, Object> request(Map<String, Object> from, Map<String, Object> to) {
		// The receiver, sender and text are what the notices screen lists. fdCheckStatus "1" is
		// the pending state that the refuse button acts on.
		Map<String, Object> n = Backend.map("id", Backend.newId(), "receiver", to.get("id"), "fdNotifyType", "2", "fdSender",
				from.get("id"), "fdCheckStatus", "1", "fdCreateTime", String.valueOf(System.currentTimeMillis()), "fdName",
				"请求添加您为好友：你好");
		server.table("notices").add(n);
		return n;
	}

	static NoticeActivity notices(HomePageActivity home) throws Exception {
		home.findViewById(R.id.headview_notice_layout).performClick();
		return follow(home, NoticeActivity.class);
	}

	static void shows(final ListView l, final String s) throws Exception {
		waitFor(s, new Check() {
			public boolean ok() {
				return texts(l).contains(s);
			}
		});
	}

	@Test
	public void refusedRequestOpenedSenderAndClearedList() throws Exception {
		Map<String, Object> me = someone("收通知的人");
		Map<String, Object> b = someone("陌生人");
		request(b, me);
		NoticeActivity notices = notices(friendsTab(me));
		final ListView rows = (ListView) notices.findViewById(R.id.pull_list);
		shows(rows, "请求添加您为好友：你好");
		// Refuses through the button in the first and only row.
		rows.getChildAt(0).findViewById(R.id.notice_refuse).performClick();
		waitFor("the answer", new Check() {
			public boolean ok() {
				return "已拒绝".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After refusing, the row should show the sender's name with its option area hidden.
		shows(rows, "陌生人");
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.notice_option).getVisibility());
		assertFalse(AddFriendTest.isFriend(me, b));
		// Clicking the row should start MyPageActivity for the sender, passing the sender's id as
		// "userId".
		shadowOf(rows).performItemClick(0);
		Intent page = shadowOf(notices).getNextStartedActivity();
		assertEquals(MyPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(b.get("id"), page.getStringExtra("userId"));

		notices.findViewById(R.id.actionbar_last_Tv).performClick();
		// Clearing asks for confirmation in a dialog, and dialog_sure accepts it.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
		waitFor("the list cleared", new Check() {
			public boolean ok() {
				// Both the success toast and an empty adapter are required.
				return "清空成功".equals(ShadowToast.getTextOfLatestToast()) && rows.getCount() == 0;
			}
		});
	}

	@Test
	public void aFriendFoundBySearchCannotBeAddedAgain() throws Exception {
		Map<String, Object> me = someone("规则甲");
		final Map<String, Object> b = someone("规则乙" + seq);
		befriend(me, b);
		loggedIn(me);
		// Built with an empty Intent, so the screen starts without any extras.
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class, new Intent()).setup().get();
		((EditText) add.findViewById(R.id.addfriend_input)).setText((String) b.get("fdNickName"));
		add.findViewById(R.id.addfreind_image_search).performClick();
		final ListView found = (ListView) add.findViewById(R.id.addfriend_lv);
		shows(found, (String) b.get("fdNickName"));
		// The add button may be hidden only after the row appears, so the test waits separately
		// for it to be GONE.
		waitFor("the friend list", new Check() {
			public boolean ok() {
				return found.getChildAt(0).findViewById(R.id.toaddfriend).getVisibility() == View.GONE;
			}
		});
	}
}
