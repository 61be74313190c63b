/*
 * Converts between Drawables, Bitmaps and byte arrays, and decodes image files at reduced size.
 * Sized decoding first reads only the bounds, then picks a power-of-two sample size and decodes
 * again. isNullPicture uses the same bounds-only read to tell whether a file decodes as an image.
 */
package com.obvera.charity.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class BitmapUtil {

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// A BitmapDrawable hands back its own bitmap; no new one is drawn.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Colour and shape drawables report -1 for intrinsic size; clamping to 1 keeps
		// createBitmap from failing on a size of 0 or less.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	public static byte[] bitmapToByte(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	public static Bitmap byteToBitmap(byte[] b) {
		if (b == null || b.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/**
	 * 按宽度缩小解码
	 */
	public static Bitmap getSmallBitmap(String filePath, int reqWidth) {
		return getSmallBitmap(filePath, reqWidth, reqWidth);
	}

	/**
	 * 缩小解码，长宽都不小于要求的一半
	 */
	public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Returns no bitmap; it only fills outWidth and outHeight. On a file that does not decode,
		// these stay at or below 0 and the loop below does not run.
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		// Doubles while halving again would still meet both sizes. For 4000 x 3000 at 1000 x 1000:
		// 2000 x 1500 fits so the size becomes 2, but 1000 x 750 fails on height, so it stays 2
		// and decodes to 2000 x 1500.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 是否不是可解码的图片
	 */
	public static boolean isNullPicture(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// A missing file or a non-image leaves the bounds unset, so this is true.
		return options.outWidth <= 0 || options.outHeight <= 0;
	}

	public static void saveBitmap(Bitmap bitmap, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Written as JPEG whatever the file name says; any alpha channel is lost.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			// A failed write is only logged; the caller is not told.
			Log.e("lcc", "saveBitmap fail: " + file);
			e.printStackTrace();
		}
	}
}
