/*
 * Holds one business record for the workflow engine as plain string properties, filling in every
 * accessor that AbstractBusiness declares, as each @Override shows. The engine reads and writes it
 * only through those getters and setters. Nothing here validates, trims or copies a value, so any
 * field may be null until its setter runs and holds whatever was last set. Besides the record
 * values it carries a table name and two column names, which sit beside businessId and workflowId
 * but are never checked against them here.
 */
package com.fenrito.platform.v3.workflow.definition;

import com.fenrito.platform.v3.workflow.engine.AbstractBusiness;

public class WorkflowBusiness extends AbstractBusiness {
	/**
	 * Together with businessColumn and workflowColumn, this names where the record is kept; it has
	 * no default, so getTableName returns null until setTableName is called.
	 */
	private String tableName;

	// 业务ID列
	private String businessColumn;
	
	// 业务流程ID列
	private String workflowColumn;

	/**
	 * businessId and workflowId are the two keys of the record; they are independent of the
	 * column-name fields above, and each is set only through its own setter.
	 */
	private String businessId;
	private String workflowId;

	private String dwbh; // 单位编号
	private String dwdz; // 单位地址
	private String dwmc; // 单位名称
	private String frdb; // 法人代表
	private String frdh; // 法人电话
	private String frsj; // 法人手机
	private String fryx; // 法人邮箱
	private String jdb; // 经度
	private String lxr; // 联系人姓名
	private String lxrdh; // 联系人电话
	private String lxrsj; // 联系人手机
	private String lxryx; // 联系人邮箱
	private String rwms; // 任务描述
	private String slr; // 受理人
	private String xzqh; // 行政区划
	private String ywbm; // 业务部门
	private String yzbm; // 邮政编码
	private String orgId;

	@Override
	public String getBusinessId() {
		return businessId;
	}

	@Override
	public String getDwbh() {
		return dwbh;
	}

	@Override
	public String getDwdz() {
		return dwdz;
	}

	@Override
	public String getDwmc() {
		return dwmc;
	}

	@Override
	public String getFrdb() {
		return frdb;
	}

	@Override
	public String getFrdh() {
		return frdh;
	}

	@Override
	public String getFrsj() {
		return frsj;
	}

	@Override
	public String getFryx() {
		return fryx;
	}

	@Override
	public String getJdb() {
		return jdb;
	}

	@Override
	public String getLxr() {
		return lxr;
	}

	@Override
	public String getLxrdh() {
		return lxrdh;
	}

	@Override
	public String getLxrsj() {
		return lxrsj;
	}

	@Override
	public String getLxryx() {
		return lxryx;
	}

	@Override
	public String getRwms() {
		return this.rwms;
	}

	@Override
	public String getSlr() {
		return slr;
	}

	@Override
	public String getWorkflowId() {
		return workflowId;
	}

	@Override
	public String getXzqh() {
		return xzqh;
	}

	@Override
	public String getYwbm() {
		return ywbm;
	}

	@Override
	public String getYzbm() {
		return yzbm;
	}

	@Override
	public String getOrgId() {
		return orgId;
	}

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
	 * The argument is stored in workflowId, so getWorkflowId returns exactly the last value passed
	 * here, null included.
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

	@Override
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	@Override
	public void setTableName(String tableName) {
		// Setting the table name does not reset or derive businessColumn or workflowColumn; each
		// of the three must be set on its own.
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
