/*
 * Exercises the trade hub end to end against the test server. The me helper builds a user with a
 * balance and puts the server's view of that user into CharityApplication. The card helper binds a
 * bank card through the server and copies the new card count into the cached user info, and hub
 * opens MyTradeActivity. Each test drives the screens reached from the hub, then checks both what
 * they show and what changed in the server's tables or the user map. Replies arrive later, so
 * every step that waits on the server is polled with waitFor before the next click.
 */
package com.obvera.charity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvera.charity.activity.my.AddBankActivity;
import com.obvera.charity.activity.my.EnterPassActivity;
import com.obvera.charity.activity.my.EnterValidationPassActivity;
import com.obvera.charity.activity.my.ExportMoneyActivity;
import com.obvera.charity.activity.my.ExportSuccessActivity;
import com.obvera.charity.activity.my.MyBankActivity;
import com.obvera.charity.activity.my.MyTradeActivity;
import com.obvera.charity.activity.my.OrderDetailActivity;
import com.obvera.charity.activity.my.RechargeUnionPayActivity;
import com.obvera.charity.activity.my.TradeListActivity;
import com.obvera.charity.app.CharityApplication;
import com.obvera.charity.bean.UserInfo;
import com.obvera.charity.util.SharedUtil;
import com.obvera.charity.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXPayStandIn;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.Backend;

/** The trade hub: balance, records, recharge, withdraw and bank cards. */
public class MoneyTest extends AppTest {

	/** A certified user with a trade password, logged in as the "me" page leaves it (user info loaded). */
	static Map<String, Object> me(double balance) {
		// The auth status and credentials owner are written into the server's user map before that
		// map is serialised below, so the cached user info carries them.
		Map<String, Object> u = OrderTest.buyer(balance);
		u.put("fdAuthStatus", "2");
		u.put("fdCredentialsOwner", "张三");
		// The cached UserInfo is the server's user-info reply written out and parsed again through
		// Backend.GSON. The map itself is returned, so later asserts on fdBalance or bankNum read
		// what the server changed.
		OrderDetailTest.as(u);
		((CharityApplication) context()).userInfo = Backend.GSON.fromJson(Backend.GSON.toJson(server.userInfo(u)), UserInfo.class);
		return u;
	}

	static void card(Map<String, Object> u, String no) throws Exception {
		// The card is added with the server's addBankDetail call made as this user. Then the
		// bankNum the server now holds is copied into the cached UserInfo, so the hub counts the
		// new card.
		OrderDetailTest.call(u, "me/addBankDetail.ajax", "bankName", "招商银行", "cardNo", no, "branch", "厦门分行", "area", "福建省厦门市思明区");
		((CharityApplication) context()).userInfo.setBankNum((String) u.get("bankNum"));
	}

	static MyTradeActivity hub() {
		return Robolectric.buildActivity(MyTradeActivity.class).setup().get();
	}

	@Test
	public void tradeHubShowsBalanceNameCardsAndSwitchesNotifications() throws Exception {
		Map<String, Object> u = me(88.5);
		card(u, "6225880212345678");
		final MyTradeActivity hub = hub();
		// The texts of the whole window are gathered so balance, name and card count can be
		// checked together. A balance of 88.5 must appear with two decimals, and the one bound
		// card as a count of one.
		String shown = texts(hub.findViewById(R.id.trade_money).getRootView());
		assertTrue(shown, shown.contains("￥88.50") && shown.contains("张三") && shown.contains("1张"));
		hub.findViewById(R.id.trade_changetrade_layout).performClick();
		// The setting is kept in SharedUtil under tradechange with a default of true, so the wait
		// ends once the click has stored false.
		waitFor("the switch", new Check() {
			public boolean ok() {
				return !SharedUtil.getBoolean(context(), "tradechange", true);
			}
		});
		// The newest configs row is the one the click wrote: this user's transcation key with code
		// 0.
		Map<String, Object> c = server.table("configs").get(server.table("configs").size() - 1);
		assertEquals(u.get("id"), c.get("userId"));
		assertEquals("transcation", c.get("fdKey"));
		assertEquals("0", c.get("fdCode"));
	}

	@Test
	public void tradeRecordsListEveryMoveAndFilterByType() throws Exception {
		// A sale item priced 20 is ordered by the user and then closed by its seller. That gives
		// two records: a purchase of -20.00 and a refund of +20.00.
		Map<String, Object> item = OrderTest.saleItem("义卖笔记本", "20", "1");
		Map<String, Object> u = me(100);
		Map<String, Object> o = OrderDetailTest.order(u, item, true);
		OrderDetailTest.call(OrderDetailTest.sellerOf(item), "product/closeOrder.ajax", "orderId", (String) o.get("id"));
		MyTradeActivity hub = hub();
		hub.findViewById(R.id.trade_lovemoney_layout).performClick();
		final TradeListActivity list = follow(hub, TradeListActivity.class);
		final ListView lv = (ListView) list.findViewById(R.id.dynamic_item_lv);
		waitFor("the records", new Check() {
			public boolean ok() {
				return texts(lv).contains("退款") && texts(lv).contains("购买");
			}
		});
		assertTrue(texts(lv), texts(lv).contains("-20.00") && texts(lv).contains("+20.00"));
		// Clicking row 1 must open OrderDetailActivity carrying this order's id.
		lv.performItemClick(null, 1, 0);
		OrderDetailActivity d = follow(list, OrderDetailActivity.class);
		assertEquals(o.get("id"), d.getIntent().getStringExtra("orderId"));
		list.findViewById(R.id.trade_type).performClick();
		// The type filter opens as a popup window, reached through the application shadow as its
		// latest popup.
		View pop = shadowOf((android.app.Application) context()).getLatestPopupWindow().getContentView();
		((ListView) pop.findViewById(R.id.listView)).performItemClick(null, 5, 0);
		// Picking item 5 of the filter must leave only refund rows and put the refund label on the
		// filter button.
		waitFor("the refunds only", new Check() {
			public boolean ok() {
				return texts(lv).contains("退款") && !texts(lv).contains("购买");
			}
		});
		assertTrue(texts(list.findViewById(R.id.trade_type)).contains("退款"));
	}

	@Test
	public void rechargeByUnionPayCountsOnlyWhenUnionPayReportsItPaid() throws Exception {
		Map<String, Object> u = me(10);
		MyTradeActivity hub = hub();
		hub.findViewById(R.id.trade_value_layout).performClick();
		final RechargeUnionPayActivity charge = follow(hub, RechargeUnionPayActivity.class);
		((EditText) charge.findViewById(R.id.recharge_input)).setText("30");
		charge.findViewById(R.id.recharge_send).performClick();
		waitFor("UnionPay", new Check() {
			public boolean ok() {
				return shadowOf(charge).peekNextStartedActivity() != null;
			}
		});
		// No UnionPay result is arranged for the first round, and coming back from PayActivity
		// must show the cancel dialog with the balance still 10.0.
		OrderTest.back(charge, follow(charge, PayActivity.class));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("你取消了充值", shadowOf(dialog).getMessage().toString());
		assertEquals(10.0, u.get("fdBalance"));
		// setNextResult("success") makes the next PayActivity report a payment. The balance then
		// rises by 30, from 10.0 to 40.0.
		UPPayAssistEx.setNextResult("success");
		charge.findViewById(R.id.recharge_send).performClick();
		waitFor("UnionPay", new Check() {
			public boolean ok() {
				return shadowOf(charge).peekNextStartedActivity() != null;
			}
		});
		OrderTest.back(charge, follow(charge, PayActivity.class));
		// The success page is only started some time after PayActivity returns, so the test polls
		// a second time before following it.
		waitFor("the recharge", new Check() {
			public boolean ok() {
				return shadowOf(charge).peekNextStartedActivity() != null;
			}
		});
		ExportSuccessActivity done = follow(charge, ExportSuccessActivity.class);
		assertTrue(texts(done.findViewById(R.id.succe_desctip)).contains("30"));
		assertEquals(40.0, u.get("fdBalance"));
	}

	@Test
	public void rechargeByWeChat() throws Exception {
		Map<String, Object> u = me(0);
		MyTradeActivity hub = hub();
		hub.findViewById(R.id.trade_value_layout).performClick();
		final RechargeUnionPayActivity charge = follow(hub, RechargeUnionPayActivity.class);
		((EditText) charge.findViewById(R.id.recharge_input)).setText("25");
		// pay_cb4 switches the payment way to WeChat. WXPayStandIn.setNextResult(0) arranges the
		// result that WXPayEntryActivity then handles.
		charge.findViewById(R.id.pay_cb4).performClick();
		WXPayStandIn.setNextResult(0);
		charge.findViewById(R.id.recharge_send).performClick();
		waitFor("WeChat", new Check() {
			public boolean ok() {
				return shadowOf(charge).peekNextStartedActivity() != null;
			}
		});
		final WXPayEntryActivity wx = follow(charge, WXPayEntryActivity.class);
		// The success page is followed from WXPayEntryActivity, not from the recharge page, once
		// it has finished. The balance goes from 0 to 25.0.
		waitFor("the recharge", new Check() {
			public boolean ok() {
				return wx.isFinishing();
			}
		});
		ExportSuccessActivity done = follow(wx, ExportSuccessActivity.class);
		assertTrue(texts(done.findViewById(R.id.succe_desctip)).contains("25"));
		assertEquals(25.0, u.get("fdBalance"));
	}

	@Test
	public void withdrawToTheChosenCardWithTheFeeAndTheTradePassword() throws Exception {
		Map<String, Object> u = me(100);
		card(u, "6225880212345678");
		card(u, "6222020200001111");
		MyTradeActivity hub = hub();
		hub.findViewById(R.id.trade_getmoney_layout).performClick();
		final ExportMoneyActivity out = follow(hub, ExportMoneyActivity.class);
		// Of the two bound cards, the first one, ending 5678, is the one the withdraw page shows
		// first.
		waitFor("the default card", new Check() {
			public boolean ok() {
				return texts(out.findViewById(R.id.export_number)).contains("5678");
			}
		});
		out.findViewById(R.id.export_selectbank).performClick();
		final MyBankActivity banks = follow(out, MyBankActivity.class);
		final ListView lv = (ListView) banks.findViewById(R.id.bank_lv);
		waitFor("the cards", new Check() {
			public boolean ok() {
				return lv.getAdapter().getCount() == 2;
			}
		});
		// Picking row 1 in MyBankActivity and going back puts the card ending 1111 on the withdraw
		// page. The same pick also makes that card the default, and the default reply toasts
		// separately, so that wait must end before the fee check.
		lv.performItemClick(null, 1, 0);
		OrderTest.back(out, banks);
		assertTrue(texts(out.findViewById(R.id.export_number)).contains("1111"));
		waitFor("the picked card made the default (its reply toasts too)", new Check() {
			public boolean ok() {
				return "已设为默认银行卡".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		waitFor("the fee table", new Check() {
			public boolean ok() {
				((EditText) out.findViewById(R.id.export_inputMoney)).setText("50");
				return texts(out.findViewById(R.id.export_cost)).contains("2.0");
			}
		});
		assertTrue(texts(out.findViewById(R.id.export_reality_money)).contains("48.0"));
		out.findViewById(R.id.export_send).performClick();
		EnterPassActivity pass = follow(out, EnterPassActivity.class);
		// A wrong trade password is refused with a toast and the balance stays 100.0; the right
		// one, 123456, lets the transfer go through.
		OrderTest.enterPass(pass, "111111");
		OrderTest.back(out, pass);
		waitFor("the refusal", new Check() {
			public boolean ok() {
				return "支付密码有误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(100.0, u.get("fdBalance"));
		out.findViewById(R.id.export_send).performClick();
		pass = follow(out, EnterPassActivity.class);
		OrderTest.enterPass(pass, "123456");
		OrderTest.back(out, pass);
		waitFor("the transfer", new Check() {
			public boolean ok() {
				return shadowOf(out).peekNextStartedActivity() != null;
			}
		});
		follow(out, ExportSuccessActivity.class);
		// The full 50 is deducted (100 to 50.0). The newest trades row has type 1, amount -50.00,
		// and the chosen card's last digits in its title.
		assertEquals(50.0, u.get("fdBalance"));
		List<Map<String, Object>> trades = server.table("trades");
		Map<String, Object> t = trades.get(trades.size() - 1);
		assertEquals("1", t.get("fdTradeType"));
		assertEquals("-50.00", t.get("fdTradeAmount"));
		assertTrue(String.valueOf(t.get("linkTitle")).contains("1111"));
	}

	@Test
	public void bankCardsAreAddedAfterTheTradePasswordChosenAndRemoved() throws Exception {
		Map<String, Object> u = me(0);
		card(u, "6225880212345678");
		MyTradeActivity hub = hub();
		hub.findViewById(R.id.trade_bank_layout).performClick();
		final MyBankActivity banks = follow(hub, MyBankActivity.class);
		final ListView lv = (ListView) banks.findViewById(R.id.bank_lv);
		// One card is bound beforehand, so the list starts with a single row.
		waitFor("the cards", new Check() {
			public boolean ok() {
				return lv.getAdapter().getCount() == 1;
			}
		});
		// The add press is repeated inside the check until it starts an activity, which is the
		// validation password page.
		waitFor("the password page", new Check() {
			public boolean ok() {
				banks.findViewById(R.id.bank_add).performClick();
				return shadowOf(banks).peekNextStartedActivity() != null;
			}
		});
		final EnterValidationPassActivity pass = follow(banks, EnterValidationPassActivity.class);
		GridView keys = (GridView) pass.findViewById(R.id.inputBtn);
		// Grid positions 0 to 5 are pressed as six keys; the page finishes some time after the
		// sixth.
		for (int key : new int[] { 0, 1, 2, 3, 4, 5 }) {
			keys.performItemClick(null, key, 0);
		}
		waitFor("the password", new Check() {
			public boolean ok() {
				return pass.isFinishing();
			}
		});
		// Only after the password page's result is handed back does MyBankActivity start
		// AddBankActivity, so that start is awaited too.
		OrderTest.back(banks, pass);
		waitFor("the add page", new Check() {
			public boolean ok() {
				return shadowOf(banks).peekNextStartedActivity() != null;
			}
		});
		final AddBankActivity add = follow(banks, AddBankActivity.class);
		add.findViewById(R.id.addbank_bankname).performClick();
		final View[] pop = new View[1];
		// The bank-name popup is reopened on every poll until its list has entries. The
		// one-element array lets the anonymous Check hand the latest popup out to the code after
		// it.
		waitFor("the banks", new Check() {
			public boolean ok() {
				add.findViewById(R.id.addbank_bankname).performClick();
				pop[0] = shadowOf((android.app.Application) context()).getLatestPopupWindow().getContentView();
				ListView l = (ListView) pop[0].findViewById(R.id.listView);
				return l != null && l.getAdapter().getCount() > 0;
			}
		});
		((ListView) pop[0].findViewById(R.id.listView)).performItemClick(null, 1, 0);
		// Row 1 of the bank list is picked, which the card list later shows as that bank's name.
		// The area popup is retried until it has its confirm button.
		waitFor("the area picker (the city list loads in the background)", new Check() {
			public boolean ok() {
				add.findViewById(R.id.addbank_area).performClick();
				pop[0] = shadowOf((android.app.Application) context()).getLatestPopupWindow().getContentView();
				return pop[0].findViewById(R.id.selectcity_sure) != null;
			}
		});
		// Confirming the picker as it opened fills the area before the card number and branch are
		// typed.
		pop[0].findViewById(R.id.selectcity_sure).performClick();
		((EditText) add.findViewById(R.id.addbank_cardnumber)).setText("6217000010009999");
		((EditText) add.findViewById(R.id.addbank_bankbranch)).setText("湖里支行");
		add.findViewById(R.id.addbank_send).performClick();
		waitFor("the new card", new Check() {
			public boolean ok() {
				return add.isFinishing();
			}
		});
		OrderTest.back(banks, add);
		waitFor("the list with it", new Check() {
			public boolean ok() {
				return texts(lv).contains("9999");
			}
		});
		assertTrue(texts(lv), texts(lv).contains("中国建设银行"));
		// The server's bankNum is now 2 after the add.
		assertEquals("2", u.get("bankNum"));
		// Making row 1 the default must reorder the list, putting the new card ending 9999 ahead
		// of the one ending 5678.
		lv.performItemClick(null, 1, 0);
		waitFor("the default card", new Check() {
			public boolean ok() {
				return "已设为默认银行卡".equals(ShadowToast.getTextOfLatestToast()) && lv.getAdapter().getCount() == 2
						&& texts(lv).indexOf("9999") < texts(lv).indexOf("5678");
			}
		});
		// A long press on row 0 asks to unbind. OrderDetailTest.sure confirms the dialog, and the
		// server's bankNum drops back to 1.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		OrderDetailTest.sure();
		waitFor("the removal", new Check() {
			public boolean ok() {
				return "解除绑定成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("1", u.get("bankNum"));
	}
}
