/*
 * Drives the profile editor and the real-name certification form against the test server, and
 * after each change checks that the server's user map holds the new value. The static helpers are
 * shared with other tests. me opens the logged-in user's me tab, pick and enter answer the list
 * dialog and input popup the app shows, png writes a small picture file, and gallery answers the
 * activity's pending picture request with that file. Each UI step idles the main looper or waits
 * before the next one, because the app posts its work instead of doing it inline.
 */
package com.obvera.charity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.my.BriefActivity;
import com.obvera.charity.activity.my.CertificationActivity;
import com.obvera.charity.activity.my.EditDataActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** Editing one's own profile, and real-name certification. */
public class ProfileTest extends AccountSteps {

	/** The "me" tab of a logged-in user, once it shows the user. */
	static HomePageActivity me(Map<String, Object> u) throws Exception {
		// The nickname is read from the server's map, so the wait below ends only once the tab
		// shows this user's data.
		loggedIn(u);
		final HomePageActivity home = home();
		home.findViewById(R.id.home_tab5).performClick();
		final String nick = (String) u.get("fdNickName");
		waitFor("the me tab", new Check() {
			public boolean ok() {
				return texts(home.findViewById(R.id.pager)).contains(nick);
			}
		});
		return home;
	}

	/** Picks a row of the list dialog shown last. */
	static void pick(int position) {
		// The list is found through the dialog's window; the click passes no row view and an id of
		// 0, and idling then runs whatever the click posted to the main thread.
		ListView lv = (ListView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.earance_lv);
		lv.performItemClick(null, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the input popup shown last and confirms. */
	static void enter(String text) {
		// The popup is looked up through the application's shadow, so it must be the last popup
		// shown anywhere in the app.
		android.view.View pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView();
		((EditText) pop.findViewById(R.id.et_content)).setText(text);
		pop.findViewById(R.id.btn_confirm).performClick();
	}

	/**
	 * Polls until the server-side map holds value under key; value must not be null, while a
	 * missing key just keeps the wait going.
	 */
	static void saved(final Map<String, Object> u, final String key, final String value) throws Exception {
		waitFor(key + "=" + value, new Check() {
			public boolean ok() {
				return value.equals(u.get(key));
			}
		});
	}

	static File png(String name) throws Exception {
		File f = new File(context().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		// Saves a blank 40 by 40 picture as PNG at quality 100; a file of the same name in the
		// cache directory is overwritten.
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/** The gallery hands back a picture for the activity's last request. */
	static void gallery(Activity a, File picture) {
		// getNextStartedActivity takes the pending start off the queue, so the next call on this
		// activity sees whatever the result starts next, such as the crop request in
		// editProfileSavesEachChange.
		Intent asked = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void editProfileSavesEachChange() throws Exception {
		final Map<String, Object> u = user("13500000401", "pass401", "旧的昵称");
		HomePageActivity home = me(u);
		home.findViewById(R.id.personal_edit_layout).performClick();
		EditDataActivity edit = follow(home, EditDataActivity.class);
		edit.findViewById(R.id.editdata_name_layout).performClick();
		enter("新的昵称");
		saved(u, "fdNickName", "新的昵称");
		edit.findViewById(R.id.editdata_sex_layout).performClick();
		// Each pick chooses a dialog row by position: here row 1 is stored on the server as fdSex
		// F, and two steps later row 2 is stored as fdTelPurview 2.
		pick(1);
		saved(u, "fdSex", "F");
		edit.findViewById(R.id.editdata_phone_tv2).performClick();
		pick(2);
		saved(u, "fdTelPurview", "2");
		edit.findViewById(R.id.editdata_mail_layout).performClick();
		enter("li@example.com");
		saved(u, "fdEmail", "li@example.com");
		edit.findViewById(R.id.editdata_introduct_layout).performClick();
		BriefActivity brief = follow(edit, BriefActivity.class);
		((EditText) brief.findViewById(R.id.brief_et)).setText("爱好旧物交换");
		brief.findViewById(R.id.actionbar_last).performClick();
		// The brief text is checked on the server only after the brief screen's result has gone
		// back to the editor.
		giveBack(edit, brief);
		saved(u, "fdRemark", "爱好旧物交换");
		edit.findViewById(R.id.editdata_head_layout).performClick();
		// Row 0 of the avatar dialog leads to the gallery; once gallery has consumed that start,
		// the next one must be the crop request, answered with a 150 by 150 bitmap in the data
		// extra.
		pick(0);
		gallery(edit, png("head401.png"));
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		waitFor("the new avatar", new Check() {
			public boolean ok() {
				return u.get("fdHeadImage") != null;
			}
		});
		String url = (String) u.get("fdHeadImage");
		// The upload is looked up by the file name after the URL's last slash, so .../abc.png
		// gives abc.png, and it must hold some bytes.
		assertTrue(server.uploads.get(url.substring(url.lastIndexOf('/') + 1)).length > 0);
		toast("修改成功了");
		edit.onBackPressed();
		giveBack(home, edit);
		assertTrue(texts(home.findViewById(R.id.pager)).contains("新的昵称"));
	}

	@Test
	public void realNameCertificationIsSubmittedThenShownLocked() throws Exception {
		final Map<String, Object> u = user("13500000402", "pass402", "实名的人");
		HomePageActivity home = me(u);
		home.findViewById(R.id.personal_author_layout).performClick();
		CertificationActivity cert = follow(home, CertificationActivity.class);
		type(cert, R.id.certifi_name, "李四");
		type(cert, R.id.certifi_idnumber, "350203199001011234");
		for (int i = 0; i < 3; i++) {
			// Before the third picture the form is submitted with only two, which must be refused
			// with the app's three-pictures message.
			if (i == 2) {
				cert.findViewById(R.id.certifi_sure).performClick();
				toast("身份证认证，需上传三张图片");
			}
			cert.findViewById(R.id.certifi_addimage).performClick();
			pick(0);
			gallery(cert, png("card" + i + ".png"));
		}
		cert.findViewById(R.id.certifi_sure).performClick();
		toast("资质认证已提交，请等待审核");
		finished(cert);
		assertEquals("1", u.get("fdAuthStatus"));
		assertEquals("李四", u.get("fdCredentialsOwner"));
		// The three picture URLs are stored as one comma-joined string.
		assertEquals(3, ((String) u.get("fdCredentialsImages")).split(",").length);
		giveBack(home, cert);
		assertTrue(texts(home.findViewById(R.id.pager)).contains("认证中"));
		home.findViewById(R.id.personal_author_layout).performClick();
		final CertificationActivity again = follow(home, CertificationActivity.class);
		waitFor("the submitted form", new Check() {
			public boolean ok() {
				return ((TextView) again.findViewById(R.id.certifi_name)).getText().toString().equals("李四");
			}
		});
		assertEquals("350203199001011234", ((TextView) again.findViewById(R.id.certifi_idnumber)).getText().toString());
		// Reopened while the review is pending, the form shows the submitted data, the submit
		// button is gone and the locked-status text is shown.
		assertEquals(android.view.View.GONE, again.findViewById(R.id.certifi_sure).getVisibility());
		assertEquals("资质正在认证中，页面不可以编辑！", ((TextView) again.findViewById(R.id.certifi_authstatus)).getText().toString());
	}
}
