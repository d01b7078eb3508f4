package com.fenrito.platform.workflow.definition;

/**
 * 超时时长单位类型定义
 */
public enum TimeoutType {

	/**
	 * 小时
	 */
	Hour,

	/**
	 * 天
	 */
	Day,

	/**
	 * 工作日
	 */
	WorkingDay,
	/**
	 * 月
	 */
	Month;
}
