package com.fenrito.platform.workflow.definition;

/**
 * 工作流表单类型
 */
public enum WorkflowFormType {
	/**
	 * 流程展现页面
	*/
	WORKFLOW_START_PAGE,
	/**
	 * 流程表单(提交或拒绝时)
	*/
	WORKFLOW_START,
	/**
	 * 流程处理页面(包含处理意见)
	*/
	WORKFLOW_ACTION,
	/**
	 * 环节表单
	*/
	STEP_CONTENT,
	/**
	 * 环节处理页面(包含处理意见)
	*/
	STEP_ACTION
}
