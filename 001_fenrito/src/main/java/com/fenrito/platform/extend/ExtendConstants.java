/*
 * Shared string constants for custom extension fields: the field-name prefix, Y/N flags,
 * configuration states, date patterns, separators and HTML fragments placed into rendered form
 * markup.
 */
package com.fenrito.platform.extend;

/**
 * 自定义字段常量
 */
public class ExtendConstants {
	/***字段前缀**/
	public static final String EXTEND = "E";
	
	public static final String EXTENDCROSS = "E_";
	
	/**
	 * HTML fragment that shows a red asterisk beside a required field.
	 */
	public static final String REQUIREDMARK = "<font color='red'>*</font>";
	
	/**
	 * Attribute text placed inside an input tag to make it read-only and grey. The leading and
	 * trailing spaces keep it apart from neighbouring attributes.
	 */
	public static final String ONLYREADMARK = " readonly='readonly' style='color: #A8A8A8' ";
	
	/**是**/
	public static final String YES = "Y";
	
	/*否*/
	public static final String NO = "N";
	
	/**配置状态为design**/
	public static final String DESIGN = "design";
	
	/**配置状态为edit**/
	public static final String EDIT = "edit";
	
	/**配置状态为show**/
	public static final String SHOW = "show";
	
	/**百分号**/
	public static final String PERCENT = "%";
	
	/**时间格式**/
	public static final String DATE_FORMAT_HH_MM = "HH:mm";
	
	/**时间格式精确到分钟数**/
	public static final String DATE_FORMAT_YYYY_MM_dd_HH_mm = "yyyy-MM-dd HH:mm";
	
	public static final String SPLIT_SHARP = "#";
	
	public static final String SPACE_HTML = "&nbsp;";
	
	public static final String  SPLIT_UNDERLINE = "_";
	
	public static final String  SPLIT_COMMA = ",";
	
}
