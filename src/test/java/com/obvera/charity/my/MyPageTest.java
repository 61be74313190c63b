package com.obvera.charity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvera.charity.AppTest;
import com.obvera.charity.R;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.LoadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Map;

import backend.Backend;

/** The Me tab and the user pages reached from it. */
public class MyPageTest extends AppTest {

	private HomePageActivity home(Map<String, Object> u) {
		loggedIn(u);
		context().getSharedPreferences("FirstGuide", Context.MODE_PRIVATE).edit().putBoolean("FirstGuide", false).commit();
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return follow(load, HomePageActivity.class);
	}

	private static void follows(Map<String, Object> a, Map<String, Object> b) {
		server.table("follows").add(Backend.map("userId", a.get("id"), "followId", b.get("id")));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void meTabShowsProfileCountsAndAuthLabel() throws Exception {
		Map<String, Object> me = user("13900013001", "pw", "小明");
		me.put("fdRemark", "爱读书");
		me.put("fdAuthStatus", "2");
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
}
