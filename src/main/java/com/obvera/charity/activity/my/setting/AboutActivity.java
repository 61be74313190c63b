/*
 * Shows the installed versionName and opens the share screen, marking it as opened from About.
 */
package com.obvera.charity.activity.my.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.ShareActivity;

/**
 * 关于：版本号和分享入口
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setNoLast();
		setBarTitle("关于");
		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Shown when the package manager cannot find this app's own package.
			version = "1.0";
		}
		((TextView) findViewById(R.id.about_version)).setText("版本 " + version);
		findViewById(R.id.about_share).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.about_share) {
			Intent shareIntent = new Intent(this, ShareActivity.class);
			// Tells the share screen which screen it was opened from.
			shareIntent.putExtra("comeActivity", "About");
			startActivity(shareIntent);
		}
	}
}
