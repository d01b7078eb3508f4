/*
 * Plain data holder for one joint-handling arrangement: the step that starts it, the list of
 * participating processor ids, the single user who gathers opinions, and a flag saying whether
 * opinions are gathered at all. It has no logic of its own; callers fill it through the setters
 * and read it back through the getters.
 */
package com.fenrito.platform.workflow.definition;

import java.util.List;

/**
 * 会办信息：发起会办的步骤、参与会办的人员、汇总意见的人员及是否汇总
 */
public class JointProcessInfo {

	/**
	 * 编号
	 */
	private String id;

	/**
	 * 发起会办的步骤编号
	 */
	private String stepId;

	/**
	 * 会办人员
	 */
	private List<String> processors;

	/**
	 * 汇总意见的人员
	 */
	private String opinionProcessor;

	/**
	 * 是否汇总会办意见
	 */
	private boolean collect;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStepId() {
		return stepId;
	}

	public void setStepId(String stepId) {
		this.stepId = stepId;
	}

	public List<String> getProcessors() {
		return processors;
	}

	/**
	 * The caller's list reference is kept without copying, so later edits to that list also show
	 * through getProcessors.
	 */
	public void setProcessors(List<String> processors) {
		this.processors = processors;
	}

	public String getOpinionProcessor() {
		return opinionProcessor;
	}

	public void setOpinionProcessor(String opinionProcessor) {
		this.opinionProcessor = opinionProcessor;
	}

	public boolean isCollect() {
		return collect;
	}

	public void setCollect(boolean collect) {
		this.collect = collect;
	}
}
