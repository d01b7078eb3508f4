package com.fenrito.platform.util;

/**
 * SQL语句片段工具类
 */
public class SqlUtils {

	/**
	 * 数据权限条件：只查询与当前用户同一机构（ORGID）的数据。
	 * 片段中的当前用户以命名参数 #USERID# 表示，由调用方绑定。
	 * 
	 * @param alias 查询中业务表（或子查询）的别名，为空时不加别名
	 * @return 以 AND 开头的条件片段
	 */
	public static String sjqkUtilString(String alias) {
		String prefix = StringUtils.isEmpty(alias) ? "" : alias.trim() + ".";
		return " AND " + prefix + "ORGID IN (SELECT YH.ORGID FROM T_ADMIN_RMS_YH YH WHERE YH.YHID = #USERID#) ";
	}
}
