/*
 * Holds shared string constants for the dynaform code: lookup keys, a CRLF line break, a
 * business-object key name, and the print template and export directories.
 */
package com.fenrito.platform.dynaform.util;

/**
 * 常量
 * 
 */
public class Constants {
	public static final String CACHE = "cache";
	public static final String SQL = "sql";
	public static final String ASSIGN = "assign";

	/** 代码 */
	public static final String DMNR = "DMNR";
	/**
	 * Like DMNR and FORM_VERSION_ID, each of these constants has its own identifier as its value.
	 */
	public static final String DM_DMNR="DM_DMNR";
	public static final String DMNR_DM="DMNR_DM";
	
	
	/** 换行符 */
	public static final String ENTER="\r\n";

	/** 业务对象主键 */
	public static final String BUSINESS_ID = "businessId";
	
	public static final String FORM_VERSION_ID = "FORM_VERSION_ID";

	/** 打印模板目录 */
	public static final String PRINT_TEMPLATE_DIR = "/print/dynaform/WordModel/";

	/** 导出Word文件目录 */
	public static final String PRINT_EXPORT_DIR = "/print/dynaform/PrintWord/";
}
