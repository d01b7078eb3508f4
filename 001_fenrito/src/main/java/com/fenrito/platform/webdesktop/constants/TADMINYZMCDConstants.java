/*
 * Column-name constants for the T_ADMIN_YZM_CD table, each string identical to its constant's
 * name. Unlike the other table interfaces in this package, it declares no TABLE constant.
 */
package com.fenrito.platform.webdesktop.constants;

/**
 * T_ADMIN_YZM_CD表常量类
 */
public interface TADMINYZMCDConstants {

	/**
	 * The public static final modifiers are implicit for interface fields, so writing them out
	 * changes nothing.
	 */
	public static final String BH = "BH";//唯一
	public static final String MC = "MC";
	public static final String DZ = "DZ";
	public static final String DKFS = "DKFS";//0:url,1:server
	public static final String DKKD = "DKKD";//弹框宽度
	public static final String DKGD = "DKGD";//弹框高度
	public static final String PXH = "PXH";//排序号
	public static final String SFYX = "SFYX";//是否有效(1是,0否删除)
	public static final String TPWZ = "TPWZ";//相对路径（www..../image/1.png）
	public static final String BZ = "BZ";
	public static final String CJR = "CJR";
	public static final String CJSJ = "CJSJ";
	public static final String XGR = "XGR";
	public static final String XGSJ = "XGSJ";
	public static final String ORGID = "ORGID";
}
