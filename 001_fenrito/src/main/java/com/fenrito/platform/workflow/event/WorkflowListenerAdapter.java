/*
 * Gives empty bodies for the workflow listener callbacks, so a subclass overrides only the events
 * it handles. Apart from the callbacks, exception rethrowing is off, invocation is synchronous and
 * the description is null.
 */
package com.fenrito.platform.workflow.event;

/**
* @description : 工作流事件监听器扩展适配器。
*
*/
public class WorkflowListenerAdapter implements IWorkflowListener {

	/**
	 * 工作流开始时执行
	 */
	@Override
	public void onStart(WorkflowEvent event) {

	}

	/**
	 * 流程办结时执行
	 */
	@Override
	public void onFinish(WorkflowEvent event) {

	}

	/**
	 * 流程撤回时执行
	 */
	@Override
	public void onRevoke(WorkflowEvent event) {

	}

	/**
	 * 工作流向下一个处理步骤转换时执行（办理、前加签、后加签、转办、)
	 */
	@Override
	public void onTransition(WorkflowEvent event) {

	}

	/**
	 * 工作流回退时执行
	 */
	@Override
	public void onSendBack(WorkflowEvent event) {

	}

	/**
	 * 工作流步骤被删除时执行
	 */
	@Override
	public void onDelete(WorkflowEvent event) {

	}

	/**
	 * 检测传入的方法名称（即事件名称）抛出的异常是否需要继续向外抛出
	 */
	@Override
	public boolean throwException(String eventName) {
		// Answers false whatever the event name, so a subclass that wants exceptions passed
		// outward must override this.
		return false;
	}

	/**
	 * Yields null unless a subclass overrides it.
	 */
	@Override
	public String getDescription() {
		return null;
	}

	/**
	 * 是否异步执行Listener<br>
	 * 
	 * 默认情况下都为同步执行监听器。
	 * 
	 */
	@Override
	public boolean isAsyncInvoke(String method) {
		// The method name is ignored, so every callback gets the same answer.
		return false;
	}

	/**
	 * 工作流步骤被删除之前执行
	 */
	@Override
	public void beforeDelete(WorkflowEvent event) {

	}

	/**
	 * 工作流向下一个办理意见转换时执行（仅适用于会签处理，在最后一位会签人完成时，执行该事件）
	 */
	@Override
	public void onCountersign(WorkflowEvent event) {

	}
	/**
	 * 工作流向下一个办理意见转换时执行（仅适用于后加签阅读处理，在最后一位阅读人完成时，执行该事件）
	 */
	@Override
	public void onEndorse(WorkflowEvent event) {

	}
	/**
	 * Empty, so feedback events do nothing unless a subclass overrides this.
	 */
	@Override
	public void onFeedback(WorkflowEvent event) {
		
	}

	/**
	 * Empty hook for the last feedback event, to be overridden when needed.
	 */
	@Override
	public void onLastFeedback(WorkflowEvent event) {
		
	}

}
