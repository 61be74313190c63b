/*
 * Checks where LoadActivity leads: to the three-page guide on the first launch, straight home once
 * the FirstGuide preference is false, and through a refresh token exchange when a token is stored.
 * In that last case the token is renewed before home opens and again before it expires. The tests
 * move the main looper's clock forward to fire delayed starts, and they poll with waitFor where
 * the work runs off the main thread.
 */
package com.obvera.charity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obvera.charity.activity.FirstguideActivity;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.LoadActivity;
import com.obvera.charity.util.SharedUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Map;

/** The start: splash, first-run guide, later launches, token refresh. */
public class StartTest extends AppTest {

	@Test
	public void firstLaunchShowsTheGuideWhoseLastPageOpensHome() throws Exception {
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// Two seconds of looper time let the splash screen's delayed start fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		FirstguideActivity guide = follow(load, FirstguideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Index 2 is the last of the three pages counted above.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		View button = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.textView_list_main);
			// Pages next to the current one are also children of the pager; only the last page
			// shows its button, so the visible one is the one taken.
			if (b.getVisibility() == View.VISIBLE) {
				button = b;
			}
		}
		assertNotNull("the last page shows its button", button);
		button.performClick();
		follow(guide, HomePageActivity.class);
		assertTrue(guide.isFinishing());
		// The guide marks the first run as done by writing false under FirstGuide; the read
		// defaults to true, so a missing key fails the test.
		assertFalse(guide.getSharedPreferences("FirstGuide", Context.MODE_PRIVATE).getBoolean("FirstGuide", true));
	}

	@Test
	public void laterLaunchGoesStraightHome() throws Exception {
		// Marking the guide as seen before LoadActivity starts is what sends it straight home.
		context().getSharedPreferences("FirstGuide", Context.MODE_PRIVATE).edit().putBoolean("FirstGuide", false).commit();
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		follow(load, HomePageActivity.class);
	}

	@Test
	public void storedRefreshTokenIsRefreshedAndKeptFresh() throws Exception {
		final Map<String, Object> u = user("13800000001", "secret1", "小明");
		server.login(u);
		// The test keeps the issued token and compares it with the stored one later; u's
		// fdRefreshToken entry is then compared after each refresh.
		String old = (String) u.get("fdRefreshToken");
		SharedUtil.putString(context(), "save_userid", (String) u.get("id"));
		SharedUtil.putString(context(), "fdRefreshToken", old);
		final LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// The refresh is a network call, so the test polls until LoadActivity has queued its next
		// activity.
		waitFor("home", new Check() {
			public boolean ok() {
				return shadowOf(load).peekNextStartedActivity() != null;
			}
		});
		// Home is told to refresh 30 seconds before the token lapses: with an expiresIn of 60000
		// ms, the delay would be 30000 ms.
		assertEquals(server.expiresIn - 30000,
				shadowOf(load).peekNextStartedActivity().getLongExtra("delayMillis", 0));
		HomePageActivity home = follow(load, HomePageActivity.class);
		final String fresh = SharedUtil.getString(context(), "fdRefreshToken");
		assertEquals(u.get("fdRefreshToken"), fresh);
		assertFalse(old.equals(fresh));
		assertNotNull(server.sessions.get(SharedUtil.getString(context(), "tokenValue")));
		// the home page refreshes again before the token expires
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(server.expiresIn));
		waitFor("second refresh", new Check() {
			public boolean ok() {
				return !u.get("fdRefreshToken").equals(fresh)
						&& u.get("fdRefreshToken").equals(SharedUtil.getString(context(), "fdRefreshToken"));
			}
		});
		home.finish();
	}
}
