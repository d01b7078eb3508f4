package com.fenrito.platform.workflow.definition;

/**
 * Declaration order fixes the ordinals, so reordering constants changes their ordinal values.
 */
public enum WorkflowReferenceStatus
{
    /**
     * 工作流引用业务状态：初、待等、待反转、流转、完成(无论何处状态空，为初始状态，均待等流转)
     * 
     */
    NONE_DONE,//初
    WAIT,//等
    CANCEL_WAIT,//已取消待等
    TRANSITION,//流转
    FINISH,//完成
}
