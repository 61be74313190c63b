/*
 * Sets the device location through the "charity.location" system property. It places one user
 * about a hundred metres away and another far off. The nearby list opened from the friends page
 * must show only the near user, with its distance label. The property is cleared after each test.
 */
package com.obvera.charity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.obvera.charity.R;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.friend.NearbyActivity;

import org.junit.After;
import org.junit.Test;

import java.util.Map;

/** Nearby people, from the friends page. */
public class NearbyTest extends FriendBase {

	@After
	public void noPlace() {
		System.clearProperty("charity.location");
	}

	@Test
	public void listsPeopleNearTheCallersPlaceOnly() throws Exception {
		Map<String, Object> me = someone("定位者");
		// seq is appended so the nickname is unique across the run.
		Map<String, Object> near = someone("邻居" + seq);
		near.put("fdLatitude", "24.4810");
		near.put("fdLongitude", "118.0900");
		Map<String, Object> far = someone("远方" + seq);
		far.put("fdLatitude", "39.9");
		far.put("fdLongitude", "116.4");
		// The caller stands 0.001° of latitude south of the near user on the same longitude. That
		// is roughly 111 m, which gives the "111米以内" label.
		System.setProperty("charity.location", "福建省,厦门市,思明区,24.4800,118.0900");
		HomePageActivity home = friendsTab(me);
		home.findViewById(R.id.chicocefriend).performClick();
		home.findViewById(R.id.frined_near).performClick();
		NearbyActivity nearby = follow(home, NearbyActivity.class);
		final ListView list = (ListView) nearby.findViewById(R.id.listView);
		final String nearName = (String) near.get("fdNickName");
		waitFor("the people nearby", new Check() {
			public boolean ok() {
				return texts(list).contains(nearName);
			}
		});
		String shown = texts(list);
		// Neither the far user nor the caller may be listed.
		assertTrue(shown, shown.contains(nearName + "\n111米以内") && !shown.contains("远方") && !shown.contains("定位者"));
		// The caller's record now carries the property's latitude. Parsing it as a double drops
		// the trailing zeros, so a stored 24.4800 reads as 24.48.
		assertEquals("24.48", String.valueOf(Double.parseDouble((String) me.get("fdLatitude"))));
	}
}
