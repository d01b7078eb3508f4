/*
 * Stops a workflow step from moving on or finishing while it still has unfinished actions. For
 * both the finish and transition events it reads the step id and step-definition id, asks the
 * workflow manager for that step's unfinished actions, and throws a WorkflowException that lists
 * them. isAsyncInvoke returns false and throwException returns true for every event name.
 */
package com.fenrito.platform.workflow.event;

import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.event.IWorkflowListener;
import com.fenrito.platform.workflow.event.WorkflowEvent;
import com.fenrito.platform.workflow.exception.WorkflowException;

import java.util.List;

public class WorkflowActionChecker extends WorkflowListenerAdapter implements IWorkflowListener {


	public boolean isAsyncInvoke(String eventName) {
		return false;
	}


	public void onFinish(WorkflowEvent workflowEvent) {
		String bzbh = workflowEvent.getStep().getStepId();
		String bzdybh = workflowEvent.getStep().getStepDefId();
		String result = getUnfinishedActions(bzbh,bzdybh);
		if (result != null) {
			throw new WorkflowException(result);
		}
	}

	
	/**
	 * Returns null when CollectionUtils.isNotEmpty rejects the manager's list. Otherwise it
	 * returns the header line followed by one tab-prefixed, newline-ended line per action, so
	 * actions [A, B] give header + "\tA\n\tB\n".
	 */
	public String getUnfinishedActions(String bzbh,String bzdybh) {
		List<String> actions =  WorkflowFactory.getWorkflowManager().getUnfinishedActions(null, bzbh, bzdybh);
		if(CollectionUtils.isNotEmpty(actions)){
			StringBuffer buffer = new StringBuffer(512);
			buffer.append("流程无法流转或结束，您有以下工作内容[动作]尚未完成：\n");
			for(String action:actions){
				buffer.append('\t').append(action).append('\n');
			}
			return buffer.toString();
		}else{
			return null;
		}
	}

	
	public void onTransition(WorkflowEvent workflowEvent) {
		String bzbh = workflowEvent.getStep().getStepId();
		String bzdybh = workflowEvent.getStep().getStepDefId();
		String result = getUnfinishedActions(bzbh,bzdybh);
		if (result != null) {
			throw new WorkflowException(result);
		}
	}

	
	public String getDescription() {
		return "流转或者结束流程是检查动作完成情况";
	}

	
	public boolean throwException(String eventName) {
		return true;
	}

}
