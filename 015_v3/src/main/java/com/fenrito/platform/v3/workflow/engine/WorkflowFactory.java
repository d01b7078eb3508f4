package com.fenrito.platform.v3.workflow.engine;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.util.resources.Configuration;
import com.fenrito.platform.v3.workflow.definition.IWorkflow;
import com.fenrito.platform.v3.workflow.definition.IWorkflowAction;
import com.fenrito.platform.v3.workflow.definition.IWorkflowDefinition;
import com.fenrito.platform.v3.workflow.definition.IWorkflowIDGenerator;
import com.fenrito.platform.v3.workflow.definition.IWorkflowManager;
import com.fenrito.platform.v3.workflow.definition.IWorkflowReference;
import com.fenrito.platform.v3.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.v3.workflow.definition.ProcessType;
import com.fenrito.platform.v3.workflow.definition.URLWorkflowAction;
import com.fenrito.platform.v3.workflow.definition.WorkflowCommand;
import com.fenrito.platform.v3.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.v3.workflow.definition.WorkflowOpinionType;
import com.fenrito.platform.v3.workflow.definition.WorkflowStep;
import com.fenrito.platform.v3.workflow.definition.WorkflowStepInfo;
import com.fenrito.platform.v3.workflow.exception.WorkflowException;
import com.fenrito.platform.v3.workflow.jdbc.JDBCUsersCache;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;

/** 
 * Worlflow类厂
 */
public class WorkflowFactory implements Serializable {
	private static final long serialVersionUID = 231423454215454L;
	/**工作流定义类扩展类*/
	private static Class<IWorkflowDefinition> WORKFLOW_DEFINITION_CLASS = null;

	public static final String TRANSITION_SESSION_FLAG = "TRANSITION_SESSION_FLAG";
	
	private static Class<IWorkflow> WORKFLOW_CLASS = null;
	
	private static IWorkflowManager WORKFLOW_MANAGER = null;
	private static IWorkflowIDGenerator WORKFLOW_ID_GENERATOR = null;
	
	private static IWorkflowReference WORKFLOW_REFERENCE = null;

	/**
	 * 获得IWorkflowDefinition实现类
	 * @return
	 */
	public static Class<IWorkflowDefinition> getWorkflowDefinitionClass() {
		if (WORKFLOW_DEFINITION_CLASS == null) {
			String className = Configuration.getProperty("platform.workflow.IWorkflowDefinitionImpl", "com.fenrito.platform.workflow.jdbc.JDBCWorkflowDefinition");
			// The class is cached only after it loads. On failure the field stays null and the
			// next call tries loading again.
			WORKFLOW_DEFINITION_CLASS = BeanUtils.loadClass(className);
			if (WORKFLOW_DEFINITION_CLASS == null)
				throw new WorkflowException("无法加载IWorflowDefinition实现类[" + className + "],请检查配置文件是否正确");
		}
		return WORKFLOW_DEFINITION_CLASS;
	}

	/**
	 * 获取工作流定义
	 * @param flowType
	 * @return
	 */
	public static IWorkflowDefinition getWorkflowDefinition(String flowType) {
		return WorkflowDefinitionCache.getInstance().getWorkflowDefinition(flowType);
	}

	/**
	 * 
	 * 获取IWorkflow实现类库配置
	 * @return Class<IWorkflow>
	 */
	public static Class<IWorkflow> getDefaultWorkflowImp() {
		if (WORKFLOW_CLASS == null) {
			String className = Configuration.getProperty("platform.workflow.IWorkflowImpl", "com.fenrito.platform.workflow.definition.utils.DefaultWorkflow");
			// Loaded once and then reused for every later call. A failed load leaves the field
			// null, so the next call tries again.
			WORKFLOW_CLASS = BeanUtils.loadClass(className);
			if (WORKFLOW_CLASS == null)
				throw new WorkflowException("无法加载IWorflowDefinition实现类[" + className + "],请检查配置文件是否正确");
		}
		return WORKFLOW_CLASS;
	}

	/**
	 * 根据流程实例id获取流程实例
	 * @param workflowId
	 * @return
	 */
	public static IWorkflow loadWorkflow(String workflowId) {
		Connection connection = null;
		try {
			// Each call takes its own connection and always closes it, so the returned workflow
			// must not rely on that connection afterwards.
			connection = new JdbcDAO().getConnection();
			return WorkflowFactory.getWorkflowManager().loadWorkflow(connection, workflowId);
		} catch (Exception e) {
			// On failure the connection is rolled back before the finally block closes it, and the
			// error is rethrown as a WorkflowException.
			JdbcDAO.rollback(connection);
			LoggerUtil.error(WorkflowFactory.class, "加载流程信息异常:" + workflowId, e);
			throw new WorkflowException(e);
		} finally {
			CloseUtils.close(connection);
		}

	}

	/**
	 * 根据流程实例编号加载流程实例
	 * @param workflowId
	 * @param fetchAll
	 * @return
	 */
	public static IWorkflow loadWorkflow(String workflowId, boolean fetchAll) {
		Connection connection = null;
		try {
			connection = new JdbcDAO().getConnection();
			return WorkflowFactory.getWorkflowManager().loadWorkflow(connection, workflowId, fetchAll);
		} catch (Exception e) {
			JdbcDAO.rollback(connection);
			LoggerUtil.error(WorkflowFactory.class, "加载流程信息异常:" + workflowId, e);
			throw new WorkflowException(e);
		} finally {
			CloseUtils.close(connection);
		}

	}

	/**
	 * 获得IWorkflowManager实现类
	 * @return
	 */

	public static IWorkflowManager getWorkflowManager() {
		if (WORKFLOW_MANAGER == null) {
			String className = Configuration.getProperty("platform.workflow.IWorkflowManagerImpl", "com.fenrito.platform.workflow.jdbc.JDBCWorkflowManager");
			Class<IWorkflowManager> cls = BeanUtils.loadClass(className);
			if (cls == null)
				throw new WorkflowException("无法加载IWorflowManager实现类[" + className + "],请检查配置文件是否正确");
			// One manager instance is created and shared by every static method of this factory.
			// If instantiation fails the field stays null and the next call retries.
			WORKFLOW_MANAGER = BeanUtils.loadInstance(cls);
			if (WORKFLOW_MANAGER == null)
				throw new WorkflowException("无法实例化IWorflowManager实现类[" + className + "],请检查配置文件是否正确");
		}
		return WORKFLOW_MANAGER;
	}

	/**
	 * 从配置文件中获得数据源
	 * @return String
	 */
	public static String getDataSource() {
		// An explicit workflow data source setting takes priority over the JdbcDAO default.
		return Configuration.getProperty("platform.workflow.dataSource", JdbcDAO.getDefaultDataSource());
	}
	
	/**
	 *  创建一个工作流，从工作流定义的开始步骤开始流转
	 * @param flowType 工作流类型
	 * @return IWorkflow
	 */
	public static final IWorkflow createNewWorkflow(String flowType) {
		return getWorkflowDefinition(flowType).createNewWorkflow();
	}
	
	/**
	 * @return get a workflow id  generator.
	 */
	public static final IWorkflowIDGenerator getWorkflowIDGenerator() {
		if (WORKFLOW_ID_GENERATOR == null) {
			String className = Configuration.getProperty("platform.workflow.IWorkflowIDGenerator", "com.fenrito.platform.workflow.engine.DefaultWorkflowIDGenerator");
			Class<IWorkflowIDGenerator> cls = BeanUtils.loadClass(className);
			if ( cls == null)
				throw new WorkflowException("无法加载IWorkflowIDGenerator实现类["+className+"],请检查配置文件是否正确");
			// One generator instance is shared by all callers once it has been created.
			WORKFLOW_ID_GENERATOR = BeanUtils.loadInstance(cls);
			if ( WORKFLOW_ID_GENERATOR == null)
				throw new WorkflowException("无法实例化IWorkflowIDGenerator实现类["+className+"],请检查配置文件是否正确");
		}
		return WORKFLOW_ID_GENERATOR;
	}
	
	/**
	 * @return get the message broker destination.
	 */
	public static final String getDefaultMQDestination(){
		// An empty string is returned when no destination is configured.
		return Configuration.getProperty("platform.workflow.mq.dest", "");
	}
	
	/**
	 *  查询可以启动的流程
	 * @param yhid 用户id
	 * @return List<String>
	 */
	public static final List<String> getStartableFlows(String yhid) {
		return getWorkflowManager().listStartableFlows(yhid);
	}
	
	/**
	 * @return get the default mq queue.
	 */
	public static final String getDefaultMQQueue() {
	 return Configuration.getProperty("platform.workflow.mq.queue", "WORKFLOW");
	}
	
	/**
	 * @param connection JDBC链接
	 * @param actionId 动作标识
	 * @param bzbh 步骤编号
	 * @param blr 处理人标识
	 */
	public static final void saveActionInfo(Connection connection, String actionId, String bzbh, String blr) {
		WorkflowFactory.getWorkflowManager().saveActionInfo(connection, actionId, bzbh, blr);
	}

	/**
	 * Get the Workflow reference manager class from the configuration file;
	 * @return  IWorkflowReference
	 * @throws PlatformException
	 */
	public static IWorkflowReference getWorkflowReference() throws PlatformException {
		if(WORKFLOW_REFERENCE == null){
			// The configured class is instantiated and cast to IWorkflowReference. The instance is
			// cached only when the result is not null.
			WORKFLOW_REFERENCE = (IWorkflowReference) BeanUtils.loadIntstanceByClass(
					Configuration.getProperty("platform.workflow.reference.implclass","com.fenrito.platform.workflow.engine.DefaultWorkflowReference"));
		}
		return WORKFLOW_REFERENCE;
	}

	
	/**
	 * 获取步骤信息
	 * @param stepId 步骤id
	 * @return WorkflowStepInfo:
	 */
	public static WorkflowStepInfo getWorkflowStepInfo(String stepId) {
		Connection connection = null;
		try {
			// Opens its own connection for the lookup, and the finally block always closes it.
			connection = new JdbcDAO().getConnection();
			return getWorkflowStepInfo(connection, stepId);
		} catch (Exception e) {
			JdbcDAO.rollback(connection);
			LoggerUtil.error(WorkflowFactory.class, "获取步骤信息异常:" + stepId, e);
			throw new WorkflowException(e);
		} finally {
			CloseUtils.close(connection);
		}
	}
	
	/**
	 * 获取步骤信息
	 * @param connection JDBC链接
	 * @param stepId 步骤id
	 * @return WorkflowStepInfo: 
	 */
	public static WorkflowStepInfo getWorkflowStepInfo(Connection connection, String stepId){
		// The manager returns the step row; BZDYBH, LCSLBH and LCLXBH give the step definition,
		// workflow instance and flow type that drive the lookups below.
		DynaBean bzxx = WorkflowFactory.getWorkflowManager().getWorkflowStepInfo(connection, stepId);
		String bzdyid = (String) bzxx.get("BZDYBH");
		String lcslid = (String) bzxx.get("LCSLBH");
		String lcdyid = (String) bzxx.get("LCLXBH");
		IWorkflowDefinition wfDef = WorkflowDefinitionCache.getInstance().getWorkflowDefinition(lcdyid);
		IWorkflowStepDefinition stepDef = wfDef.findStepDefinition(bzdyid);
		IWorkflow workflow =  getWorkflowManager().loadWorkflow(connection, lcslid);
		WorkflowStep step = null;
		if(workflow != null){
			step = workflow.loadWorkflowStep(connection, stepId);
		}
		WorkflowStepInfo stepInfo = new WorkflowStepInfo();
		stepInfo.setStep(step);
		stepInfo.setStepDef(stepDef);
		stepInfo.setWorkflow(workflow);
		stepInfo.setWorkflowDef(wfDef);
		if(workflow == null){
			return stepInfo;
		}
		// 获取步骤中可用的意见类型信息
		stepInfo.setOpinionTypes(getStepOpinionTypes(connection,lcdyid,step.getStepDefId()));
		// 解析步骤中定义的动作地址
		WorkflowEnvironment workflowEnvironment = new WorkflowEnvironment(workflow,workflow.getBusiness(), step);
		List<IWorkflowAction> actions = stepDef.getActions();
		// Each action URL is resolved against this workflow, its business and this step, then
		// written onto the action objects of the step definition. These are shared through the
		// definition cache, so the step info gets its own copies of the actions with these URLs.
		if(actions != null && actions.size() > 0){
			List<IWorkflowAction> stepActions = new ArrayList<IWorkflowAction>();
			for(IWorkflowAction action : actions){
				String acitonUrl = workflowEnvironment.parse(action.getActionDefinitionUrl());
				action.setActionUrl(acitonUrl);
				IWorkflowAction stepAction = new URLWorkflowAction();
				org.springframework.beans.BeanUtils.copyProperties(action, stepAction);
				stepAction.setActionUrl(acitonUrl);
				stepActions.add(stepAction);
			}
			stepInfo.setStepActions(stepActions);
		}
		return stepInfo;
	}
	
	/**
	 * 获取步骤意见类型
	 * @param workflowDefId 流程定义id
	 * @param stepDefId 步骤定义id
	 * @return List<WorkflowOpinionType>
	 */
	public static List<WorkflowOpinionType> getStepOpinionTypes(String workflowDefId, String stepDefId){
		// Passes a null connection through, leaving the JdbcDAO to decide where the query runs.
		return getStepOpinionTypes(null , workflowDefId, stepDefId);
	}
	
	/**
	 * 获取步骤意见类型
	 * @param conn JDBC链接
	 * @param workflowDefId 流程定义id
	 * @param stepDefId 步骤定义id
	 * @return List<WorkflowOpinionType>
	 */
	@SuppressWarnings("unchecked")
	public static List<WorkflowOpinionType> getStepOpinionTypes(Connection conn, String workflowDefId, String stepDefId){
		List<WorkflowOpinionType> opinionTypes = new ArrayList<WorkflowOpinionType>();
		// Rows are filtered by flow type only; the step filter is applied in Java. The PXH, BH
		// order is kept in the returned list.
		QueryHelper helper = new QueryHelper(" SELECT * FROM T_WORKFLOW_LCYJLXDY WHERE LCLXBH = ? ORDER BY PXH,BH ASC ");
		helper.addParameter(Integer.valueOf(Types.VARCHAR), workflowDefId);
		List<DynaBean> beans = new JdbcDAO().getListValue(conn, helper);
		if( !BeanUtils.emptyCollection(beans) ){
			for(DynaBean bean : beans){
				boolean sfyx= "1".equals(BeanUtils.getString(bean, "SFYX")) ? true: false;
				String bzdybhs= BeanUtils.getString(bean, "BZBHS");
				// BZBHS is a comma-separated list of step definition ids, matched as whole ids.
				// Only rows with SFYX equal to "1" are active.
				if( sfyx && Arrays.asList(bzdybhs.split(",")).contains(stepDefId) ){//启用(是否有效为是并且包含该步骤定义)
					WorkflowOpinionType opType = new WorkflowOpinionType();
					opType.setTypeCode( BeanUtils.getString(bean, "YJLXDM"));
					opType.setTypeName( BeanUtils.getString(bean, "YJLXMC"));
					opType.setTypeSignFlag( BeanUtils.getString(bean, "SFQZ"));
					opinionTypes.add(opType);
				}
			}
		}
		return opinionTypes;
	}
	
	/**
	 * getCurrentStepId
	 * 
	 * @param workflowId 
	 * 		流程实例标识
	 * @return List<String>: 
	 * 		当前正在处理的步骤id
	 */
	public static List<String> getCurrentStepId(String workflowId){

		Connection connection = null;
		try {
			// Opens its own connection for the query, and the finally block always closes it.
			connection = new JdbcDAO().getConnection();
			return getCurrentStepId(connection,workflowId);
		} catch (Exception e) {
			JdbcDAO.rollback(connection);
			LoggerUtil.error(WorkflowFactory.class, "获取当前步骤信息异常:" + workflowId, e);
			throw new WorkflowException(e);
		} finally {
			CloseUtils.close(connection);
		}
	
	}
	
	/**
	 * 根据流程ID获取当前正在处理的步骤id
	 * @param connection Jdbc链接
	 * @param workflowId 流程实例id
	 * @return List<String>:
	 */
	public static List<String> getCurrentStepId(Connection connection,String workflowId){
		return WorkflowFactory.getWorkflowManager().queryCurrentStepIds(connection, workflowId);
	}
	
	/**
	 * 工作流相关的属性的初始化，相关属性为request
	 * @param request HttpServletRequest
	 * @param stepInfo WorkflowStepInfo
	 */
	public static void setIntoRequest(HttpServletRequest request,WorkflowStepInfo stepInfo){
		request.setAttribute("stepInfo", stepInfo);
		// stepInfo must carry a loaded workflow, because business and workflow ids are read from
		// its workflow info.
		request.setAttribute("businessId",stepInfo.getWorkflow().getWorkflowInfo().getBusinessId());
		request.setAttribute("workflowId",stepInfo.getWorkflow().getWorkflowInfo().getWorkflowId());
		request.setAttribute("USER_CACHE",JDBCUsersCache.getInstance().getUserCache());
		request.setAttribute("actions",stepInfo.getActions());
		
		//如果是领导查看，上一步传过来的请求参数
		String show = request.getParameter("SHOW");
		boolean isOnlyShow = false;
		if("leader".equals(show)){
			isOnlyShow=true;
		}
		if(stepInfo.isProcessReader()){//如果是只读用户进入步骤
			isOnlyShow = true;
		}
		// Leader viewing (SHOW=leader) or a process reader both replace the "actions" attribute
		// set above with the read-only action list.
		if(isOnlyShow){
			List<IWorkflowAction> actionurls = stepInfo.getReadonlyActions();
			request.setAttribute("actions",actionurls);
		}
		request.setAttribute("isOnlyShow", isOnlyShow);
	}

	/**
	 * 保存业务步骤与流程关系
	 * @param conn JDBC链接
	 * @param bzbh 业务步骤编号
	 * @param lcslbh 流程实例编号
	 */
	public static final void saveStepRelateWorkflow(Connection conn, String bzbh, String lcslbh) {
		getWorkflowManager().saveStepRelateWorkflow(conn, bzbh, lcslbh);
	}
	/**
	 * 判断业务步骤与流程实例关系是否存在
	 * @param conn JDBC链接
	 * @param bzbh 步骤编号
	 * @return 是否存在
	 */
	public static final boolean isExistRelateWorkflow(Connection conn, String bzbh) {
		return getWorkflowManager().isExistRelateWorkflow(conn, bzbh);
	}
	
	/**
	 * 删除业务步骤关联的流程信息
	 * @param conn JDBC链接
	 * @param bzbh 业务步骤编号
	 * @param lcslbh 流程实例编号
	 * @return int
	 */
	public static final int deleteStepRelateWorkflow(Connection conn, String bzbh, String lcslbh) {
		return getWorkflowManager().deleteStepRelateWorkflow(conn, bzbh,lcslbh);
	}
	
	/**
	 * 通过流程Id加载流程信息，不加载步骤实例信息
	 * @param conn JDBC链接
	 * @param flowInstanceId 流程实例标识
	 * @return IWorkflow
	 */
	public static IWorkflow loadWorkflow(Connection conn, String flowInstanceId){
		return getWorkflowManager().loadWorkflow(conn, flowInstanceId);
	}
	
	/**
	 * 通过流程Id加载流程信息，根据参数fetchAll加载流程内所有步骤实例
	 * @param conn JDBC链接
	 * @param flowInstanceId 流程实例标识
	 * @param fetchAll 是否加载所有步骤 
	 * @return IWorkflow
	 */
	public static IWorkflow loadWorkflow(Connection conn, String flowInstanceId , boolean fetchAll){
		return getWorkflowManager().loadWorkflow(conn, flowInstanceId, fetchAll);
	}
	
	/**
	 * autoTransitionWorkflow  获取流程正在处理的步骤，然后进行流转
	 * @param connection Jdbc连接
	 * @param workflowId 流程实例id
	 * @return boolean
	 */
	public static boolean autoTransitionWorkflow(Connection connection, String workflowId){
		return autoTransitionWorkflow(connection,workflowId,null,null);
	}
	
	/**
	 * autoTransitionWorkflow  获取流程正在处理的步骤，然后进行流转
	 * @param connection Jdbc连接
	 * @param workflowId 流程实例id
	 * @param opinion 处理意见
	 * @return  boolean
	 */
	public static boolean autoTransitionWorkflow(Connection connection, String workflowId,String opinion){
		return autoTransitionWorkflow(connection,workflowId,opinion,null);
	}
	
	/**
	 * autoTransitionWorkflow  获取流程正在处理的步骤，然后使用步骤的后续步骤定义进行流转
	 * @param connection Jdbc连接
	 * @param workflowId 流程实例id
	 * @param opinion 处理意见
	 * @param nextStepState 下一步骤定义ID
	 * @return boolean
	 */
	public static boolean autoTransitionWorkflow(Connection connection, String workflowId ,String opinion,String nextStepState){
		List<String> stepIds = getWorkflowManager().queryCurrentStepIds(connection, workflowId);
		// Automatic transition needs exactly one current step. Both zero steps and more than one
		// step throw, so the step list is never guessed at.
		if(stepIds == null || stepIds.isEmpty()){
			throw new PlatformException(StringUtils.joint("根据流程实例编号[",workflowId,"]没有找到正在处理的步骤，不能进行流转!"));
		} else if(stepIds != null && stepIds.size() > 1){
			throw new PlatformException(StringUtils.joint("根据流程实例编号[",workflowId,"]找到多个正在处理的步骤，不能进行流转!"));
		}
		// The single current step found above is handed to the step-level transition.
		return autoTransition(connection,stepIds.get(0),opinion,nextStepState);
	}
	
	/**
	 * 
	 * @param connection Jdbc连接
	 * @param stepId 步骤id
	 * @return boolean
	 */
	public static boolean autoTransition(Connection connection, String stepId){
		return autoTransition(connection,stepId,null,null);
	}
	
	/**
	 * 
	 * @param connection Jdbc连接
	 * @param stepId 步骤id
	 * @param opinion 审核意见
	 * @return boolean
	 */
	public static boolean autoTransition(Connection connection, String stepId ,String opinion){
		return autoTransition(connection,stepId,opinion,null);
	}
	
	/**
	 * autoTransition 使用步骤的后续步骤定义进行流转
	 * @param connection Jdbc连接
	 * @param stepId 步骤id
	 * @param opinion 意见
	 * @param nextStepState 下一步骤定义id
	 */
	public static boolean autoTransition(Connection connection, String stepId,String opinion,String nextStepState){
		if(StringUtils.isEmpty(stepId)){
			throw new PlatformException("进行自动流转时，没有获取到步骤编号！");
		}
		// Step info is read on the caller's connection, the same one the transition below runs on.
		WorkflowStepInfo stepInfo =  getWorkflowStepInfo(connection, stepId);
		String workflowId =  stepInfo.getWorkflowId();
		String workflowDefineId = stepInfo.getWorkflowDefId();
		String stepDefineId = stepInfo.getStepDefId();
		// The step must already have a processer; it has to equal the current share id from
		// ActionHelper exactly, or the transition is refused before any command is built.
		String processer = stepInfo.getStep().getProcesser();
		String processType = stepInfo.getStep().getProcessType().toString();
		String loginUser = ActionHelper.getShareId();
		if(!processer.equals(loginUser)){
			throw new PlatformException("当前登录人为["+loginUser+"],待流转步骤的处理人为["+processer+"],非流程处理人不允许进行流转操作!" );
		}
		try{
			WorkflowConsole console = WorkflowConsole.getInstance();
			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
			command.setWorkflowId(workflowId);
			command.setWorkflowDefineId(workflowDefineId);
			command.setStepId(stepId);
			command.setStepDefineId(stepDefineId);
			command.setProcesser(processer);
			// The process type goes through toString and then ProcessType.valueOf, so its text
			// form must be a name that valueOf accepts, or an IllegalArgumentException is raised
			// here.
			command.setProcessType(ProcessType.valueOf(processType));
			if(!StringUtils.isEmpty(opinion)){
				command.setOpinion(opinion);
			}
			// The chosen next step definition is passed as the SELECT_STEP_STATE attribute, and
			// only when it is given.
			if(!StringUtils.isEmpty(nextStepState)){
				command.setAttribute("SELECT_STEP_STATE", nextStepState);
			}
			// Prepares the transition for the same command before the automatic transition runs.
			// The value returned by getCurrent is not used.
			console.prepareTransition(command).getCurrent();
			console.autoTransition(connection, command);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			// Every failure inside the try, PlatformException included, is rethrown as a new
			// PlatformException naming the step id, with the cause kept.
			throw new PlatformException(StringUtils.joint("根据步骤编号[",stepId,"]进行自动流转出错!",e.getMessage()),e);
		}
	}
	
}
