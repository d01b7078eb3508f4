/*
 * Mutable holder of nineteen values: fifteen strings, two Float numbers each stored beside a
 * separate unit string, and two Dates. Every field has one getter and one setter that store and
 * return the value as given. No field is checked against another, and no number is converted by
 * its unit, so a number and its unit agree only if callers set both. Three flag strings default to
 * "0", and every other field starts null.
 */
package com.fenrito.platform.workflow.definition.bean;

import java.util.Date;

/** 
 * 工作流通知策略实体类
 */
public class TWorkflowTzcl {
	private String dybh;
	/**
	 * These three flags start as "0", not null, so an instance that never had them set still
	 * yields "0" from each getter.
	 */
	private String sfdxtz="0";
	private String sfyjtz="0";
	private String sfmqtz="0";
	private String tznr;
	private String bz;
	private String cjr;
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	private String bzbh;
	/**
	 * Unlike the three flags above, sftz and sftzType have no default and read as null until set.
	 */
	private String sftz;
	private String sftzType;
	/**
	 * Boxed Float, so it can be null; unboxing an unset value to float throws
	 * NullPointerException, and a Float keeps only about seven significant digits.
	 */
	private Float cssj;             //催收间隔时长
	/**
	 * Kept apart from cssj; nothing here scales cssj by this unit, so changing one without the
	 * other leaves them out of step.
	 */
	private String cssjdw;      //催收间隔时长单位
	private Float tzsj;             //间隔时长
	private String tzsjdw;      //时长单位
	private String tzr;             //短信/邮件通知 人/岗位
	/**
	 * Stored as a plain string with no check against the values listed, so any other text is kept
	 * and returned unchanged.
	 */
	private String tzrlx;            //短信/邮件通知 选择的组织单位类型:org 部门;org-position 岗位;sys-org-yhz 用户组
	public void setDybh(String dybh) {
		this.dybh = dybh;
	}
	public String getDybh() {
		return dybh;
	}
	public void setSfdxtz(String sfdxtz) {
		this.sfdxtz = sfdxtz;
	}
	public String getSfdxtz() {
		return sfdxtz;
	}
	public void setSfyjtz(String sfyjtz) {
		this.sfyjtz = sfyjtz;
	}
	public String getSfyjtz() {
		return sfyjtz;
	}
	public void setSfmqtz(String sfmqtz) {
		this.sfmqtz = sfmqtz;
	}
	public String getSfmqtz() {
		return sfmqtz;
	}
	public void setTznr(String tznr) {
		this.tznr = tznr;
	}
	public String getTznr() {
		return tznr;
	}
	public void setBz(String bz) {
		this.bz = bz;
	}
	public String getBz() {
		return bz;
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
	public String getBzbh() {
		return bzbh;
	}
	public void setBzbh(String bzbh) {
		this.bzbh = bzbh;
	}
	public String getSftz() {
		return sftz;
	}
	public void setSftz(String sftz) {
		this.sftz = sftz;
	}
	public Float getCssj() {
		return cssj;
	}
	public void setCssj(Float cssj) {
		this.cssj = cssj;
	}
	public String getCssjdw() {
		return cssjdw;
	}
	public void setCssjdw(String cssjdw) {
		this.cssjdw = cssjdw;
	}
	public String getSftzType() {
		return sftzType;
	}
	public void setSftzType(String sftzType) {
		this.sftzType = sftzType;
	}
	public Float getTzsj() {
		return tzsj;
	}
	public void setTzsj(Float tzsj) {
		this.tzsj = tzsj;
	}
	public String getTzsjdw() {
		return tzsjdw;
	}
	public void setTzsjdw(String tzsjdw) {
		this.tzsjdw = tzsjdw;
	}
	public String getTzr() {
		return tzr;
	}
	public void setTzr(String tzr) {
		this.tzr = tzr;
	}
	public String getTzrlx() {
		return tzrlx;
	}
	public void setTzrlx(String tzrlx) {
		this.tzrlx = tzrlx;
	}
	
}
