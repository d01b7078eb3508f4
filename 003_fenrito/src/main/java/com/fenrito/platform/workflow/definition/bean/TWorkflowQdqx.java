/*
 * Plain mutable data holder: all eight fields start null, and each setter and getter stores or
 * returns its value unchanged, with no validation or copying.
 */
package com.fenrito.platform.workflow.definition.bean;

import java.util.Date;

/**
 * 流程权限bean
 * 
 * 
 */
public class TWorkflowQdqx {
	private String bh;
	private String lcbh;
	private String yhzbh;
	/**
	 * A boxed Integer, so it stays null until set and must be checked before unboxing.
	 */
	private Integer pxh;
	private String cjr;
	private Date cjsj;
	private String xgr;
	private Date xgsj;

	public void setBh(String bh) {
		this.bh = bh;
	}

	public String getBh() {
		return this.bh;
	}

	public void setLcbh(String lcbh) {
		this.lcbh = lcbh;
	}

	public String getLcbh() {
		return this.lcbh;
	}

	public void setYhzbh(String yhzbh) {
		this.yhzbh = yhzbh;
	}

	public String getYhzbh() {
		return this.yhzbh;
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
