/*
 * Focuses an EditText and opens the soft keyboard on it.
 */
package com.obvera.charity.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputMethodUtil {

	/**
	 * 让输入框获得焦点并强制弹出软键盘
	 */
	public static void showInputForced(Context context, EditText editText) {
		// Focus comes first because the input method serves the focused view.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until something hides it explicitly.
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}
}
