/*
 * Callback for a button inside a list row: type tells which button, id the item, and position the
 * row.
 */
package com.obvera.charity.listener;

/**
 * 列表项里按钮的点击回调
 */
public interface ItemButtonListener {
	void clickButton(int type, String id, int position);
}
