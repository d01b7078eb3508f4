/*
 * Immutable pair of a pass flag and a text description, both fixed by the constructor.
 */
package com.fenrito.platform.util.timer;

/**
 * 步骤检查结果
 */
public class TaskCheckResult {

	/** 是否通过检查 */
	private boolean valid;

	/** 未通过时的说明 */
	private String description;

	public TaskCheckResult(boolean valid, String description) {
		this.valid = valid;
		this.description = description;
	}

	public boolean isValid() {
		return valid;
	}

	public String getDescription() {
		return description;
	}
}
