package com.fenrito.platform.v3.util.timer;

/**
 * 不计时的日子类型
 */
public enum RestTimeType {
	/** 默认 */
	DEFAULT,
	/** 日期范围 */
	DATE_RANGE,
	/** 具体日期 */
	SPECIFIC_DATE
}
