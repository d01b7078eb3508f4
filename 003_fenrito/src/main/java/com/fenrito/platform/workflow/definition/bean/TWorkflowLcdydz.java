/*
 * Mutable data holder with no logic beyond getters and setters. A fresh object has dzlx "URL",
 * sfyx "1", sfzd "0" and sfyxsjcl "0"; every other field, including the Integer dzdm, starts null.
 * Setters store values as given without validation or copying.
 */
package com.fenrito.platform.workflow.definition.bean;

import java.util.Date;

/**
 * 流程对应的定制信息bean
 *
 */
public class TWorkflowLcdydz {
	/** 对照编号 */
	private String dzbh;
	/** 流程编号 */
	private String lcbh;
	/** 定制名称 */
	private String dzmc;
	/** 定制描述 */
	private String dzms;
	/** 定制类型 */
	private String dzlx = "URL";
	/** 定制路径 */
	private String dzlj;
	/** 是否有效 */
	private String sfyx = "1";
	/** 是否众定制 */
	private String sfzd = "0";
	/** 备注 */
	private String bz;
	/** 创建人 */
	private String cjr;
	/** 创建时间 */
	private java.util.Date cjsj;
	/** 修改人 */
	private String xgr;
	/** 修改时间 */
	private java.util.Date xgsj;
	/** 是否有效计时处理 */
	private String sfyxsjcl = "0";
	/**
	 * 定制代码
	 */
	private Integer dzdm;

	public void setDzbh(String dzbh) {
		this.dzbh = dzbh;
	}

	public String getDzbh() {
		return this.dzbh;
	}

	public void setLcbh(String lcbh) {
		this.lcbh = lcbh;
	}

	public String getLcbh() {
		return this.lcbh;
	}

	public void setDzmc(String dzmc) {
		this.dzmc = dzmc;
	}

	public String getDzmc() {
		return this.dzmc;
	}

	public void setDzms(String dzms) {
		this.dzms = dzms;
	}

	public String getDzms() {
		return this.dzms;
	}

	/**
	 * Replaces the "URL" default with any String, including null; the value is not checked against
	 * any fixed set.
	 */
	public void setDzlx(String dzlx) {
		this.dzlx = dzlx;
	}

	public String getDzlx() {
		return this.dzlx;
	}

	public void setDzlj(String dzlj) {
		this.dzlj = dzlj;
	}

	public String getDzlj() {
		return this.dzlj;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	public String getBz() {
		return this.bz;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public String getCjr() {
		return this.cjr;
	}

	/**
	 * The Date is stored by reference, so changes the caller later makes to the same object show
	 * through getCjsj; setXgsj works the same way.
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


    /**
     * Returns "1" on a freshly constructed object until setSfyx is called.
     */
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

	/**
	 * dzdm is a boxed Integer that stays null unless set, so unboxing it without a check throws a
	 * NullPointerException.
	 */
	public void setDzdm(Integer dzdm) {
		this.dzdm = dzdm;
	}

}
