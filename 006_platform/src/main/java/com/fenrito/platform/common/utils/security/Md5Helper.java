/*
 * Hashes text with MD5 through a shared MessageDigestHelper, giving 32 lowercase hex digits, or
 * null for null input.
 */
package com.fenrito.platform.common.utils.security;

/**
 * <p>
 * 类说明：MD5 摘要，结果为 32 位十六进制小写字符串（UTF-8 取字节）
 * </p>
 */
public final class Md5Helper {

	private static final MessageDigestHelper MD5 = new MessageDigestHelper("MD5");

	private Md5Helper() {
	}

	public static String encryptString(String text) {
		return MD5.getHexStringDigest(text);
	}
}
