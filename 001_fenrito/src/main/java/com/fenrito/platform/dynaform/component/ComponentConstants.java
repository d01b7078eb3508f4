/*
 * Defines string codes for dynamic-form control kinds, each a public constant whose value equals
 * its own name. Besides the five basic kinds that ComponentType also lists, it adds a multi-line
 * text box, single and start–end dates at year, year-month and day precision, quarter and
 * quarter-range inputs, combined quarter and month inputs, and a hidden field.
 */
package com.fenrito.platform.dynaform.component;

/**
 * 动态表单控件常量池
 * 
 * 
 */
public class ComponentConstants {
	
	/**
	 * Private, so the class is only a holder of constants and cannot be instantiated from outside.
	 */
	private ComponentConstants() {
		
	}
	
	/** 文本框 **/
	public static final String TEXT = "TEXT";
	/** 单选框 **/
	public static final String RADIO = "RADIO";
	/** 复选框 **/
	public static final String CHECKBOX = "CHECKBOX";
	/** 下拉列表 **/
	public static final String SELECT = "SELECT";
	/** 多选下拉列表 **/
	public static final String MSELECT = "MSELECT";
	/** 多行文本框 **/
	public static final String TEXTAREA = "TEXTAREA";
	
	/** 日期 **/
	public static final String DATE_YYYY = "DATE_YYYY";
	/** 日期 **/
	public static final String DATE_YYYY_MM = "DATE_YYYY_MM";
	/** 日期 **/
	public static final String DATE_YYYY_MM_DD = "DATE_YYYY_MM_DD";
	
	/** 起止日期 **/
	public static final String DOUBLE_DATE_YYYY = "DOUBLE_DATE_YYYY";
	/** 起止日期 **/
	public static final String DOUBLE_DATE_YYYY_MM = "DOUBLE_DATE_YYYY_MM";
	/** 起止日期 **/
	public static final String DOUBLE_DATE_YYYY_MM_DD = "DOUBLE_DATE_YYYY_MM_DD";
	
	/** 季度 **/
	public static final String QUARTER = "QUARTER";
	
	/** 季度范围 **/
	public static final String DOUBLE_QUARTER = "DOUBLE_QUARTER";
	
	/** 复合季度 **/
	public static final String COMPLEX_QUARTER = "COMPLEX_QUARTER";
	
	/** 月度和季度输入 **/
	public static final String COMPLEX_MONTH_QUARTER = "COMPLEX_MONTH_QUARTER";
	
	/** 隐藏域 **/
	public static final String HIDDEN = "HIDDEN";

}
