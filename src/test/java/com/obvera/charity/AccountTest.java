/*
 * End-to-end account tests against the fake server. They cover registering with an SMS code after
 * opening the agreement, being refused for a missing or wrong code, logging in by phone and
 * checking that chat, profile and session are ready, being refused for a wrong password or unknown
 * phone, third-party login creating an account, and logging out back to a visitor. Most tests
 * start from the load screen and go through the home page, as a user would.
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Map;

/** Accounts: register, log in (phone or third party), log out. */
public class AccountTest extends AccountSteps {

	@Test
	public void registerWithSecurityCodeAfterReadingTheAgreement() throws Exception {
		LoginActivity login = toLogin(home());
		tap(login.getWindow().getDecorView(), "注册");
		RegisterActivity reg = follow(login, RegisterActivity.class);
		reg.findViewById(R.id.register_tip).performClick();
		// The popup is found through the application shadow's latest popup window, and its WebView
		// shadow gives the last URL loaded.
		ShadowWebView web = shadowOf((android.webkit.WebView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView().findViewById(R.id.webView1));
		assertTrue(web.getLastLoadedUrl().endsWith("/web-app/app/share/agreement.htm"));
		// The back press only closes the agreement popup, so the register screen must stay open.
		reg.onBackPressed();
		assertFalse(reg.isFinishing());
		type(reg, R.id.register_phone, "13500000101");
		// The code comes from the fake server's record for this phone, so the form is sent with
		// the code the server expects.
		String code = askCode(reg, R.id.register_btn_getcode, "13500000101");
		type(reg, R.id.register_nickname, "新来的小李");
		type(reg, R.id.register_validate, code);
		type(reg, R.id.register_pass, "pass101");
		((android.widget.CheckBox) reg.findViewById(R.id.register_cb)).setChecked(true);
		reg.findViewById(R.id.register_send).performClick();
		toast("注册成功");
		finished(reg);
		Map<String, Object> u = byPhone("13500000101");
		assertEquals("新来的小李", u.get("fdNickName"));
		assertEquals("pass101", u.get("password"));
	}

	@Test
	public void wrongOrMissingSecurityCodeIsRefused() throws Exception {
		// Registration is built directly, with no home page, because only its own checks are
		// tested.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.register_phone, "13500000102");
		type(reg, R.id.register_nickname, "没验证码的");
		type(reg, R.id.register_validate, "123");
		type(reg, R.id.register_pass, "pass102");
		((android.widget.CheckBox) reg.findViewById(R.id.register_cb)).setChecked(true);
		// The first submit comes before any code was requested and must get the "request a code
		// first" toast.
		reg.findViewById(R.id.register_send).performClick();
		toast("请先获取短信验证码");
		String code = askCode(reg, R.id.register_btn_getcode, "13500000102");
		// Picks a value sure to differ from the real code: 111111, or 222222 when the code happens
		// to be 111111.
		type(reg, R.id.register_validate, code.equals("111111") ? "222222" : "111111");
		reg.findViewById(R.id.register_send).performClick();
		toast("验证码错误");
		assertFalse(reg.isFinishing());
		// A refused registration must leave no user with this phone on the server.
		assertNull(byPhone("13500000102"));
	}

	@Test
	public void logInWithPhoneAndPasswordThenChatAndProfileAreReady() throws Exception {
		Map<String, Object> u = user("13500000103", "pass103", "老王");
		HomePageActivity home = home();
		logIn(home, "13500000103", "pass103");
		assertEquals(4, ((android.support.v4.view.ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(u.get("id"), com.easemob.chat.EMChatManager.getInstance().getCurrentUser());
		assertEquals(u.get("id"), app().getUserId_2());
		waitFor("the profile", new Check() {
			public boolean ok() {
				return app().userInfo != null && "老王".equals(app().userInfo.getFdNickName());
			}
		});
		// The token is read before waiting and only checked for presence. The wait itself re-reads
		// the stored token on each try, until it names a live server session and the stored
		// refresh token equals that session user's refresh token on the server.
		final String token = SharedUtil.getString(context(), "tokenValue");
		waitFor("the refreshed session", new Check() {
			public boolean ok() {
				return server.sessions.get(SharedUtil.getString(context(), "tokenValue")) != null
						&& SharedUtil.getString(context(), "fdRefreshToken").equals(server.user((String) server.sessions
								.get(SharedUtil.getString(context(), "tokenValue")).get("id")).get("fdRefreshToken"));
			}
		});
		assertNotNull(token);
	}

	@Test
	public void wrongPasswordOrUnknownPhoneIsRefused() throws Exception {
		user("13500000104", "pass104", "小赵");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_account, "13500000104");
		type(login, R.id.login_pass, "nope104");
		login.findViewById(R.id.login_login).performClick();
		toast("密码错误，请重新输入");
		type(login, R.id.login_account, "13500000199");
		login.findViewById(R.id.login_login).performClick();
		toast("账号或密码错误");
		assertFalse(login.isFinishing());
		assertNull(app().getUserId_2());
	}

	@Test
	public void thirdPartyLoginMakesAnAccountAndCancelsWithoutOne() throws Exception {
		LoginActivity login = toLogin(home());
		// Tapping WeChat with nothing configured must end with the cancel toast.
		tap(login.getWindow().getDecorView(), "微信");
		toast("取消授权");
		// The property gives the QQ login a uid, a nickname and an avatar address. It is set only
		// around the QQ tap and cleared in finally so later tests never see it.
		System.setProperty("charity.sso.QQ", "qq-7788,QQ好友,http://files.example:8080/web-app/app/upload/banner.png");
		try {
			tap(login.getWindow().getDecorView(), "QQ");
			toast("登录成功!");
		} finally {
			System.clearProperty("charity.sso.QQ");
		}
		finished(login);
		// The account made for the third-party user must keep its uid and nickname, with fdFrom
		// set to "third".
		Map<String, Object> u = server.user(app().getUserId_2());
		assertEquals("qq-7788", u.get("thirdUid"));
		assertEquals("QQ好友", u.get("fdNickName"));
		assertEquals("third", u.get("fdFrom"));
	}

	@Test
	public void logOutFromSettingsLeavesAVisitorOnTheHomeTab() throws Exception {
		user("13500000105", "pass105", "要走的人");
		HomePageActivity home = home();
		logIn(home, "13500000105", "pass105");
		home.findViewById(R.id.actionbar_last).performClick();
		com.obvera.charity.activity.my.SettingActivity setting = follow(home,
				com.obvera.charity.activity.my.SettingActivity.class);
		setting.findViewById(R.id.setting_exit).performClick();
		assertTrue(setting.isFinishing());
		// Settings finishes on exit, but its result reaches home only when handed back here.
		giveBack(home, setting);
		assertEquals(0, ((android.support.v4.view.ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
		assertNull(app().getUserId_2());
		assertNull(com.easemob.chat.EMChatManager.getInstance().getCurrentUser());
		home.findViewById(R.id.home_tab5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		follow(home, LoginActivity.class);
	}
}
