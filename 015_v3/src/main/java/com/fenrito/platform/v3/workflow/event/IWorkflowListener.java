package com.fenrito.platform.v3.workflow.event;

import com.fenrito.platform.v3.util.event.IEventListener;
import com.fenrito.platform.v3.workflow.exception.WorkflowException;

/**
 * @description 流程引擎消息监听器,分别在流程创建,流程启动,流程结束时触发.
 */
public interface IWorkflowListener extends IEventListener {

    /**
     * 在流程创建时触发
     */
    public void onStart(WorkflowEvent event);

    /**
     * 在流程结束时触发
     */
    public void onFinish(WorkflowEvent event) throws WorkflowException, Exception;

    /**
     * 流程从一个步骤转向下一个
     */
    public void onTransition(WorkflowEvent event);

    /**
     * 在抄送的时候触发
     */
    public void onCopyReader(WorkflowEvent event);

    /**
     * 会签阅知在完成时触发
     */
    public void onSingleFinish(WorkflowEvent event);

    /**
     * 在流程删除前被触发
     */
    public void beforeDelete(WorkflowEvent event);

    /**
     * 在流程删除时被触发
     */
    public void onDelete(WorkflowEvent event);

    /**
     * 在流程退回时被触发
     */
    public void onSendBack(WorkflowEvent event);

    /**
     * 根据步骤编号判断是否异步执行流程监听
     */
    public boolean isAsyncInvoke(String bzbh);

    /**
     * 会签时触发
     */
    public void onCountersign(WorkflowEvent event);

    /**
     * 流程批示时触发
     */
    public void onEndorse(WorkflowEvent event);

    /**
     * 反馈时触发
     */
    public void onFeedback(WorkflowEvent event);

    /**
     * 反馈完成时触发
     */
    public void onLastFeedback(WorkflowEvent event);

    /**
     * 撤回时触发
     */
    public void onRevoke(WorkflowEvent event);
}
