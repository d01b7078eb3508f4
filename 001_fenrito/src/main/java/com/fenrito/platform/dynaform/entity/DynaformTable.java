/*
 * Holds a table used by dynamic forms together with its columns and primary key, as a bean whose
 * lists start empty, with columns appended by addColumn and found by id with findColumn scanning
 * them in insertion order.
 */
package com.fenrito.platform.dynaform.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 动态表单使用的数据表（T_XTGL_DTBD_YHB）及其字段、主键
 */
public class DynaformTable {

	private String id;// 编号
	private String table;// 表名
	private String schema;// 用户
	private String title;// 标题
	private String jndi;// 数据源
	private String parameter;// 参数
	private String description;// 描述
	private int order;// 排序号
	/**
	 * pkList (names) and primaryKey (column objects) are separate lists that nothing here keeps in
	 * step; filling one leaves the other unchanged.
	 */
	private List<String> pkList = new ArrayList<String>();// 主键字段名
	private List<DynaformColumn> primaryKey = new ArrayList<DynaformColumn>();// 主键字段
	private List<DynaformColumn> columns = new ArrayList<DynaformColumn>();// 字段
	private String cjr;// 创建人
	private Date cjsj;// 创建时间
	private String xgr;// 修改人
	private Date xgsj;// 修改时间

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getJndi() {
		return jndi;
	}

	public void setJndi(String jndi) {
		this.jndi = jndi;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public List<String> getPkList() {
		return pkList;
	}

	public void setPkList(List<String> pkList) {
		this.pkList = pkList;
	}

	public List<DynaformColumn> getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(List<DynaformColumn> primaryKey) {
		this.primaryKey = primaryKey;
	}

	public List<DynaformColumn> getColumns() {
		return columns;
	}

	/**
	 * Replaces the list that addColumn and findColumn work on; after setColumns(null) both of them
	 * throw NullPointerException.
	 */
	public void setColumns(List<DynaformColumn> columns) {
		this.columns = columns;
	}

	public String getCjr() {
		return cjr;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public Date getCjsj() {
		return cjsj;
	}

	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}

	public String getXgr() {
		return xgr;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public Date getXgsj() {
		return xgsj;
	}

	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}

	/**
	 * 添加字段
	 */
	public void addColumn(DynaformColumn column) {
		// Appends without checking for a duplicate id and without setting the column's table
		// back-reference.
		this.columns.add(column);
	}

	/**
	 * 按字段编号查找字段，找不到时返回null
	 */
	public DynaformColumn findColumn(String id) {
		for (DynaformColumn column : columns) {
			// Linear scan returning the first match; columns with a null id are skipped, and
			// findColumn(null) returns null because equals(null) is false. With two columns
			// sharing an id the earlier one wins.
			if (column.getId() != null && column.getId().equals(id)) {
				return column;
			}
		}
		return null;
	}
}
