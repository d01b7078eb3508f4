package com.fenrito.platform.workflow.definition;

/**
 * 流程跳转结果
 * <ul>
 * <li>succeed</li>
 * <li>failure</li>
 * </ul>
 * @ClassName: WorkflowTransitionResult
 */
public enum WorkflowTransitionResult {

    /**
     * Exactly two outcomes, with no pending or partial state.
     */
    SUCCEED, FAILURE
}
