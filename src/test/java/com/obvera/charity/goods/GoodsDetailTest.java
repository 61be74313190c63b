/*
 * Checks the goods detail screen as a user reaches it from the home page lists. Each test seeds
 * users, items, helps, comments or favourites on the in-test server and opens the item through
 * open. open launches, finds the row, clicks it and builds the detail from the intent home
 * started. Each test then presses the detail's buttons and checks what the screen shows, which
 * activity it starts with what extras, and which rows the server tables gain or lose. toast,
 * confirm and waitToast run the main looper so toasts and dialogs exist before they are read or
 * clicked.
 */
package com.obvera.charity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvera.charity.R;
import com.obvera.charity.activity.ChatActivity;
import com.obvera.charity.activity.GoodsDetailActivity;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.PhotoActivity;
import com.obvera.charity.activity.ReportActivity;
import com.obvera.charity.activity.love.CharityDetaliActivity;
import com.obvera.charity.activity.my.MyPageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** Goods detail, reached from the home feed: the item, favourites, comments, reports, seller, charity, photos. */
public class GoodsDetailTest extends GoodsAppTest {

	/** Opens the item's detail from its row in the home feed. */
	private GoodsDetailActivity open(final String name, boolean charity) throws Exception {
		return open(name, charity, null);
	}

	/** Opens the item from the home list; an item given as offSale is taken off sale once the list shows it. */
	private GoodsDetailActivity open(final String name, boolean charity, Map<String, Object> offSale) throws Exception {
		final HomePageActivity home = launch();
		// For charity items the charity-sale tab is clicked before waiting, so its list is the one
		// that fills with the row.
		final LinearLayout list = (LinearLayout) home.findViewById(charity ? R.id.home_lv_charity_layout : R.id.home_lv_replace_layout);
		if (charity) {
			home.findViewById(R.id.home_charity_sale).performClick();
		}
		waitFor("the row", new Check() {
			public boolean ok() {
				return texts(list).contains(name);
			}
		});
		// Changing the stored map after the list has rendered means the list still shows the item
		// while the detail loads the changed status.
		if (offSale != null) {
			offSale.put("fdStatus", "3");
		}
		// If several rows matched, each would start an activity, and only the first intent is used
		// below.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(name)) {
				list.getChildAt(i).performClick();
			}
		}
		// The detail is built from the intent home started, since Robolectric does not launch it
		// by itself.
		final GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		waitFor("the detail", new Check() {
			public boolean ok() {
				return texts(detail.findViewById(R.id.goods_detail_lv)).contains(name);
			}
		});
		return detail;
	}

	/**
	 * Idles the main looper first so a toast posted from a callback exists before it is read.
	 */
	private static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static void confirm() {
		shadowOf(Looper.getMainLooper()).idle();
		// Clicks the positive button of the latest dialog, then idles again so the work the click
		// posts has run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitToast(final String text) throws Exception {
		waitFor(text, new Check() {
			public boolean ok() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void showsTheExchangeItemCountsTheVisitAndCallsTheSeller() throws Exception {
		Map<String, Object> seller = user("13800008301", "pw", "详情卖家");
		final Map<String, Object> item = item(seller, "1", "详情测试吉他", "福建省 厦门市 思明区");
		// Set before the detail opens; the test later expects the phone button to call the
		// seller's number.
		item.put("fdShowTel", "1");
		GoodsDetailActivity detail = open("详情测试吉他", false);
		String shown = texts(detail.findViewById(R.id.goods_detail_lv));
		assertTrue(shown, shown.contains("书") && shown.contains("￥10") && shown.contains("福建省 厦门市 思明区")
				&& shown.contains("详情卖家") && shown.contains("库存：1"));
		// Opening the detail must make the server record one visit, which shows as fdViewCount "1"
		// on the stored item map.
		waitFor("the visit", new Check() {
			public boolean ok() {
				return "1".equals(item.get("fdViewCount"));
			}
		});
		detail.findViewById(R.id.goods_detail_phone).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800008301", call.getDataString());
		assertEquals(View.GONE, detail.findViewById(R.id.goods_detail_buy).getVisibility());
	}

	@Test
	public void favouriteAndUnfavourite() throws Exception {
		Map<String, Object> me = user("13800008302", "pw", "收藏者");
		final Map<String, Object> item = item(user("13800008303", "pw", "收藏卖家"), "2", "收藏测试花瓶", "福建省 厦门市");
		loggedIn(me);
		final GoodsDetailActivity detail = open("收藏测试花瓶", true);
		final TextView count = (TextView) detail.findViewById(R.id.goods_detail_collection_tv);
		// Both the on-screen count and the server's favorites table are checked after each click,
		// so a toast alone cannot pass the test.
		detail.findViewById(R.id.goods_detail_collection).performClick();
		waitToast("收藏成功");
		assertEquals("1", count.getText().toString().trim());
		assertTrue(favourite(me, item));
		detail.findViewById(R.id.goods_detail_collection).performClick();
		waitToast("取消收藏成功");
		assertEquals("0", count.getText().toString().trim());
		assertFalse(favourite(me, item));
	}

	@Test
	public void visitorIsAskedToLogInAndSeesHisFavouriteAfterwards() throws Exception {
		Map<String, Object> me = user("13800008304", "pw", "后登录者");
		List<Object> images = new ArrayList<Object>();
		// A single image, so the carousel checked below must hold exactly one page.
		images.add(Backend.map("fdImageUrl", Backend.FILE_URL + "banner.png"));
		Map<String, Object> item = server.publish(user("13800008305", "pw", "登录卖家"), Backend.map("fdType", "1",
				"fdSubjectName", "登录测试台灯", "fdDescription", "登录测试台灯", "fdPosition", "福建省 厦门市", "fdSalePrice", "10", "fdQuantity", "1", "imglist", images));
		// The favourite exists before login, so the detail can show it only after it reloads as
		// this user.
		server.table("favorites").add(Backend.map("userId", me.get("id"), "objectId", item.get("id"), "type", "1"));
		final GoodsDetailActivity detail = open("登录测试台灯", false);
		detail.findViewById(R.id.goods_detail_collection).performClick();
		// As a visitor, the favourite click brings up a dialog; confirming it starts the login
		// screen for a result.
		confirm();
		org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		loggedIn(me);
		// Passes setTaken the user's id and the stored tokenValue joined by a comma, so requests
		// after login are made as this user.
		com.ab.http.AbHttpUtil.getInstance(context()).setTaken(me.get("id") + "," + com.obvera.charity.util.SharedUtil.getString(context(), "tokenValue"));
		// The login result is handed to the detail by hand, with code 41 and loginmark set to
		// true.
		shadowOf(detail).receiveResult(login.intent, 41, new Intent().putExtra("loginmark", true));
		waitFor("the favourite state", new Check() {
			public boolean ok() {
				// The icon's drawable resource shows the favourite state; collection_icon_sc is
				// the one the seeded row should produce.
				return shadowOf(((android.widget.ImageView) detail.findViewById(R.id.goods_collection_icon)).getDrawable())
						.getCreatedFromResId() == R.drawable.collection_icon_sc;
			}
		});
		ViewPager carousel = (ViewPager) ((ViewGroup) detail.findViewById(R.id.goods_detail_pager)).getChildAt(0);
		assertEquals(1, carousel.getAdapter().getCount());
		// The click now unfavours, which shows that the state loaded after login is the favourited
		// one.
		detail.findViewById(R.id.goods_detail_collection).performClick();
		waitToast("取消收藏成功");
	}

	@Test
	public void commentAndReply() throws Exception {
		Map<String, Object> seller = user("13800008306", "pw", "评论卖家");
		Map<String, Object> item = item(seller, "1", "评论测试书柜", "福建省 厦门市");
		// A top-level comment by the seller, marked by an empty commentedUserId and
		// commentedUserName.
		server.table("comments").add(Backend.map("id", Backend.newId(), "productId", item.get("id"), "fdUserId", seller.get("id"),
				"nickName", "评论卖家", "fdDateTime", String.valueOf(System.currentTimeMillis()), "fdContent", "欢迎来问",
				"commentedUserId", "", "commentedUserName", ""));
		loggedIn(user("13800008307", "pw", "评论买家"));
		final GoodsDetailActivity detail = open("评论测试书柜", false);
		final ListView lv = (ListView) detail.findViewById(R.id.goods_detail_lv);
		waitFor("the seller's comment", new Check() {
			public boolean ok() {
				return rows(lv).contains("欢迎来问");
			}
		});
		comment(detail, "能便宜吗");
		waitFor("my comment", new Check() {
			public boolean ok() {
				return rows(lv).contains("能便宜吗");
			}
		});
		// Tapping the seller's comment row opens the comment box for a reply; send then appends
		// the text to it.
		tap(lv, rowText(lv, "欢迎来问"));
		send("周末可以看吗");
		waitFor("my reply", new Check() {
			public boolean ok() {
				// The reply row carries the reply-to prefix with the seller's nickname.
				return rows(lv).contains("回复 @评论卖家:") && rows(lv).contains("周末可以看吗");
			}
		});
		// Three comments are expected: the seeded one, the new comment and the reply.
		assertEquals("3", texts(detail.findViewById(R.id.goods_detail_comment_tv)).trim());
		// The reply is the last row the server added, and its commentedUserId must be the seller's
		// id.
		Map<String, Object> reply = server.table("comments").get(server.table("comments").size() - 1);
		assertEquals("周末可以看吗", reply.get("fdContent"));
		assertEquals(seller.get("id"), reply.get("commentedUserId"));
	}

	@Test
	public void deleteOwnCommentAndReportAnothers() throws Exception {
		Map<String, Object> seller = user("13800008308", "pw", "删评卖家");
		Map<String, Object> me = user("13800008309", "pw", "删评买家");
		Map<String, Object> item = item(seller, "1", "删评测试椅子", "福建省 厦门市");
		// One comment from each user, with content built from the nickname, so the two rows can be
		// told apart by their text.
		for (Map<String, Object> u : new Map[] { seller, me }) {
			server.table("comments").add(Backend.map("id", Backend.newId(), "productId", item.get("id"), "fdUserId", u.get("id"),
					"nickName", u.get("fdNickName"), "fdDateTime", String.valueOf(System.currentTimeMillis()),
					"fdContent", u.get("fdNickName") + "说的话", "commentedUserId", "", "commentedUserName", ""));
		}
		loggedIn(me);
		final GoodsDetailActivity detail = open("删评测试椅子", false);
		final ListView lv = (ListView) detail.findViewById(R.id.goods_detail_lv);
		waitFor("the comments", new Check() {
			public boolean ok() {
				return rows(lv).contains("删评卖家说的话") && rows(lv).contains("删评买家说的话");
			}
		});
		// The row view is taken from the adapter so its report button can be clicked directly
		// below.
		int others = position(lv, "删评卖家说的话");
		View othersRow = lv.getAdapter().getView(others, null, lv);
		// The latest dialog is kept so the check below can tell whether the long press opened a
		// new one; a long press on someone else's comment must open none.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// The listener is called directly instead of through touch events, with the position
		// passed as the id.
		lv.getOnItemLongClickListener().onItemLongClick(lv, othersRow, others, others);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("no delete for another's comment", before == ShadowAlertDialog.getLatestAlertDialog());
		othersRow.findViewById(R.id.comment_item_report).performClick();
		// The report asks for confirmation first, and the saved report's kind must be comment.
		confirm();
		waitToast("举报成功");
		Map<String, Object> report = server.table("reports").get(server.table("reports").size() - 1);
		assertEquals("comment", report.get("kind"));
		int mine = position(lv, "删评买家说的话");
		// A long press on one's own comment opens a delete dialog, which is confirmed here.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(mine, null, lv), mine, mine);
		confirm();
		waitToast("评论删除成功");
		waitFor("the list without it", new Check() {
			public boolean ok() {
				return rows(lv).contains("删评卖家说的话") && !rows(lv).contains("删评买家说的话");
			}
		});
	}

	@Test
	public void reportTheItem() throws Exception {
		Map<String, Object> item = item(user("13800008310", "pw", "被举报卖家"), "1", "举报测试假货", "福建省 厦门市");
		loggedIn(user("13800008311", "pw", "举报者"));
		GoodsDetailActivity detail = open("举报测试假货", false);
		detail.findViewById(R.id.actionbar_last_Tv).performClick();
		ReportActivity report = follow(detail, ReportActivity.class);
		// Submitting with nothing chosen must only show a toast; a reason is then picked and the
		// report submitted again.
		report.findViewById(R.id.report_product).performClick();
		assertEquals("请选中一个举报内容", toast());
		tap((ListView) report.findViewById(R.id.report_lv), "疑似诈骗");
		report.findViewById(R.id.report_product).performClick();
		waitToast("举报成功");
		// A successful report closes the report screen.
		assertTrue(report.isFinishing());
		Map<String, Object> saved = server.table("reports").get(server.table("reports").size() - 1);
		// The saved report points at the item by objectId and keeps the chosen reason text as
		// content.
		assertEquals(item.get("id"), saved.get("objectId"));
		assertEquals("疑似诈骗", saved.get("content"));
	}

	@Test
	public void chatWithTheSellerCarriesTheGoodsCard() throws Exception {
		Map<String, Object> seller = user("13800008312", "pw", "聊天卖家");
		item(seller, "1", "聊天测试相机", "福建省 厦门市").put("fdShowTel", "1");
		loggedIn(user("13800008313", "pw", "聊天买家"));
		final GoodsDetailActivity detail = open("聊天测试相机", false);
		detail.findViewById(R.id.goods_detail_chat).performClick();
		waitFor("the chat", new Check() {
			public boolean ok() {
				// The chat may start from a callback, so the wait peeks without consuming the
				// intent, leaving it for follow below.
				Intent next = shadowOf(detail).peekNextStartedActivity();
				return next != null && next.getComponent().getClassName().equals(ChatActivity.class.getName());
			}
		});
		Intent intent = shadowOf(detail).peekNextStartedActivity();
		assertEquals(seller.get("id"), intent.getStringExtra("userId"));
		assertEquals("聊天买家", intent.getStringExtra("MYNAME"));
		// ChatContent is a JSON string whose description holds the item's name.
		assertEquals("聊天测试相机", new JSONObject(intent.getStringExtra("ChatContent")).getString("description"));
		ChatActivity chat = follow(detail, ChatActivity.class);
		// The chat screen shows a goods card built from that content, with the item's name and
		// price.
		String card = ((TextView) chat.findViewById(R.id.chat_card)).getText().toString();
		assertTrue(card, card.contains("聊天测试相机") && card.contains("￥10"));
	}

	@Test
	public void charitySaleOpensItsCharityAndTheSellersPage() throws Exception {
		Map<String, Object> seller = user("13800008314", "pw", "义卖卖家");
		Map<String, Object> help = Backend.map("id", Backend.newId(), "fdSubjectName", "山区助学");
		server.table("helps").add(help);
		// fdObjctId ties the sale to the help; the detail must show that help's name in
		// goods_detail_who and open it on click.
		item(seller, "2", "助学义卖画册", "福建省 厦门市").put("fdObjctId", help.get("id"));
		loggedIn(user("13800008315", "pw", "看画册的人"));
		GoodsDetailActivity detail = open("助学义卖画册", true);
		TextView who = (TextView) detail.findViewById(R.id.goods_detail_who);
		assertEquals("山区助学", who.getText().toString());
		who.performClick();
		Intent charity = shadowOf(detail).getNextStartedActivity();
		assertEquals(CharityDetaliActivity.class.getName(), charity.getComponent().getClassName());
		assertEquals(help.get("id"), charity.getStringExtra("charityId"));
		detail.findViewById(R.id.goods_detail_head).performClick();
		Intent page = shadowOf(detail).getNextStartedActivity();
		assertEquals(MyPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(seller.get("id"), page.getStringExtra("userId"));
		// The lookup defaults ismyself to true, so only an explicit false passes.
		assertFalse(page.getBooleanExtra("ismyself", true));
	}

	@Test
	public void aSaleTakenOffMeanwhileShowsItsCharityButNoBuyButton() throws Exception {
		Map<String, Object> seller = user("13800008319", "pw", "下架卖家");
		Map<String, Object> help = Backend.map("id", Backend.newId(), "fdSubjectName", "旧书助学");
		server.table("helps").add(help);
		Map<String, Object> p = item(seller, "2", "刚下架的台灯", "福建省 厦门市");
		p.put("fdObjctId", help.get("id"));
		loggedIn(user("13800008320", "pw", "晚来的买家"));
		// p is handed to open so that its status changes only after the home list has shown it.
		GoodsDetailActivity detail = open("刚下架的台灯", true, p);
		assertEquals(View.GONE, detail.findViewById(R.id.goods_detail_buy).getVisibility());
		// Even with the buy button hidden, the detail still names the linked help.
		assertEquals("旧书助学", ((TextView) detail.findViewById(R.id.goods_detail_who)).getText().toString());
	}

	@Test
	public void photosOpenFullScreen() throws Exception {
		List<Object> images = new ArrayList<Object>();
		images.add(Backend.map("fdImageUrl", Backend.FILE_URL + "banner.png"));
		images.add(Backend.map("fdImageUrl", Backend.FILE_URL + "category.png"));
		server.publish(user("13800008316", "pw", "照片卖家"), Backend.map("fdType", "1", "fdSubjectName", "照片测试书包",
				"fdDescription", "照片测试书包", "fdPosition", "福建省 厦门市", "fdSalePrice", "10", "fdQuantity", "1", "imglist", images));
		GoodsDetailActivity detail = open("照片测试书包", false);
		// The carousel is the pager at child 0 of the detail's pager container, with one page per
		// image.
		ViewPager carousel = (ViewPager) ((ViewGroup) detail.findViewById(R.id.goods_detail_pager)).getChildAt(0);
		assertEquals(2, carousel.getAdapter().getCount());
		// Tapping the first image opens the photos full screen, starting at index 0.
		carousel.getChildAt(0).findViewById(R.id.mPlayImage).performClick();
		PhotoActivity photos = follow(detail, PhotoActivity.class);
		ViewPager pager = (ViewPager) photos.findViewById(R.id.iv_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// A single tap on a photo must close the photo screen.
		tapPhoto(pager.getChildAt(0).findViewById(R.id.vt_photoview));
		assertTrue(photos.isFinishing());
	}

	private static void tapPhoto(View photo) {
		// Down and up at the same point 10 ms apart make a tap; idling the looper 500 ms lets
		// delayed tap handling run before the test checks the result.
		long t = android.os.SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
	}

	private static boolean favourite(Map<String, Object> user, Map<String, Object> item) {
		// True when any favorites row links this user's id to the item's id; the row's type is not
		// checked.
		for (Map<String, Object> f : server.table("favorites")) {
			if (f.get("userId").equals(user.get("id")) && f.get("objectId").equals(item.get("id"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the index of the first row whose rendered text contains the text, and fails the test
	 * if none does.
	 */
	private static int position(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (texts(lv.getAdapter().getView(i, null, lv)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError(text);
	}

	private static String rowText(ListView lv, String part) {
		// Gives the full row text, in the form tap compares, for a fragment of it.
		return texts(lv.getAdapter().getView(position(lv, part), null, lv)).trim().replace('\n', ' ');
	}
}
