/*
 * Plain mutable holder of ten values (seven strings, one Integer and two Dates), each read and
 * written through its own getter and setter with no checks or conversion, so nothing is computed
 * and no call order is needed.
 */
package com.fenrito.platform.workflow.definition.bean;

import java.util.Date;

public class TWorkflowSysYhz {
	private String bh;
	private String yhzmc;
	private String yhzms;
	private Integer pxh;
	/**
	 * Starts as "1" rather than null, so a new instance reports "1" before setSfyx is ever called;
	 * setSfyx(null) still clears it.
	 */
	private String sfyx="1";
	private String bz;
	private String cjr;
	/**
	 * The Date setters keep the caller's object itself, so changing that Date afterwards also
	 * changes what getCjsj and getXgsj return.
	 */
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	public void setBh(String bh) {
		this.bh = bh;
	}
	public String getBh() {
		return bh;
	}
	public void setYhzmc(String yhzmc) {
		this.yhzmc = yhzmc;
	}
	public String getYhzmc() {
		return yhzmc;
	}
	public void setYhzms(String yhzms) {
		this.yhzms = yhzms;
	}
	public String getYhzms() {
		return yhzms;
	}
	public void setPxh(Integer pxh) {
		this.pxh = pxh;
	}
	public Integer getPxh() {
		return pxh;
	}
	public void setSfyx(String sfyx) {
		this.sfyx = sfyx;
	}
	public String getSfyx() {
		return sfyx;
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
