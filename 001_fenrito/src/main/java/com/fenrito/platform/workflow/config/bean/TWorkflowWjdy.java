/*
 * Plain bean with one private field per column and a getter and setter pair for each, eleven
 * fields in all, storing values as given. cjsj and xgsj hold Date values; the other nine are
 * strings, so flag columns such as sfkybj, sfbd and sfbxsc get no type or value check here.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * Maps one row of T_WORKFLOW_FJDY (workflow attachment definition), keyed by BH.
 */
@TableAnnotation(tableName = "T_WORKFLOW_FJDY", key = "BH")
public class TWorkflowWjdy {
	private String bh;
	private String lcbh;
	private String sfkybj;
	private String sfbd;
	private String sfbxsc;
	private String fjmc;
	private String fjlj;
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

	public void setLcbh(String value) {
		this.lcbh = value;
	}

	public String getLcbh() {
		return this.lcbh;
	}

	public void setSfkybj(String value) {
		this.sfkybj = value;
	}

	public String getSfkybj() {
		return this.sfkybj;
	}

	public void setSfbd(String value) {
		this.sfbd = value;
	}

	public String getSfbd() {
		return this.sfbd;
	}

	public void setSfbxsc(String value) {
		this.sfbxsc = value;
	}

	public String getSfbxsc() {
		return this.sfbxsc;
	}

	public void setFjmc(String value) {
		this.fjmc = value;
	}

	public String getFjmc() {
		return this.fjmc;
	}

	public void setFjlj(String value) {
		this.fjlj = value;
	}

	public String getFjlj() {
		return this.fjlj;
	}

	/**
	 * The Date is kept by reference, so later changes to the caller's Date object show up in this
	 * bean.
	 */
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

	/**
	 * Same as cjsj: the Date is stored by reference, not copied.
	 */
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
