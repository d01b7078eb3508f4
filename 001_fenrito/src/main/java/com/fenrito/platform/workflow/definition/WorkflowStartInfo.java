/*
 * Holds the data for starting a workflow: the starter, the named handlers, the first step and the
 * steps after it. Constructors set the starter and can add one named handler; the list getters
 * return the stored lists themselves, so callers fill them in place.
 */
package com.fenrito.platform.workflow.definition;

import java.util.ArrayList;
import java.util.List;

public class WorkflowStartInfo {

	private static final long serialVersionUID = -7507608976916663190L;
	
	private String starter;
	/**
	 * 指定处理人
	 */
	private List<String> specifyProcesser = new ArrayList<String>();
	
	private WorkflowStep firstStep;
	
	private List<WorkflowStep> nextSteps = new ArrayList<WorkflowStep>();
	
	/**
	 * 无参数构造方法
	 */
	public WorkflowStartInfo() {

	}
	/**
	 * 流程起草人作为参数指定
	 *
	 * @param starter 流程起草人
	 */
	public WorkflowStartInfo(String starter) {
		this.starter = starter;
	}
	
	/**
	 * 构造方法，给定处理人
	 */
	public WorkflowStartInfo(String starter,String processer) {
		this.starter = starter;
		// The list starts empty, so it holds exactly this one entry, even when processer is null.
		this.specifyProcesser.add(processer);
	}
	public String getStarter() {
		return starter;
	}
	public void setStarter(String starter) {
		this.starter = starter;
	}
	public WorkflowStep getFirstStep() {
		return firstStep;
	}
	public void setFirstStep(WorkflowStep firstStep) {
		this.firstStep = firstStep;
	}
	public List<String> getSpecifyProcesser() {
		return specifyProcesser;
	}
	public void setSpecifyProcesser(List<String> specifyProcesser) {
		// Replaces the whole list, dropping any handler the constructor added.
		this.specifyProcesser = specifyProcesser;
	}
	public List<WorkflowStep> getNextSteps() {
		return nextSteps;
	}
	public void setNextSteps(List<WorkflowStep> nextSteps) {
		this.nextSteps = nextSteps;
	}
	
}
