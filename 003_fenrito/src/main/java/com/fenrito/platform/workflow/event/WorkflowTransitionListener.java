/*
 * Workflow listener that runs user-defined SQL update scripts attached to a step definition.
 * Finish and transition events run the step's forward scripts, but only when the step's feedback
 * type is MakeFinish or MakeFinishAndJoin. Send-back events run the step's send-back scripts with
 * no such check. Both paths first load scripts from the database when the definition is
 * JDBC-based, then fetch the business form if the workflow lacks one. They build a
 * WorkflowEnvironment, and executeSQL uses it to resolve each script's named arguments into typed
 * parameters on the event's connection.
 */
package com.fenrito.platform.workflow.event;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.definition.FeedbackType;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.WorkflowSqlScriptInfo;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.engine.WorkflowEnvironment;
import com.fenrito.platform.workflow.event.WorkflowEvent;
import com.fenrito.platform.workflow.jdbc.JDBCWorkflowStepDefinition;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 用户自定义语句执行监听器
 */
public class WorkflowTransitionListener extends WorkflowListenerAdapter {

	private Logger log = Logger.getLogger(WorkflowTransitionListener.class);

	@Override
	public String getDescription() {
		return "工作流执行用户自定义语句监听器";
	}

	/**
	 * 当前节点如果执行异常则继续进行流程的流转
	 */
	@Override
	public boolean throwException(String eventName) {
		return false;
	}
	
	/**
	 * 当节点（activity）启动时回调
	 */
	@Override
	public void onStart(WorkflowEvent event) {
	}
	
	
	
	/**
	 * 当节点（activity）正常完成回调
	 */
	@Override
	public void onFinish(WorkflowEvent event) {
		// Same handling as onTransition; the feedback-type check inside decides whether any SQL
		// actually runs.
		executeStepTransitionSQL(event);
	}
	

	/**
	 * 当节点（activity）转移到下一个节点回时回调
	 */
	@Override
	public void onTransition(WorkflowEvent event) {
		executeStepTransitionSQL(event);
	}
	

	/**
	 * 当节点（activity）被删除时回调
	 */
	@Override
	public void onDelete(WorkflowEvent event) {
	}

	/**
	 * 当节点（activity）退回流程时回调
	 */
	@Override
	public void onSendBack(WorkflowEvent event) {
		executeStepBackSQL(event);
	}

	/**
	 * 执行用户自定义SQL
	 * @param event
	 * @throws PlatformException
	 */
	protected void executeStepTransitionSQL(WorkflowEvent event) throws PlatformException{
		IWorkflow workflow = event.getWorkflow();
		WorkflowStep workflowStep = event.getStep();
		
		 //加载步骤中的SQL更新信息
		if(workflowStep.getDefinition() instanceof JDBCWorkflowStepDefinition){
			// 加载步骤中的SQL更新信息
			((JDBCWorkflowStepDefinition)workflowStep.getDefinition()).loadSqlScripts(event.getConnection());
		}
		
		// 加载业务表单
		IBusiness iBusiness = workflow.getBusiness();
		// Reuses the business form already held by the workflow; otherwise it loads it over the
		// event's connection before the environment is built.
		if(iBusiness == null)
			iBusiness = workflow.loadBusiness(event.getConnection());
		
		WorkflowEnvironment envirMen = new WorkflowEnvironment(workflow,iBusiness,workflowStep);
		
		FeedbackType.Type type = workflowStep.getFeedbackType().getType();
		// For any other feedback type the scripts are loaded but nothing is executed.
		if(type == FeedbackType.Type.MakeFinish || type == FeedbackType.Type.MakeFinishAndJoin){
			IWorkflowStepDefinition setpDefinition = workflowStep.getDefinition();
			executeSQL(event.getConnection(),setpDefinition.getWorkflowSqlScripts(),envirMen);
		}
	
	}

	/**
	 * 执行退回时的用户自定义SQL
	 * @param event
	 * @throws PlatformException
	 */
	public void executeStepBackSQL(WorkflowEvent event) throws PlatformException {
		IWorkflow workflow = event.getWorkflow();

		WorkflowStep workflowStep = event.getStep();
		// Send-back scripts are loaded the same way as forward scripts, but they run without any
		// feedback-type condition.
		if (workflowStep.getDefinition() instanceof JDBCWorkflowStepDefinition)
			((JDBCWorkflowStepDefinition) workflowStep.getDefinition()).loadSqlScripts(event.getConnection()); // 加载步骤中的SQL更新信息

		// 加载业务表单
		IBusiness iBusiness = workflow.getBusiness();
		if (iBusiness == null)
			iBusiness = workflow.loadBusiness(event.getConnection());

		WorkflowEnvironment envirMen = new WorkflowEnvironment(workflow, iBusiness,workflowStep);
		if (workflowStep != null) {
			executeSQL(event.getConnection(),workflowStep.getDefinition().getWorkflowSendBackSqlScripts(),envirMen);
		}
	}
	
	/**
	 * 执行SQL
	 * @param connection
	 * @param sqlScripts
	 * @param environment
	 * @throws PlatformException
	 */
	protected void  executeSQL(Connection connection,List<WorkflowSqlScriptInfo> sqlScripts,WorkflowEnvironment environment) throws PlatformException{
		// All queries are built before any is executed, so an exception while resolving arguments
		// stops the method before any statement runs.
		List<QueryHelper> queryList = new ArrayList<QueryHelper>();
		if(!BeanUtils.emptyCollection(sqlScripts)){
			for(WorkflowSqlScriptInfo workflowSqlScript:sqlScripts){
				QueryHelper query = new QueryHelper(workflowSqlScript.getUpdateSQL());
				String[] params = workflowSqlScript.getArgs();
				if(params!=null&&params.length>0){
					for(String param:params){
						// Each argument name is trimmed and looked up in the environment.
						// Parameters are added in getArgs order, one per name.
						buildParameter(environment.getWorkflowEnvironmentObj(param.trim()),query);
					}
				}
				queryList.add(query);
			}
		}
		
		if(!BeanUtils.emptyCollection(queryList)){
			JdbcDAO dao = new JdbcDAO();
			try {
				for(QueryHelper queryhelper:queryList){
					// Statements run one at a time on the event's connection. The first exception
					// stops the remaining scripts, is logged to both loggers and is rethrown as a
					// PlatformException.
					int index = dao.executeSQL(connection, queryhelper);
					// A statement that affects zero rows is only logged as a failure; the loop
					// continues with the next script.
					log.info("执行用户自定义更新语句：["+ (index>0?"成功":"失败") + "]" + queryhelper.getHql());
				}
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "执行用户自定义SQL出错："+ e.getMessage());
				log.error("执行用户自定义SQL出错：" + e.getMessage());
				throw new PlatformException("执行用户自定义SQL出错：", e);
			}
		}
	}
	
	/**
	 * 构建参数
	 * @param obj
	 * @param query
	 */
	protected void buildParameter(Object obj,QueryHelper query){
		// java.util.Date values, including its java.sql subclasses, bind as DATE and Number values
		// bind as NUMERIC. Anything else, including null, binds as VARCHAR; for example, Integer 5
		// becomes NUMERIC.
		int sqltype = Types.VARCHAR;
		if (obj instanceof Date) {
			sqltype = Types.DATE;
		} else if (obj instanceof Number) {
			sqltype = Types.NUMERIC;
		}
		query.addParameter(sqltype, obj);
	}
	
}
