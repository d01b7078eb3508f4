/*
 * Holds one timed task instance: its identifying, timing, status and audit fields, the list of its
 * TaskStep objects and an ITaskDescriptor reference. Most fields have setters only; three fields
 * have getters, one of them the steps list.
 */
package com.fenrito.platform.util.timer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 计时任务实例（T_WORKFLOW_JSSLB）
 */
public class TaskInstance {

	/** 任务编号 */
	private String rwbh;

	/** 任务类型 */
	private String rwlx;

	/** 开始时间 */
	private Date kssj;

	/** 结束时间 */
	private Date jssj;

	/** 期限 */
	private Integer qx;

	/** 状态 */
	private String zt;

	/** 操作者 */
	private String czz;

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

	/** 任务的步骤 */
	private List<TaskStep> steps = new ArrayList<TaskStep>();

	/** 任务描述符 */
	private ITaskDescriptor descriptor;

	public String getRwbh() {
		return rwbh;
	}

	public void setRwbh(String rwbh) {
		this.rwbh = rwbh;
	}

	public void setRwlx(String rwlx) {
		this.rwlx = rwlx;
	}

	public void setKssj(Date kssj) {
		this.kssj = kssj;
	}

	public void setJssj(Date jssj) {
		this.jssj = jssj;
	}

	public void setQx(Integer qx) {
		this.qx = qx;
	}

	public String getZt() {
		return zt;
	}

	public void setZt(String zt) {
		this.zt = zt;
	}

	public void setCzz(String czz) {
		this.czz = czz;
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
	 * Returns the list itself, so callers add steps to it directly.
	 */
	public List<TaskStep> getSteps() {
		return steps;
	}

	/**
	 * Replaces the list outright; passing null makes getSteps return null.
	 */
	public void setSteps(List<TaskStep> steps) {
		this.steps = steps;
	}

	public void setDescriptor(ITaskDescriptor descriptor) {
		this.descriptor = descriptor;
	}

}
