/*
 * Holds shared constants: flag values, date patterns, result strings, notice action keys, the
 * default data source name, the response message key, tenant partition types and the default batch
 * insert size.
 */
package com.fenrito.platform.common.constants;

public class BaseConstants {
	/**
	 * 常量 YES=1
	 */
	public static final int YES = 1;
	/**
	 * 常量 NO=2
	 */
	public static final int NO = 2;
	/**
	 * yyyy-MM-dd HH:mm:ss
	 */
	public static final String DATE_PATTERN_HMS = "yyyy-MM-dd HH:mm:ss";
	/**
	 * yyyy-MM-dd
	 */
	public static final String DATE_PATTERN = "yyyy-MM-dd";
	/**
	 * 成功
	 */
	public static final String SUCCESS = "success";
	/**
	 * 失败
	 */
	public static final String FAIL = "fail";
	/**
	 * Each notice action key's value is identical to its constant name.
	 */
	public static final String NOTICE_ADD_LIST = "NOTICE_ADD_LIST";
	public static final String NOTICE_ADD = "NOTICE_ADD";
	public static final String NOTICE_UPDATE = "NOTICE_UPDATE";
	public static final String NOTICE_DELETE = "NOTICE_DELETE";
	/**
	 * 默认数据源名称
	 */
	public static final String DEFAULT_DATA_SOURCE_NAME = "jdbc/default";
	/**
	 * 响应消息键 resp_msg
	 */
	public static final String RESP_MSG = "resp_msg";
	/**
	 * Value 1 of the tenant type codes, alongside 2 and 3 below.
	 */
	public static final int TENANT_TYPE_NON = 1;
	/**
	 * 2-物理分区
	 */
	public static final int TENANT_TYPE_PHYSICS = 2;
	/**
	 * 3-逻辑分区
	 */
	public static final int TENANT_TYPE_LOGIC = 3;
	
	/**
	 * Default number of rows per batch insert.
	 */
	public static final int DEFAULT_BATCH_INSERT_SIZE = 50;
}
