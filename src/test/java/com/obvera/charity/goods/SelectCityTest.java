/*
 * Checks the city picker that the home action bar title opens: a located city, the hot-city
 * shortcuts, and a search box that filters the city list by prefix. Choosing a city finishes the
 * picker with a result, and each test hands that result to home through receiveResult, since
 * activities built on their own here don't pass results to each other. After that, home shows the
 * city in its title, stores it under "SELECTCITY" and reloads its feed for that city.
 */
package com.obvera.charity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvera.charity.R;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.SelectCity;
import com.obvera.charity.util.SharedUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Choosing the home city: located city, hot cities, prefix filter; the feed reloads for it. */
public class SelectCityTest extends GoodsAppTest {

	/**
	 * Clears any located place after each test, so a test that sets one can't leak it into the
	 * next.
	 */
	@After
	public void noPlace() {
		System.clearProperty("charity.location");
	}

	private SelectCity open(HomePageActivity home) {
		home.findViewById(R.id.actionbar_first_tv).performClick();
		return follow(home, SelectCity.class);
	}

	@Test
	public void locatedCityReloadsTheFeedForIt() throws Exception {
		// The located place is given as province, city and district followed by two numbers.
		System.setProperty("charity.location", "福建省,漳州市,芗城区,24.5,117.6");
		Map<String, Object> seller = user("13800008101", "pw", "城市卖家");
		// Two items in different cities, so the reloaded feed can be seen to keep one and leave
		// out the other.
		item(seller, "1", "漳州的旧自行车", "福建省 漳州市 芗城区");
		item(seller, "1", "泉州的旧自行车", "福建省 泉州市 鲤城区");
		final HomePageActivity home = launch();
		final SelectCity select = open(home);
		final TextView located = (TextView) select.findViewById(R.id.city_location);
		waitFor("the located city", new Check() {
			public boolean ok() {
				return located.getText().toString().contains("漳州市");
			}
		});
		located.performClick();
		// A click on the located city finishes the picker at once.
		assertTrue(select.isFinishing());
		// Delivers the picker's result code and intent to home, which updates the title, the
		// stored city and the feed.
		shadowOf(home).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("漳州市", ((TextView) home.findViewById(R.id.actionbar_first_tv)).getText().toString());
		assertEquals("漳州市", SharedUtil.getString(context(), "SELECTCITY"));
		final LinearLayout replace = (LinearLayout) home.findViewById(R.id.home_lv_replace_layout);
		waitFor("the feed of 漳州", new Check() {
			public boolean ok() {
				return texts(replace).contains("漳州的旧自行车");
			}
		});
		assertFalse(texts(replace).contains("泉州的旧自行车"));
	}

	@Test
	public void aCityIsTakenAfterTheFriendsTabAskedForALogin() throws Exception {
		HomePageActivity home = launch();
		// With nobody logged in the friends tab asks for a login; idling runs that, and the next
		// line takes the login screen it started off the started-activity queue.
		home.findViewById(R.id.home_tab2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(home).getNextStartedActivity();
		home.findViewById(R.id.home_tab1).performClick();
		SelectCity select = open(home);
		// A hot-city shortcut works the same way as the located city: it finishes the picker with
		// a result.
		select.findViewById(R.id.city_beijing).performClick();
		shadowOf(home).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("北京", ((TextView) home.findViewById(R.id.actionbar_first_tv)).getText().toString());
	}

	@Test
	public void prefixFilterAndHotCities() throws Exception {
		HomePageActivity home = launch();
		SelectCity select = open(home);
		final ListView lv = (ListView) select.findViewById(R.id.city_listView);
		waitFor("the city list (it loads in the background)", new Check() {
			public boolean ok() {
				// The adapter is set only after the background load, and the list counts its
				// header among the items, so only more items than headers means real city rows are
				// in.
				return lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount();
			}
		});
		select.findViewById(R.id.city_location).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Before a place is located, a tap on the located-city entry only shows this toast and
		// keeps the picker open.
		assertEquals("请稍后还在定位中...", ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());
		((EditText) select.findViewById(R.id.city_et_serach)).setText("泉");
		// While a prefix is typed the header is removed, so the list holds only matching cities.
		assertEquals(0, lv.getHeaderViewsCount());
		// The regex removes the index letters, the '#' and the whitespace, leaving just the
		// matching city names.
		assertEquals("泉州", rows(lv).replaceAll("[A-Z#\\s]", ""));
		((EditText) select.findViewById(R.id.city_et_serach)).setText("");
		// An empty search box puts the header back.
		assertEquals(1, lv.getHeaderViewsCount());
		select.findViewById(R.id.city_beijing).performClick();
		assertTrue(select.isFinishing());
		// The chosen city travels back under the extra "SELECTCITY".
		assertEquals("北京", shadowOf(select).getResultIntent().getStringExtra("SELECTCITY"));
	}
}
