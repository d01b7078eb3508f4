/*
 * Table-name and column-name constants for T_ADMIN_YZM_ZDYCKYY; apart from TABLE, each value
 * equals its constant's name.
 */
package com.fenrito.platform.webdesktop.constants;

/**
 * T_ADMIN_YZM_ZDYCKYY表常量类
 */
public interface TADMINYZMZDYCKYYConstants {
	String TABLE = "T_ADMIN_YZM_ZDYCKYY";
	String BH = "BH";//唯一
	String ZDYCKBH = "ZDYCKBH";//自定义窗口编号
	/**
	 * TOP, LEFT, DKKD and DKGD together record one window's placement.
	 */
	String TOP = "TOP";//距顶部
	String LEFT = "LEFT";//距左边
	String DKKD = "DKKD";//窗口宽度
	String DKGD = "DKGD";//窗口高度
	String ZINDEX = "ZINDEX";//窗口标记
	String YHBH = "YHBH";//用户编号
	String BZ = "BZ";
	String CJR = "CJR";
	String CJSJ = "CJSJ";
	String XGR = "XGR";
	String XGSJ = "XGSJ";
	String ORGID = "ORGID";
}
