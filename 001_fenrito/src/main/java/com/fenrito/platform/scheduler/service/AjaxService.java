/*
 * Serves the scheduler's Ajax calls: paged job, action and run-log lists written back as JSON,
 * single-row log lookups, and delete, start and stop commands. Each list method builds a
 * ServiceHelper over a named SQL statement, appends one condition fragment per filter, puts them
 * in place of the #WHERESTRING# placeholder, then runs the paged query and writes the result. Each
 * command method records a JobActionRecord with a one-letter type (D, B or S) through
 * SchedulerHandler and prints "success". The single-row lookups bind one VARCHAR parameter and
 * read through JdbcDAO.
 */
package com.fenrito.platform.scheduler.service;

import com.fenrito.platform.mvc.ServiceHelper;
import com.fenrito.platform.scheduler.SchedulerHandler;
import com.fenrito.platform.scheduler.bean.JobActionRecord;
import com.fenrito.platform.scheduler.bean.JobDetailItem;
import com.fenrito.platform.scheduler.manager.ISchedulerManager;
import com.fenrito.platform.util.BracketType;
import com.fenrito.platform.util.ConnectSymbol;
import com.fenrito.platform.util.LogicSymbol;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import java.io.IOException;
import java.sql.Types;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;

/**
 * 描述 : Ajax请服务
 */
public class AjaxService {
	
	/**
	 * Scheduler manager fetched once per service instance; startJob reads job records through it.
	 */
	ISchedulerManager schedulerManager = SchedulerHandler.getSchedulerManager();
	
	/**
	 * 分页查询任务列表
	 * @param request
	 * @param response
	 */
	public void queryJobList(HttpServletRequest request,HttpServletResponse response) {
		// The last argument names the SQL statement that the #WHERESTRING# placeholder belongs to.
		ServiceHelper helper = new ServiceHelper(request, response, this.getClass(), "QUERY_JOB_RECORD");
		
		StringBuilder whereSql = new StringBuilder();
		whereSql.append(helper.bindWhere("JOB_REAL_NAME", Types.VARCHAR, LogicSymbol.Like));
		whereSql.append(helper.bindWhere("JOB_TYPE", Types.VARCHAR, LogicSymbol.Equals));
		// The placeholder must be replaced before executePagedSQL runs, or the statement keeps the
		// literal marker text.
		helper.replaceSql("#WHERESTRING#", whereSql.toString());
		// JOB_NAME is passed as the column name for the paged query; the JSON text it returns is
		// written unchanged.
		String json = helper.executePagedSQL(null,"JOB_NAME");
		helper.write(json);
	}
	
	/**
	 * 分页查询任务动作
	 * @param request
	 * @param response
	 */
	public void queryJobActionList(HttpServletRequest request,HttpServletResponse response) {
		ServiceHelper helper = new ServiceHelper(request, response, this.getClass(), "QUERY_JOB_ACTION_RECORD");
		
		String jobName = request.getParameter("JOB_NAME");
		String groupName = request.getParameter("GROUP_NAME");
		
		StringBuilder whereSql = new StringBuilder();
		// Job and group come from the request as given and are bound as equality filters on the
		// action table.
		whereSql.append(helper.bindWhereValue("ACTION_JOB", jobName, LogicSymbol.Equals));
		whereSql.append(helper.bindWhereValue("ACTION_GROUP", groupName, LogicSymbol.Equals));
		// RQ1 and RQ2 bound ACTION_DATE from both sides with >= and <=, so sending both gives an
		// inclusive date range.
		whereSql.append(helper.bindWhere("RQ1","ACTION_DATE", Types.DATE, LogicSymbol.GreaterOrEquals));
		whereSql.append(helper.bindWhere("RQ2","ACTION_DATE", Types.DATE, LogicSymbol.LesserOrEquals));
		whereSql.append(helper.bindWhere("ACTION_TYPE", Types.VARCHAR, LogicSymbol.Equals));
		helper.replaceSql("#WHERESTRING#", whereSql.toString());
		String json = helper.executePagedSQL(null,"ID");
		helper.write(json);
	}
	
	/**
	 * 分页查询任务运行详细日志
	 * @param request
	 * @param response
	 */
	public void queryJobRunDetailList(HttpServletRequest request,HttpServletResponse response) {
		ServiceHelper helper = new ServiceHelper(request, response, this.getClass(), "QUERY_JOB_RUNDETAIL_RECORD");
		
		String jobName = request.getParameter("JOB_NAME");
		String groupName = request.getParameter("GROUP_NAME");
		String isSucceed = request.getParameter("YXJG");
		
		StringBuilder whereSql = new StringBuilder();
		whereSql.append(helper.bindWhereValue("D.JOB_NAME", jobName, LogicSymbol.Equals));
		whereSql.append(helper.bindWhereValue("D.JOB_GROUP", groupName, LogicSymbol.Equals));
		whereSql.append(helper.bindWhere("YXRQ1","D.RUN_START_TIME", Types.DATE, LogicSymbol.GreaterOrEquals));
		whereSql.append(helper.bindWhere("YXRQ2","D.RUN_START_TIME", Types.DATE, LogicSymbol.LesserOrEquals));
		// Success filter applies only when YXJG is non-empty, so an empty choice lists both
		// outcomes.
		if(StringUtils.isNotEmpty(isSucceed)){
			whereSql.append(helper.bindWhereValue("D.IS_SUCCEED", isSucceed, LogicSymbol.Equals));
		}
		helper.replaceSql("#WHERESTRING#",whereSql.toString());
		String json = helper.executePagedSQL(null,"ID");
		helper.write(json);
	}
	
	/**
	 * 分页查询任务运行分步详细日志
	 * @param request
	 * @param response
	 */
	public void queryJobRunDtstList(HttpServletRequest request,HttpServletResponse response) {
		ServiceHelper helper = new ServiceHelper(request, response, this.getClass(), "QUERY_JOB_RUNDTST_RECORD");
		
		//DETAILID-详细任务运行日志ID
		String detailId = request.getParameter("DETAILID");
		
		StringBuilder whereSql = new StringBuilder();
		whereSql.append(helper.bindWhereValue("DETAILID", detailId, LogicSymbol.Equals));
		helper.replaceSql("#WHERESTRING#", whereSql.toString());
		String json = helper.executePagedSQL(null,"XH");
		helper.write(json);
	}
	
	/**
	 * 删除任务
	 * @param request
	 * @param response
	 * @throws IOException 
	 */
	public void ajaxDelete(HttpServletRequest request,HttpServletResponse response) throws IOException{
		String job = request.getParameter("jobName");
		String group = request.getParameter("groupName");
		
		// The delete action (type D) is recorded before the job is removed from the scheduler.
		JobActionRecord jobAction = new JobActionRecord();
		jobAction.setActionJob(job);
		jobAction.setActionGroup(group);
		jobAction.setActionType("D");
		SchedulerHandler.addJobActionRecord(jobAction);
		
		SchedulerHandler.deleteJob(job,group);
		
		response.getWriter().print("success");
	}
	
	/**
	 * 执行任务
	 * @param request
	 * @param response
	 * @throws IOException 
	 */
	public void startJob(HttpServletRequest request,HttpServletResponse response) throws IOException{
		String job = request.getParameter("jobName");
		String group = request.getParameter("groupName");
		// The stored job record for this name and group is handed to the handler as a manual run,
		// then a B action is recorded.
		JobDetailItem joDetailItem = schedulerManager.getJobRecord(job, group);
		SchedulerHandler.addManulJob(joDetailItem);
		
		JobActionRecord jobAction = new JobActionRecord();
		jobAction.setActionJob(job);
		jobAction.setActionGroup(group);
		jobAction.setActionType("B");
		SchedulerHandler.addJobActionRecord(jobAction);
		
		response.getWriter().print("success");
	}

	/**
	 * 暂停任务
	 * @param request
	 * @param response
	 * @throws IOException 
	 */
	public void stopJob(HttpServletRequest request,HttpServletResponse response) throws IOException{
		String job = request.getParameter("jobName");
		String group = request.getParameter("groupName");
		
		// The stop is recorded as type S before the handler stops the job.
		JobActionRecord jobAction = new JobActionRecord();
		jobAction.setActionJob(job);
		jobAction.setActionGroup(group);
		jobAction.setActionType("S");
		SchedulerHandler.addJobActionRecord(jobAction);
		
		SchedulerHandler.stopJobs(job,group);
		response.getWriter().print("success");
	}
	
	/**
	 * 根据详细日志ID获取运行详细日志
	 * @param id
	 * @return 任务详细日志
	 */
	public DynaBean queryJobRunDetail(String id){
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM T_QUARTZ_JOB_RUN_DETAIL D ");
		// Joins each run-detail row to its job record on both job name and group, so the row
		// carries the job's own columns as well.
		sql.append("INNER JOIN T_QUARTZ_JOB_RECORD R ON D.JOB_NAME = R.JOB_NAME AND D.JOB_GROUP = R.GROUP_NAME ");
		sql.append("WHERE D.ID = ?");
		JdbcDAO dao = new JdbcDAO();
		QueryHelper helper = new QueryHelper(sql.toString());
		helper.addParameter(Types.VARCHAR, id);
		// Returns one row for the given id through getSingleRow.
		return dao.getSingleRow(null, helper);
	}
	
	/**
	 * 根据序号获取运行分步详细日志
	 * @param xh
	 * @return 任务分步详细日志
	 */
	public DynaBean queryJobRunDtst(String xh){
		StringBuffer sql = new StringBuffer();
		// Looks up one step-log row by its XH value, bound as a VARCHAR parameter.
		sql.append("SELECT * FROM T_QUARTZ_JOB_RUN_DTST WHERE XH=?");
		JdbcDAO dao = new JdbcDAO();
		QueryHelper helper = new QueryHelper(sql.toString());
		helper.addParameter(Types.VARCHAR, xh);
		return dao.getSingleRow(null, helper);
	}
	
	/**
	 * 按照查询条件查询后台任务运行日志记录
	 * @param request
	 * @param response
	 */
	public void queryJobRunDtst2List(HttpServletRequest request,HttpServletResponse response) {
		ServiceHelper helper = new ServiceHelper(request, response, this.getClass(), "QUERY_JOB_RUNDTST2_RECORD");
		
		String jobName = request.getParameter("JOB_NAME");
		String groupName = request.getParameter("GROUP_NAME");
		// CXTJ is a single free-text term matched against task number, name and description.
		String cxtj = request.getParameter("CXTJ");
		
		StringBuilder whereSql = new StringBuilder();
		whereSql.append(helper.bindWhereValue("D.JOB_NAME", jobName, LogicSymbol.Equals));
		whereSql.append(helper.bindWhereValue("D.JOB_GROUP", groupName, LogicSymbol.Equals));
		whereSql.append(helper.bindWhere("RWSCRQ1","G.CJSJ", Types.DATE, LogicSymbol.GreaterOrEquals));
		whereSql.append(helper.bindWhere("RWSCRQ2","G.CJSJ", Types.DATE, LogicSymbol.LesserOrEquals));
		// With CXTJ "abc" the three calls below yield AND ( G.RWBH LIKE … OR G.RWMC LIKE … OR
		// G.RWMS LIKE … ); the brackets keep the ORs from loosening the job, group and date
		// filters, and skipping them when CXTJ is empty avoids an empty bracket pair.
		if (StringUtils.isNotEmpty(cxtj)) {
			whereSql.append(helper.bindWhereValue("G.RWBH", cxtj, LogicSymbol.Like, ConnectSymbol.And, BracketType.SMALL_LEFT));
			whereSql.append(helper.bindWhereValue("G.RWMC", cxtj, LogicSymbol.Like, ConnectSymbol.Or));
			whereSql.append(helper.bindWhereValue("G.RWMS", cxtj, LogicSymbol.Like, ConnectSymbol.Or, BracketType.SMALL_RIGHT));
		}
		helper.replaceSql("#WHERESTRING#",whereSql.toString());
		String json = helper.executePagedSQL(null,"XH");
		helper.write(json);
	}
}
