/*
 * Shared constants for the data monitor module, grouped as database type names, date patterns,
 * paging keys and defaults, yes/no flags, operation codes and response map keys. It also holds
 * three static HashMap caches of totals that every caller shares. Their capacities of 100, 5 and
 * 20 are only starting sizes, and the maps grow past them.
 */
package com.fenrito.platform.datamonitor.common;

import java.util.HashMap;
import java.util.Map;

public class DMConstants {

    /**
     * Private so the class serves only as a holder of static values.
     */
    private DMConstants() {
    }

    /**
     * Holds a configuration key name, not the configured value itself.
     */
    public static final String DATA_TYPE_BLACK_KEY = "bd.sys.platform.config.sjxg.zdlxhmd";

    /** 数据库类型_ */
    public static final String DATABASETYPE_ORACLE = "ORACLE";
    public static final String DATABASETYPE_MYSQL = "MYSQL";
    public static final String DATABASETYPE_SQLSERVER = "SQLSERVER";
    public static final String DATABASETYPE_POSTGRESQL = "POSTGRESQL";
    public static final String DATABASETYPE_DM = "DM";

    /**日期字符串格式**/
    public static final String DATE_PATTERN_HMS = "yyyy-MM-dd HH:mm:ss";

    /**日期字符串格式**/
    public static final String DATE_PATTERN = "yyyy-MM-dd";

    //分页默认"pageNumber";
    public static final String PAGE_NUMBER="pageNumber";

    //分页默认"pageSize";
    public static final String PAGE_SIZE="pageSize";

    //分页默认"pageNumber";
    public static final int PAGE_NUMBER_ONE=1;

    //分页默认"pageSize";
    public static final int PAGE_SIZE_TEN=10;
    /**是**/
    public static final String STATE_Y = "Y";
    /**否**/
    public static final String STATE_N = "N";

    /**表名和字段名分割串**/
    public static final String SPLITER = "!@#";


    /**字段更新操作**/
    public static final String CZFS_UPDATE = "1";
    /**单条记录删除操作**/
    public static final String CZFS_DEL = "2";
    /**级联删除所有子记录**/
    public static final String CZFS_DEL_CASCADE = "3";
    /**级联删除所有子记录**/
    public static final String CZFS_DEL_CHILD = "4";

    /**
     * Lowercase data type markers. Unlike the uppercase database type names above, they equal only
     * lowercase input under equals.
     */
    public static final String DATA_TYPE_SQL = "sql";

    public static final String DATA_TYPE_JAVA = "java";

    public static final String MANAGER_SERVICE = "managerservice";

    /**
     * Integer yes/no flag values, 1 and 0, next to the string flags Y and N above.
     */
    public static final int SFYX_YES  =  1;

    public static final int SFYX_NO  =  0;

    /** 内存缓存-系统数据总量 **/
	public static final Map<String, Long> SYSTEM_DATA_TOTAL_CACHE = new HashMap<>(100);
	
	/** 内存缓存-文件应用总量 **/
	public static final Map<String, Object> FILE_APP_TOTAL_CACHE = new HashMap<>(5);

	/** 内存缓存-专题数据总量 **/
	public static final Map<String, Long> SUBJECT_DATA_TOTAL_CACHE = new HashMap<>(20);

    /**
     * Charset given as a name string, for APIs that take a name rather than a Charset object.
     */
    public static final String CHAR_SET_UTF = "UTF-8";
    
    /**
     * Keys and values for response maps: the "result" key carries "success" or "fail", and "msg"
     * carries the text.
     */
    public static final String RESMSG_RESULT = "result";
    public static final String RESMSG_MSG = "msg";
    public static final String RESMSG_RESULT_SUCCESS = "success";
    public static final String RESMSG_RESULT_FAIL = "fail";
    
}
