/*
 * Tests the charity screens against the in-process Backend from AppTest. Each test seeds users,
 * helps, contributions, comments or favourites straight into server tables, then reaches the
 * screens through home() or a direct activity intent. It clicks views, uses waitFor until replies
 * have been drawn, and asserts on shown text, started intents, toasts and the server rows. Helpers
 * such as help, contribute, openFromTab, search and shown are shared by the tests. Because the
 * server keeps its data across tests, each test uses its own phone numbers and help names.
 */
package com.obvera.charity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.LoadActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.PhotoActivity;
import com.obvera.charity.activity.ShareActivity;
import com.obvera.charity.activity.WebViewActivity;
import com.obvera.charity.activity.friend.ChoiceFriendActivity;
import com.obvera.charity.activity.love.CharityDetaliActivity;
import com.obvera.charity.activity.love.CharitySearchActivity;
import com.obvera.charity.activity.love.ContributorActivity;
import com.obvera.charity.activity.my.CertificationActivity;
import com.obvera.charity.activity.my.DonationActivity;
import com.obvera.charity.activity.my.MyPageActivity;
import com.obvera.charity.activity.send.SendActivity;
import com.obvera.charity.bean.FriendInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import backend.Backend;

/** The charity jobs: the charity tab, help search, help detail, publishing helps, my fundraising. */
public class CharityTest extends AccountSteps {

	/** A help as publishing it leaves it once the reviewer has passed it (fdStatus 2). */
	static Map<String, Object> help(Map<String, Object> owner, String name, String amount) throws Exception {
		// The 2 ms pause gives every help a distinct millisecond stamp in fdCreateTime and
		// fdPolishTime. Helps made one after another therefore sort in a fixed order, and the
		// lists in these tests show the newest first.
		Thread.sleep(2);
		String now = String.valueOf(System.currentTimeMillis());
		String image = Backend.FILE_URL + "banner.png";
		// fdDescription is the name plus a fixed suffix, which openFromTab waits for to know the
		// detail has loaded. The map itself goes into the helps table, so later puts on the
		// returned map change the stored help.
		Map<String, Object> h = Backend.map("id", Backend.newId(), "fdUserId", owner.get("id"), "fdType", "1",
				"fdCreateTime", now, "fdPolishTime", now, "fdSubjectName", name, "fdDescription", name + "的故事",
				"fdAmount", amount, "fdStatus", "2", "fdLinkUrl", "", "fdLinkDes", "", "fdLinkUser", owner.get("id"),
				"linkNickName", owner.get("fdNickName"), "linkHeadImage", null, "linkRemark", "",
				"imglist", Collections.singletonList(Backend.map("fdImageUrl", image)), "fdImage", image);
		server.table("helps").add(h);
		return h;
	}

	/** A contribution as paying for a charity-sale item of the help records it. */
	static void contribute(Map<String, Object> buyer, Map<String, Object> help, double money) {
		// Progress, contributor lists and donor lines are derived from these rows by helpId. With
		// 100 contributed to a help asking 1000, the detail shows 10% and 100.00.
		server.table("contributions").add(Backend.map("helpId", help.get("id"), "userId", buyer.get("id"),
				"fdNickName", buyer.get("fdNickName"), "fdHeadImage", buyer.get("fdHeadImage"), "money", money,
				"time", String.valueOf(System.currentTimeMillis())));
	}

	static HomePageActivity home() throws Exception {
		// FirstGuide is set to false before LoadActivity is built; with it, LoadActivity goes on
		// to HomePageActivity, which is what the wait and follow below expect.
		context().getSharedPreferences("FirstGuide", Context.MODE_PRIVATE).edit().putBoolean("FirstGuide", false).commit();
		final LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		waitFor("the home page", new Check() {
			public boolean ok() {
				// Each check advances the main looper clock by 200 ms, so a start that
				// LoadActivity posts with a delay does fire. peek leaves the intent queued for
				// follow to take.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				return shadowOf(load).peekNextStartedActivity() != null;
			}
		});
		return follow(load, HomePageActivity.class);
	}

	/** A finger drawn down (dy > 0) or up (dy < 0) over the view. */
	static void pull(View v, float dy) {
		// All three events share x = 10 and start at y = 400, with the move and the up landing at
		// 400 + dy. So pull(main, -300) drags up 300 pixels and pull(main, 300) drags down 300.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 400 + dy, 0));
	}

	static boolean shows(View v, String text) {
		// Substring match on the newline-joined visible texts, so text in hidden views never
		// matches.
		return texts(v).contains(text);
	}

	@Test
	public void charityTabShowsBannersAndHelpsPagesAndRefreshes() throws Exception {
		Map<String, Object> owner = user("13810000001", "pw", "求助者甲");
		for (int i = 1; i <= 6; i++) {
			help(owner, "助学计划" + i, "1000");
		}
		final HomePageActivity home = home();
		home.findViewById(R.id.home_tab4).performClick();
		final ListView list = (ListView) home.findViewById(R.id.charity_lv);
		// Six helps with a first page of five rows: newest first, the page holds numbers 6 down to
		// 2, and number 1 appears only after the next page loads.
		waitFor("the first page of helps", new Check() {
			public boolean ok() {
				return list.getAdapter().getCount() == 5 && shows(home.findViewById(R.id.charity_pager), "公益活动");
			}
		});
		assertTrue(texts(list), shows(list, "助学计划6") && shows(list, "期待您伸出援助之手!") && !shows(list, "助学计划1"));
		View main = home.findViewById(R.id.charity_main);
		// The outer scroll view is put at its bottom before the upward drag, which makes the drag
		// load the next page. The later drag down at scroll 0 refreshes the list instead.
		home.findViewById(R.id.charity_sv).scrollTo(0, 100000);
		pull(main, -300);
		waitFor("the second page", new Check() {
			public boolean ok() {
				return shows(list, "助学计划1");
			}
		});
		// The contribution is added after the first load, so it appears only once the refresh
		// fetches again. The amount 20 is drawn as 20.00 and the donor's name is masked after its
		// first character.
		contribute(user("13810000002", "pw", "王五"), helpNamed("助学计划6"), 20);
		home.findViewById(R.id.charity_sv).scrollTo(0, 0);
		pull(main, 300);
		waitFor("the refreshed list", new Check() {
			public boolean ok() {
				return shows(list, "王**捐助20.00元");
			}
		});
		// Row 0 is the newest help, and the intent for its detail carries the help's name as
		// barTitle.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(CharityDetaliActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("助学计划6", detail.getStringExtra("barTitle"));
		((View) home.findViewById(R.id.charity_pager).findViewById(R.id.mPlayImage).getParent()).performClick();
		// The click on the banner image's parent started WebViewActivity, with the banner's title
		// passed as titleBar.
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("公益活动", web.getStringExtra("titleBar"));
	}

	/** The help's detail, opened from its row on the charity tab. */
	static CharityDetaliActivity openFromTab(String name) throws Exception {
		// Row 0 is opened, which is the help the calling test created last, since the tab lists
		// the newest first. The wait on the description suffix ensures the detail has loaded
		// before the prompt is looked for.
		final HomePageActivity home = home();
		home.findViewById(R.id.home_tab4).performClick();
		final ListView list = (ListView) home.findViewById(R.id.charity_lv);
		waitFor("the help list", new Check() {
			public boolean ok() {
				return list.getAdapter().getCount() > 0;
			}
		});
		list.performItemClick(list.getChildAt(0), 0, 0);
		final CharityDetaliActivity detail = follow(home, CharityDetaliActivity.class);
		waitFor("the detail", new Check() {
			public boolean ok() {
				return shows(detail.findViewById(R.id.detail_main), "的故事");
			}
		});
		closePrompt();
		return detail;
	}

	/** Closes the one-time warm prompt over the charity-sale button, if it shows. */
	static void closePrompt() {
		// Only the application's latest popup is checked, and only when it holds the close button.
		// Another popup, such as the comment input, is left open.
		PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (prompt != null && prompt.isShowing() && prompt.getContentView().findViewById(R.id.warm_prompt_close) != null) {
			prompt.getContentView().findViewById(R.id.warm_prompt_close).performClick();
		}
	}

	/**
	 * Waits for an exact row count, so a search for 0 rows waits until the adapter has emptied.
	 */
	static void search(CharitySearchActivity search, String word, final int rows) throws Exception {
		((EditText) search.findViewById(R.id.charity_serach_input)).setText(word);
		search.findViewById(R.id.charty_search_btn).performClick();
		final ListView list = (ListView) search.findViewById(R.id.charity_search_lv);
		waitFor(rows + " rows found", new Check() {
			public boolean ok() {
				return list.getAdapter().getCount() == rows;
			}
		});
	}

	@Test
	public void searchFindsHelpsAndStartsACharitySaleForOne() throws Exception {
		Map<String, Object> owner = user("13810000031", "pw", "求助者戊");
		// Two helps share the search word. The second is created later and is fully funded, 800 of
		// 800, so it is row 0 and its sale button is gone; the open one is row 1.
		Map<String, Object> open = help(owner, "春蕾助学甲", "800");
		contribute(user("13810000032", "pw", "己"), help(owner, "春蕾助学乙", "800"), 800);
		loggedIn(user("13810000033", "pw", "义卖者"));
		HomePageActivity home = home();
		home.findViewById(R.id.home_tab4).performClick();
		home.findViewById(R.id.actionbar_last).performClick();
		final CharitySearchActivity search = follow(home, CharitySearchActivity.class);
		final ListView list = (ListView) search.findViewById(R.id.charity_search_lv);
		// Before any word is typed, the page lists every help in the server, including those left
		// by earlier tests, hence at least two rows.
		waitFor("every help", new Check() {
			public boolean ok() {
				return list.getAdapter().getCount() >= 2;
			}
		});
		search(search, "春蕾助学", 2);
		assertEquals(View.GONE, shown(list, 0).findViewById(R.id.help_item_charity).getVisibility());
		View row = shown(list, 1);
		assertTrue(texts(row), shows(row, "春蕾助学甲") && shows(row, "义卖"));
		row.findViewById(R.id.help_item_charity).performClick();
		Intent sale = shadowOf(search).getNextStartedActivity();
		assertEquals(SendActivity.class.getName(), sale.getComponent().getClassName());
		// comefrom 2 with helpId starts a charity sale for that help, here the open one from row
		// 1.
		assertEquals(2, sale.getIntExtra("comefrom", 0));
		assertEquals(open.get("id"), sale.getStringExtra("helpId"));
		// A search with no match hides charity_search_main as a whole, not just empties the list.
		search(search, "没有这样的求助", 0);
		waitFor("the list hidden", new Check() {
			public boolean ok() {
				return search.findViewById(R.id.charity_search_main).getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void aHelpIsPickedAsTheTargetOfACharitySale() throws Exception {
		Map<String, Object> owner = user("13810000041", "pw", "求助者庚");
		Map<String, Object> h = help(owner, "秋实助老", "300");
		loggedIn(user("13810000042", "pw", "卖家辛"));
		// With isfromsale the search works as a picker: its rows show the add label and open the
		// detail for a result.
		Intent pick = new Intent(context(), CharitySearchActivity.class).putExtra("isfromsale", true);
		CharitySearchActivity search = Robolectric.buildActivity(CharitySearchActivity.class, pick).setup().get();
		final ListView list = (ListView) search.findViewById(R.id.charity_search_lv);
		waitFor("the first page", new Check() {
			public boolean ok() {
				return list.getAdapter().getCount() >= 1;
			}
		});
		search(search, "秋实助老", 1);
		assertTrue(shows(shown(list, 0), "添加"));
		// Pass 0 leaves the detail by back, which returns nothing, so the search stays open. Pass
		// 1 clicks the sale button, which in picker mode finishes the detail with the chosen help;
		// the search passes that result up and finishes too.
		for (int pass = 0; pass < 2; pass++) {
			list.performItemClick(shown(list, 0), 0, 0);
			ShadowActivity.IntentForResult opened = shadowOf(search).getNextStartedActivityForResult();
			final CharityDetaliActivity detail = Robolectric.buildActivity(CharityDetaliActivity.class, opened.intent).setup().get();
			waitFor("the detail", new Check() {
				public boolean ok() {
					return shows(detail.findViewById(R.id.detail_main), "添加")
							&& shows(detail.findViewById(R.id.detail_main), "秋实助老的故事");
				}
			});
			closePrompt();
			if (pass == 0) {
				detail.onBackPressed();
			} else {
				detail.findViewById(R.id.charity_detail_chat).performClick();
			}
			assertTrue(detail.isFinishing());
			// Results between activities built separately are not delivered by Robolectric, so the
			// detail's result code and intent are handed to the search by hand.
			shadowOf(search).receiveResult(opened.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
			assertEquals(pass == 1, search.isFinishing());
		}
		// The picker's own result is code 2, carrying the help's id as helpId and its name as
		// subName.
		assertEquals(2, shadowOf(search).getResultCode());
		assertEquals(h.get("id"), shadowOf(search).getResultIntent().getStringExtra("helpId"));
		assertEquals("秋实助老", shadowOf(search).getResultIntent().getStringExtra("subName"));
	}

	@Test
	public void helpDetailShowsProgressPersonLinkAndOffersFavouriteShareAndSale() throws Exception {
		Map<String, Object> owner = user("13810000011", "pw", "求助者乙");
		Map<String, Object> h = help(owner, "乙的医疗救助", "1000");
		// The link fields are changed on the stored help before the detail opens, so the detail
		// loads them.
		h.put("fdLinkUrl", "www.example.org/news");
		h.put("fdLinkDes", "新闻网");
		h.put("linkRemark", "乙的邻居");
		contribute(user("13810000012", "pw", "赵六"), h, 100);
		final Map<String, Object> viewer = user("13810000013", "pw", "看客");
		loggedIn(viewer);
		final CharityDetaliActivity detail = openFromTab("乙的医疗救助");
		// openFromTab closed the prompt, and closing it stored showPrompt false under
		// CharityWarmPrompt, so it stays closed for later details.
		assertFalse(detail.getSharedPreferences("CharityWarmPrompt", Context.MODE_PRIVATE).getBoolean("showPrompt", true));
		assertFalse(detail.isFinishing());
		String shown = texts(detail.findViewById(R.id.detail_main));
		// 100 of 1000 gives 10% and 100.00 raised. The owner's nickname, the remark and the link
		// description come from the link fields of the help.
		assertTrue(shown, shown.contains("10%") && shown.contains("100.00") && shown.contains("1000") && shown.contains("求助者乙")
				&& shown.contains("乙的邻居") && shown.contains("新闻网") && shown.contains("义卖"));
		detail.findViewById(R.id.charity_from).performClick();
		assertEquals("http://www.example.org/news", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.help_person_head).performClick();
		Intent person = shadowOf(detail).getNextStartedActivity();
		assertEquals(owner.get("id"), person.getStringExtra("userId"));
		// The viewer is not the owner, so the person page opens with ismyself false.
		assertFalse(person.getBooleanExtra("ismyself", true));
		detail.findViewById(R.id.charity_detail_pager).findViewById(R.id.mPlayImage).performClick();
		assertEquals(PhotoActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(R.id.charity_detail_collection).performClick();
		waitFor("the favourite", new Check() {
			public boolean ok() {
				// The favourite count is drawn with two leading spaces; it goes from 0 to 1 after
				// the add.
				return "  1".equals(((TextView) detail.findViewById(R.id.charity_detail_collection_tv)).getText().toString());
			}
		});
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// contains compares whole maps, so the stored favourite must have exactly these three
		// keys; type "2" marks a help favourite.
		assertTrue(server.table("favorites").contains(Backend.map("userId", viewer.get("id"), "objectId", h.get("id"), "type", "2")));
		detail.findViewById(R.id.charity_detail_share).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(h.get("id"), share.getStringExtra("charityId"));
		detail.findViewById(R.id.charity_detail_chat).performClick();
		Intent sale = shadowOf(detail).getNextStartedActivity();
		assertEquals(SendActivity.class.getName(), sale.getComponent().getClassName());
		assertEquals(2, sale.getIntExtra("comefrom", 0));
		assertEquals(h.get("id"), sale.getStringExtra("helpId"));
		// Starting a sale from the detail also finishes the detail.
		assertTrue(detail.isFinishing());
	}

	/** The list's row at the position, scrolled into sight. */
	static View shown(ListView list, int position) {
		// setSelection followed by 50 ms of looper time lets the list lay out around the position.
		// The child index is relative to the first visible position, because ListView only holds
		// on-screen rows as children.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The comment row at the position as the list draws it. */
	static View row(ListView list, int position) {
		// getView with a null convertView builds a fresh row, so its text can be read whatever the
		// list's scroll position.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void commentsArePostedRepliedDeletedAndReported() throws Exception {
		Map<String, Object> owner = user("13810000021", "pw", "求助者丙");
		Map<String, Object> h = help(owner, "丙的助学", "500");
		Map<String, Object> other = user("13810000022", "pw", "路人丁");
		// Empty commentedUserId and commentedUserName make this a plain comment rather than a
		// reply.
		server.table("comments").add(Backend.map("id", Backend.newId(), "helpId", h.get("id"), "fdUserId", other.get("id"),
				"nickName", "路人丁", "headImage", null, "fdCreateTime", String.valueOf(System.currentTimeMillis()),
				"fdContent", "一起加油", "commentedUserId", "", "commentedUserName", ""));
		Map<String, Object> me = user("13810000023", "pw", "热心人");
		loggedIn(me);
		final CharityDetaliActivity detail = openFromTab("丙的助学");
		final ListView list = (ListView) detail.findViewById(R.id.charity_detail_lv);
		waitFor("the comments", new Check() {
			public boolean ok() {
				// One seeded comment gives a count of 2, because the adapter holds one row besides
				// the comments. New comments appear at position 1 and push older ones down.
				return list.getAdapter().getCount() == 2;
			}
		});
		detail.findViewById(R.id.charity_detail_comment).performClick();
		// The comment button opens this input popup; the same popup is used again for the reply
		// below.
		PopupWindow input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) input.getContentView().findViewById(R.id.chat_input)).setText("愿早日康复");
		input.getContentView().findViewById(R.id.chat_send).performClick();
		waitFor("my comment", new Check() {
			public boolean ok() {
				return list.getAdapter().getCount() == 3 && shows(row(list, 1), "愿早日康复");
			}
		});
		// After my comment took position 1, position 2 is the other user's comment. Clicking it
		// prefills the input with a reply prefix naming that user.
		list.performItemClick(shown(list, 2), 2, 0);
		EditText text = (EditText) input.getContentView().findViewById(R.id.chat_input);
		assertEquals("回复 路人丁: ", text.getText().toString());
		text.append("谢谢你");
		input.getContentView().findViewById(R.id.chat_send).performClick();
		waitFor("my reply", new Check() {
			public boolean ok() {
				// The reply row shows the reply marker with the named user and the typed text, but
				// not the prefix that was in the input.
				return list.getAdapter().getCount() == 4 && shows(row(list, 1), "回复 @路人丁");
			}
		});
		assertTrue(texts(row(list, 1)), shows(row(list, 1), "谢谢你") && !shows(row(list, 1), "回复 路人丁"));
		// After the reply, position 2 is my first comment, which offers deletion once confirmed.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the deleted comment gone", new Check() {
			public boolean ok() {
				return list.getAdapter().getCount() == 3 && !shows(list, "愿早日康复");
			}
		});
		assertEquals("评论删除成功", ShadowToast.getTextOfLatestToast());
		// Position 2 is now the other user's comment. Long-clicking it opens no new dialog, so the
		// latest dialog is still the dismissed delete one.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The report button is taken from a freshly built row; after confirmation the newest row
		// in reports carries the reporter's id.
		row(list, 2).findViewById(R.id.comment_item_report).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the report", new Check() {
			public boolean ok() {
				return "举报成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		Map<String, Object> report = server.table("reports").get(server.table("reports").size() - 1);
		assertEquals(me.get("id"), report.get("userId"));
	}

	@Test
	public void paidCharitySalesCountForTheHelpAndListItsContributors() throws Exception {
		Map<String, Object> owner = user("13810000051", "pw", "求助者壬");
		Map<String, Object> h = help(owner, "壬的康复", "200");
		Map<String, Object> buyer = user("13810000052", "pw", "买家癸");
		loggedIn(buyer);
		CharityDetaliActivity before = openFromTab("壬的康复");
		// With no contributions the detail shows 0%, and the contributor area starts nothing.
		assertTrue(shows(before.findViewById(R.id.detail_main), "0%"));
		before.findViewById(R.id.charity_detail_help_layout).performClick();
		assertEquals(null, shadowOf(before).getNextStartedActivity());
		contribute(buyer, h, 50);
		contribute(user("13810000053", "pw", "甲乙"), h, 30.5);
		CharityDetaliActivity detail = openFromTab("壬的康复");
		String shown = texts(detail.findViewById(R.id.detail_main));
		// 50 + 30.5 = 80.5 of 200 (40.25%) is shown as 40% and 80.50. "2\n" is the contributor
		// count standing as its own text view.
		assertTrue(shown, shown.contains("40%") && shown.contains("80.50") && shown.contains("2\n"));
		detail.findViewById(R.id.charity_detail_help_layout).performClick();
		final ContributorActivity contributors = follow(detail, ContributorActivity.class);
		final ListView list = (ListView) contributors.findViewById(R.id.pull_list);
		waitFor("the contributors", new Check() {
			public boolean ok() {
				return list.getAdapter().getCount() == 2;
			}
		});
		// Contributors are listed newest first, 30.5 then 50.0, each amount with one decimal.
		assertTrue(texts(list), shows(shown(list, 0), "甲乙") && shows(shown(list, 0), "￥30.5") && shows(shown(list, 1), "￥50.0"));
		list.performItemClick(shown(list, 1), 1, 0);
		Intent page = shadowOf(contributors).getNextStartedActivity();
		assertEquals(MyPageActivity.class.getName(), page.getComponent().getClassName());
		// Row 1 is the logged-in buyer's own contribution, so the person page opens with ismyself
		// true.
		assertTrue(page.getBooleanExtra("ismyself", false));
		contribute(buyer, h, 119.5);
		final HomePageActivity home = home();
		home.findViewById(R.id.home_tab4).performClick();
		final ListView tab = (ListView) home.findViewById(R.id.charity_lv);
		waitFor("the donors on the charity tab", new Check() {
			public boolean ok() {
				// The tab shows the help's latest donors newest first: 119.5, 30.5, then 50. Each
				// name is masked and each amount has two decimals, with two spaces between
				// entries.
				return shows(tab, "买**捐助119.50元  甲**捐助30.50元  买**捐助50.00元");
			}
		});
	}

	/** The publish page of a help, reached from the send tab's help button. */
	static HomePageActivity helpButton(Map<String, Object> u) throws Exception {
		loggedIn(u);
		HomePageActivity home = home();
		home.findViewById(R.id.home_tab3).performClick();
		// The help button's choice depends on the user info the application loads, so the test
		// waits for it before clicking.
		final android.app.Application app = RuntimeEnvironment.getApplication();
		waitFor("the user's certification", new Check() {
			public boolean ok() {
				return ((com.obvera.charity.app.CharityApplication) app).userInfo != null;
			}
		});
		home.findViewById(R.id.send_tohelp).performClick();
		return home;
	}

	/** A photo picked from the album for the page. */
	static void pickPhoto(SendActivity send) throws Exception {
		send.findViewById(R.id.sendphoto_add_iamge1).performClick();
		((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.earance_lv)).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult album = shadowOf(send).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		// The image is copied from a path relative to the working directory into a temp file, and
		// handed back as a file URI with RESULT_OK.
		java.io.File photo = java.io.File.createTempFile("help", ".png");
		java.nio.file.Files.copy(java.nio.file.Paths.get("stubs/server/backend/banner.png"), photo.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(send).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
	}

	@Test
	public void aCertifiedUserPublishesAHelpForAFriend() throws Exception {
		Map<String, Object> u = user("13810000061", "pw", "发布人");
		// With these two fields the help button opens SendActivity. The fdAuthStatus "3" that
		// user() sets leads to the certification dialog instead, as the uncertified test shows.
		u.put("fdAuthStatus", "2");
		u.put("fdCredentialsType", "1");
		Map<String, Object> friend = user("13810000062", "pw", "小明");
		final SendActivity send = follow(helpButton(u), SendActivity.class);
		final com.obvera.charity.app.CharityApplication app = (com.obvera.charity.app.CharityApplication) send.getApplication();
		waitFor("the page's own look-ups", new Check() {
			public boolean ok() {
				// The page is treated as settled once its earanceList look-up has arrived or a
				// toast has been shown.
				return app.earanceList != null || ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// comefrom 3 is the mode for publishing a help, and the edit path uses it too.
		assertEquals(3, send.getIntent().getIntExtra("comefrom", 0));
		pickPhoto(send);
		((EditText) send.findViewById(R.id.sendphoto_title)).setText("小明的学费");
		((EditText) send.findViewById(R.id.sendphoto_content)).setText("小明考上大学，学费不够");
		((EditText) send.findViewById(R.id.sendcharity_price)).setText("5000");
		// The first button moves on to the second step. Sending there without a chosen friend
		// stops with the addhelp toast and publishes nothing.
		send.findViewById(R.id.sendphoto_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		send.findViewById(R.id.send_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(send.getString(R.string.addhelp), ShadowToast.getTextOfLatestToast());
		send.findViewById(R.id.help_add_charity).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(send).getNextStartedActivityForResult();
		assertEquals(ChoiceFriendActivity.class.getName(), choose.intent.getComponent().getClassName());
		FriendInfo info = new FriendInfo();
		info.setFdFriendId((String) friend.get("id"));
		info.setFdNickName("小明");
		info.setFdRemark("我的同学");
		// The FriendInfo is delivered as the chooser's result, and its fdFriendId becomes the
		// help's fdLinkUser.
		shadowOf(send).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().putExtra("friendinfo", info));
		((EditText) send.findViewById(R.id.help_web)).setText("news.example.org/xm");
		((EditText) send.findViewById(R.id.help_web_decrip)).setText("学校公告");
		send.findViewById(R.id.send_send).performClick();
		waitFor("the help published", new Check() {
			public boolean ok() {
				return send.isFinishing();
			}
		});
		assertEquals("信息发布成功了~", ShadowToast.getTextOfLatestToast());
		Intent mine = shadowOf(send).getNextStartedActivity();
		assertEquals(MyPageActivity.class.getName(), mine.getComponent().getClassName());
		assertEquals("topangeTwo", mine.getStringExtra("WHICH"));
		Map<String, Object> h = helpNamed("小明的学费");
		// Building both sides as maps over the same keys checks all five fields in one assertion.
		// fdStatus "1" is the status the in-review help has in the fundraising test, and the link
		// is stored as typed, without a scheme.
		assertEquals(Backend.map("fdAmount", "5000", "fdStatus", "1", "fdLinkUser", friend.get("id"), "fdLinkUrl", "news.example.org/xm",
				"fdUserId", u.get("id")), Backend.map("fdAmount", h.get("fdAmount"), "fdStatus", h.get("fdStatus"),
				"fdLinkUser", h.get("fdLinkUser"), "fdLinkUrl", h.get("fdLinkUrl"), "fdUserId", h.get("fdUserId")));
		assertEquals(1, ((java.util.List<?>) h.get("imglist")).size());
	}

	@Test
	public void anUncertifiedUserIsSentToCertification() throws Exception {
		Map<String, Object> u = user("13810000071", "pw", "未认证");
		HomePageActivity home = helpButton(u);
		// An uncertified user gets no started activity from the help button, only the dialog whose
		// confirm button opens CertificationActivity.
		assertEquals(null, shadowOf(home).peekNextStartedActivity());
		AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(gate.isShowing());
		assertTrue(texts(gate.getWindow().getDecorView()), shows(gate.getWindow().getDecorView(), "去认证"));
		gate.findViewById(R.id.dialog_sure).performClick();
		Intent cert = shadowOf(home).getNextStartedActivity();
		assertEquals(CertificationActivity.class.getName(), cert.getComponent().getClassName());
	}

	@Test
	public void myFundraisingListsOngoingAndEndedHelpsPolishesAndEdits() throws Exception {
		Map<String, Object> owner = user("13810000081", "pw", "募捐人");
		Map<String, Object> older = help(owner, "旧的求助", "100");
		// Four helps in creation order: one passed, one in review (fdStatus 1), one funded 100 of
		// 100, and one ended (fdStatus 3). Ongoing lists the first two; the ended page lists the
		// last two.
		help(owner, "审核中的求助", "100").put("fdStatus", "1");
		contribute(user("13810000082", "pw", "捐款人"), help(owner, "筹满的求助", "100"), 100);
		help(owner, "结束的求助", "100").put("fdStatus", "3");
		loggedIn(owner);
		HomePageActivity home = home();
		home.findViewById(R.id.home_tab5).performClick();
		home.findViewById(R.id.personal_charity_layout).performClick();
		final DonationActivity mine = follow(home, DonationActivity.class);
		final ViewPager pager = (ViewPager) mine.findViewById(R.id.collection_viewpager);
		// the pager adapter adds each page in front of the others: the first tab's page is the last child
		final ListView ongoing = (ListView) pager.getChildAt(1).findViewById(R.id.dynamic_item_lv);
		waitFor("the ongoing helps", new Check() {
			public boolean ok() {
				return ongoing.getAdapter().getCount() == 2;
			}
		});
		// The in-review help was created after the older one, so newest first it is row 0.
		assertTrue(shows(shown(ongoing, 0), "审核中的求助") && shows(shown(ongoing, 1), "旧的求助"));
		shown(ongoing, 0).findViewById(R.id.help_item_edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Editing a help in review only shows a toast and starts nothing.
		assertEquals("审核中不能编辑哦~", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(mine).getNextStartedActivity());
		shown(ongoing, 1).findViewById(R.id.help_item_light).performClick();
		// Polishing the older help puts it on top of the ongoing list, while the count stays at 2.
		waitFor("the polished help on top", new Check() {
			public boolean ok() {
				return ongoing.getAdapter().getCount() == 2 && shows(row(ongoing, 0), "旧的求助");
			}
		});
		assertEquals("擦亮成功", ShadowToast.getTextOfLatestToast());
		shown(ongoing, 0).findViewById(R.id.help_item_edit).performClick();
		Intent edit = shadowOf(mine).getNextStartedActivity();
		assertEquals(SendActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(older.get("id"), edit.getStringExtra("helpId"));
		assertEquals(3, edit.getIntExtra("comefrom", 0));
		mine.findViewById(R.id.collection_help).performClick();
		// Per the note above, the second tab's page is child 0 of the pager.
		final ListView ended = (ListView) pager.getChildAt(0).findViewById(R.id.dynamic_item_lv);
		waitFor("the ended helps", new Check() {
			public boolean ok() {
				return ended.getAdapter().getCount() == 2;
			}
		});
		assertTrue(texts(ended), shows(shown(ended, 0), "结束的求助") && shows(shown(ended, 1), "筹满的求助") && shows(ended, "总额"));
	}

	@Test
	public void editingAHelpSendsItBackToReview() throws Exception {
		Map<String, Object> owner = user("13810000091", "pw", "改稿人");
		Map<String, Object> h = help(owner, "原来的标题", "300");
		loggedIn(owner);
		// SendActivity opened with a helpId and comefrom 3 loads that help for editing.
		Intent edit = new Intent(context(), SendActivity.class).putExtra("helpId", (String) h.get("id")).putExtra("comefrom", 3);
		final SendActivity send = Robolectric.buildActivity(SendActivity.class, edit).setup().get();
		final EditText title = (EditText) send.findViewById(R.id.sendphoto_title);
		// The wait covers both the loaded title and the help's photo, decoded into a bitmap 160
		// pixels wide.
		waitFor("the help and its photo loaded", new Check() {
			public boolean ok() {
				android.widget.ImageView photo = (android.widget.ImageView) send.findViewById(R.id.image_item_image);
				android.graphics.drawable.Drawable d = photo == null ? null : photo.getDrawable();
				return "原来的标题".equals(title.getText().toString()) && d instanceof android.graphics.drawable.BitmapDrawable
						&& ((android.graphics.drawable.BitmapDrawable) d).getBitmap().getWidth() == 160;
			}
		});
		assertEquals("300", ((TextView) send.findViewById(R.id.sendcharity_price)).getText().toString());
		title.setText("新的标题");
		send.findViewById(R.id.sendphoto_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The person step names the owner, since the help's fdLinkUser is the owner's id.
		assertEquals("改稿人", ((TextView) send.findViewById(R.id.help_person_name)).getText().toString());
		send.findViewById(R.id.send_send).performClick();
		waitFor("the help saved", new Check() {
			public boolean ok() {
				return send.isFinishing();
			}
		});
		// h is the stored map, so these assertions read the server's help after the save. A saved
		// edit sets fdStatus back to "1" and keeps the single image.
		assertEquals("新的标题", h.get("fdSubjectName"));
		assertEquals("1", h.get("fdStatus"));
		assertEquals(owner.get("id"), h.get("fdLinkUser"));
		assertEquals(1, ((java.util.List<?>) h.get("imglist")).size());
	}

	/** The page last started for a result is login, with the request code (the newest comes first). */
	static Intent assertLoginOpened(Activity from, int requestCode) {
		// Idling lets pending starts happen. The first intent taken is the newest, and the loop
		// drains the rest so later calls see only new starts.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult login = shadowOf(from).getNextStartedActivityForResult();
		while (shadowOf(from).getNextStartedActivityForResult() != null) {
		}
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(requestCode, login.requestCode);
		return login.intent;
	}

	@Test
	public void aVisitorIsAskedToLogInToFavouriteCommentOrSeeContributors() throws Exception {
		Map<String, Object> owner = user("13810000101", "pw", "求助者子");
		Map<String, Object> fan = user("13810000102", "pw", "丑");
		Map<String, Object> h = help(owner, "子的求助", "100");
		contribute(fan, h, 10);
		server.table("favorites").add(Backend.map("userId", fan.get("id"), "objectId", h.get("id"), "type", "2"));
		final CharityDetaliActivity detail = openFromTab("子的求助");
		Intent login = null;
		// Favourite and comment both ask with the same dialog; its positive button opens login for
		// result with request code 709. The intent from the last pass is kept for the login below.
		for (int button : new int[] { R.id.charity_detail_collection, R.id.charity_detail_comment }) {
			detail.findViewById(button).performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shows(ask.getWindow().getDecorView(), "该功能需要登录才能操作，是否登录"));
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			login = assertLoginOpened(detail, 709);
		}
		// A visitor can open the contributor page, and that page then asks for login itself.
		detail.findViewById(R.id.charity_detail_help_layout).performClick();
		ContributorActivity contributors = follow(detail, ContributorActivity.class);
		assertLoginOpened(contributors, 709);
		// logged in from the prompt, the page reloads as its new user sees it: the help is already a favourite
		LoginActivity in = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		type(in, R.id.login_account, "13810000102");
		type(in, R.id.login_pass, "pw");
		in.findViewById(R.id.login_login).performClick();
		finished(in);
		giveBack(detail, in);
		final ImageView star = (ImageView) detail.findViewById(R.id.charity_detail_collection_iv);
		waitFor("the favourite shown", new Check() {
			public boolean ok() {
				// The star shows the favourited drawable because the logged-in user already has
				// this help as a favourite.
				return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.collection_icon_sc;
			}
		});
		detail.findViewById(R.id.charity_detail_collection).performClick();
		waitFor("the favourite cancelled", new Check() {
			public boolean ok() {
				return "取消收藏成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void aFavouriteIsCancelledAndAnExpiredSessionLeadsToLogin() throws Exception {
		Map<String, Object> h = help(user("13810000111", "pw", "求助者寅"), "寅的求助", "100");
		Map<String, Object> fan = user("13810000112", "pw", "卯");
		server.table("favorites").add(Backend.map("userId", fan.get("id"), "objectId", h.get("id"), "type", "2"));
		server.table("comments").add(Backend.map("id", Backend.newId(), "helpId", h.get("id"), "fdUserId", fan.get("id"),
				"nickName", "卯", "fdCreateTime", String.valueOf(System.currentTimeMillis()), "fdContent", "关注中"));
		loggedIn(fan);
		final CharityDetaliActivity detail = openFromTab("寅的求助");
		final TextView count = (TextView) detail.findViewById(R.id.charity_detail_collection_tv);
		// The seeded favourite makes the count "  1" as soon as the detail loads.
		assertEquals("  1", count.getText().toString());
		detail.findViewById(R.id.charity_detail_collection).performClick();
		waitFor("the favourite cancelled", new Check() {
			public boolean ok() {
				return "  0".equals(count.getText().toString());
			}
		});
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		// Removing every session that maps to this user invalidates the stored token, so the next
		// favourite request fails. The app then toasts to_login and opens login.
		server.sessions.values().removeAll(Collections.singleton(fan));
		detail.findViewById(R.id.charity_detail_collection).performClick();
		waitFor("the login page", new Check() {
			public boolean ok() {
				return detail.getString(R.string.to_login).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		Intent login = assertLoginOpened(detail, 709);
		// The failed request leaves the count at 0.
		assertEquals("  0", count.getText().toString());
		server.table("comments").add(Backend.map("id", Backend.newId(), "helpId", h.get("id"), "fdUserId", fan.get("id"),
				"nickName", "卯", "fdCreateTime", String.valueOf(System.currentTimeMillis()), "fdContent", "又来看看"));
		// A fresh login gives new tokens, and the result with loginmark true makes the detail load
		// its data again.
		loggedIn(fan);
		shadowOf(detail).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("loginmark", true));
		final ListView comments = (ListView) detail.findViewById(R.id.charity_detail_lv);
		final ViewPager photos = (ViewPager) ((ViewGroup) detail.findViewById(R.id.charity_detail_pager)).getChildAt(0);
		waitFor("the page reloaded", new Check() {
			public boolean ok() {
				// At least 3 comment rows means the extra row plus both comments.
				return comments.getAdapter().getCount() >= 3 && photos.getAdapter().getCount() >= 1;
			}
		});
		// The 300 ms pause and idle let any further reply land. The exact counts then show that
		// the reload replaced comments and photos instead of adding to them.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shows(row(comments, 1), "又来看看"));
		assertEquals(3, comments.getAdapter().getCount());
		assertEquals(1, photos.getAdapter().getCount());
	}

	static Map<String, Object> helpNamed(String name) {
		// Linear scan returning the first help with that name, or null if none; help names are
		// kept unique across tests so the first match is the one meant.
		for (Map<String, Object> h : server.table("helps")) {
			if (name.equals(h.get("fdSubjectName"))) {
				return h;
			}
		}
		return null;
	}
}
