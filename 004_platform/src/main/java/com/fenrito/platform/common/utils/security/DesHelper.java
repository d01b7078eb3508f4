/*
 * The outer and nested helpers share one byte-array key. Every failure, including a null argument
 * or a bad ciphertext, is rethrown as BaseException with the original cause, so callers see a
 * single exception type.
 */
package com.fenrito.platform.common.utils.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.fenrito.platform.common.base.BaseException;

/**
 * DES 加解密（可逆，用于保存需要还原的密码，如数据源密码）。
 * 本类为 DES/ECB/PKCS5Padding；DesNetHelper 为与 .NET DESCryptoServiceProvider 默认方式一致的 DES/CBC（IV 同密钥）。
 * 密文为 Base64。
 */
public class DesHelper {

	/**
	 * 平台密钥（取前 8 字节）
	 */
	private static final byte[] KEY = "Fenrito!".getBytes(StandardCharsets.UTF_8);

	/**
	 * 加密
	 * @param data 明文
	 * @param urlSafe 为 true 时使用 URL 安全的 Base64 字符（- 和 _）
	 * @return 密文
	 */
	public String encryptString(String data, boolean urlSafe) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DES"));
			byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
			// Only the alphabet differs between the two encoders; both keep the '=' padding, and
			// decryptString accepts either form.
			return urlSafe ? Base64.getUrlEncoder().encodeToString(encrypted) : Base64.getEncoder().encodeToString(encrypted);
		} catch (Exception e) {
			throw new BaseException("DES加密失败", e);
		}
	}

	/**
	 * 解密（接受普通或 URL 安全的 Base64 密文）
	 * @param data 密文
	 * @return 明文
	 */
	public String decryptString(String data) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DES"));
			// Mapping - and _ back to + and / lets one decoder handle both alphabets; the MIME
			// decoder also skips line breaks and other characters outside the alphabet.
			byte[] encrypted = Base64.getMimeDecoder().decode(data.replace('-', '+').replace('_', '/'));
			// doFinal throws BadPaddingException when the key does not match or the bytes were
			// altered, and that becomes the BaseException below.
			return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new BaseException("DES解密失败", e);
		}
	}

	/**
	 * 与 .NET 默认 DES（CBC，PKCS7 填充，IV 与密钥相同）兼容的加解密
	 */
	public static class DesNetHelper {

		private DesNetHelper() {
		}

		public static String encryptString(String data) {
			try {
				Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				// The same key bytes serve as the CBC IV, as this format expects; PKCS5Padding on
				// DES produces the same bytes as PKCS7.
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DES"), new IvParameterSpec(KEY));
				return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
			} catch (Exception e) {
				throw new BaseException("DES(.NET)加密失败", e);
			}
		}

		public static String decryptString(String data) {
			try {
				Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DES"), new IvParameterSpec(KEY));
				// Unlike the outer decryptString, this method does not map - and _ back, so its
				// input must use the standard Base64 alphabet.
				return new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
			} catch (Exception e) {
				throw new BaseException("DES(.NET)解密失败", e);
			}
		}
	}
}
