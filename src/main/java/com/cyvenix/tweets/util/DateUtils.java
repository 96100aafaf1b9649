/*
 * Turns Unix-seconds strings into text with SimpleDateFormat in the device's default time zone,
 * building a new formatter on every call.
 */
package com.cyvenix.tweets.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * 秒数转为日期，如 2018-05-20（会员到期日）
	 */
	public static String timedate(String seconds) {
		return format(seconds, "yyyy-MM-dd");
	}

	/**
	 * 秒数转为日期时间，如 2018-05-20 13:14:05（列表时间）
	 */
	public static String timeDateSeconds(String seconds) {
		return format(seconds, "yyyy-MM-dd HH:mm:ss");
	}

	private static String format(String seconds, String pattern) {
		try {
			// " 60 " is trimmed to 60 and multiplied into 60000 ms. Any failure returns the input
			// unchanged, and a null input, which fails at trim, returns "".
			return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(seconds.trim()) * 1000));
		} catch (Exception e) {
			return seconds == null ? "" : seconds;
		}
	}
}
