/*
 * Labels a day as either a holiday or a working day.
 */
package com.fenrito.platform.v3.util.timer;

public enum HolidayType {
	/** 节假日 */
	Holiday,
	/** 工作日 */
	WorkingDay
}
