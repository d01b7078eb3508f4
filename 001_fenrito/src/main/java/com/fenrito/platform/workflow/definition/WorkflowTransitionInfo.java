/*
 * Carries the step definition id chosen as the next step together with its processers. It offers a
 * preliminary check that both are present.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;

import java.util.List;

public class WorkflowTransitionInfo  {
	
	private String stepDefId = null;

	private List<WorkflowProcesser> processers = null;

	
	public List<WorkflowProcesser> getProcessers() {
		return processers;
	}

	public void setProcessers(List<WorkflowProcesser> processers) {
		this.processers = processers;
	}

	public String getStepDefId() {
		return stepDefId;
	}

	public void setStepDefId(String stepDefId) {
		this.stepDefId = stepDefId;
	}
	
	public boolean hasProcessers(){
		return !BeanUtils.emptyCollection(processers);
	}
	
	/**
	 * Processers with a null type are skipped. The list must be non-null, because it is iterated
	 * without a guard.
	 */
	public boolean hasMaster() {
		for (WorkflowProcesser proc : processers) {
			if (proc.getType() != null && proc.getType().isMaster()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The result is valid only when stepDefId is not blank and processers is not empty. Both
	 * descriptions embed the step id and the list's string form, so the log shows what was
	 * checked.
	 */
	public WorkflowCheckResult check(){
		
		
		WorkflowCheckResult result = new WorkflowCheckResult();
		
		boolean valid = !StringUtils.isBlank(this.stepDefId)&&!BeanUtils.emptyCollection(this.processers);
		result.setValid(valid);
		if(valid){
			result.setDescription("初步校验流转信息成功;步骤序号["+this.stepDefId+"],处理人信息["+this.processers+"]");
		}else{
			result.setDescription("校验流转信息失败,没有指定下一步处理步骤或处理人;步骤序号["+this.stepDefId+"],处理人信息["+this.processers+"]");
		}
		return result;
	}
}
