/*
 * Checks two data-layer rules with Robolectric. The first is how a parsed UserInfoReponse decides
 * success from its code field and reacts on the activity it is given. The second is that
 * CityManager's loaded city list comes out ordered by first letter. Each response is parsed and
 * run through success, which idles the main looper so that the toast or started activity it posted
 * is visible to the assertions that follow.
 */
package com.obvera.charity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.Gson;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.bean.Cityinfo;
import com.obvera.charity.response.UserInfoReponse;
import com.obvera.charity.util.CityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Rules of the data and util layer that the jobs rest on. */
public class DataRulesTest extends AppTest {

	/**
	 * Idling the main looper after isSuccess lets a toast or activity start posted by it be
	 * observed; without it getTextOfLatestToast could still return an earlier toast.
	 */
	private boolean success(Activity a, String json) {
		boolean ok = new Gson().fromJson(json, UserInfoReponse.class).isSuccess(a);
		shadowOf(Looper.getMainLooper()).idle();
		return ok;
	}

	@Test
	public void responsesSucceedOnCodeZeroToastFailuresAndSendExpiredSessionsToLogin() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(success(a, "{\"code\":\"0\",\"message\":\"成功\",\"info\":{\"fdNickName\":\"小明\"}}"));
		assertNull(shadowOf(a).getNextStartedActivity());

		assertFalse(success(a, "{\"code\":\"1\",\"message\":\"用户不存在\"}"));
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// Both codes must behave alike: the call fails, the to_login text is toasted, and
		// LoginActivity is started for a result with request code 709.
		for (String code : new String[] { "-999", "-998" }) {
			assertFalse(success(a, "{\"code\":\"" + code + "\",\"message\":\"登录已过期\"}"));
			assertEquals(a.getString(R.string.to_login), ShadowToast.getTextOfLatestToast());
			ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
			assertEquals(709, login.requestCode);
		}
	}

	@Test
	public void citiesAreSortedByTheirPinyinInitial() {
		CityManager cities = new CityManager(Robolectric.buildActivity(Activity.class).setup().get());
		assertTrue(cities.LoadCity());
		List<Cityinfo> all = cities.getALlCityList();
		// Starting from the empty string lets the first letter pass any comparison; each later
		// letter must compare at or after the one before it.
		String last = "";
		for (Cityinfo c : all) {
			assertTrue(c.getCity_name() + " after " + last, c.getFirstLetter().compareTo(last) >= 0);
			last = c.getFirstLetter();
			if (c.getCity_name().startsWith("厦门")) {
				assertEquals("X", c.getFirstLetter());
			}
		}
		// With the order checked above, a first entry of B means no loaded city has an initial
		// that sorts before B.
		assertEquals("B", all.get(0).getFirstLetter());
	}
}
