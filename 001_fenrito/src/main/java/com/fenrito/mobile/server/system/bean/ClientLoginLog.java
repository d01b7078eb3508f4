/*
 * Holds one record's values as a mutable bean, with plain setters and getters that check nothing,
 * so every field is null until set. Its TableAnnotation names table T_EMOP_KHDLDJL and key KHDBH,
 * which khdbh holds. Nine fields are String and two, cjsj and xgsj, are Date.
 */
package com.fenrito.mobile.server.system.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * KHDBH (the device) is the key: one login record per device.
 */
@TableAnnotation(tableName = "T_EMOP_KHDLDJL", key = "KHDBH")
public class ClientLoginLog {

	private String khdbh;

	public void setKhdbh(String khdbh) {
		this.khdbh = khdbh;
	}

	public String getKhdbh() {
		return this.khdbh;
	}

	private String yhid;

	public void setYhid(String yhid) {
		this.yhid = yhid;
	}

	public String getYhid() {
		return this.yhid;
	}

	/**
	 * dlsj is kept as a String, unlike cjsj and xgsj, so no date type or format is enforced on it
	 * here.
	 */
	private String dlsj;

	public void setDlsj(String dlsj) {
		this.dlsj = dlsj;
	}

	public String getDlsj() {
		return this.dlsj;
	}

	private String sjhm;

	public void setSjhm(String sjhm) {
		this.sjhm = sjhm;
	}

	public String getSjhm() {
		return this.sjhm;
	}

	/**
	 * sfdlcg is a String, not a boolean, and nothing in this class interprets its value.
	 */
	private String sfdlcg;

	public void setSfdlcg(String sfdlcg) {
		this.sfdlcg = sfdlcg;
	}

	public String getSfdlcg() {
		return this.sfdlcg;
	}

	private String dlms;

	public void setDlms(String dlms) {
		this.dlms = dlms;
	}

	public String getDlms() {
		return this.dlms;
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

	private Date xgsj;

	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}

	public Date getXgsj() {
		return this.xgsj;
	}

	private String xgr;

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public String getXgr() {
		return this.xgr;
	}

	private String orgid;

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getOrgid() {
		return this.orgid;
	}

}
