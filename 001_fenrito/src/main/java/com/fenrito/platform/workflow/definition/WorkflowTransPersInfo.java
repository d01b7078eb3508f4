/*
 * Plain holder pairing one configured step with its candidate next steps; it has no logic, and
 * both getters return null until the matching setter runs.
 */
package com.fenrito.platform.workflow.definition;

import java.util.List;

/**
 * 工作流处理人信息主要用來在做流转前提供处理人信息. 用来进行后续流向的校验和人员信息获取. <br>
 * 识别动作对应流程节点, 只保存配置的处理步骤和各处理步骤的处理人列表.<br>
 * 
 */
public class WorkflowTransPersInfo {

	/**
	 * 当前动作对应的流程节点(不是正在运行的节点, 只是流程定义中配置的节点)
	 */
	private WorkflowStep current;

	/**
	 * 下一步骤节点数据
	 */
	private List<WorkflowStep> nexts;

	public WorkflowStep getCurrent() {
		return current;
	}

	public void setCurrent(WorkflowStep current) {
		this.current = current;
	}

	public List<WorkflowStep> getNexts() {
		return nexts;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show through getNexts.
	 */
	public void setNexts(List<WorkflowStep> nexts) {
		this.nexts = nexts;
	}
}
