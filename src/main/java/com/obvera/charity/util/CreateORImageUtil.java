/*
 * Encodes text as a QR code and paints it into a square ARGB bitmap.
 */
package com.obvera.charity.util;

import java.util.Hashtable;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 生成二维码图片
 */
public class CreateORImageUtil {
	/**
	 * Side length in pixels of the generated image.
	 */
	private static final int QR_SIZE = 300;

	/**
	 * 失败或内容为空时返回 null
	 */
	public static Bitmap createQRImage(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		try {
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// UTF-8 lets non-ASCII text, such as Chinese, be encoded correctly.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
			int[] pixels = new int[QR_SIZE * QR_SIZE];
			for (int y = 0; y < QR_SIZE; y++) {
				for (int x = 0; x < QR_SIZE; x++) {
					// Row-major order: pixel (x = 5, y = 2) goes to index 2 * 300 + 5 = 605. Set
					// modules are opaque black, the rest opaque white.
					pixels[y * QR_SIZE + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
			// The stride equals the width, matching the row-major layout of pixels.
			bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}
}
