/*
 * Validates HTTP request parameters for AJAX handlers through chained calls that share one pass
 * flag and one message list. Values are read with getParameter, so for a repeated parameter only
 * its first value is checked. A failed check clears the flag and adds a message. Later passing
 * checks neither restore the flag nor remove messages, so one checker covers the validation of one
 * request.
 */
package com.fenrito.platform.mvc;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.math.NumberUtils;

public class AjaxServiceChecker {

	private HttpServletRequest request;
	private boolean isPass = true;
	private List<String> resultMsg = new ArrayList<String>();

	private static final String EMPTY_STRING = "[{val}]值不能为空";
	private static final String INT_STRING = "[{val}]值不是整数类型";
	private static final String NUMBER_STRING = "[{val}]值不是数字类型";

	AjaxServiceChecker(HttpServletRequest request) {
		this.request = request;
	}

	public boolean isPass() {
		return isPass;
	}

	public boolean isFail() {
		return !isPass;
	}

	List<String> getResultMsg() {
		return resultMsg;
	}

	/**
	 * 描述：单个参数检测
	 * 
	 * @param type
	 *            检测类型
	 * @param field
	 *            字段名称
	 * @param msg
	 *            不合法的提示消息
	 * @return 当前检测器
	 */
	public AjaxServiceChecker check(CheckType type, String field, String msg) {
		String value = request.getParameter(field);
		// This local shadows the field, which is combined with it through &= below.
		boolean isPass = check(type, value);
		if (!isPass) {
			resultMsg.add(msg);
		}
		this.isPass &= isPass;
		return this;
	}

	/**
	 * 描述：多个参数批量校验
	 * 
	 * @param type
	 *            类型
	 * @param fields
	 *            字段，支持多个字段值使用逗号分割
	 * @return
	 */
	public AjaxServiceChecker batchCheck(CheckType type, String fields) {
		// A call with a single String resolves here rather than to the varargs overload, because
		// Java prefers a non-varargs match; "a,b" becomes ["a","b"] and is passed on as an array.
		return batchCheck(type, fields.split(","));
	}

	/**
	 * 批量参数检测
	 * 
	 * @param checker
	 * @param fields
	 * @return
	 */
	public AjaxServiceChecker batchCheck(IAjaxChecker checker, String... fields) {
		// Only an explicitly built one-element array such as {"a,b"} reaches this split; a lone
		// String argument resolves to the regex overload below instead.
		if (fields.length == 1) {
			fields = fields[0].split(",");
		}
		for (String field : fields) {
			String value = request.getParameter(field);
			boolean pass = checker.check(field, value);
			isPass &= pass;
			if (!pass) {
				resultMsg.add(checker.getMsg(field, value));
			}
		}
		return this;
	}

	/**
	 * 描述：正则查找检测
	 * 
	 * @param checker
	 *            检测工具
	 * @param regex
	 *            正则表达式，检测指定String参数名称
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public AjaxServiceChecker batchCheck(IAjaxChecker checker, String regex) {
		Enumeration parameterNameEnumeration = request.getParameterNames();
		while (parameterNameEnumeration.hasMoreElements()) {
			String name = parameterNameEnumeration.nextElement().toString();
			// Pattern.matches requires the whole name to match, so the regex "item_\\d+" selects
			// item_1 and item_22 but not myitem_1.
			boolean matches = Pattern.matches(regex, name);
			if (matches) {
				String value = request.getParameter(name);
				boolean pass = checker.check(name, value);
				isPass &= pass;
				if (!pass) {
					resultMsg.add(checker.getMsg(name, value));
				}
			}
		}
		return this;
	}

	/**
	 * 描述：批量校验 - 参数值得可以是数组，但是不能自动识别，目前只取其中一个值
	 * 
	 * @param type
	 * @param fields
	 *            参数数组
	 * @return
	 */
	public AjaxServiceChecker batchCheck(CheckType type,
			String... fields) {
		switch (type) {
		case NOT_EMPTY:
			// isBreak is false in all three cases, so every listed field is checked and each
			// failing field adds its own message; for example, a non-integer "age" adds
			// "[age]值不是整数类型".
			isPass &= checkEmpty(false, fields);
			break;
		case INT:
			isPass &= isInteger(false, fields);
			break;
		case NUMBER:
			isPass &= isNumber(false, fields);
			break;
		default:
			throw new PlatformException("不支持的参数检查类型");
		}
		return this;
	}

	/**
	 * 描述：分类校验
	 * 
	 * @param type
	 * @param value
	 * @return
	 */
	private boolean check(CheckType type, String value) {
		switch (type) {
		case NOT_EMPTY:
			return StringUtils.isNotEmpty(value);
		case INT:
			return isInteger(value, 10);
		case NUMBER:
			// NumberUtils.isNumber accepts forms such as "1.5", "-2" and "1e3", and returns false
			// for null.
			return NumberUtils.isNumber(value);
		default:
			throw new PlatformException("不支持的参数检查类型");
		}
	}

	private boolean isNumber(boolean isBreak, String[] s) {
		boolean isAllPass = true;
		for (String paramName : s) {
			String value = request.getParameter(paramName);
			boolean isPass = NumberUtils.isNumber(value);
			if (!isPass) {
				resultMsg.add(NUMBER_STRING.replace("{val}", paramName));
			}
			isAllPass &= isPass;
			if (isBreak && !isPass) {
				return false;
			}
		}
		return isAllPass;
	}

	private boolean isInteger(boolean isBreak, String[] s) {
		boolean isAllPass = true;
		for (String paramName : s) {
			String value = request.getParameter(paramName);
			boolean isPass = isInteger(value, 10);
			if (!isPass) {
				resultMsg.add(INT_STRING.replace("{val}", paramName));
			}
			isAllPass &= isPass;
			if (isBreak && !isPass) {
				return false;
			}
		}
		return isAllPass;
	}

	/**
	 * Accepts an optional leading minus followed only by digits: "-12" passes, while "", "-" and
	 * "1-2" fail, because the minus is skipped only at index 0. Only the characters are checked,
	 * so the length is not bounded, and Character.digit also counts non-ASCII decimal digits.
	 */
	private static boolean isInteger(String s, int radix) {
		if (s == null || s.isEmpty()) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (i == 0 && s.charAt(i) == '-') {
				if (s.length() == 1) {
					return false;
				} else
					continue;
			}
			if (Character.digit(s.charAt(i), radix) < 0) {
				return false;
			}
		}
		return true;
	}

	private boolean checkEmpty(boolean isBreak, String[] paramNames) {
		boolean isAllPass = true;
		for (String paramName : paramNames) {
			String value = request.getParameter(paramName);
			boolean isPass = checkEmptyMsg(value,
					EMPTY_STRING.replace("{val}", paramName));
			isAllPass &= isPass;
			if (isBreak && !isPass) {
				return false;
			}
		}
		return isAllPass;
	}

	private boolean checkEmptyMsg(String val, String msg) {
		if (StringUtils.isEmpty(val)) {
			resultMsg.add(msg);
			return false;
		}
		return true;
	}

	public enum CheckType {
		/** 非空验证 */
		NOT_EMPTY,
		/** 整数验证 */
		INT,
		/** 数字验证 */
		NUMBER
	}

}
