/*
 * Scans codes from the camera preview and, on the first frame that decodes, opens the add-friend
 * screen with the decoded text as the "ACCOUNT" extra. The camera is opened in onResume and
 * released in onPause, while the preview surface arrives on its own through the SurfaceHolder
 * callbacks. startPreview needs both a camera and a holder, so it runs from whichever of the two
 * arrives last. Frames are decoded in onPreviewFrame with one shared reader.
 */
package com.obvera.charity.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obvera.charity.R;
import com.obvera.charity.activity.friend.AddFriendActivity;

/**
 * 扫描二维码：识别到账号后打开添加好友并搜索该账号
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Shared by every frame; it is reset after each attempt so nothing from one frame carries into
	 * the next.
	 */
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		setNoLast();
		setBarTitle("扫一扫");
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			ToastMsg("无法打开相机");
			return;
		}
		// If the surface does not exist yet, surfaceCreated starts the preview later.
		if (holder != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before the camera is released so no frame reaches a released
			// camera; the null field then stops onPreviewFrame too.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
	}

	private void startPreview() {
		// Also reached from surfaceCreated when opening failed or onPause has already released the
		// camera.
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Log.d("lcc", "预览失败：" + e);
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (camera == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Only the luminance bytes are read, over the whole frame from (0,0), without mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (NotFoundException e) {
			// No code in this frame; wait for the next one.
			return;
		} finally {
			reader.reset();
		}
		// Stops later frames from decoding again and opening a second add-friend screen before
		// finish takes effect.
		camera.setPreviewCallback(null);
		Intent intent = new Intent(this, AddFriendActivity.class);
		intent.putExtra("ACCOUNT", result.getText());
		startActivity(intent);
		finish();
	}
}
