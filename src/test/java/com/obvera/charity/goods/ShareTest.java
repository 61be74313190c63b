/*
 * Tests the share sheet that a goods detail, a help page or the about page opens, for the outside
 * services and for an in-app friend. The outside shares are checked through messages logged under
 * the tag "lcc", which logged reads back, and a friend share goes through a friend picker and then
 * a chat that carries the item as a card. shareItem seeds an item and walks from home to the sheet
 * the way a user would, so the sheet gets the same intent the detail screen builds.
 */
package com.obvera.charity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvera.charity.R;
import com.obvera.charity.activity.ChatActivity;
import com.obvera.charity.activity.GoodsDetailActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.ShareActivity;
import com.obvera.charity.activity.friend.ChoiceFriendActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** Sharing an item, a help or a page: Weibo, WeChat, QQ through the stand-ins, and to an in-app friend. */
public class ShareTest extends GoodsAppTest {

	/** The share sheet as the goods detail opens it. */
	private ShareActivity shareItem(String name, String phone) throws Exception {
		// One image is enough to check that the QQ share carries the image's file name.
		List<Object> images = new ArrayList<Object>();
		images.add(Backend.map("fdImageUrl", Backend.FILE_URL + "banner.png"));
		Map<String, Object> seller = user(phone, "pw", name + "卖家");
		server.publish(seller, Backend.map("fdType", "1", "fdSubjectName", name, "fdDescription", name + "的描述",
				"fdPosition", "福建省 厦门市", "fdSalePrice", "15", "fdQuantity", "1", "imglist", images));
		com.obvera.charity.activity.HomePageActivity home = launch();
		final android.widget.LinearLayout list = (android.widget.LinearLayout) home.findViewById(R.id.home_lv_replace_layout);
		final String n = name;
		waitFor("the row", new Check() {
			public boolean ok() {
				return texts(list).contains(n);
			}
		});
		// Every feed row whose text contains the name gets the click, not only the first one.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(name)) {
				list.getChildAt(i).performClick();
			}
		}
		// The detail screen is built from the intent the row click started, so it gets exactly the
		// extras home sends.
		final GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		waitFor("the detail", new Check() {
			public boolean ok() {
				return texts(detail.findViewById(R.id.goods_detail_lv)).contains(n);
			}
		});
		detail.findViewById(R.id.goods_detail_share).performClick();
		return follow(detail, ShareActivity.class);
	}

	/**
	 * The main looper is idled after the click so any toast or started activity is in place when
	 * the caller checks.
	 */
	private static void press(ShareActivity share, String label) {
		button(share.getWindow().getDecorView(), label).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search under v for a TextView whose text equals the label exactly; it returns
	 * the first one found, or null.
	 */
	private static View button(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// The loop runs only when v is a ViewGroup, so a plain view ends the search at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = button(((ViewGroup) v).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Keeps the last matching message rather than the first, so a test that shares twice reads the
	 * latest share; null if none matches.
	 */
	private static String logged(String start) {
		String found = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("lcc")) {
			if (item.msg.startsWith(start)) {
				found = item.msg;
			}
		}
		return found;
	}

	@Test
	public void itemGoesToWeiboWeChatAndQQ() throws Exception {
		ShareActivity share = shareItem("分享测试口琴", "13800008411");
		press(share, "新浪微博");
		// A Weibo share finishes the sheet.
		assertTrue(share.isFinishing());
		String weibo = logged("OnekeyShare SinaWeibo");
		assertTrue(weibo, weibo.contains("分享测试口琴￥15") && weibo.contains("/share/product/"));
		for (String label : new String[] { "微信好友", "朋友圈", "QQ" }) {
			Intent again = share.getIntent();
			// Each service gets a fresh sheet built from the same intent, because the sheet before
			// it has finished.
			share = Robolectric.buildActivity(ShareActivity.class, again).setup().get();
			press(share, label);
			assertTrue(label, share.isFinishing());
			// The "not installed" message for WeChat must not come up for any of the three.
			assertTrue(label, !context().getString(R.string.WXAppNoInstalled).equals(ShadowToast.getTextOfLatestToast()));
		}
		String qq = logged("QQ share");
		// The logged QQ share carries the item name and the file name of its image.
		assertTrue(qq, qq.contains("分享测试口琴") && qq.contains("banner.png"));
		assertTrue(ShadowToast.getTextOfLatestToast() == null || !ShadowToast.getTextOfLatestToast().contains("分享错误"));
	}

	@Test
	public void helpAndAboutPageGoToWeibo() throws Exception {
		// A help page shares its title, details, id and image instead of an item.
		Intent help = new Intent(context(), ShareActivity.class).putExtra("comeActivity", "CharityDetail")
				.putExtra("title", "山区助学").putExtra("detail", "为山区孩子买书").putExtra("charityId", "h42")
				.putExtra("imageurl", Backend.FILE_URL + "banner.png");
		press(Robolectric.buildActivity(ShareActivity.class, help).setup().get(), "新浪微博");
		// The Weibo text is the title, a line break, the details and then the help's share
		// address, which is built from the id h42.
		assertTrue(logged("OnekeyShare SinaWeibo").contains("山区助学\n为山区孩子买书http://share.example:8080/web-app/app/share/help/h42.htm"));
		ShareActivity about = Robolectric.buildActivity(ShareActivity.class,
				new Intent(context(), ShareActivity.class).putExtra("comeActivity", "About")).setup().get();
		// Coming from the about page, the in-app friend option is hidden.
		assertEquals(View.INVISIBLE, about.findViewById(R.id.tv_htyw_friend).getVisibility());
		press(about, "新浪微博");
		// The about page shares only its own page address.
		assertTrue(logged("OnekeyShare SinaWeibo").endsWith("/share/about.htm"));
	}

	@Test
	public void itemGoesToAFriendAsAChatCard() throws Exception {
		Map<String, Object> me = user("13800008401", "pw", "分享者");
		Map<String, Object> friend = user("13800008402", "pw", "收分享的朋友");
		// Follows in both directions make the two users friends in the list the picker shows.
		server.table("follows").add(Backend.map("userId", me.get("id"), "followId", friend.get("id")));
		server.table("follows").add(Backend.map("userId", friend.get("id"), "followId", me.get("id")));
		// The sharer is logged in first; without a login the friend option asks for one, as the
		// last test shows.
		loggedIn(me);
		ShareActivity share = shareItem("分享给朋友的风筝", "13800008412");
		press(share, "互通好友");
		// The friend option starts the picker for a result instead of sharing at once.
		ShadowActivity.IntentForResult pick = shadowOf(share).getNextStartedActivityForResult();
		assertEquals(ChoiceFriendActivity.class.getName(), pick.intent.getComponent().getClassName());
		final ChoiceFriendActivity choice = Robolectric.buildActivity(ChoiceFriendActivity.class, pick.intent).setup().get();
		final ListView friends = (ListView) choice.findViewById(R.id.listView);
		waitFor("the friends", new Check() {
			public boolean ok() {
				return rows(friends).contains("收分享的朋友");
			}
		});
		// rowOf gives the whole row text, so tap gets an exact row label and not just a part of
		// one.
		tap(friends, rowOf(friends, "收分享的朋友"));
		assertTrue(choice.isFinishing());
		shadowOf(share).receiveResult(pick.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		// peek leaves the chat intent on the queue, so follow below can still open the screen from
		// it.
		Intent chat = shadowOf(share).peekNextStartedActivity();
		assertEquals(friend.get("id"), chat.getStringExtra("userId"));
		// ChatContent is a JSON object whose description is expected to be the item name.
		assertEquals("分享给朋友的风筝", new JSONObject(chat.getStringExtra("ChatContent")).getString("description"));
		ChatActivity open = follow(share, ChatActivity.class);
		assertTrue(((TextView) open.findViewById(R.id.chat_card)).getText().toString().contains("分享给朋友的风筝"));
		assertTrue(share.isFinishing());
	}

	@Test
	public void visitorIsAskedToLogInBeforeSharingToAFriend() throws Exception {
		ShareActivity share = shareItem("访客分享的毽子", "13800008413");
		press(share, "互通好友");
		// A visitor gets a dialog first, and its positive button leads to the login screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Returns the first row that contains part, trimmed; when no row does, part itself is
	 * returned.
	 */
	private static String rowOf(ListView lv, String part) {
		for (String row : rows(lv).split("\n")) {
			if (row.contains(part)) {
				return row.trim();
			}
		}
		return part;
	}
}
