/*
 * Extends the common digest helper with a Base64 form of the digest. It uses the algorithm name
 * passed in, MD5 by default, and looks that algorithm up through MessageDigest directly.
 */
package com.fenrito.platform.util.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * 消息摘要（缺省MD5），结果为十六进制小写或Base64字符串（字符串按UTF-8取字节）
 */
public class MessageDigestHelper extends com.fenrito.platform.common.utils.security.MessageDigestHelper {

	/**
	 * Kept here as well as passed to the parent, because the Base64 method looks the algorithm up
	 * again on every call.
	 */
	private final String algorithm;

	public MessageDigestHelper() {
		this("MD5");
	}

	public MessageDigestHelper(String algorithm) {
		super(algorithm);
		this.algorithm = algorithm;
	}

	/**
	 * 摘要的Base64字符串，null 返回 null
	 */
	public String getBase64StringDigest(String text) {
		if (text == null) {
			return null;
		}
		try {
			return Base64.getEncoder().encodeToString(
					MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm is reported here as IllegalArgumentException, not as
			// PlatformException.
			throw new IllegalArgumentException("不支持的摘要算法[" + algorithm + "]", e);
		}
	}
}
