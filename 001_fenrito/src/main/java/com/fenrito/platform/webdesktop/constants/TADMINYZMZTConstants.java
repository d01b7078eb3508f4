/*
 * Column-name constants for T_ADMIN_YZM_ZT, each equal to its constant's name; no TABLE constant
 * is declared here.
 */
package com.fenrito.platform.webdesktop.constants;

/**
 * T_ADMIN_YZM_ZT表常量类
 */
public interface TADMINYZMZTConstants {
	String YLDZ = "YLDZ";//gh,fgw,zyw
	String BH = "BH";//唯一
	String MC = "MC";//主题名称
	String DZ = "DZ";//主题底纹URL
	String BZ = "BZ";
	String CJR = "CJR";
	String CJSJ = "CJSJ";
	String XGR = "XGR";
	String XGSJ = "XGSJ";
	String ORGID = "ORGID";
}
