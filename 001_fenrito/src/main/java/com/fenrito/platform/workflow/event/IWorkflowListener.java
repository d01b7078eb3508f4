package com.fenrito.platform.workflow.event;

import com.fenrito.platform.util.event.IEventListener;

/**
 * Callbacks are found by name through reflection in GlobalListenerManager.fireEvent, so each name
 * must equal its event constant there, for example "onStart", and take exactly one WorkflowEvent.
 * Renaming a method or changing its parameter makes firing that event fail with a
 * WorkflowException.
 */
public interface IWorkflowListener extends IEventListener {

	/**
	 * 启动动流程事件回调函数
	 * @param workflowEvent 流程事件
	 * @return void
	 */
	public void onStart(WorkflowEvent workflowEvent);

	/**
	 * 结束流程事件回调函数
	 * @param workflowEvent 流程事件
	 * @return void
	 */
	public void onFinish(WorkflowEvent workflowEvent);

	/**
	 * 流转流程事件回调函数
	 * @param workflowEvent 流程事件
	 * @return void
	 */
	public void onTransition(WorkflowEvent workflowEvent);

	/**
	 * 删除流程前事件回调函数
	 * @param workflowEvent 流程事件
	 * @return void
	 */
	public void beforeDelete(WorkflowEvent workflowEvent);
	
	/**
	 * 删除流程事件回调函数(清除流程实例数据表)
	 * @param workflowEvent 流程事件
	 * @return void
	 */
	public void onDelete(WorkflowEvent workflowEvent);
	/**
	 * 退回流程事件回调函数
	 * @param workflowEvent 流程事件
	 * @return void
	 */
	public void onSendBack(WorkflowEvent workflowEvent);
	
	/**
	 * 是否异步调用(侦听方法)
	 * @param method  
	 * @return boolean
	 */
	public boolean isAsyncInvoke(String method);
	
	/**
	 * 加签事件
	 * @param workflowEvent 流程事件
	 * @return void
	 */
	public void onCountersign(WorkflowEvent workflowEvent);
	
	/**
	 * 转办流程事件
	 * @param workflowEvent 流程事件
	 * @return void
	 */
	public void onEndorse(WorkflowEvent workflowEvent);
    
    /**
     * 反馈类型任务完成事件
     * @param workflowEvent 流程事件
     * @return void
     */
    public void onFeedback(WorkflowEvent workflowEvent);
    
    /**
     * 反馈类型任务最后一个完成事件
     * @param workflowEvent 流程事件
     * @return void
     */
    public void onLastFeedback(WorkflowEvent workflowEvent);
    
	/**
	 * 收回任务完成事件方法
	 * @param workflowEvent 流程事件
	 * @return void
	 */
	public void onRevoke(WorkflowEvent workflowEvent);
	

}
