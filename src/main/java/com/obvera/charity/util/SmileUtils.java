package com.obvera.charity.util;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

/**
 * 把文字里的表情代码（如 "[):]"）换成表情图片 ee_1 ... ee_35；没有该图片时保留文字
 */
public class SmileUtils {
	private static final String[] CODES = { "[):]", "[:D]", "[;)]", "[:-o]", "[:p]", "[(H)]", "[:@]", "[:s]",
			"[:$]", "[:(]", "[:'(]", "[:|]", "[(a)]", "[8o|]", "[8-|]", "[+o(]", "[<o)]", "[|-)]", "[*-)]",
			"[:-#]", "[:-*]", "[^o)]", "[8-)]", "[(|)]", "[(u)]", "[(S)]", "[(*)]", "[(#)]", "[(R)]", "[({)]",
			"[(})]", "[(k)]", "[(F)]", "[(W)]", "[(D)]" };

	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
		String str = spannable.toString();
		for (int i = 0; i < CODES.length; i++) {
			int resId = context.getResources().getIdentifier("ee_" + (i + 1), "drawable", context.getPackageName());
			if (resId == 0) {
				continue;
			}
			for (int start = str.indexOf(CODES[i]); start >= 0; start = str.indexOf(CODES[i], start + 1)) {
				spannable.setSpan(new ImageSpan(context, resId), start, start + CODES[i].length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
