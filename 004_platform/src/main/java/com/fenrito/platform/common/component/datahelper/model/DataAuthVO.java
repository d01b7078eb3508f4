/*
 * Carries the four strings that describe one data-permission filter: who is asking, which business
 * class and object type to look up, and which result column to match against. Instances are
 * serializable, so they can be stored or sent along with other request state.
 */
package com.fenrito.platform.common.component.datahelper.model;

import java.io.Serializable;

/**
 * <b>功能描述：</b> 数据权限请求对象<br>
 * 当前线程查询时按此对象拼接数据权限SQL：用户（或其角色、部门）在对象权限表中对该业务类的组织代号，
 * 与查询结果中指定列做前缀匹配。
 */
public class DataAuthVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 用户ID
	 */
	private String userId;

	/**
	 * 业务类名（对象权限表 CLASS_NAME）
	 */
	private String className;

	/**
	 * 结果集中用于匹配组织代号的列名
	 */
	private String columnName;

	/**
	 * 对象类型（对象权限表 DXLX），为空时不限
	 */
	private String objectType;

	public DataAuthVO() {
	}

	/**
	 * All four arguments are Strings, so callers must keep the order userId, className,
	 * columnName, objectType; a swap still compiles but filters on the wrong value.
	 */
	public DataAuthVO(String userId, String className, String columnName, String objectType) {
		this.userId = userId;
		this.className = className;
		this.columnName = columnName;
		this.objectType = objectType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
}
