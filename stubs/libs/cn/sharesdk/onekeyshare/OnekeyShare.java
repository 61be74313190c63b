// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare): the share editor; the share simply completes.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {
	private String text;
	private String platform;

	public void setText(String text) {
		this.text = text;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setSilent(boolean silent) {
	}

	/**
	 * Only logs here, while ShareSDK opens its share editor.
	 */
	public void show(Context context) {
		Log.d("lcc", "OnekeyShare " + platform + ": " + text);
	}
}
