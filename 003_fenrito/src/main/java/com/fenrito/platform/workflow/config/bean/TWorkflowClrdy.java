/*
 * Holds one row of the T_WORKFLOW_CLRDY table; the TableAnnotation on the class names that table
 * with DYBH as its key. All state sits in private fields behind plain getters and setters that do
 * no validation, so whatever string a caller passes, null included, is stored as is. Five fields
 * start with fixed strings: clrxzfs "Organization", sfzyxbbmcl "GROUPS_ALL", cllx "SINGLE_MASTER",
 * bxcllx "MULTI_MASTER" and sjqx "DATALIMIT_ALL". An instance whose setters are never called
 * therefore carries these values rather than null.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * 流程角色定义表
 * 
 */
@TableAnnotation(tableName="T_WORKFLOW_CLRDY",key="DYBH")
public class TWorkflowClrdy {
	/**
	 * 角色定义编号
	 */
	private String dybh;
	/**
	 * 处理人性质：个人、岗位、场景、公共数据选取   Person/Position/Scene/Data，默认为Organization
	 */
	private String clrxzfs = "Organization";
	/**
	 * 是否在岗位部门内处理：GROUPS_ALL，GROUPS_USERS，GROUPS_UNDER
	 */
	private String sfzyxbbmcl="GROUPS_ALL";
	/**
	 * 处理类型：单人或者多人单主
	 */
	private String cllx = "SINGLE_MASTER";
	/**
	 * 选择岗位基本编号
	 */
	private String jbbh = null;
	/**
	 * 是否自组织结构定义
	 */
	private String zzjgxzdy=null;
	/**
	 * 多人处理条件
	 */
	private String bxcllx = "MULTI_MASTER";
	/**
	 * 处理角色定义表达式，如B9D05EE3-E6E5-4C10-9D8E-A5FCAC71A9CB_560D9F94-D1F6-4D95-BFC9-ED6E9121BA52。
	 * 编辑时参数为部门编号，最终转换为选择的具体岗位ID，来控制节点审核人。
	 */
	private String bbmdy;
	
	/**
	 * 部门定义参数（表单取哪个输入框的内容作为查询的参数，多个参数用英文逗号分隔）,
	 * 如：sys_lastChoseUnit（系统参数：上一次选择的单位）
	 */
	private String bbmdycs;
	
	/**
	 * 数据权限：DATALIMIT_ALL，DATALIMIT_WORK，DATALIMIT_BELONG
	 */
	private String sjqx = "DATALIMIT_ALL";
	
	public void setDybh(String dybh) {
		this.dybh = dybh;
	}
	public String getDybh() {
		return dybh;
	}
	/**
	 * Replaces the "Organization" default; passing null leaves the field null rather than
	 * restoring the default.
	 */
	public void setClrxzfs(String clrxzfs) {
		this.clrxzfs = clrxzfs;
	}
	public String getClrxzfs() {
		return clrxzfs;
	}
	public void setSfzyxbbmcl(String sfzyxbbmcl) {
		this.sfzyxbbmcl = sfzyxbbmcl;
	}
	public String getSfzyxbbmcl() {
		return sfzyxbbmcl;
	}
	/**
	 * Replaces the "SINGLE_MASTER" default; nothing ties this value to bxcllx, which keeps its own
	 * "MULTI_MASTER" default.
	 */
	public void setCllx(String cllx) {
		this.cllx = cllx;
	}
	public String getCllx() {
		return cllx;
	}
	
	/**
	 * These four fields have no initializer, so they stay null until set; the same four recur in
	 * TWorkflowLcblb, TWorkflowLcbldy, TWorkflowLcbzclry and TWorkflowLcbzdy.
	 */
	private String cjr;
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	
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
	public String getCsmc() {
		return csmc;
	}
	public void setCsmc(String csmc) {
		this.csmc = csmc;
	}
	/**
	 * Declared after its accessors, which Java allows; it has no default, so getCsmc returns null
	 * until setCsmc is called.
	 */
	private String csmc;
	public String getBxcllx() {
		return bxcllx;
	}
	public void setBxcllx(String bxcllx) {
		this.bxcllx = bxcllx;
	}
	public String getJbbh() {
		return jbbh;
	}
	/**
	 * jbbh and zzjgxzdy are explicitly initialized to null, unlike the string-defaulted fields
	 * declared above them.
	 */
	public void setJbbh(String jbbh) {
		this.jbbh = jbbh;
	}
	public String getZzjgxzdy() {
		return zzjgxzdy;
	}
	public void setZzjgxzdy(String zzjgxzdy) {
		this.zzjgxzdy = zzjgxzdy;
	}
	public String getBbmdy() {
		return bbmdy;
	}
	public void setBbmdy(String bbmdy) {
		this.bbmdy = bbmdy;
	}
	public String getBbmdycs() {
		return this.bbmdycs;
	}
	public void setBbmdycs(String bbmdycs) {
		this.bbmdycs = bbmdycs;
	}
	public String getSjqx() {
		return sjqx;
	}
	/**
	 * Replaces the "DATALIMIT_ALL" default with any string, null included.
	 */
	public void setSjqx(String sjqx) {
		this.sjqx = sjqx;
	}
	
	
	
}
