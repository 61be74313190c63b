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
import com.obvera.charity.activity.friend.AddFriendActivity;
import com.obvera.charity.activity.friend.NoticeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Adding a friend: search, request with a reason, the other user agrees in the notices. */
public class AddFriendTest extends FriendBase {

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
		final TextView addBtn = (TextView) found.getChildAt(0).findViewById(R.id.toaddfriend);
		addBtn.performClick();
		((EditText) popup().findViewById(R.id.et_content)).setText("一起做义工");
		popup().findViewById(R.id.btn_confirm).performClick();
		waitFor("the request sent", new Check() {
			public boolean ok() {
				return "等待验证".equals(addBtn.getText().toString());
			}
		});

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
		assertTrue(isFriend(me, b));
	}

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
