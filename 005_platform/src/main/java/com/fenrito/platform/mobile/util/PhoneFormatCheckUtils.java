/*
 * Checks whether a string is an 11-digit mainland mobile number.
 */
package com.fenrito.platform.mobile.util;

import java.util.regex.Pattern;

/**
 * 手机号码格式校验工具类
 */
public class PhoneFormatCheckUtils {

	/** 大陆手机号码：1开头，第二位3-9，共11位数字 */
	private static final Pattern CHINA_MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 是否为合法的手机号码
	 * @param phone 号码
	 * @return boolean
	 */
	public static boolean isPhoneLegal(String phone) {
		// Surrounding spaces are trimmed first, so " 13812345678 " passes; null returns false.
		return phone != null && CHINA_MOBILE.matcher(phone.trim()).matches();
	}
}
