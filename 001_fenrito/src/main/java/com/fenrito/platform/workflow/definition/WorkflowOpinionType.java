/*
 * Serializable value object for one opinion type used by workflow steps, carried as three strings
 * with no validation or normalisation.
 */
package com.fenrito.platform.workflow.definition;

import java.io.Serializable;

/**
 * 流程步骤的意见类型（T_WORKFLOW_LCYJLXDY）：类型代码、类型名称、是否需要签字
 */
public class WorkflowOpinionType implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 意见类型代码 */
	private String typeCode;

	/** 意见类型名称 */
	private String typeName;

	/** 是否签字标识，"1"为需要签字 */
	private String typeSignFlag;

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * The flag is returned as the raw string, not a boolean; a null-safe test such as
	 * "1".equals(getTypeSignFlag()) avoids a failure when the value was never set.
	 */
	public String getTypeSignFlag() {
		return typeSignFlag;
	}

	public void setTypeSignFlag(String typeSignFlag) {
		this.typeSignFlag = typeSignFlag;
	}
}
