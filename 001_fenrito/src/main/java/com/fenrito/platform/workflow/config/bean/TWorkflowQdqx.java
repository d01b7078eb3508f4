/*
 * Holds one row of T_WORKFLOW_QDQX as a mutable bean keyed by bh, pairing an lcbh value with a
 * yhzbh value and a pxh number. Every field starts null, and the getters and setters pass values
 * through unchanged.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

@TableAnnotation(tableName = "T_WORKFLOW_QDQX", key = "BH")
public class TWorkflowQdqx {
	private String bh;
	private String lcbh;
	private String yhzbh;
	/**
	 * This is a boxed Integer, so an unset pxh is null, and code that compares or unboxes it needs
	 * a null check.
	 */
	private Integer pxh;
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

	public void setLcbh(String value) {
		this.lcbh = value;
	}


	public String getLcbh() {
		return this.lcbh;
	}

	public void setYhzbh(String value) {
		this.yhzbh = value;
	}


	public String getYhzbh() {
		return this.yhzbh;
	}

	public void setPxh(Integer value) {
		this.pxh = value;
	}


	public Integer getPxh() {
		return this.pxh;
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
