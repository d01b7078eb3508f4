/*
 * Reads and writes task-timing records (phase and step definitions, task instances, steps and
 * their change records) through one shared JdbcDAO. Most SQL text comes from platform.taskTime.*
 * configuration properties, while the step-existence check and the running-task queries are
 * written inline. Parameters are bound by position, so each property's placeholders must follow
 * the order the method adds them. Load methods map each DynaBean row onto a model object by
 * upper-case column name. Saving a step either updates or inserts its row, and then always appends
 * a change record through saveChildStep.
 */
package com.fenrito.platform.util.timer;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.DynaBean;

public class TaskDAO {
	/**
	 * Static, so every TaskDAO instance shares this one JdbcDAO; it is built once, at class
	 * initialisation, from the platform.taskTime.jndi property.
	 */
	private static final JdbcDAO dao = new JdbcDAO(
			Configuration.getProperty("platform.taskTime.jndi", null));

	/**
	 * Runs the jdybQuery property with type as parameter 1 and orgId as parameter 2 on the
	 * caller's connection, and turns each row into a TaskPhaseDescriptor pointing back to
	 * taskDescriptor. Rows come back in the query's order, and an empty result yields an empty
	 * list rather than null.
	 */
	public List<TaskPhaseDescriptor> loadPhasesInfo(Connection connection,
			String type, ITaskDescriptor taskDescriptor, String orgId) {
		List<TaskPhaseDescriptor> taskPashDescriptorList = new ArrayList<TaskPhaseDescriptor>();
		StringBuffer sql = new StringBuffer(1000).append(Configuration
				.getProperty("platform.taskTime.jdybQuery", ""));
		QueryHelper helper = new QueryHelper(sql.toString());
		helper.addParameter("1", Types.VARCHAR, type);
		helper.addParameter("2", Types.VARCHAR, orgId);
		List<DynaBean> phaseDynaBeanList = dao.getListValue(connection, helper);
		// The emptyCollection check skips the loop when the DAO returns no rows.
		if (!BeanUtils.emptyCollection(phaseDynaBeanList)) {
			for (DynaBean bean : phaseDynaBeanList) {
				TaskPhaseDescriptor temp = new TaskPhaseDescriptor();
				temp.setJdbh(BeanUtils.getString(bean, "JDBH"));
				temp.setJdmc(BeanUtils.getString(bean, "JDMC"));
				temp.setRwlx(BeanUtils.getString(bean, "RWLX"));
				temp.setOrgid(BeanUtils.getString(bean, "ORGID"));
				temp.setCjr(BeanUtils.getString(bean, "CJR"));
				temp.setCjsj(BeanUtils.getDateValue(bean, "CJSJ"));
				temp.setXgr(BeanUtils.getString(bean, "XGR"));
				temp.setXgsj(BeanUtils.getDateValue(bean, "XGSJ"));
				temp.setDescriptor(taskDescriptor);
				taskPashDescriptorList.add(temp);
			}
		}
		return taskPashDescriptorList;
	}

	/**
	 * Same parameter order as loadPhasesInfo (type, then orgId) against the bzdybQuery property,
	 * producing one TaskStepDescriptor per row, each linked to taskDescriptor.
	 */
	public List<TaskStepDescriptor> loadStepsInf(Connection connection,
			String type, ITaskDescriptor taskDescriptor, String orgId) {
		List<TaskStepDescriptor> stepDescriptorList = new ArrayList<TaskStepDescriptor>();
		StringBuffer sql = new StringBuffer(1000).append(Configuration
				.getProperty("platform.taskTime.bzdybQuery", ""));
		QueryHelper qHelper = new QueryHelper(sql.toString());
		qHelper.addParameter("1", Types.VARCHAR, type);
		qHelper.addParameter("2", Types.VARCHAR, orgId);
		// Runs on the caller's connection.
		List<DynaBean> stepDynaBeanList = dao.getListValue(connection, qHelper);
		// Unlike loadPhasesInfo, this loop has no emptyCollection check and iterates the DAO
		// result directly.
		for (DynaBean bean : stepDynaBeanList) {
			TaskStepDescriptor temp = new TaskStepDescriptor();
			temp.setBzbh(BeanUtils.getString(bean, "BZBH"));
			temp.setBzmc(BeanUtils.getString(bean, "BZMC"));
			temp.setRwlx(BeanUtils.getString(bean, "RWLX"));
			temp.setJdbh(BeanUtils.getString(bean, "JDBH"));
			// QX is read as an Integer, and QXLX and SFBX are carried over as plain strings.
			temp.setQx(BeanUtils.getInteger(bean, "QX"));
			temp.setQxlx(BeanUtils.getString(bean, "QXLX"));
			temp.setSfbx(BeanUtils.getString(bean, "SFBX"));
			temp.setOrgid(BeanUtils.getString(bean, "ORGID"));
			temp.setCjr(BeanUtils.getString(bean, "CJR"));
			temp.setCjsj(BeanUtils.getDateValue(bean, "CJSJ"));
			temp.setXgr(BeanUtils.getString(bean, "XGR"));
			temp.setXgsj(BeanUtils.getDateValue(bean, "XGSJ"));
			temp.setDescriptor(taskDescriptor);
			stepDescriptorList.add(temp);
		}
		return stepDescriptorList;
	}

	/**
	 * Looks up the instance row for rwbh on a null connection, leaving connection choice to
	 * JdbcDAO. When no row matches, the returned TaskInstance has no row fields set but still gets
	 * the steps and the descriptor, so callers cannot tell "not found" from the result's non-null
	 * status.
	 */
	public TaskInstance loadInstanceInf(String rwbh,
			ITaskDescriptor taskDescriptor) {
		TaskInstance taskInstance = new TaskInstance();
		StringBuffer sql = new StringBuffer(100).append(Configuration.getProperty("platform.taskTime.jsslbQuery", ""));
		QueryHelper qHelper = new QueryHelper(sql.toString());
		qHelper.addParameter("1", Types.VARCHAR, rwbh);
		DynaBean bean = dao.getSingleRow(null, qHelper);
		if (bean != null) {
			taskInstance.setRwbh(BeanUtils.getString(bean, "RWBH"));
			taskInstance.setRwlx(BeanUtils.getString(bean, "RWLX"));
			taskInstance.setKssj(BeanUtils.getDateValue(bean, "KSSJ"));
			taskInstance.setJssj(BeanUtils.getDateValue(bean, "JSSJ"));
			taskInstance.setQx(BeanUtils.getInteger(bean, "QX"));
			taskInstance.setZt(BeanUtils.getString(bean, "ZT"));
			taskInstance.setCzz((BeanUtils.getString(bean, "CZZ")));
			taskInstance.setOrgid(BeanUtils.getString(bean, "ORGID"));
			taskInstance.setCjr(BeanUtils.getString(bean, "CJR"));
			taskInstance.setCjsj(BeanUtils.getDateValue(bean, "CJSJ"));
			taskInstance.setXgr(BeanUtils.getString(bean, "XGR"));
			taskInstance.setXgsj(BeanUtils.getDateValue(bean, "XGSJ"));
		}
		// Steps are loaded by rwbh whether or not the instance row was found.
		List<TaskStep> taskStepList = LoaderTaskStepInf(rwbh);
		taskInstance.setSteps(taskStepList);
		taskInstance.setDescriptor(taskDescriptor);
		return taskInstance;
	}

	/**
	 * Loads every step of task rwbh, then for each step runs bzzbQuery to gather its change
	 * records. A task with N steps therefore costs N + 1 queries, all on a null connection.
	 */
	private List<TaskStep> LoaderTaskStepInf(String rwbh) {
		List<TaskStep> taskStepList = new ArrayList<TaskStep>();
		StringBuffer sql = new StringBuffer(100).append(Configuration.getProperty("platform.taskTime.bzbQuery", ""));
		QueryHelper qHelper = new QueryHelper(sql.toString());
		qHelper.addParameter("1", Types.VARCHAR, rwbh);
		List<DynaBean> dynaBeanList = dao.getListValue(null, qHelper);
		if (!BeanUtils.emptyCollection(dynaBeanList)) {
			for (DynaBean bean : dynaBeanList) {
				TaskStep taskStep = new TaskStep();
				taskStep.setBzbh(BeanUtils.getString(bean, "BZBH"));
				taskStep.setRwbh(BeanUtils.getString(bean, "RWBH"));
				taskStep.setBzdybh(BeanUtils.getString(bean, "BZDYBH"));
				taskStep.setKssj(BeanUtils.getDateValue(bean, "KSSJ"));
				taskStep.setQx(BeanUtils.getInteger(bean, "QX"));
				taskStep.setClhs(BeanUtils.getInteger(bean, "CLHS"));
				taskStep.setZt(BeanUtils.getString(bean, "ZT"));
				taskStep.setCzz(BeanUtils.getString(bean, "CZZ"));
				taskStep.setOrgid(BeanUtils.getString(bean, "ORGID"));
				taskStep.setCjr(BeanUtils.getString(bean, "CJR"));
				taskStep.setCjsj(BeanUtils.getDateValue(bean, "CJSJ"));
				taskStep.setXgsj((BeanUtils.getDateValue(bean, "XGSJ")));
				taskStep.setXgr(BeanUtils.getString(bean, "XGR"));
				// The outer rows are already in memory, so a new helper for the change query binds
				// parameter 1 to this step's BZBH.
				StringBuffer zbzSql = new StringBuffer(100).append(Configuration.getProperty("platform.taskTime.bzzbQuery", ""));
				// Reassigning qHelper here does not affect the running loop, because the loop
				// iterates dynaBeanList, which was already fetched.
				qHelper = new QueryHelper(zbzSql.toString());
				qHelper.addParameter("1", Types.VARCHAR, taskStep.getBzbh());
				// Each step gets its own list, which stays empty when the step has no change rows.
				List<TaskChangeInfo> changeInfoList = new ArrayList<TaskChangeInfo>();
				List<DynaBean> zbzDynaBeanList = dao.getListValue(null,
						qHelper);
				if (!BeanUtils.emptyCollection(zbzDynaBeanList)) {
					for (DynaBean zbzBean : zbzDynaBeanList) {
						TaskChangeInfo changeInfo = new TaskChangeInfo();
						changeInfo.setBzzbh(BeanUtils.getString(zbzBean, "BZZBH"));
						changeInfo.setBzbh(BeanUtils.getString(zbzBean, "BZBH"));
						changeInfo.setFssj(BeanUtils.getDateValue(zbzBean, "FSSJ"));
						changeInfo.setZt(BeanUtils.getString(zbzBean, "ZT"));
						changeInfo.setCzz(BeanUtils.getString(zbzBean, "CZZ"));
						changeInfo.setOrgid(BeanUtils.getString(zbzBean, "ORGID"));
						changeInfo.setCjr(BeanUtils.getString(zbzBean, "CJR"));
						changeInfo.setCjsj(BeanUtils.getDateValue(zbzBean, "CJSJ"));
						changeInfo.setXgr(BeanUtils.getString(zbzBean, "XGR"));
						changeInfo.setXgsj(BeanUtils.getDateValue(zbzBean, "XGSJ"));
						changeInfoList.add(changeInfo);
						
					}
				}
				taskStep.setChangeInfo(changeInfoList);
				taskStepList.add(taskStep);
			}
		}
		return taskStepList;
	}

	/**
	 * Checks whether a row with this BZBH exists in u_admin.t_workflow_bzb. If it does, the row's
	 * status, processor and end time are updated and a change dated jssj is logged. Otherwise the
	 * full step is inserted and a change dated kssj is logged. Example: a new step saved with kssj
	 * t0 gets inserted plus a change at t0; saving it again with ZT "Finished" and jssj t1 finds
	 * count 1, updates it and logs a change at t1.
	 */
	public void saveStep(Connection conn, TaskStep step) {
		String stepId = step.getBzbh();
		// Enum.valueOf throws NullPointerException for a null ZT and IllegalArgumentException for
		// a name that is not a TaskStatus constant, and either happens before any SQL runs.
		TaskStatus status = TaskStatus.valueOf(step.getZt());
		String processer = step.getCzz();
		// jssj holds the step's JSSJ, and that value is what both the status update and the change
		// record receive.
		Date jssj = step.getJssj();
		StringBuffer selectStep = new StringBuffer(100).append("select count(*)  gs")
				.append("  from u_admin.t_workflow_bzb")
				.append(" where bzbh=?");
		QueryHelper selHelper = new QueryHelper(selectStep.toString());
		selHelper.addParameter("1", Types.VARCHAR, stepId);
		DynaBean bean = dao.getSingleRow(conn, selHelper);
		// The count is read from the alias gs given in the select.
		int gs = BeanUtils.getIntValue(bean, "gs");
		if (gs > 0) {
			updateStepStatus(conn, stepId, status, processer, jssj);
			saveChildStep(conn, stepId, jssj, status, processer);
		} else {
			// The insert binds fourteen parameters in column order. Positions 4, 6, 12 and 13 are
			// dates, and 5 and 7 are integers passed as Long.
			StringBuffer insertStep = new StringBuffer(100).append(Configuration.getProperty("platform.taskTime.bzbInsert", ""));
			QueryHelper qHelper = new QueryHelper(insertStep.toString());
			qHelper.addParameter("1", Types.VARCHAR, step.getBzbh());
			qHelper.addParameter("2", Types.VARCHAR, step.getRwbh());
			qHelper.addParameter("3", Types.VARCHAR, step.getBzdybh());
			qHelper.addParameter("4", Types.DATE, step.getKssj());
			qHelper.addParameter("5", Types.INTEGER, Long.valueOf(step.getQx()));
			qHelper.addParameter("6", Types.DATE, step.getJssj());
			qHelper.addParameter("7", Types.INTEGER, Long.valueOf(step.getClhs()));
			// ZT is parsed through TaskStatus again, so only a valid constant name is ever
			// written.
			qHelper.addParameter("8", Types.VARCHAR, TaskStatus.valueOf(step.getZt()).toString());
			qHelper.addParameter("9", Types.VARCHAR, step.getCzz());
			qHelper.addParameter("10", Types.VARCHAR, step.getOrgid());
			qHelper.addParameter("11", Types.VARCHAR, step.getCjr());
			qHelper.addParameter("12", Types.DATE, step.getCjsj());
			qHelper.addParameter("13", Types.DATE, step.getXgsj());
			qHelper.addParameter("14", Types.VARCHAR, step.getXgr());
			dao.executeSQL(conn, qHelper);
			// On the insert path the change record takes the step's start time, whereas the update
			// path uses its end time.
			saveChildStep(conn, step.getBzbh(), step.getKssj(),
					TaskStatus.valueOf(step.getZt()), step.getCzz()); 
		}
	}

	/**
	 * Appends one change row whose key is a fresh random UUID string, so repeated calls for the
	 * same step and status add separate rows. zt must be non-null because toString is called on
	 * it.
	 */
	public void saveChildStep(Connection conn, String bzbh, Date fssj,
			TaskStatus zt, String czz) {
		StringBuffer insertChildStep = new StringBuffer(100).append(Configuration.getProperty("platform.taskTime.bzzbInsert", ""));
		QueryHelper helper = new QueryHelper(insertChildStep.toString());
		helper.addParameter("1", Types.VARCHAR, UUID.randomUUID().toString());
		helper.addParameter("2", Types.VARCHAR, bzbh);
		helper.addParameter("3", Types.DATE, fssj);
		helper.addParameter("4", Types.VARCHAR, zt.toString());
		helper.addParameter("5", Types.VARCHAR, czz); 
		dao.executeSQL(conn, helper);
	}

	/**
	 * Binds status, processor and end time as parameters 1 to 3, with the step id last as
	 * parameter 4, matching the bzbUpdate property's placeholder order.
	 */
	public void updateStepStatus(Connection conn, String stepId,
			TaskStatus status, String processer, Date jssj) {
		StringBuffer updateStep = new StringBuffer(100).append(Configuration.getProperty("platform.taskTime.bzbUpdate", ""));
		QueryHelper helper = new QueryHelper(updateStep.toString());
		helper.addParameter("1", Types.VARCHAR, status.toString());
		helper.addParameter("2", Types.VARCHAR, processer);
		helper.addParameter("3", Types.DATE, jssj);
		helper.addParameter("4", Types.VARCHAR, stepId);
		dao.executeSQL(conn, helper);
	}

	/**
	 * New instances always start as Underway. The task type and QX come from the descriptor, not
	 * from the caller.
	 */
	public void insertTaskInstance(Connection conn, String rwbh, Date kssj,
			String czz, ITaskDescriptor descriptor) {
		StringBuffer insertTaskInstance = new StringBuffer(100).append(Configuration.getProperty("platform.taskTime.jsslbInsert", ""));
		QueryHelper helper = new QueryHelper(insertTaskInstance.toString());
		helper.addParameter("1", Types.VARCHAR, rwbh);
		helper.addParameter("2", Types.VARCHAR, descriptor.getTaskType());
		helper.addParameter("3", Types.DATE, kssj);
		helper.addParameter("4", Types.INTEGER, Long.valueOf(descriptor.getQx()));
		helper.addParameter("5", Types.VARCHAR, TaskStatus.Underway.toString());
		helper.addParameter("6", Types.VARCHAR, czz); 
		dao.executeSQL(conn, helper);
	}
	
	/**
	 * Sets the instance to Finished, recording processer and the current time (parameter 3)
	 * against rwbh.
	 */
	public void updateTaskInstance(Connection conn, String rwbh, String processer) {
		StringBuffer updateTaskInstance = new StringBuffer(100).append(Configuration.getProperty("platform.taskTime.jsslUpdate", ""));
		QueryHelper helper = new QueryHelper(updateTaskInstance.toString());
		helper.addParameter("1", Types.VARCHAR,TaskStatus.Finished.toString());
		helper.addParameter("2", Types.VARCHAR,processer);
		helper.addParameter("3", Types.DATE, new Date());
		helper.addParameter("4", Types.VARCHAR, rwbh);
		dao.executeSQL(conn, helper);
	}
	
	/**
	 * Passes Finished and rwbh to the bzbAllStateUpdate property. Which steps change depends
	 * entirely on that configured SQL.
	 */
	public void updateAllStepFinish(Connection conn, String rwbh) {
		String sql = Configuration.getProperty("platform.taskTime.bzbAllStateUpdate", "");
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter("1", Types.VARCHAR, TaskStatus.Finished.toString());
		helper.addParameter("2", Types.VARCHAR, rwbh);
		dao.executeSQL(conn, helper);
	}
	
	/**
	 * Reads only instance rows whose ZT is Underway, and attaches only their Underway steps. One
	 * step query runs per instance.
	 */
	public List<TaskInstance> getAllRunniTasks(Connection conn) {
		List<TaskInstance> list = new ArrayList<TaskInstance>();
		// T_WORKFLOW_JSSLB is unqualified here, so it resolves against the connection's default
		// schema, while the step queries name u_admin explicitly.
		StringBuffer sql = new StringBuffer(100).append(" SELECT RWBH,RWLX,KSSJ,JSSJ,QX,ZT,CZZ,ORGID,CJR,CJSJ,XGR,XGSJ").append(" FROM T_WORKFLOW_JSSLB ").append(" WHERE ZT = ?");
		QueryHelper helper = new QueryHelper(sql.toString());
		helper.addParameter("1", Types.VARCHAR, TaskStatus.Underway.toString());
		List<DynaBean> beanList = dao.getListValue(conn, helper);
		for (DynaBean bean : beanList) {
			TaskInstance instance = new TaskInstance();
			instance.setRwbh(BeanUtils.getString(bean, "RWBH"));
			instance.setRwlx(BeanUtils.getString(bean, "RWLX"));
			instance.setKssj(BeanUtils.getDateValue(bean, "KSSJ"));
			instance.setJssj(BeanUtils.getDateValue(bean, "JSSJ"));
			instance.setQx(BeanUtils.getInteger(bean, "QX"));
			instance.setZt(BeanUtils.getString(bean, "ZT"));
			instance.setCzz(BeanUtils.getString(bean, "CZZ"));
			instance.setOrgid(BeanUtils.getString(bean, "ORGID"));
			instance.setCjr(BeanUtils.getString(bean, "CJR"));
			instance.setCjsj(BeanUtils.getDateValue(bean, "CJSJ"));
			instance.setXgr(BeanUtils.getString(bean, "XGR"));
			instance.setXgsj(BeanUtils.getDateValue(bean, "XGSJ"));
			// Steps are fetched on the same connection, one query per instance row.
			List<TaskStep> stepList = getRunningStepByRwbh(conn, instance.getRwbh());
			instance.setSteps(stepList);
			list.add(instance);
		}
		return list;
	}

	/**
	 * Returns the steps of rwbh whose ZT is Underway. Unlike LoaderTaskStepInf, this reads JSSJ
	 * and attaches no change records.
	 */
	public List<TaskStep> getRunningStepByRwbh(Connection conn, String rwbh) {
		List<TaskStep> stepList = new ArrayList<TaskStep>();
		StringBuffer runningSql = new StringBuffer(100).append(
				"select BZBH,RWBH,BZDYBH,KSSJ,QX,JSSJ,CLHS,ZT,CZZ,ORGID,CJR,CJSJ,XGSJ,XGR from u_admin.T_WORKFLOW_BZB where RWBH=? and ZT=?");
		QueryHelper helper = new QueryHelper(runningSql.toString());
		helper.setHql(runningSql.toString());
		helper.addParameter("1", Types.VARCHAR, rwbh);
		// The status filter is the enum's string form, the same form that saveStep and
		// insertTaskInstance write.
		helper.addParameter("2", Types.VARCHAR, TaskStatus.Underway.toString());
		List<DynaBean> bzbDynaBeanList = dao.getListValue(conn, helper);
		for (DynaBean stepBean : bzbDynaBeanList) {
			TaskStep step = new TaskStep();
			step.setBzbh(BeanUtils.getString(stepBean, "BZBH"));
			step.setRwbh(BeanUtils.getString(stepBean, "RWBH"));
			step.setBzdybh(BeanUtils.getString(stepBean, "BZDYBH"));
			step.setKssj(BeanUtils.getDateValue(stepBean, "KSSJ"));
			step.setQx(BeanUtils.getInteger(stepBean, "QX"));
			step.setJssj(BeanUtils.getDateValue(stepBean, "JSSJ"));
			step.setClhs(BeanUtils.getInteger(stepBean, "CLHS"));
			step.setZt(BeanUtils.getString(stepBean, "ZT"));
			step.setCzz(BeanUtils.getString(stepBean, "CZZ"));
			step.setOrgid(BeanUtils.getString(stepBean, "ORGID"));
			step.setCjr(BeanUtils.getString(stepBean, "CJR"));
			step.setCjsj(BeanUtils.getDateValue(stepBean, "CJSJ"));
			step.setXgsj(BeanUtils.getDateValue(stepBean, "XGSJ"));
			step.setXgr(BeanUtils.getString(stepBean, "XGR"));
			stepList.add(step);
		}
		return stepList;
	}

	/**
	 * Works like getAllRunniTasks but is restricted to RWLX = type. Only Underway instances are
	 * returned.
	 */
	public List<TaskInstance> getRunningTaskByType(Connection conn, String type) {
		List<TaskInstance> list = new ArrayList<TaskInstance>();
		StringBuffer sql = new StringBuffer(100)
				.append(" SELECT RWBH,RWLX,KSSJ,JSSJ,QX,ZT,CZZ,ORGID,CJR,CJSJ,XGR,XGSJ")
				.append("   FROM T_WORKFLOW_JSSLB ").append("  where RWLX = ?").append(" and ZT = ?");
		QueryHelper helper = new QueryHelper(sql.toString());
		// type is bound first and the Underway status second, matching the order of the two
		// placeholders in the WHERE clause.
		helper.addParameter("1", Types.VARCHAR, type);
		helper.addParameter("2", Types.VARCHAR, TaskStatus.Underway.toString());
		List<DynaBean> beanList = dao.getListValue(conn, helper);
		for (DynaBean bean : beanList) {
			TaskInstance instance = new TaskInstance();
			instance.setRwbh(BeanUtils.getString(bean, "RWBH"));
			instance.setRwlx(BeanUtils.getString(bean, "RWLX"));
			instance.setKssj(BeanUtils.getDateValue(bean, "KSSJ"));
			instance.setJssj(BeanUtils.getDateValue(bean, "JSSJ"));
			instance.setQx(BeanUtils.getInteger(bean, "QX"));
			instance.setZt(BeanUtils.getString(bean, "ZT"));
			instance.setCzz(BeanUtils.getString(bean, "CZZ"));
			instance.setOrgid(BeanUtils.getString(bean, "ORGID"));
			instance.setCjr(BeanUtils.getString(bean, "CJR"));
			instance.setCjsj(BeanUtils.getDateValue(bean, "CJSJ"));
			instance.setXgr(BeanUtils.getString(bean, "XGR"));
			instance.setXgsj(BeanUtils.getDateValue(bean, "XGSJ"));
			// Each returned instance carries only its Underway steps, loaded exactly as in
			// getAllRunniTasks.
			List<TaskStep> stepList = getRunningStepByRwbh(conn, instance.getRwbh());
			instance.setSteps(stepList);
			list.add(instance);
		}
		return list;
	}

	/**
	 * Binds the current time as parameter 1 and rwbh as parameter 2 to the bzbAllJssjUpdate
	 * property. Which rows it touches is set by that configured SQL.
	 */
	public void updateAllJssjIsNull(Connection conn,String rwbh) {
		String sql = Configuration.getProperty("platform.taskTime.bzbAllJssjUpdate", "");
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter("1", Types.DATE, new Date());
		helper.addParameter("2", Types.VARCHAR, rwbh);
		dao.executeSQL(conn, helper);
	}

}
