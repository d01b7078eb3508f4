package com.fenrito.platform.v3.workflow.definition;

/**
 * Kind of workflow message, held in WorkflowMessage.messageType.
 */
public enum WorkflowMessageType {
	PressMessage, // 催办
	SupervisedMessage, // 督办
	OvertimeMessage, // 超期
	GeneralMessage // 普通(提醒)
}
