/*
 * Draws a list of strings as a vertical wheel centred on the selected row, between two grey lines.
 * Touch moves shift the rows through offset. Each time the offset passes half a row, the selection
 * steps by one item and the offset moves back by a full row, and selecting is reported on every
 * move. On release the offset is cleared, so the selected row snaps to the centre, and endSelect
 * is reported.
 */
package com.obvera.charity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 滚轮选择器：上下拖动选择，松手后停在最近的一项并回调endSelect
 */
public class ScrollerNumberPicker extends View {

	private static final int SHOW_COUNT = 5;

	private ArrayList<String> dataList = new ArrayList<String>();
	/**
	 * Index into dataList; it stays 0 while the list is empty.
	 */
	private int selected = 0;
	/**
	 * Drag shift in pixels. During a move it is kept within half a row either way, and it is 0 at
	 * rest.
	 */
	private float offset = 0;
	private float lastY;
	private int itemHeight;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSelectListener onSelectListener;

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Row height and text size are given in dp and converted with the screen density.
		itemHeight = (int) (36 * density);
		paint.setTextSize(16 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(ArrayList<String> data) {
		// The caller's list itself is held, not a copy. A selection past the new end falls back to
		// the first item.
		dataList = data == null ? new ArrayList<String>() : data;
		if (selected >= dataList.size()) {
			selected = 0;
		}
		offset = 0;
		invalidate();
	}

	public void setDefault(int index) {
		// An index outside the list leaves the selection as it was, but the drag offset is still
		// cleared.
		if (index >= 0 && index < dataList.size()) {
			selected = index;
		}
		offset = 0;
		invalidate();
	}

	public String getSelectedText() {
		if (dataList.size() == 0) {
			return "";
		}
		return dataList.get(selected);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		onSelectListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default height shows SHOW_COUNT rows; an exact height from the parent overrides it.
		int height = itemHeight * SHOW_COUNT;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getHeight() / 2f;
		float x = getWidth() / 2f;
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, paint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, paint);
		for (int i = 0; i < dataList.size(); i++) {
			// Rows sit one row height apart relative to the selected one, shifted by the current
			// drag offset.
			float y = center + (i - selected) * itemHeight + offset;
			// Rows lying more than a row beyond either edge are skipped.
			if (y < -itemHeight || y > getHeight() + itemHeight) {
				continue;
			}
			paint.setColor(i == selected ? Color.BLACK : Color.GRAY);
			// Subtracting half of descent + ascent centres the glyphs on y rather than putting the
			// baseline there.
			canvas.drawText(dataList.get(i), x, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps a scrolling parent from taking over the gesture while the wheel is dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down (a positive offset) moves to earlier items. With a row height of 36,
			// an offset of 20 passes 18, so selected drops by one and the offset becomes -16. The
			// loops stop at either end of the list.
			while (offset > itemHeight / 2f && selected > 0) {
				selected--;
				offset -= itemHeight;
			}
			while (offset < -itemHeight / 2f && selected < dataList.size() - 1) {
				selected++;
				offset += itemHeight;
			}
			// At the first or last item the offset cannot be absorbed by changing the selection,
			// so it is clamped to half a row.
			offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
			if (onSelectListener != null) {
				onSelectListener.selecting(selected, getSelectedText());
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			if (onSelectListener != null) {
				onSelectListener.endSelect(selected, getSelectedText());
			}
			break;
		}
		// Returning true for ACTION_DOWN is what makes the view receive the later move and up
		// events.
		return true;
	}

	public interface OnSelectListener {
		void endSelect(int id, String text);

		void selecting(int id, String text);
	}
}
