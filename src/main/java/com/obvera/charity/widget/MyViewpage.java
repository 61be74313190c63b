/*
 * A ViewPager whose touch handlers catch exceptions thrown by the base class and report the event
 * as not handled instead of letting them propagate.
 */
package com.obvera.charity.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewpage extends ViewPager {

	public MyViewpage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean re = false;
		try {
			re = super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
		}
		return re;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean re = false;
		try {
			// Only IllegalArgumentException is caught here; other exceptions still propagate.
			re = super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
		}
		return re;
	}

}
