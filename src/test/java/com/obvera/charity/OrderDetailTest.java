/*
 * Drives the order-detail page and the sold and bought lists under Robolectric, switching the
 * logged-in user between buyer and seller to check what each side sees and can do as an order
 * moves from placed to paid, shipped, refunded, closed or completed. Orders are set up by calling
 * the server's routes directly through call, order and shipped. The pages are then opened and
 * clicked while waitFor polls until the asynchronous loads show the expected text. The order and
 * item maps returned here are read again after each action, so the assertions check status,
 * amounts, stock and balances straight from them.
 */
package com.obvera.charity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvera.charity.activity.ChatActivity;
import com.obvera.charity.activity.my.ExpressActivity;
import com.obvera.charity.activity.my.GetGoodsActivity;
import com.obvera.charity.activity.my.GoodsActivity;
import com.obvera.charity.activity.my.LogisticsDetailsActivity;
import com.obvera.charity.activity.my.OrderDetailActivity;
import com.obvera.charity.activity.my.SendGoodsActivity;
import com.obvera.charity.activity.ToPayActivity;
import com.obvera.charity.app.CharityApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;
import java.util.Map;

import backend.Backend;

/** An order's detail page and the sold/bought lists: each side's actions in each state. */
public class OrderDetailTest extends AppTest {

	/** Calls the stand-in as the user's app would (to set up an order's earlier steps). */
	static Map<?, ?> call(Map<String, Object> u, String path, String... kv) throws Exception {
		// Builds a request as the given user, putting each key and value pair from kv in as a
		// one-element list; kv must have even length, since an odd one makes kv[i + 1] run past
		// the end.
		Backend.Req q = new Backend.Req();
		q.user = u;
		for (int i = 0; i < kv.length; i += 2) {
			q.params.put(kv[i], Arrays.asList(kv[i + 1]));
		}
		// Calls the route's handler directly, so a path with no route gives a null handler and a
		// NullPointerException. The assertion fails unless the code is "0", and it uses the
		// reply's message as the failure text.
		Map<?, ?> r = (Map<?, ?>) server.routes.get(path).answer(q);
		assertEquals(String.valueOf(r.get("message")), "0", r.get("code"));
		return r;
	}

	/** An order of 1 item for 20, placed by the buyer (status 1), paid by balance when paid is true. */
	static Map<String, Object> order(Map<String, Object> buyer, Map<String, Object> item, boolean paid) throws Exception {
		// Places one unit with a fixed address and shipment type 1; the item's stock drops by one
		// here, as the price-change test shows going from 3 to 2.
		call(buyer, "product/productOrder.ajax", "productId", (String) item.get("id"), "num", "1", "addrName", "王五",
				"addrTel", "13912345678", "address", "厦门市思明区1号", "shipmentType", "1");
		// Relies on the order just placed being at index 0 of the orders table, even when one test
		// places several orders.
		Map<String, Object> o = server.table("orders").get(0);
		if (paid) {
			// Always pays 20, so the helper only fits items priced 20; a buyer starting at 100
			// ends at 80.
			call(buyer, "user/updateBalance.ajax", "orderId", (String) o.get("id"), "money", "20", "tradePassword", "123456");
		}
		return o;
	}

	static Map<String, Object> sellerOf(Map<String, Object> item) {
		// The seller is whichever user the item's fdUserId names, looked up on the server.
		return server.user((String) item.get("fdUserId"));
	}

	static void as(Map<String, Object> u) {
		((CharityApplication) context()).setInfoNull();
		loggedIn(u);
	}

	/** The order's page as the lists open it. */
	static OrderDetailActivity detail(Map<String, Object> o) throws Exception {
		Intent i = new Intent(context(), OrderDetailActivity.class);
		i.putExtra("orderId", (String) o.get("id"));
		// Opens the page with the order id the lists pass, then waits until order_id has text,
		// meaning the order's load has arrived.
		final OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, i).setup().get();
		waitFor("the order", new Check() {
			public boolean ok() {
				return ((TextView) d.findViewById(R.id.order_id)).getText().length() > 0;
			}
		});
		return d;
	}

	static String shown(OrderDetailActivity d) {
		// Collects all text under R.id.main, which the tests search for status lines, amounts and
		// express numbers.
		return texts(d.findViewById(R.id.main));
	}

	/** Types into the app's input popup and confirms it. */
	static void answerPopup(String text) {
		// Takes the latest popup the application has shown; a null text confirms without typing,
		// leaving the field as it is.
		View pop = shadowOf((android.app.Application) context()).getLatestPopupWindow().getContentView();
		if (text != null) {
			((EditText) pop.findViewById(R.id.et_content)).setText(text);
		}
		pop.findViewById(R.id.btn_confirm).performClick();
	}

	/** Confirms the page's tip dialog. */
	static void sure() {
		// Clicks dialog_sure on whichever dialog was shown last, so it must follow the click that
		// opened that dialog.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
	}

	static void reloaded(final OrderDetailActivity d, final String text) throws Exception {
		// Polls until the page's text contains the given string, since each action reloads the
		// order asynchronously.
		waitFor(text, new Check() {
			public boolean ok() {
				return shown(d).contains(text);
			}
		});
	}

	@Test
	public void sellerShipsFromTheSoldListAndTheBuyerFollowsTheParcel() throws Exception {
		Map<String, Object> item = OrderTest.saleItem("义卖相框", "20", "2");
		Map<String, Object> buyer = OrderTest.buyer(100);
		Map<String, Object> o = order(buyer, item, true);
		as(sellerOf(item));
		// As the seller, the collection_help tab shows the list holding the paid order.
		final GoodsActivity goods = Robolectric.buildActivity(GoodsActivity.class).setup().get();
		goods.findViewById(R.id.collection_help).performClick();
		// A one-element array lets the anonymous Check store the list it finds, since it can only
		// capture final locals.
		final ListView[] lv = new ListView[1];
		waitFor("the sold list", new Check() {
			public boolean ok() {
				lv[0] = soldList(goods);
				return lv[0] != null && lv[0].getAdapter().getCount() > 0;
			}
		});
		lv[0].performItemClick(null, 0, 0);
		final OrderDetailActivity d = follow(goods, OrderDetailActivity.class);
		// On a paid order the seller's action button is labelled for shipping and opens
		// SendGoodsActivity.
		reloaded(d, "买家已付款，等待卖家发货");
		assertEquals("发货", ((TextView) d.findViewById(R.id.order_pay)).getText().toString());
		d.findViewById(R.id.order_pay).performClick();
		final SendGoodsActivity send = follow(d, SendGoodsActivity.class);
		send.findViewById(R.id.sendgoods_expressname_layout).performClick();
		final ExpressActivity express = follow(send, ExpressActivity.class);
		final ListView couriers = (ListView) express.findViewById(R.id.listView);
		// Waits for at least two couriers because the test picks position 1 and expects its fdName
		// back as the order's fdExpressCode.
		waitFor("the couriers", new Check() {
			public boolean ok() {
				return couriers.getAdapter() != null && couriers.getAdapter().getCount() > 1;
			}
		});
		String first = ((com.obvera.charity.bean.CourierInfo) couriers.getAdapter().getItem(1)).getFdName();
		couriers.performItemClick(null, 1, 0);
		// Hands the courier choice back to the shipping page as onActivityResult would.
		OrderTest.back(send, express);
		((EditText) send.findViewById(R.id.sendgoods_expresscode)).setText("SF1001");
		send.findViewById(R.id.sendgoods_send).performClick();
		// Confirms the shipping dialog; the page finishes once the server accepts, which the next
		// wait detects.
		sure();
		waitFor("the shipping", new Check() {
			public boolean ok() {
				return send.isFinishing();
			}
		});
		// Passes the shipping result back so the detail page reloads; the status becomes "3" and
		// the typed number SF1001 shows on the page.
		OrderTest.back(d, send);
		reloaded(d, "天内确认收货");
		assertEquals("3", o.get("fdOrderStatus"));
		assertEquals(first, o.get("fdExpressCode"));
		assertTrue(shown(d).contains("SF1001"));

		// As the buyer, the same order shows a confirm-receipt action and a link to the parcel's
		// steps, which load asynchronously.
		as(buyer);
		OrderDetailActivity mine = detail(o);
		assertEquals("确认收货", ((TextView) mine.findViewById(R.id.order_close)).getText().toString());
		mine.findViewById(R.id.order_express_info).performClick();
		final LogisticsDetailsActivity steps = follow(mine, LogisticsDetailsActivity.class);
		waitFor("the shipping steps", new Check() {
			public boolean ok() {
				return texts(steps.findViewById(R.id.logistics_list)).contains("已揽件");
			}
		});
		assertTrue(texts(steps.findViewById(R.id.logistics_num)).contains("SF1001"));
	}

	/** An order shipped by the seller. */
	static Map<String, Object> shipped(Map<String, Object> buyer, Map<String, Object> item) throws Exception {
		Map<String, Object> o = order(buyer, item, true);
		// Ships as the seller with a fixed courier name and number, taking the paid order from
		// status 2 to 3.
		call(sellerOf(item), "product/shipOrder.ajax", "orderId", (String) o.get("id"), "expressCode", "顺丰速运", "expressNo", "SF2002");
		return o;
	}

	@Test
	public void buyerConfirmsReceiptAndTheSellerIsPaid() throws Exception {
		Map<String, Object> item = OrderTest.saleItem("义卖台历", "20", "1");
		Map<String, Object> o = shipped(OrderTest.buyer(100), item);
		// The order's fdUserId is the buyer, so this logs in as the buyer.
		as(server.user((String) o.get("fdUserId")));
		final OrderDetailActivity d = detail(o);
		d.findViewById(R.id.order_close).performClick();
		final GetGoodsActivity get = follow(d, GetGoodsActivity.class);
		assertTrue(texts(get.findViewById(R.id.getgoods_money)).contains("20.00"));
		get.findViewById(R.id.getgoods_sure).performClick();
		sure();
		waitFor("the receipt", new Check() {
			public boolean ok() {
				return get.isFinishing();
			}
		});
		OrderTest.back(d, get);
		reloaded(d, "交易成功");
		// The seller's balance becomes exactly the order amount, 20.0, once receipt is confirmed.
		assertEquals(20.0, sellerOf(item).get("fdBalance"));
	}

	@Test
	public void buyerAsksARefundTheSellerRefusesThenAgrees() throws Exception {
		Map<String, Object> item = OrderTest.saleItem("义卖抱枕", "20", "1");
		Map<String, Object> buyer = OrderTest.buyer(100);
		Map<String, Object> o = shipped(buyer, item);
		as(buyer);
		OrderDetailActivity d = detail(o);
		d.findViewById(R.id.order_pay).performClick();
		// 25 exceeds the 20 paid, so the request is refused with a toast; the next answerPopup
		// then sends 15.
		answerPopup("25");
		assertEquals("退款金额不能超过订单金额", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		answerPopup("15");
		reloaded(d, "买家申请退款");
		assertEquals("15.00", o.get("fdRefundAmount"));

		as(sellerOf(item));
		d = detail(o);
		// The seller's refusal takes a reason typed into the popup, and the page then shows that
		// reason.
		d.findViewById(R.id.order_back_disagree).performClick();
		answerPopup("东西已经用过了");
		reloaded(d, "卖家拒绝退款");
		assertTrue(shown(d).contains("东西已经用过了"));

		as(buyer);
		d = detail(o);
		// After a refusal the buyer's action button again offers a refund request, so the buyer
		// can ask a second time.
		assertEquals("申请退款", ((TextView) d.findViewById(R.id.order_pay)).getText().toString());
		d.findViewById(R.id.order_pay).performClick();
		answerPopup("15");
		reloaded(d, "买家申请退款");

		as(sellerOf(item));
		d = detail(o);
		d.findViewById(R.id.order_back_agree).performClick();
		// Agreeing goes through a standard AlertDialog rather than the page's tip dialog, so its
		// positive button is clicked.
		AlertDialog agree = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		agree.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		reloaded(d, "退款已汇入买家账号余额中");
		// Buyer: 100 − 20 paid + 15 refunded = 95; the seller gets the remaining 20 − 15 = 5.
		assertEquals(95.0, buyer.get("fdBalance"));
		assertEquals(5.0, sellerOf(item).get("fdBalance"));
	}

	static int gifts(Map<String, Object> o) {
		// Counts contributions whose orderId is this order's id; the id must be non-null, since
		// equals is called on it.
		int n = 0;
		for (Map<String, Object> c : server.table("contributions")) {
			n += o.get("id").equals(c.get("orderId")) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void sellerClosesAPaidOrderAndTheBuyerGetsTheMoneyBack() throws Exception {
		Map<String, Object> item = OrderTest.saleItem("义卖毛毯", "20", "1");
		Map<String, Object> buyer = OrderTest.buyer(100);
		Map<String, Object> o = order(buyer, item, true);
		assertEquals(1, gifts(o));
		as(sellerOf(item));
		OrderDetailActivity d = detail(o);
		d.findViewById(R.id.order_close).performClick();
		sure();
		// Closing a paid order returns the full 20, bringing the buyer back to 100, and removes
		// the order's contribution.
		reloaded(d, "退款已汇入买家账号余额中");
		assertEquals(100.0, buyer.get("fdBalance"));
		assertEquals(0, gifts(o));
	}

	@Test
	public void sellerChangesTheUnpaidPriceAndTheBuyerClosesTheOrder() throws Exception {
		Map<String, Object> item = OrderTest.saleItem("义卖钥匙扣", "20", "3");
		Map<String, Object> buyer = OrderTest.buyer(0);
		// Unpaid with a zero balance; the stock drops from 3 to 2 as soon as the order is placed.
		Map<String, Object> o = order(buyer, item, false);
		assertEquals("2", item.get("fdQuantity"));
		as(sellerOf(item));
		OrderDetailActivity d = detail(o);
		// On an unpaid order the seller's action button changes the price instead of shipping.
		assertEquals("修改价格", ((TextView) d.findViewById(R.id.order_pay)).getText().toString());
		d.findViewById(R.id.order_pay).performClick();
		answerPopup("12.5");
		reloaded(d, "￥12.50");
		assertEquals(12.5, o.get("fdAmount"));

		as(buyer);
		d = detail(o);
		d.findViewById(R.id.order_pay).performClick();
		// The buyer's pay button starts ToPayActivity with the new amount as a string extra; the
		// test takes that intent and opens a fresh page for closing.
		Intent pay = shadowOf(d).getNextStartedActivity();
		assertEquals(ToPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("12.5", pay.getStringExtra("money"));
		d = detail(o);
		d.findViewById(R.id.order_close).performClick();
		sure();
		reloaded(d, "订单已关闭");
		// Closing sets status "6" and puts the unit back, taking stock from 2 to 3.
		assertEquals("6", o.get("fdOrderStatus"));
		assertEquals("3", item.get("fdQuantity"));
	}

	@Test
	public void eachSideCallsOrMessagesTheOther() throws Exception {
		Map<String, Object> item = OrderTest.saleItem("义卖水杯", "20", "1");
		Map<String, Object> buyer = OrderTest.buyer(100);
		Map<String, Object> o = order(buyer, item, true);
		as(buyer);
		final OrderDetailActivity d = detail(o);
		assertTrue(shown(d).contains("联系卖家") && shown(d).contains((String) sellerOf(item).get("fdNickName")));
		d.findViewById(R.id.order_phone).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:" + sellerOf(item).get("fdTelephome"), dial.getDataString());
		d.findViewById(R.id.order_message).performClick();
		// The chat starts only after an asynchronous step, so the test waits for any started
		// activity and then checks that it is ChatActivity carrying the seller's id.
		waitFor("the chat", new Check() {
			public boolean ok() {
				return shadowOf(d).peekNextStartedActivity() != null;
			}
		});
		Intent chat = shadowOf(d).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(sellerOf(item).get("id"), chat.getStringExtra("userId"));
	}

	@Test
	public void theBoughtListOffersEachStatesActions() throws Exception {
		Map<String, Object> buyer = OrderTest.buyer(100);
		Map<String, Object> item1 = OrderTest.saleItem("义卖雨伞", "20", "1");
		// The unpaid order is placed first and the shipped one second, and the list shows the
		// shipped order in row 0 and the unpaid one in row 1.
		Map<String, Object> unpaid = order(buyer, item1, false);
		Map<String, Object> sent = shipped(buyer, OrderTest.saleItem("义卖帽子", "20", "1"));
		as(buyer);
		final GoodsActivity goods = Robolectric.buildActivity(GoodsActivity.class).setup().get();
		goods.findViewById(R.id.collection_displace).performClick();
		final ListView[] lv = new ListView[1];
		waitFor("the bought list", new Check() {
			public boolean ok() {
				lv[0] = soldList(goods);
				return lv[0] != null && lv[0].getAdapter().getCount() > 1;
			}
		});
		// getView builds fresh row views from the adapter with no recycled view, so clicks on them
		// run the rows' own listeners without the ListView laying them out.
		View sentRow = lv[0].getAdapter().getView(0, null, lv[0]);
		View unpaidRow = lv[0].getAdapter().getView(1, null, lv[0]);
		assertEquals(View.VISIBLE, sentRow.findViewById(R.id.goods_item_getgoods).getVisibility());
		assertEquals(View.VISIBLE, unpaidRow.findViewById(R.id.goods_item_pay).getVisibility());
		sentRow.findViewById(R.id.goods_item_getgoods).performClick();
		GetGoodsActivity get = follow(goods, GetGoodsActivity.class);
		// The receipt page gets the order id under "OrderId" and the pay page under "orderid", as
		// the two assertions show.
		assertEquals(sent.get("id"), get.getIntent().getStringExtra("OrderId"));
		unpaidRow.findViewById(R.id.goods_item_pay).performClick();
		assertEquals(unpaid.get("id"), shadowOf(goods).getNextStartedActivity().getStringExtra("orderid"));
		unpaidRow.findViewById(R.id.goods_item_close).performClick();
		sure();
		waitFor("the closing", new Check() {
			public boolean ok() {
				// Closing from the list is asynchronous; status "6" marks it closed, after which
				// the stock is 1 again.
				return "6".equals(unpaid.get("fdOrderStatus"));
			}
		});
		assertEquals("1", item1.get("fdQuantity"));
	}

	@Test
	public void theSoldListOffersEachStatesActions() throws Exception {
		Map<String, Object> item = OrderTest.saleItem("义卖陶罐", "20", "2");
		Map<String, Object> paid = order(OrderTest.buyer(100), item, true);
		// The paid order comes first and the unpaid one second, so row 0 holds the unpaid order
		// and row 1 the paid one.
		final Map<String, Object> unpaid = order(OrderTest.buyer(0), item, false);
		as(sellerOf(item));
		final GoodsActivity goods = Robolectric.buildActivity(GoodsActivity.class).setup().get();
		goods.findViewById(R.id.collection_help).performClick();
		final ListView[] lv = new ListView[1];
		waitFor("the sold list", new Check() {
			public boolean ok() {
				lv[0] = soldList(goods);
				return lv[0] != null && lv[0].getAdapter().getCount() > 1;
			}
		});
		View unpaidRow = lv[0].getAdapter().getView(0, null, lv[0]);
		View paidRow = lv[0].getAdapter().getView(1, null, lv[0]);
		assertEquals(View.VISIBLE, paidRow.findViewById(R.id.goods_item_sendgoos).getVisibility());
		paidRow.findViewById(R.id.goods_item_sendgoos).performClick();
		SendGoodsActivity send = follow(goods, SendGoodsActivity.class);
		assertEquals(paid.get("id"), send.getIntent().getStringExtra("OrderId"));
		unpaidRow.findViewById(R.id.goods_item_fixprice).performClick();
		answerPopup("18");
		waitFor("the new price", new Check() {
			public boolean ok() {
				// Double.valueOf(18) widens 18 to 18.0, so this only matches when fdAmount is
				// stored as a Double.
				return Double.valueOf(18).equals(unpaid.get("fdAmount"));
			}
		});
	}

	@Test
	public void pastTheDeadlinesAnUnpaidOrderClosesAndAnUnconfirmedOnePaysTheSeller() throws Exception {
		Map<String, Object> item = OrderTest.saleItem("义卖扇子", "20", "1");
		Map<String, Object> buyer = OrderTest.buyer(100);
		Map<String, Object> unpaid = order(buyer, item, false);
		// Backdates the unpaid order by 31 minutes (1,860,000 ms) and the shipment by 16 days
		// (1,382,400,000 ms); the long suffix keeps both products in long arithmetic.
		unpaid.put("fdOrderDate", System.currentTimeMillis() - 31 * 60000L);
		Map<String, Object> item2 = OrderTest.saleItem("义卖灯笼", "20", "1");
		Map<String, Object> sent = shipped(buyer, item2);
		sent.put("fdShipDate", System.currentTimeMillis() - 16 * 24 * 3600000L);
		as(buyer);
		// Nothing is clicked: opening each page is enough for it to show the closed and completed
		// states, with stock back at 1 and the seller paid 20.
		reloaded(detail(unpaid), "订单已关闭");
		assertEquals("1", item.get("fdQuantity"));
		reloaded(detail(sent), "交易成功");
		assertEquals(20.0, sellerOf(item2).get("fdBalance"));
	}

	/** The list of the page shown (我在售的, 我卖出的 or 我买到的), once it has rows. */
	static ListView soldList(GoodsActivity goods) {
		// Reads the pager's current page, so the same helper serves both the sold and bought tabs;
		// it returns null until that list has rows, which the callers' Checks treat as not ready.
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) goods.findViewById(R.id.collection_viewpager);
		ListView l = MyGoodsTest.list(goods, pager.getCurrentItem());
		return l.getAdapter().getCount() > 0 ? l : null;
	}
}
