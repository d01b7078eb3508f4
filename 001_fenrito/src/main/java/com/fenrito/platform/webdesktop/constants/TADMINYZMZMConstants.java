/*
 * Table-name and column-name constants for T_ADMIN_YZM_ZM, plus DEFAULT_MC, which holds a data
 * value rather than a column name.
 */
package com.fenrito.platform.webdesktop.constants;

/**
 * T_ADMIN_YZM_ZM表常量类
 */
public interface TADMINYZMZMConstants {
	String TABLE = "T_ADMIN_YZM_ZM";
	
	String DEFAULT_MC = "桌面";//默认名称(桌面(前缀)BH(后缀))
	
	String XGR = "XGR";
	String XGSJ = "XGSJ";
	String ORGID = "ORGID";

	String BH = "BH";//唯一
	String MC = "MC";//名称
	String YHID = "YHID";//用户ID
	String CJR = "CJR";
	String CJSJ = "CJSJ";

}
