/*
 * A plain View with no drawing, state or behaviour of its own, built only through the layout
 * constructor.
 */
package com.obvera.charity.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚轮控件（仅作为OnWheelChangedListener/OnWheelScrollListener的参数类型）
 */
public class WheelView extends View {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
