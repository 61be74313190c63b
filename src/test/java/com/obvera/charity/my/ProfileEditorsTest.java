/*
 * Walks the brief and address editors reached from a profile, both as the owner and as a visitor.
 * The owner test edits each field, hands each editor's result back to EditDataActivity by hand,
 * and checks that the user's stored map changed. It then hands the profile's result to my page.
 * The visitor test only checks that the fields are disabled and the save buttons hidden.
 */
package com.obvera.charity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obvera.charity.R;
import com.obvera.charity.activity.my.AddressActivity;
import com.obvera.charity.activity.my.BriefActivity;
import com.obvera.charity.activity.my.EditDataActivity;
import com.obvera.charity.activity.my.MyPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The brief and address editors, as the profile (EditDataActivity from the user page) uses them. */
public class ProfileEditorsTest extends MyAppTest {

	@Test
	public void briefAndAddressEditedFromMyProfileAreSavedAndShown() throws Exception {
		Map<String, Object> me = user("13900013301", "pw", "编辑者");
		me.put("fdRemark", "旧简介");
		me.put("fdAddrName", "张三");
		me.put("fdAddrTel", "13900013301");
		me.put("fdAddress", "厦门市思明区1号");
		final MyPageActivity page = myPage(me);
		page.findViewById(R.id.mypage_main_item_layout).performClick();
		final EditDataActivity edit = follow(page, EditDataActivity.class);

		edit.findViewById(R.id.editdata_introduct_layout).performClick();
		BriefActivity brief = follow(edit, BriefActivity.class);
		EditText briefEt = (EditText) brief.findViewById(R.id.brief_et);
		assertEquals("旧简介", briefEt.getText().toString());
		briefEt.setText("爱心义工");
		// actionbar_last saves. The editor's result code and intent are then passed to the profile
		// by hand, as Robolectric does not deliver them.
		brief.findViewById(R.id.actionbar_last).performClick();
		shadowOf(edit).receiveResult(new Intent(edit, BriefActivity.class), shadowOf(brief).getResultCode(),
				shadowOf(brief).getResultIntent());
		waitToast("修改成功了");
		// me is read again after the toast, so the save has reached the stored user.
		assertEquals("爱心义工", me.get("fdRemark"));

		edit.findViewById(R.id.editdata_add_layout).performClick();
		AddressActivity address = follow(edit, AddressActivity.class);
		assertEquals("张三 13900013301 厦门市思明区1号", text(address, R.id.addname) + " " + text(address, R.id.addphone) + " "
				+ text(address, R.id.adddetail));
		((EditText) address.findViewById(R.id.adddetail)).setText("厦门市湖里区2号");
		// The brief's save left the same text as the latest toast, so without the reset the wait
		// below would pass at once.
		ShadowToast.reset();
		address.findViewById(R.id.actionbar_last).performClick();
		shadowOf(edit).receiveResult(new Intent(edit, AddressActivity.class), shadowOf(address).getResultCode(),
				shadowOf(address).getResultIntent());
		waitToast("修改成功了");
		assertEquals("厦门市湖里区2号", me.get("fdAddress"));

		// Result code 1 with the profile's result intent. My page then shows the new brief without
		// reloading the profile.
		shadowOf(page).receiveResult(new Intent(page, EditDataActivity.class), 1, shadowOf(edit).getResultIntent());
		assertEquals("爱心义工", text(page, R.id.mypage_introduction));
	}

	@Test
	public void someoneElsesBriefAndAddressAreReadOnly() throws Exception {
		Map<String, Object> me = user("13900013311", "pw", "看客");
		Map<String, Object> other = user("13900013312", "pw", "别人");
		other.put("fdRemark", "别人的简介");
		loggedIn(me);
		// ismyself is false and the logged-in user differs from userId, so every editor should
		// open read-only.
		Intent open = new Intent(context(), MyPageActivity.class).putExtra("userId", (String) other.get("id")).putExtra("ismyself", false);
		final MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class, open).setup().get();
		waitFor("the page", new Check() {
			public boolean ok() {
				return text(page, R.id.mypage_name).equals("别人");
			}
		});
		page.findViewById(R.id.mypage_main_item_layout).performClick();
		EditDataActivity edit = follow(page, EditDataActivity.class);
		edit.findViewById(R.id.editdata_introduct_layout).performClick();
		BriefActivity brief = follow(edit, BriefActivity.class);
		assertEquals("别人的简介", text(brief, R.id.brief_et));
		assertFalse(brief.findViewById(R.id.brief_et).isEnabled());
		assertFalse(brief.findViewById(R.id.actionbar_last).getVisibility() == View.VISIBLE);
		edit.findViewById(R.id.editdata_add_layout).performClick();
		AddressActivity address = follow(edit, AddressActivity.class);
		assertFalse(address.findViewById(R.id.adddetail).isEnabled());
		assertFalse(address.findViewById(R.id.actionbar_last).getVisibility() == View.VISIBLE);
	}
}
