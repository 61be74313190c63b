/*
 * Reports the screen height in pixels from the given activity's display metrics.
 */
package com.obvera.charity.widget.wheelview;

import android.app.Activity;

public class ScreenInfo {

	private Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	public int getHeight() {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}
}
