/*
 * Holds one row of T_WORKFLOW_LCJTCX as a mutable bean keyed by jtcxbh, with a getter and setter
 * for each of its nine fields. No field has a default, so every value is null until its setter
 * runs, and nothing is validated or converted on the way in or out.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

@TableAnnotation(tableName = "T_WORKFLOW_LCJTCX", key = "JTCXBH")
public class TWorkflowLcjtcx {
	private String jtcxbh;
	private String jtcxmc;
	private String pyjx;
	private String bz;
	private String sxl;
	private String cjr;
	/**
	 * cjsj and xgsj store the Date reference they are given, so a caller that mutates that Date
	 * later also changes this bean's value.
	 */
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	
	public void setJtcxbh(String value) {
		this.jtcxbh = value;
	}


	public String getJtcxbh() {
		return this.jtcxbh;
	}

	public void setJtcxmc(String value) {
		this.jtcxmc = value;
	}


	public String getJtcxmc() {
		return this.jtcxmc;
	}

	public void setPyjx(String value) {
		this.pyjx = value;
	}


	public String getPyjx() {
		return this.pyjx;
	}

	public void setBz(String value) {
		this.bz = value;
	}


	public String getBz() {
		return this.bz;
	}

	public void setSxl(String value) {
		this.sxl = value;
	}


	public String getSxl() {
		return this.sxl;
	}

	public void setCjr(String value) {
		this.cjr = value;
	}


	public String getCjr() {
		return this.cjr;
	}

	public void setCjsj(Date value) {
		this.cjsj = value;
	}


	public Date getCjsj() {
		return this.cjsj;
	}

	public void setXgr(String value) {
		this.xgr = value;
	}


	public String getXgr() {
		return this.xgr;
	}

	public void setXgsj(Date value) {
		this.xgsj = value;
	}


	public Date getXgsj() {
		return this.xgsj;
	}

}
