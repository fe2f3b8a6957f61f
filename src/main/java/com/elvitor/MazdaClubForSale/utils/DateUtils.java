/*
 * Formats and parses dates with three fixed patterns, making a new SimpleDateFormat on each call,
 * so no formatter state is shared between calls. Both formatting and parsing use the device's
 * default time zone.
 */
package com.elvitor.MazdaClubForSale.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化：完整时间 "yyyy-MM-dd HH:mm:ss"，日期 "yyyy-MM-dd"，中文日期 "yyyy年MM月dd日"。
 * The parse methods return null when the text does not fit the pattern.
 */
public class DateUtils {

	public static String getDateToString(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	public static String getDateToStringSmall(long time) {
		return getDateToStringSmall(new Date(time));
	}

	public static String getDateToStringSmall(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public static String getDateToStringChina(Date date) {
		return new SimpleDateFormat("yyyy年MM月dd日").format(date);
	}

	public static Date getStringToDateSmall(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			// The parse failure is printed and swallowed, so callers must check for null; for
			// example text with slashes instead of dashes gives null.
			return null;
		}
	}

	public static Date getStringToDateSmallChina(String time) {
		try {
			return new SimpleDateFormat("yyyy年MM月dd日").parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
