/*
 * Starts the gallery picker or the camera for a result, and makes time-based photo file names. The
 * calling Activity gets the image in onActivityResult under the matching request code.
 */
package com.obvera.charity.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 从相册（结果 60003）或相机（结果 60004）取图片
 */
public class GetPictureUtil {

	public static void getPicFromLocal(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, Constant.GALLERY_REQUEST_CODE);
	}

	/**
	 * 拍照，照片写入 uri
	 */
	public static void getPicFromCamera(Activity activity, Uri uri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the full image to uri and the result usually
		// carries no data, so the caller must keep uri to find the photo.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, Constant.CAMERA_REQUEST_CODE);
	}

	/**
	 * 按当前时间取名，如 IMG_20150101_120000.jpg
	 */
	public static String getPhotoFileName() {
		// Quoted parts are literal text; Locale.US keeps the digits ASCII whatever the device
		// language.
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss'.jpg'", Locale.US).format(new Date());
	}
}
