/*
 * Creates buyers and charity-sale items on the server, then drives the app from an item's detail
 * page through ordering to the pay page and on to balance, WeChat or UnionPay payment. The order
 * helper returns the pay page. passwordPage and enterPass carry a balance payment through the
 * trade-password page. back feeds each finished activity's result to its caller, since the tests
 * move between activities by hand. Each test then reads the order, item, buyer and contribution
 * rows to check status, amounts, stock and balances.
 */
package com.obvera.charity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obvera.charity.activity.GoodsBuyActivity;
import com.obvera.charity.activity.GoodsDetailActivity;
import com.obvera.charity.activity.ToPayActivity;
import com.obvera.charity.activity.my.AddressActivity;
import com.obvera.charity.activity.my.EnterPassActivity;
import com.obvera.charity.app.CharityApplication;
import com.obvera.charity.bean.product.ProductRow;
import com.obvera.charity.wxapi.WXPayEntryActivity;

import com.tencent.mm.sdk.openapi.WXPayStandIn;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Backend;

/** Buying a charity-sale item and paying for it. */
public class OrderTest extends AppTest {

	/**
	 * Shared by buyer and saleItem and never reset, so every user made in one run gets a different
	 * phone number.
	 */
	private static int phones = 0;

	/** A user with a trade password, a balance and an address. */
	static Map<String, Object> buyer(double balance) {
		// The nickname reads the counter after its increment: the first buyer gets 13900110000 and
		// the name 买家1. Padding to four digits keeps the number at eleven digits while the counter
		// is below 10000.
		Map<String, Object> u = user("1390011" + String.format("%04d", phones++), "pw", "买家" + phones);
		// Fixed trade password, which the balance tests type on the keypad.
		u.put("tradePassword", "123456");
		u.put("fdBalance", balance);
		return u;
	}

	/** A charity-sale item for a help, with stock. */
	static Map<String, Object> saleItem(String name, String price, String stock) {
		Map<String, Object> seller = user("1390022" + String.format("%04d", phones++), "pw", "卖家" + phones);
		// A help owned by the seller; the item points to it through fdObjctId, and a paid order's
		// contribution carries this id as helpId.
		Map<String, Object> help = Backend.map("id", Backend.newId(), "fdSubjectName", "助学" + name, "fdUserId", seller.get("id"));
		server.table("helps").add(help);
		Map<String, Object> row = item(seller, "2", name, "福建省 厦门市");
		// Price and stock go in as strings, and the stock is later compared as a string such as
		// "0" or "2".
		row.put("fdSalePrice", price);
		row.put("fdQuantity", stock);
		row.put("fdObjctId", help.get("id"));
		row.put("objectName", help.get("fdSubjectName"));
		return row;
	}

	/** Hands the result of a finished activity back to the one that started it for a result. */
	static void back(Activity caller, Activity called) {
		ShadowActivity s = shadowOf(called);
		// Fails unless the called activity has finished, then delivers its result code and data to
		// the caller as onActivityResult would.
		assertTrue(called.isFinishing());
		shadowOf(caller).receiveResult(called.getIntent(), s.getResultCode(), s.getResultIntent());
	}

	/** Types the trade password on the keypad (keys 0-8 are 1-9, key 10 is 0) and confirms. */
	static void enterPass(EnterPassActivity pass, String digits) {
		GridView keys = (GridView) pass.findViewById(R.id.inputBtn);
		for (char c : digits.toCharArray()) {
			// Maps '1' to '9' to positions 0 to 8 and '0' to 10; '0' needs its own case because
			// '0' − '1' is −1. For "654321" the clicks are 5, 4, 3, 2, 1, 0.
			int key = c == '0' ? 10 : c - '1';
			keys.performItemClick(null, key, 0);
		}
		pass.findViewById(R.id.dialog_sure).performClick();
	}

	/** The buyer orders n of the item from its detail page and arrives at the pay page. */
	static ToPayActivity order(Map<String, Object> buyer, Map<String, Object> item, int n) throws Exception {
		loggedIn(buyer);
		Intent detail = new Intent(context(), GoodsDetailActivity.class);
		// Round-trips the item map through Gson to get the ProductRow that the detail page reads
		// from its intent.
		detail.putExtra(GoodsDetailActivity.GOODSDETAIL, Backend.GSON.fromJson(Backend.GSON.toJson(item), ProductRow.class));
		GoodsDetailActivity page = Robolectric.buildActivity(GoodsDetailActivity.class, detail).setup().get();
		page.findViewById(R.id.goods_detail_buy).performClick();
		final GoodsBuyActivity buy = follow(page, GoodsBuyActivity.class);
		buy.findViewById(R.id.buy_goods_add_layout).performClick();
		AddressActivity address = follow(buy, AddressActivity.class);
		((EditText) address.findViewById(R.id.addname)).setText("王五");
		((EditText) address.findViewById(R.id.addphone)).setText("13912345678");
		((EditText) address.findViewById(R.id.adddetail)).setText("厦门市思明区1号");
		// Saving finishes AddressActivity; back then returns the address to the buy page so the
		// order carries it.
		address.findViewById(R.id.actionbar_last).performClick();
		back(buy, address);
		// The quantity starts at 1, so n − 1 clicks on the plus button ask for n units; with stock
		// 2 and n = 3 the order holds 2.
		for (int i = 1; i < n; i++) {
			buy.findViewById(R.id.buy_goods_numberadd).performClick();
		}
		buy.findViewById(R.id.buy_goods_send).performClick();
		// The buy page finishes once the order is accepted and starts ToPayActivity, which follow
		// then picks up.
		waitFor("the order", new Check() {
			public boolean ok() {
				return buy.isFinishing();
			}
		});
		return follow(buy, ToPayActivity.class);
	}

	/** Once the balance is shown (and chosen), pay opens the password page; asked again while the binding is loading. */
	static EnterPassActivity passwordPage(final ToPayActivity pay) throws Exception {
		waitFor("the balance", new Check() {
			public boolean ok() {
				return ((CheckBox) pay.findViewById(R.id.pay_cb1)).isChecked();
			}
		});
		waitFor("the password page", new Check() {
			public boolean ok() {
				// Clicks again on every poll because a click made before the page is ready starts
				// nothing; peek leaves the started intent for follow to take.
				pay.findViewById(R.id.pay_send).performClick();
				return shadowOf(pay).peekNextStartedActivity() != null;
			}
		});
		return follow(pay, EnterPassActivity.class);
	}

	static Map<String, Object> lastOrder() {
		// The order just placed is the one at index 0.
		return server.table("orders").get(0);
	}

	@Test
	public void buyerOrdersWithinStockAtTheChosenAddress() throws Exception {
		Map<String, Object> item = saleItem("义卖台灯", "15", "2");
		ToPayActivity pay = order(buyer(0), item, 3);
		Map<String, Object> o = lastOrder();
		// Asked for 3 from a stock of 2, the order holds 2 at 15 each, which is 30.0, and the
		// item's stock falls to "0".
		assertEquals(2, o.get("fdQuantity"));
		assertEquals(30.0, o.get("fdAmount"));
		assertEquals("厦门市思明区1号", o.get("fdAddress"));
		assertEquals("1", o.get("fdOrderStatus"));
		assertEquals("0", item.get("fdQuantity"));
		String shown = texts(pay.findViewById(R.id.pay_name).getRootView());
		assertTrue(shown, shown.contains("义卖台灯") && shown.contains("￥30.00"));
	}

	@Test
	public void balancePaymentWithTheTradePasswordPaysTheOrderAndRecordsTheDonation() throws Exception {
		Map<String, Object> item = saleItem("义卖围巾", "20", "5");
		Map<String, Object> buyer = buyer(50);
		final ToPayActivity pay = order(buyer, item, 1);
		final Map<String, Object> o = lastOrder();
		EnterPassActivity pass = passwordPage(pay);
		// A wrong password is refused with a toast and leaves the order at status 1; a fresh
		// password page can then be opened for the right one.
		enterPass(pass, "654321");
		back(pay, pass);
		waitFor("the refusal", new Check() {
			public boolean ok() {
				return "支付密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("1", o.get("fdOrderStatus"));
		pass = passwordPage(pay);
		enterPass(pass, "123456");
		back(pay, pass);
		waitFor("the payment", new Check() {
			public boolean ok() {
				return pay.isFinishing();
			}
		});
		WXPayEntryActivity result = follow(pay, WXPayEntryActivity.class);
		assertEquals(View.VISIBLE, result.findViewById(R.id.pay_result_layout).getVisibility());
		assertEquals("2", o.get("fdOrderStatus"));
		// 50 − 20 = 30 after paying; the help's contribution is appended at the end of its table.
		assertEquals(30.0, buyer.get("fdBalance"));
		Map<String, Object> gift = server.table("contributions").get(server.table("contributions").size() - 1);
		assertEquals(item.get("fdObjctId"), gift.get("helpId"));
		assertEquals(buyer.get("id"), gift.get("userId"));
		assertEquals("20.00", gift.get("money"));
	}

	@Test
	public void aShortBalanceCannotPay() throws Exception {
		final ToPayActivity pay = order(buyer(5), saleItem("义卖茶杯", "20", "1"), 1);
		waitFor("the balance check", new Check() {
			public boolean ok() {
				return "余额不足".equals(((TextView) pay.findViewById(R.id.pay_totalmoney)).getText().toString());
			}
		});
		// With 5 against 20 the balance choice is hidden, and the total line shows the shortfall
		// text instead.
		assertEquals(View.INVISIBLE, pay.findViewById(R.id.pay_cb1).getVisibility());
	}

	@Test
	public void theServerRefusesABalanceSpentSinceThePageOpened() throws Exception {
		Map<String, Object> buyer = buyer(50);
		final ToPayActivity pay = order(buyer, saleItem("义卖花瓶", "20", "1"), 1);
		waitFor("the balance shown (spent only after the page opened)", new Check() {
			public boolean ok() {
				return ((CheckBox) pay.findViewById(R.id.pay_cb1)).isChecked();
			}
		});
		// Spends the balance on the server after the page has checked it, so only the server sees
		// the shortage.
		buyer.put("fdBalance", 5.0);
		EnterPassActivity pass = passwordPage(pay);
		enterPass(pass, "123456");
		back(pay, pass);
		// Clears earlier toasts so the wait below ends only on a toast raised by this payment
		// attempt.
		ShadowToast.reset();
		waitFor("the refusal", new Check() {
			public boolean ok() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("1", lastOrder().get("fdOrderStatus"));
		assertEquals(5.0, buyer.get("fdBalance"));
		// The refusal leaves the order unpaid, the balance untouched and the pay page open.
		assertTrue(!pay.isFinishing());
	}

	@Test
	public void weChatPaymentCountsOnlyWhenWeChatReportsItPaid() throws Exception {
		final ToPayActivity pay = order(buyer(0), saleItem("义卖书签", "8", "3"), 1);
		Map<String, Object> o = lastOrder();
		// pay_cb4 chooses WeChat; with no result set beforehand, the result page finishes at once
		// and the order stays at status 1.
		pay.findViewById(R.id.pay_cb4).performClick();
		pay.findViewById(R.id.pay_send).performClick();
		final WXPayEntryActivity[] result = new WXPayEntryActivity[1];
		waitFor("WeChat", new Check() {
			public boolean ok() {
				return shadowOf(pay).peekNextStartedActivity() != null;
			}
		});
		result[0] = follow(pay, WXPayEntryActivity.class);
		assertTrue(result[0].isFinishing());
		assertEquals("1", o.get("fdOrderStatus"));
		// With the next result set to 0, the second attempt shows the result layout, finishes the
		// pay page and marks the order "2".
		WXPayStandIn.setNextResult(0);
		pay.findViewById(R.id.pay_send).performClick();
		waitFor("WeChat", new Check() {
			public boolean ok() {
				return shadowOf(pay).peekNextStartedActivity() != null;
			}
		});
		result[0] = follow(pay, WXPayEntryActivity.class);
		waitFor("the payment result", new Check() {
			public boolean ok() {
				return result[0].findViewById(R.id.pay_result_layout).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(pay.isFinishing());
		assertEquals("2", o.get("fdOrderStatus"));
	}

	@Test
	public void unionPayPaymentCountsOnlyWhenUnionPayReportsItPaid() throws Exception {
		final ToPayActivity pay = order(buyer(0), saleItem("义卖手套", "12", "3"), 1);
		Map<String, Object> o = lastOrder();
		// With no method chosen and a zero balance, the pay button leads to UnionPay's
		// PayActivity; its first result shows a cancel dialog and the order stays at 1.
		pay.findViewById(R.id.pay_send).performClick();
		waitFor("UnionPay", new Check() {
			public boolean ok() {
				return shadowOf(pay).peekNextStartedActivity() != null;
			}
		});
		back(pay, follow(pay, PayActivity.class));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("你取消了支付", shadowOf(dialog).getMessage().toString());
		assertEquals("1", o.get("fdOrderStatus"));
		// With the next result set to "success", the second round pays the order and opens the
		// result page.
		UPPayAssistEx.setNextResult("success");
		pay.findViewById(R.id.pay_send).performClick();
		waitFor("UnionPay", new Check() {
			public boolean ok() {
				return shadowOf(pay).peekNextStartedActivity() != null;
			}
		});
		back(pay, follow(pay, PayActivity.class));
		waitFor("the payment", new Check() {
			public boolean ok() {
				return pay.isFinishing();
			}
		});
		WXPayEntryActivity result = follow(pay, WXPayEntryActivity.class);
		assertEquals(View.VISIBLE, result.findViewById(R.id.pay_result_layout).getVisibility());
		assertEquals("2", o.get("fdOrderStatus"));
	}
}
