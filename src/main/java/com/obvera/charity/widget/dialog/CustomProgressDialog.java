/*
 * A title-less dialog showing a spinner above a message line on a translucent black panel. Its
 * window background is made transparent so only that panel shows. Touches outside are ignored, and
 * setDialogCancelable decides whether the back key closes it.
 */
package com.obvera.charity.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的等待框
 */
public class CustomProgressDialog extends Dialog {

	private TextView msgTv;

	public CustomProgressDialog(Context context, String msg) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// Padding values are raw pixels, not dp.
		layout.setPadding(40, 30, 40, 30);
		layout.setBackgroundColor(0xcc000000);
		layout.addView(new ProgressBar(context));
		msgTv = new TextView(context);
		msgTv.setTextColor(Color.WHITE);
		msgTv.setText(msg);
		layout.addView(msgTv);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(String msg) {
		msgTv.setText(msg);
	}

	public void setDialogCancelable(boolean cancelable) {
		setCancelable(cancelable);
	}
}
