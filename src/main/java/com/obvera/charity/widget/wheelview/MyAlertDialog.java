/*
 * A chained wrapper around AlertDialog.Builder. builder() must be called first, since every setter
 * uses the builder it creates, and show() creates and keeps the dialog. Button handlers are
 * adapted so a View listener receives the button that was pressed.
 */
package com.obvera.charity.widget.wheelview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * 带标题、自定义内容和两个按钮的对话框，按钮点击后关闭
 */
public class MyAlertDialog {

	private Activity activity;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;

	public MyAlertDialog(Activity activity) {
		this.activity = activity;
	}

	public MyAlertDialog builder() {
		builder = new AlertDialog.Builder(activity);
		return this;
	}

	public MyAlertDialog setTitle(String title) {
		builder.setTitle(title);
		return this;
	}

	public MyAlertDialog setView(View view) {
		builder.setView(view);
		return this;
	}

	public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		builder.setNegativeButton(text, wrap(listener));
		return this;
	}

	public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		builder.setPositiveButton(text, wrap(listener));
		return this;
	}

	/**
	 * The dialog is kept in a field because the wrapped click handlers read it to find the pressed
	 * button.
	 */
	public void show() {
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Adapts a View listener to a dialog button. At click time it passes dialog.getButton(which),
	 * so it relies on show() having stored the dialog. A null listener makes the button only close
	 * the dialog.
	 */
	private DialogInterface.OnClickListener wrap(final View.OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				if (listener != null) {
					listener.onClick(dialog.getButton(which));
				}
			}
		};
	}
}
