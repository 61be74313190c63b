/*
 * Measures every page with an unbounded height and takes the tallest as its exact height, so it
 * can sit inside a ScrollView. When no page reports any height, it falls back to 80 dp per row,
 * times itemCount.
 */
package com.obvera.charity.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 高度随内容的ViewPager（放在ScrollView中使用），itemCount为每页的行数
 */
public class MyViewpager extends ViewPager {

	private int itemCount = 1;

	public MyViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItemCount(int count) {
		itemCount = count;
		// requestLayout makes onMeasure run again so the new count takes effect in the fallback
		// height.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = Math.max(height, child.getMeasuredHeight());
		}
		if (height == 0) {
			// 80 dp is truncated to pixels before multiplying. For example, density 3 and 4 rows
			// give 240 * 4 = 960.
			height = (int) (80 * getResources().getDisplayMetrics().density) * itemCount;
		}
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
