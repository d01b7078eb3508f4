package com.fenrito.platform.v3.util.timer;

/**
 * 假日数据来源
 * 
 */
public enum HolidayFromSource {
	/** 数据库 */
	db,
	/** xml文件 */
	xml
}
