/*
 * Turns a password into its stored form according to a named algorithm type, and reverses the
 * types that can be reversed. The one-argument encryptString reads the type from configuration and
 * delegates to the two-argument form. That form dispatches on an exact string match to the shared
 * MD5, DES and SM4 helper instances or to the static Md5Helper and DesNetHelper routines.
 * Unrecognized types are logged and rejected with a BaseException.
 */
package com.fenrito.platform.common.utils.security;

import com.fenrito.platform.common.base.BaseException;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.security.sm4.SM4Helper;

/**
 * 密码加密
 * 
 */
public abstract class PasswordHelper {

	private static final MessageDigestHelper MD5_HELPER = new MessageDigestHelper("MD5");
	private static final DesHelper DES_HELPER = new DesHelper();
	private static final SM4Helper SM4_HELPER = new SM4Helper();

	/** 不加密 */
	public static final String CLEAR_TEXT = "CLEAR_TEXT";

	/** 全局加密类型配置 */
	public static final String SYSTEM_ENCRYPT_CONFIG = "system.password.encrypt.type";

	public static final String MD5 = "MD5";
	public static final String DES_NET = "DES_NET";
	public static final String DES = "DES";

	public static final String MD5_DES_MD5 = "MD5_DES_MD5";

    public static final String SM4 = "SM4";


    /**
	 * 加密
	 * @param password 待加密的字符串
	 * @return 加密后的字符串
     */
	public static String encryptString(String password){
        // When the configuration key is absent, MD5 is the fallback, so the default stored form is
        // Md5Helper's output.
        String config = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.savecheck.login.algorithm", MD5);
        return encryptString(password, config);
	}

	/**
	 * 加密
	 * @param password 待加密的字符串
	 * @param type 加密类型
     * @return 加密后的字符串
	 */
	public static String encryptString(String password, String type) {
		// Each branch calls equals on the constant, so a null type matches none of them and ends
		// in the unknown-type exception.
		if(CLEAR_TEXT.equals(type)) {
			return password;
		} else if(MD5.equals(type)) {
			return Md5Helper.encryptString(password);
		} else if(DES.equals(type)) {
			return DES_HELPER.encryptString(password,false);
		} else if(SM4.equals(type)){
            return SM4_HELPER.encryptData_CBC(password);
        } else if(DES_NET.equals(type)) {
		    return DesHelper.DesNetHelper.encryptString(password);
		} else if(MD5_DES_MD5.equals(type)) {
			// Three stages: a hex digest of the password, DES_NET encryption of that hex text,
			// then a hex digest of the ciphertext. The result is therefore a digest and cannot be
			// decrypted.
			String md5String = MD5_HELPER.getHexStringDigest(password);
			String desString = DesHelper.DesNetHelper.encryptString(md5String);
			return MD5_HELPER.getHexStringDigest(desString);
		} else {
			LoggerUtil.error(PasswordHelper.class, "未知的加密类型[{}]!", type);
			throw new BaseException("未知的加密类型[" + type + "]!");
		}
	}
	
	/**
	 * 解密
	 * @param password 待解密的字符串
	 * @param type 加密类型
     * @return 解密后的字符串
	 */
	public static String dencryptString(String password, String type) {
		// Only CLEAR_TEXT, DES and DES_NET are reversed here. SM4 has no branch, so, like any
		// other unlisted type, it reaches the final exception.
		if(CLEAR_TEXT.equals(type)) {
			return password;
		} else if(MD5.equals(type)) {
			// MD5不可逆
			LoggerUtil.error(PasswordHelper.class, "MD5加密方式不可逆，解密失败!");
			throw new BaseException("MD5加密方式不可逆，解密失败!");
		} else if(DES.equals(type)) {
			return DES_HELPER.decryptString(password);
		} else if(DES_NET.equals(type)) {
			return DesHelper.DesNetHelper.decryptString(password);
		} else if(MD5_DES_MD5.equals(type)) {
			// MD5不可逆
			LoggerUtil.error(PasswordHelper.class, "MD5_DES_MD5加密方式不可逆，解密失败!");
			throw new BaseException("MD5_DES_MD5加密方式不可逆，解密失败!");
		} else {
			LoggerUtil.error(PasswordHelper.class, "未知的加密类型[" + type + "]，解密失败!");
			throw new BaseException("未知的加密类型[" + type + "]，解密失败!");
		}
	}


	/**
	 * Round-trips a sample value through DES and prints the ciphertext and the restored text.
	 */
	public static void main(String[] args) {
		String enc = encryptString("example2018", DES);
		System.out.println("加密后：" + enc);
		System.out.println("还原后：" + dencryptString(enc, DES));
	}
}
