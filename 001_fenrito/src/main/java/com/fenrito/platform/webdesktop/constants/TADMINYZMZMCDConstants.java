/*
 * Table-name and column-name constants for T_ADMIN_YZM_ZMCD; apart from TABLE, each value equals
 * its constant's name.
 */
package com.fenrito.platform.webdesktop.constants;

/**
 * T_ADMIN_YZM_ZMCD表常量类
 */
public interface TADMINYZMZMCDConstants {
	String TABLE = "T_ADMIN_YZM_ZMCD";
	String BH = "BH";//唯一
	String CDBH = "CDBH";//app编号
	String ZMBH = "ZMBH";
	String PXH = "PXH";//排序号
	String CJR = "CJR";
	String CJSJ = "CJSJ";
	String XGR = "XGR";
	String XGSJ = "XGSJ";
	String ORGID = "ORGID";
}
