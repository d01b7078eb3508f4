/*
 * Table-name and column-name constants for T_ADMIN_YZM_ZDYCK.
 */
package com.fenrito.platform.webdesktop.constants;

/**
 * T_ADMIN_YZM_ZDYCK表常量类
 */
public interface TADMINYZMZDYCKConstants {
	/**
	 * TABLE holds the table name; every other value is a column name equal to its constant's name.
	 */
	String TABLE = "T_ADMIN_YZM_ZDYCK";
	String BH = "BH";//唯一
	String DZ = "DZ";//地址
	String MC = "MC";//名称
	String MRDKKD = "MRDKKD";//默认打开宽度
	String MRDKGD = "MRDKGD";//默认打开高度
	String MRTBWZ = "MRTBWZ";//默认桌面图标（www/image/1.png）
	String MRZBWZ = "MRZBWZ";//默认指标配置（""）
	String SFDSSX = "SFDSSX";//是否定时刷新
	String SXPL = "SXPL";//刷新频率(秒)
	String BZ = "BZ";
	String CJR = "CJR";
	String CJSJ = "CJSJ";
	String XGR = "XGR";
	String XGSJ = "XGSJ";
	String ORGID = "ORGID";
}
