/*
 * Drives the group elite-post and activity screens through Robolectric against the in-process
 * Backend. The helpers write an activity and its linked elite row straight into the server's
 * tables, then open the group page and follow the click that leads to GroupEliteActivity. Each
 * test logs its user in first so that the app's requests carry a session. The tests then wait for
 * visible text, because the screens fill in only after the replies are handled on the main looper.
 * Finally they check both the screen and the server's tables (favorites, elites, actives) to
 * confirm that the requests really changed the state.
 */
package com.obvera.charity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvera.charity.R;
import com.obvera.charity.activity.ChatActivity;
import com.obvera.charity.activity.friend.ActiveDetailActivity;
import com.obvera.charity.activity.friend.GroupEliteActivity;
import com.obvera.charity.activity.friend.GroupInfoActivity;
import com.obvera.charity.activity.friend.PublisActiveActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** A group's elite posts and activities, as the group's creator and its members use them. */
public class EliteTest extends FriendBase {

	/** An activity of the group, listed among its elite posts (as active/save.ajax leaves it). */
	static Map<String, Object> active(Map<String, Object> g, Map<String, Object> by, String title) {
		// One timestamp serves both records, so the activity starts 86400000 ms (24 h) after now
		// and ends 90000000 ms (25 h) after now.
		long now = System.currentTimeMillis();
		Map<String, Object> a = Backend.map("id", Backend.newId(), "fdGroupId", g.get("id"), "fdCreator", by.get("id"),
				"fdCreateDate", now, "activeImage", new ArrayList<Object>(), "fdSubjectName", title, "fdContext",
				title + "的内容", "fdAddress", "厦门白城", "fdStartTime", now + 86400000L, "fdEndTime", now + 90000000L);
		server.table("actives").add(a);
		// The elite row points at the activity through fdContextId. fdStatus "0" means not pinned,
		// so elite/list keeps it in table order behind any pinned rows.
		server.table("elites").add(Backend.map("id", Backend.newId(), "fdGroupId", g.get("id"), "fdUserId", by.get("id"),
				"fdType", "2", "fdSubjectName", title, "fdContext", title + "的内容", "fdContextId", a.get("id"), "fdStatus", "0",
				"fdImage", "", "fdCreateTime", now));
		return a;
	}

	/**
	 * Needs the user to be logged in already, because the group page's requests run as the stored
	 * session.
	 */
	static GroupEliteActivity elites(Map<String, Object> g, Map<String, Object> me) throws Exception {
		GroupInfoActivity page = GroupTest.groupPage(g, me);
		page.findViewById(R.id.groupinfo_look).performClick();
		return follow(page, GroupEliteActivity.class);
	}

	/**
	 * Polls until s appears anywhere in the visible text under v. It fails after waitFor's time
	 * limit.
	 */
	static void shows(final View v, final String s) throws Exception {
		waitFor(s, new Check() {
			public boolean ok() {
				return texts(v).contains(s);
			}
		});
	}

	/**
	 * Only the rows currently laid out are searched. A row containing s is passed over when it
	 * also contains "本月书单", unless it is the last child, so a lookup does not land on the newly
	 * posted elite.
	 */
	static View row(ListView l, String s) {
		for (int i = 0; i < l.getChildCount(); i++) {
			if (texts(l.getChildAt(i)).contains(s) && (i == l.getChildCount() - 1 || !texts(l.getChildAt(i)).contains("本月书单"))) {
				return l.getChildAt(i);
			}
		}
		throw new AssertionError(s + " not in " + texts(l));
	}

	@Test
	public void aMemberCommentsAndCollectsAnActivity() throws Exception {
		Map<String, Object> boss = someone("活动发起人");
		final Map<String, Object> me = someone("参与者");
		Map<String, Object> g = group("沙滩清洁群", boss, me);
		final Map<String, Object> a = active(g, boss, "周六捡垃圾");
		loggedIn(me);
		GroupEliteActivity elites = elites(g, me);
		ListView list = (ListView) elites.findViewById(R.id.lv_group_essence);
		shows(list, "周六捡垃圾");
		row(list, "周六捡垃圾").findViewById(R.id.layout_content).performClick();
		ActiveDetailActivity detail = follow(elites, ActiveDetailActivity.class);
		// The whole content view is watched, because the address and the comments appear in
		// different parts of the page.
		final View page = detail.findViewById(android.R.id.content);
		shows(page, "厦门白城");
		detail.findViewById(R.id.layout_comment).performClick();
		// The comment input is a PopupWindow, so it is reached through the application's shadow as
		// the latest popup rather than through the activity's views.
		View input = shadowOf((android.app.Application) context()).getLatestPopupWindow().getContentView();
		((EditText) input.findViewById(R.id.chat_input)).setText("我报名");
		input.findViewById(R.id.chat_send).performClick();
		shows(page, "我报名");
		final TextView collect = (TextView) detail.findViewById(R.id.tv_collection);
		collect.performClick();
		// The counter reads "1" only after active/favorite has answered and the page has reloaded
		// the count.
		waitFor("the collection", new Check() {
			public boolean ok() {
				return "1".equals(collect.getText().toString());
			}
		});
		// Only the newest favorites record is checked. active/favorite first removes an earlier
		// record by the same user for that activity, so repeated clicks would not add duplicates.
		assertEquals(me.get("id"), server.table("favorites").get(server.table("favorites").size() - 1).get("userId"));
	}

	@Test
	public void theCreatorPostsAnEliteAndEditsAnActivityWhoseCardGoesToTheGroupChat() throws Exception {
		Map<String, Object> boss = someone("精华群主");
		Map<String, Object> g = group("读书会", boss);
		Map<String, Object> a = active(g, boss, "读书分享");
		// The path is relative to the working directory the tests run in. Two copies are stored
		// through server.keep so that the edit form has two existing photos to show.
		byte[] png = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/backend/banner.png"));
		for (int i = 0; i < 2; i++) {
			((List<Object>) a.get("activeImage")).add(Backend.map("fdImageUrl", server.keep(png)));
		}
		loggedIn(boss);
		ChatTest.chatLogin(boss);
		GroupEliteActivity elites = elites(g, boss);
		final ListView list = (ListView) elites.findViewById(R.id.lv_group_essence);
		shows(list, "读书分享");
		((EditText) elites.findViewById(R.id.et_elite)).setText("本月书单");
		elites.findViewById(R.id.btn_send).performClick();
		shows(list, "本月书单");

		row(list, "读书分享").findViewById(R.id.tv_plus).performClick();
		// The plus control opens a dialog whose list holds the row's actions.
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.earance_lv);
		// Idling first lets the dialog's list lay out its rows before item 1 (the second choice)
		// is clicked. That choice opens the activity form.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(choices).performItemClick(1);
		final PublisActiveActivity edit = follow(elites, PublisActiveActivity.class);
		// The photo area's count of 3 is the two stored images plus one further child. The title
		// check confirms that the form loaded the saved record.
		waitFor("the form filled with both photos", new Check() {
			public boolean ok() {
				return ((EditText) edit.findViewById(R.id.et_title)).getText().toString().equals("读书分享")
						&& ((ViewGroup) edit.findViewById(R.id.layout_selecte_photo)).getChildCount() == 3;
			}
		});
		((EditText) edit.findViewById(R.id.et_title)).setText("读书分享会");
		edit.findViewById(R.id.actionbar_last_Tv).performClick();
		// Saving finishes the form and starts the chat, so finishing is the signal that the save
		// reply was handled.
		waitFor("the chat", new Check() {
			public boolean ok() {
				return edit.isFinishing();
			}
		});
		ChatActivity chat = follow(edit, ChatActivity.class);
		// The server record is edited in place. active/save replaces activeImage only when an
		// attachment with bytes is sent, so keeping both images shows that no new upload replaced
		// them.
		assertEquals("读书分享会", a.get("fdSubjectName"));
		assertEquals(2, ((List<?>) a.get("activeImage")).size());
		assertTrue(texts(chat.findViewById(R.id.chat_card)).contains("[活动] 读书分享会"));
		// Tapping the card sends it into the conversation, where it then shows in the message
		// list.
		chat.findViewById(R.id.chat_card).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(texts(chat.findViewById(R.id.chat_list)).contains("[活动] 读书分享会"));
	}
	@Test
	public void aMemberWhoIsNoManagerCannotPost() throws Exception {
		// The member is not the creator and not a manager, so role() gives "0" and elite/save
		// refuses.
		Map<String, Object> me = someone("普通成员");
		Map<String, Object> g = group("摄影群", someone("摄影群主"), me);
		loggedIn(me);
		GroupEliteActivity elites = elites(g, me);
		((EditText) elites.findViewById(R.id.et_elite)).setText("我的照片");
		elites.findViewById(R.id.btn_send).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("您没有权限进行此操作", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// The whole elites table is searched as text, so any record holding the post's words would
		// fail the check.
		assertTrue(server.table("elites").toString().indexOf("我的照片") < 0);
	}

	@Test
	public void aCameraPhotoIsShownForThePost() throws Exception {
		Map<String, Object> boss = someone("拍照群主");
		Map<String, Object> g = group("拍照群", boss);
		loggedIn(boss);
		GroupEliteActivity elites = elites(g, boss);
		// A content provider is registered under the MediaStore authority so that the camera
		// intent built by the screen can resolve its output Uri.
		org.robolectric.Robolectric.buildContentProvider(com.obvera.charity.PublishTest.MediaStandIn.class).create(MediaStore.AUTHORITY);
		elites.findViewById(R.id.iv_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(elites).getNextStartedActivityForResult();
		// A real 40x40 PNG is written at the Uri path the screen chose, as a camera would, so the
		// result handler finds a decodable file.
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(shot);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(elites).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, elites.findViewById(R.id.layout_selecte_photo).getVisibility());
	}

	@Test
	public void aRowReusedForAPostWithoutTextShowsNoneOfTheLastOne() throws Exception {
		Map<String, Object> boss = someone("净滩群主");
		Map<String, Object> g = group("净滩群", boss);
		active(g, boss, "带上手套和袋子");
		active(g, boss, "只有标题");
		// Blanks the text of the newest elites row, which belongs to "只有标题", so that row has a
		// title but no content.
		server.table("elites").get(server.table("elites").size() - 1).put("fdContext", "");
		loggedIn(boss);
		ListView list = (ListView) elites(g, boss).findViewById(R.id.lv_group_essence);
		shows(list, "只有标题");
		View reused = row(list, "带上手套和袋子");
		// Binds the blank row into the view already showing the other post, as list recycling
		// would. The assertion then requires that binding clears the old content text rather than
		// leaving it.
		list.getAdapter().getView(list.getPositionForView(row(list, "只有标题")), reused, list);
		assertEquals("", ((TextView) reused.findViewById(R.id.tv_elite_content)).getText().toString());
	}
}
