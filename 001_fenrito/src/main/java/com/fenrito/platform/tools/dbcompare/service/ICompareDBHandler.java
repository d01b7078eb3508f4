/*
 * Declares table-metadata lookups: table comments matched by tableNameLike, plus one table's
 * column comments and primary keys, each returned as a String-to-String map.
 */
package com.fenrito.platform.tools.dbcompare.service;

import java.sql.Connection;
import java.util.Map;

public interface ICompareDBHandler {
	
	public Connection getConn();
	
	public void setConn(Connection conn);
	
	/** 获取用户表名称注释
	 * @param tableNameLike
	 * @return
	 */
	public Map<String,String> getUserTablesName(String tableNameLike);
	
	/**
	 * Each lookup also has a form that takes the Connection to query as an argument.
	 */
	public Map<String,String> getUserTablesName(Connection conn,String tableNameLike);
	
	/** 获取用户表字段注释
	 * @param tableName
	 * @return
	 */
	public Map<String,String> getUserTableColComments(String tableName);
	
	public Map<String,String> getUserTableColComments(Connection conn,String tableName);
	
	/** 获取用户表主键
	 * @param tableName
	 * @return
	 */
	public Map<String,String> getUserTablePrimaryKey(String tableName);
	
	public Map<String,String> getUserTablePrimaryKey(Connection conn,String tableName);
}
