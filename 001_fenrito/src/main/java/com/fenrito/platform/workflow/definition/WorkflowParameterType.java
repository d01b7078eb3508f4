package com.fenrito.platform.workflow.definition;

/**
 * 工作流参数的数据类型
 */
public enum WorkflowParameterType {
	/**
	 * 该分类区分流程中的用的参数的数据类型
	*/
	INT,DOUBLE,STRING,DATE
}
