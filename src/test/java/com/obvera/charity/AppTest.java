package com.obvera.charity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import backend.Backend;

import com.ab.task.AbTask;

/** Base of the job tests: the backend stand-in in-process, and ways to follow the app as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static Backend server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = Backend.start();
		}
	}

	/** Lets the replies still on their way arrive in this test, not in the next one's looper. */
	@After
	public void settle() throws Exception {
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AbTask.POOL;
		waitFor("the replies in flight", new Check() {
			public boolean ok() {
				return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (replies come on the stand-in's threads). */
	protected static void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (check.ok()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	protected interface Check {
		boolean ok() throws Exception;
	}

	/** Starts the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		ActivityController<T> c = Robolectric.buildActivity(expected, next).setup();
		return c.get();
	}

	/** Every text shown under the view, joined by newlines. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** A registered user on the stand-in (as registering would leave it). */
	protected static Map<String, Object> user(String phone, String password, String nick) {
		Map<String, Object> u = Backend.map("id", Backend.newId(), "fdAccountNo", Backend.newId(), "fdTelephome", phone, "password", password,
				"fdNickName", nick, "fdAuthStatus", "3", "fdBalance", 0.0, "fansCount", "0", "attentionCount", "0",
				"dynamicCount", "0");
		server.users.add(u);
		return u;
	}

	/** The state a password login leaves: the server's session and the stored tokens (LoginActivity). */
	protected static void loggedIn(Map<String, Object> u) {
		Map<String, Object> t = server.login(u);
		com.obvera.charity.util.SharedUtil.putString(context(), "tokenValue", (String) t.get("fdAccessToken"));
		com.obvera.charity.util.SharedUtil.putString(context(), "save_userid", (String) u.get("id"));
		com.obvera.charity.util.SharedUtil.putString(context(), "save_username", (String) u.get("fdNickName"));
		com.obvera.charity.util.SharedUtil.putString(context(), "fdRefreshToken", (String) t.get("fdRefreshToken"));
	}

	/** An item published by the user. */
	protected static Map<String, Object> item(Map<String, Object> u, String type, String name, String position) {
		return server.publish(u, Backend.map("fdType", type, "fdSubjectName", name, "fdDescription", name,
				"fdPosition", position, "fdSalePrice", "10", "fdPrice", "20", "fdQuantity", "1", "fdExchangeGoods", "书"));
	}

	protected static android.content.Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
