/*
 * Step helpers shared by the account tests, built on AppTest's fake server, context(), follow and
 * waitFor. They walk the app as a user would: start from the load screen, switch tabs, type into
 * fields, tap buttons and wait for toasts or finished activities. Results of finished activities
 * are handed back by hand, and each test ends by logging out of chat.
 */
package com.obvera.charity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.LoadActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.RegisterActivity;
import com.obvera.charity.app.CharityApplication;
import com.obvera.charity.util.SharedUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Map;

/** Steps of the account jobs, as a user takes them. */
public abstract class AccountSteps extends AppTest {

	/** The chat login that logging in made (its poller) does not outlive the test. */
	@After
	public void chatOut() {
		com.easemob.chat.EMChatManager.getInstance().logout();
	}

	/**
	 * Stores FirstGuide as false before the load screen starts. It then advances the main looper
	 * 500 ms at a time until the load screen has started another activity, which is followed to
	 * the home page.
	 */
	static HomePageActivity home() throws Exception {
		context().getSharedPreferences("FirstGuide", Context.MODE_PRIVATE).edit().putBoolean("FirstGuide", false).commit();
		final LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		waitFor("home", new Check() {
			public boolean ok() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				return shadowOf(load).peekNextStartedActivity() != null;
			}
		});
		return follow(load, HomePageActivity.class);
	}

	/** The visitor taps the "me" tab and is sent to log in. */
	static LoginActivity toLogin(HomePageActivity home) {
		// Idling the looper runs the work posted by the click before the started activity is
		// looked up.
		home.findViewById(R.id.home_tab5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return follow(home, LoginActivity.class);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void toast(String text) throws Exception {
		// A final copy is needed because the anonymous Check reads it. The wait ends only when the
		// latest toast matches exactly.
		final String t = text;
		waitFor("toast " + t, new Check() {
			public boolean ok() {
				return t.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static void finished(final Activity a) throws Exception {
		waitFor(a.getClass().getSimpleName() + " to finish", new Check() {
			public boolean ok() {
				return a.isFinishing();
			}
		});
	}

	/** Logs in through the login screen and hands its result back to home. */
	static LoginActivity logIn(HomePageActivity home, String phone, String pwd) throws Exception {
		// The order matters: the success toast comes first, then the login screen finishes, and
		// only then is its result handed to home.
		LoginActivity login = toLogin(home);
		type(login, R.id.login_account, phone);
		type(login, R.id.login_pass, pwd);
		login.findViewById(R.id.login_login).performClick();
		toast("登录成功!");
		finished(login);
		giveBack(home, login);
		return login;
	}

	/** Delivers a finished activity's result to the one that started it. */
	static void giveBack(Activity caller, Activity done) {
		// Robolectric does not deliver results on its own. The finished activity's starting intent
		// is passed so the result can be matched to the request that opened it. Idling then runs
		// whatever home's result handling posts.
		ShadowActivity s = shadowOf(done);
		shadowOf(caller).receiveResult(done.getIntent(), s.getResultCode(), s.getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String askCode(Activity a, int button, String phone) throws Exception {
		// An old code for the phone is removed first, so the value returned was recorded after
		// this click; it is null if the server recorded none.
		server.smsCodes.remove(phone);
		a.findViewById(button).performClick();
		toast("验证码已发送");
		return server.smsCodes.get(phone);
	}

	/** Taps the view that shows the text. */
	static void tap(android.view.View v, String text) {
		// Searches depth first and clicks every TextView whose text matches exactly, not only the
		// first one.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			v.performClick();
			return;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				tap(((android.view.ViewGroup) v).getChildAt(i), text);
			}
		}
	}

	static Map<String, Object> byPhone(String phone) {
		// Gives the first fake-server user whose fdTelephome matches, or null.
		for (Map<String, Object> u : server.users) {
			if (phone.equals(u.get("fdTelephome"))) {
				return u;
			}
		}
		return null;
	}

	static CharityApplication app() {
		return (CharityApplication) context();
	}
}
