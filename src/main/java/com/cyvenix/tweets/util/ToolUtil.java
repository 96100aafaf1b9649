/*
 * Regex checks that must match the whole string, for phone numbers and web URLs; each call
 * compiles its pattern anew.
 */
package com.cyvenix.tweets.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ToolUtil {
	/**
	 * 匹配 固定电话
	 *
	 * @param address
	 * @return
	 */
	public static boolean isTelPhone(String address) {
		// Needs a digit and a hyphen, then at least one character and a digit: 010-12345678
		// passes, while 1-2 and 12345678 fail.
		String regex = ".*[0-9]-.*.[0-9].*";
		Pattern p = Pattern.compile(regex);
		Matcher matcher =p.matcher(address);
		return matcher.matches();
	}

	/**
	 * 匹配 手机号码
	 *
	 * @param address
	 * @return
	 */
	public static boolean isMoblePhone(String address) {
		// Exactly 11 digits, a 1 then 3, 4, 5, 7 or 8: 13812345678 passes, 16812345678 fails.
		String regex = "[1][34578]\\d{9}";
		Pattern p = Pattern.compile(regex);
		Matcher matcher =p.matcher(address);
		return matcher.matches();
	}

	/**
	 * 匹配 网页url
	 *
	 * @param address
	 * @return
	 */
	public static boolean isWebUrl(String address) {
		String regex = "^((https|http|ftp|rtsp|mms)://).*[0-9a-zA-Z]\\.[0-9a-zA-Z].*";
		Pattern p = Pattern.compile(regex);
		Matcher matcher =p.matcher(address);
		return matcher.matches();
	}
}
