/*
 * Describes one task definition, selected by type and orgId, together with its phases and steps,
 * and supplies the timer that works on it. setTaskType and setOrgId must be called before load,
 * because the queries are keyed on them. load reads the base row (mc, qx, qxlx, sxl) through a
 * non-transactional JdbcDAO and reads phases and steps through TaskDAO. It then links the two
 * lists so that each phase holds its own steps and each step points back to its phase. Lookups by
 * phase or step id scan those lists ignoring case. getTaskTimer returns the injected timer, or
 * otherwise a new DefaultTaskTimerImpl bound to this descriptor.
 */
package com.fenrito.platform.util.timer;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

public class DefaultTaskDescriptor implements ITaskDescriptor {
	
	private static final Logger log = Logger.getLogger(DefaultTaskDescriptor.class);
	/** 名称 */
	private String mc;
	/** 期限 */
	private long qx;
	/** 期限类型  1-自然日 2-工作日*/
	private String qxlx;
	/** 顺序类 */
	private String sxl;
	/** 类型 */
	private String type;
	private String orgId;
	
	/** 阶段集合 */
	List<TaskPhaseDescriptor> phaseList = null;
  /** 步骤集合 */
	List<TaskStepDescriptor> stepList = null;

	/** 计时器对象 */
	private ITaskTimer taskTimer;
	/** 数据库操作对象 */
	private static final TaskDAO dao = new TaskDAO();
  /** 非事务操作DAO */
  private static final JdbcDAO jdbcDao = new JdbcDAO(Configuration.getProperty("platform.taskTime.jndi" , null));
	/** 
	 * @see com.fenrito.platform.util.timer.ITaskDescriptor#getTaskPhases()
	 */
	public List<TaskPhaseDescriptor> getTaskPhases() {
		// Returns the stored list itself, which is null until load has filled it.
		return phaseList;
	}
	/**
	 * @see com.fenrito.platform.util.timer.ITaskDescriptor#load(Connection connection)
	 */
	public void load(Connection connection) {
		// The order matters: phases and steps must both be loaded before buildPhaseStepList can
		// link them, and every step is passed the same connection.
		this.loadBaseInfo(connection);
		log.info("加载基本信息！");
		this.loadPhasesInfo(connection);
		log.info("加载阶段信息！");
		this.loadStepsInfo(connection);
		log.info("加载步骤信息！");
		this.buildPhaseStepList(phaseList, stepList);
		log.info("绑定阶段、步骤信息！");
	}
	/**
	 * 加载基本信息
	 * @param connection
	 */
	private void loadBaseInfo(Connection connection) {
		StringBuffer sql = new StringBuffer(100);
		// The query can be replaced through the platform.taskTime.zdybQuery property; a
		// replacement must still take type and then orgId as its parameters and return the MC, QX,
		// QXLX and SXL columns.
		sql.append(Configuration.getProperty("platform.taskTime.zdybQuery" , "SELECT MC, QX, QXLX, SXL FROM T_WORKFLOW_ZDYB WHERE RWLX = ? AND ORGID = ?"));
		QueryHelper qHelper = new QueryHelper(sql.toString());
		qHelper.addParameter("1", Types.VARCHAR , type);
		qHelper.addParameter("2", Types.VARCHAR , orgId);
		DynaBean bean=jdbcDao.getSingleRow(connection , qHelper);
		// If no row matches, the fields keep their previous values (qx stays 0 on a new object)
		// and no error is raised.
		if (bean != null) {
			mc=BeanUtils.getString(bean , "MC");
			// QX is read as an int and widened into the long field.
			qx=BeanUtils.getIntValue(bean , "QX");
			qxlx=BeanUtils.getString(bean , "QXLX");
			sxl=BeanUtils.getString(bean , "SXL");
		}
	}
	/**
	 * 加载步骤信息
	 * @param connection 数据库连接
	 */
	private void  loadStepsInfo(Connection connection) {
		stepList =  dao.loadStepsInf(connection, type, this, orgId);
	}
	
	/**
	 * @see com.fenrito.platform.util.timer.ITaskDescriptor#getTaskPhase(String)
	 */
	public TaskPhaseDescriptor getTaskPhase(String phaseId) {
		if(!BeanUtils.emptyCollection(phaseList)) {
			for(TaskPhaseDescriptor phaseDescriptor : phaseList) {
				// The first phase whose jdbh matches ignoring case is returned; a null or unknown
				// id falls through to null.
				if(phaseDescriptor.getJdbh().equalsIgnoreCase(phaseId)) {
					return phaseDescriptor;
				}
			}
		}
		return null;
	}
  /**
   * 加载阶段信息
   * @param connection 数据库连接
   */
  private void loadPhasesInfo(Connection connection) {
    phaseList = dao.loadPhasesInfo(connection, type, this, orgId);
  }
	/** 
	 * @see com.fenrito.platform.util.timer.ITaskDescriptor#getTaskStep(String)
	 */
	public TaskStepDescriptor getTaskStep(String stepId) {
		if(!BeanUtils.emptyCollection(stepList)) {
			for(TaskStepDescriptor stepDescriptor : stepList) {
				if(stepDescriptor.getBzbh().equalsIgnoreCase(stepId)) {
					return stepDescriptor;
				}
			}
		}
		return null;
	}

	/** 
	 * @see com.fenrito.platform.util.timer.ITaskDescriptor#getTaskSteps()
	 */
	public List<TaskStepDescriptor> getTaskSteps() {
		return stepList;
	}
	/**
	 * 建立步骤，阶段两者集合信息
	 * @param phaseList 
	 * @param stepList
	 */
	public void buildPhaseStepList(List<TaskPhaseDescriptor> phaseList, List<TaskStepDescriptor> stepList) {
		// Steps are matched to phases by jdbh, ignoring case. Each phase gets a fresh list, so
		// calling this again replaces the earlier links. For example, phases A and B with steps
		// s1(A), s2(a) and s3(C) give A the list [s1, s2] and B an empty list, while s3 is set on
		// no phase.
		if(!BeanUtils.emptyCollection(phaseList)) {
			for(TaskPhaseDescriptor taskPhaseDescriptor : phaseList) {
				List<TaskStepDescriptor> tempList = new ArrayList<TaskStepDescriptor>();
				if(!BeanUtils.emptyCollection(stepList)) {
					for(TaskStepDescriptor taskStepDescriptor : stepList) {
						if(taskPhaseDescriptor.getJdbh().equalsIgnoreCase(taskStepDescriptor.getJdbh())) {
							tempList.add(taskStepDescriptor);
							taskStepDescriptor.setPhase(taskPhaseDescriptor);
						}
					}
				}
				taskPhaseDescriptor.setSteps(tempList);
			}
		}
	}
	
	/**
	 * 建立阶段所对应的步骤集合
	 * @param phase 阶段
	 * @param stepList 步骤集合
	 */
	public void buidPhaseStep(TaskPhaseDescriptor phase,List<TaskStepDescriptor> stepList) {
		// Performs the same linking as buildPhaseStepList for a single phase, but stepList must
		// not be null here because it is iterated without a check.
		List<TaskStepDescriptor> stepTempList = new ArrayList<TaskStepDescriptor>();
		for(TaskStepDescriptor step : stepList) {
			if(phase.getJdbh().equalsIgnoreCase(step.getJdbh())) {
				stepTempList.add(step);
				step.setPhase(phase);
			}
		}
		phase.setSteps(stepTempList);
	}
	/** 
	 * @see com.fenrito.platform.util.timer.ITaskDescriptor#loadInstance(String)
	 */
	public TaskInstance loadInstance(String rwbh) {
		// Unlike load, no connection is passed here; the instance is looked up by rwbh alone.
		return dao.loadInstanceInf(rwbh, this);
	}

	/** 
	 * @see com.fenrito.platform.util.timer.ITaskDescriptor#getTaskTimer()
	 */
	public ITaskTimer getTaskTimer() {
		// When no timer has been set, each call builds a new one and does not keep it, so two
		// calls return different objects.
		if(this.taskTimer != null) {
			return this.taskTimer;
		}
		return new DefaultTaskTimerImpl(this);
	}

	/**
	 * @param taskTimer the taskTimer to set
	 */
	public void setTaskTimer(ITaskTimer taskTimer) {
		this.taskTimer = taskTimer;
	}

	/** 
	 * @see com.fenrito.platform.util.timer.ITaskDescriptor#getTaskType()
	 */
	public String getTaskType() {
		return type;
	}
	/**
	 * @see com.fenrito.platform.util.timer.ITaskDescriptor#setTaskType(String)
	 */
	public void setTaskType(String type) {
		this.type = type;
	}
	/**
	 * @return the mc
	 */
	public String getMc() {
		return mc;
	}
	/**
	 * @param mc the mc to set
	 */
	public void setMc(String mc) {
		this.mc = mc;
	}
	/**
	 * @return the qx
	 */
	public long getQx() {
		return qx;
	}
	/**
	 * @param qx the qx to set
	 */
	public void setQx(long qx) {
		this.qx = qx;
	}
	/**
	 * @return the qxlx
	 */
	public String getQxlx() {
		return qxlx;
	}
	/**
	 * @param qxlx the qxlx to set
	 */
	public void setQxlx(String qxlx) {
		this.qxlx = qxlx;
	}
	/**
	 * @return the sxl
	 */
	public String getSxl() {
		return sxl;
	}
	/**
	 * @param sxl the sxl to set
	 */
	public void setSxl(String sxl) {
		this.sxl = sxl;
	}
	/**
	 * @return the orgId
	 */
	public String getOrgId() {
		return orgId;
	}
	/**
	 * @param orgId the orgId to set
	 */
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	/**
	 * test
	 * @param args
	 */
	public static void main(String[] args) {
		// The descriptor is never loaded, so getTaskPhases returns null here.
		DefaultTaskDescriptor descriptor = new DefaultTaskDescriptor();
		descriptor.getTaskPhases();
	}
}
