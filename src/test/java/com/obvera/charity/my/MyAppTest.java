/*
 * Brings a logged-in user from the start screen to the Me tab or to their own page, and waits on
 * toasts, for the tests of this package. Each entry builds on the one before: home marks the
 * first-run guide seen and follows LoadActivity to the home screen, meTab switches tabs and waits
 * for the nickname, and myPage clicks the header. A test therefore fails at the first screen that
 * never appears.
 */
package com.obvera.charity.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.obvera.charity.AppTest;
import com.obvera.charity.R;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.LoadActivity;
import com.obvera.charity.activity.my.MyPageActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import backend.Backend;

/** Ways into the Me tab and the user pages, as a logged-in user reaches them from the start. */
public abstract class MyAppTest extends AppTest {

	/** The home screen after the start, for a user logged in before. */
	protected static HomePageActivity home(Map<String, Object> u) throws Exception {
		loggedIn(u);
		// commit writes synchronously, so the flag is already stored when LoadActivity is built on
		// the next line. Without it, the start screen would not be expected to lead to the home
		// screen.
		context().getSharedPreferences("FirstGuide", Context.MODE_PRIVATE).edit().putBoolean("FirstGuide", false).commit();
		final LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		waitFor("the home screen", new Check() {
			public boolean ok() {
				// Each check advances the main looper's clock by 500 ms so that delayed posts come
				// due. The check holds once LoadActivity has started an activity, and peek, unlike
				// get, leaves that intent queued.
				shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				return shadowOf(load).peekNextStartedActivity() != null;
			}
		});
		return follow(load, HomePageActivity.class);
	}

	/** The Me tab with the profile loaded. */
	protected static HomePageActivity meTab(final Map<String, Object> u) throws Exception {
		final HomePageActivity home = home(u);
		home.findViewById(R.id.home_tab5).performClick();
		waitFor("the profile", new Check() {
			public boolean ok() {
				// Comparing against the map's fdNickName means the wait ends only once the profile
				// for this very user is shown.
				return text(home, R.id.personal_name).equals(u.get("fdNickName"));
			}
		});
		return home;
	}

	/** My own page, opened from the Me tab's header. */
	protected static MyPageActivity myPage(Map<String, Object> u) throws Exception {
		HomePageActivity home = meTab(u);
		home.findViewById(R.id.personal_normal).performClick();
		return follow(home, MyPageActivity.class);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void waitToast(final String text) throws Exception {
		waitFor(text, new Check() {
			public boolean ok() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** a follows b, as following leaves it on the stand-in. */
	protected static void follows(Map<String, Object> a, Map<String, Object> b) {
		server.table("follows").add(Backend.map("userId", a.get("id"), "followId", b.get("id")));
	}

	/** The rows an adapter shows, as texts. */
	protected static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			sb.append(texts(lv.getAdapter().getView(i, null, lv)));
		}
		return sb.toString();
	}
}
