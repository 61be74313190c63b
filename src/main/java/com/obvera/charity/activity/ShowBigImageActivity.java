/*
 * Shows one image full screen with zoom, taking the "uri" extra first and otherwise the
 * "remotepath" extra through the inherited mAbImageLoader. A local file is drawn within the screen
 * width and half the screen height, and the remote path is used if that load fails. The remote
 * branch also registers a download listener that switches between the progress bar and the image,
 * showing a placeholder and a toast on failure. Tapping the photo closes the screen.
 */
package com.obvera.charity.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ab.image.AbImageLoader;
import com.obvera.charity.R;
import com.obvera.charity.widget.photoview.PhotoView;
import com.obvera.charity.widget.photoview.PhotoViewAttacher;

import java.io.File;

/**
 * 下载显示大图
 * 
 */
public class ShowBigImageActivity extends BaseActivity {

	private ProgressDialog pd;
	private PhotoView image;
	private int default_res = R.drawable.default_image;

	private Bitmap bitmap;
	private boolean isDownloaded;
	private String localFilePath;
	private ProgressBar loadLocalPb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showbigimage);
		setNoLast();
		setBarTitle("图片查看");
		image = (PhotoView) findViewById(R.id.image);
		loadLocalPb = (ProgressBar) findViewById(R.id.pb_load_local);
		Uri uri = (Uri) getIntent().getParcelableExtra("uri");
		String remotepath = getIntent().getExtras().getString("remotepath");
		getIntent().getExtras().getString("secret");

		// The local file is used only when a uri was passed and its file exists on disk.
		if (uri != null && new File(uri.getPath()).exists()) {
			Log.d("lcc", "本地获取图片：" + uri.getPath());
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int screenWidth = metrics.widthPixels;
			int screenHeight = metrics.heightPixels;
			// Loads the image within the screen width and half the screen height. If it returns
			// false, the remote path is loaded instead, with -1 bounds.
			boolean isExits = mAbImageLoader.displayLocal(image,uri.getPath(), default_res, screenWidth, screenHeight / 2);
			if (!isExits) {
				Log.d("lcc", "服务器获取图片1："+remotepath);
				mAbImageLoader.display(image, loadLocalPb, remotepath, -1, -1);
			}
		} else {
			Log.d("lcc", "服务器获取图片1："+remotepath);
			mAbImageLoader.display(image, loadLocalPb, remotepath, -1, -1);
			// While loading, the spinner is shown in place of the image. Error and empty results
			// both show the empty_9 placeholder and the same "下载失败" ("download failed") toast.
			mAbImageLoader.download(image,remotepath, -1, -1, new AbImageLoader.OnImageListener() {

				@Override
				public void onSuccess(ImageView imageView, Bitmap bitmap) {
					loadLocalPb.setVisibility(View.GONE);
					image.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoading(ImageView imageView) {
					loadLocalPb.setVisibility(View.VISIBLE);
					image.setVisibility(View.GONE);
				}

				@Override
				public void onError(ImageView imageView) {
					loadLocalPb.setVisibility(View.GONE);
					image.setVisibility(View.VISIBLE);
					image.setImageResource(R.drawable.empty_9);
					ToastMsg("下载失败");
				}

				@Override
				public void onEmpty(ImageView imageView) {
					loadLocalPb.setVisibility(View.GONE);
					image.setVisibility(View.VISIBLE);
					image.setImageResource(R.drawable.empty_9);
					ToastMsg("下载失败");
				}
			});
		}

		// A tap anywhere on the photo closes the viewer.
		image.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				finish();
			}
		});
	}

}
