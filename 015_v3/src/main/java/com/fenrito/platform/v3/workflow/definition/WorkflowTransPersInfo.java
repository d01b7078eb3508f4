package com.fenrito.platform.v3.workflow.definition;

import java.util.List;

/**
 * Pairs a current step with its following steps; the list is stored and returned as given, not
 * copied.
 */
public class WorkflowTransPersInfo {
	private WorkflowStep current;
	private List<WorkflowStep> nexts;
	/**
	 * @return the current
	 */
	public WorkflowStep getCurrent() {
		return current;
	}
	/**
	 * @param current the current to set
	 */
	public void setCurrent(WorkflowStep current) {
		this.current = current;
	}
	/**
	 * @return the nexts
	 */
	public List<WorkflowStep> getNexts() {
		return nexts;
	}
	/**
	 * @param nexts the nexts to set
	 */
	public void setNexts(List<WorkflowStep> nexts) {
		this.nexts = nexts;
	}
	
}
