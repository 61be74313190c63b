/*
 * Downloads the file at fdUrl on a background thread into the cache, showing percent progress,
 * then gives it to the system package installer and closes. Every UI change from the thread is
 * posted with runOnUiThread. Any error while connecting, reading or writing only shows a failure
 * message and leaves the screen open.
 */
package com.obvera.charity.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvera.charity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包(fdUrl)，完成后交给系统安装
 */
public class UpdateVersonActivity extends BaseActivity {

	private ProgressBar progressBar;
	private TextView textTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		setNoLast();
		setBarTitle("版本更新");
		progressBar = (ProgressBar) findViewById(R.id.update_progress);
		textTv = (TextView) findViewById(R.id.update_text);
		final String url = getIntent().getStringExtra("fdUrl");
		// The external cache is used when available, else the internal one; each download
		// overwrites the same file name.
		final File file = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "charity.apk");
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int len;
					int done = 0;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
						done += len;
						// A server that sends no length (-1) gives no progress until the bar jumps
						// to 100 at the end.
						if (total > 0) {
							// E.g. 500,000 of 2,000,000 bytes read gives 25.
							final int percent = done * 100 / total;
							runOnUiThread(new Runnable() {
								public void run() {
									progressBar.setProgress(percent);
								}
							});
						}
					}
					out.close();
					in.close();
					runOnUiThread(new Runnable() {
						public void run() {
							progressBar.setProgress(100);
							install(file);
						}
					});
				} catch (Exception e) {
					Log.d("lcc", "下载新版本失败：" + e);
					runOnUiThread(new Runnable() {
						public void run() {
							textTv.setText("下载失败，请稍后再试");
						}
					});
				}
			}
		}.start();
	}

	private void install(File file) {
		// Made readable by all so the installer, which runs in another process, can open a file in
		// this app's cache.
		file.setReadable(true, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Needed because the installer is started as its own task while this screen finishes.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
