/*
 * Builds an SQL condition fragment from a JSON array posted in the request parameter conditions
 * followed by a form name, which is opForm by default. Each element supplies brackets, a field, a
 * type, an operator, a value and AND or OR. Every part except the type and the value must fully
 * match a fixed pattern in checkPart; the value is escaped or parsed by type. The pieces are
 * concatenated and prefixed with AND, or "" is returned when there are no conditions. Any failure
 * is rethrown as PlatformException.
 */
package com.fenrito.platform.dynaquery.util;

import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class LocQueryHelper {

	public static String getCondition(HttpServletRequest request) {
		return getCondition(request,"opForm");
	}
	
	public static String getCondition(HttpServletRequest request,String form) {
		String conditions = "";
		if (request.getParameter("conditions"+form) == null) {
			return conditions;
		}
		// The one-argument URLDecoder.decode uses the platform default charset.
		conditions = URLDecoder.decode(request.getParameter("conditions"+form));
		System.out.println(conditions);
		String strs = "";
		if (!StringUtils.isEmpty(conditions)) {
			try {
				JSONArray array = JSONArray.fromObject(conditions);
				for (int i = 0; i < array.size(); i++) {
					JSONObject json = array.getJSONObject(i);
					String bracket_left = checkPart(json.getString("bracket_left"), "[\\s(]*");
					String field = checkPart(json.getString("field"), "[A-Za-z_][\\w.]*");
					String field_lx = json.getString("field_lx");
					// &lt; and &gt; are unescaped before the check, so the operator must be one of
					// the listed forms in upper case, which the LIKE and NULL tests below rely on.
					String operate = checkPart(json.getString("operate").replaceAll("&lt;", "<").replaceAll("&gt;", ">"),
							"\\s*(=|<>|!=|<|>|<=|>=|(NOT\\s+)?LIKE|IS\\s+(NOT\\s+)?NULL)\\s*");
					String value = json.getString("txtInput");
					// 单引号转义后用于字符串字面量
					String quotedValue = value.replace("'", "''");
					String sValue = value;
					// A non-empty date is parsed and rewritten as yyyy-MM-dd HH:mm:ss.SSS.
					if ("date".equals(field_lx) && !"".equals(value)) {
						Date vDate = DateUtils.parseDate(value);
						DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
						sValue = format.format(vDate);
					}
					String bracket_right = checkPart(json.getString("bracket_right"), "[\\s)]*");
					String logic = checkPart(json.getString("logic"), "\\s*(AND|OR)?\\s*");
					String str = "";
					// A type other than float, date or string leaves str empty, so that condition
					// adds nothing.
					if (operate.indexOf("LIKE") == -1 && operate.indexOf("NULL") == -1) {
						if ("float".equals(field_lx)) {
							// BigDecimal throws on non-numeric text, and toPlainString prints 1E+3
							// as 1000.
							str = bracket_left + field + " " + operate + " " + new BigDecimal(value.trim()).toPlainString() + " " + bracket_right + " "
									+ logic + " ";
						} else if ("date".equals(field_lx)) {
							str = bracket_left + field + " " + operate + " '" + sValue + "' " + bracket_right + " "
									+ logic + " ";
						} else if ("string".equals(field_lx)) {
							str = bracket_left + field + " " + operate + " '" + quotedValue + "' " + bracket_right + " "
									+ logic + " ";
						}
					} else if (operate.indexOf("LIKE") != -1) {
						str = bracket_left + field + " " + operate + " '%" + quotedValue + "%' " + bracket_right + " "
								+ logic + " ";
					} else if (operate.indexOf("NULL") != -1) {
						str = bracket_left + field + " " + operate + " " + bracket_right + " " + logic + " ";
					}
					strs += str;
				}
				// The last element's joiner is cut off, so a = 1 AND b = 2 AND becomes AND a = 1
				// AND b = 2.
				if (!"".equals(strs)) {
					strs = strs.trim();
					if (strs.endsWith("AND")) {
						strs = strs.substring(0, strs.lastIndexOf("AND"));
					} else if (strs.endsWith("OR")) {
						strs = strs.substring(0, strs.lastIndexOf("OR"));
					}
					strs = " AND " + strs;
				}
			} catch (Exception e) {
				throw new PlatformException("无法解析查询条件[" + conditions + "]:" + e.getMessage(), e);
			}
		}
		return strs;
	}

	/**
	 * String.matches requires the whole part to match. Null or a mismatch throws, and getCondition
	 * wraps that exception.
	 */
	private static String checkPart(String part, String regex) {
		if (part == null || !part.matches(regex)) {
			throw new IllegalArgumentException("非法的查询条件片段[" + part + "]");
		}
		return part;
	}
}
