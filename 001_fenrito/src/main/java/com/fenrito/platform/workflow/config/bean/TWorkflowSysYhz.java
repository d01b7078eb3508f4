/*
 * Holds one row of T_WORKFLOW_SYS_YHZ as a mutable bean keyed by bh, with a getter and setter for
 * each of its ten fields and no other logic. sfyx starts as "1" and every other field starts null,
 * so a new bean carries only that one value before any setter runs.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

@TableAnnotation(tableName = "T_WORKFLOW_SYS_YHZ", key = "BH")
public class TWorkflowSysYhz {
	private String bh;
	private String yhzmc;
	private String yhzms;
	/**
	 * This is a boxed Integer, so an unset pxh reads back as null rather than zero.
	 */
	private Integer pxh;
	/**
	 * setSfyx overwrites this default with any String, null included, because no setter here
	 * validates its input.
	 */
	private String sfyx = "1";
	private String bz;
	private String cjr;
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	
	public void setBh(String value) {
		this.bh = value;
	}


	public String getBh() {
		return this.bh;
	}

	public void setYhzmc(String value) {
		this.yhzmc = value;
	}


	public String getYhzmc() {
		return this.yhzmc;
	}

	public void setYhzms(String value) {
		this.yhzms = value;
	}


	public String getYhzms() {
		return this.yhzms;
	}

	public void setPxh(Integer value) {
		this.pxh = value;
	}


	public Integer getPxh() {
		return this.pxh;
	}

	public void setSfyx(String value) {
		this.sfyx = value;
	}


	public String getSfyx() {
		return this.sfyx;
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

}
