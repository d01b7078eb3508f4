/*
 * Computes an HMAC-MD5 of the data under the given key, with both taken as UTF-8 bytes, and
 * returns the result as lowercase hex. A null key or null data is treated as empty text.
 */
package com.fenrito.platform.util.security;

import com.fenrito.platform.util.exception.PlatformException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-MD5摘要（USB Key登录时校验密钥），结果为十六进制小写字符串
 */
public class HmacMD5 {

	/**
	 * @param key 密钥（如Key产生的随机数）
	 * @param data 待摘要的数据（如用户密码）
	 * @return 摘要的十六进制字符串
	 */
	public String generateDigest(String key, String data) {
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec((key == null ? "" : key).getBytes(StandardCharsets.UTF_8), "HmacMD5"));
			byte[] bytes = mac.doFinal((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
			StringBuilder buffer = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// The 16-byte MAC becomes 32 lowercase hex digits, two per byte, high nibble
				// first, with leading zeros kept, so byte 5 gives "05".
				buffer.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return buffer.toString();
		} catch (GeneralSecurityException e) {
			throw new PlatformException("生成HMAC-MD5摘要出错:" + e.getMessage(), e);
		}
	}
}
