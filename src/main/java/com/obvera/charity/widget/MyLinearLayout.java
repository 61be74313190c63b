/*
 * Sizes a child ListView to the full height of its rows so it can sit inside a ScrollView. Call
 * setItemCount after the adapter is set.
 */
package com.obvera.charity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 包住ListView放在ScrollView中，按条目撑开ListView的高度
 */
public class MyLinearLayout extends LinearLayout {

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** count 条目数，dividerDp 条目间隔(dp) */
	public void setItemCount(int count, int dividerDp) {
		ListView lv = null;
		// If several children are ListViews, the last one is sized.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				lv = (ListView) getChildAt(i);
			}
		}
		if (lv == null) {
			return;
		}
		ListAdapter adapter = lv.getAdapter();
		int width = MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, MeasureSpec.AT_MOST);
		int height = 0;
		// No adapter, or a count larger than the adapter has, is limited to the rows that exist.
		int n = adapter == null ? 0 : Math.min(count, adapter.getCount());
		for (int i = 0; i < n; i++) {
			View item = adapter.getView(i, null, lv);
			// Each row is measured with at most the screen width and an unbounded height, so it
			// reports its natural height.
			item.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		if (n > 1) {
			// The divider is converted to whole pixels before being multiplied. For example, 3
			// rows of 120 px with 1 dp at density 2 give 360 + 2 * 2 = 364.
			height += (n - 1) * (int) (dividerDp * getResources().getDisplayMetrics().density);
		}
		// The cast holds because a direct child of this LinearLayout carries
		// LinearLayout.LayoutParams.
		LayoutParams params = (LayoutParams) lv.getLayoutParams();
		params.height = height;
		lv.setLayoutParams(params);
	}
}
