/*
 * Mutable holder of thirty-three values: thirty strings, the Integer lcqx and two Dates, each with
 * a plain getter and setter and no checks. Three flag strings, sffw, sfyxzdylz and sfyzdzwcqk,
 * start as "0". Every other field starts null, sfyx included, which differs from the "1" default
 * of sfyx in TWorkflowSysYhz and TWorkflowYhz. Nothing is derived from another field, so values
 * can be set in any order and none is updated when another changes.
 */
package com.fenrito.platform.workflow.definition.bean;

import java.util.Date;

/**
 *业务流程定义实体类
 */
public class TWorkflowYwlcdy {
	private String lcbh;
	private String lcmc;
	private String ywlx;
	private String pyjx;
	/**
	 * The only numeric field, boxed so it can be null; unboxing an unset value to int throws
	 * NullPointerException.
	 */
	private Integer lcqx;
	private String qxdw;
	private String qdym;
	private String xrymlj;
	private String ywlrym;
	private String ywxxstmc;
	private String lcsxl;
	/**
	 * Defaults to "0"; together with sfyxzdylz and sfyzdzwcqk below, a fresh instance reads "0"
	 * from these getters until they are set.
	 */
	private String sffw="0";
	private String bz;
	private String orgid;
	private String cjr;
	/**
	 * The Date setters keep the caller's object rather than a copy, so later changes to that Date
	 * show through getCjsj and getXgsj.
	 */
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	private String ssbm;
	private String ssbmmc;
	private String sjywnrym;
	private String sjjksxl;
	/**
	 * Has no default here, so getSfyx returns null until it is set, and code reading it must
	 * handle null as well as the set values.
	 */
	private String sfyx;
	/**
	 * Like sffw, these two start as "0"; setting them to null removes that default.
	 */
	private String sfyxzdylz="0";
	private String sfyzdzwcqk="0";
	private String tqtxfs;
	private String cstxfs;
	private String xstplj;
	/**
	 * These three type strings have no allowed values enforced here, so whatever text is set is
	 * returned unchanged.
	 */
	private String qdymlx;    //启动页面类型
	private String ywnrymlx; //业务内容页面类型
	private String xrymlx;      //详情页面类型
	private String ssxt;         //所属系统
	private String lcmk;         //所属模块
	public void setLcbh(String lcbh) {
		this.lcbh = lcbh;
	}
	public String getLcbh() {
		return lcbh;
	}
	public void setLcmc(String lcmc) {
		this.lcmc = lcmc;
	}
	public String getLcmc() {
		return lcmc;
	}
	public void setYwlx(String ywlx) {
		this.ywlx = ywlx;
	}
	public String getYwlx() {
		return ywlx;
	}
	public void setPyjx(String pyjx) {
		this.pyjx = pyjx;
	}
	public String getPyjx() {
		return pyjx;
	}
	public void setLcqx(Integer lcqx) {
		this.lcqx = lcqx;
	}
	public Integer getLcqx() {
		return lcqx;
	}
	public void setQxdw(String qxdw) {
		this.qxdw = qxdw;
	}
	public String getQxdw() {
		return qxdw;
	}
	public void setXrymlj(String xrymlj) {
		this.xrymlj = xrymlj;
	}
	public String getXrymlj() {
		return xrymlj;
	}
	public void setYwlrym(String ywlrym) {
		this.ywlrym = ywlrym;
	}
	public String getYwlrym() {
		return ywlrym;
	}
	public void setYwxxstmc(String ywxxstmc) {
		this.ywxxstmc = ywxxstmc;
	}
	public String getYwxxstmc() {
		return ywxxstmc;
	}
	public void setLcsxl(String lcsxl) {
		this.lcsxl = lcsxl;
	}
	public String getLcsxl() {
		return lcsxl;
	}
	public void setBz(String bz) {
		this.bz = bz;
	}
	public String getBz() {
		return bz;
	}
	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}
	public String getOrgid() {
		return orgid;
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
	/**
	 * From here on the accessors are not in field order, but each still maps one-to-one to the
	 * field of the same name.
	 */
	public String getQdym() {
		return qdym;
	}
	public void setQdym(String qdym) {
		this.qdym = qdym;
	}
	public String getSffw() {
		return sffw;
	}
	public void setSffw(String sffw) {
		this.sffw = sffw;
	}
	public String getSsbm() {
		return ssbm;
	}
	public void setSsbm(String ssbm) {
		this.ssbm = ssbm;
	}
	public String getSsbmmc() {
		return ssbmmc;
	}
	public void setSsbmmc(String ssbmmc) {
		this.ssbmmc = ssbmmc;
	}
	public String getSjywnrym() {
		return sjywnrym;
	}
	public void setSjywnrym(String sjywnrym) {
		this.sjywnrym = sjywnrym;
	}
	
	public String getSfyx() {
		return sfyx;
	}
	public void setSfyx(String sfyx) {
		this.sfyx = sfyx;
	}
	public String getSjjksxl() {
		return sjjksxl;
	}
	public void setSjjksxl(String sjjksxl) {
		this.sjjksxl = sjjksxl;
	}
	
	public String getSfyxzdylz() {
		return sfyxzdylz;
	}
	public void setSfyxzdylz(String sfyxzdylz) {
		this.sfyxzdylz = sfyxzdylz;
	}
	public String getSfyzdzwcqk() {
		return sfyzdzwcqk;
	}
	public void setSfyzdzwcqk(String sfyzdzwcqk) {
		this.sfyzdzwcqk = sfyzdzwcqk;
	}
	public String getTqtxfs() {
		return tqtxfs;
	}
	public void setTqtxfs(String tqtxfs) {
		this.tqtxfs = tqtxfs;
	}
	public String getCstxfs() {
		return cstxfs;
	}
	public void setCstxfs(String cstxfs) {
		this.cstxfs = cstxfs;
	}
	public String getXstplj() {
		return xstplj;
	}
	public void setXstplj(String xstplj) {
		this.xstplj = xstplj;
	}
	public String getQdymlx() {
		return qdymlx;
	}
	public void setQdymlx(String qdymlx) {
		this.qdymlx = qdymlx;
	}
	public String getYwnrymlx() {
		return ywnrymlx;
	}
	public void setYwnrymlx(String ywnrymlx) {
		this.ywnrymlx = ywnrymlx;
	}
	public String getXrymlx() {
		return xrymlx;
	}
	public void setXrymlx(String xrymlx) {
		this.xrymlx = xrymlx;
	}
	public String getSsxt() {
		return ssxt;
	}
	public void setSsxt(String ssxt) {
		this.ssxt = ssxt;
	}
	public String getLcmk() {
		return lcmk;
	}
	public void setLcmk(String lcmk) {
		this.lcmk = lcmk;
	}
}
