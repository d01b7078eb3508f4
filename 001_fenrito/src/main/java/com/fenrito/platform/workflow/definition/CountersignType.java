package com.fenrito.platform.workflow.definition;

/**
 * 会签策略的类型
 */
public enum CountersignType {
	
	/**
	 * 串行
	 */
	SERIAL,
	
	/**
	 * 并行
	 */
	PARALLEL,
	
	/**
	 * 无
	 */
	NONE;
}
