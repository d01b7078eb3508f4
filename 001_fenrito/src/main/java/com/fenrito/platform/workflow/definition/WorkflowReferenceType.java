package com.fenrito.platform.workflow.definition;

/**
 * 引用定义中步骤存在串行协同的处理方式
 */
public enum WorkflowReferenceType {
	/**
	 * 当引用步骤存在串行协同，且需要全部完成时，掉接口标识完成，当引用类型处理PROCESSE_ALL时。 需第一个被引用流程调用全部被引用完成的最后一个被引用的接口来完成标识（异步流转该接口避免两个被引用流程同时快完成时的问题）
	 */
	PROCESSED_ALL,
	/**
	 * 当引用步骤存在串行协同，且只需一个完成时，掉接口标识完成，当引用类型处理PROCESSE_SINGLE时，第一个被引用流程调用接口既可流转该引用节点（如果指定攻关引用步骤和引用步骤不在同一步骤异步流转，也可提高流转效率）
	 */
	PROCESSED_SINGLE
}
