/*
 * Definition of one step within a phase: its number and name, the owning phase as both an id and
 * an object, a deadline and its kind, a required flag, task type, organization and audit fields.
 * Five fields have getters; the rest are set only.
 */
package com.fenrito.platform.util.timer;

import java.util.Date;

/**
 * 任务步骤定义
 */
public class TaskStepDescriptor {

	/** 步骤编号 */
	private String bzbh;

	/** 步骤名称 */
	private String bzmc;

	/** 所属阶段编号 */
	private String jdbh;

	/** 期限 */
	private Integer qx;

	/** 期限类型：1自然日，2工作日 */
	private String qxlx;

	/** 是否必需 */
	private String sfbx;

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

	/** 所属阶段 */
	private TaskPhaseDescriptor phase;

	/** 任务描述符 */
	private ITaskDescriptor descriptor;

	public String getBzbh() {
		return bzbh;
	}

	public void setBzbh(String bzbh) {
		this.bzbh = bzbh;
	}

	public String getBzmc() {
		return bzmc;
	}

	public void setBzmc(String bzmc) {
		this.bzmc = bzmc;
	}

	public String getJdbh() {
		return jdbh;
	}

	/**
	 * jdbh and phase are set separately; nothing here keeps jdbh equal to the phase object's own
	 * jdbh.
	 */
	public void setJdbh(String jdbh) {
		this.jdbh = jdbh;
	}

	public Integer getQx() {
		return qx;
	}

	public void setQx(Integer qx) {
		this.qx = qx;
	}

	public String getQxlx() {
		return qxlx;
	}

	/**
	 * Stored as raw text; the values named in the field comment are not checked here.
	 */
	public void setQxlx(String qxlx) {
		this.qxlx = qxlx;
	}

	public void setSfbx(String sfbx) {
		this.sfbx = sfbx;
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
	 * The phase is kept by reference; this class does not add itself to that phase's step list.
	 */
	public void setPhase(TaskPhaseDescriptor phase) {
		this.phase = phase;
	}

	public void setDescriptor(ITaskDescriptor descriptor) {
		this.descriptor = descriptor;
	}

}
