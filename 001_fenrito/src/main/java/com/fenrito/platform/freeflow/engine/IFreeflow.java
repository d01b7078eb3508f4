/*
 * Declares a freeflow workflow instance: its identity, dates, two kinds of state, definition,
 * linked business, steps, attachments, actions and parameters, and the operations that move it
 * through its life. The operations come in pairs of a check method and the action it guards, for
 * starting, for transitioning from a step and for finishing. start, transition, finish, the load
 * methods, copyReader and deleteBusiness all take a Connection supplied by the caller. Loading is
 * split into separate calls for steps, business, attachments and a single step.
 * FreeflowEnvironment reads this interface to resolve W_ tokens in text.
 */
package com.fenrito.platform.freeflow.engine;

import com.fenrito.platform.freeflow.domain.FreeflowDefinition;
import com.fenrito.platform.util.CheckResult;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.IWorkflowAction;
import com.fenrito.platform.workflow.definition.WorkflowAttachment;
import com.fenrito.platform.workflow.definition.WorkflowParameter;
import com.fenrito.platform.workflow.definition.WorkflowState;

import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public interface IFreeflow {

	/**
	 * 工作流实例Id
	 */
	public String getFreeflowId();

	public void setFreeflowId(String freeflowId);

	/**
	 * The definition id, which text templates see as W_LCLXBH.
	 */
	public String getFreeflowDefId();

	public void setFreeflowDefId(String freeflowDefId);

	/**
	 * 业务对象Id
	 */
	public String getBusinessId();

	/**
	 * 业务对象Id
	 */
	public void setBusinessId(String businessId);

	/**
	 * 启动人
	 */
	public String getStarter();

	public void setStarter(String starter);

	/**
	 * 启动日期
	 */
	public Date getStartDate();

	public void setStartDate(Date startDate);

	/**
	 * 结束人
	 */
	public String getFinisher();

	public void setFinisher(String finisher);

	/**
	 * 结束日期
	 */
	public Date getFinishDate();

	public void setFinishDate(Date finishDate);

	/**
	 * 完成时限
	 */
	public Date getTimeLimit();

	public void setTimeLimit(Date timeLimit);

	/**
	 * 本工作流实例的天数
	 */
	public Integer getWorkDay();

	/**
	 * 设置本工作流实例的天数
	 */
	public void setWorkDay(Integer workDay);

	/**
	 * A string state, shown as W_YWZT; it is separate from the WorkflowState returned by
	 * getFreeflowState, which W_ZT renders through toString.
	 */
	public String getState();

	public void setState(String state);

	public WorkflowState getFreeflowState();

	public void setFreeflowState(WorkflowState freeflowState);

	/**
	 * 组织机构编号
	 */
	public String getOrgId();

	public void setOrgId(String orgId);

	/**
	 * 本工作流实例启动点所在的部门
	 */
	public String getDepartment();

	public void setDepartment(String department);

	/**
	 * 该工作流实例使用的流程定义
	 */
	public FreeflowDefinition getFreeflowDef();

	/**
	 * FreeflowEnvironment calls getFreeflowDef().getName() for W_MC, so that token needs a
	 * definition set here.
	 */
	public void setFreeflowDef(FreeflowDefinition freeflowDef);

	/**
	 * 业务实例
	 */
	public IBusiness getBusiness();

	/**
	 * FreeflowEnvironment's two-argument constructor copies getBusiness once, so a business set
	 * after an environment is built is not seen by that environment.
	 */
	public void setBusiness(IBusiness business);

	/**
	 * 工作流实例中的步骤
	 */
	public List<IFreeflowStep> getSteps();

	public void setSteps(List<IFreeflowStep> steps);

	/**
	 * 第一步骤
	 */
	public IFreeflowStep getFirstStep();

	public void setFirstStep(IFreeflowStep firstStep);

	/**
	 * 工作流实例中挂接的附件
	 */
	public List<WorkflowAttachment> getAttachments();

	public void setAttachments(List<WorkflowAttachment> attachments);

	/**
	 * 工作流操作按钮列表
	 */
	public List<IWorkflowAction> getActions();

	public void setActions(List<IWorkflowAction> actions);

	/**
	 * 本工作流实例特有的参数
	 */
	public List<WorkflowParameter> getParameters();

	public void setParameters(List<WorkflowParameter> parameters);

	/**
	 * 检查本工作流实例
	 */
	public CheckResult check();

	/**
	 * 获取所有的只读操作按钮
	 */
	public List<IWorkflowAction> findReadOnlyActions();

	/**
	 * 获取当前办理步骤
	 */
	public List<IFreeflowStep> getCurrentSteps();

	/**
	 * 在所有的步骤中查找特定的步骤
	 * 
	 * @param stepId
	 */
	public IFreeflowStep findStep(String stepId);

	/**
	 * 校验办理步骤能否办理附件
	 * 
	 * @param step
	 */
	public void checkAttachments(Connection connection, IFreeflowStep step);

	/**
	 * 检查是否能在该步骤上进行点击操作
	 * 
	 * @param step
	 */
	public void checkActions(Connection connection, IFreeflowStep step);

	/*
	 * start ---------------------------------- 工作流启动 ---------------------------------- //
	 */
	/**
	 * 校验启动时的工作流实例是否可以启动
	 * 
	 */
	public void checkStart();

	/**
	 * 启动工作流实例
	 * 
	 * @param starter
	 */
	public void start(Connection connection, String starter);

	/*
	 * transition ---------------------------------- 工作流传递 ---------------------------------- //
	 */
	/**
	 * 检验步骤能否转送
	 * 
	 * @param step
	 */
	public void checkTransition(Connection connection, IFreeflowStep step);

	/**
	 * 从指定的步骤转送到下一个步骤上
	 * 
	 * @param stepId
	 * @param processers
	 * @param timeLimit
	 * @param description
	 */
	public void transition(Connection connection, String stepId, List<String> processers, Date timeLimit, String description);
	
	/**
	 * 转送，并保存签章
	 * @param connection
	 * @param stepId
	 * @param processers
	 * @param timeLimit
	 * @param description
	 * @param signature
	 */
	public void transition(Connection connection, String stepId, List<String> processers, Date timeLimit, String description,String signature);

	/**
	 * The widest transition overload, taking a remark as well as the signature.
	 */
	public void transition(Connection connection, String stepId, List<String> processers, Date timeLimit, String description,String signature,String remark);
	/*
	 * finish ---------------------------------- 工作流结束
	 * ----------------------------------//
	 */

	/**
	 * 检验能否结束流程
	 * 
	 * @param connection
	 * @param step
	 */
	public void checkFinish(Connection connection, IFreeflowStep step);

	/**
	 * 结束整个工作流实例
	 * 
	 * @param stepId
	 * @param processer
	 * @param description
	 */
	public void finish(Connection connection, String stepId, String processer, String description, String signature);

	/**
	 * 向关联业务表中写入流程信息
	 * 
	 * @param connection
	 */
	public void writeBussinessId(Connection connection);

	/**
	 * One of two overloads that build an IBusiness, this one from a map; the next builds it from a
	 * DynaBean row.
	 */
	public IBusiness buildBusiness(Map<String, Object> map);

	public IBusiness buildBusiness(DynaBean bean);

	public void setBusinessInfo(Map<String, Object> flowData);

	public void init(IBusiness business);

	/**
	 * Each load method takes the caller's Connection; loadStep returns the step for a single id,
	 * while the other loaders return nothing.
	 */
	public void loadStepInfo(Connection connection);

	public void loadBusiness(Connection conn);

	public void loadAttachments(Connection conn);

	public IFreeflowStep loadStep(Connection conn, String stepId);

	public void copyReader(Connection conn, String stepId, List<String> userId);

	/**
	 * Returns a boolean result, unlike the void operations above.
	 */
	public boolean deleteBusiness(Connection conn);
	
	// 是否显示签章位置
	public boolean isShowSignature(Connection conn);
}
