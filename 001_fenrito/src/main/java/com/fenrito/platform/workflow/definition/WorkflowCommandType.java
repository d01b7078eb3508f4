package com.fenrito.platform.workflow.definition;

/**
 * 流程执行易发类型
 */
public enum WorkflowCommandType {
	
	/**
	 * 阅件转送
	 */
	COPYREADER,
	
	/**
	 * 退回
	 */
	SENDBACK,
	
	/**
	 * 转办
	 */
	TRANSITION,
	
	
	/**
	 * 完成流转
	 */
	FINISH,
	/**
	 * 删除工作流
	 */
	DELETE,

	/**
	 * 准备阅件
	 */
	PREPARE_COPYREADER,
	
	/**
	 * 准备退回
	 */
	PREPARE_SENDBACK,
	
	/**
	 * 准备转办
	 */
	PREPARE_TRANSITION,
	
	
	/**
	 * 准备完成流转
	 */
	PREPARE_FINISH,
	
	/**
	 * 填报发文
	 */
	DISPATCHING,
	
	/**
	 * 取消填报发文
	 */
	CANCEL_DISPATCHING,
	
	/**
	 * 流程撤消
	 */
	REVOKE,
	
	/**
	 * 单个实例自动结束
	 */
	SINGLE_FINISH
}
