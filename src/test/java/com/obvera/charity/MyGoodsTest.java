/*
 * Covers the my-goods screen reached from the me tab. openMyGoods launches home, opens the goods
 * page and waits for its on-sale list. The helpers list, pages, row and name read the three paged
 * lists, and pages reaches the activity's private viewList by reflection. Rows are built through
 * the adapter's getView, so their texts can be read without being laid out on screen. Tests put
 * products and orders straight into the test server, then check paging, the sold and bought pages,
 * polishing, deleting and editing.
 */
package com.obvera.charity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.my.GoodsActivity;
import com.obvera.charity.activity.send.SendActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import backend.Backend;

/** My goods (我的物品): on sale, sold, bought; polish, delete and edit an item. */
public class MyGoodsTest extends AppTest {

	/** From the "me" tab to GoodsActivity, its on-sale list loaded. */
	static GoodsActivity openMyGoods() throws Exception {
		// PublishTest.launch reaches HomePageActivity; tab 5 is the me tab, whose goods row opens
		// GoodsActivity.
		HomePageActivity home = PublishTest.launch();
		home.findViewById(R.id.home_tab5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.personal_goods_layout).performClick();
		final GoodsActivity goods = follow(home, GoodsActivity.class);
		waitFor("the on-sale list", new Check() {
			public boolean ok() {
				return list(goods, 0).getAdapter().getCount() > 0;
			}
		});
		return goods;
	}

	static ListView list(GoodsActivity goods, int page) {
		return (ListView) pages(goods)[page].findViewById(R.id.dynamic_item_lv);
	}

	/** The three pages 我在售的, 我卖出的, 我买到的 (the activity's viewList). */
	@SuppressWarnings("unchecked")
	static View[] pages(GoodsActivity goods) {
		try {
			// Reflection reads the private viewList. The array is sized for the three pages, and
			// any lookup failure is rethrown as an AssertionError so the test fails.
			java.lang.reflect.Field f = GoodsActivity.class.getDeclaredField("viewList");
			f.setAccessible(true);
			return ((java.util.List<View>) f.get(goods)).toArray(new View[3]);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static View row(ListView lv, int position) {
		// A new row view is built with no recycled view, the way the ListView would build it.
		return lv.getAdapter().getView(position, null, lv);
	}

	static String name(ListView lv, int position) {
		// The first comma-separated part of a row's texts is taken as the item name.
		return texts(row(lv, position)).split(",")[0];
	}

	static String toast() {
		// Idling first lets a toast posted by the last click be shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void onSaleSoldAndBoughtWithPaging() throws Exception {
		Map<String, Object> u = user("13900000911", "pw911", "小卖部");
		Map<String, Object> buyer = user("13900000912", "pw912", "买家甲");
		// The 22 items alternate type: even i gets type 1 and odd i type 2. The newest, i=22, is
		// expected first as an exchange item, and row 1 (i=21) as a charity sale.
		for (int i = 1; i <= 22; i++) {
			item(u, i % 2 == 0 ? "1" : "2", "货品911-" + i, "福建省厦门市思明区");
		}
		Map<String, Object> sold = server.products.get(0);
		Map<String, Object> other = item(buyer, "2", "别人的货911", "福建省厦门市湖里区");
		// An order with status 2 where u is the seller fills the sold page. One with status 1
		// where u is the buyer fills the bought page.
		server.table("orders").add(Backend.map("id", Backend.newId(), "fdProductId", sold.get("id"), "fdAmount", 99.0, "fdPrice", 99.0, "fdQuantity", 1, "fdOrderDate", System.currentTimeMillis(),
				"fdOrderStatus", "2", "sellerId", u.get("id"), "fdUserId", buyer.get("id"), "productName", "货品911-22"));
		server.table("orders").add(Backend.map("id", Backend.newId(), "fdProductId", other.get("id"), "fdAmount", 10.0, "fdPrice", 10.0, "fdQuantity", 1, "fdOrderDate", System.currentTimeMillis(),
				"fdOrderStatus", "1", "sellerId", buyer.get("id"), "fdUserId", u.get("id"), "productName", "别人的货911"));
		loggedIn(u);
		final GoodsActivity goods = openMyGoods();
		final ListView onSale = list(goods, 0);
		// The first load shows 20 of the 22 items.
		assertEquals(20, onSale.getAdapter().getCount());
		String first = texts(row(onSale, 0));
		assertTrue(first, first.contains("货品911-22") && first.contains("置换") && first.contains("30天展示时间"));
		assertTrue(texts(row(onSale, 1)).contains("义卖"));
		AbPullToRefreshView pull = (AbPullToRefreshView) pages(goods)[0].findViewById(R.id.dynamic_item_main);
		// Selecting the last row puts the list at its end. The drag from y 600 up to y 100 on the
		// pull view then loads the next page, bringing the count to 22 with the oldest item last.
		onSale.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 600, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 100, 0));
		waitFor("the second page", new Check() {
			public boolean ok() {
				return onSale.getAdapter().getCount() == 22;
			}
		});
		assertEquals("货品911-1", name(onSale, 21));
		// The sold and bought pages fill from later replies after their tabs are clicked, so each
		// is awaited.
		goods.findViewById(R.id.collection_help).performClick();
		waitFor("the sold list", new Check() {
			public boolean ok() {
				return list(goods, 1).getAdapter().getCount() == 1;
			}
		});
		String soldRow = texts(row(list(goods, 1), 0));
		assertTrue(soldRow, soldRow.contains("货品911-22") && soldRow.contains("总额：") && soldRow.contains("￥99.0"));
		goods.findViewById(R.id.collection_displace).performClick();
		waitFor("the bought list", new Check() {
			public boolean ok() {
				return list(goods, 2).getAdapter().getCount() == 1;
			}
		});
		String boughtRow = texts(row(list(goods, 2), 0));
		assertTrue(boughtRow, boughtRow.contains("别人的货911") && boughtRow.contains("￥10.0"));
	}

	@Test
	public void polishAndDeleteAnItem() throws Exception {
		Map<String, Object> u = user("13900000913", "pw913", "勤快人");
		final Map<String, Object> old = item(u, "1", "老物件913", "福建省厦门市思明区");
		item(u, "2", "新物件913", "福建省厦门市思明区");
		loggedIn(u);
		final GoodsActivity goods = openMyGoods();
		final ListView onSale = list(goods, 0);
		// The older item sits second until polished. Polishing must move it to the top of the list
		// and to index 0 of server.products.
		assertEquals("老物件913", name(onSale, 1));
		row(onSale, 1).findViewById(R.id.goods_item_light).performClick();
		waitFor("the polished item first", new Check() {
			public boolean ok() {
				return onSale.getAdapter().getCount() == 2 && "老物件913".equals(name(onSale, 0));
			}
		});
		assertEquals("擦亮成功", toast());
		assertEquals(old, server.products.get(0));
		row(onSale, 0).findViewById(R.id.goods_item_delect).performClick();
		// Deleting goes through a confirm dialog. After its sure button the list drops to one row
		// and the server no longer holds the item.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
		waitFor("the list without it", new Check() {
			public boolean ok() {
				return onSale.getAdapter().getCount() == 1;
			}
		});
		assertEquals("新物件913", name(onSale, 0));
		assertEquals("删除成功", toast());
		assertFalse(server.products.contains(old));
	}

	@Test
	public void editAnItemPrefilledFromTheServer() throws Exception {
		Map<String, Object> u = user("13900000914", "pw914", "改主意");
		final Map<String, Object> p = item(u, "1", "旧书架914", "福建省厦门市思明区");
		// The extra fields give the server product a status, category, condition and one image, so
		// the edit page has each of them to prefill.
		p.putAll(Backend.map("fdStatus", "4", "fdCategory", "4", "categoryName", "家居", "fdAppearance", "3",
				"appearanceName", "七成新", "imglist", Collections.singletonList(Backend.map("fdImageUrl", Backend.FILE_URL + "banner.png"))));
		loggedIn(u);
		final GoodsActivity goods = openMyGoods();
		row(list(goods, 0), 0).findViewById(R.id.goods_item_edit).performClick();
		// The edit click starts SendActivity for a result. The test builds that activity from the
		// started intent and later hands its result back with receiveResult.
		ShadowActivity.IntentForResult started = shadowOf(goods).getNextStartedActivityForResult();
		final SendActivity send = Robolectric.buildActivity(SendActivity.class, started.intent).setup().get();
		final LinearLayout strip = (LinearLayout) send.findViewById(R.id.sendphoto_hScrollview);
		waitFor("the item's photo", new Check() {
			public boolean ok() {
				// The strip must hold two children, and the first one's image must no longer be
				// the empty_9 drawable, which shows the item's photo has loaded.
				return strip.getChildCount() == 2 && shadowOf(((ImageView) strip.getChildAt(0).findViewById(R.id.image_item_image))
						.getDrawable()).getCreatedFromResId() != R.drawable.empty_9;
			}
		});
		assertEquals("旧书架914", ((EditText) send.findViewById(R.id.sendphoto_title)).getText().toString());
		assertTrue(texts(send.findViewById(R.id.sendphoto_olde_tv)).contains("七成新"));
		((EditText) send.findViewById(R.id.sendphoto_title)).setText("实木书架914");
		send.findViewById(R.id.sendphoto_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the first step's send, the exchange field must already hold the value the item had
		// on the server.
		assertEquals("书", ((EditText) send.findViewById(R.id.send_exchange)).getText().toString());
		((EditText) send.findViewById(R.id.send_exchange)).setText("一盆绿萝");
		send.findViewById(R.id.send_send).performClick();
		waitFor("the update reply", new Check() {
			public boolean ok() {
				return send.isFinishing();
			}
		});
		// The update changes the title and exchange goods on the server map, while categoryName
		// keeps its seeded value.
		assertEquals("实木书架914", p.get("fdSubjectName"));
		assertEquals("一盆绿萝", p.get("fdExchangeGoods"));
		assertEquals("家居", p.get("categoryName"));
		// Once GoodsActivity gets SendActivity's result, its on-sale list must reload with the new
		// title.
		shadowOf(goods).receiveResult(started.intent, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		waitFor("my goods refreshed", new Check() {
			public boolean ok() {
				ListView lv = list(goods, 0);
				return lv.getAdapter().getCount() == 1 && "实木书架914".equals(name(lv, 0));
			}
		});
	}

	@Test
	public void anItemUnderReviewCantBeEdited() throws Exception {
		Map<String, Object> u = user("13900000915", "pw915", "急性子");
		// With fdStatus set to 1, the edit click only toasts that the item is under review and
		// starts nothing.
		item(u, "2", "待审核915", "福建省厦门市思明区").put("fdStatus", "1");
		loggedIn(u);
		GoodsActivity goods = openMyGoods();
		row(list(goods, 0), 0).findViewById(R.id.goods_item_edit).performClick();
		assertEquals("审核中不能编辑哦~", toast());
		assertNull(shadowOf(goods).getNextStartedActivity());
	}
}
