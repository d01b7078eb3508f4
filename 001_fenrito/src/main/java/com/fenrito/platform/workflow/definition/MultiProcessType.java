package com.fenrito.platform.workflow.definition;

/**
 * <p>
 * Description: 多人会签流转方式
 * </p>
 */
public enum MultiProcessType {
    /**
     * Distinct from ProcessType.MULTI_MASTER despite the shared name; the enums are not
     * interchangeable.
     */
    MULTI_MASTER, // 多个主办
    SINGLE_PROCESS // 多个共同处理
}
