package com.fenrito.platform.util.timer;

/**
 * <p>说明：休息时间类别
 */
public enum RestTimeType {
	/* 默认  默认 开始时间 - 结束时间  */
	DEFAULT,
	/* 日期范围的休息时间  开始日期 - 结束日期 默认的时间 */
	DATE_RANGE,
	/* 精确到时间的时间  开始日期 - 结束日期 */
	SPECIFIC_DATE
}
