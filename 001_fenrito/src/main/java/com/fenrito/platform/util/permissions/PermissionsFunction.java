/*
 * Gives a read-only view of one function permission, such as a page button: its record number,
 * function number and function name. No field is set anywhere in this class, so the values must
 * come from outside its accessors.
 */
package com.fenrito.platform.util.permissions;

import com.fenrito.platform.util.dao.NonMappingField;

import java.io.Serializable;

/**
 * 权限功能（页面按钮等功能点）
 */
public class PermissionsFunction implements Serializable {

	@NonMappingField
	private static final long serialVersionUID = 4387290745217043129L;

	/** 记录编号 */
	private String id;

	/** 功能编号 */
	private String functionId;

	/** 功能名称 */
	private String functionName;

	public String getId() {
		return id;
	}

	public String getFunctionId() {
		return functionId;
	}

	public String getFunctionName() {
		return functionName;
	}
}
