/*
 * Turns Date values into display strings, each through a fresh SimpleDateFormat in the default
 * locale and time zone, and reads the current year, month and day from Calendar. Every Date-taking
 * method returns an empty string for null.
 */
package com.solretia.tma.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

//日期时间格式化
public class DateTimeUtil {

	private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	private static final String[] WEEK_DAYS_SHORT = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	private static String format(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		// A new formatter per call means callers on different threads never share one.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * @return yyyy-MM-dd HH:mm，date 为 null 时为空串
	 */
	public static String formatMinute(Date date) {
		return format(date, "yyyy-MM-dd HH:mm");
	}

	/**
	 * @return yyyy-MM-dd HH:mm:ss，date 为 null 时为空串
	 */
	public static String formatSecond(Date date) {
		return format(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * @return 时间 HH:mm
	 */
	public static String Hours(Date date) {
		return format(date, "HH:mm");
	}

	/**
	 * @return 年份文本，如 "2024"
	 */
	public static String getYearDate(Date date) {
		return format(date, "yyyy");
	}

	/**
	 * @return 月份文本，1-12
	 */
	public static String getMonthDate(Date date) {
		return format(date, "M");
	}

	/**
	 * @return 日期(月中的第几天)文本，1-31
	 */
	public static String getDayDate(Date date) {
		return format(date, "d");
	}

	/**
	 * @return 一周中的某一天，如 "周一"
	 */
	public static String getWeekDate(Date date) {
		if (date == null) {
			return "";
		}
		return WEEK_DAYS_SHORT[dayOfWeek(date)];
	}

	/**
	 * @return 星期几，如 "星期一"
	 */
	public static String getWeekOfDate(Date date) {
		if (date == null) {
			return "";
		}
		return WEEK_DAYS[dayOfWeek(date)];
	}

	// 0 星期日 … 6 星期六
	private static int dayOfWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting SUNDAY gives an index into both
		// arrays; a Monday gives 2 - 1 = 1, which is "周一" or "星期一".
		return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	/**
	 * @return 当前年份
	 */
	public static int getSystemYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * @return 当前月份，1-12
	 */
	public static int getSystemMonth() {
		// Calendar.MONTH counts from 0, so January reads 0 and is returned as 1.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	/**
	 * @return 今天是本月的第几天
	 */
	public static int getSystemDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}
}
