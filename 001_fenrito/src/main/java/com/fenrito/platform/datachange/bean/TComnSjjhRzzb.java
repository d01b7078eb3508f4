/*
 * Holds one detail row of a data-exchange log in T_TABLE_RZZB, keyed by ZXH. xh links the row to
 * its parent TComnSjjhLog, whose addSubLog overwrites xh with the parent's value. Both
 * constructors stamp xgsj with the creation time. The one-argument form also sets ywbmc.
 */
package com.fenrito.platform.datachange.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * Title: 数据交换日志明细 表
 * </p>
 * <p>
 * Description: 数据交换日志 明细
 * </p>
 */

@TableAnnotation(tableName = "T_TABLE_RZZB", key = "ZXH")
public class TComnSjjhRzzb implements Serializable {

	/**
	 * zxh is the row's own key and is not generated here; it stays null until a caller sets it.
	 */
	private String zxh;
	private String xh;
	/**
	 * The parent's count() treats this row as successful only when both czjg and rzlx hold the
	 * string "1"; anything else, including null, is counted as a failure.
	 */
	private String czjg;
	private String rzlx;
	private String msxx;
	private String xtlx;
	private String cjr;
	private java.util.Date cjsj;
	private String xgr;
	private java.util.Date xgsj;
	private String ywbmc;
	private String orgid;
	private String bz;

	public TComnSjjhRzzb() {
		// Only xgsj is filled at construction; cjsj stays null until set explicitly.
		this.setXgsj(new java.util.Date());
	}

	public TComnSjjhRzzb(String ywbmc) {
		this();
		setYwbmc(ywbmc);
	}

	public void setZxh(String zxh) {
		this.zxh = zxh;
	}

	public String getZxh() {
		return this.zxh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getXh() {
		return this.xh;
	}

	public void setCzjg(String czjg) {
		this.czjg = czjg;
	}

	public String getCzjg() {
		return this.czjg;
	}

	public void setRzlx(String rzlx) {
		this.rzlx = rzlx;
	}

	public String getRzlx() {
		return this.rzlx;
	}

	public void setMsxx(String msxx) {
		this.msxx = msxx;
	}

	public String getMsxx() {
		return this.msxx;
	}

	public void setXtlx(String xtlx) {
		this.xtlx = xtlx;
	}

	public String getXtlx() {
		return this.xtlx;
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

	public String getYwbmc() {
		return ywbmc;
	}

	public void setYwbmc(String ywbmc) {
		this.ywbmc = ywbmc;
	}

}
