/*
 * Shared constants for date patterns, service names, response map keys and cache operation keys.
 */
package com.fenrito.platform.wordreport.common.bean;

public class WordReportConstants {

	public static final String DATE_PATTERN_HMS = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Default pattern used by BaseService.changeDateToString.
	 */
	public static final String DATE_PATTERN = "yyyy-MM-dd";
	/**
	 * WordReportDispatcherServlet.doPost matches these four names as substrings of the request
	 * URI, in the same order as they are declared here.
	 */
	public static final String REPORTTEMPLETE_SERVICE = "reporttempleteservice";// 模板业务serlvet名字
	public static final String DATASET_SERVICE = "datasetservice";// 数据集业务serlvet名字
	public static final String PROCESSOR_SERVICE = "processorservice";// 处理器业务serlvet名字
	public static final String VERSION_SERVICE = "versionservice";// 版本业务serlvet名字
	public static final String DYNASERVICE_FWXH = "querydata4wordreport";

	// 是否有效
	public static final int SFYX_YES = 1;
	public static final int SFYX_NO = 0;

	// 字符集
	public static final String CHAR_SET_UTF = "UTF-8";


	/*
	 * 数据集常量 查询类型 0-专用数据集 1-通用数据集
	 */
	public static final int SJJ_CCLX_PRIVATE = 0;
	public static final int SJJ_CCLX_PUBLIC = 1;

	// 返回消息常量
	public static final String RESMSG_RESULT = "result";
	/**
	 * Key names and values for response maps.
	 */
	public static final String RESMSG_MSG = "msg";
	public static final String RESMSG_RESULT_SUCCESS = "success";
	public static final String RESMSG_RESULT_FAIL = "fail";

	// 缓存操作
	public static final String CACHE_ADD_LIST = "CACHE_ADD_LIST";
	/**
	 * AWordReportCacheTemplete.batchSaveCache reads its batch list under the literal key
	 * "CACHE_ADD_LIST", which equals the constant above.
	 */
	public static final String CACHE_ADD = "CACHE_ADD";
	public static final String CACHE_UPDATE = "CACHE_UPDATE";
	public static final String CACHE_DELETE = "CACHE_DELETE";

}
