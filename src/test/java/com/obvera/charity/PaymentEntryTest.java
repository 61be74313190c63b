/*
 * Drives payment screens into a state where the app must send the user elsewhere, then brings the
 * user back and checks that the first screen carries on. Two tests break the login by dropping the
 * user's server sessions, log in again through LoginActivity, hand its result back with giveBack,
 * and then expect either the recharge to reach UnionPay's PayActivity or the order page to fill
 * in. The third goes from withdrawal to certification and back, and checks that the return raises
 * nothing new.
 */
package com.obvera.charity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.my.CertificationActivity;
import com.obvera.charity.activity.my.ExportMoneyActivity;
import com.obvera.charity.activity.my.MyTradeActivity;
import com.obvera.charity.activity.my.OrderDetailActivity;
import com.obvera.charity.activity.my.RechargeUnionPayActivity;
import com.obvera.charity.app.CharityApplication;
import com.obvera.charity.bean.UserInfo;
import com.unionpay.uppay.PayActivity;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import backend.Backend;

/** Coming back to a payment screen from the screens it sends the user to (login, certification). */
public class PaymentEntryTest extends AccountSteps {

	@Test
	public void rechargeGoesOnAfterLoggingInAgain() throws Exception {
		Map<String, Object> u = MoneyTest.me(10);
		MyTradeActivity hub = MoneyTest.hub();
		hub.findViewById(R.id.trade_value_layout).performClick();
		final RechargeUnionPayActivity charge = follow(hub, RechargeUnionPayActivity.class);
		// Removing through the values view drops every session whose value is this user, so the
		// token the app holds no longer matches and the next request that needs login is refused.
		server.sessions.values().removeAll(Collections.singleton(u));
		type(charge, R.id.recharge_input, "30");
		charge.findViewById(R.id.recharge_send).performClick();
		// peekNextStartedActivity leaves the start queued, so follow below can still take it.
		waitFor("the login page", new Check() {
			public boolean ok() {
				return shadowOf(charge).peekNextStartedActivity() != null;
			}
		});
		LoginActivity login = follow(charge, LoginActivity.class);
		type(login, R.id.login_account, (String) u.get("fdTelephome"));
		type(login, R.id.login_pass, "pw");
		login.findViewById(R.id.login_login).performClick();
		toast("登录成功!");
		finished(login);
		giveBack(charge, login);
		// The amount typed before the login is still in the field, so this second click repeats
		// the recharge of 30.
		charge.findViewById(R.id.recharge_send).performClick();
		waitFor("UnionPay", new Check() {
			public boolean ok() {
				return shadowOf(charge).peekNextStartedActivity() != null;
			}
		});
		follow(charge, PayActivity.class);
	}

	@Test
	public void comingBackFromCertificationAsksNoWithdrawal() throws Exception {
		Map<String, Object> u = OrderTest.buyer(100);
		OrderDetailTest.as(u);
		((CharityApplication) context()).userInfo = Backend.GSON.fromJson(Backend.GSON.toJson(server.userInfo(u)), UserInfo.class);
		MyTradeActivity hub = MoneyTest.hub();
		hub.findViewById(R.id.trade_getmoney_layout).performClick();
		ExportMoneyActivity out = follow(hub, ExportMoneyActivity.class);
		out.findViewById(R.id.export_selectbank).performClick();
		out.dialog_sure.performClick();
		CertificationActivity cert = follow(out, CertificationActivity.class);
		type(cert, R.id.certifi_name, "赵六");
		type(cert, R.id.certifi_idnumber, "350203199001015678");
		// Three pictures are added because certification with fewer is refused, as
		// realNameCertificationIsSubmittedThenShownLocked in ProfileTest shows.
		for (int i = 0; i < 3; i++) {
			cert.findViewById(R.id.certifi_addimage).performClick();
			ProfileTest.pick(0);
			ProfileTest.gallery(cert, ProfileTest.png("pay" + i + ".png"));
		}
		cert.findViewById(R.id.certifi_sure).performClick();
		toast("资质认证已提交，请等待审核");
		finished(cert);
		giveBack(out, cert);
		// Waits a fixed 1.5 seconds of wall time, so any work the withdrawal screen starts on its
		// return has time to show a toast or finish the screen before the asserts below.
		final long end = System.currentTimeMillis() + 1500;
		waitFor("a quiet second", new Check() {
			public boolean ok() {
				return System.currentTimeMillis() > end;
			}
		});
		// The latest toast is still the submission one and the screen is still open, so the return
		// showed no second question; the server's user now has fdAuthStatus 1.
		assertEquals("资质认证已提交，请等待审核", ShadowToast.getTextOfLatestToast());
		assertFalse(out.isFinishing());
		assertEquals("1", u.get("fdAuthStatus"));
	}

	@Test
	public void anOrderPageShowsTheOrderAfterLoggingInAgain() throws Exception {
		Map<String, Object> buyer = OrderTest.buyer(0);
		Map<String, Object> o = OrderDetailTest.order(buyer, OrderTest.saleItem("义卖围巾", "20", "1"), false);
		OrderDetailTest.as(buyer);
		// As in the recharge test, the order page opens with a session the server no longer knows.
		server.sessions.values().removeAll(Collections.singleton(buyer));
		Intent i = new Intent(context(), OrderDetailActivity.class);
		i.putExtra("orderId", (String) o.get("id"));
		final OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, i).setup().get();
		waitFor("the login page", new Check() {
			public boolean ok() {
				return shadowOf(d).peekNextStartedActivity() != null;
			}
		});
		LoginActivity login = follow(d, LoginActivity.class);
		type(login, R.id.login_account, (String) buyer.get("fdTelephome"));
		type(login, R.id.login_pass, "pw");
		login.findViewById(R.id.login_login).performClick();
		toast("登录成功!");
		finished(login);
		giveBack(d, login);
		// A non-empty order id shows that the page loaded the order after the login result came
		// back.
		waitFor("the order", new Check() {
			public boolean ok() {
				return ((TextView) d.findViewById(R.id.order_id)).getText().length() > 0;
			}
		});
	}
}
