/*
 * Static helpers for the workflow engine, grouped around the current user's task list and the
 * steps of a workflow instance. Several methods count or list the user's open tasks in
 * V_WORKFLOW_TASKLIST, filtered by the user id from ActionHelper.getShareId() and often by the
 * system.id setting. Others turn comma-separated user ids into transition processers, walk a
 * workflow's step tree into a map, find required actions or attachments that are still missing,
 * send a workflow back to an earlier step, and keep a per-instance follow list. The methods share
 * no state. Those that take a Connection pass it on to JdbcDAO, so the caller controls which
 * connection the work runs on.
 */
package com.fenrito.platform.workflow.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.definition.FeedbackType;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowAttachment;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.workflow.definition.WorkflowProcesser;
import com.fenrito.platform.workflow.definition.WorkflowProcessersDefinition;
import com.fenrito.platform.workflow.definition.WorkflowState;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepAttachmentDefinition;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;
import com.fenrito.platform.workflow.definition.WorkflowStepPreTransition;
import com.fenrito.platform.workflow.definition.WorkflowStepState;
import com.fenrito.platform.workflow.definition.WorkflowTimeLimitProcesser;
import com.fenrito.platform.workflow.definition.WorkflowTransition;
import com.fenrito.platform.workflow.definition.WorkflowTransitionInfo;
import com.fenrito.platform.workflow.engine.WorkflowConsole;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.sql.Connection;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * Holds no fields and every method is static, so no call depends on an earlier one.
 */
public class WorkflowUtils {
	/**
	 * 查询未完成的流程类型 流程类型id,流程类型名称.
	 * 
	 * @return
	 */
	public static List<DynaBean> queryUnderwayWorkflowTypes() {
		// Counts open tasks per workflow type for the current user in this system. Only the states
		// Underway, WaitFeedback and AlreadyFeedback are counted here, while the panel queries
		// below also include SomeFeedback and AllFeedback.
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper(
				"SELECT LCLXBH, LCMC, COUNT(*) AS CNT FROM V_WORKFLOW_TASKLIST TASK"
						+ " WHERE (TASK.BZDQZT = 'Underway' OR TASK.BZDQZT = 'WaitFeedback' OR TASK.BZDQZT='AlreadyFeedback')"
						+ " AND TASK.BZCLR = ?  AND TASK.LCSSXT = ? GROUP BY LCLXBH, LCMC");
		// The two positional parameters must be added in placeholder order: the processer (BZCLR)
		// first, then the system id (LCSSXT).
		query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		query.addParameter(Types.VARCHAR, Configuration.getProperty("system.id", ""));
		return dao.getListValue(null, query);
	}
	/**
	 * 动态查询总数、正常、超时、超期办件面板数
	 * @return
	 */
	public static DynaBean queryZsZcCsBjNumber(String workflowType, String workflowInfo) {
		// The same condition text is pasted into each of the four subqueries below, so the named
		// placeholders repeat and each name is bound only once further down.
		StringBuffer queryCondition = new StringBuffer();
		queryCondition.append(" WHERE TASK.BZCLR = #BZCLR# AND TASK.LCSSXT = #LCSSXT# ");
		queryCondition.append(" AND (TASK.BZDQZT='Underway' OR TASK.BZDQZT='WaitFeedback' OR TASK.BZDQZT='SomeFeedback' OR "
				+ "TASK.BZDQZT='AllFeedback' OR TASK.BZDQZT='AlreadyFeedback') ");
		// Optional filters are added only when their input is non-empty. The bindings further down
		// use the same tests, which keeps placeholders and bound names matched; changing one test
		// without the other breaks the query.
		if (!StringUtils.isEmpty(workflowType)) {
			queryCondition.append(" AND TASK.LCLXBH = #LCLXBH# ");
		}
		if (!StringUtils.isEmpty(workflowInfo)) {
			queryCondition
					.append(" AND (TASK.YWXTBH LIKE #workflowInfo# OR TASK.LCBH LIKE #workflowInfo# OR TASK.DWMC LIKE #workflowInfo# ) ");
		}

		StringBuffer sql = new StringBuffer();
		// Builds four single-row counts and glues them into one row with LEFT JOIN ... ON 1 = 1. A
		// is every open task (ZS). B has both the step deadline BZQX and the task deadline RWQX at
		// or after now (ZC). C has the step deadline passed but not the task deadline (CS). D has
		// both passed (BJ). A task whose step deadline is ahead but whose task deadline has passed
		// is counted in ZS only.
		sql.append("SELECT A.NUM ZS,B.NUM ZC, C.NUM CS, D.NUM BJ FROM "
				+ "(SELECT  COUNT(0) AS NUM FROM V_WORKFLOW_TASKLIST TASK ").append(
				queryCondition).append("  ) A ");

		sql.append(
				"LEFT JOIN (SELECT COUNT(0) AS NUM FROM V_WORKFLOW_TASKLIST TASK  ").append(
				queryCondition).append(
				" AND TASK.BZQX >= #BZQX# AND TASK.RWQX >= #BZQX# ) B ON 1 = 1 ");

		sql.append(
				"LEFT JOIN (SELECT COUNT(0) AS NUM FROM V_WORKFLOW_TASKLIST TASK  ").append(
				queryCondition).append(
				" AND TASK.BZQX < #BZQX# AND TASK.RWQX >= #BZQX# ) C ON 1 = 1 ");

		sql.append(
				"LEFT JOIN (SELECT COUNT(0) AS NUM FROM V_WORKFLOW_TASKLIST TASK  ").append(
				queryCondition).append(
				" AND TASK.BZQX < #BZQX# AND TASK.RWQX < #BZQX# ) D ON 1 = 1 ");
		NamedQueryHelper query = new NamedQueryHelper(sql.toString());
		query.bindParameter("BZCLR",Types.VARCHAR, ActionHelper.getShareId());
		query.bindParameter("LCSSXT",Types.VARCHAR, Configuration.getProperty("system.id", ""));
		// A single "now" value is bound as BZQX, so all three deadline comparisons use the same
		// instant.
		query.bindParameter("BZQX", Types.DATE, new Date());
		if (!StringUtils.isEmpty(workflowType)) {
			query.bindParameter("LCLXBH",Types.VARCHAR, workflowType);
		}
		if (!StringUtils.isEmpty(workflowInfo)) {
			// The text is wrapped in % for a substring match. This one binding serves the LIKE
			// tests on YWXTBH, LCBH and DWMC in every subquery.
			query.bindParameter("workflowInfo",Types.VARCHAR, "%" + workflowInfo + "%");
		}
		// Returns the single combined row, with columns ZS, ZC, CS and BJ.
		return new JdbcDAO().getSingleRow(null, query);
	}
	/**
	 * 查询按流程类型统计的面板数据
	 * @param workflowType
	 * @param workflowInfo
	 * @return
	 */
	public static List<DynaBean> queryWorkflowTypeNumber(String workflowType, String workflowInfo) {
		// Uses the same open-task condition and optional filters as the panel counts, but returns
		// one row per workflow type with its task count in NUM.
		StringBuffer queryCondition = new StringBuffer();
		queryCondition.append(" WHERE TASK.BZCLR = #BZCLR# AND TASK.LCSSXT = #LCSSXT# ");
		queryCondition.append(" AND (TASK.BZDQZT='Underway' OR TASK.BZDQZT='WaitFeedback' OR TASK.BZDQZT='SomeFeedback' OR "
				+ "TASK.BZDQZT='AllFeedback' OR TASK.BZDQZT='AlreadyFeedback') ");
		if (!StringUtils.isEmpty(workflowType)) {
			queryCondition.append(" AND TASK.LCLXBH = #LCLXBH# ");
		}
		if (!StringUtils.isEmpty(workflowInfo)) {
			queryCondition.append(" AND (TASK.YWXTBH LIKE #workflowInfo# OR TASK.LCBH LIKE #workflowInfo# OR TASK.DWMC LIKE #workflowInfo# ) ");
		}

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT TASK.LCLXBH,TASK.LCMC,COUNT(0) AS NUM FROM V_WORKFLOW_TASKLIST TASK ").append(
				queryCondition);
		sql.append(" GROUP BY TASK.LCLXBH,TASK.LCMC ");
		
		NamedQueryHelper query = new NamedQueryHelper(sql.toString());
		query.bindParameter("BZCLR",Types.VARCHAR, ActionHelper.getShareId());
		query.bindParameter("LCSSXT",Types.VARCHAR, Configuration.getProperty("system.id", ""));
		if (!StringUtils.isEmpty(workflowType)) {
			query.bindParameter("LCLXBH",Types.VARCHAR, workflowType);
		}
		if (!StringUtils.isEmpty(workflowInfo)) {
			query.bindParameter("workflowInfo",Types.VARCHAR, "%" + workflowInfo + "%");
		}
		return new JdbcDAO().getListValue(null, query);
	}
	
	/**
	 * 构建流程转移信息
	 *
	 * @param nextStepId 下步骤定义id
	 * @param nextProcessType 下一步骤处理类型
	 * @param masterUser 下一步骤处理人(多个处理人以逗号分隔)
	 * @param helperUser 下一步骤协助人(多个处理人以逗号分隔)
	 * @param readerUser 抄送人(多个抄送人以逗号分隔)
	 * @return
	 */
	public static WorkflowTransitionInfo buildTransitionInfo(String nextStepId,ProcessType nextProcessType,String masterUser,String helperUser,String readerUser){
		// Returns null when there is no next step, no process type, or neither a master nor a
		// reader. Helpers alone are not enough. The master is checked with isEmpty and the reader
		// with isBlank.
		if(StringUtils.isEmpty(nextStepId)||nextProcessType==null
				|| (StringUtils.isEmpty(masterUser)&&StringUtils.isBlank(readerUser))){
			return null;
		}
		WorkflowTransitionInfo transInfo=new WorkflowTransitionInfo();
		transInfo.setStepDefId(nextStepId);
		
		List<String> sprocs=buildProcessersList(masterUser);
		List<String> readerList=buildProcessersList(readerUser);
		
		// Catches lists that had only blank pieces. For example, masterUser "," passes the first
		// check, but splits into an empty list; with no reader the method returns null.
		if (BeanUtils.emptyCollection(sprocs) && BeanUtils.emptyCollection(readerList)) {
			return null;
		}
		
		List<WorkflowProcesser> procList=new ArrayList<WorkflowProcesser>();
		if(!BeanUtils.emptyCollection(sprocs)){
			for(String s:sprocs){
				// Masters become MULTI_MASTER only when the next step is MULTI_MASTER; any other
				// process type, HELPER included, gives SINGLE_MASTER.
				WorkflowProcesser proces=new WorkflowProcesser(s,nextProcessType==ProcessType.MULTI_MASTER?ProcessType.MULTI_MASTER:ProcessType.SINGLE_MASTER);
				procList.add(proces);
			}
		}
		
		transInfo.setProcessers(procList);
		
		List<String> helperList=buildProcessersList(helperUser);
		if(!BeanUtils.emptyCollection(helperList)){
			for(String s:helperList){
				// Users already listed as masters are skipped, so a master never also appears as a
				// helper or reader. A user named as both helper and reader gets both entries.
				if(sprocs!=null&&sprocs.contains(s)) continue;
				WorkflowProcesser proces=new WorkflowProcesser(s,ProcessType.HELPER);
				transInfo.getProcessers().add(proces);
			}
		}
		
		if(!BeanUtils.emptyCollection(readerList)){
			for(String s:readerList){
				if(sprocs!=null&&sprocs.contains(s)) continue;
				WorkflowProcesser proces=new WorkflowProcesser(s,ProcessType.READER);
				transInfo.getProcessers().add(proces);
			}
		}
		
		return transInfo;
	}
	/**
	 * 创建处理人列表
	 * @param users
	 * @return
	 */
	public final static List<String> buildProcessersList(String users){
		// Returns null for blank input. Otherwise it returns the non-blank comma-separated pieces
		// in their original order. Pieces are not trimmed and duplicates are kept, so " a, b"
		// gives " a" and " b".
		List<String> processers=new ArrayList<String>();
		if(StringUtils.isBlank(users))return null;
		String[] ps=users.split(",");
		if(ps!=null&&ps.length>0){
			for(String str:ps){
				if(StringUtils.isBlank(str)) continue;
				processers.add(str);
			}
		}
		return processers;
	}
	/**
	 * 查询某个流程类型正在运行的任务
	 * @param workflowDefId 流程定义ID
	 * @return 流程定义步骤，步骤定义ID与步骤名称为key
	 */
	public static Map<String,List<DynaBean>> queryUnderwayWorkflow(Connection connection ,String workflowDefId){
		// One row per open task of the given type for the current user, leaving out steps whose
		// definition sets SFHQBZ or SFHBBZ to '1'. ZC, CS and BJ are 0/1 flags with the same
		// deadline rules as the panel counts. REMAIN and STEPREMAIN are day differences between
		// date-only values. WWCDZ is 1 when a required action has no completion record for this
		// step instance. WWCFJ is 1 when a must-upload step attachment has no matching 'L' file.
		// STEPREMAIN_HOUR and BZQX_MINUTE are selected as NULL so they can be filled in below.
		StringBuffer sql=new StringBuffer();
		sql.append("SELECT TASK.LCLXBH AS LCBH,TASK.LCMC,TASK.BZBH,TASK.BZDYBH,TASK.LCBH AS LCSLBH,TASK.BZKSSJ,TASK.SFZB,TASK.YWXTBH AS RWBH,TASK.DWMC AS RWMC,TASK.BZMC,U_POWER.P_TO_CHAR(RWQX,'YYYY-MM-DD') RWQX,U_POWER.P_TO_CHAR(TASK.BZQX,'YYYY-MM-DD') BZQX, ")
		.append("CASE WHEN U_POWER.P_USERDATEDIFF(TASK.BZQX,U_POWER.P_GETDATE()) >= 0 AND U_POWER.P_USERDATEDIFF(TASK.RWQX,U_POWER.P_GETDATE()) >= 0 THEN 1 ELSE 0 END ZC,")
		.append("CASE WHEN U_POWER.P_USERDATEDIFF(TASK.BZQX,U_POWER.P_GETDATE()) < 0 AND U_POWER.P_USERDATEDIFF(TASK.RWQX,U_POWER.P_GETDATE()) >= 0 THEN 1 ELSE 0 END CS,")
		.append("CASE WHEN U_POWER.P_USERDATEDIFF(TASK.BZQX,U_POWER.P_GETDATE()) < 0 AND U_POWER.P_USERDATEDIFF(TASK.RWQX,U_POWER.P_GETDATE()) < 0 THEN 1 ELSE 0 END BJ,")
		.append("U_POWER.P_USERDATEDIFF(U_POWER.P_TO_DATE(U_POWER.P_TO_CHAR(TASK.RWQX,'YYYY-MM-DD'),'YYYY-MM-DD'),U_POWER.P_TO_DATE(U_POWER.P_TO_CHAR(U_POWER.P_GETDATE(),'YYYY-MM-DD'),'YYYY-MM-DD')) REMAIN, ")
		.append("U_POWER.P_USERDATEDIFF(U_POWER.P_TO_DATE(U_POWER.P_TO_CHAR(TASK.BZQX,'YYYY-MM-DD'),'YYYY-MM-DD'),U_POWER.P_TO_DATE(U_POWER.P_TO_CHAR(U_POWER.P_GETDATE(),'YYYY-MM-DD'),'YYYY-MM-DD')) STEPREMAIN,TASK.BZQX AS BZQX_DATE, NULL AS STEPREMAIN_HOUR, NULL AS BZQX_MINUTE,")
		.append("CASE WHEN EXISTS(SELECT A.GXBH FROM T_WORKFLOW_BZDYDZ A INNER JOIN T_WORKFLOW_LCDYDZ B ON A.DZBH = B.DZBH ")
		.append("INNER JOIN T_WORKFLOW_YWLCDY LCDY ON B.LCBH = LCDY.LCBH WHERE LCDY.SFYZDZWCQK = '1' AND A.BZBH = TASK.BZDYBH AND A.SFBXCL = '1'  ")
		.append("AND NOT EXISTS( SELECT 1 FROM T_WORKFLOW_DZWCQK T WHERE A.GXBH = T.DZGXBH AND T.BZBH = TASK.BZBH )) THEN 1 ELSE 0 END WWCDZ, ")
		.append("CASE WHEN EXISTS(SELECT BZFJDY.BH FROM T_WORKFLOW_BZFJDY BZFJDY WHERE BZFJDY.BZDYBH = TASK.BZDYBH AND BZFJDY.SFBXSC = '1' ")
		.append("AND NOT EXISTS(SELECT FJ.BH FROM T_WORKFLOW_BZFJ FJ WHERE FJ.FJDYBH = BZFJDY.LCFJDYBH ")
		.append("AND FJ.FJBS = 'L' AND FJ.LCSLBH = TASK.LCBH AND FJ.SCR = TASK.BZCLR AND BZFJDY.SFBXRYDCL = '1') ")
		.append("AND NOT EXISTS(SELECT FJ.BH FROM T_WORKFLOW_BZFJ FJ WHERE FJ.FJDYBH = BZFJDY.LCFJDYBH ")
		.append("AND FJ.FJBS = 'L' AND FJ.LCSLBH = TASK.LCBH AND FJ.BZDYBH = TASK.BZDYBH AND BZFJDY.SFBXRYDCL = '0')) THEN 1 ELSE 0 END WWCFJ ")
		.append("FROM  V_WORKFLOW_TASKLIST  TASK JOIN T_WORKFLOW_LCBZDY BZDY ON TASK.BZDYBH = BZDY.BZBH ")
		.append("WHERE (TASK.BZDQZT = 'Underway' OR TASK.BZDQZT='WaitFeedback' OR TASK.BZDQZT='SomeFeedback' ")
		.append("OR TASK.BZDQZT='AllFeedback' OR TASK.BZDQZT='AlreadyFeedback') AND (BZDY.SFHQBZ <> '1' OR SFHQBZ IS NULL) ")
		.append("AND (BZDY.SFHBBZ <> '1' OR SFHBBZ IS NULL) AND TASK.LCLXBH = ? AND TASK.BZCLR = ? ");
		QueryHelper query=new QueryHelper(sql.toString());
		// Positional order follows the SQL: the workflow type (LCLXBH) first, then the processer
		// (BZCLR). This query does not filter by system id.
		query.addParameter(Types.VARCHAR, workflowDefId);
		query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		JdbcDAO dao=new JdbcDAO();
		List<DynaBean> list=dao.getListValue(connection, query);
		// Returns null rather than an empty map when there are no rows.
		if(BeanUtils.emptyCollection(list)) return null;
		Map<String, List<DynaBean>> map=new LinkedHashMap<String, List<DynaBean>>();
		// The formatter is local to this call, so it is never shared between threads.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for(DynaBean bean:list){
			String stepId=BeanUtils.getString(bean, "BZDYBH");
			String stepName=BeanUtils.getString(bean, "BZMC");
			Date bzqx = BeanUtils.getDateValue(bean, "BZQX_DATE");
			if (bzqx != null) {
				Date cur = new Date();
				// The result of DateUtils.getDateDiff between now and the step deadline is stored
				// in the STEPREMAIN_HOUR column placeholder.
				int hour = DateUtils.getDateDiff(cur,bzqx,10);
				bean.set("STEPREMAIN_HOUR", hour);
				bean.set("BZQX_MINUTE", df.format(bzqx));
			}
			
			// Rows are grouped by step definition id and step name joined with "###". The
			// LinkedHashMap keeps groups in the order each key first appears in the query result.
			String key=stepId+"###"+stepName;
			
			if(!map.containsKey(key)){
				List<DynaBean> l=new ArrayList<DynaBean>();
				l.add(bean);
				map.put(key, l);
			}else{
				map.get(key).add(bean);
			}
		}
		return map;
	}
	
	
	/**
	 * Description :获取步骤处理人列表<br>
	 * @param stepId 当前步骤实例ID
	 * @return
	 */
	public static List<IUser> getStepUsers(String stepId){
		// Resolves the step instance, takes its definition's processer definition, and asks it for
		// the users allowed on this workflow and step.
		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
		WorkflowProcessersDefinition wpd = stepInfo.getStepDef().getProcDefinition();
		return wpd.listProcesser(stepInfo.getWorkflow(),stepInfo.getStep());
	}
	
	/**
	 * Description :获取下步处理人操作多人还是单人<br>
	 * @param stepId 当前步骤实例ID
	 * @param nextStepId 下步处理人的步骤ID
	 * @return
	 */
	public static ProcessType getStepProcessType(String stepId,String nextStepId){
		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
		// Looks up the next step by id within the current step's workflow definition and returns
		// that step's configured process type.
		return stepInfo.getWorkflowDef().findStepDefinition(nextStepId).getProcDefinition().getProcessType();
	}
	
	/**
	 * Builds a PREPARE_TRANSITION command from the current step instance's workflow, definition,
	 * step and processer, and lets the console work out the possible next steps.
	 */
	public static WorkflowTransition getWorkflowTransition(String stepId){
		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
		String definitionId = stepInfo.getWorkflowDefId();
		String stepDefId = stepInfo.getStepDefId();
		String workflowId = stepInfo.getWorkflowId();
		String processer = stepInfo.getStep().getProcesser();
		String processType = stepInfo.getStep().getProcessType().toString();
		
		WorkflowConsole console = WorkflowConsole.getInstance();
		WorkflowCommand command = new WorkflowCommand();
		command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
		command.setWorkflowId(workflowId);
		command.setWorkflowDefineId(definitionId);
		command.setStepId(stepId);
		command.setStepDefineId(stepDefId);
		command.setProcesser(processer);
		command.setProcessType(ProcessType.valueOf(processType));
		return console.prepareTransition(command);
	}
	
	/**
	 * Description :根据流程流转定义返回流程流转下的处理人<br>
	 * @param transition 流程流转
	 * @param nextStepId 下步处理人的步骤ID
	 * @return
	 */
	public static List<IUser> getTransitionUsers(WorkflowTransition transition,String nextStepId){
		// The current processer's department is passed to listProcesser. Only the first child
		// whose step definition id equals nextStepId is used; if none matches, the result is null.
		IUser user = JDBCUsersCache.getInstance().getUser(transition.getCurrent().getProcesser());
		for (WorkflowStepPreTransition child : transition.getChildrens()) {
			IWorkflowStepDefinition definition = child.getDefinition();
			if(!definition.getStepId().equals(nextStepId)){
				continue;
			}
			WorkflowProcessersDefinition wpd = definition.getProcDefinition();
			return wpd.listProcesser(user.getDepartment(),child.getWorkflow(),child.getWorkflowStep());
		}
		return null;
	}
	
	/**
	 * Returns null when the workflow cannot be loaded. The first step's entry holds the first step
	 * plus its non-master descendants. The recursive overload then adds one entry per master step
	 * reached from there.
	 */
	public static Map<WorkflowStep, List<WorkflowStep>> getWorkflowSteps(String workflowId){
		IWorkflow workflow = WorkflowFactory.loadWorkflow(workflowId, true);
		Map<WorkflowStep, List<WorkflowStep>> steps = new LinkedHashMap<WorkflowStep, List<WorkflowStep>>();
		if(workflow == null)return null;
		List<WorkflowStep> list = new ArrayList<WorkflowStep>();
		list.add(workflow.firstStep());
		list.addAll(getWorkflowSteps(workflow.firstStep()));
		steps.put(workflow.firstStep(),list);
		
		getWorkflowSteps(steps,workflow.firstStep());
		return steps;
	}
	
	/**
	 * Adds entries for the master children of step and recurses below them. A step with no
	 * children at all maps to a list holding only itself. A step whose children include no master
	 * adds nothing.
	 */
	public static void getWorkflowSteps(Map<WorkflowStep, List<WorkflowStep>> steps,WorkflowStep step){
		if(step != null){
			List<WorkflowStep> children = step.getChildrens();
			// Sorts the list returned by getChildrens in place, by descending number of children.
			// The first instance seen for each step definition is therefore the one with the most
			// children, and it becomes that definition's key in nextStep. For example, with
			// instances holding 3 and 1 children, the 3-child instance is chosen.
			Collections.sort(children, new Comparator<Object>() {
				@Override
				public int compare(Object arg0, Object arg1) {
					int one = ((WorkflowStep)arg0).getChildrens().size();
					int two = ((WorkflowStep)arg1).getChildrens().size();
					return two-one;
				}
			});
			Map<String,WorkflowStep> nextStep = new HashMap<String,WorkflowStep>();
			if(children.size()>0){
				Map<String,Boolean> finished = new HashMap<String,Boolean>();
				Map<String,List<WorkflowStep>> listStep = new HashMap<String,List<WorkflowStep>>();
				for (WorkflowStep s : children) {
					if(s.getProcessType() != ProcessType.SINGLE_MASTER && s.getProcessType() != ProcessType.MULTI_MASTER){
						continue;
					}
					if(nextStep.get(s.getStepDefId()) == null){
						nextStep.put(s.getStepDefId(), s);
					}
					// A definition is marked false when any of its master instances is not
					// Finished. A definition with no entry has all of its instances finished.
					if(s.getState() != WorkflowStepState.Finished && finished.get(s.getStepDefId()) == null){
						finished.put(s.getStepDefId(), false);
					}
					List<WorkflowStep> list = listStep.get(s.getStepDefId());
					if(list == null){
						list = new ArrayList<WorkflowStep>();
						listStep.put(s.getStepDefId(), list);
					}
					list.add(s);
				}
				// For each step definition, the value is every master instance of it plus their
				// non-master descendants. Keys come from a HashMap, so the order entries are added
				// here is not defined.
				for (String key : nextStep.keySet()) {
					List<WorkflowStep> list = listStep.get(key);
					List<WorkflowStep> listAll = new ArrayList<WorkflowStep>();
					listAll.addAll(list);
					if(!BeanUtils.emptyCollection(list)){
						for (WorkflowStep s : list) {
							listAll.addAll(getWorkflowSteps(s));
						}
					}
					
					steps.put(nextStep.get(key), listAll);
					// Recursion continues only below definitions whose instances are all Finished,
					// so the walk stops at the first unfinished level.
					if(finished.get(key) == null){
						getWorkflowSteps(steps,nextStep.get(key));
					}
				}
			}else{
				List<WorkflowStep> list = new ArrayList<WorkflowStep>();
				list.add(step);
				steps.put(step, list);
			}
		}
	}
	
	/**
	 * Collects non-master descendants depth-first and does not go past a master step. For example,
	 * children [helper H, master M], where H has a reader child R, give [H, R].
	 */
	public static List<WorkflowStep> getWorkflowSteps(WorkflowStep step){
		List<WorkflowStep> listStep = new ArrayList<WorkflowStep>();
		if(!BeanUtils.emptyCollection(step.getChildrens())){
			for (WorkflowStep s : step.getChildrens()) {
				if(s.getProcessType() == ProcessType.SINGLE_MASTER || s.getProcessType() == ProcessType.MULTI_MASTER){
					continue;
				}else{
					listStep.add(s);
					listStep.addAll(getWorkflowSteps(s));
				}
			}
		}
		
		return listStep;
	}
	
	/**
	 * Description :根据步骤实例ID和步骤定义ID判断该实例操作是否缺失<br>
	 * @param connection
	 * @param stepId
	 * @param stepDefId
	 * @return
	 */
	public static Map<String,Boolean> isActionsFinished(Connection connection ,String stepId,String stepDefId){
		// Maps each required action (SFBXCL '1') of the step definition, in workflow types that
		// enforce action checks, to whether a completion record exists for this step instance. The
		// map is empty when nothing is required.
		StringBuffer sql=new StringBuffer();
		sql.append("SELECT A.GXBH AS DZBH, T.BH FROM T_WORKFLOW_BZDYDZ A  ")
		.append("INNER JOIN T_WORKFLOW_LCDYDZ B ON A.DZBH = B.DZBH  ")
		.append("INNER JOIN T_WORKFLOW_YWLCDY C ON B.LCBH = C.LCBH ")
		.append("LEFT  JOIN T_WORKFLOW_DZWCQK T ON A.GXBH = T.DZGXBH AND T.BZBH = ? ")
		.append("WHERE A.BZBH = ? AND A.SFBXCL = '1' AND C.SFYZDZWCQK = '1'");
		QueryHelper helper=new QueryHelper(sql.toString());
		// The step instance id binds the LEFT JOIN placeholder and the step definition id binds
		// the WHERE placeholder, in that textual order.
		helper.addParameter(Types.VARCHAR, stepId);
		helper.addParameter(Types.VARCHAR, stepDefId);
		JdbcDAO dao=new JdbcDAO();
		List<DynaBean> beans=dao.getListValue(connection, helper);
		Map<String,Boolean> map=new HashMap<String,Boolean>();
		if (!BeanUtils.emptyCollection(beans)) {
			for (DynaBean bean : beans) {
				String id = BeanUtils.getString(bean, "BH");
				String actionId = BeanUtils.getString(bean, "DZBH");
				// A row with no joined completion record has an empty BH, so that action maps to
				// false.
				if (StringUtils.isEmpty(id)) {
					map.put(actionId, false);
				} else
					map.put(actionId, true);
			}
		}
		return map;
	}
	
	/**
	 * Description :查询流程中已经上传的流程附件以及步骤查询流程步骤定义中定义需要上传的步骤附件<br>
	 * @param conn
	 * @param workflowStepInfo
	 * @return
	 */
	public static List<DynaBean> queryAttachments(Connection conn,WorkflowStepInfo workflowStepInfo){
		// The first branch returns one row per attachment definition of the workflow type (SFDY
		// '1'), joined with files uploaded in this instance and with this step's attachment
		// settings. The second branch adds uploaded files that match no definition (SFDY '0'),
		// padded with empty strings for the definition columns. Rows are ordered by FJBS
		// descending.
		JdbcDAO dao=new JdbcDAO();
		//查询已经上传的流程附件
		String sql = "SELECT * FROM ( SELECT FJDY.BH FJDYBH,FJDY.LCBH,FJDY.FJMC,FJDY.SFBXSC,'1' SFDY,BZFJ.BH BZFJBH,BZFJ.LCSLBH,BZFJ.BZSLBH,BZFJ.FJBS,BZFJ.BZDYBH,BZFJ.SCR,BZFJ.FJDX,BZFJ.CJR,BZFJ.XGR,U_POWER.P_TO_CHAR(BZFJ.XGSJ, 'yyyy-MM-dd hh:mm') XGSJ,BZFJ.FJLJ       "
				+",BZFJDY.BH BZFJDYBH,BZFJDY.SFBXSC BZBXSC,BZFJDY.SFBXRYDCL,BZFJDY.SFKYCK,BZFJDY.SFKYBJ,BZFJDY.SFKYSC,BZFJDY.SFKYXZ,BZFJDY.SFKYSCU " 
				+"\tFROM T_WORKFLOW_FJDY FJDY "
				+"\tLEFT JOIN T_WORKFLOW_BZFJ BZFJ ON BZFJ.FJDYBH = FJDY.BH  AND BZFJ.LCSLBH = ? "
				+"\tLEFT JOIN T_WORKFLOW_BZFJDY BZFJDY ON BZFJDY.LCFJDYBH = FJDY.BH AND BZFJDY.BZDYBH = ? "
				+"\tWHERE FJDY.LCBH = ? " 
				+"\tUNION ALL "
				+"\tSELECT '','',BZFJ.FJM FJMC,'','0' SFDY,BZFJ.BH BZFJBH,BZFJ.LCSLBH,BZFJ.BZSLBH,BZFJ.FJBS,BZFJ.BZDYBH,BZFJ.SCR,BZFJ.FJDX,BZFJ.CJR,BZFJ.XGR,U_POWER.P_TO_CHAR(BZFJ.XGSJ, 'yyyy-MM-dd hh:mm') XGSJ,BZFJ.FJLJ " 
				+"\t\t   ,'','','','','','','','' " 
				+"\tFROM T_WORKFLOW_BZFJ BZFJ WHERE BZFJ.LCSLBH = ? "
				+"\tAND NOT EXISTS (SELECT FJDY.BH FROM T_WORKFLOW_FJDY FJDY WHERE FJDY.BH = BZFJ.FJDYBH)  ) T ORDER BY FJBS DESC ";
		QueryHelper helper = new QueryHelper(sql);
		// The four placeholders are bound in this order: workflow instance id, step definition id,
		// workflow definition id, then workflow instance id again for the second branch.
		helper.addParameter(Types.VARCHAR, workflowStepInfo.getWorkflowId());
		helper.addParameter(Types.VARCHAR, workflowStepInfo.getStepDefId());
		helper.addParameter(Types.VARCHAR, workflowStepInfo.getWorkflowDefId());
		helper.addParameter(Types.VARCHAR, workflowStepInfo.getWorkflowId());
		return dao.getListValue(conn, helper);
		
	}
	
	/**
	 * Description :根据附件定义获取流程步骤附件定义<br>
	 * @param conn
	 * @param attachments
	 * @param workflowStepInfo
	 * @return
	 */
	public static List<DynaBean> getWorkflowStepAttachment(Connection conn,WorkflowStepInfo workflowStepInfo,List<DynaBean> attachments){
		// Filters this step's attachment settings down to those the current user still has to act
		// on. attachments is expected to be rows shaped like those from queryAttachments, and it
		// must not be null because it is iterated directly.
		IWorkflowStepDefinition stepDef = workflowStepInfo.getStepDef();
		JdbcDAO dao=new JdbcDAO();
		//查询流程步骤附件配置关系
		String sql = "SELECT BZFJDY.*,FJDY.FJMC FROM T_WORKFLOW_BZFJDY BZFJDY "
				+"\tLEFT JOIN T_WORKFLOW_FJDY FJDY ON BZFJDY.LCFJDYBH=FJDY.BH "
				+"\tWHERE BZFJDY.BZDYBH = ? AND BZFJDY.LCBH = ? ";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, stepDef.getStepId());
		helper.addParameter(Types.VARCHAR, stepDef.getWorkflowDefinition().getFlowType());
		List<DynaBean> stepAttachments = dao.getListValue(conn, helper);
		List<DynaBean> filterStepAttachments = new ArrayList<DynaBean>();
		// Returns null when the step has no attachment settings. Otherwise the result may be an
		// empty list.
		if(BeanUtils.emptyCollection(stepAttachments)){
			return null;
		}
		Map<String,String> existWorkflowAttachment = new HashMap<String,String>();
		Map<String,List<DynaBean>> existStepAttachment = new HashMap<String,List<DynaBean>>();
		for (DynaBean bean:attachments) {
			String stepDefId = BeanUtils.getString(bean, "BZDYBH");
			String isDef = BeanUtils.getString(bean, "SFDY");
			// Only defined-attachment rows (SFDY '1') are considered.
			if(!"1".equals(isDef)){
				continue;
			}
			String attachmentFlag = BeanUtils.getString(bean, "FJBS");
			String attachmentDefId = BeanUtils.getString(bean, "FJDYBH");
			// A definition id is recorded whenever the row's FJBS is anything other than 'L',
			// empty or null included. A recorded definition is skipped entirely in the second
			// loop.
			if(!"L".equals(attachmentFlag)){
				existWorkflowAttachment.put(attachmentDefId, attachmentDefId);
			}
			if(StringUtils.isEmpty(stepDefId) || !stepDef.getStepId().equals(stepDefId)){
				continue;
			}
			// Rows for this step are grouped by the step definition id and attachment definition
			// id joined with no separator.
			List<DynaBean> filterList = existStepAttachment.get(stepDefId+attachmentDefId);
			if(filterList == null){
				filterList = new ArrayList<DynaBean>();
				existStepAttachment.put(stepDefId+attachmentDefId, filterList);
			}
			filterList.add(bean);
		}
		
		for (DynaBean attachmentDef:stepAttachments) {
			String workflowAttachmentDefId = BeanUtils.getString(attachmentDef, "LCFJDYBH");
			String attachmentDefId = existWorkflowAttachment.get(workflowAttachmentDefId);
			if(StringUtils.isNotEmpty(attachmentDefId)){
				continue;
			}
			String isMustUpload = BeanUtils.getString(attachmentDef, "SFBXSC");
			String isCanUpload = BeanUtils.getString(attachmentDef, "SFKYSC");
			// Settings that neither require nor allow an upload are skipped.
			if(!"1".equals(isMustUpload) && !"1".equals(isCanUpload)){
				continue;
			}
			String stepDefId = BeanUtils.getString(attachmentDef, "BZDYBH");
			String isAllParallelUserProcess = BeanUtils.getString(attachmentDef, "SFBXRYDCL");
			List<DynaBean> filterList = existStepAttachment.get(stepDefId+workflowAttachmentDefId);
			// When the attachment is not handled per parallel user, any upload recorded for this
			// step definition is enough to drop the setting.
			if(!"1".equals(isAllParallelUserProcess)){
				if(!StringUtils.isEmpty(attachmentDefId) || !BeanUtils.emptyCollection(filterList)){
					continue;
				}
				filterStepAttachments.add(attachmentDef);
				continue;
			}
			
			boolean isExist = false;
			if(!BeanUtils.emptyCollection(filterList)){
				for (DynaBean bean : filterList) {
					String uploader = BeanUtils.getString(bean, "SCR");
					if(StringUtils.isEmpty(uploader)){
						continue;
					}
					// When it is handled per parallel user, the setting stays unless the current
					// user, as given by ActionHelperAuditor, uploaded a matching file.
					if(uploader.equals(ActionHelperAuditor.getInstance().getActionHelper().getId())){
						isExist = true;
						break;
					}
				}
			}
			if(!isExist){
				filterStepAttachments.add(attachmentDef);
			}
		}
		
		return filterStepAttachments;
	}
	
	/**
	 * Description :查询未完成的必传附件<br>
	 * @param workflow
	 * @param step
	 * @return
	 */
	public static List<String> queryUnfinishedAttachments(IWorkflow workflow,WorkflowStep step){
		// Returns null for a null step or a step with no attachment definitions. Otherwise it
		// returns the names of the must-upload attachments still missing, which is an empty list
		// when none are missing.
		if(step==null)return null;
		List<WorkflowStepAttachmentDefinition> defList = step.getDefinition().getWorkflowStepAttachments();
		if(defList!=null&&defList.size()>0){
			// Reloads the workflow's attachments so the check sees current uploads.
			workflow.loadAttachments(null);
			List<String> list = new ArrayList<String>();
			for (WorkflowStepAttachmentDefinition def : defList) {
				if (def.isMustUpload()) {
					boolean has = false;
					for(WorkflowAttachment attachment:workflow.getAttachments()){
						// Files flagged "U" never satisfy a requirement. A matching file counts if
						// the step's own processer uploaded it.
						if(def.getWorkflowAttachmentDefId().equals(attachment.getAttachmentDefineId()) && !"U".equals(attachment.getAtatchmentFlag())){
							if(step.getProcesser().equals(attachment.getUploadUserId())){
								has=true;
								continue;
							}else if(!def.isAllParallelUserProcess() && attachment.getStepDefId().equals(step.getStepDefId())){
								has = true;
							}
						}
					}
					
					if (!has) {
						list.add(workflow.getWorkflowDefinition()
								.getWorkflowAttachmentById(def.getWorkflowAttachmentDefId()).getAttachmentName());
					}
				}
			}
			return list;
		}
		return null;
	}
	public static List<DynaBean> queryUnfinishedActions(IWorkflow workflow,WorkflowStep step){
		// Runs only when the workflow definition enforces action checks; otherwise it returns
		// null.
		if(step == null) return null;
		if(workflow.getWorkflowDefinition()!=null
				&&workflow.getWorkflowDefinition().isCheckActionProcess()){
			StringBuffer sql=new StringBuffer();
			// Lists the required actions (name DZMC, relation id DZBH) of the step definition that
			// have no completion record for this step instance.
			sql.append(" SELECT B.DZMC,A.GXBH AS DZBH FROM T_WORKFLOW_BZDYDZ A ")
			.append(" INNER JOIN T_WORKFLOW_LCDYDZ B ON A.DZBH = B.DZBH   ")
			.append(" LEFT  JOIN T_WORKFLOW_DZWCQK T ON A.GXBH = T.DZGXBH AND T.BZBH = ? ")
			.append(" WHERE A.BZBH = ? AND A.SFBXCL = '1' AND T.BH IS NULL ");
			QueryHelper helper=new QueryHelper(sql.toString());
			helper.addParameter(Types.VARCHAR, step.getStepId());
			helper.addParameter(Types.VARCHAR, step.getStepDefId());
			JdbcDAO dao = new JdbcDAO();
			return dao.getListValue(null,helper);
		}
		return null;
	}
	
	/**
	 * Description :流程流转定义返回流程流转下的处理人<br>
	 * @param stepId
	 * @param nextStepDefId
	 * @return
	 */
	public static WorkflowTransition getWorkflowTransition(String stepId,String nextStepDefId){
		// Builds the same command as the single-argument variant, adds the chosen next step
		// definition as the "childId" attribute, and asks the console for a user-defined
		// transition.
		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
		String definitionId = stepInfo.getWorkflowDefId();
		String stepDefId = stepInfo.getStepDefId();
		String workflowId = stepInfo.getWorkflowId();
		String processer = stepInfo.getStep().getProcesser();
		String processType = stepInfo.getStep().getProcessType().toString();
		
		WorkflowConsole console = WorkflowConsole.getInstance();
		WorkflowCommand command = new WorkflowCommand();
		command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
		command.setWorkflowId(workflowId);
		command.setWorkflowDefineId(definitionId);
		command.setStepId(stepId);
		command.setStepDefineId(stepDefId);
		command.setProcesser(processer);
		command.setProcessType(ProcessType.valueOf(processType));
		command.setAttribute("childId", nextStepDefId);
		return console.prepareUserDefinedTransition(null,command);
	}
	/**
	 * 退回到指定步骤
	 * @param sendbackStepId
	 * @param sendbackUserId
	 * @param opinion
	 */
	public static void sendbackToOneStep(Connection connection,String sendbackStepId,String sendbackUserId,String opinion){
		// stepInfo describes the step being sent back to, and its definition and process type are
		// reused for the new steps. All writes go through the given connection.
		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(connection,sendbackStepId);
		IWorkflow workflow = stepInfo.getWorkflow();
		String workflowId=workflow.getWorkflowInfo().getWorkflowId();
		WorkflowStep currentStep = null;
		List<WorkflowStep> steps = workflow.getCurrentWorkflowSteps();
		if(!BeanUtils.emptyCollection(steps)){
			// Each current step is closed with the opinion and a MakeFinish feedback before any
			// new step is created.
			for (WorkflowStep step : steps) {
				step.setDescription(opinion);
				step.setFeedbackType(FeedbackType.MakeFinish());
				WorkflowFactory.getWorkflowManager().processStep(connection, step);
			}
		}else{
			steps = workflow.getWorkflowSteps();
		}

		// The last step of the chosen list becomes the source that the new steps are linked from.
		// This list must not be empty here, because its last element is read.
		currentStep = steps.get(steps.size()-1);		
		Date date=new Date();
		//办件重置为办理中
		QueryHelper helper=new QueryHelper("UPDATE T_WORKFLOW_GZLCSL SET BJR=?, BJSJ=?, ZT=?, YWZT=?, XGR=?, XGSJ=? WHERE BH = ?");
		helper.addParameter(Types.VARCHAR, null);
		helper.addParameter(Types.DATE, null);
		helper.addParameter(Types.VARCHAR, stepInfo.getStepDef().getStatusCode());
		helper.addParameter(Types.VARCHAR, WorkflowState.Underway.name());
		helper.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		helper.addParameter(Types.DATE, date);
		helper.addParameter(Types.VARCHAR, workflowId);
		
		JdbcDAO dao=new JdbcDAO();
		dao.executeSQL(connection, helper);
		
		//构建退回步骤
		String currentUser = ActionHelper.getShareId();
		if(!StringUtils.isEmpty(sendbackUserId)){
			// The user ids are split on commas without trimming or skipping blanks. Each piece
			// gets its own step, which is saved and then linked from currentStep.
			String[] arr = sendbackUserId.split(",");
			for (String userId : arr) {
				WorkflowStep sendbackStep = fillWorkflowStep(workflow, stepInfo.getStepDef(), new WorkflowProcesser(userId,stepInfo.getProcessType()), currentUser);
				WorkflowFactory.getWorkflowManager().saveWorkflowStep(connection, sendbackStep);
				WorkflowFactory.getWorkflowManager().buildCurrentRef(connection, currentStep.getStepId(), sendbackStep.getStepId());
			}
		}
	}
	/**
	 * 填充流程步骤信息
	 * @param processer 处理人
	 * @return
	 */
	protected static WorkflowStep fillWorkflowStep(IWorkflow workflow,IWorkflowStepDefinition stepDef,WorkflowProcesser processer,String currentUser){
		// Fills a new Underway step instance for the given processer. It throws WorkflowException
		// when the processer has no type; at that point nothing has been saved.
		WorkflowStep step =new WorkflowStep();
		step.setStepId(WorkflowFactory.getWorkflowIDGenerator().generateStepId());
		step.setWorkflowId(workflow.getWorkflowInfo().getWorkflowId());
		step.setStepDefId(stepDef.getStepId());
		
		step.setProcesser(processer.getUserId());
		if(processer.getType() == null ){
			throw new WorkflowException("没有为流程处理人["+processer.getUserId()+"]指定处理类型,无法生成步骤信息");
		}
		step.setProcessType(processer.getType());
		step.setBegin(new Date());
		step.setState(WorkflowStepState.Underway);
		
		step.setDefinition(stepDef);
		
		//获得当前步骤时限计算器
		WorkflowTimeLimitProcesser workflowTimeLimitProcesser=new WorkflowTimeLimitProcesser(workflow,step);
		Date limitDate = workflowTimeLimitProcesser.getLimitDate();
		step.setTimeLimit(limitDate);
		
		// The working-day count is measured from the begin time to the computed limit. The
		// creator, modifier and both times all use the current user and the begin time.
		step.setWorkDay(DateUtils.getWorkdayCount(step.getBegin(), limitDate));
		
		step.setCjr(currentUser);
		step.setCjsj(step.getBegin());
		
		step.setXgr(currentUser);
		step.setXgsj(step.getBegin());
		
		return step;
	}
	/**
	 * 修改当前用户对流程实例的关注：关注用户（GZYH）以“用户编号,”的形式串接保存
	 * @param workflowId 流程实例编号
	 * @param sfgz "true"为关注，其它为取消关注
	 */
	public static void updateGzyhByWorkflowId(String workflowId, String sfgz) {
		// Rebuilds the comma-terminated GZYH list. Empty entries and the current user are dropped,
		// and the user is appended again when sfgz is "true". For example, "u1,u2," for user u2
		// becomes "u1," on "false" and "u1,u2," on "true", so the user is never listed twice.
		String userId = ActionHelper.getShareId();
		JdbcDAO dao = new JdbcDAO(WorkflowFactory.getDataSource());
		QueryHelper query = new QueryHelper("SELECT GZYH FROM T_WORKFLOW_GZLCSL WHERE BH = ?");
		query.addParameter(Types.VARCHAR, workflowId);
		DynaBean bean = dao.getSingleRow(null, query);
		StringBuilder gzyh = new StringBuilder();
		if (bean != null && !StringUtils.isEmpty(BeanUtils.getString(bean, "GZYH"))) {
			for (String user : BeanUtils.getString(bean, "GZYH").split(",")) {
				if (!StringUtils.isEmpty(user) && !user.equals(userId)) {
					gzyh.append(user).append(',');
				}
			}
		}
		if ("true".equals(sfgz)) {
			gzyh.append(userId).append(',');
		}
		// The whole rebuilt string is written back. When no row matched the id, the update changes
		// nothing.
		query = new QueryHelper("UPDATE T_WORKFLOW_GZLCSL SET GZYH = ? WHERE BH = ?");
		query.addParameter(Types.VARCHAR, gzyh.toString());
		query.addParameter(Types.VARCHAR, workflowId);
		dao.executeSQL(query);
	}

	/**
	 * 流程实例中是否还有当前用户以外的其他人员的在办（非阅读）步骤
	 * @param workflowId 流程实例编号
	 * @param department 办理部门，为空时不限部门
	 * @return 存在返回true
	 */
	public static boolean isExistOtherDbrw(String workflowId, String department) {
		// Counts Underway step rows of this instance whose processer is not the current user and
		// whose SFZB is not READER.
		StringBuilder sql = new StringBuilder("SELECT COUNT(1) AS CNT FROM T_WORKFLOW_DQBZ WHERE LCSLBH = ? AND CLR <> ? AND DQZT = ? AND SFZB <> ?");
		if (!StringUtils.isEmpty(department)) {
			sql.append(" AND BLBM = ?");
		}
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, workflowId);
		query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		query.addParameter(Types.VARCHAR, WorkflowStepState.Underway.name());
		query.addParameter(Types.VARCHAR, ProcessType.READER.name());
		// The department parameter is added last, matching the optional clause appended at the end
		// of the SQL.
		if (!StringUtils.isEmpty(department)) {
			query.addParameter(Types.VARCHAR, department);
		}
		DynaBean bean = new JdbcDAO(WorkflowFactory.getDataSource()).getSingleRow(null, query);
		// A missing row or a count of zero both give false.
		return bean != null && BeanUtils.getIntValue(bean, "CNT") > 0;
	}

}
