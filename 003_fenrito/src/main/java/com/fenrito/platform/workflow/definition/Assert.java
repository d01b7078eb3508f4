package com.fenrito.platform.workflow.definition;

/**
 * 断言值枚举类型
 * <ul>
 * <li>yes</li>
 * <li>no</li>
 * <li>none</li>
 * </ul>
 * @ClassName: Assert
 */
public enum Assert {
	/**
	 * A three-valued answer: NONE is a separate state, not another spelling of NO.
	 */
	YES, NO, NONE
}
