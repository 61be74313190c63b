/*
 * Drives the home page as a visitor who is not logged in. The launch helper marks the guide as
 * seen, starts LoadActivity, lets two seconds of main-looper time pass and follows on to
 * HomePageActivity. The tests then check three things: what the home tab lists from items seeded
 * on the test server, which tabs send such a visitor to LoginActivity, and that back must be
 * pressed twice to leave.
 */
package com.obvera.charity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.LoadActivity;
import com.obvera.charity.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** Home with its five tabs, as a visitor reaches it from the start. */
public class HomeTest extends AppTest {

	private HomePageActivity launch() {
		// The FirstGuide flag is committed synchronously before LoadActivity is built, so it is
		// already stored when that activity reads its preferences.
		context().getSharedPreferences("FirstGuide", Context.MODE_PRIVATE).edit().putBoolean("FirstGuide", false).commit();
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// Two seconds of looper time is what the test allows LoadActivity's delayed step before
		// following it to HomePageActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return follow(load, HomePageActivity.class);
	}

	@Test
	public void homeTabShowsBannersCategoriesAndBothItemLists() throws Exception {
		Map<String, Object> seller = user("13800000002", "secret2", "卖家");
		item(seller, "1", "旧吉他换书", "福建省 厦门市 思明区");
		item(seller, "2", "爱心义卖围巾", "福建省 厦门市 湖里区");
		final HomePageActivity home = launch();
		final LinearLayout replace = (LinearLayout) home.findViewById(R.id.home_lv_replace_layout);
		// Both lists fill from server replies that arrive later, so the test polls with waitFor
		// instead of asserting at once.
		waitFor("the exchange list", new Check() {
			public boolean ok() {
				return texts(replace).contains("旧吉他换书");
			}
		});
		// The charity-sale list only fills after its tab is clicked, so the click must come before
		// the second wait.
		home.findViewById(R.id.home_charity_sale).performClick();
		final LinearLayout charity = (LinearLayout) home.findViewById(R.id.home_lv_charity_layout);
		waitFor("the charity-sale list", new Check() {
			public boolean ok() {
				return texts(charity).contains("爱心义卖围巾");
			}
		});
		String shown = texts(home.findViewById(R.id.home_main));
		assertTrue(shown, shown.contains("数码") && shown.contains("公益活动"));
	}

	@Test
	public void tabsThatNeedLoginSendTheVisitorToLogin() throws Exception {
		HomePageActivity home = launch();
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// Tab 4 is the one tab here that opens without a login: the pager moves to index 3 and no
		// activity is started.
		home.findViewById(R.id.home_tab4).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertTrue(shadowOf(home).getNextStartedActivity() == null);
		// Tabs 2, 3 and 5 each start LoginActivity for a result with request code 709, the same
		// redirect the response layer uses for expired sessions.
		for (int tab : new int[] { R.id.home_tab2, R.id.home_tab3, R.id.home_tab5 }) {
			home.findViewById(tab).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
			assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
			assertEquals(709, login.requestCode);
			// Going back to tab 1 after each redirect gives the next tab's click the same starting
			// state.
			home.findViewById(R.id.home_tab1).performClick();
		}
		ImageView publish = (ImageView) home.findViewById(R.id.rbtn3);
		// After all the redirects, the publish button's image must still be the one created from
		// btn_add_nocheck.
		assertEquals(R.drawable.btn_add_nocheck, shadowOf(publish.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void backTwiceLeaves() throws Exception {
		HomePageActivity home = launch();
		// The first press only toasts a warning and keeps the activity open; a second press right
		// after finishes it.
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.isFinishing());
		assertEquals("再按一次退出程序！", ShadowToast.getTextOfLatestToast());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
