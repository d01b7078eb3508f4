/*
 * Shared text constants for the Excel component: message strings for import failures, grouped by
 * code range, and file names of the common export templates. IMPORT_EXCEPTION_1xx messages concern
 * the JSON file named by jsonFilePath (missing parameter, bad path, read, parse and encoding
 * failures). 2xx messages concern the uploaded Excel file and loading the import implementation
 * class, and 301 is the generic fallback. The COMMON_EXPORT_TEMPLETE_* names differ only by a
 * numeric suffix (none, 50, 100, 1000, 10000). The shown code does not show how one is chosen.
 */
package com.fenrito.platform.common.component.excel.constants;

/**
 * Holds only static final Strings, so callers read them directly and never need an instance.
 */
public class CommonExcelConstants {


	/**************************************************************************************
	 * 导入前异常
	 **************************************************************************************/
	public static final String IMPORT_EXCEPTION_101 = "缺失参数jsonFilePath";
	

	/**************************************************************************************
	 * 导出
	 **************************************************************************************/
	/**
	 * 通用导出excel模板文件路径
	 */
	public static final String COMMON_EXPORT_TEMPLETE_PATH = "commonExport.xls";

	/**
	 * 通用导出excel模板文件路径
	 */
	public static final String COMMON_EXPORT_TEMPLETE_50_PATH = "commonExport-50.xls";

	/**
	 * 通用导出excel模板文件路径
	 */
	public static final String COMMON_EXPORT_TEMPLETE_100_PATH = "commonExport-100.xls";

	/**
	 * 通用导出excel模板文件路径
	 */
	public static final String COMMON_EXPORT_TEMPLETE_1000_PATH = "commonExport-1000.xls";

	/**
	 * 通用导出excel模板文件路径
	 */
	public static final String COMMON_EXPORT_TEMPLETE_10000_PATH = "commonExport-10000.xls";
	
	

	/**************************************************************************************
	 * 导入
	 **************************************************************************************/


	/**
	 * JSON文件路径不正确
	 */
	public static final String IMPORT_EXCEPTION_102 = "JSON文件路径不正确";
	
	/**
	 * JSON文件读取异常
	 */
	public static final String IMPORT_EXCEPTION_103 = "读取JSON文件异常";
	
	/**
	 * JSON字符串转换成JSON对象异常
	 */
	public static final String IMPORT_EXCEPTION_104 = "JSON字符串转换成JSON对象异常";
	
	/**
	 * 字节流转换成字符流异常
	 */
	public static final String IMPORT_EXCEPTION_105 = "字节流转换成字符流时编码异常";
	
	
	/**
	 * 缺失Excel导入文件
	 */
	public static final String IMPORT_EXCEPTION_201 = "缺失Excel导入文件";
	
	/**
	 * 只支持以xls或xlsx为后缀的Excel文件
	 */
	public static final String IMPORT_EXCEPTION_202 = "只支持以xls或xlsx为后缀的Excel文件";
	
	/**
	 * 只支持Excel2003版本
	 */
	public static final String IMPORT_EXCEPTION_203 = "只支持Excel2003版本";

	/**
	 * 创建HSSFWorkbook对象异常
	 */
	public static final String IMPORT_EXCEPTION_204 = "创建HSSFWorkbook对象异常";
	
	/**
	 * Excel文件缺失内容
	 */
	public static final String IMPORT_EXCEPTION_205 = "Excel文件缺失内容";
	
	/**
	 * 获取Excel文件输入流异常
	 */
	public static final String IMPORT_EXCEPTION_206 = "获取Excel文件输入流异常";
	
	/**
	 * 加载导入实现类异常
	 */
	public static final String IMPORT_EXCEPTION_207 = "加载导入实现类异常";
	

	
	/**
	 * 导入异常, 请联系管理员!
	 */
	public static final String IMPORT_EXCEPTION_301 = "导入异常, 请联系管理员!";
}
