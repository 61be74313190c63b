/*
 * Exercises the home page: the banner carousel, the category pager, and the paged charity-sale and
 * exchange lists with pull-to-load and pull-to-refresh. It also checks the counters a row shows
 * after favouriting and commenting, either in the detail or on the row itself. Each test seeds the
 * in-test server, starts from launch, waits for the home views to fill, then drives clicks and
 * drags. Where the detail is started for a result, its result is passed back to home by hand so
 * the row's update can be checked.
 */
package com.obvera.charity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obvera.charity.R;
import com.obvera.charity.activity.GoodsDetailActivity;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.SearchResultActivity;
import com.obvera.charity.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import backend.Backend;

/** The home feed: banners, categories, the two lists with paging and refresh, and rows kept in step with the detail. */
public class HomeFeedTest extends GoodsAppTest {

	@Test
	@SuppressWarnings("unchecked")
	public void bannersOpenTheirPageOrTheirGoods() throws Exception {
		Map<String, Object> item = item(user("13800008001", "pw", "横幅卖家"), "2", "横幅义卖台灯", "福建省 厦门市");
		// The advert's fdUrl holds the item's id, and the test expects a click on it to open that
		// item's detail.
		Map<String, Object> advert = Backend.map("fdName", "台灯专场", "fdType", "2", "fdImage", Backend.FILE_URL + "banner.png",
				"fdUrl", item.get("id"));
		((List<Object>) server.data.get("adverts")).add(0, advert);
		// The advert is put at the front of the shared data and removed in finally, so later tests
		// see the adverts as before even if this one fails.
		try {
			showBanners();
		} finally {
			((List<Object>) server.data.get("adverts")).remove(advert);
		}
	}

	private void showBanners() throws Exception {
		final HomePageActivity home = launch();
		final ViewGroup banner = (ViewGroup) home.findViewById(R.id.home_banner_playView);
		waitFor("the banners", new Check() {
			public boolean ok() {
				// Both the added advert and the existing 公益活动 banner must be on screen before
				// either is clicked.
				return texts(banner).contains("台灯专场") && texts(banner).contains("公益活动");
			}
		});
		// The other banner opens a WebViewActivity titled with its name; getNextStartedActivity
		// consumes that intent, so follow then sees the next start.
		page(banner, "公益活动").performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("公益活动", web.getStringExtra("titleBar"));
		page(banner, "台灯专场").performClick();
		final GoodsDetailActivity detail = follow(home, GoodsDetailActivity.class);
		waitFor("the goods of the banner", new Check() {
			public boolean ok() {
				return texts(detail.findViewById(R.id.goods_detail_lv)).contains("横幅义卖台灯");
			}
		});
	}

	@Test
	public void categoryOpensTheSearchResultsOfThatCategory() throws Exception {
		Map<String, Object> seller = user("13800008002", "pw", "分类卖家");
		item(seller, "1", "分类测试图书甲", "福建省 厦门市").put("fdCategory", "3");
		item(seller, "1", "分类测试手机乙", "福建省 厦门市").put("fdCategory", "1");
		final HomePageActivity home = launch();
		final ViewPager types = (ViewPager) home.findViewById(R.id.home_type);
		waitFor("the categories", new Check() {
			public boolean ok() {
				// The server's categories are expected to fill exactly two pager pages.
				return types.getAdapter() != null && types.getAdapter().getCount() == 2;
			}
		});
		GridView first = null;
		for (int i = 0; i < types.getChildCount(); i++) {
			GridView gv = (GridView) types.getChildAt(i).findViewById(R.id.gv);
			// The first page is recognised as the grid with 8 entries.
			if (gv.getAdapter().getCount() == 8) {
				first = gv;
			}
		}
		// Position 2 of that grid must open the 图书 results, where the item given fdCategory "3"
		// appears and the one given "1" does not.
		first.performItemClick(null, 2, 2);
		SearchResultActivity result = follow(home, SearchResultActivity.class);
		assertEquals("图书", ((android.widget.TextView) result.findViewById(R.id.result_tv_type)).getText().toString());
		final ListView lv = (ListView) result.findViewById(R.id.result_lv);
		waitFor("the books", new Check() {
			public boolean ok() {
				return rows(lv).contains("分类测试图书甲");
			}
		});
		assertTrue(rows(lv), !rows(lv).contains("分类测试手机乙"));
	}

	@Test
	public void listsLoadMoreWhenPulledUpAndStartOverWhenPulledDown() throws Exception {
		Map<String, Object> seller = user("13800008003", "pw", "翻页卖家");
		// Eleven items give two full pages of five with one left over, so the first load shows 5
		// rows and one load-more shows 10.
		for (int i = 0; i < 11; i++) {
			item(seller, "2", "翻页义卖" + i, "福建省 厦门市");
		}
		final HomePageActivity home = launch();
		home.findViewById(R.id.home_charity_sale).performClick();
		final LinearLayout charity = (LinearLayout) home.findViewById(R.id.home_lv_charity_layout);
		waitFor("the first page", new Check() {
			public boolean ok() {
				return count(texts(charity), "翻页义卖") == 5;
			}
		});
		final View main = home.findViewById(R.id.home_main);
		// Scrolling to the bottom first makes the upward pull load more instead of refreshing.
		home.findViewById(R.id.home_scroll).scrollTo(0, 100000);
		pull(main, -300);
		waitFor("the second page", new Check() {
			public boolean ok() {
				return count(texts(charity), "翻页义卖") == 10;
			}
		});
		// A new item is added after the second page has loaded, so a refresh must bring it onto
		// page one.
		item(seller, "2", "刷新后的新义卖", "福建省 厦门市");
		home.findViewById(R.id.home_scroll).scrollTo(0, 0);
		pull(main, 300);
		home.findViewById(R.id.home_charity_sale).performClick();
		waitFor("the new item on top", new Check() {
			public boolean ok() {
				String shown = texts(charity);
				// A single refreshed page of five with the new item in one place leaves four older
				// rows, so the count drops from 10 to 4.
				return shown.contains("刷新后的新义卖") && count(shown, "翻页义卖") == 4;
			}
		});
	}

	@Test
	public void rowShowsTheFavouriteAndCommentsMadeInTheDetail() throws Exception {
		Map<String, Object> seller = user("13800008004", "pw", "计数卖家");
		item(seller, "1", "计数测试旧书架", "福建省 厦门市");
		loggedIn(user("13800008005", "pw", "计数买家"));
		final HomePageActivity home = launch();
		final LinearLayout replace = (LinearLayout) home.findViewById(R.id.home_lv_replace_layout);
		waitFor("the exchange list", new Check() {
			public boolean ok() {
				return texts(replace).contains("计数测试旧书架");
			}
		});
		View row = null;
		for (int i = 0; i < replace.getChildCount(); i++) {
			if (texts(replace.getChildAt(i)).contains("计数测试旧书架")) {
				row = replace.getChildAt(i);
			}
		}
		row.performClick();
		// The detail is started for a result, and its intent is kept so the result can be passed
		// back below.
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		final GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, started.intent).setup().get();
		waitFor("the detail", new Check() {
			public boolean ok() {
				// The favourite text must show 0 before the click, so the later 1 is caused by
				// that click.
				return texts(detail.findViewById(R.id.goods_detail_collection)).contains("0");
			}
		});
		detail.findViewById(R.id.goods_detail_collection).performClick();
		waitFor("the favourite", new Check() {
			public boolean ok() {
				return texts(detail.findViewById(R.id.goods_detail_collection)).contains("1");
			}
		});
		comment(detail, "还在吗");
		waitFor("the comment", new Check() {
			public boolean ok() {
				return texts(detail.findViewById(R.id.goods_detail_comment)).contains("1");
			}
		});
		detail.onBackPressed();
		// Passing the detail's result back is what lets home update the row; the row is then
		// looked up again instead of reusing the old view.
		shadowOf(home).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		View updated = null;
		for (int i = 0; i < replace.getChildCount(); i++) {
			if (texts(replace.getChildAt(i)).contains("计数测试旧书架")) {
				updated = replace.getChildAt(i);
			}
		}
		assertEquals("1", ((android.widget.TextView) updated.findViewById(R.id.goods_item_collectiontv)).getText().toString());
		assertEquals("1", ((android.widget.TextView) updated.findViewById(R.id.goods_item_commenttv)).getText().toString());
	}

	@Test
	public void rowFavouriteButtonTogglesAndItsCommentButtonOpensTheCommentBox() throws Exception {
		item(user("13800008006", "pw", "按钮卖家"), "1", "按钮测试旧台灯", "福建省 厦门市");
		loggedIn(user("13800008007", "pw", "按钮买家"));
		final HomePageActivity home = launch();
		final LinearLayout replace = (LinearLayout) home.findViewById(R.id.home_lv_replace_layout);
		waitFor("the exchange list", new Check() {
			public boolean ok() {
				return texts(replace).contains("按钮测试旧台灯");
			}
		});
		View row = null;
		for (int i = 0; i < replace.getChildCount(); i++) {
			if (texts(replace.getChildAt(i)).contains("按钮测试旧台灯")) {
				row = replace.getChildAt(i);
			}
		}
		final android.widget.TextView count = (android.widget.TextView) row.findViewById(R.id.goods_item_collectiontv);
		// The row's own favourite button works without opening the detail, and a second click
		// takes the count back to 0.
		row.findViewById(R.id.goods_item_collection).performClick();
		waitFor("favoured", new Check() {
			public boolean ok() {
				return "1".equals(count.getText().toString()) && "收藏成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
		});
		row.findViewById(R.id.goods_item_collection).performClick();
		waitFor("unfavoured", new Check() {
			public boolean ok() {
				return "0".equals(count.getText().toString());
			}
		});
		row.findViewById(R.id.goods_item_comment).performClick();
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		// The row's comment button starts the detail for a result with type commit, and that
		// detail must show the comment popup once started.
		assertEquals("commit", started.intent.getStringExtra("type"));
		Robolectric.buildActivity(GoodsDetailActivity.class, started.intent).setup();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	private static View page(ViewGroup banner, String name) {
		// The banner's first child is its pager; a page is found by its text among the pages the
		// pager holds, and the test fails if none matches.
		ViewPager pager = (ViewPager) banner.getChildAt(0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (texts(pager.getChildAt(i)).contains(name)) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no banner " + name);
	}
}
