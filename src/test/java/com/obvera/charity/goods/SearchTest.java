/*
 * Drives the search flow end to end through the real screens against the backend fixture built by
 * GoodsAppTest: the home action bar opens the search screen, a keyword opens the result list, and
 * the result list's four popups (area, type, order and filter) narrow or re-sort what it shows.
 * Each test seeds users and items with user and item first, then launches home, because the
 * screens load their rows from that fixture. Results arrive in the background, so every check on a
 * list goes through waitFor with a condition instead of a single assertion. The keyword history
 * lives in SharedUtil under "serach_history", which two tests read or preset.
 */
package com.obvera.charity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvera.charity.R;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.SearchActivity;
import com.obvera.charity.activity.SearchResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** Search: keyword and history, results with paging, the four popups, the empty view. */
public class SearchTest extends GoodsAppTest {

	/**
	 * Follows the whole user path instead of starting SearchResultActivity directly, so whatever
	 * the search screen does with the keyword (keeping it in the history, passing it on) runs too.
	 */
	private SearchResultActivity search(HomePageActivity home, String keyword) {
		home.findViewById(R.id.actionbar_last).performClick();
		// follow takes the activity that home just started, so the click above must come first.
		SearchActivity s = follow(home, SearchActivity.class);
		((EditText) s.findViewById(R.id.search_et)).setText(keyword);
		s.findViewById(R.id.search_btn).performClick();
		return follow(s, SearchResultActivity.class);
	}

	/**
	 * Waits rather than asserting at once, because the result rows come from a background load.
	 */
	private static void shows(final ListView lv, final String text) throws Exception {
		waitFor(text, new Check() {
			public boolean ok() {
				return rows(lv).contains(text);
			}
		});
	}

	/**
	 * Only the most recent popup window is returned, so call this right after the opener's click
	 * and before anything else opens a popup.
	 */
	private static PopupWindow popup(SearchResultActivity r, int opener) {
		r.findViewById(opener).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void keywordIsKeptInTheHistoryThatFiltersAndClears() throws Exception {
		item(user("13800008201", "pw", "搜索卖家"), "2", "历史搜索茶具", "福建省 厦门市");
		HomePageActivity home = launch();
		// The keyword is one character shorter than the item name, so a match on part of the name
		// has to be enough.
		SearchResultActivity result = search(home, "历史搜索茶");
		shows((ListView) result.findViewById(R.id.result_lv), "历史搜索茶具");
		// The result screen shows the keyword that produced it.
		assertEquals("历史搜索茶", ((TextView) result.findViewById(R.id.search_et)).getText().toString());

		// Opens a second search screen from the same home, which now reads the history the first
		// search stored.
		home.findViewById(R.id.actionbar_last).performClick();
		SearchActivity again = follow(home, SearchActivity.class);
		ListView history = (ListView) again.findViewById(R.id.listView);
		((EditText) again.findViewById(R.id.search_et)).setText("历史");
		// Three rows are expected: the one stored keyword, the clear row, and a blank last row.
		assertEquals("历史搜索茶\n清除历史记录\n\n", rows(history));
		assertFalse("the blank last row can't be tapped", history.getAdapter().isEnabled(history.getCount() - 1));
		((EditText) again.findViewById(R.id.search_et)).setText("别的");
		// A prefix that matches no stored keyword hides the whole history list, clear row
		// included.
		assertEquals(View.GONE, history.getVisibility());
		((EditText) again.findViewById(R.id.search_et)).setText("历");
		// Tapping a history entry opens the result screen straight away with that keyword, without
		// using search_btn.
		tap(history, "历史搜索茶");
		shows((ListView) follow(again, SearchResultActivity.class).findViewById(R.id.result_lv), "历史搜索茶具");
		// The clear row asks for a confirmation before it wipes the history.
		tap(history, "清除历史记录");
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the positive button posts to the main looper, so the two checks below
		// see its effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, history.getVisibility());
		// The history is cleared in storage as well as on screen, and the stored value is left as
		// an empty string.
		assertEquals("", com.obvera.charity.util.SharedUtil.getString(context(), "serach_history"));
	}

	@Test
	public void aLongHistoryShowsEightEntriesAndTheClearRow() throws Exception {
		// Presets ten comma-separated keywords before launch, so the search screen reads them on
		// start.
		com.obvera.charity.util.SharedUtil.putString(context(), "serach_history", "茶1,茶2,茶3,茶4,茶5,茶6,茶7,茶8,茶9,茶10");
		HomePageActivity home = launch();
		home.findViewById(R.id.actionbar_last).performClick();
		SearchActivity s = follow(home, SearchActivity.class);
		((EditText) s.findViewById(R.id.search_et)).setText("茶");
		// Only the first eight of the ten stored keywords are listed, followed by the clear row
		// and the blank row.
		assertEquals("茶1\n茶2\n茶3\n茶4\n茶5\n茶6\n茶7\n茶8\n清除历史记录\n\n", rows((ListView) s.findViewById(R.id.listView)));
	}

	@Test
	public void resultsPageAndNoResultShowsTheEmptyView() throws Exception {
		Map<String, Object> seller = user("13800008202", "pw", "翻页搜索卖家");
		// 23 items make one full page of 20 and a second page holding the remaining 3.
		for (int i = 0; i < 23; i++) {
			item(seller, "1", "翻页搜索笔记本" + i, "福建省 厦门市");
		}
		HomePageActivity home = launch();
		final SearchResultActivity result = search(home, "翻页搜索笔记本");
		final ListView lv = (ListView) result.findViewById(R.id.result_lv);
		waitFor("page one", new Check() {
			public boolean ok() {
				// count tallies matches in the joined row text, so 20 means exactly the first page
				// has loaded.
				return count(rows(lv), "翻页搜索笔记本") == 20;
			}
		});
		// Moves the list to the last row of page one before the pull, so the pull happens at the
		// bottom of the list.
		lv.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		// The -300 pull is expected to load the next page; the wait below looks for all 23 items,
		// 20 + 3.
		pull(result.findViewById(R.id.result_mPullRefreshView), -300);
		waitFor("page two", new Check() {
			public boolean ok() {
				return count(rows(lv), "翻页搜索笔记本") == 23;
			}
		});
		// The same home opens a fresh search, this time with a keyword that matches no item.
		final SearchResultActivity none = search(home, "没有这种东西");
		waitFor("the empty view", new Check() {
			public boolean ok() {
				return none.findViewById(R.id.result_no_goods).getVisibility() == View.VISIBLE;
			}
		});
		// With no results, the empty view takes the place of the pull-to-refresh list instead of
		// showing over an empty list.
		assertEquals(View.GONE, none.findViewById(R.id.result_mPullRefreshView).getVisibility());
	}

	@Test
	public void areaAndCategoryPopupsNarrowTheResults() throws Exception {
		Map<String, Object> seller = user("13800008203", "pw", "地区卖家");
		// Two desks in 厦门 (甲 with category "4", 丙 with "3") and one in 福州 (乙 with "4"), so each
		// popup removes a different desk.
		item(seller, "1", "地区搜索书桌甲", "福建省 厦门市 湖里区").put("fdCategory", "4");
		item(seller, "1", "地区搜索书桌乙", "福建省 福州市 鼓楼区").put("fdCategory", "4");
		item(seller, "1", "地区搜索书桌丙", "福建省 厦门市 思明区").put("fdCategory", "3");
		HomePageActivity home = launch();
		final SearchResultActivity result = search(home, "地区搜索书桌");
		final ListView lv = (ListView) result.findViewById(R.id.result_lv);
		// Waits for 乙, the desk the area filter will remove later, so the narrowing is seen to
		// change something.
		shows(lv, "地区搜索书桌乙");
		final View area = popup(result, R.id.result_area).getContentView();
		// The province list of the area popup loads in the background, so the first tap has to
		// wait for it.
		waitFor("the provinces", new Check() {
			public boolean ok() {
				return rows((ListView) area.findViewById(R.id.search_area_lv1)).contains("福建");
			}
		});
		// Province, city and then the whole-city entry 全厦门 are picked in turn, each in the next
		// column of the popup.
		tap((ListView) area.findViewById(R.id.search_area_lv1), "福建");
		tap((ListView) area.findViewById(R.id.search_area_lv2), "厦门");
		tap((ListView) area.findViewById(R.id.search_area_lv3), "全厦门");
		// The area label takes the text of the last entry picked.
		assertEquals("全厦门", ((TextView) result.findViewById(R.id.result_tv_area)).getText().toString());
		waitFor("only 厦门", new Check() {
			public boolean ok() {
				return rows(lv).contains("地区搜索书桌甲") && rows(lv).contains("地区搜索书桌丙") && !rows(lv).contains("地区搜索书桌乙");
			}
		});
		// The type popup narrows the area-filtered list further; the check expects 甲 (category
		// "4") to stay and 丙 (category "3") to go.
		tap((ListView) popup(result, R.id.result_type).getContentView().findViewById(R.id.listView), "家居");
		waitFor("only 家居 in 厦门", new Check() {
			public boolean ok() {
				return rows(lv).contains("地区搜索书桌甲") && !rows(lv).contains("地区搜索书桌丙");
			}
		});
		assertEquals("家居", ((TextView) result.findViewById(R.id.result_tv_type)).getText().toString());
	}

	@Test
	public void locatedCityInTheAreaPopup() throws Exception {
		// Sets a located place as province, city and district followed by two numbers; the finally
		// block clears it so later tests start unlocated.
		System.setProperty("charity.location", "福建省,莆田市,城厢区,25.4,119.0");
		try {
			Map<String, Object> seller = user("13800008205", "pw", "定位卖家");
			item(seller, "1", "定位搜索鱼竿甲", "福建省 莆田市 城厢区");
			item(seller, "1", "定位搜索鱼竿乙", "福建省 厦门市 湖里区");
			final SearchResultActivity result = search(launch(), "定位搜索鱼竿");
			final ListView lv = (ListView) result.findViewById(R.id.result_lv);
			shows(lv, "定位搜索鱼竿乙");
			final ListView provinces = (ListView) popup(result, R.id.result_area).getContentView().findViewById(R.id.search_area_lv1);
			waitFor("the located city", new Check() {
				public boolean ok() {
					// The located city is expected to head the province column, ahead of the
					// provinces.
					return rows(provinces).startsWith("莆田市");
				}
			});
			// Picking that city filters to it in one tap, with no province or whole-city step.
			tap(provinces, "莆田市");
			waitFor("only 莆田", new Check() {
				public boolean ok() {
					return rows(lv).contains("定位搜索鱼竿甲") && !rows(lv).contains("定位搜索鱼竿乙");
				}
			});
		} finally {
			System.clearProperty("charity.location");
		}
	}

	@Test
	public void orderAndFilterPopupsSortAndFilter() throws Exception {
		Map<String, Object> seller = user("13800008204", "pw", "排序卖家");
		// Three sale items at 90, 5 and 30, and one exchange item with fdAppearance "2".
		item(seller, "2", "排序搜索花瓶贵", "福建省 厦门市").put("fdSalePrice", "90");
		item(seller, "2", "排序搜索花瓶便宜", "福建省 厦门市").put("fdSalePrice", "5");
		item(seller, "2", "排序搜索花瓶中等", "福建省 厦门市").put("fdSalePrice", "30");
		item(seller, "1", "排序搜索花瓶换物", "福建省 厦门市").put("fdAppearance", "2");
		// With this price, the sort below expects the exchange item between 中等 (30) and 贵 (90).
		server.products.get(0).put("fdSalePrice", "40");
		HomePageActivity home = launch();
		SearchResultActivity result = search(home, "排序搜索花瓶");
		final ListView lv = (ListView) result.findViewById(R.id.result_lv);
		shows(lv, "排序搜索花瓶换物");
		tap((ListView) popup(result, R.id.result_lastsend).getContentView().findViewById(R.id.listView), "价格最低");
		waitFor("cheapest first", new Check() {
			public boolean ok() {
				String s = rows(lv);
				// The first indexOf check keeps a missing 便宜 from passing, since -1 would be lower
				// than every other index.
				return s.indexOf("花瓶便宜") >= 0 && s.indexOf("花瓶便宜") < s.indexOf("花瓶中等")
						&& s.indexOf("花瓶中等") < s.indexOf("花瓶换物") && s.indexOf("花瓶换物") < s.indexOf("花瓶贵");
			}
		});
		View filter = popup(result, R.id.result_filter).getContentView();
		// Restricts to one kind of item with a price range of 10 to 50; of the prices 5, 30 and 90
		// only 30 falls inside it.
		filter.findViewById(R.id.search_filter_chaity).performClick();
		((EditText) filter.findViewById(R.id.search_filter_lowprice).findViewById(R.id.price_et)).setText("10");
		((EditText) filter.findViewById(R.id.search_filter_heightprice).findViewById(R.id.price_et)).setText("50");
		filter.findViewById(R.id.search_filter_complete).performClick();
		waitFor("only the 义卖 between 10 and 50", new Check() {
			public boolean ok() {
				String s = rows(lv);
				// Exactly one match must remain, and it must be 中等.
				return count(s, "排序搜索花瓶") == 1 && s.contains("花瓶中等");
			}
		});
		// The filter popup is opened again and its content looked up afresh instead of reusing the
		// earlier view.
		filter = popup(result, R.id.result_filter).getContentView();
		filter.findViewById(R.id.search_filter_replace).performClick();
		ListView appearances = (ListView) filter.findViewById(R.id.search_filter_listview);
		// The first appearance row is built straight from the adapter and clicked on the view it
		// returns, so there is no need to wait for the list to lay out.
		View row = appearances.getAdapter().getView(0, null, appearances);
		assertEquals("九成新", ((TextView) row.findViewById(R.id.search_filter2)).getText().toString());
		row.findViewById(R.id.search_filter2).performClick();
		filter.findViewById(R.id.search_filter_complete).performClick();
		waitFor("the 九成新 exchange item", new Check() {
			public boolean ok() {
				String s = rows(lv);
				// The appearance pick leaves only the exchange item, the one seeded with
				// fdAppearance "2".
				return count(s, "排序搜索花瓶") == 1 && s.contains("花瓶换物");
			}
		});
	}
}
