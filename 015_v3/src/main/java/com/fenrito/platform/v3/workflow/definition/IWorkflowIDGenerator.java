/*
 * Declares paired generate and free calls for workflow, step and business identifiers.
 */
package com.fenrito.platform.v3.workflow.definition;

public interface IWorkflowIDGenerator {
	/**
	 * 申请工作流标识码
	 * 
	 * @return
	 */
	public String generateWorkflowId();

	/**
	 * Each free method takes no argument and returns a boolean.
	 */
	public boolean freeWorkflowId();

	/**
	 * 申请步骤标识码
	 * 
	 * @return
	 */
	public String generateStepId();

	public boolean freeStepId();

	/**
	 * 申请业务标识码
	 * 
	 * @return
	 */
	public String generateBusinessId();

	public boolean freeBusinessId();
}
