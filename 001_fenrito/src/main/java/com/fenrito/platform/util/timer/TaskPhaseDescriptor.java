/*
 * Definition of one task phase holding its list of TaskStepDescriptor entries and an
 * ITaskDescriptor reference. Only jdbh can be read back; all other fields have setters only and
 * store values as given.
 */
package com.fenrito.platform.util.timer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 任务阶段定义
 */
public class TaskPhaseDescriptor {

	/** 阶段编号 */
	private String jdbh;

	/** 阶段名称 */
	private String jdmc;

	/** 任务类型 */
	private String rwlx;

	/** 组织机构编号 */
	private String orgid;

	/** 创建人 */
	private String cjr;

	/** 创建时间 */
	private Date cjsj;

	/** 修改人 */
	private String xgr;

	/** 修改时间 */
	private Date xgsj;

	/** 阶段的步骤 */
	private List<TaskStepDescriptor> steps = new ArrayList<TaskStepDescriptor>();

	/** 任务描述符 */
	private ITaskDescriptor descriptor;

	public String getJdbh() {
		return jdbh;
	}

	public void setJdbh(String jdbh) {
		this.jdbh = jdbh;
	}

	public void setJdmc(String jdmc) {
		this.jdmc = jdmc;
	}

	public void setRwlx(String rwlx) {
		this.rwlx = rwlx;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}

	/**
	 * Replaces the empty list created with the object by the given one, null included.
	 */
	public void setSteps(List<TaskStepDescriptor> steps) {
		this.steps = steps;
	}

	/**
	 * Only stored here; no method in this class reads it.
	 */
	public void setDescriptor(ITaskDescriptor descriptor) {
		this.descriptor = descriptor;
	}

}
