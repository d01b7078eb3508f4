package com.fenrito.platform.workflow.definition;

/**
 * 消息类型
 */
public enum WorkflowMessageType {
	
	/**
	 * 催办
	*/
	PressMessage,
	/**
	 * 督办
	*/
	SupervisedMessage,
	/*
	 * 超时
	 */
	OvertimeMessage,
	/*
	 * 一般消息
	 */
	GeneralMessage;

}
