/*
 * Computes a lowercase hex digest of a string's UTF-8 bytes with a named JDK algorithm. The name
 * is only checked when a digest is taken.
 */
package com.fenrito.platform.common.utils.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <p>
 * 类说明：消息摘要（MD5、SHA-1、SHA-256 等 JDK 支持的算法），字符串按 UTF-8 取字节
 * </p>
 */
public class MessageDigestHelper {

	/** 摘要算法名 */
	private final String algorithm;

	/**
	 * @param algorithm
	 *            JDK MessageDigest 算法名，如 MD5
	 */
	public MessageDigestHelper(String algorithm) {
		this.algorithm = algorithm;
	}

	/**
	 * 摘要的十六进制小写字符串，null 返回 null
	 */
	public String getHexStringDigest(String text) {
		if (text == null) {
			return null;
		}
		byte[] digest;
		try {
			// A new MessageDigest is obtained on each call, so one helper can be shared across
			// threads. An unknown algorithm name fails here as IllegalArgumentException, not in
			// the constructor.
			digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("不支持的摘要算法[" + algorithm + "]", e);
		}
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			// Each byte gives two hex digits, high nibble first. Masking with 0xF drops sign
			// extension, so byte -1 gives "ff" and byte 10 gives "0a".
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
