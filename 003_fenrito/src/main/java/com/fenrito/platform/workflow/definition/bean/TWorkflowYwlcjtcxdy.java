/*
 * Mutable holder of eight values (five strings, one Integer and two Dates), each with one setter
 * and one getter that store and return it unchanged. No field has a default, so every getter
 * returns null on a new instance.
 */
package com.fenrito.platform.workflow.definition.bean;

import java.util.Date;

public class TWorkflowYwlcjtcxdy {
	private String bh;
	private String lcxh;
	private String jtcxbh;
	/**
	 * Boxed Integer, so callers unboxing it to int must check for null first.
	 */
	private Integer pxh;
	private String cjr;
	/**
	 * Dates are held by reference, so a caller mutating the Date it passed in changes what the
	 * getter returns.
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
	public void setLcxh(String lcxh) {
		this.lcxh = lcxh;
	}
	public String getLcxh() {
		return lcxh;
	}
	public void setJtcxbh(String jtcxbh) {
		this.jtcxbh = jtcxbh;
	}
	public String getJtcxbh() {
		return jtcxbh;
	}
	public void setPxh(Integer pxh) {
		this.pxh = pxh;
	}
	public Integer getPxh() {
		return pxh;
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
