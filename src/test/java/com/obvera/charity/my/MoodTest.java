/*
 * Posts and deletes moods through the app's screens, then checks both the server's moods table and
 * what the screens show. Each post opens the editor from my page's add popup, fills it in and
 * sends it. Tests that want a place set the system property charity.location first, and the @After
 * hook clears it. Results between activities are handed over by hand with receiveResult, and the
 * screens are then checked through their result intents and their list adapters.
 */
package com.obvera.charity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvera.charity.R;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.my.MyPageActivity;
import com.obvera.charity.activity.my.SendMessageActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** Moods: posted from my page with text or photos and the place, and deleted. */
public class MoodTest extends MyAppTest {

	@After
	public void noPlace() {
		// System properties last for the whole JVM, so a place set by one test would otherwise
		// leak into the next. The last test needs the property unset so that it can see the editor
		// still locating.
		System.clearProperty("charity.location");
	}

	/** The add button of my page, then one of the popup's buttons: the mood editor for result. */
	private ActivityController<SendMessageActivity> editor(MyPageActivity page, int button) {
		page.findViewById(R.id.mypage_add).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		// getNextStartedActivity also takes the intent off the queue, so later checks on the page
		// see only activities started after this one.
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(SendMessageActivity.class.getName(), next.getComponent().getClassName());
		// The editor is built from the very intent my page sent, extras included. setup runs it
		// through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(SendMessageActivity.class, next).setup();
	}

	/**
	 * Returns the moods rows whose fdUserId equals the given id, in table order, so rows of other
	 * users never reach get(0).
	 */
	private static List<Map<String, Object>> moods(Object userId) {
		List<Map<String, Object>> l = new java.util.ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : server.table("moods")) {
			if (m.get("fdUserId").equals(userId)) {
				l.add(m);
			}
		}
		return l;
	}

	@Test
	public void textMoodWithThePlaceShowsOnMyPage() throws Exception {
		// The editor is expected to show the first three of the five comma fields run together,
		// with no separator, as the check below spells out.
		System.setProperty("charity.location", "福建省,厦门市,思明区,24.45,118.08");
		Map<String, Object> me = user("13900013201", "pw", "心情甲");
		final MyPageActivity page = myPage(me);
		final SendMessageActivity send = editor(page, R.id.btn_text).get();
		// The place is waited for rather than read once, because the editor can still show its
		// locating text when it opens.
		waitFor("the place", new Check() {
			public boolean ok() {
				return text(send, R.id.tv_localcity).equals("福建省厦门市思明区");
			}
		});
		((EditText) send.findViewById(R.id.editText1)).setText("今天去敬老院了");
		send.findViewById(R.id.sendmessage_OK).performClick();
		waitToast("动态发布成功~");
		assertTrue(send.isFinishing());
		assertEquals("今天去敬老院了 福建省厦门市思明区", moods(me.get("id")).get(0).get("fdDescription") + " "
				+ moods(me.get("id")).get(0).get("fdPosition"));

		// Robolectric does not pass the editor's result back by itself. The test hands my page the
		// result code the editor set, and only then waits for the new mood in the list.
		shadowOf(page).receiveResult(new Intent(page, SendMessageActivity.class), shadowOf(send).getResultCode(), null);
		final ListView dynamics = (ListView) page.findViewById(R.id.dynamic_item_lv);
		waitFor("the mood on my page", new Check() {
			public boolean ok() {
				return dynamics.getAdapter().getCount() == 1;
			}
		});
		String row = texts(dynamics.getAdapter().getView(0, null, dynamics));
		assertTrue(row, row.contains("今天去敬老院了") && row.contains("福建省厦门市思明区"));
		page.onBackPressed();
		// Leaving my page returns its dynamics count as the string extra dynamicNum, so one mood
		// gives "1".
		assertEquals("1", shadowOf(page).getResultIntent().getStringExtra("dynamicNum"));
	}

	@Test
	public void photoMoodSendsUpToNinePhotos() throws Exception {
		System.setProperty("charity.location", "福建省,厦门市,湖里区,24.5,118.1");
		Map<String, Object> me = user("13900013211", "pw", "心情乙");
		MyPageActivity page = myPage(me);
		ActivityController<SendMessageActivity> c = editor(page, R.id.btn_Photoalbum);
		final SendMessageActivity send = c.get();
		File photo = new File("stubs/server/backend/banner.png").getAbsoluteFile();
		GridView grid = (GridView) send.findViewById(R.id.gridView_sendmessage);
		for (int i = 0; i < 9; i++) {
			// the system covers the editor with the gallery, then returns the photo picked
			Intent pick = i == 0 ? shadowOf(send).getNextStartedActivity() : null;
			// Only the first pass has a started intent to check. Opening the editor through the
			// album entry starts the gallery with ACTION_GET_CONTENT, and the editor is then
			// paused and stopped, as happens when the gallery covers it.
			if (i == 0) {
				assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
				c.pause().stop();
			}
			// Android delivers a result after onRestart and onStart but before onResume, so the
			// first result is handed over between these two steps. Later passes deliver to the
			// editor while it is running.
			if (i == 0) {
				c.restart().start();
			}
			shadowOf(send).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(photo)));
			if (i == 0) {
				c.resume();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(9, grid.getAdapter().getCount());
		waitFor("the place", new Check() {
			public boolean ok() {
				return text(send, R.id.tv_localcity).equals("福建省厦门市湖里区");
			}
		});
		send.findViewById(R.id.sendmessage_OK).performClick();
		waitToast("动态发布成功~");
		List<?> imgs = (List<?>) moods(me.get("id")).get(0).get("imglist");
		assertEquals(9, imgs.size());
		String url = (String) ((Map<?, ?>) imgs.get(0)).get("fdImageUrl");
		// The last path segment of the stored URL, the text after the final '/', must be a key of
		// the server's uploads. That shows the file itself was uploaded, not only its name.
		assertTrue(url, server.uploads.containsKey(url.substring(url.lastIndexOf('/') + 1)));
	}

	@Test
	public void ownMoodIsDeletedFromMyDynamics() throws Exception {
		final Map<String, Object> me = user("13900013221", "pw", "心情丙");
		server.table("moods").add(Backend.map("id", Backend.newId(), "type", "3", "fdUserId", me.get("id"),
				"fdDescription", "想删掉的话", "fdPosition", " ", "imglist", new java.util.ArrayList<Object>(), "fdPublicDate", "2"));
		item(me, "1", "旧台灯", "福建省 厦门市 思明区");
		final HomePageActivity home = meTab(me);
		assertEquals("2", text(home, R.id.personal_dynamics));
		home.findViewById(R.id.personal_dynamics_layout).performClick();
		MyPageActivity page = follow(home, MyPageActivity.class);
		final ListView dynamics = (ListView) page.findViewById(R.id.dynamic_item_lv);
		// Two rows are expected: position 0 is the item and position 1 the mood. The row views
		// below rely on that order.
		waitFor("my dynamics", new Check() {
			public boolean ok() {
				return dynamics.getAdapter().getCount() == 2;
			}
		});
		View item = dynamics.getAdapter().getView(0, null, dynamics);
		assertFalse(item.findViewById(R.id.my_dynamic_delete).getVisibility() == View.VISIBLE);
		View mood = dynamics.getAdapter().getView(1, null, dynamics);
		assertTrue(texts(mood), texts(mood).contains("想删掉的话"));
		mood.findViewById(R.id.my_dynamic_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_sure).performClick();
		waitToast("动态删除成功");
		assertEquals(1, dynamics.getAdapter().getCount());
		assertTrue(moods(me.get("id")).isEmpty());
		page.onBackPressed();
		// The page's result intent is handed to home by hand with result code 1. The Me tab count
		// then drops from 2 to 1, leaving only the item.
		shadowOf(home).receiveResult(new Intent(home, MyPageActivity.class), 1, shadowOf(page).getResultIntent());
		assertEquals("1", text(home, R.id.personal_dynamics));
	}

	@Test
	public void emptyMoodAndUnknownPlaceAreNotSent() throws Exception {
		Map<String, Object> me = user("13900013231", "pw", "心情丁");
		MyPageActivity page = myPage(me);
		SendMessageActivity send = editor(page, R.id.btn_text).get();
		// With charity.location unset, the editor stays on its locating text. The second send
		// below depends on that.
		assertEquals("正在定位中...", text(send, R.id.tv_localcity));
		send.findViewById(R.id.sendmessage_OK).performClick();
		assertEquals("发送的动态不能为空", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_title)).getText());
		((EditText) send.findViewById(R.id.editText1)).setText("还没定位");
		send.findViewById(R.id.sendmessage_OK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请稍后还在定位中...", ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
		assertTrue(moods(me.get("id")).isEmpty());
	}
}
