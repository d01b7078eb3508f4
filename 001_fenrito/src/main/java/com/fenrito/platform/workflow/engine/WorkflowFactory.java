package com.fenrito.platform.workflow.engine;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowAction;
import com.fenrito.platform.workflow.definition.IWorkflowDefinition;
import com.fenrito.platform.workflow.definition.IWorkflowIDGenerator;
import com.fenrito.platform.workflow.definition.IWorkflowManager;
import com.fenrito.platform.workflow.definition.IWorkflowReference;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.URLWorkflowAction;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.workflow.definition.WorkflowOpinionType;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;

/**
 * 获取工作流的相关对象类，工作流引擎对外开放的API
 */
public class WorkflowFactory implements Serializable{
	private static final long serialVersionUID = 231423454215454L;
	private static Class<IWorkflowDefinition> WORKFLOW_DEFINITION_CLASS=null; //流程定义实现类
	public final static String TRANSITION_SESSION_FLAG="TRANSITION_SESSION_FLAG";
	private static Class<IWorkflow> WORKFLOW_CLASS = null;// 流程实例类
	private static IWorkflowManager WORKFLOW_MANAGER = null;// 工作流管理器类
	private static IWorkflowIDGenerator WORKFLOW_ID_GENERATOR=null;// 工作流编号生成器类
	private static IWorkflowReference WORKFLOW_REFERENCE=null;// 工作流引用类
	/** 
	 * @描述 获取默认工作流定义实现类
	 * @return
	 */
	public static Class<IWorkflowDefinition> getWorkflowDefinitionClass(){
		// The class is loaded on the first call and cached in a static field. Later changes to the
		// property are not picked up.
		if (WORKFLOW_DEFINITION_CLASS == null) {// 流程定义类,所有流程定义都实现该接口--获取系统配置文件中的默认流程定义类
			String className = Configuration.getProperty("platform.workflow.IWorkflowDefinitionImpl",
					"com.fenrito.platform.workflow.jdbc.JDBCWorkflowDefinition");//默认流程定义实现类
			WORKFLOW_DEFINITION_CLASS = BeanUtils.loadClass(className);//加载类
			if (WORKFLOW_DEFINITION_CLASS == null) {
				throw new WorkflowException("无法加载IWorflowDefinition实现类[" + className + "],请检查配置文件是否正确");
			}
		}
		return WORKFLOW_DEFINITION_CLASS;
	}
	/** 
	 * @描述 获取流程定义类
	 * @param flowType 流程类型编号
	 * @return IWorkflowDefinition
	 */
	public static IWorkflowDefinition getWorkflowDefinition(String flowType){
		return WorkflowDefinitionCache.getInstance().getWorkflowDefinition(flowType);
	}
	/** 
	 * @描述 获取默认的流程实例类
	 * @return
	 */
	public static Class<IWorkflow> getDefaultWorkflowImp() {
		if (WORKFLOW_CLASS == null) {
			String className = Configuration.getProperty("platform.workflow.IWorkflowImpl",
					"com.fenrito.platform.workflow.jdbc.JDBCWorkflow");//获取默认的流程实例类
			WORKFLOW_CLASS = BeanUtils.loadClass(className);//加载配置文件中默认的流程实例类
			if (WORKFLOW_CLASS == null) {
				throw new WorkflowException("无法加载IWorflowDefinition实现类[" + className + "],请检查配置文件是否正确");
			}
		}
		return WORKFLOW_CLASS;
	}
	/** 
	 * @描述 加载工作流实例
	 * @param workflowId 流程实例编号
	 * @return IWorkflow 
	 */
	public static IWorkflow loadWorkflow(String workflowId){
		// Uses the connection currently held by TransactionManager. The overloads taking a
		// Connection use the caller's connection instead.
		return  getWorkflowManager().loadWorkflow(TransactionManager.getInstance().getConnection(), workflowId);
	}
	/** 
	 * @描述 加载工作流实例
	 * @param workflowId 流程实例编号
	 * @param fetchAll是否加载所有子对象
	 * @return IWorkflow 
	 */
	public static IWorkflow loadWorkflow(String workflowId,boolean fetchAll){
		return  getWorkflowManager().loadWorkflow(TransactionManager.getInstance().getConnection(), workflowId,fetchAll);
	}
	/**
	 * @描述 获取流程定义管理类
	 * @return IWorkflowManager
	 */
	public static IWorkflowManager getWorkflowManager() {
		// One manager instance is created on first use and shared by every static call in this
		// class. A failure to load or instantiate it throws instead of caching null.
		if (WORKFLOW_MANAGER == null) {
			String className = Configuration.getProperty("platform.workflow.IWorkflowManagerImpl",
					"com.fenrito.platform.workflow.jdbc.JDBCWorkflowManager");//获取系统配置文件中配置的流程类
			Class<IWorkflowManager> cls = BeanUtils.loadClass(className);//加载类
			if (cls == null) {
				throw new WorkflowException("无法加载IWorflowManager实现类[" + className + "],请检查配置文件是否正确");
			}
			WORKFLOW_MANAGER = BeanUtils.loadInstance(cls);//创建流程管理类的实例
			if (WORKFLOW_MANAGER == null) {
				throw new WorkflowException("无法实例化IWorflowManager实现类[" + className + "],请检查配置文件是否正确");
			}
		}
		return WORKFLOW_MANAGER;
	}
	/** 
	 * @描述 获取流程数据源
	 * @return
	 */
	public static String getDataSource(){
		// The platform.workflow.dataSource property wins. Otherwise the JdbcDAO default data
		// source is used.
		return  Configuration.getProperty("platform.workflow.dataSource",JdbcDAO.getDefaultDataSource());
	}
	/**
	 * @描述 创建新的流程实例
	 * @param flowType 流程类型
	 * @return
	 */
	public final static IWorkflow createNewWorkflow(String flowType){
		// The definition comes from the cache for flowType, and creating the instance is left to
		// that definition.
		return getWorkflowDefinition(flowType).createNewWorkflow();
	}
	/** 
	 * @描述 获取工作流编号生成器实现类实例
	 * @return IWorkflowIDGenerator
	 */
	public final static IWorkflowIDGenerator getWorkflowIDGenerator(){
		// Same lazy pattern as the manager. A missing class and a failed instantiation throw
		// separate messages with the configured class name.
		if(WORKFLOW_ID_GENERATOR==null){
			String className=Configuration.getProperty("platform.workflow.IWorkflowIDGenerator","com.fenrito.platform.workflow.engine.DefaultWorkflowIDGenerator");
			Class<IWorkflowIDGenerator> cls=BeanUtils.loadClass(className);//加载类
			if(cls==null)
				throw new WorkflowException("无法加载IWorkflowIDGenerator实现类["+className+"],请检查配置文件是否正确");
			WORKFLOW_ID_GENERATOR=BeanUtils.loadInstance(cls);
			if(WORKFLOW_ID_GENERATOR==null){
				throw new WorkflowException("无法实例化IWorkflowIDGenerator实现类["+className+"],请检查配置文件是否正确");
			}
		}
		return WORKFLOW_ID_GENERATOR;
	}
	/** 
	 * @描述 获取默认的消息队列名称
	 * @return String
	 */
	public final static String getDefaultMQDestination(){
		// Defaults to an empty string when the property is absent, unlike the queue name, which
		// defaults to WORKFLOW.
		return Configuration.getProperty("platform.workflow.mq.dest","");
	}
	/** 
	 * @描述 获取可用流程
	 * @param yhid 用户id
	 * @return List<String> 流程列表
	 */
	public final static List<String> getStartableFlows(String yhid){
		return getWorkflowManager().listStartableFlows(yhid);
	}
	/** 
	 * @描述 默认消息队列名称
	 * @return String
	 */
	public final static String getDefaultMQQueue(){
		return Configuration.getProperty("platform.workflow.mq.queue","WORKFLOW");
	}
	/**
	 * @描述 保存actionInfo表信息
	 * @param connection
	 * @param actionId 动作编号
	 * @param bzbh 步骤编号
	 * @param blr 办理人
	 */
	public final static void saveActionInfo(Connection connection, String actionId, String bzbh, String blr) {
		getWorkflowManager().saveActionInfo(connection, actionId, bzbh,blr);
	}
	/**
	 * @描述 获取workflowReference处理类
	 * @return
	 * @throws PlatformException
	 */
	public static IWorkflowReference getWorkflowReference() throws PlatformException {
		// No null check follows the load. If nothing is returned, the field stays null and loading
		// is tried again on the next call.
		if(WorkflowFactory.WORKFLOW_REFERENCE == null){
			WORKFLOW_REFERENCE =(IWorkflowReference)BeanUtils.loadIntstanceByClass(Configuration.getProperty("platform.workflow.reference.implclass","com.fenrito.platform.workflow.engine.DefaultWorkflowReference"));
		}
		return WORKFLOW_REFERENCE;
	}
	/** 
	 * @描述 获取流程步骤信息包含流程实例类,流程步骤类等
	 * @param stepId 流程步骤编号
	 * @return WorkflowStepInfo
	 */
	public static WorkflowStepInfo getWorkflowStepInfo(String stepId){
		return getWorkflowStepInfo( TransactionManager.getInstance().getConnection(),stepId);
	}
	/** 
	 * @描述 获取流程步骤信息
	 * @param connection
	 * @param stepId 步骤编号
	 * @return WorkflowStepInfo  包含流程步骤定义，流程定义，流程实例定义等
	 */
	public static WorkflowStepInfo getWorkflowStepInfo(Connection connection, String stepId){
		// The returned bean must carry BZDYBH, LCSLBH and LCLXBH. These link the step row to its
		// step definition, instance and flow definition.
		DynaBean bean = getWorkflowManager().getWorkflowStepInfo(connection,stepId);//通过工作流管理类获取存放步骤信息的对象
		String stepDefId = (String)bean.get("BZDYBH");//流程步骤定义编号
        String workflowId = (String)bean.get("LCSLBH");//流程实例编号
        String workflowDefId=(String)bean.get("LCLXBH");//流程定义编号
        // The workflow definition comes from WorkflowDefinitionCache, keyed by the LCLXBH column
        // of the step row.
        IWorkflowDefinition  workflowDef = WorkflowDefinitionCache.getInstance().getWorkflowDefinition(workflowDefId);	
        IWorkflowStepDefinition stepDef = workflowDef.findStepDefinition(stepDefId);
        IWorkflow workflow = getWorkflowManager().loadWorkflow(connection,workflowId);//加载流程实例
        WorkflowStep step = null;//流程步骤
        // If no instance loads for LCSLBH, the step stays null and is stored as null below.
        if(workflow!=null)
        	step = workflow.loadWorkflowStep(connection,stepId);//加载流程步骤
        
        WorkflowStepInfo stepInfo = new WorkflowStepInfo();//流程步骤信息
        stepInfo.setStep(step);
        stepInfo.setStepDef(stepDef);
        stepInfo.setWorkflow(workflow);
        stepInfo.setWorkflowDef(workflowDef);
        if(workflow==null)
        	return stepInfo;
        WorkflowEnvironment workflowEnvironment=new WorkflowEnvironment(workflow,workflow.getBusiness(),step);
        // Each action's definition URL is resolved against this workflow, business object and
        // step, then written back onto the action. This happens again on every call. The step
        // definition and its actions are shared through the definition cache, so the step info
        // gets its own copies of the actions with the URLs resolved here.
        List<IWorkflowAction> actions = stepDef.getActions();
	        if(actions!=null&&actions.size()>0){
	        	List<IWorkflowAction> stepActions = new ArrayList<IWorkflowAction>();
	        	for(IWorkflowAction action:actions){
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
	 * @描述 存放信息至request
	 * @param request HttpServletRequest对象
	 * @param stepInfo 流程步骤信息
	 */
	public static void setIntoRequest(HttpServletRequest request, WorkflowStepInfo stepInfo){
        request.setAttribute("stepInfo", stepInfo);//存放流程步骤信息
        request.setAttribute("businessId", stepInfo.getWorkflow().getWorkflowInfo().getBusinessId());//流程业务对象编号
        request.setAttribute("workflowId", stepInfo.getWorkflow().getWorkflowInfo().getWorkflowId());//流程实例编号
        request.setAttribute("USER_CACHE", JDBCUsersCache.getInstance().getUserCache());//用户缓存对象
        request.setAttribute("actions", stepInfo.getActions());//流程步骤下转入动作集合
        // "actions" is set first and then replaced by read-only actions when SHOW is "leader" or
        // the user is a process reader. isOnlyShow is always set, as false or true.
        String show = request.getParameter("SHOW");//如果show等于leader或当前为查阅人，则只存放只读动作
        boolean isOnlyShow = false;
        if("leader".equals(show)||stepInfo.isProcessReader()){
        	List<IWorkflowAction> actionurls = stepInfo.getReadonlyActions();
        	request.setAttribute("actions", actionurls);//只读存放只读动作
        	isOnlyShow = true;
        }
        request.setAttribute("isOnlyShow", isOnlyShow);
	}
	/** 
	 * @描述 保存待办关联流程
	 * @param connection
	 * @param bzbh 步骤编号
	 * @param lcslbh 流程实例编号
	 */
	public final static void saveStepRelateWorkflow(Connection connection,String bzbh,String lcslbh){
		getWorkflowManager().saveStepRelateWorkflow(connection, bzbh, lcslbh);
	} 
	/** 
	 * @描述 判断关联流程是否存在
	 * @param connection
	 * @param stepId 步骤编号
	 * @return
	 */
	public final static boolean isExistRelateWorkflow(Connection connection,String stepId){
		return getWorkflowManager().isExistRelateWorkflow(connection, stepId);
	}
	/**
	 * @描述 删除待办关联流程实例
	 * @param connection
	 * @param bzbh 步骤编号
	 * @param lcslbh 流程实例编号
	 * @return
	 */
	public final static int deleteStepRelateWorkflow(Connection connection,String bzbh,String lcslbh){
		return getWorkflowManager().deleteStepRelateWorkflow(connection, bzbh, lcslbh);
	}
	/**
	 * @描述 加载流程实例
	 * @param connection
	 * @param workflowId 流程实例编号
	 * @return
	 */
	public static IWorkflow loadWorkflow(Connection connection,String workflowId){
		return  getWorkflowManager().loadWorkflow(connection, workflowId);
	}
	/** 
	 *  @描述 加载流程实例
	 * @param connection 数据库连接
	 * @param workflowId 流程实例编号
	 * @param fetchAll 是否加载流程实例包含的所有对象
	 * @return
	 */
	public static IWorkflow loadWorkflow(Connection connection,String workflowId,boolean fetchAll){
		return getWorkflowManager().loadWorkflow(connection,workflowId, fetchAll);
	}
	/**
	 * @描述 流程自动流转
	 * @param connection 数据库连接
	 * @param workflowId 流程实例编号
	 * @return 自动流转成功返回true,否则返回false
	 */
	public static boolean autoTransitionWorkflow(Connection connection,String workflowId ){
		return autoTransitionWorkflow( connection, workflowId,null);
	}
	/**
	 * @描述 自动流转
	 * @param connection
	 * @param workflowId 流程实例编号
	 * @param opinion 流转意见
	 * @return 自动流转成功返回true,否则返回false
	 */
	public static boolean autoTransitionWorkflow(Connection connection,String workflowId,String opinion ){
		return autoTransitionWorkflow( connection, workflowId,opinion,null);
	}
	/**
	 * @描述 自动流转
	 * @param connection
	 * @param workflowId 流程实例编号
	 * @param opinion 流转意见
	 * @param nextStepState 下一步骤状态
	 * @return 自动流转成功返回true,否则返回false
	 */
	public static boolean autoTransitionWorkflow(Connection connection,String workflowId,String opinion,String nextStepState ){
		// Automatic transition needs exactly one current step. Zero steps and several steps both
		// throw instead of choosing one.
		List<String> stepIds = getWorkflowManager().queryCurrentStepIds(connection,workflowId);
		if(stepIds==null||stepIds.isEmpty()){
			throw new PlatformException(StringUtils.joint("根据流程实例编号[",workflowId,"]没有找到正在处理的步骤，不能进行流转!"));
		}
		if(stepIds!=null&&stepIds.size()>1){
			throw new PlatformException(StringUtils.joint("根据流程实例编号[",workflowId,"]找到多个正在处理的步骤，不能进行流转!"));
		}
		return autoTransition(connection,stepIds.get(0),opinion,nextStepState);
	}
	/** 
     * @描述 根据步骤编号进行流程自动流转
     * @param connection 数据库连接对象
     * @param stepId 步骤编号
     * @return 自动流转成功返回true,否则返回false
     */
	public static boolean autoTransition(Connection connection,String stepId){
		return autoTransition( connection,stepId,null);
	}
	 /** 
     * @描述 根据步骤编号进行流程自动流转
     * @param connection 数据库连接对象
     * @param stepId 步骤编号
     * @param opinion 流转意见
     * @return 自动流转成功返回true,否则返回false
     */
	public static boolean autoTransition(Connection connection,String stepId,String opinion){
		return autoTransition( connection, stepId,opinion,null);
	}
	/** 
	 * @描述 根据步骤编号进行流程自动流转
	 * @param connection 数据库连接对象
	 * @param stepId 步骤编号
	 * @param opinion 流转意见
	 * @param nextStepState 下一步骤状态
	 * @return 自动流转成功返回true,否则返回false
	 */
	public static boolean autoTransition(Connection connection,String stepId,String opinion,String nextStepState){
		// A null or empty step id is rejected before any lookup.
		if(StringUtils.isEmpty(stepId)){
			throw new PlatformException("进行自动流转时，没有获取到步骤编号！");
		}
		// Step info is read on the connection passed in, the same one the transition below runs on.
		WorkflowStepInfo stepInfo=WorkflowFactory.getWorkflowStepInfo(connection,stepId);
		String workflowId=stepInfo.getWorkflowId();//流程实例编号
		String workflowDefineId=stepInfo.getWorkflowDefId();//流程定义编号
		String stepDefineId=stepInfo.getStepDefId();//步骤定义编号
		String processer=stepInfo.getStep().getProcesser();//处理人
		String processType=stepInfo.getStep().getProcessType().toString();//处理方式
		String loginUser=ActionHelper.getShareId();//当前登录用户
		// Only the step's own processor may transition it. The login user comes from
		// ActionHelper.getShareId(), and any mismatch is rejected before a command is built.
		if(!processer.equals(loginUser)){
			throw new PlatformException("当前登录人为["+loginUser+"],待流转步骤的处理人为["+processer+"],非流程处理人不允许进行流转操作!");
		}
		try{
			WorkflowConsole console=WorkflowConsole.getInstance();
			WorkflowCommand prepareTransitionCommand =new WorkflowCommand();
			prepareTransitionCommand.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
		    prepareTransitionCommand.setWorkflowId(workflowId);
		    prepareTransitionCommand.setWorkflowDefineId(workflowDefineId);
			prepareTransitionCommand.setStepId(stepId);
			prepareTransitionCommand.setStepDefineId(stepDefineId);
			prepareTransitionCommand.setProcesser(processer);
		    // The process type is sent as text and turned back into an enum. valueOf needs the
		    // exact constant name, or it throws IllegalArgumentException, which the catch below
		    // wraps.
		    prepareTransitionCommand.setProcessType(ProcessType.valueOf(processType));
		    if(!StringUtils.isEmpty(opinion)){
		    	prepareTransitionCommand.setOpinion(opinion);
		    }
		    // A non-empty nextStepState travels as the SELECT_STEP_STATE command attribute. Empty
		    // or null leaves the attribute unset.
		    if(!StringUtils.isEmpty(nextStepState)){
		    	prepareTransitionCommand.setAttribute("SELECT_STEP_STATE", nextStepState);
		    }
		    // Prepare runs on the same command before autoTransition. Its result and getCurrent()
		    // are not kept.
		    console.prepareTransition(prepareTransitionCommand).getCurrent();
		    console.autoTransition(connection, prepareTransitionCommand);
		    // This method never returns false. Every failure comes out as a PlatformException.
		    return true;
		}catch(Exception e){
			e.printStackTrace();
			throw new PlatformException(StringUtils.joint("根据步骤编号[",stepId,"]进行自动流转出错!",e.getMessage()),e);
		}
	}
	
	/**
	 * 根据流程实例编号获取当前正在处理的步骤编号（自行打开并关闭数据库连接）
	 * 
	 * @param workflowId 流程实例编号
	 * @return 当前正在处理的步骤编号列表
	 */
	public static List<String> getCurrentStepId(String workflowId){
		Connection connection = null;
		try {
			connection = new JdbcDAO(getDataSource()).getConnection();
			return getCurrentStepId(connection, workflowId);
		} catch (Exception e) {
			throw new WorkflowException("获取当前步骤信息异常:" + workflowId, e);
		} finally {
			CloseUtils.closeConnections(connection);
		}
	}

	/**
	 * 根据流程实例编号获取当前正在处理的步骤编号
	 * 
	 * @param connection 数据库连接
	 * @param workflowId 流程实例编号
	 * @return 当前正在处理的步骤编号列表
	 */
	public static List<String> getCurrentStepId(Connection connection,String workflowId){
		return getWorkflowManager().queryCurrentStepIds(connection, workflowId);
	}

	/**
	 * 获取步骤意见类型
	 * @param workflowDefId 流程定义id
	 * @param stepDefId 步骤定义id
	 * @return List<WorkflowOpinionType>
	 */
	public static List<WorkflowOpinionType> getStepOpinionTypes(String workflowDefId, String stepDefId){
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
		QueryHelper helper = new QueryHelper(" SELECT * FROM T_WORKFLOW_LCYJLXDY WHERE LCLXBH = ? ORDER BY PXH,BH ASC ");
		helper.addParameter(Integer.valueOf(Types.VARCHAR), workflowDefId);
		List<DynaBean> beans = new JdbcDAO().getListValue(conn, helper);
		if( !BeanUtils.emptyCollection(beans) ){
			for(DynaBean bean : beans){
				boolean sfyx= "1".equals(BeanUtils.getString(bean, "SFYX")) ? true: false;
				String bzdybhs= BeanUtils.getString(bean, "BZBHS");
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

}
