/*
 * Describes one table for comparison: its name, its comment and its columns.
 */
package com.fenrito.platform.tools.dbcompare.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 数据表的结构信息：表名、表注释及按字段名保存的字段信息
 */
public class TableBean {

	private String tableName;// 表名
	private String tableComments;// 表注释
	/**
	 * LinkedHashMap keeps columns in the order they are put. getColumns hands out this same map,
	 * so callers fill it directly after construction.
	 */
	private Map<String, ColumnBean> columns = new LinkedHashMap<String, ColumnBean>();// 字段

	public TableBean(String tableName, String tableComments) {
		this.tableName = tableName;
		this.tableComments = tableComments;
	}

	public String getTableName() {
		return tableName;
	}

	public String getTableComments() {
		return tableComments;
	}

	public Map<String, ColumnBean> getColumns() {
		return columns;
	}
}
