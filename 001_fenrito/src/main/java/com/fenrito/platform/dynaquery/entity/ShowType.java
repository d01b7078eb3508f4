package com.fenrito.platform.dynaquery.entity;

/**
 * 显示类型
 * 
 */
public enum ShowType {
	SHOW,//显示
	EXPORT,//导出
	/**
	 * Means both display and export, so any check for either mode must also accept this value.
	 */
	SHOWAndEXPORT,//显示与导出
    HIDDEN//隐藏
}
