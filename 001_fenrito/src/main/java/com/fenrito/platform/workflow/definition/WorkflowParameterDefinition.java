/*
 * Describes one variable declared by a workflow definition: its name, WorkflowParameterType,
 * description and remark, plus a direct reference to the owning IWorkflowDefinition. It is a
 * setter-populated bean with no checks, so a null name or type is stored as given.
 */
package com.fenrito.platform.workflow.definition;

/**
 * 流程变量定义（T_WORKFLOW_LCBLDY）：变量名、变量类型、说明
 */
public class WorkflowParameterDefinition {

	/**
	 * 编号
	 */
	private String id;

	/**
	 * 所属流程定义
	 */
	private IWorkflowDefinition definition;

	/**
	 * 变量名
	 */
	private String name;

	/**
	 * 变量类型
	 */
	private WorkflowParameterType parameterType;

	/**
	 * 变量说明
	 */
	private String desc;

	/**
	 * 备注
	 */
	private String remark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public IWorkflowDefinition getDefinition() {
		return definition;
	}

	/**
	 * The owning definition object itself is stored, not its identifier, so callers reach the
	 * definition without a separate lookup.
	 */
	public void setDefinition(IWorkflowDefinition definition) {
		this.definition = definition;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public WorkflowParameterType getParameterType() {
		return parameterType;
	}

	public void setParameterType(WorkflowParameterType parameterType) {
		this.parameterType = parameterType;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
