/*
 * Holds one record's values as a mutable bean whose TableAnnotation names table T_EMOP_QQJLB and
 * key TBBH, which tbbh holds. Every field is private, with a setter and getter that check nothing,
 * so all fields start null. Four fields are Date, two are Integer and the other ten are String.
 */
package com.fenrito.mobile.server.system.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

@TableAnnotation(tableName = "T_EMOP_QQJLB", key = "TBBH")
public class DataRequestLog {

	private String tbbh;

	public void setTbbh(String tbbh) {
		this.tbbh = tbbh;
	}

	public String getTbbh() {
		return this.tbbh;
	}

	private String dqyh;

	public void setDqyh(String dqyh) {
		this.dqyh = dqyh;
	}

	public String getDqyh() {
		return this.dqyh;
	}

	private String khdbh;

	public void setKhdbh(String khdbh) {
		this.khdbh = khdbh;
	}

	public String getKhdbh() {
		return this.khdbh;
	}

	private String sjh;

	public void setSjh(String sjh) {
		this.sjh = sjh;
	}

	public String getSjh() {
		return this.sjh;
	}

	private String fwmc;

	public void setFwmc(String fwmc) {
		this.fwmc = fwmc;
	}

	public String getFwmc() {
		return this.fwmc;
	}

	private String sjkmc;

	public void setSjkmc(String sjkmc) {
		this.sjkmc = sjkmc;
	}

	public String getSjkmc() {
		return this.sjkmc;
	}

	private String bm;

	public void setBm(String bm) {
		this.bm = bm;
	}

	public String getBm() {
		return this.bm;
	}

	private Date xysj;

	public void setXysj(Date xysj) {
		this.xysj = xysj;
	}

	public Date getXysj() {
		return this.xysj;
	}

	/**
	 * xydx is a boxed Integer, so it may be null; unboxing it into an int, as in int n =
	 * getXydx(), throws NullPointerException when it is unset, and the same holds for hssj.
	 */
	private Integer xydx;

	public void setXydx(Integer xydx) {
		this.xydx = xydx;
	}

	public Integer getXydx() {
		return this.xydx;
	}

	private Date cjsj;

	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}

	public Date getCjsj() {
		return this.cjsj;
	}

	private String cjr;

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public String getCjr() {
		return this.cjr;
	}

	private String xgr;

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public String getXgr() {
		return this.xgr;
	}

	private Date xgsj;

	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}

	public Date getXgsj() {
		return this.xgsj;
	}

	private String orgid;

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getOrgid() {
		return this.orgid;
	}

	private Integer hssj;
	public Integer getHssj() {
		return hssj;
	}

	public void setHssj(Integer hssj) {
		this.hssj = hssj;
	}

	private Date qqsj;

	public Date getQqsj() {
		return qqsj;
	}

	/**
	 * setQqsj stores the caller's Date object itself, not a copy, so changing that object later
	 * also changes what getQqsj returns; the other Date setters here behave the same way.
	 */
	public void setQqsj(Date qqsj) {
		this.qqsj = qqsj;
	}

}
