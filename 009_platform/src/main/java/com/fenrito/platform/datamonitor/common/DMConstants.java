/*
 * Holds shared constants for the data-monitor module: database type names, date patterns, paging
 * defaults and parameter names, Y/N and 1/0 validity flags, operation-mode codes,
 * data-configuration types and response-map keys. It also owns three static HashMaps used as
 * totals caches. The data-change controller returns these same map instances as response bodies,
 * so whatever is stored in them is what clients receive. They start empty.
 */
package com.fenrito.platform.datamonitor.common;

import java.util.HashMap;
import java.util.Map;

public class DMConstants {
	/**
	 * The private constructor keeps the class from being instantiated, so members are reached only
	 * statically.
	 */
	private DMConstants(){}
	/**
	 * 数据项基础分类黑名单键
	 */
	public static final String DATA_TYPE_BLACK_KEY = "bd.sys.platform.config.sjxg.zdlxhmd";
	
	/**
	 * 数据库类型，ORACLE
	 */
	public static final String DATABASETYPE_ORACLE = "ORACLE";
	
	/**
	 * 数据库类型，MYSQL
	 */
	public static final String DATABASETYPE_MYSQL = "MYSQL";
	
	/**
	 * 数据库类型，SQLSERVER
	 */
	public static final String DATABASETYPE_SQLSERVER = "SQLSERVER";
	
	/**
	 * 日期类型 yyyy-MM-dd HH:mm:ss [包含时分秒]
	 */
	public static final String DATE_PATTERN_HMS = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * 日期类型 yyyy-MM-dd 
	 */
	public static final String DATE_PATTERN = "yyyy-MM-dd";

	
	
	/**
	 * 第一页
	 */
	public static final int PAGE_NUMBER_ONE = 1;
	
	/**
	 * 每页显示数
	 */
	public static final int PAGE_SIZE_TEN = 10;

	/**
	 * 页号参数名称
	 */
	public static final String PAGE_NUMBER = "pageNumber";
	
	/**
	 * 页大小参数名称
	 */
	public static final String PAGE_SIZE = "pageSize";
	
	
	/**
	 * 有效标志：Y  还是 N
	 */
	public static final String STATE_Y = "Y";
	/**
	 * This is the counterpart of STATE_Y and is a one-letter string, while SFYX_YES and SFYX_NO
	 * below are ints.
	 */
	public static final String STATE_N = "N";
	
	
	/**
	 * This is a multi-character separator token. If it is used with String.split it is treated as
	 * a regular expression, but none of its three characters is special there, so it matches
	 * literally.
	 */
	public static final String SPLITER = "!@#";
	
	/**
	 * 操作方式:更新
	 */
	public static final String CZFS_UPDATE = "1";
	/**
	 * 操作方式:删除
	 */
	public static final String CZFS_DEL = "2";
	/**
	 * 操作方式：级联删除
	 */
	public static final String CZFS_DEL_CASCADE = "3";
	/**
	 * 操作方式：删除子表
	 */
	public static final String CZFS_DEL_CHILD = "4";
	
	/**
	 * 数据配置类型,SQL
	 */
	public static final String DATA_TYPE_SQL = "sql";
	
	/**
	 * 数据配置类型,JAVA
	 */
	public static final String DATA_TYPE_JAVA = "java";
	
	public static final String MANAGER_SERVICE = "managerservice";

	/**
	 * 服务是否有效,有效
	 */
	public static final int SFYX_YES = 1;
	
	/**
	 * 服务是否有效,无效
	 */
	public static final int SFYX_NO = 0;
	
	/**
	 * 统一编码 UTF-8
	 */
	public static final String CHAR_SET_UTF = "UTF-8";
	
	/**
	 * 常用返回参数
	 */
	public static final String RESMSG_RESULT = "result";
	/**
	 * These keys and values go into result maps: the result key holds success or fail, and the msg
	 * key carries a message.
	 */
	public static final String RESMSG_MSG = "msg";
	public static final String RESMSG_RESULT_SUCCESS = "success";
	public static final String RESMSG_RESULT_FAIL = "fail";
	
	/**
     * 系统上报总量缓存
     */
	public static final Map<String, Long> SYSTEM_DATA_TOTAL_CACHE = new HashMap<>(100);
 

    /**
     * 文件总量和业务应用总量缓存
     */
    public static final Map<String, Object> FILE_APP_TOTAL_CACHE = new HashMap<>(5);

    /**
     * 主题数据量缓存
     */
    public static final Map<String, Long> SUBJECT_DATA_TOTAL_CACHE = new HashMap<>(20);

}
