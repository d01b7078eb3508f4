package com.fenrito.platform.util.timer;

/**
 * <p>说明：节假日数据来源
 */
public enum HolidayFromSource {
	/* 来自数据库  */
	db,
	/* 来自 xml */
	xml
}
