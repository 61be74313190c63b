/*
 * Publishes exchange and charity-sale items through SendActivity's two-page form, then checks what
 * the test server stores and where the item shows up afterwards. launch starts the app from
 * LoadActivity with MediaStandIn registered as the media store provider. openSend sets a fixed
 * location through the charity.location system property and opens the form, and the other helpers
 * fill the first page: photos from the gallery or the camera, title, content, a category through
 * GoodsTypeActivity and a condition through a list dialog. Screens started for a result are built
 * by hand from the recorded intent, and their result is handed back through the shadow. The main
 * looper is idled after each step so that posted work runs.
 */
package com.obvera.charity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.LoadActivity;
import com.obvera.charity.activity.SearchActivity;
import com.obvera.charity.activity.SearchResultActivity;
import com.obvera.charity.activity.love.CharitySearchActivity;
import com.obvera.charity.activity.my.MyPageActivity;
import com.obvera.charity.activity.send.GoodsTypeActivity;
import com.obvera.charity.activity.send.SendActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import backend.Backend;

/** Publishing goods from the publish tab. */
public class PublishTest extends AppTest {

	/** The device's media store, as far as the camera intent asks it: scanning the output file names it. */
	public static class MediaStandIn extends android.content.ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers any method with a Bundle whose EXTRA_STREAM is a file Uri for the path passed as
		 * arg; the other provider methods return null or 0.
		 */
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle b = new android.os.Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, android.content.ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@After
	public void noPlace() {
		// Runs after every test, so a location set by openSend never carries over to the next one;
		// the missing-field test also clears it itself partway through.
		System.clearProperty("charity.location");
	}

	static HomePageActivity launch() throws Exception {
		// Registering under MediaStore's authority sends the app's calls to that authority to
		// MediaStandIn.
		Robolectric.buildContentProvider(MediaStandIn.class).create(MediaStore.AUTHORITY);
		// commit writes synchronously, so the guide flag is already false when LoadActivity is
		// built.
		context().getSharedPreferences("FirstGuide", Context.MODE_PRIVATE).edit().putBoolean("FirstGuide", false).commit();
		// Drains every start recorded on the application so far, leaving only starts made from
		// here on.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the starts seen so far are past
		}
		final LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		waitFor("the start (a logged-in user's token is refreshed first)", new Check() {
			public boolean ok() {
				// Each poll moves the main looper's clock on by 500 ms, so delayed work in
				// LoadActivity runs without any real waiting.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				return shadowOf(load).peekNextStartedActivity() != null;
			}
		});
		return follow(load, HomePageActivity.class);
	}

	/** From the publish tab to the first page of SendActivity (1 exchange, 2 charity sale). */
	static SendActivity openSend(int button) throws Exception {
		// The property has five comma-separated parts; the first three come back joined as the
		// stored fdPosition, giving 福建省厦门市思明区 in the exchange test.
		System.setProperty("charity.location", "福建省,厦门市,思明区,24.48,118.08");
		HomePageActivity home = launch();
		home.findViewById(R.id.home_tab3).performClick();
		// Idling runs the tab switch that the click posted before a button on the publish tab is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(button).performClick();
		return follow(home, SendActivity.class);
	}

	/** Picks the item at position of the list dialog shown last. */
	static void pickInDialog(int position) throws Exception {
		waitFor("the list dialog", new Check() {
			public boolean ok() {
				Dialog d = ShadowDialog.getLatestDialog();
				// The latest dialog counts only when it is showing and holds the list view.
				return d != null && d.isShowing() && d.findViewById(R.id.earance_lv) != null;
			}
		});
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.earance_lv);
		// Unlike ProfileTest.pick, the click passes a real row view built by the adapter and uses
		// the position as the id as well.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static File png(String name, int color) throws Exception {
		File f = new File(context().getCacheDir(), name);
		Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// Filling with a colour makes the gallery picture and the camera picture differ in
		// content, not only in name.
		bm.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/** A photo from the gallery (0) or the camera (1), as the chooser on the first page offers. */
	static void addPhoto(SendActivity send, int way) throws Exception {
		// While the first-photo layout is shown, its own add button is clicked; otherwise the
		// general add button is.
		int add = send.findViewById(R.id.sendphoto_getphoto_layout1).isShown() ? R.id.sendphoto_add_iamge1
				: R.id.sendphoto_addimage;
		send.findViewById(add).performClick();
		pickInDialog(way);
		ShadowActivity.IntentForResult started = shadowOf(send).getNextStartedActivityForResult();
		// Way 0 answers a GET_CONTENT request with the picture's Uri as the result data.
		if (way == 0) {
			assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
			File f = png("gallery.png", 0xff3366cc);
			shadowOf(send).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		} else {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
			// The camera result carries no data: the picture is written to the EXTRA_OUTPUT path
			// the app chose, its folders are created first, and the result intent is null.
			Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			File shot = png("shot.png", 0xffcc6633);
			new File(out.getPath()).getParentFile().mkdirs();
			java.nio.file.Files.copy(shot.toPath(), new File(out.getPath()).toPath(),
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			shadowOf(send).receiveResult(started.intent, Activity.RESULT_OK, null);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Category through GoodsTypeActivity, condition through its dialog. */
	static void pickTypeAndCondition(SendActivity send, int type, int condition) throws Exception {
		send.findViewById(R.id.sendphoto_type_layout).performClick();
		// The category screen is built from the intent the click started, and once the row click
		// finishes it, its result code and intent are passed back to SendActivity.
		ShadowActivity.IntentForResult started = shadowOf(send).getNextStartedActivityForResult();
		GoodsTypeActivity types = Robolectric.buildActivity(GoodsTypeActivity.class, started.intent).setup().get();
		ListView lv = (ListView) types.findViewById(R.id.listView);
		lv.performItemClick(lv.getAdapter().getView(type, null, lv), type, type);
		assertTrue(types.isFinishing());
		shadowOf(send).receiveResult(started.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		// The condition is chosen after the category, through the list dialog; idling first lets
		// the dialog show before pickInDialog looks for it.
		send.findViewById(R.id.sendphoto_olde_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		pickInDialog(condition);
	}

	static void fillFirstPage(SendActivity send, String title) throws Exception {
		addPhoto(send, 0);
		addPhoto(send, 1);
		((EditText) send.findViewById(R.id.sendphoto_title)).setText(title);
		((EditText) send.findViewById(R.id.sendphoto_content)).setText(title + "，成色很好");
		// Category row 2 and condition row 1 end up as 图书 and 九成新 in the exchange test's stored
		// product.
		pickTypeAndCondition(send, 2, 1);
	}

	static String toast() {
		// Idles first, so a toast posted by the last click has been shown before the latest one is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void publishAnExchangeItemWithGalleryAndCameraPhotos() throws Exception {
		final Map<String, Object> u = user("13900000901", "pw901", "置换达人");
		loggedIn(u);
		final SendActivity send = openSend(R.id.send_replace);
		fillFirstPage(send, "九成新吉他");
		// With a valid first page this click moves to the second page, whose location field fills
		// from the charity.location property.
		send.findViewById(R.id.sendphoto_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor("the located place", new Check() {
			public boolean ok() {
				return texts(send.findViewById(R.id.send_location)).contains("厦门市");
			}
		});
		((EditText) send.findViewById(R.id.send_exchange)).setText("一套图书");
		((EditText) send.findViewById(R.id.send_originalprice)).setText("800");
		((EditText) send.findViewById(R.id.send_lastprice)).setText("300");
		// Opening the quantity choice and picking its second button is what the stored fdQuantity
		// of 2 comes from.
		send.findViewById(R.id.send_number_layout).performClick();
		send.findViewById(R.id.send_number_rbtn2).performClick();
		send.findViewById(R.id.send_send).performClick();
		waitFor("the publish reply", new Check() {
			public boolean ok() {
				return send.isFinishing();
			}
		});
		assertEquals("信息发布成功了~", toast());
		final MyPageActivity page = follow(send, MyPageActivity.class);
		waitFor("the item on my page", new Check() {
			public boolean ok() {
				return texts(page.getWindow().getDecorView()).contains("九成新吉他");
			}
		});
		// The stored product must match every form choice: the user's phone with fdShowTel 1, the
		// picked category and condition, and one image per photo added.
		Map<String, Object> p = server.products.get(0);
		assertEquals("九成新吉他", p.get("fdSubjectName"));
		assertEquals(u.get("id"), p.get("fdUserId"));
		assertEquals("图书", p.get("categoryName"));
		assertEquals("九成新", p.get("appearanceName"));
		assertEquals("2", p.get("fdQuantity"));
		assertEquals("福建省厦门市思明区", p.get("fdPosition"));
		assertEquals("13900000901", p.get("telephone"));
		assertEquals("1", p.get("fdShowTel"));
		assertEquals(2, ((java.util.List<?>) p.get("imglist")).size());
		// A fresh launch reloads the home lists, where the new item must appear in the exchange
		// section; a search for part of its title must then find it.
		HomePageActivity home = launch();
		final LinearLayout replace = (LinearLayout) home.findViewById(R.id.home_lv_replace_layout);
		waitFor("the item on home", new Check() {
			public boolean ok() {
				return texts(replace).contains("九成新吉他");
			}
		});
		home.findViewById(R.id.actionbar_last).performClick();
		SearchActivity s = follow(home, SearchActivity.class);
		((EditText) s.findViewById(R.id.search_et)).setText("吉他");
		s.findViewById(R.id.search_btn).performClick();
		final ListView found = (ListView) follow(s, SearchResultActivity.class).findViewById(R.id.result_lv);
		waitFor("the item in search", new Check() {
			public boolean ok() {
				// The first result row is built from the adapter so that its texts can be read.
				return found.getAdapter().getCount() > 0 && texts(found.getAdapter().getView(0, null, found)).contains("九成新吉他");
			}
		});
	}

	@Test
	public void leavingAnUntouchedFormAsksNothing() throws Exception {
		loggedIn(user("13900000904", "pw904", "路过"));
		SendActivity send = openSend(R.id.send_replace);
		// A form with nothing entered closes on back straight away, without asking anything.
		send.onBackPressed();
		assertTrue(send.isFinishing());
	}

	/** A help that the reviewer has passed (fdStatus 2), as the charity list offers it. */
	static Map<String, Object> help(Map<String, Object> owner, String name) {
		// Creation and polish times are the current time in milliseconds as a string, and the help
		// goes straight into the server's helps table.
		String now = String.valueOf(System.currentTimeMillis());
		Map<String, Object> h = Backend.map("id", Backend.newId(), "fdUserId", owner.get("id"), "fdType", "1",
				"fdCreateTime", now, "fdPolishTime", now, "fdSubjectName", name, "fdDescription", name + "的故事",
				"fdAmount", "5000", "fdStatus", "2", "fdImage", Backend.FILE_URL + "banner.png");
		server.table("helps").add(h);
		return h;
	}

	/** The help picked through CharitySearchActivity, as the charity-sale page offers it. */
	static void pickHelp(SendActivity send, String name) throws Exception {
		send.findViewById(R.id.send_charity_add_image).performClick();
		ShadowActivity.IntentForResult started = shadowOf(send).getNextStartedActivityForResult();
		// This is the same hand-built for-result round trip as the category screen: search by
		// name, wait for the search to return a row, then click the first row's charity item,
		// which must finish the search screen.
		final CharitySearchActivity search = Robolectric.buildActivity(CharitySearchActivity.class, started.intent).setup().get();
		((EditText) search.findViewById(R.id.charity_serach_input)).setText(name);
		search.findViewById(R.id.charty_search_btn).performClick();
		final ListView lv = (ListView) search.findViewById(R.id.charity_search_lv);
		waitFor("the help found", new Check() {
			public boolean ok() {
				return lv.getAdapter().getCount() > 0;
			}
		});
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.help_item_charity).performClick();
		assertTrue(search.isFinishing());
		shadowOf(send).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void publishACharitySaleItemForAHelp() throws Exception {
		Map<String, Object> u = user("13900000902", "pw902", "义卖达人");
		Map<String, Object> h = help(u, "山区孩子的冬衣902");
		loggedIn(u);
		final SendActivity send = openSend(R.id.send_sale);
		fillFirstPage(send, "手织围巾902");
		send.findViewById(R.id.sendphoto_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) send.findViewById(R.id.send_lastprice)).setText("99");
		// The second fare button is stored as expressType 2.
		send.findViewById(R.id.send_fare_rbtn2).performClick();
		pickHelp(send, "山区孩子的冬衣902");
		assertTrue(texts(send.findViewById(R.id.send_charity_layout)).contains("山区孩子的冬衣902"));
		send.findViewById(R.id.send_send).performClick();
		waitFor("the publish reply", new Check() {
			public boolean ok() {
				return send.isFinishing();
			}
		});
		assertEquals("信息发布成功了~", toast());
		Map<String, Object> p = server.products.get(0);
		assertEquals("手织围巾902", p.get("fdSubjectName"));
		// A charity-sale item is stored with fdType 2 and with fdObjctId set to the picked help's
		// id.
		assertEquals("2", p.get("fdType"));
		assertEquals(h.get("id"), p.get("fdObjctId"));
		assertEquals("99", p.get("fdSalePrice"));
		assertEquals("2", p.get("expressType"));
		HomePageActivity home = launch();
		home.findViewById(R.id.home_charity_sale).performClick();
		final LinearLayout charity = (LinearLayout) home.findViewById(R.id.home_lv_charity_layout);
		waitFor("the item on home", new Check() {
			public boolean ok() {
				return texts(charity).contains("手织围巾902");
			}
		});
	}

	@Test
	public void aMissingFieldIsRefusedWithTheAppsMessage() throws Exception {
		Map<String, Object> u = user("13900000903", "pw903", "粗心人");
		loggedIn(u);
		final SendActivity send = openSend(R.id.send_sale);
		// Cleared right after opening, so the second page starts without a location and the
		// location check below is reached.
		System.clearProperty("charity.location");
		// Each click from here on is missing one more field, so the toasts come in the app's check
		// order: photo, title or content, category or condition, price, non-zero price, location,
		// then help.
		send.findViewById(R.id.sendphoto_send).performClick();
		assertEquals("请拍个照呗", toast());
		addPhoto(send, 0);
		send.findViewById(R.id.sendphoto_send).performClick();
		assertEquals("请输入标题或者内容描述", toast());
		((EditText) send.findViewById(R.id.sendphoto_title)).setText("旧台灯903");
		((EditText) send.findViewById(R.id.sendphoto_content)).setText("还能用");
		send.findViewById(R.id.sendphoto_send).performClick();
		assertEquals("请选择分类或者新旧", toast());
		pickTypeAndCondition(send, 3, 2);
		send.findViewById(R.id.sendphoto_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		send.findViewById(R.id.send_send).performClick();
		assertEquals("请输入宝贝估价", toast());
		((EditText) send.findViewById(R.id.send_lastprice)).setText("0");
		send.findViewById(R.id.send_send).performClick();
		assertEquals("估价不能为0", toast());
		((EditText) send.findViewById(R.id.send_lastprice)).setText("30");
		send.findViewById(R.id.send_send).performClick();
		assertEquals("请选择您的位置信息", toast());
		waitFor("the city picker (the city list loads in the background)", new Check() {
			public boolean ok() {
				// The click is repeated on every poll because the picker opens only once the city
				// list has loaded.
				send.findViewById(R.id.send_location_layout).performClick();
				android.widget.PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return w != null && w.getContentView().findViewById(R.id.selectcity_sure) != null;
			}
		});
		android.widget.PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Confirming the picker's default choice is enough to fill the location field.
		picker.getContentView().findViewById(R.id.selectcity_sure).performClick();
		assertTrue(((android.widget.TextView) send.findViewById(R.id.send_location)).getText().length() > 0);
		send.findViewById(R.id.send_send).performClick();
		assertEquals("请选择捐助对象", toast());
		// Nothing with this title may have been stored: there is either no product at all or the
		// first one is a different item.
		assertTrue(server.products.isEmpty() || !"旧台灯903".equals(server.products.get(0).get("fdSubjectName")));
	}
}
