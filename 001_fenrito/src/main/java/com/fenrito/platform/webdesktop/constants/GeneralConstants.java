/*
 * Shared result codes, request keys, messages and display flags, declared in an interface so that
 * any class implementing it can use the names without qualification.
 */
package com.fenrito.platform.webdesktop.constants;

public interface GeneralConstants {

	public static final String ADMINISTRATOR = "administrator";
	public static final String PREFIX_Q_UNDERSCORE = "q_";
	public static final String QUERY_SQL = "querySql";
	public static final String PAGE_TITLE_KEY = "pageTitle";
	public static final String SHOW_QUERY_FRAME = "SHOW_QUERY_FRAME";

	// 是否可控类型的常量
	public static final boolean DISPLAYED = true;
	public static final boolean NOT_DISPLAYED = false;

	public static final String YHID = "YHID";

	public static final String SUCCESS = "success";
	public static final String SUCCESS_TEXT = "操作成功。";
	public static final String ERROR = "error";
	public static final String ERROR_TEXT = "操作失败。";

	public static final String SAVE = "save";
	public static final String DELETE = "delete";

	public static final String FAILED = "failed";

	public static final String METHOD = "method";
	public static final String NOT_FOUND_METHOD = "notFoundMethod";
	/**
	 * Holds the same string as NOT_FOUND_METHOD.
	 */
	public static final String NOT_FOUD_METHOD_TEXT = "notFoundMethod";

	/**
	 * String.format template taking the result code and then its text; SUCCESS and SUCCESS_TEXT
	 * give {"result":"success","resultText":"操作成功。"}.
	 */
	public static final String DEFAULT_JSON_RETURNED_RESULT_FORMAT = "{\"result\":\"%s\",\"resultText\":\"%s\"}";

}
