package com.fenrito.platform.v3.workflow.definition;

/**
 * 流程接口命令
 */
public enum WorkflowCommandType {
	/**
	 * 抄送
	 */
	COPYREADER,
	
	/**
	 * 退向它步
	 */
	SENDBACK, 
	
	/**
	 * 转向它步
	 */
	TRANSITION, 
	
	/**
	 * 结束步骤
	 */
	FINISH, 

	/**
	 * 删除流程
	 */
	DELETE, 
	
	/**
	 * 抄送处理
	 */
	PREPARE_COPYREADER,
	
	/**
	 * 退向它步处理
	 */
	PREPARE_SENDBACK,
	
	/**
	 * 转向它步处理
	 */
	PREPARE_TRANSITION,
	
	/**
	 * 结束步骤处理
	 */
	PREPARE_FINISH,
	
	/**
	 * 分发流程<br/>说明：向流程步骤指定人员及机构提供抄送报送功能
	 */
	DISPATCHING, 
	
	/**
	 * 分发取消<br/>说明：取消多人处理步骤指定人员及机构可进行抄送及报送后台数据查询
	 */
	CANCEL_DISPATCHING, 
	
	/**
	 * 批量撤销流程<br/>说明：转向它步撤回实例
	 */
	REVOKE, 
	
	
	/**
	 * 单步处理<br/>说明：用于多步同时并行处理时，只进行单步处理
	 */
	SINGLE_FINISH, 	
}
