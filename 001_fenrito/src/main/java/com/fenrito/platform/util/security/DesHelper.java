/*
 * Builds a DES key once per instance from the configured key text. It uses that key to encrypt
 * strings into uppercase hex and to decrypt such hex back into text. Both directions convert text
 * to bytes as UTF-8 and create a new Cipher on every call, so only the key is kept between calls.
 * Configuration, key, format and cipher errors are all reported as PlatformException.
 */
package com.fenrito.platform.util.security;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密（DES/ECB/PKCS5Padding），密钥取配置项 system.security.des.key，密文为十六进制大写字符串
 */
public class DesHelper {

	/** 密钥配置项 */
	public static final String DES_KEY_CONFIG = "system.security.des.key";

	private final SecretKey key;

	public DesHelper() {
		String text = Configuration.getProperty(DES_KEY_CONFIG, null);
		if (StringUtils.isEmpty(text)) {
			throw new PlatformException("没有配置DES密钥[" + DES_KEY_CONFIG + "]");
		}
		try {
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			// DESKeySpec reads only the first 8 bytes, so longer key text is accepted but bytes
			// after the eighth do not change the key; shorter text is rejected here.
			if (bytes.length < 8) {
				throw new PlatformException("DES密钥[" + DES_KEY_CONFIG + "]不能少于8个字节");
			}
			this.key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(bytes));
		} catch (GeneralSecurityException e) {
			throw new PlatformException("DES密钥无效:" + e.getMessage(), e);
		}
	}

	/**
	 * 加密，null 返回 null
	 */
	public String encryptString(String text) {
		if (text == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] bytes = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder buffer = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// Each byte becomes two uppercase hex digits, high nibble first. The mask after
				// the shift drops the sign bits, so byte -1 gives "FF" and byte 10 gives "0A".
				buffer.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
						.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
			}
			return buffer.toString();
		} catch (GeneralSecurityException e) {
			throw new PlatformException("DES加密出错:" + e.getMessage(), e);
		}
	}

	/**
	 * 解密十六进制密文，null 返回 null
	 */
	public String decryptString(String text) {
		if (text == null) {
			return null;
		}
		// An odd number of digits cannot form whole bytes, so such text is rejected before any
		// parsing.
		if (text.length() % 2 != 0) {
			throw new PlatformException("DES密文长度不正确");
		}
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(text.charAt(2 * i), 16);
			int low = Character.digit(text.charAt(2 * i + 1), 16);
			// Character.digit returns -1 for a character that is not hex; both cases are accepted,
			// so "ff" and "FF" decode to the same byte.
			if (high < 0 || low < 0) {
				throw new PlatformException("DES密文不是十六进制字符串");
			}
			// For example, "A3" gives high 10 and low 3, so (10 << 4) + 3 = 163, which is stored
			// as byte -93.
			bytes[i] = (byte) ((high << 4) + low);
		}
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			// A wrong key or altered text normally fails the padding check, and that failure is
			// reported as a PlatformException.
			return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new PlatformException("DES解密出错:" + e.getMessage(), e);
		}
	}
}
