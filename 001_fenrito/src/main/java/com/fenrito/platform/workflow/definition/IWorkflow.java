package com.fenrito.platform.workflow.definition;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.script.ScriptEngine;

import org.apache.commons.beanutils.DynaBean;

/**
 * 工作流接口，所有流程需要实现本接口
 * 
 */
public interface IWorkflow extends Serializable {
	
	/**
	 * 获取流程的基本信息
	 * 
	 * @return
	 */
	public WorkflowInfo getWorkflowInfo();

	/**
	 * 设置流程基本信息
	 * 
	 * @param flowInfo
	 */
	public void setWorkflowInfo(WorkflowInfo flowInfo);

	/**
	 * 获取流程定义
	 * 
	 * @return
	 */
	public IWorkflowDefinition getWorkflowDefinition();
	/**
	 * 设置流程定义
	 * 
	 * @param definition
	 */
	public void setWorkflowDefinition(IWorkflowDefinition definition);
	
	/**
	 * Getter side of init(IBusiness); loadBusiness(Connection) is the method that reads a business
	 * object through a connection.
	 */
	public IBusiness getBusiness();
	
	/**
	 * 初始化流程数据
	 * 
	 * @param business
	 */
	public void init(IBusiness business);
	
	/**
	 * 开始一个流程
	 * 
	 */
	public void start(Connection conn,String attachmentIds);
	
	/**
	 * 开始流程并发送流程
	 * 
	 * @param processers
	 */
	public void startAndSend(Connection conn,String attachmentIds,List<WorkflowProcesser> processers);
	
	/**
	 * 开始流程并发送流程
	 * 
	 * @param conn
	 * @param attachmentIds
	 */
	public void startAndSend(Connection conn,String attachmentIds);
	
	/**
	 * 
	 * 开始流程并发送给某个处理人
	 * 
	 * @param conn
	 * @param attachmentIds
	 * @param processProcesserId
	 */
	public void startAndSend(Connection conn,String attachmentIds, String processProcesserId);
	
	/**
	 * 开始流程并发送给某个处理人
	 * 
	 * @param conn
	 * @param attachmentIds
	 * @param wfp
	 */
	public void startAndSend(Connection conn,String attachmentIds,WorkflowProcesser wfp) ;
	
	/**
	 * 载入一个业务对象
	 * 
	 * @param conn
	 * @return
	 */
	public IBusiness loadBusiness(Connection conn);

	/**
	 * 载入一个业务对象，连接由实现自行获取
	 * 
	 * @return
	 */
	public IBusiness loadBusiness();
	
	/**
	 *  载入工作流环节信息
	 * 
	 * @param conn
	 */
	public void loadStepInfo(Connection conn);
	
	/**
	 * 保存业务对象信息
	 * 
	 * @param conn
	 * @return
	 */
	public boolean saveBusiness(Connection conn);
	
	/**
	 * 删除业务对象信息
	 * 
	 * @param conn
	 * @return
	 */
	public boolean deleteBusiness(Connection conn);
	
	/**
	 * 在工作流退回操作时，设置第一环节的参数数据
	 * 
	 * @param command
	 * @return
	 */
	public List<WorkflowStep> beforeSendback(WorkflowCommand command);
	/**
	 * Takes the same WorkflowCommand that beforeSendback sets the first step's parameters from, so
	 * beforeSendback comes first.
	 */
	public List<WorkflowStep> sendback(WorkflowCommand command);
	
	/**
	 * 撤销操作
	 * 
	 * @param command
	 */
	public void revoke(WorkflowCommand command);
	
	/**
	 * 判断能否执行撤销操作
	 * 
	 * @param workflowStep
	 * @return
	 */
	public boolean canRevoke(WorkflowStep workflowStep);
	
	/**
	 * Takes no Connection, unlike loadParentSteps, loadChildrenSteps and loadWorkflowStep.
	 */
	public List<WorkflowStep> getWorkflowSteps();
	
	/**
	 * Returns a runtime WorkflowStep, whereas IWorkflowDefinition.getFirstStep returns a step
	 * definition.
	 */
	public WorkflowStep firstStep();
	
	/**
	 * A step can have several parents and several children, so both lookups return lists read
	 * through the given connection.
	 */
	public List<WorkflowStep> loadParentSteps(Connection conn,String stepId);
	
	public List<WorkflowStep>  loadChildrenSteps(Connection conn, String stepId);
	
	/**
	 * Single step by id through the connection; findWorkflowStep(String) is the lookup without a
	 * Connection.
	 */
	public WorkflowStep loadWorkflowStep(Connection conn, String stepId);
	
	/**
	 * First half of a forward move: turns the command into the WorkflowTransition that
	 * transition(...) takes.
	 */
	public WorkflowTransition beforeTransition(WorkflowCommand command);

	/**
	 * 执行工作流向下转序操作
	 * 
	 * @param transition
	 * @return
	 */
	public List<WorkflowStep> transition(WorkflowTransition transition);
	
	/**
	 * Same as transition(WorkflowTransition), but on a caller-supplied Connection.
	 */
	public List<WorkflowStep> transition(Connection conn, WorkflowTransition transition);

	/**
	 * 执行空走操作
	 * 
	 * @param command
	 * @return
	 */
	public List<WorkflowStep> autoTransition(WorkflowCommand command);
	
	/**
	 * Same as autoTransition(WorkflowCommand), but on a caller-supplied Connection.
	 */
	public List<WorkflowStep> autoTransition(Connection conn, WorkflowCommand command);
	
	/**
	 * 获取工作流参数
	 * 
	 * @return
	 */
	public Map<String, WorkflowParameter> getParameters();

	/**
	 * 设置参数
	 * 
	 * @param name
	 * @param value
	 */
	public void setParameter(String name, WorkflowParameter value);

	/**
	 * 获取参数
	 * 
	 * @param name
	 * @return
	 */
	public WorkflowParameter getParameter(String name);
	
	/**
	 * 更新内存中参数,便于调用脚本
	 * 
	 */
	public void updateParameters();

	/**
	 * 从数据库中加载流程参数数据
	 * 
	 * @param conn
	 */
	public void loadParameters(Connection conn);
	
	/**
	 * Plain String overload; the other overloads take a WorkflowParameter object, or a Connection
	 * as well.
	 */
	public void setParameter(String name, String value);
	
	/**
	 * 处理工作流转发操作
	 * 
	 * @param command
	 * @return
	 */
	public WorkflowStep beforeCopyReader(WorkflowCommand command);

	/**
	 * Takes the same command as beforeCopyReader; beforeCopyReader yields one step, while this
	 * returns a list.
	 */
	public List<WorkflowStep> copyReader(WorkflowCommand command);

	/**
	 * 执行工作流结束操作，所有的参阅和经办节点全部结束，流程结束
	 * 
	 * @param command
	 */
	public List<WorkflowStep> beforeFinish(WorkflowCommand command);
	
	/**
	 * Runs after beforeFinish, which takes the same command.
	 */
	public List<WorkflowStep> finish(WorkflowCommand command);
	
	/**
	 * Same as finish(WorkflowCommand), but on a caller-supplied Connection.
	 */
	public List<WorkflowStep> finish(Connection conn, WorkflowCommand command);

	/**
	 * 从正在经办并右键确定结束的操作
	 * 
	 * @param command
	 */
	public void singleFinish(WorkflowCommand command) ;

	/**
	 * 删除工作流逻辑
	 * 
	 */
	public void delete();
	
	/**
	 * 强行删除流程
	 * <p>
	 * 删除所有的流程实例数据，如果存在正在执行的流程节点，则先将其删除
	 * <p>
	 */
	public void forceDelete();

	/**
	 * 将已定义好的流程BusinessId存入表中
	 * 
	 * @param conn
	 */
	public void writeBussinessId(Connection conn);

	/**
	 * 读取流上的附件
	 * 
	 * @param conn
	 */
	public void loadAttachments(Connection conn);

	/**
	 * 获取流上的所有的附件
	 * 
	 * @return
	 */
	public List<WorkflowAttachment> getAttachments();
	
	/**
	 * 派遣实体流程
	 * 
	 * @return 是否有实体流程,启动实体流程
	 */
	public boolean dispatching(WorkflowCommand command);
	
	/**
	 * 修改实体流程
	 * 
	 */
	public void updateDispatching(WorkflowCommand command);
	
	/**
	 * 注销实体流程
	 * 
	 * @param command
	 * @return
	 */
	public boolean cancelDispatching(WorkflowCommand command);
	
	/**
	 * 获取流程派遣实体流基本信息
	 * 
	 * @return
	 */
	public WorkflowDispatchingInfo getDispatchingInfo();
	
	/**
	 * 获取只读属性
	 * 
	 * @return
	 */
	public List<IWorkflowAction> listReadOnlyActions();
	
	/**
	 * 获取流程的当前环节
	 * 
	 * @return
	 */
	public List<WorkflowStep> getCurrentWorkflowSteps();
	
	/**
	 * 更新流程限办日期
	 * 
	 * @param conn
	 * @param limitDate
	 */
	public void updateLimitDate(Connection conn,Date limitDate);
	
	/**
	 * 更新流程限办日期和面积。
	 * 
	 * @param conn
	 * @param limitDate
	 * @param area
	 * @param timeoutType
	 */
	public void resetLimitDateArea(Connection conn,Date limitDate,Float area,TimeoutType timeoutType);
	
	/**
	 * Starts the given son workflows under this step.
	 */
	public void startSonWorkflows(WorkflowStep step,List<IWorkflow> sonWorkflows);
	
	/**
	 * Same parameter list as startSonWorkflows, so only the name tells the two apart.
	 */
	public void startSonWorkflowsByConfig(WorkflowStep step,List<IWorkflow> sonWorkflows);
	
	/**
	 * Son workflows of the step with this id, read through the connection.
	 */
	public List<IWorkflow> getSonWorflows(Connection conn, String stepId);
	
	/**
	 * Takes no Connection, unlike getSonWorflows.
	 */
	public IWorkflow getParentWorkflow();
	/**
	 * 更新当前环节处理人
	 * 
	 * @param stepId
	 * @param processerId
	 */
	public void updateCurrentWorkflowStepProcesser(String stepId,String processerId);
	
	/**
	 * 更新此流程实例中所有未经办环节的处理人
	 * 
	 * @param oldProcessId
	 * @param newProcessId
	 */
	public void updateWorkflowStepsProcesser(String oldProcessId,String newProcessId);
	
	/**
	 * 获取脚本执行引擎
	 * 
	 * @return
	 */
	public ScriptEngine getScriptEngine();
	
	/**
	 * 获取脚本执行引擎
	 * 
	 * @return
	 */
	public ScriptEngine getScriptEngine(WorkflowStep step);
	
	/**
	 * 开始派遣流程
	 * 
	 * @return
	 */
	public String startDispatchWorkflow();
	
	/**
	 * 获取流程业务数据对象封装类
	 * 
	 * @return
	 */
	public WorkflowBusinessDispatch getWorkflowBusinessDispatch();

	/**
	 * @param conn
	 * @param date
	 */
	public void delay(Connection conn, Date date);

	/**
	 * @param conn
	 * @param id
	 * @param td
	 */
	public void delay(Connection conn, String id, Date td);
	
	/**
	 * Builds the WorkflowTransition that countersign then takes; both methods take a Connection.
	 */
	public WorkflowTransition beforeCountersign(Connection conn, WorkflowCommand command) ;
	
	/**
	 * Processes the transition built by beforeCountersign.
	 */
	public List<WorkflowStep> countersign(Connection conn, WorkflowTransition transition) ;
	
	/**
	 * Builds the WorkflowTransition that endorse then takes.
	 */
	public WorkflowTransition beforeEndorse(Connection conn, WorkflowCommand command) ;
	
	/**
	 * Processes the transition built by beforeEndorse.
	 */
	public List<WorkflowStep> endorse(Connection conn, WorkflowTransition transition) ;

	/**
	 * 发送给某个指定人
	 * @param conn
	 * @param attachIds
	 * @param processerId
	 * @param processers
	 */
	public void startAndSend(Connection conn, String attachIds, String processerId, List<WorkflowProcesser> processers);
	
	/**
	 * Varargs overload that takes processers as id strings instead of WorkflowProcesser objects;
	 * Java allows the varargs part to be empty.
	 */
	public void startAndSend(Connection conn, String attachIds, String processerId,String... WorkflowProcesserIds);

	/**
	 * 用户定义流程流转之前的需要做的操作处理方法
	 * @param conn
	 * @param command
	 */
	public WorkflowTransition beforeUserDefinedTransition(Connection conn, WorkflowCommand command);
	
	/**
	 * 构建业务数据
	 * @param vo 业务数据VO
	 * @return
	 */
	public IBusiness buildBusiness(DynaBean vo);

	/**
	 * 由业务数据Map构建业务对象
	 * 
	 * @param businessMap
	 * @return
	 */
	public IBusiness buildBusiness(Map<String, Object> businessMap);
	
	/**
	 * 从正在经办并右键确定结束的操作
	 * @param conn
	 * @param command
	 */
	public void singleFinish(Connection conn, WorkflowCommand command);
	
	/**
	 * 自定义流程转发
	 * @param conn
	 * @param command
	 * @return
	 */
	public List<WorkflowStep> copyReader(Connection conn,
			WorkflowCommand command);
	
	/**
	 * Processes the transition built by beforeJointProcess.
	 */
	public List<WorkflowStep> jointProcess(Connection conn,WorkflowTransition transition);
	
	/**
	 * Builds the WorkflowTransition that jointProcess takes.
	 */
	public WorkflowTransition beforeJointProcess(Connection conn,WorkflowCommand command);
	
	/**
	 * Builds the transition for jointProcessTransition; this pair is separate from
	 * beforeJointProcess and jointProcess.
	 */
	public WorkflowTransition beforeJointProcessTransition(Connection conn,WorkflowCommand command);
	
	public List<WorkflowStep> jointProcessTransition(Connection conn,WorkflowTransition transition);
	
	/**
	 * Like the other before methods, turns a command into a WorkflowTransition on the given
	 * Connection.
	 */
	public WorkflowTransition beforeTurnDealTransition(Connection conn,WorkflowCommand command);
	
	/**
	 * Connection overload of setParameter for a single name and value given as strings.
	 */
	public void setParameter(Connection con,String paramName,String paramValue);
	
	/**
	 * Step lookup by id without a Connection.
	 */
	public WorkflowStep findWorkflowStep(String stepId);
	
	/**
	 * Declares no exceptions and returns nothing, so a failed check can only surface as an
	 * unchecked exception.
	 */
	public void checkWorkflowAttachments();
	
	/**
	 * Same check, limited to one step.
	 */
	public void checkWorkflowStepAttachments(WorkflowStep workflowStep);
	
	/**
	 * Connection-taking counterpart of beforeTransition; its name says it covers all steps.
	 */
	public WorkflowTransition beforeTransitionForAllStep(Connection conn,
			WorkflowCommand command);
}
