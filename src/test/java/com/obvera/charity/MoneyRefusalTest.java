/*
 * Checks that recharging and withdrawing refuse bad amounts on the spot. The refused helper types
 * an amount, presses send and idles the looper. It then asserts that no activity was started and
 * returns the latest toast for the caller to compare. Users and cards are set up with MoneyTest's
 * me and card helpers.
 */
package com.obvera.charity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.obvera.charity.activity.my.ExportMoneyActivity;
import com.obvera.charity.activity.my.MyTradeActivity;
import com.obvera.charity.activity.my.RechargeUnionPayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Amounts that recharging and withdrawing refuse before anything is sent. */
public class MoneyRefusalTest extends AppTest {

	private static String refused(android.app.Activity a, int input, int send, String amount) {
		((EditText) a.findViewById(input)).setText(amount);
		a.findViewById(send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A started activity here would mean the amount got past the checks on the page.
		assertNull(amount + " goes no further", shadowOf(a).getNextStartedActivity());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void rechargeRefusesAZeroOrMalformedAmount() throws Exception {
		MoneyTest.me(10);
		MyTradeActivity hub = MoneyTest.hub();
		hub.findViewById(R.id.trade_value_layout).performClick();
		RechargeUnionPayActivity charge = follow(hub, RechargeUnionPayActivity.class);
		assertEquals("充值金额不能为0", refused(charge, R.id.recharge_input, R.id.recharge_send, "0.00"));
		// An amount with three decimals is refused with the moeny_error string, not with the
		// zero-amount message.
		assertEquals(charge.getString(R.string.moeny_error), refused(charge, R.id.recharge_input, R.id.recharge_send, "1.234"));
	}

	@Test
	public void withdrawRefusesMoreThanTheBalance() throws Exception {
		final Map<String, Object> u = MoneyTest.me(20);
		MoneyTest.card(u, "6225880200002222");
		MyTradeActivity hub = MoneyTest.hub();
		hub.findViewById(R.id.trade_getmoney_layout).performClick();
		final ExportMoneyActivity out = follow(hub, ExportMoneyActivity.class);
		// Waiting for the card's last four digits makes sure the withdraw page has loaded its card
		// before the amount is tried.
		waitFor("the card", new Check() {
			public boolean ok() {
				return texts(out.findViewById(R.id.export_number)).contains("2222");
			}
		});
		assertEquals("账号余额不足", refused(out, R.id.export_inputMoney, R.id.export_send, "20.5"));
		// The refused 20.5 leaves the server-side balance at 20.0.
		assertEquals(20.0, u.get("fdBalance"));
	}
}
