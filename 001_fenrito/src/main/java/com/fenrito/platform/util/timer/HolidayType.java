package com.fenrito.platform.util.timer;

/**
 *说明：
 *	法定节假日类型
 */
public enum HolidayType {
	/* 节假日  */
	Holiday,
	/* 工作日  */
	WorkingDay
}
