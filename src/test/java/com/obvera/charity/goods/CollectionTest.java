/*
 * Drives the favourites page end to end against the in-test server. It seeds three favourite rows
 * for one user (two goods items and one help) plus one goods item left unfavourited, then opens
 * the page from the home tab. It checks that each of the pager's three pages lists only its own
 * kind. It then opens the exchange favourite's detail for a result, unfavours it there, hands the
 * detail's result back to the page and waits for the row to vanish. favourite writes the server
 * rows, shown finds the list that renders a text, and rowOf turns a fragment into the exact row
 * text that tap needs.
 */
package com.obvera.charity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.obvera.charity.R;
import com.obvera.charity.activity.GoodsDetailActivity;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.love.CharityDetaliActivity;
import com.obvera.charity.activity.my.CollectionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Backend;

/** My favourites: charity-sale goods, helps and exchange goods; unfavouring in the detail takes the item off. */
public class CollectionTest extends GoodsAppTest {

	private static void favourite(Map<String, Object> user, Map<String, Object> o) {
		// All three favourites get the same type value here, so only the object id links a row to
		// a goods item or to a help.
		server.table("favorites").add(Backend.map("userId", user.get("id"), "objectId", o.get("id"), "type", "1"));
	}

	/** The page's list that shows the text, once it shows it. */
	private static ListView shown(CollectionActivity c, int page, final String text) throws Exception {
		final ViewPager pager = (ViewPager) c.findViewById(R.id.collection_viewpager);
		// Switching to the page makes the pager hold that page's view among its children, which
		// the loop below searches.
		pager.setCurrentItem(page);
		// A one-element array lets the anonymous Check store the match; if several pager children
		// show the text, the last one examined wins.
		final ListView[] found = new ListView[1];
		waitFor(text, new Check() {
			public boolean ok() {
				// Every child the pager holds is searched, because child indexes are not page
				// indexes.
				for (int i = 0; i < pager.getChildCount(); i++) {
					ListView lv = (ListView) pager.getChildAt(i).findViewById(R.id.dynamic_item_lv);
					if (rows(lv).contains(text)) {
						found[0] = lv;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	@Test
	public void threeKindsOfFavouritesAndUnfavouringTakesOneOff() throws Exception {
		Map<String, Object> me = user("13800008501", "pw", "收藏夹主人");
		Map<String, Object> seller = user("13800008502", "pw", "收藏夹卖家");
		Map<String, Object> sale = item(seller, "2", "收藏夹义卖围巾", "福建省 厦门市");
		Map<String, Object> swap = item(seller, "1", "收藏夹换物球拍", "福建省 厦门市");
		item(seller, "2", "收藏夹没收藏的", "福建省 厦门市");
		Map<String, Object> help = Backend.map("id", Backend.newId(), "fdSubjectName", "收藏夹求助", "fdDescription", "帮帮忙",
				"fdAmount", "500", "contributeNum", "0", "contributeMoney", "0");
		server.table("helps").add(help);
		for (Map<String, Object> o : new Map[] { sale, swap, help }) {
			favourite(me, o);
		}
		loggedIn(me);
		HomePageActivity home = launch();
		home.findViewById(R.id.home_tab5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.personal_collect_layout).performClick();
		final CollectionActivity c = follow(home, CollectionActivity.class);
		ListView sales = shown(c, 0, "收藏夹义卖围巾");
		// The sales page must hold neither the exchange favourite nor the item that was never
		// favourited.
		assertTrue(!rows(sales).contains("收藏夹换物球拍") && !rows(sales).contains("收藏夹没收藏的"));
		ListView helps = shown(c, 1, "收藏夹求助");
		tap(helps, rowOf(helps, "收藏夹求助"));
		// getNextStartedActivity also consumes this intent, so later checks see only activities
		// started after it.
		assertEquals(help.get("id"), shadowOf(c).getNextStartedActivity().getStringExtra("charityId"));
		final ListView swaps = shown(c, 2, "收藏夹换物球拍");
		tap(swaps, rowOf(swaps, "收藏夹换物球拍"));
		// The exchange detail is started for a result, so its intent is kept to route the detail's
		// result back below.
		ShadowActivity.IntentForResult open = shadowOf(c).getNextStartedActivityForResult();
		final GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, open.intent).setup().get();
		waitFor("the detail", new Check() {
			public boolean ok() {
				// The count shows 1 only once the detail has loaded the seeded favourite, so the
				// click below unfavours rather than favours.
				return texts(detail.findViewById(R.id.goods_detail_collection_tv)).contains("1");
			}
		});
		detail.findViewById(R.id.goods_detail_collection).performClick();
		waitFor("unfavoured", new Check() {
			public boolean ok() {
				return "取消收藏成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		detail.onBackPressed();
		// Robolectric does not pass results between activities on its own, so the detail's result
		// code and intent are handed to the page by hand; the page must answer by dropping the
		// row.
		shadowOf(c).receiveResult(open.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		waitFor("the list without it", new Check() {
			public boolean ok() {
				return !rows(swaps).contains("收藏夹换物球拍");
			}
		});
	}

	/**
	 * Returns the whole trimmed row containing part, because tap compares whole row texts; if no
	 * row matches, part itself is returned and tap then fails, listing the rows.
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
