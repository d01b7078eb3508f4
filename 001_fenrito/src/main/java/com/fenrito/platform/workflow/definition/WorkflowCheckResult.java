/*
 * Result of a workflow validation: a pass flag plus a free-text explanation; a fresh instance
 * reports invalid with a null description until both setters are called.
 */
package com.fenrito.platform.workflow.definition;

/**
 * 流程校验结果：是否通过校验及校验说明
 */
public class WorkflowCheckResult {

	/**
	 * 是否通过校验
	 */
	private boolean valid;

	/**
	 * 校验结果说明
	 */
	private String description;

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
