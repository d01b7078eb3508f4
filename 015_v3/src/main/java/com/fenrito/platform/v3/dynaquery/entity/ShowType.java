package com.fenrito.platform.v3.dynaquery.entity;

public enum ShowType {

	/**显示**/
	SHOW, 
	
	/**导出**/
	EXPORT,
	
	/**显示和导出**/
	SHOWAndEXPORT,
	
	/**隐藏**/
	HIDDEN,
}
