/*
 * Builds HTML for printed forms by cutting text into fixed-size pieces and wrapping each piece in
 * a span of class short_line. The static block reads the line width, characters per line and span
 * template once from configuration. If a parse fails, reading stops there and the remaining fields
 * keep their initial values. convertDataString cuts text by a step the caller gives and pads to a
 * row count. printLineString cuts by FULL_LINE_CHAR_SIZE and renders each line through
 * LINE_FORMAT.
 */
package com.fenrito.mobile.server.util;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;

public class PrintStringUtils {

	private static int FULL_LINE_LENGTH = 2130;

	private static int FULL_LINE_CHAR_SIZE = 42;

	private static String LINE_FORMAT = "";

	static {
		try {
			FULL_LINE_LENGTH = Integer.valueOf(Configuration.getProperty("semop.print.line.length", "2150"));
			FULL_LINE_CHAR_SIZE = Integer.valueOf(Configuration.getProperty("semop.print.line.chart.size", "42"));
			// Arguments: %1$s is the width in px, %2$s the text and %3$s the left margin in px.
			LINE_FORMAT = Configuration.getProperty("semop.print.line.format",
					"<span style=\"width:%1$spx;margin-top: 25px;margin-left:%3$spx\" class=\"short_line\">%2$s</span>");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打印多行字符串
	 * 
	 * @param obj
	 * @param length
	 * @param step
	 * @param rowNum
	 * @return
	 * @throws PlatformException
	 */
	public static String convertDataString(Object obj, Integer length, Integer step, Integer rowNum) throws PlatformException {
		int tempRowNum = 0;
		if (obj == null)
			return "";

		StringBuffer sb = new StringBuffer();
		// obj must be a String. In the cutting loop, the first row gets eight &nbsp; of indent and
		// a span width of length minus 80.
		String str = (String) obj;

		// Longer text is cut so that the first row takes step-2 characters, the second step+2, and
		// later rows step each. With step 10 and 25 characters, the rows hold indexes 0-7, 8-19
		// and 20-24.
		if (str.length() > step) {
			for (int i = 0; i < str.length(); i += step) {
				tempRowNum++;
				try {
					if (i == 0) {
						int len = length - 80;
						sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<span style=\"width:" + len + "px;margin-top: 25px;\" class=\"short_line\">");
						sb.append(str.substring(i, step - 2));
					} else if (i == step) {
						sb.append("<span style=\"width:" + length + "px;margin-top: 25px;\" class=\"short_line\">");
						sb.append(str.substring(i - 2, Math.min(i + step, str.length())));
					} else if ((i + step) > str.length()) {

						sb.append("<span style=\"width:" + length + "px;margin-top: 25px;\" class=\"short_line\">");
						sb.append(str.substring(i, str.length()));
					} else {
						sb.append("<span style=\"width:" + length + "px;margin-top: 25px;\" class=\"short_line\">");
						sb.append(str.substring(i, i + step));
					}
				} catch (Exception e) {
					// A failed substring is printed and skipped, but the span already opened is
					// still closed below.
					e.printStackTrace();
				}

				sb.append("</span>");
			}
		} else {
			tempRowNum++;
			sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<span style=\"width:" + length + "px;margin-top: 25px;\" class=\"short_line\">");
			sb.append(str);
			sb.append("</span>");
		}
		// Adds empty spans until rowNum rows exist. Longer text is never cut down to rowNum.
		if (tempRowNum < rowNum) {
			for (int j = 0; j < (rowNum - tempRowNum); j++) {
				sb.append("<span style=\"width:" + length + "px;margin-top: 25px;\" class=\"short_line\">");
				sb.append("</span>");
			}
		}
		return sb.toString();
	}

	/**
	 * 打印行
	 * 
	 * @param content
	 * @param marginleft
	 * @param lines
	 * @return
	 * @throws Exception
	 */
	public static String printLineString(String content, Integer marginleft, Integer lines) throws Exception {
		StringBuffer contents = new StringBuffer();

		// Empty content returns "" even when lines asks for blank lines.
		if (!StringUtils.isEmpty(content)) {
			// Rounds up: 100 characters at 42 per line give 2, and since 84 < 100 the count
			// becomes 3 lines.
			int contentsline = content.length() / FULL_LINE_CHAR_SIZE;
			contentsline = (contentsline * FULL_LINE_CHAR_SIZE) < content.length() ? (contentsline + 1) : contentsline;
			// A lines value of 0 or below the needed count is replaced by that count. A larger
			// value adds "&nbsp;" lines at full width.
			lines = (lines == 0 || lines < contentsline) ? contentsline : lines;

			for (int i = 0; i < lines; i++) {
				int width = FULL_LINE_LENGTH;
				int left = 0;
				String message = "&nbsp;";

				if (i < contentsline) {
					int endIndex = (i + 1) * FULL_LINE_CHAR_SIZE;
					endIndex = endIndex > content.length() ? content.length() : endIndex;
					message = content.substring(i * FULL_LINE_CHAR_SIZE, endIndex);

					// Only the first line is narrowed by marginleft and shifted by the same
					// amount, so its right edge stays put. For example, 400 with a width of 2150
					// gives a width of 1750.
					if (marginleft != 0 && i == 0) {
						width = FULL_LINE_LENGTH - marginleft;
						left = marginleft;
					}
				}
				contents.append(String.format(LINE_FORMAT, width, message, left));
			}
		}
		return contents.toString();
	}

	public static void main(String[] args) {
		StringBuffer sb = new StringBuffer();

		sb.append("日同样一样品你说话是啊是一种类别在我的爱了新的在这方面前在家是啊是一种类别在我的爱了不起到我在我们就在这里在家了解自己动手中我想你的话是一种植业在此事我说了吗我想买你会了一下午睡了一个劲我说的你要我在是啊是一种了一下午睡了一个劲我说的你要我在是啊是一种种");
		try {
			String str = printLineString(sb.toString(), 400, 7);

			System.out.println(" ===============: " + str);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
