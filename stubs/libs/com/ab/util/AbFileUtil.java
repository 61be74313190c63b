package com.ab.util;

import java.io.File;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

// Stand-in for AndBase's AbFileUtil (com.ab.util): the app's image download folder and reading bitmaps from it.
public class AbFileUtil {

	private static File imageDir;

	/** The folder path, without a trailing separator; created when missing. */
	public static String getImageDownloadDir(Context context) {
		imageDir = new File(context.getFilesDir(), "download/image");
		imageDir.mkdirs();
		return imageDir.getAbsolutePath();
	}

	public static void clearDownloadFile() {
		File[] files = imageDir == null ? null : imageDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/** type 0: the original bitmap; otherwise cut to width x height. Null when the file can't be read. */
	public static Bitmap getBitmapFromSD(File file, int type, int width, int height) {
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
		if (bitmap == null || type == 0) {
			return bitmap;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}
}
