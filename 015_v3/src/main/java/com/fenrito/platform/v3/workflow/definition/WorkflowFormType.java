package com.fenrito.platform.v3.workflow.definition;

/**
 * 工作流表单类型
 */
public enum WorkflowFormType {
	/**
	 * Both the start page and the step page have a form constant and an action constant.
	 */
	WORKFLOW_START_PAGE, /* 开始页面-表单 */
	WORKFLOW_START, /* 开始页面-动作 */
	WORKFLOW_ACTION, /* 主要动作-工具条 */
	STEP_CONTENT, /* 步骤页面-表单 */
	STEP_ACTION /* 步骤页面-动作 */
}
