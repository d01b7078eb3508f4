/*
 * Lists the four mobile client kinds and offers static tests that turn a type string into a
 * constant with valueOf and compare it. The string must spell a constant name exactly, in upper
 * case. A failed parse is logged through SysLog and counts as a miss, except in isAndroidPhone,
 * which treats an empty or unparsable string as an Android phone.
 */
package com.fenrito.platform.mobile.server;

import com.fenrito.component.log.syslog.SysLog;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * 描述 ：定义移动终端类型枚举。
 * </p>
 */
public enum MobileClientType {
	/**
	 * 安卓手机设备。
	 **/
	ANDROID_PHONE,
	/**
	 * 安卓平板设备。
	 **/
	ANDROID_PAD,
	/**
	 * iphone设备。
	 **/
	IPHONE,
	/**
	 * ipad设备。
	 **/
	IPAD;

	/**
	 * 判断clientType是否是指定的移动终端类型。
	 * 
	 * @param clientType
	 *            客户端类型字符串。
	 * @return 是指定的移动终端类型返回真，否则返回假。
	 */
	public static boolean isAndroidPhone(String clientType) {
		// Null or empty input defaults to an Android phone.
		if (StringUtils.isEmpty(clientType)) {
			return true;
		}
		try {
			MobileClientType type = MobileClientType.valueOf(clientType);
			return type == ANDROID_PHONE;
		} catch (Exception ex) {
			SysLog.error(MobileClientType.class, ex.getMessage());
			// For example, "iphone" in lower case fails valueOf and is still reported as an
			// Android phone here.
			return true;
		}
	}

	/**
	 * 判断clientType是否是指定的移动终端类型。
	 * 
	 * @param clientType
	 *            客户端类型字符串。
	 * @return 是指定的移动终端类型返回真，否则返回假。
	 */
	public static boolean isAndroidPad(String clientType) {
		try {
			// valueOf throws NullPointerException on null and IllegalArgumentException on an
			// unknown name. Both are caught below and give false.
			MobileClientType type = MobileClientType.valueOf(clientType);
			return type == ANDROID_PAD;
		} catch (Exception ex) {
			SysLog.error(MobileClientType.class, ex.getMessage());
			return false;
		}
	}

	/**
	 * 判断clientType是否是指定的移动终端类型。
	 * 
	 * @param clientType
	 *            客户端类型字符串。
	 * @return 是指定的移动终端类型返回真，否则返回假。
	 */
	public static boolean isIpad(String clientType) {
		try {
			MobileClientType type = MobileClientType.valueOf(clientType);
			return type == IPAD;
		} catch (Exception ex) {
			SysLog.error(MobileClientType.class, ex.getMessage());
			return false;
		}
	}

	/**
	 * 判断clientType是否是指定的移动终端类型。
	 * 
	 * @param clientType
	 *            客户端类型字符串。
	 * @return 是指定的移动终端类型返回真，否则返回假。
	 */
	public static boolean isIphone(String clientType) {
		try {
			MobileClientType type = MobileClientType.valueOf(clientType);
			return type == IPHONE;
		} catch (Exception ex) {
			SysLog.error(MobileClientType.class, ex.getMessage());
			return false;
		}
	}

	/**
	 * 判断clientType是否是ios的移动终端类型。
	 * 
	 * @param clientType
	 *            客户端类型字符串。
	 * @return 是指定的移动终端类型返回真，否则返回假。
	 */
	public static boolean isIosClient(String clientType) {
		try {
			MobileClientType type = MobileClientType.valueOf(clientType);
			// True for either Apple kind. Android kinds and unparsable strings give false.
			return type == IPHONE || type == IPAD;
		} catch (Exception ex) {
			SysLog.error(MobileClientType.class, ex.getMessage());
			return false;
		}
	}
}
