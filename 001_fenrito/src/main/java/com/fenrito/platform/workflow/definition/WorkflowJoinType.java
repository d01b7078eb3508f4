package com.fenrito.platform.workflow.definition;

/**
 * 流程的汇合类型，指在流程网络中，多个活动汇合到一个活动时，后续活动何时启动
 */
public enum WorkflowJoinType {
	/**
	 * 一个活动成功，其后续活动即启动
	*/
	FirstStepJoin,
	/**
	 * 多个活动全部提交后，后续活动才启动
	*/
	LastStepJoin
}
