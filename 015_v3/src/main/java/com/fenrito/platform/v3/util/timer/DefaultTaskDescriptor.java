/*
 * Holds the timing definition of one task type within one organisation. load reads a base row (MC,
 * QX, QXLX, SXL) through configurable SQL, then phase and step definitions through TaskDAO, and
 * finally links each step to the phase whose jdbh matches, ignoring case. setTaskType and setOrgId
 * must be called before load, because both values are query parameters. Phase and step lookups
 * scan the loaded lists and return null when nothing matches or nothing has been loaded.
 * getTaskTimer hands out the injected timer, or otherwise a new DefaultTaskTimerImpl bound to this
 * descriptor.
 */
package com.fenrito.platform.v3.util.timer;

import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.util.resources.Configuration;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 * 默认TaskDescriptor实现
 */
public class DefaultTaskDescriptor implements ITaskDescriptor {
	private static final Logger log = org.apache.log4j.Logger
			.getLogger(DefaultTaskDescriptor.class);

	private String mc;
	private long qx;
	private String qxlx;
	private String sxl;
	private String type;
	private String orgId;

	List<TaskPhaseDescriptor> phaseList = null;
	List<TaskStepDescriptor> stepList = null;

	private ITaskTimer taskTimer;

	private static final TaskDAO dao = new TaskDAO();
	/**
	 * Built once per class from the "platform.taskTime.jndi" property and shared by every
	 * descriptor.
	 */
	private static final JdbcDAO jdbcDao =  new JdbcDAO(Configuration.getProperty("platform.taskTime.jndi", null));

	public DefaultTaskDescriptor() {
	}

	@Override
	public List<TaskPhaseDescriptor> getTaskPhases() {
		return phaseList;
	}

	/**
	 * 加载基本信息、阶段信息、步骤信息，并绑定阶段与步骤。
	 * 
	 * @param connection
	 */
	public void load(Connection connection) {
		// Order matters: phaseList and stepList must both be filled before buildPhaseStepList
		// links them. The base info is independent of them.
		loadBaseInfo(connection);
		log.info("加载基本信息！");

		loadPhasesInfo(connection);

		log.info("加载阶段信息！");

		loadStepsInfo(connection);

		log.info("加载步骤信息！");

		buildPhaseStepList(phaseList, stepList);

		log.info("绑定阶段、步骤信息！");
	}

	/**
	 * 加载自定义标准基本信息
	 * 
	 * @param connection
	 */
	private void loadBaseInfo(Connection connection) {
		// The property "platform.taskTime.zdybQuery" can replace the query. Any replacement must
		// keep two placeholders, bound in order to task type and orgId.
		StringBuffer sql = new StringBuffer(100).append(Configuration
				.getProperty("platform.taskTime.zdybQuery", "SELECT MC, QX, QXLX, SXL FROM T_WORKFLOW_ZDYB WHERE RWLX = ? AND ORGID = ?"));
		QueryHelper qHelper = new QueryHelper(sql.toString());
		qHelper.addParameter("1", Types.VARCHAR, type);
		qHelper.addParameter("2", Types.VARCHAR, orgId);
		DynaBean bean = jdbcDao.getSingleRow(connection, qHelper);

		// When no row is found, the four fields keep their previous values, which start as null
		// and 0.
		if (bean != null) {
			this.mc = BeanUtils.getString(bean, "MC");

			// QX is read as an int and widened to the long field.
			this.qx = BeanUtils.getIntValue(bean, "QX");

			this.qxlx = BeanUtils.getString(bean, "QXLX");

			this.sxl = BeanUtils.getString(bean, "SXL");
		}
	}

	/**
	 * 加载自定义标准子步骤信息
	 * 
	 * @param connection
	 */
	private void loadStepsInfo(Connection connection) {
		stepList = dao.loadStepsInf(connection, this.type, this, this.orgId);
	}

	@Override
	public TaskPhaseDescriptor getTaskPhase(String phaseId) {
		if (!BeanUtils.emptyCollection(phaseList)) {
			for (TaskPhaseDescriptor phaseDescriptor : phaseList) {
				// A null phaseId never matches, because equalsIgnoreCase(null) is false, so the
				// method returns null.
				if (phaseDescriptor.getJdbh().equalsIgnoreCase(phaseId)) {
					return phaseDescriptor;
				}
			}
		}

		return null;
	}

	/**
	 * 加载自定义标准阶段信息
	 * 
	 * @param connection
	 */
	private void loadPhasesInfo(Connection connection) {
		phaseList = dao.loadPhasesInfo(connection, this.type, this, this.orgId);
	}

	@Override
	public TaskStepDescriptor getTaskStep(String stepId) {
		if (!BeanUtils.emptyCollection(stepList)) {
			for (TaskStepDescriptor stepDescriptor : stepList) {
				if (stepDescriptor.getBzbh().equalsIgnoreCase(stepId)) {
					return stepDescriptor;
				}
			}
		}
		return null;
	}

	@Override
	public List<TaskStepDescriptor> getTaskSteps() {
		return stepList;
	}

	/**
	 * Gives every phase a fresh step list, which may be empty, and points each matching step back
	 * at its phase. For example, phases "A" and "B" with steps a1 (jdbh "a") and b1 (jdbh "B")
	 * yield A=[a1] and B=[b1]. A step matching no phase keeps whatever phase it had. If two phases
	 * share a jdbh, a step ends up attached to the later one. The cost is phases × steps
	 * comparisons.
	 */
	public void buildPhaseStepList(List<TaskPhaseDescriptor> lstPhase,
			List<TaskStepDescriptor> lstStep) {
		if (!BeanUtils.emptyCollection(lstPhase)) {
			for (TaskPhaseDescriptor taskPhaseDescriptor : lstPhase) {
				List<TaskStepDescriptor> tempList = new ArrayList<TaskStepDescriptor>();
				if (!BeanUtils.emptyCollection(lstStep)) {
					for (TaskStepDescriptor taskStepDescriptor : lstStep) {
						if (taskPhaseDescriptor.getJdbh().equalsIgnoreCase(
								taskStepDescriptor.getJdbh())) {
							tempList.add(taskStepDescriptor);
							// 设置阶段信息
							taskStepDescriptor.setPhase(taskPhaseDescriptor);
						}
					}
				}

				taskPhaseDescriptor.setSteps(tempList);
			}
		}
	}

	/**
	 * Does the same linking for a single phase. Unlike buildPhaseStepList, it does not check for
	 * an empty list, so lstStep must be non-null.
	 */
	public void buidPhaseStep(TaskPhaseDescriptor phase,
			List<TaskStepDescriptor> lstStep) {
		List<TaskStepDescriptor> stepTempList = new ArrayList<TaskStepDescriptor>();
		for (TaskStepDescriptor step : lstStep) {
			if (phase.getJdbh().equalsIgnoreCase(step.getJdbh())) {
				// 添加步骤
				stepTempList.add(step);
				// 设置阶段信息
				step.setPhase(phase);
			}
		}
		phase.setSteps(stepTempList);
	}

	public TaskInstance loadInstance(String rwbh) {
		return dao.loadInstanceInf(rwbh, this);
	}

	/**
	 * A timer is never cached here. Without setTaskTimer, each call returns a new instance.
	 */
	public ITaskTimer getTaskTimer() {
		if (taskTimer != null) {
			return taskTimer;
		}
		// 创建新的
		ITaskTimer taskTimeInstance = new DefaultTaskTimerImpl(this);
		return taskTimeInstance;
	}

	public void setTaskTimer(ITaskTimer taskTimer) {
		this.taskTimer = taskTimer;
	}

	public String getTaskType() {
		return this.type;
	}

	public void setTaskType(String type) {
		this.type = type;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public long getQx() {
		return qx;
	}

	public void setQx(long qx) {
		this.qx = qx;
	}

	public String getQxlx() {
		return qxlx;
	}

	public void setQxlx(String qxlx) {
		this.qxlx = qxlx;
	}

	public String getSxl() {
		return sxl;
	}

	public void setSxl(String sxl) {
		this.sxl = sxl;
	}

	public String getOrgId() {
		return orgId;
	}

	@Override
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	/**
	 * The phases read here are null, because load was never called.
	 */
	public static void main(String[] args) {
		DefaultTaskDescriptor descriptor = new DefaultTaskDescriptor();
		@SuppressWarnings("unused")
		List<TaskPhaseDescriptor> phaseList = descriptor.getTaskPhases();
	}
}
