/*
 * Holds one row of T_WORKFLOW_LCSTZB as a mutable bean keyed by bh, with a getter and setter for
 * each field and no other logic. It carries both an lcdybh and a bzbh, and bzbh shares its name
 * with the key field of TWorkflowLcbzdy. All fields start null, and xzb, yzb, gd and kd are
 * Strings that the bean neither parses nor checks.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

@TableAnnotation(tableName = "T_WORKFLOW_LCSTZB", key = "BH")
public class TWorkflowLcstzb {
	private String bh;
	private String lcdybh;
	private String bzbh;
	/**
	 * This field, like yzb, gd and kd, is stored as a String. Null or any text passes through
	 * unchanged, so code that reads these values as numbers has to handle both cases itself.
	 */
	private String xzb;
	private String yzb;
	private String gd;
	private String kd;
	private String zsys;
	private String wbys;
	private String xz;
	private String qtsx;
	/**
	 * The Date fields keep the caller's object rather than a copy, so outside changes to that Date
	 * show through getCjsj and getXgsj.
	 */
	private Date cjsj;
	private String cjr;
	private Date xgsj;
	private String xgr;
	
	public void setBh(String value) {
		this.bh = value;
	}


	public String getBh() {
		return this.bh;
	}

	public void setLcdybh(String value) {
		this.lcdybh = value;
	}


	public String getLcdybh() {
		return this.lcdybh;
	}

	public void setBzbh(String value) {
		this.bzbh = value;
	}


	public String getBzbh() {
		return this.bzbh;
	}

	public void setXzb(String value) {
		this.xzb = value;
	}


	public String getXzb() {
		return this.xzb;
	}

	public void setYzb(String value) {
		this.yzb = value;
	}


	public String getYzb() {
		return this.yzb;
	}

	public void setGd(String value) {
		this.gd = value;
	}


	public String getGd() {
		return this.gd;
	}

	public void setKd(String value) {
		this.kd = value;
	}


	public String getKd() {
		return this.kd;
	}

	public void setZsys(String value) {
		this.zsys = value;
	}


	public String getZsys() {
		return this.zsys;
	}

	public void setWbys(String value) {
		this.wbys = value;
	}


	public String getWbys() {
		return this.wbys;
	}

	public void setXz(String value) {
		this.xz = value;
	}


	public String getXz() {
		return this.xz;
	}

	public void setQtsx(String value) {
		this.qtsx = value;
	}


	public String getQtsx() {
		return this.qtsx;
	}

	public void setCjsj(Date value) {
		this.cjsj = value;
	}


	public Date getCjsj() {
		return this.cjsj;
	}

	public void setCjr(String value) {
		this.cjr = value;
	}


	public String getCjr() {
		return this.cjr;
	}

	public void setXgsj(Date value) {
		this.xgsj = value;
	}


	public Date getXgsj() {
		return this.xgsj;
	}

	public void setXgr(String value) {
		this.xgr = value;
	}


	public String getXgr() {
		return this.xgr;
	}

}
