/*
 * Number-formatting helpers that turn numeric strings into DecimalFormat text. When limits are
 * given, out-of-limit values are wrapped in HTML_OVER_STANDARD_FORMAT, a red font tag by default.
 * The four- and five-argument format methods build a pattern with getFormat, then choose a plain
 * or highlighting path depending on which limits are non-empty. Parse errors are swallowed
 * throughout: bad values give "", bad limits fall back to 0.0, and formatDouble gives 0.
 */
package com.fenrito.mobile.server.util;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.resources.Configuration;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 
 * 小数点数据格式化工具类
 * 
 */
public class DecimalUtils {

	private static String HTML_OVER_STANDARD_FORMAT = Configuration.getProperty("wrw.data.over.strand.html",
			"<font color=\"red\">%1$s</font>");

	private static String DEFAULT_DATA_FORMAT = "#0.000";

	/**
	 * 格式化字符串
	 * 
	 * @param values
	 * @return
	 */
	public static String format(String values, String format) {
		// Empty or unparsable input, or an invalid pattern, returns "" because every exception is
		// caught.
		String result = "";
		double dvalue = 0.00d;
		try {
			if (!StringUtils.isEmpty(values)) {
				dvalue = Double.valueOf(values);
				result = format(dvalue, format);
			}

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 格式化字符串
	 * 
	 * @param values
	 * @return
	 */
	public static String format(double values, String format) {
		DecimalFormat df = new DecimalFormat(format);
		return df.format(values);
	}

	/**
	 * 超过标准值，格式化为HTML
	 * 
	 * @param values
	 * @return String
	 */
	public static String formatHTML(String values, String format, String standard, boolean flag) {
		double maxvalue = 0.0;
		try {
			// An unparsable standard becomes 0.0, so with flag true every value of 0 or more is
			// highlighted.
			maxvalue = Double.valueOf(standard);
		} catch (Exception e) {
		}
		return formatHTML(values, format, maxvalue, flag);
	}

	/**
	 * 超过标准值，格式化为HTML
	 * 
	 * @param values
	 * @return String
	 */
	public static String formatHTML(String values, String format, String maxValue, String minValue) {
		double maxvalue = 0.0;
		double minvalue = 0.0;
		try {
			// If maxValue fails to parse, minValue is never parsed and both stay 0.0.
			maxvalue = Double.valueOf(maxValue);
			minvalue = Double.valueOf(minValue);
		} catch (Exception e) {
		}

		return formatHTML(values, format, maxvalue, minvalue);
	}

	/**
	 * 超过标准值，格式化为HTML
	 * 
	 * @param values
	 * @return String
	 */
	public static String formatHTML(String values, String format, double standard, boolean flag) {
		String result = "";
		double dvalue = 0.00d;
		double standardvalue = 0.00d;
		try {
			if (!StringUtils.isEmpty(values)) {
				dvalue = Double.valueOf(values);
				standardvalue = Double.valueOf(standard);
				result = format(dvalue, format);
				// With flag true, values at or above the limit are highlighted; with flag false,
				// values at or below it are.
				if (flag) {
					if (dvalue >= standardvalue) {
						result = String.format(HTML_OVER_STANDARD_FORMAT, result);
					}
				} else {
					if (dvalue <= standardvalue) {
						result = String.format(HTML_OVER_STANDARD_FORMAT, result);
					}
				}
			}

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 超过标准值，格式化为HTML
	 * 
	 * @param values
	 * @return String
	 */
	public static String formatHTML(String values, String format, double maxValue, double minValue) {
		String result = "";
		double dvalue = 0.00d;
		double maxvalue = 0.00d;
		double minvalue = 0.00d;
		try {
			if (!StringUtils.isEmpty(values)) {
				dvalue = Double.valueOf(values);
				maxvalue = Double.valueOf(maxValue);
				minvalue = Double.valueOf(minvalue);
				result = format(dvalue, format);

				// Values exactly at either limit count as out of range.
				if (dvalue >= maxvalue || dvalue <= minValue) {
					result = String.format(HTML_OVER_STANDARD_FORMAT, result);
				}
			}

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 格式化字符串
	 * 
	 * @param values
	 * @param totalNumber
	 *            总长度
	 * @param precisionNumber
	 *            精度
	 * @param standard
	 *            标准值
	 * @return
	 */
	public static String format(String values, int totalNumber, int precisionNumber, String standard) {
		String foramt = getFormat(totalNumber, precisionNumber);
		// A blank standard gives plain formatting; otherwise values at or above the standard are
		// highlighted. For example, "3.1213" with 5 and 3 uses the pattern "#0.000", formats to
		// "3.121", and is wrapped because 3.1213 >= 3.11.
		return StringUtils.isEmpty(standard) ? format(values, foramt) : formatHTML(values, foramt, standard, true);
	}

	/**
	 * 格式化字符串
	 * 
	 * @param values
	 * @param totalNumber
	 *            总长度
	 * @param precisionNumber
	 *            精度
	 * @param maxValue
	 *            最大值
	 * @param minValue
	 *            最小值
	 * @return
	 */
	public static String format(String values, int totalNumber, int precisionNumber, String maxValue, String minValue) {
		String format = getFormat(totalNumber, precisionNumber);
		String value = "";
		// With neither limit the text is plain, and with both the range check applies. With only
		// one, it acts as an upper bound (isMax true) or a lower bound (isMax false).
		if (StringUtils.isEmpty(maxValue) && StringUtils.isEmpty(minValue)) {
			value = format(values, format);
		} else if (!StringUtils.isEmpty(maxValue) && !StringUtils.isEmpty(minValue)) {
			value = formatHTML(values, format, maxValue, minValue);
		} else {
			boolean isMax = !StringUtils.isEmpty(maxValue);
			if (isMax) {
				value = formatHTML(values, format, maxValue, isMax);
			} else {
				value = formatHTML(values, format, minValue, isMax);
			}
		}
		return value;
	}

	/**
	 * 根据总长度和精度生成格式化模板
	 * 
	 * @param totalNumber
	 * @param precisionNumber
	 * @return
	 */
	public static String getFormat(int totalNumber, int precisionNumber) {
		String format = DEFAULT_DATA_FORMAT;
		// Needs a positive total greater than the precision, otherwise "#0.000" is used. The
		// integer part is '#' digits ending in one '0', so zero prints as "0". For example, 5 and
		// 3 give "#0.000", and 3 and 0 give "##0" with no decimal point.
		if (totalNumber > 0 && totalNumber > precisionNumber) {
			int indexN = totalNumber - precisionNumber;
			StringBuffer part = new StringBuffer();
			StringBuffer part1 = new StringBuffer();

			for (int i = 0; i < precisionNumber; i++) {
				part1.append("0");
			}

			for (int j = 0; j < indexN; j++) {
				if (j == (indexN - 1)) {
					part.append("0");
				} else {
					part.append("#");
				}
			}

			format = part.toString();
			if (!StringUtils.isEmpty(part1.toString())) {
				format = format + "." + part1.toString();
			}

		}
		return format;
	}

	/**
	 * 转换为double，无法转换时返回0
	 * 
	 * @param object
	 * @return
	 */
	public static double formatDouble(Object object) {
		double value = 0.0;
		// Null, empty and unparsable input all return 0.0.
		if (object == null || StringUtils.isEmpty(object.toString())) {
			return value;
		}

		try {
			value = Double.valueOf(object.toString());
		} catch (Exception e) {
		}

		return value;
	}

	/**
	 * 求平均值
	 * 
	 * @param doubs
	 * @return
	 */
	public static double formatAvgDoubleList(List<Double> doubs) {
		double value = 0.0;

		// An empty list returns 0.0 instead of dividing by zero.
		if (!BeanUtils.emptyCollection(doubs)) {
			for (Double tmpDouble : doubs) {
				value += tmpDouble;
			}
			value = value / doubs.size();
		}

		return value;
	}

	public static void main(String[] args) {

		// Demonstration output. "XXXX:#" splits into 1 part because String.split drops trailing
		// empty strings.
		System.out.println("XXXX:#".split("#").length);
		System.out.println("XXXX:" + format("3.1123", "##.00"));
		System.out.println("XXXX:" + format("3.1213", 5, 3, "3.11"));

	}

}
