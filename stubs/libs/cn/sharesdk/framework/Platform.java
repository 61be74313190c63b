// Stand-in for ShareSDK's Platform (cn.sharesdk.framework): share completes; showUser signs in with the account in system
// property charity.sso.<name> ("userId,userName,iconUrl") or cancels when it is unset. Listeners run on the main looper.
package cn.sharesdk.framework;

import java.util.HashMap;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Platform {
	private static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;
	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignored here, while ShareSDK uses it to turn client single sign-on off.
	 */
	public void SSOSetting(boolean disabled) {
	}

	/**
	 * The account argument is ignored here, while ShareSDK loads that account's profile, or the
	 * signed-in one's when it is null. onError is never called.
	 */
	public void showUser(String account) {
		final PlatformActionListener l = listener;
		final String user = System.getProperty("charity.sso." + name);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (user == null) {
					l.onCancel(Platform.this, ACTION_USER_INFOR);
					return;
				}
				String[] parts = user.split(",");
				db.userId = parts[0];
				db.userName = parts[1];
				db.userIcon = parts[2];
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", parts[0]);
				res.put("nickname", parts[1]);
				res.put("icon", parts[2]);
				l.onComplete(Platform.this, ACTION_USER_INFOR, res);
			}
		});
	}

	public void share(ShareParams params) {
		Log.d("lcc", name + " share " + params.values);
		final PlatformActionListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null)
					l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}

	public static class ShareParams {
		final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public void setSite(String site) {
			values.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			values.put("siteUrl", siteUrl);
		}
	}
}
