package com.fenrito.platform.workflow.definition;

/**
 * <p>
 * Description: 在步骤定义中执行人种类标识
 * </p>
 */
public enum ProcesserSelectType {
    /**
     * These values are also returned by IWorkflowStepDefinition.getFeedbackUserType.
     */
    Organization, // 组织方式
    Groups, // 用户自定义组
    Select, // 通过选择按钮选择
    Parameter, // 从参数获取
    Script;// 通过脚本获取
}
