/*
 * Converts Chinese text to pinyin through pinyin4j, one character at a time. Both public methods
 * call one private converter, which keeps either the first full reading of each character or only
 * that reading's first letter. Every other character is copied through unchanged.
 */
package com.fenrito.platform.common.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * <p>
 * 类说明：汉字转拼音（pinyin4j）。多音字取第一个读音，非汉字字符原样保留，null 返回空串。
 * </p>
 */
public final class PinYinHelper {

	private PinYinHelper() {
	}

	/**
	 * 拼音首字母缩写（大写），如 "张三" -> "ZS"
	 */
	public static String getFIRSTLETTER(String chinese) {
		return convert(chinese, true).toUpperCase();
	}

	/**
	 * 全拼（小写，无声调），如 "张三" -> "zhangsan"
	 */
	public static String getFullLetter(String chinese) {
		return convert(chinese, false);
	}

	private static String convert(String chinese, boolean firstLetterOnly) {
		if (chinese == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// Output is lowercase with no tone marks, and ü is written as v.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String[] pinyins = null;
			// Only chars in the basic CJK range U+4E00 to U+9FA5 are looked up. Letters, digits,
			// punctuation and surrogate halves go to the else branch and are appended as they are.
			if (Character.toString(c).matches("[\\u4E00-\\u9FA5]")) {
				try {
					pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					pinyins = null;
				}
			}
			if (pinyins != null && pinyins.length > 0) {
				// A character with several readings takes its first one. With firstLetterOnly,
				// "zhang" gives "z". getFIRSTLETTER then upper-cases the whole result, so Latin
				// letters copied through become uppercase as well.
				sb.append(firstLetterOnly ? pinyins[0].substring(0, 1) : pinyins[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
