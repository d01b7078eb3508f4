/*
 * Holds one row of T_WORKFLOW_LCBLDY, keyed on BLDYBH by the TableAnnotation, and ties a named
 * field definition to a workflow through lcdybh. Every method is a plain getter or setter, with no
 * defaults and no checks.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * 流程表单域定义
 * 
 */
@TableAnnotation(tableName="T_WORKFLOW_LCBLDY",key="BLDYBH")
public class TWorkflowLcbldy {
	/**
	 * 表单定义编号
	 */
	private String bldybh;
	/**
	 * 流程定义编号
	 */
	private String lcdybh;
	/**
	 * 表单域名称
	 * 为了保证表单域名称在程序中唯一，设置为必填
	 */
	private String blm;
	/**
	 * 表单域描述：新增表单域时，下拉自动显示，选择后默认填充表单域描述。
	 */
	private String blms;
	/**
	 * 数据类型
	 */
	private String sjlx;
	/**
	 * 备注
	 */
	private String bz;
	
	
	/**
	 * Four fields with no initializer, null until set, matching the same four in the other beans
	 * of this package.
	 */
	private String cjr;
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	
	public void setBldybh(String bldybh) {
		this.bldybh = bldybh;
	}
	public String getBldybh() {
		return bldybh;
	}
	public void setLcdybh(String lcdybh) {
		this.lcdybh = lcdybh;
	}
	public String getLcdybh() {
		return lcdybh;
	}
	/**
	 * Stores any value, null or a name already in use included; this class makes no check of its
	 * own on blm.
	 */
	public void setBlm(String blm) {
		this.blm = blm;
	}
	public String getBlm() {
		return blm;
	}
	public void setBlms(String blms) {
		this.blms = blms;
	}
	public String getBlms() {
		return blms;
	}
	public void setSjlx(String sjlx) {
		this.sjlx = sjlx;
	}
	public String getSjlx() {
		return sjlx;
	}
	public void setBz(String bz) {
		this.bz = bz;
	}
	public String getBz() {
		return bz;
	}
	public void setCjr(String cjr) {
		this.cjr = cjr;
	}
	public String getCjr() {
		return cjr;
	}
	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}
	public Date getCjsj() {
		return cjsj;
	}
	public void setXgr(String xgr) {
		this.xgr = xgr;
	}
	public String getXgr() {
		return xgr;
	}
	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}
	public Date getXgsj() {
		return xgsj;
	}
	
	
	
}
