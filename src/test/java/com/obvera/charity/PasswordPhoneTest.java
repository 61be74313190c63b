/*
 * Walks the account screens for passwords and the phone number. It covers resetting a forgotten
 * password from the login page, changing the login password, binding and then changing a phone,
 * and setting a pay password with or without a bound phone. account leads from the home page
 * through settings to account management and waits for the phone label to load; the other steps
 * come from AccountSteps. Each test checks both the messages the app shows and the stored user
 * row, and hands results back between activities with giveBack.
 */
package com.obvera.charity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.my.SettingActivity;
import com.obvera.charity.activity.my.setting.AccountSettingActivity;
import com.obvera.charity.activity.my.setting.BindPhoneActivity;
import com.obvera.charity.activity.my.setting.ChangePhoneActivity;
import com.obvera.charity.activity.my.setting.LoginPassActivity;
import com.obvera.charity.activity.my.setting.PayPassActivity;
import com.obvera.charity.activity.my.setting.ValidateCodeActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.Map;

/** Passwords and phone: forgot/reset, change login password, bind and change phone, pay password. */
public class PasswordPhoneTest extends AccountSteps {

	/** Settings, then account management, as the logged-in user reaches them from the "me" tab. */
	static AccountSettingActivity account(HomePageActivity home, final String phoneLabel) throws Exception {
		home.findViewById(R.id.home_tab5).performClick();
		// Runs queued main-thread work so the "me" tab is in place before its action-bar button is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.actionbar_last).performClick();
		SettingActivity setting = follow(home, SettingActivity.class);
		setting.findViewById(R.id.setting_account_layout).performClick();
		final AccountSettingActivity account = follow(setting, AccountSettingActivity.class);
		// The label is filled asynchronously, so the wait both syncs with the load and checks the
		// bound state the test expects.
		waitFor("the phone label " + phoneLabel, new Check() {
			public boolean ok() {
				return phoneLabel.equals(((TextView) account.findViewById(R.id.editdata_phone_tv)).getText().toString());
			}
		});
		return account;
	}

	@Test
	public void forgotPasswordIsResetWithACodeAndTheNewOneLogsIn() throws Exception {
		Map<String, Object> u = user("13500000201", "old201", "健忘的人");
		HomePageActivity home = home();
		LoginActivity login = toLogin(home);
		login.findViewById(R.id.login_resetpass).performClick();
		// The reset uses ChangePhoneActivity, the same page later used to bind and to change
		// phones.
		final ChangePhoneActivity reset = follow(login, ChangePhoneActivity.class);
		type(reset, R.id.register_phone, "13500000201");
		String code = askCode(reset, R.id.register_btn_getcode, "13500000201");
		type(reset, R.id.register_validate, code);
		type(reset, R.id.register_pass, "new201");
		reset.findViewById(R.id.forget_send).performClick();
		waitFor("the reset notice", new Check() {
			public boolean ok() {
				// The notice comes through the page's own tip dialog, read from its fields, and
				// confirming it finishes the reset page.
				return reset.tipDialg.isShowing() && reset.dialog_msg.getText().toString().startsWith("密码重置成功");
			}
		});
		reset.dialog_sure.performClick();
		assertTrue(reset.isFinishing());
		assertEquals("new201", u.get("password"));
		// The login page is still open under the reset page, so the new password is typed there.
		type(login, R.id.login_account, "13500000201");
		type(login, R.id.login_pass, "new201");
		login.findViewById(R.id.login_login).performClick();
		toast("登录成功!");
	}

	@Test
	public void changeLoginPasswordNeedsTheOldOne() throws Exception {
		Map<String, Object> u = user("13500000202", "old202", "改密码的人");
		loggedIn(u);
		AccountSettingActivity account = account(home(), "已绑定");
		account.findViewById(R.id.account_login_pass_layout).performClick();
		LoginPassActivity pass = follow(account, LoginPassActivity.class);
		type(pass, R.id.olde_pass, "guess202");
		type(pass, R.id.new_pass1, "new202");
		type(pass, R.id.new_pass2, "new202");
		pass.findViewById(R.id.actionbar_last).performClick();
		toast("原密码错误");
		// Only the old password is retyped; the new ones stay filled from the first attempt.
		type(pass, R.id.olde_pass, "old202");
		pass.findViewById(R.id.actionbar_last).performClick();
		toast("密码修改成功");
		finished(pass);
		assertEquals("new202", u.get("password"));
	}

	@Test
	public void bindAPhoneThenChangeTheBoundPhone() throws Exception {
		// An empty phone and password, with fdFrom set, make the account show as not bound.
		Map<String, Object> u = user("", "", "微博用户");
		u.put("fdFrom", "third");
		loggedIn(u);
		AccountSettingActivity account = account(home(), "未绑定");
		account.findViewById(R.id.account_phone_layout).performClick();
		ChangePhoneActivity bind = follow(account, ChangePhoneActivity.class);
		type(bind, R.id.register_phone, "13500000203");
		type(bind, R.id.register_validate, askCode(bind, R.id.register_btn_getcode, "13500000203"));
		type(bind, R.id.register_pass, "pass203");
		bind.findViewById(R.id.actionbar_last).performClick();
		toast("绑定成功");
		finished(bind);
		// Returning the bind result makes the account page reload; after that the same row opens
		// BindPhoneActivity instead of the bind page.
		giveBack(account, bind);
		final TextView label = (TextView) account.findViewById(R.id.editdata_phone_tv);
		waitFor("已绑定", new Check() {
			public boolean ok() {
				return label.getText().toString().equals("已绑定");
			}
		});
		account.findViewById(R.id.account_phone_layout).performClick();
		BindPhoneActivity bound = follow(account, BindPhoneActivity.class);
		final TextView shown = (TextView) bound.findViewById(R.id.bindphone_phone);
		waitFor("the bound phone", new Check() {
			public boolean ok() {
				return shown.getText().toString().equals("13500000203");
			}
		});
		bound.findViewById(R.id.bindphone_change).performClick();
		ChangePhoneActivity change = follow(bound, ChangePhoneActivity.class);
		type(change, R.id.register_phone, "13500000204");
		type(change, R.id.register_validate, askCode(change, R.id.register_btn_getcode, "13500000204"));
		// Changing the phone asks for the same password that was set while binding.
		type(change, R.id.register_pass, "pass203");
		change.findViewById(R.id.actionbar_last).performClick();
		toast("换绑成功");
		finished(change);
		giveBack(bound, change);
		// The bound page updates its shown number from the result, and the user's fdTelephome
		// holds the new phone.
		assertEquals("13500000204", shown.getText().toString());
		assertEquals("13500000204", u.get("fdTelephome"));
	}

	@Test
	public void setThePayPasswordWithACodeToTheBoundPhone() throws Exception {
		Map<String, Object> u = user("13500000205", "pass205", "买家");
		HomePageActivity home = home();
		logIn(home, "13500000205", "pass205");
		final AccountSettingActivity account = account(home, "已绑定");
		assertEquals("设置支付密码", ((TextView) account.findViewById(R.id.account_pay_trade_tv)).getText().toString());
		account.findViewById(R.id.account_pay_pass_layout).performClick();
		ValidateCodeActivity validate = follow(account, ValidateCodeActivity.class);
		assertEquals("13500000205", ((TextView) validate.findViewById(R.id.code_phone)).getText().toString());
		type(validate, R.id.code_validate, askCode(validate, R.id.code_btn_getcode, "13500000205"));
		// A wrong login password, which is only checked once the pay password has been keyed on
		// the next page.
		type(validate, R.id.code_login, "pass250");
		validate.findViewById(R.id.actionbar_last_Tv).performClick();
		PayPassActivity pay = follow(validate, PayPassActivity.class);
		// Positions 0 to 4 and 10 are the keys 1 to 5 and 0, giving "123450".
		enterTwice(pay, new int[] { 0, 1, 2, 3, 4, 10 });
		pay.findViewById(R.id.pass_btn).performClick();
		toast("登录密码错误");
		// The rejection keeps the pay page open and stores no trade password, so the test retypes
		// the login password on the validate page and opens a new pay page.
		assertFalse(pay.isFinishing());
		assertFalse(u.containsKey("tradePassword"));
		type(validate, R.id.code_login, "pass205");
		validate.findViewById(R.id.actionbar_last_Tv).performClick();
		pay = follow(validate, PayPassActivity.class);
		enterTwice(pay, new int[] { 0, 1, 2, 3, 4, 10 });
		pay.findViewById(R.id.pass_btn).performClick();
		toast("支付密码设置成功");
		finished(pay);
		assertEquals("123450", u.get("tradePassword"));
		giveBack(validate, pay);
		// The pay page's result finishes the validate page too.
		assertTrue(validate.isFinishing());
	}

	@Test
	public void payPasswordWithoutABoundPhoneBindsItFirst() throws Exception {
		Map<String, Object> u = user("", "", "QQ用户");
		loggedIn(u);
		AccountSettingActivity account = account(home(), "未绑定");
		// Without a bound phone, the pay-password row opens the bind page first.
		account.findViewById(R.id.account_pay_pass_layout).performClick();
		ChangePhoneActivity bind = follow(account, ChangePhoneActivity.class);
		type(bind, R.id.register_phone, "13500000206");
		type(bind, R.id.register_validate, askCode(bind, R.id.register_btn_getcode, "13500000206"));
		type(bind, R.id.register_pass, "pass206");
		bind.findViewById(R.id.actionbar_last_Tv).performClick();
		toast("绑定成功");
		PayPassActivity pay = follow(bind, PayPassActivity.class);
		// The bind page stays open until the pay password is set, and finishes when the pay page's
		// result comes back.
		assertFalse("binding waits for the pay password", bind.isFinishing());
		// Positions 8 down to 3 are the keys 9 down to 4, giving "987654".
		enterTwice(pay, new int[] { 8, 7, 6, 5, 4, 3 });
		pay.findViewById(R.id.pass_btn).performClick();
		toast("支付密码设置成功");
		finished(pay);
		assertEquals("987654", u.get("tradePassword"));
		giveBack(bind, pay);
		assertTrue(bind.isFinishing());
		giveBack(account, bind);
		final TextView trade = (TextView) account.findViewById(R.id.account_pay_trade_tv);
		// Once both results are back, the account page labels the trade row for changing and shows
		// the phone as bound.
		waitFor("修改支付密码", new Check() {
			public boolean ok() {
				return trade.getText().toString().equals("修改支付密码");
			}
		});
		assertEquals("已绑定", ((TextView) account.findViewById(R.id.editdata_phone_tv)).getText().toString());
	}

	/** Keys in the same six digits twice on the pay-password pad. */
	static void enterTwice(PayPassActivity pay, int[] keys) {
		GridView pad = (GridView) pay.findViewById(R.id.inputBtn);
		for (int round = 0; round < 2; round++) {
			for (int key : keys) {
				pad.performItemClick(null, key, 0);
			}
			// Lets the main looper run 400 ms of queued and delayed work after each six keys,
			// before the second round or the confirm click.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		}
	}
}
