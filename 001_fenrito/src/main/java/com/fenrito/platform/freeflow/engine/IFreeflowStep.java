/*
 * Declares the state carried by one step of a free-form flow. This covers the ids that tie it to
 * its flow and its step definition, who processes it and how, and its begin, end and deadline
 * dates. It also covers its workflow state and message, and the parent and child step lists
 * through which steps link into a graph. Apart from get, set and is accessors, it declares only
 * check and hasParents.
 */
package com.fenrito.platform.freeflow.engine;

import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowMessage;
import com.fenrito.platform.workflow.definition.WorkflowStepState;

import java.util.Date;
import java.util.List;

public interface IFreeflowStep {
	
	public String getStepId();
	
	public void setStepId(String stepId);
	
	public String getFreeflowId();
	
	public void setFreeflowId(String freeflowId);
	
	public String getStepDefId();
	
	public void setStepDefId(String stepDefId);
	
	public String getRemark();

	public void setRemark(String remark);

	public String getProcessWay();
	
	public void setProcessWay(String processWay);
	
	public String getBatchNumber();
	
	public void setBatchNumber(String batchNumber);
	
	public String getProcessor();
	
	public void setProcessor(String processor);
	
	public ProcessType getProcessType() ;
	
	public void setProcessType(ProcessType processType);
	
	public Date getBegin();
	
	public void setBegin(Date begin);
	
	public Date getEnd();
	
	public void setEnd(Date end);
	
	public WorkflowStepState getState();
	
	public void setState(WorkflowStepState state);
	
	public Date getTimeLimit();
	
	public void setTimeLimit(Date timeLimit);

	public boolean isCurrentStep();
	
	public void setCurrentStep(boolean currentStep);
	
	/**
	 * The parent and child lists hold other IFreeflowStep objects, so steps can be walked upward
	 * or downward starting from any one of them.
	 */
	public List<IFreeflowStep> getParents();
	
	public void setParents(List<IFreeflowStep> parents);
	
	public List<IFreeflowStep> getChildrens();
	
	public void setChildrens(List<IFreeflowStep> childrens);
	
	public WorkflowMessage getMessage();
	
	public void setMessage(WorkflowMessage message);
	
	public Integer getWorkDay();
	
	public void setWorkDay(Integer workDay);
	
	public String getProcessDepartment();
	
	public void setProcessDepartment(String processDepartment);

	public String getGenerateType();
	
	public void setGenerateType(String generateType);

	public Date getFirstReadTime() ;

	public void setFirstReadTime(Date firstReadTime) ;
	
	public boolean isSignIn() ;

	public void setSignIn(boolean signIn);
	
	public void check();
	
	public boolean hasParents();
	
	public String getDescription();
	
	public void setDescription(String description);
	
	/**
	 * getXgr and getXgsj have no matching setter here, so through this interface they can only be
	 * read.
	 */
	public String getXgr();
	
	public Date getXgsj();
	
	public String getSignature() ;

	public void setSignature(String signature);
	
	public String getOriginalProcesser() ;

	public void setOriginalProcesser(String originalProcesser);
}
