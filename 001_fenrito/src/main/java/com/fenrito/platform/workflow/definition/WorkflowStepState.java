package com.fenrito.platform.workflow.definition;

/**
 * 工作流步骤的状态
 *
 *
 */
public enum WorkflowStepState {
	/**
	 * 运行中
	 */
	Underway,
	/**
	 * 排队等待中
	 */
	Queued,
	/**
	 * 汇合等待中
	 */
	Wait,
	/**
	 * 步骤已结束
	 */
	Finished,
	/**
	 * 等待反馈
	 */
	WaitFeedback,
	/**
	 * 部分反馈
	 */
	SomeFeedback,
	/**
	 * 所有反馈
	 */
	AllFeedback,
	/**
	 * 已经反馈
	 */
	AlreadyFeedback
}
