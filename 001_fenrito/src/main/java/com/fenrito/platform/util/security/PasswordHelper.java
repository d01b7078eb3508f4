/*
 * Turns a password into its stored form according to an encryption type name, and back again where
 * the type allows it. CLEAR_TEXT passes the text through unchanged, MD5 gives a hex digest through
 * MessageDigestHelper, and DES uses DesHelper with the configured key. Any other name, including
 * null, throws.
 */
package com.fenrito.platform.util.security;

import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;

/**
 * 密码加密：按加密类型（CLEAR_TEXT 不加密、MD5、DES）处理，缺省类型取配置项 system.password.encrypt.type（缺省MD5）
 */
public abstract class PasswordHelper {

	/** 不加密 */
	public static final String CLEAR_TEXT = "CLEAR_TEXT";

	public static final String MD5 = "MD5";

	public static final String DES = "DES";

	/** 全局加密类型配置 */
	public static final String SYSTEM_ENCRYPT_CONFIG = "system.password.encrypt.type";

	/**
	 * 按系统配置的加密类型加密
	 */
	public static String encryptString(String password) {
		return encryptString(password, Configuration.getProperty(SYSTEM_ENCRYPT_CONFIG, MD5));
	}

	/**
	 * 按指定的加密类型加密
	 */
	public static String encryptString(String password, String type) {
		if (CLEAR_TEXT.equals(type)) {
			return password;
		} else if (MD5.equals(type)) {
			return new MessageDigestHelper(MD5).getHexStringDigest(password);
		} else if (DES.equals(type)) {
			// Builds a new DesHelper, and therefore a new key, on every call.
			return new DesHelper().encryptString(password);
		}
		throw new PlatformException("未知的加密类型[" + type + "]!");
	}

	/**
	 * 按指定的加密类型解密（MD5不可解密）
	 */
	public static String dencryptString(String password, String type) {
		if (CLEAR_TEXT.equals(type)) {
			return password;
		} else if (DES.equals(type)) {
			return new DesHelper().decryptString(password);
		} else if (MD5.equals(type)) {
			// A digest is one-way, so asking to reverse an MD5 value is an error instead of
			// returning the stored value.
			throw new PlatformException("MD5加密的密码不能解密!");
		}
		throw new PlatformException("未知的加密类型[" + type + "]!");
	}
}
