package com.fenrito.platform.workflow.definition;

/**
 * 流程中不同办事方式的类型
*
 */
public enum ProcessType{
  	/**
  	 * 单主办
  	 */
   SINGLE_MASTER,
	/**
	 * 多主办
	 */
	MULTI_MASTER,
	/**
	 * 协办
	 */
	HELPER,
	/**
	 * 阅办
	 */
	READER,
	/**
	 * 无设置
	 */
	NONE,
	/**
	 * 混合办事方式
	 */
	MIXTURE;
	/**
	 * 判断是否为主办
	 * @return 若为主办则返回true
	 */
	public boolean isMaster(){
		// Only the two master kinds count; MIXTURE, NONE, HELPER and READER do not.
		return this == SINGLE_MASTER || this == MULTI_MASTER;
	}
}
