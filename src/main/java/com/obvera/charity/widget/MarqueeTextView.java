/*
 * Draws its text itself in onDraw and moves it left by speed pixels every 30 ms. Once the whole
 * text has left the view, it restarts at scrollWidth. setScrollWidth, setCurrentPosition and
 * setSpeed are the controls.
 */
package com.obvera.charity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 从右向左循环滚动的单行文字
 */
public class MarqueeTextView extends TextView {

	private int scrollWidth;
	private int currentPosition;
	private int speed = 1;

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollWidth(int width) {
		scrollWidth = width;
	}

	public void setCurrentPosition(int position) {
		currentPosition = position;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		// super.onDraw is not called, so this drawing replaces TextView's own rendering.
		String text = getText().toString();
		float textWidth = paint.measureText(text);
		// Baseline that centres the text vertically. Ascent is negative, so with height 40, ascent
		// -12 and descent 4, y = (40 - 4 + 12) / 2 = 24.
		float y = (getHeight() - paint.descent() - paint.ascent()) / 2;
		canvas.drawText(text, currentPosition, y, paint);
		currentPosition -= speed;
		// The text has fully scrolled out only once its left edge is a whole text width past zero.
		// For example, 100 px of text resets at -101. With scrollWidth left at 0, it restarts at
		// the left edge.
		if (currentPosition < -textWidth) {
			currentPosition = scrollWidth;
		}
		postInvalidateDelayed(30);
	}
}
