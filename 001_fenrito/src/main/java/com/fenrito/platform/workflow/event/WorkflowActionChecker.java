/*
 * Stops a workflow step from finishing or moving on while the workflow manager still reports
 * unfinished actions for it. onFinish and onTransition both read the step id and step definition
 * id, ask getUnfinishedActions for a message, and throw WorkflowException if one comes back.
 */
package com.fenrito.platform.workflow.event;

import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.exception.WorkflowException;

import java.util.List;

/**
 * 工作流动作检查器，主要检查流程流转或者结束之前是否还有动作没有完成
 * 
 * @ClassName: WorkflowActionChecker
 */
public class WorkflowActionChecker extends WorkflowListenerAdapter implements IWorkflowListener {
	/*
	 * @see 
	 * com.fenrito.platform.workflow.event.WorkflowListenerAdapter#isAsyncInvoke
	 * (java.lang.String)
	 */
	@Override
	public boolean isAsyncInvoke(String method) {
		// Returns false for every method name, so this check is never flagged for asynchronous
		// invocation.
		return false;
	}

	/*
	 * @see
	 * com.fenrito.platform.workflow.event.WorkflowListenerAdapter#onFinish
	 * (com.fenrito.platform.workflow.event.WorkflowEvent)
	 */
	@Override
	public void onFinish(WorkflowEvent event) {
		String bzbh = event.getStep().getStepId();
		String bzdybh = event.getStep().getStepDefId();
		// A non-null message means at least one action is still open, so throwing aborts the
		// finish.
		String msg = getUnfinishedActions(bzbh, bzdybh);
		if (msg != null) {
			throw new WorkflowException(msg);
		}
	}

	/**
	 * 获取未完成动作的方法
	 * @param bzbh 环节编号
	 * @param bzdybh 环节定义编号
	 * @return String
	 */
	String getUnfinishedActions(String bzbh, String bzdybh) {
		// The first argument is passed as null; only the step id and definition id come from the
		// caller.
		List<String> msgList = WorkflowFactory.getWorkflowManager().<String> getUnfinishedActions(null, bzbh, bzdybh);
		// Null and empty lists both give null, meaning nothing is unfinished; two actions give the
		// header line plus two tab-indented lines.
		if (msgList != null && msgList.size() > 0) {
			StringBuffer msg = new StringBuffer(512);
			msg.append("流程无法流转或结束，您有以下工作内容[动作]尚未完成：").append("\n");
			for (String action : msgList) {
				msg.append('\t').append(action).append('\n');
			}
			return msg.toString();
		} else {
			return null;
		}
	}

	/*
	 * @see
	 * com.fenrito.platform.workflow.event.WorkflowListenerAdapter#onTransition
	 * (com.fenrito.platform.workflow.event.WorkflowEvent)
	 */
	@Override
	public void onTransition(WorkflowEvent event) {
		String bzbh = event.getStep().getStepId();
		String bzdybh = event.getStep().getStepDefId();
		// Same check as onFinish, applied before a transition.
		String msg = getUnfinishedActions(bzbh, bzdybh);
		if (msg != null) {
			throw new WorkflowException(msg);
		}
	}

	/*
	 * @see
	 * com.fenrito.platform.workflow.event.WorkflowListenerAdapter#getDescription
	 * ()
	 */
	@Override
	public String getDescription() {
		return "流转或者结束流程是检查动作完成情况";
	}

	@Override
	public boolean throwException(String eventName) {
		// Returns true for every event name.
		return true;
	}

}
