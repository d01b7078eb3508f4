package com.fenrito.platform.common.base;

/**
 * dao层基类
 */
public interface BaseDAO {
	
	/**
	 * 数据源名称
	 */
	String dataSource = "jdbc/default";

}
