/*
 * Shared string constants for the dynamic-form code: cache and query mode keys, column and request
 * keys, a CRLF line break, and the print template and export directories.
 */
package com.fenrito.platform.v3.dynaform.util;

/**
 * <p>Description: 动态表单常量类</p>
 * 
 */
public class Constants {

	/** 内存缓存 */
	public final static String CACHE = "cache"; 
	
	/** sql查询缓存 */
	public final static String SQL = "sql";
	
	/** 分配 */
	public final static String ASSIGN = "assign"; 
	
	/** 栏目内容 */
	public final static String DMNR = "DMNR";
	
	/** 代码与栏目内容关系表字段：代码 */
	public final static String DM_DMNR = "DM_DMNR";
	
	/** 代码与栏目内容关系表字段：栏目内容 */
	public final static String DMNR_DM = "DMNR_DM";
	
	/**换行符*/
	public final static String ENTER = "\r\n";
	
	/** 业务主键 **/
	public final static String BUSINESS_ID = "businessId";
	
	/** 版本号ID **/
	public final static String FORM_VERSION_ID = "FORM_VERSION_ID";
	
	/**
	 * Relative to the web root; PrintService.getModelPath appends the template XH and file suffix
	 * directly after the trailing slash.
	 */
	public final static String PRINT_TEMPLATE_DIR = "/print/dynaform/WordModel/";
	
	public final static String PRINT_EXPORT_DIR = "/print/dynaform/PrintWord/";

}
