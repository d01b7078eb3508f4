/*
 * Plain mutable data holder with no logic of its own: every field is private, starts null and is
 * written and read only through its matching setter and getter, which do no validation, defaulting
 * or copying.
 */
package com.fenrito.platform.workflow.definition.bean;

import java.util.Date;

/**
 * 环节缺省处理人的bean
 * 
 */
public class TWorkflowLcbzclry {
	private String bh;
	private String dybh;
	private String yhzbh;
	private String mrclr;
	/**
	 * pxh is a boxed Integer, so it stays null until set, and any code that unboxes it for
	 * ordering must check for null first.
	 */
	private Integer pxh;
	private String cjr;
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	private String yhzmc;
	private String yhmc;

	public void setBh(String bh) {
		this.bh = bh;
	}

	public String getBh() {
		return this.bh;
	}

	public void setDybh(String dybh) {
		this.dybh = dybh;
	}

	public String getDybh() {
		return this.dybh;
	}

	public void setYhzbh(String yhzbh) {
		this.yhzbh = yhzbh;
	}

	public String getYhzbh() {
		return this.yhzbh;
	}

	public void setMrclr(String mrclr) {
		this.mrclr = mrclr;
	}

	public String getMrclr() {
		return this.mrclr;
	}

	public void setPxh(Integer pxh) {
		this.pxh = pxh;
	}

	public Integer getPxh() {
		return this.pxh;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public String getCjr() {
		return this.cjr;
	}

	/**
	 * Stores the caller's Date object itself, not a copy, so later changes to that object show
	 * through getCjsj; the same holds for setXgsj.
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

	public String getYhmc() {
		return yhmc;
	}

	public void setYhmc(String yhmc) {
		this.yhmc = yhmc;
	}

	public String getYhzmc() {
		return yhzmc;
	}

	public void setYhzmc(String yhzmc) {
		this.yhzmc = yhzmc;
	}
}
