/*
 * Carries the structure of one table column for the database comparison tool: owning table, column
 * name, type name, length, comment, JDBC type code, precision and scale. It is a plain mutable
 * holder with no validation. Instances are filled either by the all-fields constructor or by
 * setters, and TableBean collects them in its column map.
 */
package com.fenrito.platform.tools.dbcompare.bean;

/**
 * 数据表字段的结构信息（表名、字段名、类型、长度、精度、小数位、注释）
 */
public class ColumnBean {

	private String table_name;// 表名
	private String column_name;// 字段名
	private String data_type;// 字段类型
	private int data_length;// 字段长度
	private String comments;// 注释
	private int java_type;// JDBC类型（java.sql.Types）
	private int data_precision;// 精度
	private int data_scale;// 小数位

	public ColumnBean() {
	}

	/**
	 * Arguments follow field order, with the JDBC type code placed between the comment and the
	 * precision. Several neighbouring parameters share a type, so swapping two of them still
	 * compiles.
	 */
	public ColumnBean(String table_name, String column_name, String data_type, int data_length, String comments,
			int java_type, int data_precision, int data_scale) {
		this.table_name = table_name;
		this.column_name = column_name;
		this.data_type = data_type;
		this.data_length = data_length;
		this.comments = comments;
		this.java_type = java_type;
		this.data_precision = data_precision;
		this.data_scale = data_scale;
	}

	public String getTable_name() {
		return table_name;
	}

	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}

	public String getColumn_name() {
		return column_name;
	}

	public void setColumn_name(String column_name) {
		this.column_name = column_name;
	}

	public String getData_type() {
		return data_type;
	}

	public void setData_type(String data_type) {
		this.data_type = data_type;
	}

	public int getData_length() {
		return data_length;
	}

	public void setData_length(int data_length) {
		this.data_length = data_length;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public int getJava_type() {
		return java_type;
	}

	public void setJava_type(int java_type) {
		this.java_type = java_type;
	}

	public int getData_precision() {
		return data_precision;
	}

	public void setData_precision(int data_precision) {
		this.data_precision = data_precision;
	}

	public int getData_scale() {
		return data_scale;
	}

	public void setData_scale(int data_scale) {
		this.data_scale = data_scale;
	}

	@Override
	public String toString() {
		// Precision, scale and JDBC type are left out. For example, table ORDERS, column ID, type
		// NUMBER, length 22 and a null comment print as ORDERS.ID NUMBER(22); when a comment is
		// present it is appended after one space.
		return table_name + "." + column_name + " " + data_type + "(" + data_length + ")"
				+ (comments == null ? "" : " " + comments);
	}
}
