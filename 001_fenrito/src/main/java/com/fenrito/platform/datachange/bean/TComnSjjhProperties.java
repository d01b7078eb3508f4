/*
 * Carries one row of T_TABLE_PROPERTIES, keyed by XH, as a serializable bean with a getter and
 * setter for each of its twenty fields and no logic of its own. Every setter stores its argument
 * unchanged, with no validation, trimming or defaulting. Any null, empty or out-of-range value
 * therefore reaches whatever later reads or persists the bean.
 */
package com.fenrito.platform.datachange.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * Title: 列属性
 * </p>
 * <p>
 * Description: 列属性
 * </p>
 */
@TableAnnotation(tableName = "T_TABLE_PROPERTIES", key = "XH")
public class TComnSjjhProperties implements Serializable {

	private String xh;
	/**
	 * txh and tname are plain strings here; nothing in this class ties them to another record or
	 * checks that they agree with each other.
	 */
	private String txh;
	private String tname;
	private String fname;
	/**
	 * ftype, flength and fjd are Integer rather than int, so a value that was never set reads back
	 * as null, and code that unboxes it must check for null first.
	 */
	private Integer ftype;
	private Integer flength;
	private Integer fjd;
	/**
	 * sfbt, sfsywtj and sfyx are held as free-form strings; the class enforces no fixed set of
	 * allowed values.
	 */
	private String sfbt;
	private String defvalue;
	private String jyfs;
	private String tsgz;
	private String fmsxx;
	private String sfsywtj;
	private String sfyx;
	private String cjr;
	/**
	 * cjsj and xgsj keep the caller's own Date object, so a later change to that object shows
	 * through the getter as well.
	 */
	private java.util.Date cjsj;
	private String xgr;
	private java.util.Date xgsj;
	private String orgid;
	private String bz;

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getXh() {
		return this.xh;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getFname() {
		return this.fname;
	}

	public void setFtype(Integer ftype) {
		this.ftype = ftype;
	}

	public Integer getFtype() {
		return this.ftype;
	}

	public void setFlength(Integer flength) {
		this.flength = flength;
	}

	public Integer getFlength() {
		return this.flength;
	}

	public void setFjd(Integer fjd) {
		this.fjd = fjd;
	}

	public Integer getFjd() {
		return this.fjd;
	}

	public void setSfbt(String sfbt) {
		this.sfbt = sfbt;
	}

	public String getSfbt() {
		return this.sfbt;
	}

	public void setDefvalue(String defvalue) {
		this.defvalue = defvalue;
	}

	public String getDefvalue() {
		return this.defvalue;
	}

	public void setTsgz(String tsgz) {
		this.tsgz = tsgz;
	}

	public String getTsgz() {
		return this.tsgz;
	}

	public void setFmsxx(String fmsxx) {
		this.fmsxx = fmsxx;
	}

	public String getFmsxx() {
		return this.fmsxx;
	}

	public void setSfyx(String sfyx) {
		this.sfyx = sfyx;
	}

	public String getSfyx() {
		return this.sfyx;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public String getCjr() {
		return this.cjr;
	}

	public void setCjsj(java.util.Date cjsj) {
		this.cjsj = cjsj;
	}

	public java.util.Date getCjsj() {
		return this.cjsj;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public String getXgr() {
		return this.xgr;
	}

	public void setXgsj(java.util.Date xgsj) {
		this.xgsj = xgsj;
	}

	public java.util.Date getXgsj() {
		return this.xgsj;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getOrgid() {
		return this.orgid;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	public String getBz() {
		return this.bz;
	}

	public String getSfsywtj() {
		return sfsywtj;
	}

	public void setSfsywtj(String sfsywtj) {
		this.sfsywtj = sfsywtj;
	}

	public String getJyfs() {
		return jyfs;
	}

	public void setJyfs(String jyfs) {
		this.jyfs = jyfs;
	}

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getTxh() {
		return txh;
	}

	public void setTxh(String txh) {
		this.txh = txh;
	}

}
