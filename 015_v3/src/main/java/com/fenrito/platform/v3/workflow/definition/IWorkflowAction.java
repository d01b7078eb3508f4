/*
 * Declares a serializable workflow action bean. It holds identity and display strings, a link to
 * its step definition, two URLs, an int ordering value and action code, several boolean flags, and
 * an attached form description.
 */
package com.fenrito.platform.v3.workflow.definition;

import java.io.Serializable;

public interface IWorkflowAction extends Serializable{
	public String getId();
	public void setId(String id);
	/**
	 * getId and getActionId are two separate String properties, so an implementation must keep
	 * both.
	 */
	public String getActionId();
	public void setActionId(String actionId);
	public IWorkflowStepDefinition getStepDefinition();
	public void setStepDefinition(
			IWorkflowStepDefinition stepDefinition);
	public String getActionName();
	public void setActionName(String actionName);
	public String getActionDesc();
	public void setActionDesc(String actionDesc);
	public String getActionType();
	public void setActionType(String actionType);
	public String getActionUrl();
	public void setActionUrl(String actionUrl);
	public String getActionDefinitionUrl();
	public void setActionDefinitionUrl(String actionDefinitionUrl);
	/**
	 * The ordering value and the action code are primitive ints, so neither can be null.
	 */
	public int getPxh();
	public void setPxh(int pxh);
	public boolean isValid();
	public void setValid(boolean valid);
	public boolean isMustProcess();
	public void setMustProcess(boolean mustProcess);
	public boolean isReadonly();
	public void setReadonly(boolean readonly);
	/**
	 * isSelfReadOnly is a separate property from isReadonly, and each has its own setter.
	 */
	public boolean isSelfReadOnly();
	public void setSelfReadOnly(boolean isSelfReadOnly);
	public boolean isMoblieAction();
	public void setMoblieAction(boolean moblieAction);
	public int getActionCode();
	public void setActionCode(int actionCode);
	public WorkflowFormInfo getActionForm();
	public void setActionForm(WorkflowFormInfo actionForm);
}
