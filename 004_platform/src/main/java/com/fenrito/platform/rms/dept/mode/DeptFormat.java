/*
 * Carries the options for a department query: which columns to return, the separator for level
 * names read from the database, the separator for levels sent to the view, and a flag for building
 * the full department hierarchy. The fields are only stored here; the code that uses them lives
 * elsewhere.
 */
package com.fenrito.platform.rms.dept.mode;

import java.util.List;

/**
 * <b>描述:</b>
 * <p>部门查询的字段过滤以及组装层级</p>
 * 
 */
public class DeptFormat {
	/**
	 * 作为查询的字段过滤
	 */
	private List<String> columns;
	/**
	 * 从数据库查询时用分隔符分开分级名称。
	 */
	private String separator4DB = ",";
	/**
	 * 返回前台的时候用的部门层级的分隔符
	 */
	private String separator4View = ",";
	/**
	 * 是否需要组装全部门的层级
	 */
	private String isDeptFull = "false";

	
	/**
	 * 获取作为查询的字段过滤值
	 * @return
	 */
	public List<String> getColumns() {
		// Null until set, because the field has no default.
		return columns;
	}
	/**
	 * 设置作为查询的字段过滤值
	 * @param columns
	 */
	public void setColumns(List<String> columns) {
		// Keeps the given list reference, so later changes to that list show through here.
		this.columns = columns;
	}
	/**
	 * 获取从数据库查询时用分隔符分开分级名称。
	 * @return
	 */
	public String getSeparator4DB() {
		return separator4DB;
	}

	/**
	 * 设置从数据库查询时用分隔符分开分级名称。
	 * @param separator4db
	 */
	public void setSeparator4DB(String separator4db) {
		// Replaces the default ",".
		separator4DB = separator4db;
	}
	/**
	 * 获取返回前台的时候用的部门层级的分隔符
	 */
	public String getSeparator4View() {
		return separator4View;
	}
	/**
	 * 设置返回前台的时候用的部门层级的分隔符
	 */
	public void setSeparator4View(String separator4View) {
		// Replaces the default ",". It may differ from separator4DB, so levels can be joined
		// differently for display.
		this.separator4View = separator4View;
	}
	/**
	 * 是否需要组装全部门的层级
	 */
	public String getIsDeptFull() {
		// This is the text "false" by default, not a boolean, so callers must compare strings.
		return isDeptFull;
	}
	/**
	 * 是否需要组装全部门的层级
	 */
	public void setIsDeptFull(String isDeptFull) {
		this.isDeptFull = isDeptFull;
	}
}
