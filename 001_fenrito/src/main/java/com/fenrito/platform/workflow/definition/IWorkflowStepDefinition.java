/*
 * Describes one step of a workflow definition as a node in a graph: parent and child lists link it
 * to neighbouring steps, and a back-reference points to the owning IWorkflowDefinition. An
 * implementation fills itself from a JDBC Connection through load, and buildStep assembles the
 * step. Callers then read its settings: allowed operations such as revoke, go back, split, finish
 * and transition, plus time limits, processor definitions, join and countersign settings,
 * notifications and SQL scripts. Extending Serializable requires every implementation's state to
 * be serializable as well.
 */
package com.fenrito.platform.workflow.definition;

import java.io.Serializable;
import java.sql.Connection;
import java.util.List;

/**
 * <p>
 * Description: 工作流步骤定义，提供对工作流步骤的存取操作，以及步骤信息的维护
 * </p>
 */
public interface IWorkflowStepDefinition extends Serializable {

    /**
     * 分隔符
     */
    public static final String SEPARATOR = "#";

    /**
     * 上一步骤
     */
    List<IWorkflowStepDefinition> getParents();

    /**
     * 上一步骤
     */
    void setParents(List<IWorkflowStepDefinition> parents);

    /**
     * 是否有签收动作
     *
     * @return
     */
    boolean canSignature();

    /**
     * 是否包括子步骤
     *
     * @return
     */
    boolean hasChildens();

    /**
     * 是否上一步骤
     *
     * @return
     */
    boolean hasParents();

    /**
     * 下一步骤
     */
    List<IWorkflowStepDefinition> getChildrens();

    /**
     * 下一步骤
     */
    void setChildrens(List<IWorkflowStepDefinition> childrens);

    /**
     * 设置步骤描述
     */
    void setStepDesc(String stepDesc);

    /**
     * 获取步骤描述
     */
    String getStepDesc();

    /**
     * 构建步骤定义
     */
    void buildStep();

    /**
     * 获取工作流定义
     */
    IWorkflowDefinition getWorkflowDefinition();

    /**
     * 设置工作流定义
     */
    void setWorkflowDefinition(IWorkflowDefinition workflowDefinition);

    /**
     * 是否是第一步
     */
    boolean isFirstStep();

    /**
     * 是否是最后一步
     */
    boolean isLastStep();

    /**
     * 是否有兄弟步骤
     */
    boolean hasBrotherStep();

    /**
     * 该过程是否可中止
     */
    boolean canStopWorkflow();

    /**
     * 该过程是否可单次完成
     */
    boolean canSingleFinish();

    /**
     * 该过程是否可撤回 *
     */
    boolean canRevoke();

    /**
     * 为下一步为end的占一步
     *
     * @return
     */
    boolean noNextStep();

    /**
     * 获取可执行操作
     */
    List<IWorkflowAction> getActions();

    /**
     * 获取步骤标识
     */
    String getStepId();

    /**
     * 设置步骤标识
     */
    void setStepId(String stepId);

    /**
     * 获取时限
     */
    int getTimeLimit();

    /**
     * 设置时限
     */
    void setTimeLimit(int timeLimit);

    /**
     * 根据connection加载步骤信息
     */
    boolean load(Connection connection);

    /**
     * 判断节点是否可以返回
     *
     * @return
     */
    boolean canGoBack();

    /**
     * 可退回的步骤定义编号，逗号分隔；为空表示可退回到任一前序步骤
     *
     * @return
     */
    String getCanGoBackStepDefIds();

    /**
     * 设置状态码
     */
    void setStatusCode(String statusCode);

    /**
     * 获取状态码
     *
     * @return
     */
    String getStatusCode();

    /**
     * 获取时限类型
     *
     * @return
     */
    WorkflowTimeType getTimeType();

    /**
     * 设置时限类型
     *
     * @param wtt
     */
    void setTimeType(WorkflowTimeType wtt);

    /**
     * 是否可分支流转
     *
     * @return
     */
    boolean canSplit();

    /**
     * 是否使用中
     *
     * @return
     */
    boolean isValid();

    /**
     * 设置是否使用中
     */
    void setValid(boolean valid);

    /**
     * 获取汇总类型
     *
     * @return
     */
    WorkflowJoinType getJoinType();

    /**
     * 获取人员定义
     *
     * @return
     */
    WorkflowProcessersDefinition getProcDefinition();

    /**
     * 设置人员定义
     */
    void setProcDefinition(WorkflowProcessersDefinition wpd);

    /**
     * 是否可流转
     */
    boolean canTransition();

    /**
     * 是否可结束
     *
     * @return
     */
    boolean canFinish();

    /**
     * Reports the step's multi-merge setting as a plain boolean; isDeptMerge below narrows a merge
     * to one department.
     */
    boolean isMargeMulti();

    /**
     * 是否按部门合并：合并点只等待本部门的其他办理人（T_WORKFLOW_LCBZDY.SFABMHB）
     */
    boolean isDeptMerge();

    /**
     * The sub-flow join flag and its type reuse WorkflowJoinType from getJoinType, so steps and
     * sub-flows share the same set of join kinds.
     */
    boolean isSubFlowJoin();

    WorkflowJoinType getSubFlowJoinType();

    boolean isAutoTransable();

    String getActionDesc();

    boolean mustFinish();

    /**
     * SQL scripts come in two lists: this one, and getWorkflowSendBackSqlScripts below for the
     * send-back case.
     */
    List<WorkflowSqlScriptInfo> getWorkflowSqlScripts();

    List<WorkflowSqlScriptInfo> getWorkflowSendBackSqlScripts();

    /**
     * Each notification kind is a pair: an is...Notify flag and a get...NotifyDefinition carrying
     * its TaskNotifyDefinition settings.
     */
    boolean isTaskNotify();

    boolean isBackedNotify();

    boolean isTimeoutNotify();

    boolean isAdvanceNotify();

    TaskNotifyDefinition getBackedNotifyDefinition();

    TaskNotifyDefinition getTaskNotifyDefinition();

    TaskNotifyDefinition getTimeoutNotifyDefinition();

    TaskNotifyDefinition getAdvanceNotifyDefinition();

    /**
     * Timeout and advance warning each pair a TimeoutType with an amount. The amount is a boxed
     * Float, so it can be fractional, and an implementation may return null.
     */
    TimeoutType getTimeoutType();

    Float getTimeout();

    TimeoutType getAdvanceType();

    Float getAdvance();

    String getSignatureDesc();

    String getAgreeDesc();

    String getNoAgreeDesc();

    WorkflowTimeLimitDefinition getWorkflowTimeLimit();

    boolean isWorkflowReference();

    WorkflowReferenceDefinition getWorkflowReferenceDefinition();

    /**
     * Returns the copy as a new IWorkflowStepDefinition. Whether parents, children and nested
     * definitions are shared with the original depends on the implementation.
     */
    IWorkflowStepDefinition cloneStepDefinition();

    /**
     * Mobile processing has its own flag and its own action list, separate from getActions.
     */
    boolean canMoblieProcess();

    List<IWorkflowAction> getMoblieActions();

    WorkflowStepOptDefinition getWorkflowStepOpt();

    /**
     * Countersign settings are a flag, a CountersignType and two strings for the countersign
     * step's status and active values.
     */
    boolean isCountersignStep();

    CountersignType getCountersignType();

    String getCountersignStepStatus();

    String getCountersignStepActive();

    int getOrder();

    boolean isRevokeNotify();

    TaskNotifyDefinition getRevokeNotifyDefinition();

    boolean isFinishNotify();

    TaskNotifyDefinition getFinishNotifyDefinition();

    /**
     * The feedback target is a step id and a user id. getFeedbackUserType says how that user is
     * chosen, using the same ProcesserSelectType as step processors.
     */
    String getFeedbackStepId();

    String getFeedbackUserId();

    ProcesserSelectType getFeedbackUserType();

    WorkflowFormInfo getContentForm();

    /**
     * The content form is one of the few settings here with a setter, so callers can replace it on
     * an existing definition.
     */
    void setContentForm(WorkflowFormInfo wfi);

    boolean isRelateWorkflow();

    /**
     * 关联流程限制
     */
    String getRelateWorkflowLimit();

    /**
     * 是否使用流转限制条件
     */
    boolean isLimitTransition();

    /**
     * 是否使用返回限制条件
     */
    boolean isLimitSendback();

    /**
     * 是否使用回收限制条件
     */
    boolean isLimitRevoke();

    /**
     * 是否使用结束限制条件
     */
    boolean isLimitFinish();

    boolean isJointProcessStep();

    boolean isCollect();

    boolean canTurnDeal();

    boolean canSendShortMessage();

    boolean canUserDefine();

    List<WorkflowStepAttachmentDefinition> getWorkflowStepAttachments();

}
