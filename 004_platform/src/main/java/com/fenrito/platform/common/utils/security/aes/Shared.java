/*
 * Package-private constants: a 64-character alphabet and the '=' padding character.
 */
package com.fenrito.platform.common.utils.security.aes;

/**
 * 字典表
 */
class Shared {
  static String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
  static char pad = '=';
}
