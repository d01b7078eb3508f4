/*
 * Decodes Base64 text to a UTF-8 string by feeding each character's position in Shared.chars into
 * a bit accumulator and emitting a byte whenever eight bits are available.
 */
package com.fenrito.platform.common.utils.security.aes;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Base64 解码（字典表见 Shared），结果按 UTF-8 转为字符串；忽略字典外的字符（如换行）。
 */
public class Base64 {

  /**
   * 解码
   * @param data Base64 字符串
   * @return 解码后的字符串
   */
  public static String decode(String data) {
    ByteArrayOutputStream out = new ByteArrayOutputStream(data.length() * 3 / 4);
    int buffer = 0;
    int bits = 0;
    for (int i = 0; i < data.length(); i++) {
      char c = data.charAt(i);
      if (c == Shared.pad) {
        break;
      }
      int value = Shared.chars.indexOf(c);
      if (value < 0) {
        continue;
      }
      buffer = (buffer << 6) | value;
      bits += 6;
      // Each character adds 6 bits, so four characters yield 3 bytes: bits goes 6, then 12 to 4,
      // 10 to 2 and 8 to 0, writing a byte on the second, third and fourth character.
      if (bits >= 8) {
        bits -= 8;
        out.write((buffer >> bits) & 0xFF);
      }
    }
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }
}
