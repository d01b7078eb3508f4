/*
 * Maps one row of T_WORKFLOW_BZZLCDY onto fourteen private fields, each with a getter and setter
 * that store and return the value unchanged. Four fields start with defaults: qdlczt "WAIT",
 * zlcyxzk "PROCESSED_ALL", yzhlczt "TRANSITION" and sfyx "0". A freshly built instance carries
 * these values until a setter replaces them. sfyx starts at "0" here, while the other definition
 * beans start it at "1".
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

@TableAnnotation(tableName = "T_WORKFLOW_BZZLCDY", key = "")
public class TWorkflowBzzlcdy {

	/**
	*@Fields bh : 编号
	*/
	private String bh;

	/**
	*@Fields bzbh : 步骤编号
	*/
	private String bzbh;

	/**
	*@Fields zlcbh : 子流程编号
	*/
	private String zlcbh;

	/**
	*@Fields qdlczt : 启动流程状态
	*/
	private String qdlczt = "WAIT";

	/**
	*@Fields zlcyxbz : 子流程运行表达式
	*/
	private String zlcyxbz;

	/**
	*@Fields zlcsfyxjs : 是否运行基于流程instance的js
	*/
	private String zlcsfyxjs;

	/**
	*@Fields zlcyxzk : 子流程运行状态
	*/
	private String zlcyxzk = "PROCESSED_ALL";

	/**
	*@Fields yzhlczt : 异步汇聚流程状态
	*/
	private String yzhlczt = "TRANSITION";

	/**
	*@Fields sfyx : 是否有效
	*/
	private String sfyx = "0";

	/**
	*@Fields cjsj : 创建时间
	*/
	private java.util.Date cjsj;

	/**
	*@Fields cjr : 创建人
	*/
	private String cjr;

	/**
	*@Fields xgsj : 修改时间
	*/
	private java.util.Date xgsj;

	/**
	*@Fields xgr : 修改人
	*/
	private String xgr;

	/**
	*@Fields orgid : 所属部门
	*/
	private String orgid;

	public void setBh(String bh) {
		this.bh = bh;
	}

	public String getBh() {
		return this.bh;
	}

	public void setBzbh(String bzbh) {
		this.bzbh = bzbh;
	}

	public String getBzbh() {
		return this.bzbh;
	}

	public void setZlcbh(String zlcbh) {
		this.zlcbh = zlcbh;
	}

	public String getZlcbh() {
		return this.zlcbh;
	}

	public void setQdlczt(String qdlczt) {
		// This setter replaces the "WAIT" default without any check. Passing null leaves the field
		// null.
		this.qdlczt = qdlczt;
	}

	public String getQdlczt() {
		return this.qdlczt;
	}

	public void setZlcyxbz(String zlcyxbz) {
		this.zlcyxbz = zlcyxbz;
	}

	public String getZlcyxbz() {
		return this.zlcyxbz;
	}

	public void setZlcsfyxjs(String zlcsfyxjs) {
		this.zlcsfyxjs = zlcsfyxjs;
	}

	public String getZlcsfyxjs() {
		return this.zlcsfyxjs;
	}

	public void setZlcyxzk(String zlcyxzk) {
		// This setter replaces the "PROCESSED_ALL" default without any check. Passing null leaves
		// the field null.
		this.zlcyxzk = zlcyxzk;
	}

	public String getZlcyxzk() {
		return this.zlcyxzk;
	}

	public void setYzhlczt(String yzhlczt) {
		// This setter replaces the "TRANSITION" default without any check. Passing null leaves the
		// field null.
		this.yzhlczt = yzhlczt;
	}

	public String getYzhlczt() {
		return this.yzhlczt;
	}

	public void setSfyx(String sfyx) {
		// This setter replaces the "0" default. A caller that needs "1" must set it explicitly,
		// because no constructor or other method changes it.
		this.sfyx = sfyx;
	}

	public String getSfyx() {
		return this.sfyx;
	}

	public void setCjsj(java.util.Date cjsj) {
		this.cjsj = cjsj;
	}

	public java.util.Date getCjsj() {
		return this.cjsj;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public String getCjr() {
		return this.cjr;
	}

	public void setXgsj(java.util.Date xgsj) {
		this.xgsj = xgsj;
	}

	public java.util.Date getXgsj() {
		return this.xgsj;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public String getXgr() {
		return this.xgr;
	}

	public void setOrgid(String orgid) {
		// orgid has no default and stays null until set here.
		this.orgid = orgid;
	}

	public String getOrgid() {
		return this.orgid;
	}

}
