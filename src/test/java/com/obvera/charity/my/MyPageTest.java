/*
 * Checks the Me tab and the user pages against rows placed straight into the server's tables
 * before the app starts: profile fields, follows, items, moods, helps and contributions. Each test
 * builds its user and rows first, walks the app to the screen under test, and compares the shown
 * texts with what those rows should yield. The last test clicks every Me tab entry and checks only
 * which activity each one starts and, for some, the profile the intent carries.
 */
package com.obvera.charity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvera.charity.R;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.ShareActivity;
import com.obvera.charity.activity.my.CertificationActivity;
import com.obvera.charity.activity.my.CollectionActivity;
import com.obvera.charity.activity.my.DonationActivity;
import com.obvera.charity.activity.my.EditDataActivity;
import com.obvera.charity.activity.my.FansActivity;
import com.obvera.charity.activity.my.GoodsActivity;
import com.obvera.charity.activity.my.MyPageActivity;
import com.obvera.charity.activity.my.MyTradeActivity;
import com.obvera.charity.bean.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Map;

import backend.Backend;

/** The Me tab and the user pages reached from it. */
public class MyPageTest extends MyAppTest {

	@Test
	public void meTabShowsProfileCountsAndAuthLabel() throws Exception {
		Map<String, Object> me = user("13900013001", "pw", "小明");
		me.put("fdRemark", "爱读书");
		me.put("fdAuthStatus", "2");
		// The head image is a real PNG from the test tree, so the later wait can see a decoded
		// drawable.
		me.put("fdHeadImage", server.keep(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/backend/banner.png"))));
		Map<String, Object> a = user("13900013002", "pw", "阿甲");
		Map<String, Object> c = user("13900013003", "pw", "阿乙");
		follows(me, a);
		follows(a, me);
		follows(c, me);
		item(me, "1", "旧书", "福建省 厦门市 思明区");
		final HomePageActivity home = home(me);
		home.findViewById(R.id.home_tab5).performClick();
		waitFor("the profile", new Check() {
			public boolean ok() {
				return text(home, R.id.personal_name).equals("小明");
			}
		});
		assertEquals("简介：爱读书", text(home, R.id.personal_introduce));
		assertEquals("1", text(home, R.id.personal_dynamics));
		assertEquals("1", text(home, R.id.personal_attention));
		assertEquals("2", text(home, R.id.personal_fans));
		assertEquals("已认证", text(home, R.id.personal_author_tv));
		waitFor("the head image", new Check() {
			public boolean ok() {
				return ((ImageView) home.findViewById(R.id.personal_head)).getDrawable() != null;
			}
		});
	}

	@Test
	public void ownPageShowsProfileDynamicsAndDonationsAndSharesThem() throws Exception {
		Map<String, Object> me = user("13900013011", "pw", "小红");
		me.put("fdRemark", "做公益");
		me.put("fdAccountNo", "A13011");
		me.put("fdSex", "F");
		me.put("fdArea", "厦门");
		Map<String, Object> other = user("13900013012", "pw", "老王");
		// One follower gives mypage_fans 1. Nobody is followed by me, and mypage_like reads 0.
		follows(other, me);
		item(me, "2", "爱心义卖围巾", "福建省 厦门市 湖里区");
		// A mood with fdPublicDate "1". The order check below expects it after the item.
		server.table("moods").add(Backend.map("id", Backend.newId(), "type", "3", "fdUserId", me.get("id"),
				"fdDescription", "今天天气好", "fdPosition", " ", "imglist", new ArrayList<Object>(), "fdPublicDate", "1"));
		// The help is linked to the other user, who appears as the recipient in the donations
		// list. Its fdAmount of 100 is the base of the percentage checked below.
		Map<String, Object> help = Backend.map("id", Backend.newId(), "fdUserId", me.get("id"), "fdSubjectName", "助学",
				"fdAmount", "100", "fdLinkUser", other.get("id"), "fdCreateTime", String.valueOf(System.currentTimeMillis() - 1000));
		server.table("helps").add(help);
		// Two contributions, 10 and 20.5, add up to 30.50, which is the donations total. Against
		// the help's 100 this gives 30.5%, shown as 30%, so the half is dropped.
		for (String money : new String[] { "10", "20.5" }) {
			server.table("contributions").add(Backend.map("helpId", help.get("id"), "userId", me.get("id"), "fdNickName",
					"小红", "fdHeadImage", null, "money", Double.valueOf(money), "time", System.currentTimeMillis()));
		}
		HomePageActivity home = meTab(me);
		home.findViewById(R.id.personal_normal).performClick();
		final MyPageActivity page = follow(home, MyPageActivity.class);
		// The expected string ends each text with a newline, hence the two newlines after the name
		// and the introduction.
		assertEquals("小红\n做公益\n", texts(page.findViewById(R.id.mypage_name)) + texts(page.findViewById(R.id.mypage_introduction)));
		assertEquals("0", text(page, R.id.mypage_like));
		assertEquals("1", text(page, R.id.mypage_fans));
		// On one's own page the message bar is gone and the add bar shows.
		assertEquals(View.GONE, page.findViewById(R.id.mypage_message_layout).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.mypage_addrl).getVisibility());
		assertEquals("A13011 女 厦门", text(page, R.id.mypage_main_username) + " " + text(page, R.id.mypage_main_sex) + " "
				+ text(page, R.id.mypage_main_from));

		// The three rows are the item, the mood and the help. The help row carries the 30.50 total
		// and the 30% checked below.
		page.findViewById(R.id.mypage_dynamic).performClick();
		final ListView dynamics = (ListView) page.findViewById(R.id.dynamic_item_lv);
		waitFor("the dynamics", new Check() {
			public boolean ok() {
				return dynamics.getAdapter().getCount() == 3;
			}
		});
		String shown = rows(dynamics);
		assertTrue(shown, shown.indexOf("爱心义卖围巾") >= 0 && shown.indexOf("今天天气好") > shown.indexOf("爱心义卖围巾"));
		assertTrue(shown, shown.contains("30.50\n") && shown.contains("30%"));

		page.findViewById(R.id.mypage_lovepurse).performClick();
		final ListView love = (ListView) page.findViewById(R.id.lovepurse_item_lv);
		waitFor("the donations", new Check() {
			public boolean ok() {
				return text(page, R.id.lovepurse_money).equals("￥30.50");
			}
		});
		shown = rows(love);
		assertTrue(shown, shown.contains("捐献给:老王") && shown.contains("￥20.50") && shown.contains("￥10"));

		page.findViewById(R.id.lovepurse_share).performClick();
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The share screen gets the shown total, the page name "MyPage" and the user's id, all as
		// string extras.
		assertEquals("￥30.50 MyPage " + me.get("id"), share.getStringExtra("money") + " " + share.getStringExtra("comeActivity")
				+ " " + share.getStringExtra("userID"));
	}

	@Test
	public void ownPageOpenedByIdAfterPublishingShowsProfileAndDynamics() throws Exception {
		Map<String, Object> me = user("13900013021", "pw", "发布者");
		me.put("fdAccountNo", "A13021");
		me.put("fdSex", "M");
		item(me, "1", "旧自行车", "福建省 厦门市 思明区");
		loggedIn(me);
		// as SendLastActivity opens it once an item is published
		Intent open = new Intent(context(), MyPageActivity.class).putExtra("userId", (String) me.get("id"))
				.putExtra("ismyself", true).putExtra("WHICH", "topangeTwo");
		// Built straight from the intent, with no Me tab involved, so the profile and the dynamics
		// must come from the userId extra alone.
		final MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class, open).setup().get();
		final ListView dynamics = (ListView) page.findViewById(R.id.dynamic_item_lv);
		waitFor("my dynamics", new Check() {
			public boolean ok() {
				return dynamics.getAdapter().getCount() == 1;
			}
		});
		assertTrue(rows(dynamics), rows(dynamics).contains("旧自行车"));
		assertEquals("发布者", text(page, R.id.mypage_name));
		assertEquals("A13021 男", text(page, R.id.mypage_main_username) + " " + text(page, R.id.mypage_main_sex));
	}

	@Test
	public void meTabEntriesOpenTheirScreens() throws Exception {
		HomePageActivity home = meTab(user("13900013031", "pw", "入口"));
		// entries and screens are parallel arrays, so entry i must start screens[i]. Two entries
		// each lead to MyPageActivity and to FansActivity.
		int[] entries = { R.id.personal_main_arrow, R.id.personal_dynamics_layout, R.id.personal_attention_layout,
				R.id.personal_fans_layout, R.id.personal_edit_layout, R.id.personal_collect_layout, R.id.personal_goods_layout,
				R.id.personal_charity_layout, R.id.personal_char_layout, R.id.personal_author_layout };
		Class<?>[] screens = { MyPageActivity.class, MyPageActivity.class, FansActivity.class, FansActivity.class,
				EditDataActivity.class, CollectionActivity.class, GoodsActivity.class, DonationActivity.class,
				MyTradeActivity.class, CertificationActivity.class };
		for (int i = 0; i < entries.length; i++) {
			home.findViewById(entries[i]).performClick();
			// Taking each intent off the queue keeps the next pass from seeing this one.
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			if (i == 0 || i == 1 || i == 4 || i == 9) {// the page, the editor and certification get the profile
				assertEquals("入口", ((UserInfo) next.getSerializableExtra("userInfo")).getFdNickName());
			}
		}
	}
}
