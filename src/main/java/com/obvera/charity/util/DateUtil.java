/*
 * Turns epoch-millisecond times into display strings: relative Chinese labels for recent times,
 * date patterns for older ones, and formatted durations. Patterns use SimpleDateFormat in the
 * default time zone, except betweenTiem, which uses UTC.
 */
package com.obvera.charity.util;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 时间的解析
 * <p>
 */
public class DateUtil {
	public final static String LoveTime = "yyyy-MM-dd HH:mm:ss";
	public final static String ALLTYPE = "MM-dd HH:mm";

	public final static String YEAR = "yyyy";
	public final static String NOHOURSTYPE = "yyyy-MM-dd";

	public static String changeTime(Long senTime) {
		return changeTime(senTime, NOHOURSTYPE);
	}

	/**
	 * Example: 90,000 ms ago is 90 s, not under 60, so it becomes 1 minute, "1分钟前"; times a day or
	 * more old use type when it is LoveTime or the year matches the current one, else yyyy-MM-dd.
	 */
	public static String changeTime(Long senTime, String type) {
		Long nowTime = System.currentTimeMillis();
		Long areaTime = nowTime - senTime;
		String showTime = "";
		if (((areaTime / 1000) < 60)) {
			// Future times give a negative difference and show as zero seconds.
			if (areaTime / 1000 < 0) {
				showTime = "0秒前";
			} else {
				showTime = areaTime / 1000 + "秒前";
			}
		} else if ((areaTime / (60 * 1000)) < 60) {
			showTime = areaTime / (60 * 1000) + "分钟前";
		} else if (areaTime / (60 * 60 * 1000) < 24) {
			showTime = areaTime / (60 * 60 * 1000) + "小时前";
		} else {
			Date date = new Date(senTime);
			Date nowdate = new Date(nowTime);

			SimpleDateFormat sdf1 = new SimpleDateFormat(YEAR);
			SimpleDateFormat sdf2 = new SimpleDateFormat(NOHOURSTYPE);
			SimpleDateFormat sdf = new SimpleDateFormat(type);

			String time1 = sdf1.format(nowdate);
			String time2 = sdf1.format(date);
			if (type.equals(LoveTime)) {
				showTime = sdf.format(date);
			} else if (time1.equals(time2)) {
				showTime = sdf.format(date);
			} else {
				showTime = sdf2.format(date);
			}

		}

		return showTime;
	}

	public static String milltionToDate(long senTime, String type) {
		Date date = new Date(senTime);

		SimpleDateFormat sdf = new SimpleDateFormat(type);

		return sdf.format(date);
	}

	/**
	 * 从现在到那个时间的时间段
	 * 
	 * @param senTime
	 * @return
	 */
	public static long TimeArea(long senTime) {
		Long nowTime = System.currentTimeMillis();
		Long areaTime = nowTime - senTime;
		if (areaTime < 0) {
			areaTime = 0l;
		}
		return areaTime;
	}

	/**
	 * 两个时间差
	 * 
	 * @param largeTime
	 * @param smallTime
	 * @param type
	 * @return
	 */
	public static String betweenTiem(long largeTime, long smallTime, String type) {
		Long areaTime = largeTime - smallTime;
		if (areaTime < 0) {
			areaTime = 0l;
		}

		// Formats the duration as a UTC time so no zone offset is added; e.g. 3,723,000 ms with
		// HH:mm:ss gives 01:02:03.
		SimpleDateFormat sdf = new SimpleDateFormat(type);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(areaTime));
	}
}
