/*
 * Small helpers: dp to pixel conversion, money rounding and format checks, emoji detection, local
 * IPv4 lookup, WeChat availability, joining lists and stripping white space.
 */
package com.obvera.charity.util;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;

public class NormalUtil {

	public static int dip2px(Context context, float dpValue) {
		// The added 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 保留两位小数，四舍五入
	 */
	public static String double2end(double d) {
		// valueOf goes through the double's shortest decimal form, so 2.675 rounds to "2.68";
		// toPlainString gives "1.00" for 1, never an exponent.
		return BigDecimal.valueOf(d).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * 金额格式：整数（不以 0 开头）或 0，最多两位小数，如 "12"、"0.5"、"3."
	 */
	public static boolean isMoenyNumber(String str) {
		// Rejects "01", "12.345", ".5" and the empty string; "0.50" passes.
		return str != null && str.matches("(0|[1-9]\\d*)(\\.\\d{0,2})?");
	}

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 是否含有表情符号
	 */
	public static boolean containsEmoji(String source) {
		// Steps by code point so a surrogate pair, such as U+1F600, is checked as one character.
		for (int i = 0; i < source.length(); ) {
			int cp = source.codePointAt(i);
			// Any code point at or above 0x1F000, the 0x2600 to 0x27BF block, or the variation
			// selector 0xFE0F counts.
			if (cp >= 0x1F000 || (cp >= 0x2600 && cp <= 0x27BF) || cp == 0xFE0F) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}

	/**
	 * 本机 IPv4 地址（微信支付用），取不到时 "127.0.0.1"
	 */
	public static String getLocalIpAddress(Context context) {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en != null && en.hasMoreElements()) {
				Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					// A four-byte address is IPv4; the first non-loopback one found in the
					// enumeration order is returned.
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "127.0.0.1";
	}

	public static boolean isWXAppInstalledAndSupported(IWXAPI api) {
		// Both must hold: the app is installed and its version supports the API.
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	/**
	 * 用逗号连接
	 */
	public static String listToString(List<String> list) {
		StringBuilder sb = new StringBuilder();
		// A comma goes before every element except the first: ["a", "b"] gives "a,b" and an empty
		// list gives "".
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	/**
	 * 去掉空格、制表符、换行
	 */
	public static String replaceBlank(String str) {
		// The regex \s also strips carriage returns, form feeds and vertical tabs.
		return str == null ? "" : str.replaceAll("\\s", "");
	}
}
