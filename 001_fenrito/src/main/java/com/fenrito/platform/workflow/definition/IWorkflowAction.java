/*
 * Describes, as serializable getter and setter pairs, an extra action that can be placed on a
 * workflow step definition: its identity, display text, URLs, run order, flags and form.
 * IWorkflow.listReadOnlyActions hands out these objects, and each one points back to its
 * IWorkflowStepDefinition. Since the type extends Serializable, any implementation that keeps its
 * step definition or form in fields needs those objects to be serializable as well, or writing it
 * out fails.
 */
package com.fenrito.platform.workflow.definition;

import java.io.Serializable;

/**
 * 可执行的扩展操作定义
 * 操作定义可以被指定到工作流环节上，环节运行时，操作可执行。
 * 工作流环节上的定义, 真实的操作如果没有配置特殊属性，则采用此对象中的属性值。
 * 某些属性在同一个对象内唯一，如ActionId
 * 
 */
public interface IWorkflowAction extends Serializable{

	/**
	 * 主键
	 * @return
	 */
	public String getId();
	public void setId(String id);

	/**
	 * 操作ID，同一个步骤下本属性必须唯一
	 * 为了重复使用相同的操作，定义了StepId，将关联关系存入环节操作关联表
	 * @return
	 */
	public String getActionId();
	/**
	 * Whoever sets this must keep it unique among the actions of the same step.
	 */
	public void setActionId(String actionId);
	
	/**
	 * The step returned here is the scope of the actionId uniqueness rule.
	 */
	public IWorkflowStepDefinition getStepDefinition();
	public void setStepDefinition(IWorkflowStepDefinition stepDefinition);
	
	/**
	 * 操作的名称
	 * @return
	 */
	public String getActionName();
	public void setActionName(String actionName);
	
	/**
	 * 操作说明
	 * @return
	 */
	public String getActionDesc();
	public void setActionDesc(String actionDesc);
	
	/**
	 * 操作类型说明
	 * @return
	 */
	public String getActionType();
	public void setActionType(String actionType);
	
	/**
	 * 操作地址 
	 * @return
	 */
	public String getActionUrl();
	public void setActionUrl(String actionUrl);
	
	/**
	 * 操作定义地址
	 * 此实现可选，如果有定义地址，则调用地址参数定义界面，给用户使用。
	 * @return
	 */
	public String getActionDefinitionUrl();
	public void setActionDefinitionUrl(String actionDefinitionUrl);
	
	/**
	 * 操作顺序
	 * 在流程运行时，必须按照顺序执行步骤上的操作
	 * @return
	 */
	public int getPxh();
	public void setPxh(int pxh);
	
	/**
	 * 是否是有效操作
	 * 当操作是有效时，真实操作才会被执行
	 * 流程定义中的所有操作均可运行
	 * @return
	 */
	public boolean isValid() ;
	public void setValid(boolean valid);
	
	/**
	 * 是否必须处理
	 * @return
	 */
	public boolean isMustProcess() ;
	public void setMustProcess(boolean mustProcess);
	
	/**
	 * 是否是只读的
	 * 如果一个环节上存在只读属性，则环节处于一种只浏览状态
	 * 只读状态除非显示的设置为否才会改变属性
	 * @return
	 */
	public boolean isReadonly() ;
	public void setReadonly(boolean readonly);
	
	/**
	 * 是否是自己只读的，
	 * 此属性只适用在环节属性上
	 * @return
	 */
	public boolean isSelfReadOnly();
	public void setSelfReadOnly(boolean selfReadOnly);
	
	/**
	 * 是否是移动端操作，如果此属性为真，则会被添加到移动端操作集合中
	 * 
	 * @return
	 */
	public boolean isMoblieAction();
	/**
	 * This flag decides whether the action joins the mobile action set described on the getter.
	 */
	public void setMoblieAction(boolean mobile) ;
	
	/**
	 * 操作代码
	 * 
	 * @return
	 */
	public int getActionCode();
	public void setActionCode(int actionCode);
	
	public WorkflowFormInfo getActionForm();
	public void setActionForm(WorkflowFormInfo actionForm);

}
