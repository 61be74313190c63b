/*
 * Drives the settings screen opened from the home page's fifth tab and checks each of its rows:
 * clearing the image cache, the message and sound switches, the version on the about page, the
 * share sheet and the customer-service chat. Every test first logs in a fresh user through
 * settings(), whose phone number also gives the password and nickname. It then clicks one row and
 * follows the activity that row starts.
 */
package com.obvera.charity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.cache.image.AbImageBaseCache;
import com.obvera.charity.activity.ChatActivity;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.ShareActivity;
import com.obvera.charity.activity.my.SettingActivity;
import com.obvera.charity.activity.my.setting.AboutActivity;
import com.obvera.charity.activity.my.setting.NotifiAlertActivity;
import com.obvera.charity.easemob.applib.controller.HXSDKHelper;
import com.obvera.charity.easemob.applib.model.HXSDKModel;

import org.junit.Test;

import java.util.Map;

/** Settings: cache, notification switches, about, sharing the app, customer service. */
public class SettingsTest extends AccountSteps {

	/**
	 * The last three digits of phone name the user: "13500000304" gives the password "pass304" and
	 * the nickname "设置304", which the customer-service test later reads back as MYNAME. Each test
	 * passes a different number, so each one gets its own account.
	 */
	static SettingActivity settings(String phone) throws Exception {
		Map<String, Object> u = user(phone, "pass" + phone.substring(8), "设置" + phone.substring(8));
		loggedIn(u);
		HomePageActivity home = home();
		home.findViewById(R.id.home_tab5).performClick();
		// Idling runs the tab switch posted on the main looper, so the action bar button of the
		// page that tab shows is in place before it is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.actionbar_last).performClick();
		return follow(home, SettingActivity.class);
	}

	@Test
	public void clearCacheEmptiesTheImageCache() throws Exception {
		// The picture goes into the cache before the settings screen opens, so the size label is
		// computed with it and reads above "0.00M".
		AbImageBaseCache.getInstance().addBitmap("seen", Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888));
		SettingActivity setting = settings("13500000301");
		final TextView size = (TextView) setting.findViewById(R.id.editdata_add_tv);
		assertFalse(size.getText().toString().equals("0.00M"));
		setting.findViewById(R.id.setting_cace_layout).performClick();
		// Clearing asks for confirmation first; the cache is only emptied after dialog_sure is
		// clicked.
		assertTrue(setting.tipDialg.isShowing());
		setting.dialog_sure.performClick();
		toast("缓存已清空完成");
		// the 1 MB picture is gone; a small one the home page was still loading may land after the clear
		assertTrue(size.getText().toString(), size.getText().toString().startsWith("0.0"));
	}

	@Test
	public void notificationSwitchesAreKept() throws Exception {
		SettingActivity setting = settings("13500000302");
		setting.findViewById(R.id.setting_notice_layout).performClick();
		NotifiAlertActivity alert = follow(setting, NotifiAlertActivity.class);
		HXSDKModel model = HXSDKHelper.getInstance().getModel();
		// The message row is the master switch: turning it off also turns sound off, and turning
		// it back on does not bring sound back, hence the extra click on the sound row.
		alert.findViewById(R.id.notifialert_message_layout).performClick();
		assertFalse(model.getSettingMsgNotification());
		assertFalse(model.getSettingMsgSound());
		alert.findViewById(R.id.notifialert_message_layout).performClick();
		alert.findViewById(R.id.notifialert_sound_layout).performClick();
		assertTrue(model.getSettingMsgNotification());
		assertTrue(model.getSettingMsgSound());
		// Vibrate ends off, since only the message and sound rows were clicked.
		assertFalse(model.getSettingMsgVibrate());
		ImageView sound = (ImageView) alert.findViewById(R.id.notifialert_sound_iv);
		// The sound row's icon is checked through the resource it was created from,
		// btn_leftright_r, which is the icon the screen shows once sound is on.
		assertEquals(R.drawable.btn_leftright_r, shadowOf(sound.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		SettingActivity setting = settings("13500000303");
		setting.findViewById(R.id.setting_about_layout).performClick();
		AboutActivity about = follow(setting, AboutActivity.class);
		// The expected text is built from the installed package's versionName, so the check holds
		// for whatever version the build carries.
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertEquals("版本 " + version, ((TextView) about.findViewById(R.id.about_version)).getText().toString());
	}

	@Test
	public void shareRowOpensTheShareSheetForTheApp() throws Exception {
		SettingActivity setting = settings("13500000305");
		setting.findViewById(R.id.setting_share_layout).performClick();
		ShareActivity share = follow(setting, ShareActivity.class);
		// Sharing the app itself leaves the friend entry of the share sheet, tv_htyw_friend,
		// invisible.
		assertEquals(View.INVISIBLE, share.findViewById(R.id.tv_htyw_friend).getVisibility());
	}

	@Test
	public void customerServiceOpensAChatWithTheServiceAccount() throws Exception {
		final SettingActivity setting = settings("13500000304");
		setting.findViewById(R.id.setting_opinion_layout).performClick();
		// The chat starts only after a background step, so the test waits until an activity start
		// is queued instead of checking at once.
		waitFor("the chat", new Check() {
			public boolean ok() {
				return shadowOf(setting).peekNextStartedActivity() != null;
			}
		});
		Intent chat = shadowOf(setting).peekNextStartedActivity();
		assertEquals("kefu0001", chat.getStringExtra("userId"));
		assertEquals("爱心帮客服", chat.getStringExtra("fdNickName"));
		// getIntExtra is given a default of 0, which differs from the expected 1, so a missing
		// extra makes the check fail instead of pass.
		assertEquals(1, chat.getIntExtra("chatType", 0));
		assertEquals("设置304", chat.getStringExtra("MYNAME"));
		follow(setting, ChatActivity.class);
	}
}
