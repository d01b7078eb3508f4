/*
 * Two branch join modes, chosen by first or last branch step.
 */
package com.fenrito.platform.v3.workflow.definition;

public enum WorkflowJoinType {
	/**
	 * 分支第一步的时候才相应步骤类型
	 */
	FirstStepJoin,
	/**
	 * 分支最后一步的时候才相应步骤类型
	 */
	LastStepJoin
    
}
