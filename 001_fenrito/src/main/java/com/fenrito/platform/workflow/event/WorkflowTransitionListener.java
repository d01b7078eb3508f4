/*
 * Workflow listener that runs user-defined SQL configured on a step. Finishing or transitioning a
 * step runs its submit scripts, sending it back runs its send-back scripts, and start and delete
 * do nothing. Each path builds a WorkflowEnvironment from the workflow, its business object and
 * the step. executeSQL then turns each script into a QueryHelper, binds its named arguments from
 * that environment through buildParameter, and executes the statements in order on the event's
 * connection.
 */
package com.fenrito.platform.workflow.event;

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

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 工作流执行用户自定义语句监听器
 */
public class WorkflowTransitionListener extends WorkflowListenerAdapter {
	
	private Logger log = Logger.getLogger(WorkflowTransitionListener.class);

	@Override
	public String getDescription() {
		return "工作流执行用户自定义语句监听器";
	}

	@Override
	public boolean throwException(String eventName) {
		return false;
	}

	@Override
	public void onFinish(WorkflowEvent event) {
		this.executeStepTransitionSQL(event);
	}

	@Override
	public void onStart(WorkflowEvent event) {
	}

	@Override
	public void onTransition(WorkflowEvent event) {
		this.executeStepTransitionSQL(event);
	}

	@Override
	public void onDelete(WorkflowEvent event) {
	}

	@Override
	public void onSendBack(WorkflowEvent event) {
		this.executeStepBackSQL(event);
	}
	
	
	/**
	 * 执行步骤提交SQL
	 * 
	 * @param event
	 * @throws PlatformException 
	 */
	protected void executeStepTransitionSQL(WorkflowEvent event) throws PlatformException {
		IWorkflow workflow = event.getWorkflow();
		WorkflowStep workflowStep = event.getStep();
		IBusiness iBusiness = workflow.getBusiness();
		// The business object is loaded through the event's connection only when the workflow does
		// not already carry one.
		if(iBusiness ==  null){
			iBusiness = workflow.loadBusiness(event.getConnection());
		}
		WorkflowEnvironment envirMen = new WorkflowEnvironment(workflow,iBusiness,workflowStep);
		FeedbackType.Type type = workflowStep.getFeedbackType().getType();
		if(type == FeedbackType.Type.MakeFinish || type == FeedbackType.Type.MakeFinishAndJoin){   // 只有执行完成或者完成合并才执行SQL
			IWorkflowStepDefinition setpDefinition = workflowStep.getDefinition();
			this.executeSQL(event.getConnection(), setpDefinition.getWorkflowSqlScripts(),envirMen);
		}
	}

	/**
	 * 执行步骤退回SQL
	 * 
	 * @param event
	 * @throws PlatformException 
	 */
	public void executeStepBackSQL(WorkflowEvent event) throws PlatformException {
		IWorkflow workflow = event.getWorkflow();
		WorkflowStep workflowStep = event.getStep();
		IBusiness iBusiness = workflow.getBusiness();
		if(iBusiness ==  null){
			iBusiness = workflow.loadBusiness(event.getConnection());
		}
		WorkflowEnvironment envirMen = new WorkflowEnvironment(workflow,iBusiness,workflowStep);
		// Send-back scripts run only when the event carries a step.
		if(workflowStep != null){
			this.executeSQL(event.getConnection(), workflowStep.getDefinition().getWorkflowSendBackSqlScripts(),
					envirMen);
		}
	}

	/**
	 * 执行SQL
	 * 
	 * @param connection
	 * @param sqlScripts
	 * @param environment
	 * @throws PlatformException 
	 */
	protected void executeSQL(Connection connection,List<WorkflowSqlScriptInfo> sqlScripts,WorkflowEnvironment environment) throws PlatformException {
		// All statements are assembled before any of them runs. Each argument name is trimmed and
		// resolved from the environment, and parameters are bound in the order the names appear in
		// getArgs.
		List<QueryHelper> queryList = new ArrayList<QueryHelper>();
		if(!BeanUtils.emptyCollection(sqlScripts)){
			for(WorkflowSqlScriptInfo workflowSqlScript : sqlScripts){
				QueryHelper query = new QueryHelper(workflowSqlScript.getUpdateSQL());
				String[] params = workflowSqlScript.getArgs();
				if(params != null && params.length > 0){
					for(String param : params){
						this.buildParameter(environment.getWorkflowEnvironmentObj(param.trim()), query);
					}
				}
				queryList.add(query);
			}
		}
		if(!BeanUtils.emptyCollection(queryList)){
			JdbcDAO dao =  new JdbcDAO();
			try {
				// Statements run one at a time on the caller's connection. The first exception
				// stops the loop, so earlier statements have already executed and later ones are
				// skipped, and the error is rethrown as a PlatformException.
				for(QueryHelper queryhelper : queryList){
					int index = dao.executeSQL(connection, queryhelper);
					// A result of zero affected rows is logged as a failure but does not stop the
					// remaining statements.
					log.info("执行用户自定义更新语句："+ "[" + (index > 0 ? "成功" : "失败") + "]"+ queryhelper.getHql());
				}
			} catch (Exception e) {
				e.printStackTrace();
				log.error("执行用户自定义SQL出错："+e.getMessage());
				throw new PlatformException("执行用户自定义SQL出错：",e);
			}
		}
	}
	
	/**
	 * 构造参数
	 * 
	 * @param obj
	 * @param query
	 */
	protected void buildParameter(Object obj, QueryHelper query) {
		// Dates, including the java.sql.Date and Timestamp subclasses, bind as DATE and numbers
		// bind as NUMERIC. Everything else, null included, binds as VARCHAR.
		int sqltype = Types.VARCHAR;
		if(obj instanceof Date){
			sqltype = Types.DATE;
		}
		else if(obj instanceof Number){
			sqltype = Types.NUMERIC;
		}
		query.addParameter(sqltype, obj);
	}
}
