/*
 * Signs bytes with a private key and checks Base64 signatures against a public key, both using
 * SHA1withRSA. Signing turns key or engine errors into PlatformException. Verifying answers false
 * for null input or for a signature that is not valid Base64.
 */
package com.fenrito.platform.util.security;

import com.fenrito.platform.util.exception.PlatformException;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;

/**
 * RSA签名与验签（SHA1withRSA），签名为Base64字符串
 */
public class RsaHelper {

	private static final String ALGORITHM = "SHA1withRSA";

	/**
	 * 用私钥对数据签名
	 */
	public String signBase64String(byte[] data, PrivateKey privateKey) {
		try {
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initSign(privateKey);
			signature.update(data);
			return Base64.getEncoder().encodeToString(signature.sign());
		} catch (GeneralSecurityException e) {
			throw new PlatformException("RSA签名出错:" + e.getMessage(), e);
		}
	}

	/**
	 * 用公钥验证数据（按平台缺省字符集取字节，与签名方一致）的Base64签名
	 */
	public boolean verifyBase64Sign(String sign, String data, PublicKey publicKey) {
		if (sign == null || data == null) {
			return false;
		}
		try {
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initVerify(publicKey);
			// getBytes() uses the platform default charset, so signer and verifier must run with
			// the same charset or valid signatures will fail.
			signature.update(data.getBytes());
			return signature.verify(Base64.getDecoder().decode(sign));
		} catch (IllegalArgumentException e) {
			return false;
		} catch (GeneralSecurityException e) {
			throw new PlatformException("RSA验签出错:" + e.getMessage(), e);
		}
	}
}
