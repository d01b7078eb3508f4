/*
 * Plain mutable data holder: all nine fields start null and pass unchanged through their setters
 * and getters, with no validation, defaults or derived values.
 */
package com.fenrito.platform.workflow.definition.bean;

import java.util.Date;

/**
 * 流程即调查斜线字典实体类
 * 
 * 
 */
public class TWorkflowLcjtcx {
	private String jtcxbh;
	private String jtcxmc;
	private String pyjx;
	private String bz;
	private String sxl;
	private String cjr;
	private Date cjsj;
	private String xgr;
	private Date xgsj;

	public void setJtcxbh(String jtcxbh) {
		this.jtcxbh = jtcxbh;
	}

	public String getJtcxbh() {
		return this.jtcxbh;
	}

	public void setJtcxmc(String jtcxmc) {
		this.jtcxmc = jtcxmc;
	}

	public String getJtcxmc() {
		return this.jtcxmc;
	}

	public void setPyjx(String pyjx) {
		this.pyjx = pyjx;
	}

	public String getPyjx() {
		return this.pyjx;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	public String getBz() {
		return this.bz;
	}

	public void setSxl(String sxl) {
		this.sxl = sxl;
	}

	public String getSxl() {
		return this.sxl;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public String getCjr() {
		return this.cjr;
	}

	/**
	 * Keeps the caller's Date object, not a copy, so later changes to it are visible through
	 * getCjsj; setXgsj behaves the same.
	 */
	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}

	public Date getCjsj() {
		return this.cjsj;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public String getXgr() {
		return this.xgr;
	}

	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}

	public Date getXgsj() {
		return this.xgsj;
	}

}
