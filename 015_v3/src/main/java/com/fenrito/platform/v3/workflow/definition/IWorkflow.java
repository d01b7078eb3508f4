package com.fenrito.platform.v3.workflow.definition;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.script.ScriptEngine;

import org.apache.commons.beanutils.DynaBean;

/**
 * 工作流序列的接口实现
 * <p>
 * 只能继承自IWorkflow,不能直接实现
 */
public interface IWorkflow extends Serializable {
	/**
	 * 获取工作流信息
	 * 
	 * @return {@link WorkflowInfo}
	 */
	public WorkflowInfo getWorkflowInfo();

	public void setWorkflowInfo(WorkflowInfo workflowInfo);

	/**
	 * 获取工作流额外定义信息<br>
	 * 
	 * @return {@link IWorkflowDefinition}
	 */
	public IWorkflowDefinition getWorkflowDefinition();

	public void setWorkflowDefinition(IWorkflowDefinition workflowDefinition);

	/**
	 * Besides init and loadBusiness, the buildBusiness overloads also supply an IBusiness. A bare
	 * null passed to buildBusiness matches both the Map and the DynaBean overloads and will not
	 * compile without a cast.
	 */
	public IBusiness getBusiness();

	/**
	 * 初始化工作流定义
	 * 
	 * @param businessObject
	 */
	public void init(IBusiness businessObject);

	/**
	 * The startAndSend overloads below differ by their third argument. A bare null there matches
	 * both the String and the List overloads and will not compile, so cast it. A three-argument
	 * call with a String third argument binds to the String overload, not the varargs one, because
	 * Java tries non-varargs matches first.
	 */
	public void start(Connection conn, String initialUserId);

	/**
	 * 指定人员（流程、步骤、协办小组）依次接收
	 */
	public void startAndSend(Connection conn, String processor, List<WorkflowProcesser> workflowProcessers);

	/**
	 * 启动并接收
	 */
	public void startAndSend(Connection conn, String processor);
	
	/**
	 * 指定人员（流程、步骤、协办小组）依次接收
	 */
	public void startAndSend(Connection conn, String processor, WorkflowProcesser workflowProcesser);
	
	/**
	 * 指定人员（流程、步骤、协办小组）依次接收
	 */
	public void startAndSend(Connection conn, String processor, String workflowProcesserId);

	/**
	 * 指定用户单独启动并接收
	 */
	public void startAndSend(Connection conn, String processor, String workflowProcesserId, List<WorkflowProcesser> workflowProcessers);
	
	/**
	 * 指定用户单独启动并接收
	 */
	public void startAndSend(Connection conn, String processor, String workflowProcesserId, String... groupUserIds);
	
	/**
	 * 从参照表中读取参数，封装到bean里
	 * 
	 * @return
	 */
	public IBusiness loadBusiness();

	
	/**
	 * This overload runs on the caller's connection, while the no-argument loadBusiness leaves the
	 * connection to the implementation. The same split recurs for transition, autoTransition,
	 * finish, copyReader and singleFinish.
	 */
	public IBusiness loadBusiness(Connection conn);

	public void loadStepInfo(Connection conn);

	/**
	 * 保存BS的属性到参照表
	 * 
	 * @return
	 */
	public boolean saveBusiness(Connection conn);

	/**
	 * 删除参照表中的数据
	 * 
	 * @return
	 */
	public boolean deleteBusiness(Connection conn);

	
	/**
	 * 退回前的判断,如果是单类退回的话,须进行参数的判断,并获取;这个必须进行扩展的
	 * 
	 * @param cmd
	 * @return
	 */
	public List<WorkflowStep> beforeSendback(WorkflowCommand cmd);

	/**
	 * 本方法主要是执行退回的具体操作;该方法须被重载
	 * 
	 * @param cmd
	 * @return
	 */
	public List<WorkflowStep> sendback(WorkflowCommand cmd);

	/**
	 * 撤回操作
	 * 
	 * @param cmd
	 */
	public void revoke(WorkflowCommand cmd);

	/**
	 * 判断是否可以撤回到某个步骤
	 * 
	 * @param targetStep
	 * @return
	 */
	public boolean canRevoke(WorkflowStep targetStep);

	/*
	 * 获取当前迁移的各个实例
	 */
	public List<WorkflowStep> getWorkflowSteps();

	/**
	 * 第一步
	 * 
	 * @return
	 */
	public WorkflowStep firstStep();

	/**
	 * Only the step id is passed here. IWorkflowManager's loadParentSteps and loadChildrenSteps
	 * also take the workflow id.
	 */
	public List<WorkflowStep> loadParentSteps(Connection conn, String workflowStepId);

	public List<WorkflowStep> loadChildrenSteps(Connection conn, String workflowStepId);

	/**
	 * From beforeTransition on, each before* method returns the WorkflowTransition that the
	 * matching transition, countersign, endorse or jointProcess* method takes, so the preparation
	 * call comes first. A bare null as the second argument of setParameter matches both the
	 * WorkflowParameter and the String overloads and needs a cast.
	 */
	public WorkflowStep loadWorkflowStep(Connection conn, String workflowStepId);

	/**
	 * 迁移前的格式准备,必须先考虑辅助表 ,须判断前后置条件
	 * 
	 * @param cmd
	 * @return
	 */
	public WorkflowTransition beforeTransition(WorkflowCommand cmd);

	/**
	 * 迁移方法
	 * 
	 * @param trans
	 * @return
	 */
	public List<WorkflowStep> transition(WorkflowTransition trans);
	
	/**
	 * 迁移方法
	 * @param conn
	 * @param trans
	 * @return
	 */
	public List<WorkflowStep> transition(Connection conn, WorkflowTransition trans);

	/**
	 * 指定人员自动迁移
	 * 
	 * @param cmd
	 * @return
	 */
	public List<WorkflowStep> autoTransition(WorkflowCommand cmd);
	
	/**
	 * 指定人员自动迁移
	 * 
	 * @param cmd
	 * @return
	 */
	public List<WorkflowStep> autoTransition(Connection conn, WorkflowCommand cmd);

	/**
	 * 获取当前所有的传递参数<br>
	 * 
	 * @return {@link WorkflowParameter}
	 */
	public Map<String, WorkflowParameter> getParameters();

	/**
	 * 通过参数名称设置参数
	 * 
	 * @param parameterId
	 *            参数名称
	 * @param parameter
	 *            参数
	 */
	public void setParameter(String parameterId, WorkflowParameter parameter);

	/**
	 * 获取特定参数
	 * 
	 * @param name
	 * @return
	 */
	public WorkflowParameter getParameter(String name);

	/**
	 * 更新整个工作流的所有参数值
	 */
	public void updateParameters();

	/**
	 * 加载流程的所有参数
	 * 
	 * @param conn
	 */
	public void loadParameters(Connection conn);

	/**
	 * 工作流参数传递
	 * 
	 * @param parameterId
	 * @param workflowId
	 */
	public void setParameter(String parameterId, String workflowId);

	/**
	 * 发起抄送前的准备工作
	 * 
	 * @param cmd
	 * @return
	 */
	public WorkflowStep beforeCopyReader(WorkflowCommand cmd);

	/**
	 * 发起抄送的主要工作
	 * 
	 * @param cmd
	 * @return
	 */
	public List<WorkflowStep> copyReader(WorkflowCommand cmd);

	/**
	 * 结束前的准备,是否需要结束到结束节点
	 * 
	 * @param cmd
	 * @return
	 */
	public List<WorkflowStep> beforeFinish(WorkflowCommand cmd);

	/**
	 * 结束到结束节点
	 * 
	 * @param cmd
	 * @return
	 */
	public List<WorkflowStep> finish(WorkflowCommand cmd);
	
	/**
	 * 结束到结束节点
	 * 
	 * @param cmd
	 * @return
	 */
	public List<WorkflowStep> finish(Connection conn, WorkflowCommand cmd);

	/**
	 * 单个步骤的结束
	 * 
	 * @param cmd
	 */
	public void singleFinish(WorkflowCommand cmd);

	/**
	 * 删除整个流程（未审批通过，并且不是二级流程办件）
	 */
	public void delete();

	/**
	 * 强制删除流程（真正执行删除操作）
	 */
	public void forceDelete();

	/**
	 * 回写业务办件编号
	 * 
	 * @param conn
	 */
	public void writeBussinessId(Connection conn);

	/**
	 * 加载流程附件
	 * 
	 * @param conn
	 */
	public void loadAttachments(Connection conn);

	/**
	 * 获取加载后的附件
	 * 
	 * @return
	 */
	public List<WorkflowAttachment> getAttachments();

	/**
	 * 派发工作流
	 * 
	 * @param cmd
	 * @return
	 */
	public boolean dispatching(WorkflowCommand cmd);

	/**
	 * 依据转办方式动态更新工作流转办
	 * 
	 * @param cmd
	 */
	public void updateDispatching(WorkflowCommand cmd);

	/**
	 * 撤回工作流转办
	 * 
	 * @param cmd
	 * @return
	 */
	public boolean cancelDispatching(WorkflowCommand cmd);

	/**
	 * 获取派发的办理信息
	 * 
	 * @return
	 */
	public WorkflowDispatchingInfo getDispatchingInfo();

	/**
	 * 得到只读的链接
	 * 
	 * @return
	 */
	public List<IWorkflowAction> listReadOnlyActions();

	/**
	 * 得到当前的流程节点
	 * 
	 * @return
	 */
	public List<WorkflowStep> getCurrentWorkflowSteps();

	/**
	 * 重新设定部门办理时限
	 * 
	 * @param conn
	 * @param limitDate
	 */
	public void updateLimitDate(Connection conn, Date limitDate);

	/**
	 * 重新设定领导办理时限
	 * 
	 * @param conn
	 * @param limitDate
	 * @param area
	 * @param timeoutType
	 */
	public void resetLimitDateArea(Connection conn, Date limitDate, Float area,TimeoutType timeoutType);

	/**
	 * 启动项目并发的子项目
	 * 
	 * @param fromStep
	 * @param sonWorkflows
	 */
	public void startSonWorkflows(WorkflowStep fromStep, List<IWorkflow> sonWorkflows);

	/**
	 * 根据步骤配置关联自动启动子流程
	 * @param fromStep
	 * @param sonWorkflows
	 */
	public void startSonWorkflowsByConfig(WorkflowStep fromStep, List<IWorkflow> sonWorkflows);
	
	/**
	 * 获取子项目
	 * 
	 * @param conn
	 * @param stepId
	 * @return
	 */
	public List<IWorkflow> getSonWorflows(Connection conn, String stepId);

	/**
	 * 
	 * 获取父项目
	 * 
	 * @return
	 */
	public IWorkflow getParentWorkflow();

	/**
	 * 
	 * 更新流程和步骤的上一步办理人
	 * 
	 * @param workflowId
	 * @param lastProcesser
	 */
	public void updateCurrentWorkflowStepProcesser(String workflowId, String lastProcesser);

	/**
	 * 
	 * 更新流程所有步骤的上一办理人
	 * 
	 * @param workflowId
	 * @param lastProcesser
	 */
	public void updateWorkflowStepsProcesser(String workflowId, String lastProcesser);

	/**
	 * 工作流条件脚本
	 * 
	 * @return
	 */
	public ScriptEngine getScriptEngine();
	
	/**
	 * This overload takes the step the conditions are evaluated for; getScriptEngine() with no
	 * argument serves the workflow as a whole.
	 */
	public ScriptEngine getScriptEngine(WorkflowStep step);

	/**
	 * 配置式启动工作流派单
	 * 
	 * @return 任务号
	 */
	public String startDispatchWorkflow();

	/**
	 * 获取工作流派单
	 * 
	 * @return
	 */
	public WorkflowBusinessDispatch getWorkflowBusinessDispatch();

	/**
	 * 项目延期
	 * 
	 * @param conn
	 * @param delayDate
	 */
	public void delay(Connection conn, Date delayDate);

	/**
	 * 延期某个步骤
	 * 
	 * @param conn
	 * @param stepId
	 * @param delayDate
	 */
	public void delay(Connection conn, String stepId, Date delayDate);

	/**
	 * 会签前置条件
	 * 
	 * @param conn
	 * @param cmd
	 * @return
	 */
	public WorkflowTransition beforeCountersign(Connection conn, WorkflowCommand cmd);

	/**
	 * 获取会签信息，生成会签迁移情况列表
	 * 
	 * @return
	 */
	public List<WorkflowStep> countersign(Connection conn, WorkflowTransition workflowTransition);

	/**
	 * 会签批准、不批准前置方法
	 * 
	 * @param conn
	 * @param cmd
	 * @return
	 */
	public WorkflowTransition beforeEndorse(Connection conn, WorkflowCommand cmd);
	
	/**
	 * 会签批准、不批准迁移方法
	 * 
	 * @param conn
	 * @param transition
	 * @return
	 */
	public List<WorkflowStep> endorse(Connection conn, WorkflowTransition transition);
	
	/**
	 * 用户自定义迁移
	 * @param conn
	 * @param command
	 * @return
	 */
	public WorkflowTransition beforeUserDefinedTransition(Connection conn, WorkflowCommand command);

	/**
	 * 特定的业务Bean构建工作流
	 * 
	 * @param businessMap
	 * @return
	 */
	public IBusiness buildBusiness(Map<String, Object> businessMap);

	/**
	 * Dynabean 封装业务数据
	 * 
	 * @param bean
	 * @return
	 */
	public IBusiness buildBusiness(DynaBean bean);

	/**
	 * 流转到结束
	 * 
	 * @param conn
	 * @param cmd
	 */
	public void singleFinish(Connection conn, WorkflowCommand cmd);
	
	/**
	 * 发起抄送的主要工作
	 * 
	 * @param conn
	 * @param cmd
	 * @return
	 */
	public List<WorkflowStep> copyReader(Connection conn, WorkflowCommand cmd);

	/**
	 * 流转到联办信息
	 * 
	 * @param conn
	 * @param workflowTransition
	 * @return
	 */
	public List<WorkflowStep> jointProcess(Connection conn, WorkflowTransition workflowTransition);
	
	/**
	 * 联办前的准备工作
	 * 
	 * @param conn
	 * @param cmd
	 * @return
	 */
	public WorkflowTransition beforeJointProcess(Connection conn, WorkflowCommand cmd);
	
	/**
	 * 联办迁移前的准备工作
	 * 
	 * @param conn
	 * @param cmd
	 * @return
	 */
	public WorkflowTransition beforeJointProcessTransition(Connection conn, WorkflowCommand cmd);
	
	/**
	 * 联办迁移
	 * 
	 * @param conn
	 * @param workflowTransition
	 * @return
	 */
	public List<WorkflowStep> jointProcessTransition(Connection conn, WorkflowTransition workflowTransition);
	
	/**
	 * 转办签收迁移前的准备工作
	 * 
	 * @param conn
	 * @param cmd
	 * @return
	 */
	public WorkflowTransition beforeTurnDealTransition(Connection conn, WorkflowCommand cmd);
	
	/**
	 * 工作流参数传递
	 * 
	 * @param conn
	 * @param parameterId
	 * @param workflowId
	 */
	public void setParameter(Connection conn, String parameterId, String workflowId);
	
	/**
	 * 获取工作流步骤对象
	 * @param workflowStepId
	 * @return
	 */
	public WorkflowStep findWorkflowStep(String workflowStepId);
	
	/**
	 * 校验所有步骤的附件是否上传
	 */
	public void checkWorkflowAttachments();
	
	/**
	 * Covers one step, where checkWorkflowAttachments covers all of them. Both return void, so a
	 * failed check can only surface as an exception or a side effect.
	 */
	public void checkWorkflowStepAttachments(WorkflowStep step);
	
	/**
	 * 待阅、传阅操作
	 * @param conn
	 * @param workflowCommand
	 * @return
	 */
	public WorkflowTransition beforeTransitionForAllStep(Connection conn, WorkflowCommand workflowCommand);
}
