package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.util.StringUtils;

/**
 * Holds the settings read through the accessors below: a referenced workflow definition, a step
 * id, a run-to step id, two statuses and a reference type.
 */
public class WorkflowReferenceDefinition {
   private String worklfowDefinitionId;
   private String stepDefinitionId;
   private WorkflowReferenceStatus startStatus;
   private String runtoStepDefinitionId;
   private WorkflowReferenceType processType;
   private WorkflowReferenceStatus runedStatus;
   private boolean valid;
   
   /**
    * All fields start null and valid is false, so isValid() is false until they are set.
    */
   public WorkflowReferenceDefinition()
   {}
/**
 * @return the worklfowDefinitionId
 */
public String getWorklfowDefinitionId() {
	return worklfowDefinitionId;
}
/**
 * @param worklfowDefinitionId the worklfowDefinitionId to set
 */
public void setWorklfowDefinitionId(String worklfowDefinitionId) {
	this.worklfowDefinitionId = worklfowDefinitionId;
}
/**
 * @return the stepDefinitionId
 */
public String getStepDefinitionId() {
	return stepDefinitionId;
}
/**
 * @param stepDefinitionId the stepDefinitionId to set
 */
public void setStepDefinitionId(String stepDefinitionId) {
	this.stepDefinitionId = stepDefinitionId;
}
/**
 * @return the startStatus
 */
public WorkflowReferenceStatus getStartStatus() {
	return startStatus;
}
/**
 * @param startStatus the startStatus to set
 */
public void setStartStatus(WorkflowReferenceStatus startStatus) {
	this.startStatus = startStatus;
}
/**
 * @return the runtoStepDefinitionId
 */
public String getRuntoStepDefinitionId() {
	return runtoStepDefinitionId;
}
/**
 * @param runtoStepDefinitionId the runtoStepDefinitionId to set
 */
public void setRuntoStepDefinitionId(String runtoStepDefinitionId) {
	this.runtoStepDefinitionId = runtoStepDefinitionId;
}
/**
 * @return the processType
 */
public WorkflowReferenceType getProcessType() {
	return processType;
}
/**
 * @param processType the processType to set
 */
public void setProcessType(WorkflowReferenceType processType) {
	this.processType = processType;
}
/**
 * @return the runedStatus
 */
public WorkflowReferenceStatus getRunedStatus() {
	return runedStatus;
}
/**
 * @param runedStatus the runedStatus to set
 */
public void setRunedStatus(WorkflowReferenceStatus runedStatus) {
	this.runedStatus = runedStatus;
}
/**
 * True only when the flag is set and both the workflow definition id and the run-to step id are
 * non-empty. setValid(true) alone is not enough.
 */
public boolean isValid() {
	return this.valid && StringUtils.isNotEmpty(this.worklfowDefinitionId) && StringUtils.isNotEmpty(this.runtoStepDefinitionId);
}
public void setValid(boolean valid) {
	this.valid = valid;
}
   
}
