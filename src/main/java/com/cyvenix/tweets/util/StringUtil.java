/*
 * Text helpers for server data: a timestamp becomes a relative Chinese label, blank or "null"
 * strings count as empty, and text is Base64-encoded from its UTF-8 bytes.
 */
package com.cyvenix.tweets.util;

import android.util.Base64;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

	/**
	 * 服务器时间(秒数或"yyyy-MM-dd HH:mm:ss")转为友好显示：刚刚、n分钟前、n小时前、昨天、前天、n天前、日期
	 */
	public static String friendly_time(String sdate) {
		if (isEmptyJson(sdate)) {
			return "";
		}
		Date time;
		try {
			if (sdate.trim().matches("\\d+")) {
				long t = Long.parseLong(sdate.trim());
				// Digit strings longer than 11 characters count as milliseconds and shorter ones
				// as seconds, so a 10-digit value is multiplied by 1000 and a 13-digit one is used
				// as it is.
				time = new Date(sdate.trim().length() > 11 ? t : t * 1000);
			} else {
				time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(sdate);
			}
		} catch (ParseException e) {
			// Text that fits neither form comes back unchanged.
			return sdate;
		}
		long diff = System.currentTimeMillis() - time.getTime();
		long minutes = diff / 60000;
		// A time in the future gives a negative difference and also shows as 刚刚.
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		// Days are whole 24-hour spans, not calendar days: 30 hours ago gives 1 and shows 昨天, and
		// 11 days falls through to the plain date.
		long days = minutes / (24 * 60);
		if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		} else if (days <= 10) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(time);
	}

	/**
	 * 空串、空白或"null"都算空
	 */
	public static boolean isEmptyJson(String str) {
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	/**
	 * UTF-8字符串的Base64(不换行)
	 */
	public static String toBase64String(String str) {
		if (str == null) {
			return "";
		}
		try {
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}
}
