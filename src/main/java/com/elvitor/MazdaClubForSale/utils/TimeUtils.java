package com.elvitor.MazdaClubForSale.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 统计页面的日期计算。Plain dates are "yyyy-MM-dd", the Chinese ones "yyyy年MM月dd日". A date that
 * does not parse throws IllegalArgumentException.
 */
public class TimeUtils {

	private static final String SMALL = "yyyy-MM-dd";
	private static final String CHINA = "yyyy年MM月dd日";

	private static Calendar parse(String date) {
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat(SMALL).parse(date));
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
		return c;
	}

	private static String format(Calendar c, String pattern) {
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	/** 今天 */
	public static String getDate() {
		return format(Calendar.getInstance(), SMALL);
	}

	/** date 的前一天 */
	public static String getYestoday(String date) {
		Calendar c = parse(date);
		c.add(Calendar.DAY_OF_MONTH, -1);
		return format(c, SMALL);
	}

	/** date 的前一天，中文格式 */
	public static String getYestodayChina(String date) {
		Calendar c = parse(date);
		c.add(Calendar.DAY_OF_MONTH, -1);
		return format(c, CHINA);
	}

	/** date 的后一天 */
	public static String getTomorrow(String date) {
		Calendar c = parse(date);
		c.add(Calendar.DAY_OF_MONTH, 1);
		return format(c, SMALL);
	}

	/** 上一周里的一天：date 减 7 天 */
	public static String getLastWeekAnyday(String date) {
		Calendar c = parse(date);
		c.add(Calendar.DAY_OF_MONTH, -7);
		return format(c, SMALL);
	}

	/** 上个月里的一天：date 减一个月 */
	public static String getLastMonthAnyday(String date) {
		Calendar c = parse(date);
		c.add(Calendar.MONTH, -1);
		return format(c, SMALL);
	}

	/** Monday of the week before this one (weeks run Monday to Sunday). */
	private static Calendar mondayOfLastWeek() {
		Calendar c = Calendar.getInstance();
		// Monday gives 0, Sunday 6.
		int fromMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DAY_OF_MONTH, -fromMonday - 7);
		return c;
	}

	private static Calendar sundayOfLastWeek() {
		Calendar c = mondayOfLastWeek();
		c.add(Calendar.DAY_OF_MONTH, 6);
		return c;
	}

	public static String getMondayOfLastWeek() {
		return format(mondayOfLastWeek(), SMALL);
	}

	public static String getSundayOfLastWeek() {
		return format(sundayOfLastWeek(), SMALL);
	}

	public static String getMondayOfLastWeekChinese() {
		return format(mondayOfLastWeek(), CHINA);
	}

	public static String getSundayOfLastWeekChinese() {
		return format(sundayOfLastWeek(), CHINA);
	}

	/** 上周，如 "2016年03月07日-03月13日" */
	public static String getLastWeekChinese() {
		return getMondayOfLastWeekChinese() + "-" + format(sundayOfLastWeek(), "MM月dd日");
	}

	/** 本月，如 "2016年03月" */
	public static String getThisMonthChinese() {
		return format(Calendar.getInstance(), "yyyy年MM月");
	}

	/** true when date1 is a later day than date2 */
	public static boolean isBigger(String date1, String date2) {
		return parse(date1).after(parse(date2));
	}
}
