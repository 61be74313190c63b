/*
 * Wraps the given text unchanged in a new Spannable, turning null into an empty string so the
 * result can always be set on a TextView.
 */
package com.obvera.charity.util;

import android.content.Context;
import android.text.Spannable;

/**
 * 表情文字：项目里没有表情图片，文字原样作为 Spannable 交给 TextView
 */
public class SmileUtils {

	public static Spannable getSmiledText(Context context, CharSequence text) {
		return Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
	}
}
