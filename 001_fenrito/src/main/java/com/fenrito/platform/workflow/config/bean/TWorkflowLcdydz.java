/*
 * Holds one row of T_WORKFLOW_LCDYDZ as a mutable bean keyed by dzbh, with a getter and setter for
 * each field and no other logic. dzlx starts as "URL", sfyx as "1", and sfzd and sfyxsjcl as "0",
 * so a new bean carries these values until a setter replaces them. Every other field starts null,
 * and values pass through the accessors unchanged.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

@TableAnnotation(tableName = "T_WORKFLOW_LCDYDZ", key = "DZBH")
public class TWorkflowLcdydz {
	private String dzbh;
	private String lcbh;
	private String dzmc;
	private String dzms;
	/**
	 * This is the only default in this bean that is not "0" or "1". setDzlx overwrites it with
	 * whatever is passed, null included.
	 */
	private String dzlx = "URL";
	private String dzlj;
	private String sfyx = "1";
	private String sfzd = "0";
	private String bz;
	private String cjr;
	/**
	 * cjsj and xgsj store the caller's Date object itself, so mutating that Date later also
	 * changes the value held here.
	 */
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	private String sfyxsjcl = "0";
	/**
	 * This is a boxed Integer, so an unset dzdm reads back as null rather than zero, and callers
	 * must check before unboxing.
	 */
	private Integer dzdm;
	
	public void setDzbh(String value) {
		this.dzbh = value;
	}


	public String getDzbh() {
		return this.dzbh;
	}

	public void setLcbh(String value) {
		this.lcbh = value;
	}


	public String getLcbh() {
		return this.lcbh;
	}

	public void setDzmc(String value) {
		this.dzmc = value;
	}


	public String getDzmc() {
		return this.dzmc;
	}

	public void setDzms(String value) {
		this.dzms = value;
	}


	public String getDzms() {
		return this.dzms;
	}

	public void setDzlx(String value) {
		this.dzlx = value;
	}


	public String getDzlx() {
		return this.dzlx;
	}

	public void setDzlj(String value) {
		this.dzlj = value;
	}


	public String getDzlj() {
		return this.dzlj;
	}

	public void setBz(String value) {
		this.bz = value;
	}


	public String getBz() {
		return this.bz;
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

	public String getSfyx() {
		return sfyx;
	}

	public void setSfyx(String sfyx) {
		this.sfyx = sfyx;
	}

	public String getSfzd() {
		return sfzd;
	}

	public void setSfzd(String sfzd) {
		this.sfzd = sfzd;
	}

	public String getSfyxsjcl() {
		return sfyxsjcl;
	}

	public void setSfyxsjcl(String sfyxsjcl) {
		this.sfyxsjcl = sfyxsjcl;
	}

	public Integer getDzdm() {
		return dzdm;
	}

	public void setDzdm(Integer dzdm) {
		this.dzdm = dzdm;
	}
	
}
