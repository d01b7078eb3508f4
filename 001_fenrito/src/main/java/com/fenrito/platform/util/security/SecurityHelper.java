/*
 * Provides static helpers that read a private key from a JKS keystore file and an X.509
 * certificate from a file, closing the stream in finally. Loading a key reports every problem as
 * PlatformException. Loading a certificate answers null for any problem.
 */
package com.fenrito.platform.util.security;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * 密钥库和证书加载
 */
public final class SecurityHelper {

	private SecurityHelper() {
	}

	/**
	 * 从JKS密钥库加载私钥
	 * 
	 * @param keystorePath 密钥库文件路径
	 * @param alias 私钥别名
	 * @param password 密钥库及私钥密码
	 */
	public static PrivateKey loadPrivateKey(String keystorePath, String alias, String password) {
		InputStream is = null;
		try {
			is = new FileInputStream(keystorePath);
			KeyStore store = KeyStore.getInstance("JKS");
			// The same password unlocks both the keystore and the key; a null password becomes an
			// empty char array.
			char[] pass = password == null ? new char[0] : password.toCharArray();
			store.load(is, pass);
			// A non-private key stored under the alias fails this cast, and the general catch
			// below turns that failure into a PlatformException.
			PrivateKey key = (PrivateKey) store.getKey(alias, pass);
			if (key == null) {
				throw new PlatformException("密钥库[" + keystorePath + "]中没有别名为[" + alias + "]的私钥");
			}
			return key;
		} catch (PlatformException e) {
			// Rethrown unchanged so the missing-alias message is not wrapped again by the general
			// catch below.
			throw e;
		} catch (Exception e) {
			throw new PlatformException("加载私钥出错:" + e.getMessage(), e);
		} finally {
			CloseUtils.close(is);
		}
	}

	/**
	 * 加载X.509证书文件，文件不存在或无法解析时返回null
	 */
	public static Certificate loadCertificate(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		InputStream is = null;
		try {
			is = new FileInputStream(path);
			return CertificateFactory.getInstance("X.509").generateCertificate(is);
		} catch (Exception e) {
			return null;
		} finally {
			CloseUtils.close(is);
		}
	}
}
