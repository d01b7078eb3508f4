package com.fenrito.platform.common.utils.security.aes;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 前端提交数据的 AES 解密（AES/ECB/PKCS5Padding，128 位密钥，密文为 Base64）。
 * 前端以同一密钥加密：密码等先 Base64 编码再 AES 加密。
 */
public class AESHelper {

  /**
   * 与前端约定的密钥（16 字节）
   */
  private static final String KEY = "FenritoPlatform!";

  private AESHelper() {
  }

  /**
   * 解密
   * @param data Base64 形式的密文
   * @return 明文
   * @throws Exception 密文格式或密钥不符
   */
  public static String decrypt(String data) throws Exception {
    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
    byte[] plain = cipher.doFinal(java.util.Base64.getMimeDecoder().decode(data));
    return new String(plain, StandardCharsets.UTF_8);
  }
}
