/*
 * Carries the data of one business record attached to a workflow: the table name and the two
 * column names that link a business table row to the business object and to the workflow instance,
 * the business and workflow ids, and unit, legal-representative, contact and task details. Each
 * value lives in a private field of this subclass, and every overridden getter and setter of
 * AbstractBusiness reads or writes its field directly, with no checks or conversion. Nothing is
 * set by default, so each string stays null until its setter is called.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.workflow.engine.AbstractBusiness;

/**
 * 流程业务对象类
 */
public class WorkflowBusiness extends AbstractBusiness {


	/** 业务表名 */
	private String tableName;

	/** 业务表与业务对象对应字段名 */
	private String businessColumn;

	/** 业务表与流程实例对应字段名 */
	private String workflowColumn;

	/** 业务编号*/
	private String businessId;

	/** 流程实例编号 */
	private String workflowId;

	/** 单位编码 */
	private String dwbh;

	/** 单位地址 */
	private String dwdz;

	/** 单位名称 */
	private String dwmc;

	/** 法人代表 */
	private String frdb;

	/** 法人电话 */
	private String frdh;

	/** 法人时间 */
	private String frsj;

	/** 法人邮箱 */
	private String fryx;

	/** 经办人 */
	private String jdb;

	/** 联系人 */
	private String lxr;

	/** 联系人电话 */
	private String lxrdh;

	/** 联系人时间 */
	private String lxrsj;

	/** 联系人邮箱 */
	private String lxryx;

	/** 任务描述 */
	private String rwms;

	/** 受理人 */
	private String slr;

	/** 行政区划 */
	private String xzqh;

	/** 业务编码 */
	private String ywbm;

	/** 邮政编码 */
	private String yzbm;

	/**
	 * The getters from here to getYzbm each return their field unchanged, so a null means the
	 * matching setter was never called or was given null.
	 */
	@Override
	public String getBusinessId() {
		return this.businessId;
	}

	@Override
	public String getDwbh() {
		return this.dwbh;
	}

	@Override
	public String getDwdz() {
		return this.dwdz;
	}

	@Override
	public String getDwmc() {
		return this.dwmc;
	}

	@Override
	public String getFrdb() {
		return this.frdb;
	}

	@Override
	public String getFrdh() {
		return this.frdh;
	}

	@Override
	public String getFrsj() {
		return this.frsj;
	}

	@Override
	public String getFryx() {
		return this.fryx;
	}

	@Override
	public String getJdb() {
		return this.jdb;
	}

	@Override
	public String getLxr() {
		return this.lxr;
	}

	@Override
	public String getLxrdh() {
		return this.lxrdh;
	}

	@Override
	public String getLxrsj() {
		return this.lxrsj;
	}

	@Override
	public String getLxryx() {
		return this.lxryx;
	}

	@Override
	public String getRwms() {
		return this.rwms;
	}

	@Override
	public String getSlr() {
		return this.slr;
	}

	@Override
	public String getWorkflowId() {
		return this.workflowId;
	}

	@Override
	public String getXzqh() {
		return this.xzqh;
	}

	@Override
	public String getYwbm() {
		return this.ywbm;
	}

	@Override
	public String getYzbm() {
		return this.yzbm;
	}

	/**
	 * The setters below store the argument as given; empty or null values are kept, not rejected.
	 */
	@Override
	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	@Override
	public void setDwbh(String dwbh) {
		this.dwbh = dwbh;
	}

	@Override
	public void setDwdz(String dwdz) {
		this.dwdz = dwdz;
	}

	@Override
	public void setDwmc(String dwmc) {
		this.dwmc = dwmc;
	}

	@Override
	public void setFrdb(String frdb) {
		this.frdb = frdb;
	}

	@Override
	public void setFrdh(String frdh) {
		this.frdh = frdh;
	}

	@Override
	public void setFrsj(String frsj) {
		this.frsj = frsj;
	}

	@Override
	public void setFryx(String fryx) {
		this.fryx = fryx;
	}

	@Override
	public void setJdb(String jdb) {
		this.jdb = jdb;
	}

	@Override
	public void setLxr(String lxr) {
		this.lxr = lxr;
	}

	@Override
	public void setLxrdh(String lxrdh) {
		this.lxrdh = lxrdh;
	}

	@Override
	public void setLxrsj(String lxrsj) {
		this.lxrsj = lxrsj;
	}

	@Override
	public void setLxryx(String lxryx) {
		this.lxryx = lxryx;
	}

	@Override
	public void setRwms(String rwms) {
		this.rwms = rwms;
	}

	@Override
	public void setSlr(String slr) {
		this.slr = slr;
	}

	/**
	 * The parameter is named workfloweId, but it is assigned to workflowId, the field that
	 * getWorkflowId returns.
	 */
	@Override
	public void setWorkflowId(String workfloweId) {
		this.workflowId = workfloweId;
	}

	@Override
	public void setXzqh(String xzqh) {
		this.xzqh = xzqh;
	}

	@Override
	public void setYwbm(String ywbm) {
		this.ywbm = ywbm;
	}

	@Override
	public void setYzbm(String yzbm) {
		this.yzbm = yzbm;
	}

	/**
	 * tableName, businessColumn and workflowColumn are only held here; per their field comments
	 * they name the business table and its columns for the business object and the workflow
	 * instance, and no SQL is built in this class.
	 */
	@Override
	public String getTableName() {
		return tableName;
	}

	@Override
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public String getBusinessColumn() {
		return businessColumn;
	}

	@Override
	public void setBusinessColumn(String businessColumn) {
		this.businessColumn = businessColumn;
	}

	@Override
	public String getWorkflowColumn() {
		return workflowColumn;
	}

	@Override
	public void setWorkflowColumn(String workflowColumn) {
		this.workflowColumn = workflowColumn;
	}
}
