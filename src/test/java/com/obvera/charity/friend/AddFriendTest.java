/*
 * Covers the ways to add a friend from AddFriendActivity: searching by nickname, with the other
 * user then agreeing in NoticeActivity; picking from the phone's address book; scanning the other
 * user's QR code; and sending the invitation to QQ. Contacts serves address-book rows through a
 * registered content provider. frame() turns a QR bitmap into a camera preview buffer for
 * CaptureActivity. isFriend reads the server's follows table to confirm the friendship in both
 * directions.
 */
package com.obvera.charity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvera.charity.R;
import com.obvera.charity.activity.CaptureActivity;
import com.obvera.charity.activity.friend.AddFriendActivity;
import com.obvera.charity.activity.friend.AddMaiListActivity;
import com.obvera.charity.activity.friend.NoticeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Adding a friend: search, request with a reason, the other user agrees in the notices. */
public class AddFriendTest extends FriendBase {

	/**
	 * Returns the content of the most recently shown popup window; callers fetch it again for each
	 * view, so they always act on the newest popup.
	 */
	static View popup() {
		PopupWindow w = shadowOf((android.app.Application) context()).getLatestPopupWindow();
		return w.getContentView();
	}

	@Test
	public void requestByNicknameThenAgreedInNoticesMakesFriends() throws Exception {
		Map<String, Object> me = someone("申请人");
		final Map<String, Object> b = someone("被加的人" + seq);
		loggedIn(me);
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class, new Intent()).setup().get();
		((EditText) add.findViewById(R.id.addfriend_input)).setText((String) b.get("fdNickName"));
		add.findViewById(R.id.addfreind_image_search).performClick();
		final ListView found = (ListView) add.findViewById(R.id.addfriend_lv);
		waitFor("the search result", new Check() {
			public boolean ok() {
				return texts(found).contains((String) b.get("fdNickName"));
			}
		});
		// Only b's nickname was proven to appear, and the first result row is taken as b's.
		final TextView addBtn = (TextView) found.getChildAt(0).findViewById(R.id.toaddfriend);
		addBtn.performClick();
		((EditText) popup().findViewById(R.id.et_content)).setText("一起做义工");
		popup().findViewById(R.id.btn_confirm).performClick();
		waitFor("the request sent", new Check() {
			public boolean ok() {
				// The add button's text turning to 等待验证 shows that the request went through.
				return "等待验证".equals(addBtn.getText().toString());
			}
		});

		// From here on the test acts as b, who receives the request.
		switchTo(b);
		NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		final ListView rows = (ListView) notices.findViewById(R.id.pull_list);
		waitFor("the request notice", new Check() {
			public boolean ok() {
				return texts(rows).contains("请求添加您为好友：一起做义工");
			}
		});
		assertTrue(texts(rows).contains("申请人"));
		rows.getChildAt(0).findViewById(R.id.notice_agree).performClick();
		waitFor("the answer", new Check() {
			public boolean ok() {
				return "已同意".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// isFriend requires a follow recorded in each direction, so this proves that agreeing
		// created both.
		assertTrue(isFriend(me, b));
	}

	/** The phone's address book: a contacts provider with the given name, number pairs, and an empty SIM. */
	public static class Contacts extends android.content.ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public String getType(android.net.Uri uri) {
			return null;
		}

		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
			return null;
		}

		public int delete(android.net.Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}

		/**
		 * Static because Robolectric creates the provider, not the test; each test assigns it
		 * before registering, one {name, number} pair per contact.
		 */
		static String[][] rows = {};

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args,
				String order) {
			// Queries under the icc authority, the SIM's contacts, always get an empty cursor that
			// has name and number columns.
			if ("icc".equals(uri.getAuthority())) {
				return new android.database.MatrixCursor(new String[] { "name", "number" });
			}
			// Every other query gets all rows, each with contact_id 1 and photo_id 0, whatever
			// projection, selection or order is asked for.
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] { "contact_id", "display_name", "data1",
					"photo_id" });
			for (String[] r : rows) {
				c.addRow(new Object[] { 1, r[0], r[1], 0 });
			}
			return c;
		}
	}

	@Test
	public void phoneContactsUsingTheAppCanBeAdded() throws Exception {
		Map<String, Object> me = someone("通讯录主人");
		final Map<String, Object> b = someone("老同学");
		// b's number is written with a space after its third digit, so 张三 is listed only if the
		// screen matches numbers despite the spacing; 李四's number belongs to no user and must not
		// show.
		Contacts.rows = new String[][] { { "张三", ((String) b.get("fdTelephome")).substring(0, 3) + " " + ((String) b.get("fdTelephome")).substring(3) },
				{ "李四", "13012345678" } };
		// Registering under both authorities sends the screen's address-book and SIM queries to
		// Contacts.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		Robolectric.setupContentProvider(Contacts.class, "icc");
		loggedIn(me);
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class, new Intent()).setup().get();
		add.findViewById(R.id.addfriend_location_layout).performClick();
		waitFor("the contacts screen", new Check() {
			public boolean ok() {
				return shadowOf(add).peekNextStartedActivity() != null;
			}
		});
		final AddMaiListActivity mail = follow(add, AddMaiListActivity.class);
		final ListView list = (ListView) mail.findViewById(R.id.addmailist_listview);
		waitFor("the contacts that use the app", new Check() {
			public boolean ok() {
				return texts(list).contains("老同学");
			}
		});
		assertTrue(texts(list), texts(list).contains("张三") && !texts(list).contains("李四"));
		// Exactly one contact uses the app, so the count reads 1.
		assertEquals("1位好友可添加", ((TextView) mail.findViewById(R.id.addmail_number)).getText().toString());
		list.getChildAt(0).findViewById(R.id.maillist_add).performClick();
		// The add popup is confirmed without a typed reason.
		popup().findViewById(R.id.btn_confirm).performClick();
		waitFor("the request pending", new Check() {
			public boolean ok() {
				return texts(list).contains("等待验证");
			}
		});
	}

	@Test
	public void aScannedQrCodeOfMyAccountFindsMe() throws Exception {
		Map<String, Object> me = someone("二维码主人");
		Map<String, Object> other = someone("扫码的人");
		loggedIn(me);
		final AddFriendActivity mine = Robolectric.buildActivity(AddFriendActivity.class, new Intent()).setup().get();
		waitFor("my phone", new Check() {
			public boolean ok() {
				// Waiting for the phone number, which starts with 1, ensures the account has
				// loaded before the QR code is asked for.
				return texts(mine.findViewById(R.id.addfriend_myphone)).contains("我的手机号：1");
			}
		});
		mine.findViewById(R.id.addfriend_myphone).performClick();
		// The QR code in the dialog is kept as a bitmap and later shown to the other user's
		// scanner.
		android.widget.ImageView qr = (android.widget.ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.twocode_image);
		android.graphics.Bitmap code = ((android.graphics.drawable.BitmapDrawable) qr.getDrawable()).getBitmap();

		switchTo(other);
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class, new Intent()).setup().get();
		add.findViewById(R.id.addfriend_scan_layout).performClick();
		CaptureActivity capture = follow(add, CaptureActivity.class);
		// The frame is sized to the camera's own preview size, so it has the length the scanner
		// expects for a preview frame.
		capture.onPreviewFrame(frame(code, android.hardware.Camera.open().getParameters().getPreviewSize()), null);
		final AddFriendActivity found = follow(capture, AddFriendActivity.class);
		final ListView list = (ListView) found.findViewById(R.id.addfriend_lv);
		waitFor("the account found", new Check() {
			public boolean ok() {
				return texts(list).contains("二维码主人");
			}
		});
	}

	@Test
	public void theInvitationIsSharedToQq() throws Exception {
		loggedIn(someone("邀请者"));
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class, new Intent()).setup().get();
		add.findViewById(R.id.addfriend_qq_layout).performClick();
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.earance_lv);
		// Idling lets the choice list fill before its adapter is read; item 1 is the QQ friends
		// choice.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("QQ好友", choices.getAdapter().getItem(1));
		shadowOf(choices).performItemClick(1);
		waitFor("the share", new Check() {
			public boolean ok() {
				return "分享成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** A camera preview frame (YUV, luminance first) showing the image in its middle on white. */
	static byte[] frame(android.graphics.Bitmap image, android.hardware.Camera.Size size) {
		// A YUV 4:2:0 frame holds width×height luminance bytes followed by half as many chroma
		// bytes: a 640×480 preview takes 460800 bytes. Filling every byte with 255 makes the frame
		// white.
		byte[] yuv = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(yuv, (byte) 255);
		// The image is centered: a 200×200 code in a 640×480 frame starts at left 220 and top 140.
		// The image must fit inside size, or the offsets go negative and the indices leave the
		// luminance plane.
		int left = (size.width - image.getWidth()) / 2, top = (size.height - image.getHeight()) / 2;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				// Only the red channel is written as luminance, which equals the brightness for
				// black and white pixels such as a QR code's.
				yuv[(top + y) * size.width + left + x] = (byte) (android.graphics.Color.red(image.getPixel(x, y)));
			}
		}
		return yuv;
	}

	/**
	 * Counts follows rows that link a and c in either direction. The result is true only for
	 * exactly two rows, so a one-sided follow or a duplicated row gives false.
	 */
	static boolean isFriend(Map<String, Object> a, Map<String, Object> c) {
		int n = 0;
		for (Map<String, Object> f : server.table("follows")) {
			if (f.get("userId").equals(a.get("id")) && f.get("followId").equals(c.get("id"))
					|| f.get("userId").equals(c.get("id")) && f.get("followId").equals(a.get("id"))) {
				n++;
			}
		}
		return n == 2;
	}
}
