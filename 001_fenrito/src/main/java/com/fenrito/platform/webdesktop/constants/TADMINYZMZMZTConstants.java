/*
 * Table-name and column-name constants for T_ADMIN_YZM_ZMZT; apart from TABLE, each value equals
 * its constant's name.
 */
package com.fenrito.platform.webdesktop.constants;

/**
 * T_ADMIN_YZM_ZMZT表常量类
 */
public interface TADMINYZMZMZTConstants {
	String TABLE = "T_ADMIN_YZM_ZMZT";
	String BH = "BH";//唯一
	String ZTBH = "ZTBH";
	String YHBH = "YHBH";//用户编号
	String CJR = "CJR";
	String CJSJ = "CJSJ";
	String XGR = "XGR";
	String XGSJ = "XGSJ";
	String ORGID = "ORGID";
}
