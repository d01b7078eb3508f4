package com.fenrito.platform.workflow.definition;

/**
 * <pre>
 * Title:工作流程状态
 * Description:
 * 				暂时分为三种逻辑状态：
 * 					Queued		待处理
 * 					Underway	处理中
 * 					Finished	已处理
 * 				具体执行过程中存储的数据库代码
 * 					待发起		00
 * 					正常签字	30
 *					已归档		90
 * </pre>
 */
public enum WorkflowState{

	Underway,
	Queued,
	Finished,
	;
	
	/**
	 * The stored codes are fixed strings, independent of constant order or ordinal().
	 */
	public static final String getUnderwayCode() {
		return "30";
	}
	
	public static final String getQueuedCode() {
		return "00";
	}
	
	public static final String getFinishedCode() {
		return "90";
	}
}
