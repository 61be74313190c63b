/*
 * Adds a DatePicker, and optionally a 24-hour TimePicker, to a given container. It lets callers
 * set both pickers and read them back as one formatted string.
 */
package com.obvera.charity.widget.wheelview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

/**
 * 日期时间选择：在传入的布局里放入日期和时间选择器
 */
public class WheelMain {

	public int screenheight;
	private DatePicker datePicker;
	private TimePicker timePicker;

	public WheelMain(View view, boolean hasTime) {
		// The view must be a ViewGroup, or the cast throws. A LinearLayout is switched to vertical
		// so the pickers stack.
		ViewGroup group = (ViewGroup) view;
		if (group instanceof LinearLayout) {
			((LinearLayout) group).setOrientation(LinearLayout.VERTICAL);
		}
		datePicker = new DatePicker(view.getContext());
		group.addView(datePicker);
		if (hasTime) {
			// When hasTime is false, timePicker stays null and every time step below is skipped.
			timePicker = new TimePicker(view.getContext());
			timePicker.setIs24HourView(true);
			group.addView(timePicker);
		}
	}

	/** month 从0开始 */
	public void initDateTimePicker(int year, int month, int day, int hour, int min) {
		datePicker.updateDate(year, month, day);
		if (timePicker != null) {
			timePicker.setCurrentHour(hour);
			timePicker.setCurrentMinute(min);
		}
	}

	/** 返回 yyyy-MM-dd HH:mm，withSecond 为 true 时加上 :00 */
	public String getTime(boolean withSecond) {
		StringBuilder sb = new StringBuilder();
		// DatePicker months are zero-based, so index 2 is printed as 03. Without a time picker,
		// only the date part is returned and withSecond has no effect.
		sb.append(datePicker.getYear()).append("-").append(two(datePicker.getMonth() + 1)).append("-")
				.append(two(datePicker.getDayOfMonth()));
		if (timePicker != null) {
			sb.append(" ").append(two(timePicker.getCurrentHour())).append(":").append(two(timePicker.getCurrentMinute()));
			if (withSecond) {
				sb.append(":00");
			}
		}
		return sb.toString();
	}

	/**
	 * Pads values below 10 with a leading zero, so 5 becomes "05".
	 */
	private String two(int n) {
		return n < 10 ? "0" + n : "" + n;
	}
}
