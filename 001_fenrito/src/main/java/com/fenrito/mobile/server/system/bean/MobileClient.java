/*
 * Holds one record's values as a mutable bean whose TableAnnotation names table T_EMOP_KHDGLB and
 * key KHDBH, which khdbh holds. The setters and getters check nothing, and every field starts null
 * except sfyxqq, which starts as "1". isCanRequest is the one method that interprets a field
 * rather than just returning it: it turns sfyxqq into a boolean.
 */
package com.fenrito.mobile.server.system.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

@TableAnnotation(tableName = "T_EMOP_KHDGLB", key = "KHDBH")
public class MobileClient {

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

	private String yhmc;

	public void setYhmc(String yhmc) {
		this.yhmc = yhmc;
	}

	public String getYhmc() {
		return this.yhmc;
	}

	private String yhbh;

	public void setYhbh(String yhbh) {
		this.yhbh = yhbh;
	}

	public String getYhbh() {
		return this.yhbh;
	}

	private String bmbh;

	public void setBmbh(String bmbh) {
		this.bmbh = bmbh;
	}

	public String getBmbh() {
		return this.bmbh;
	}

	private String dqbb;

	public void setDqbb(String dqbb) {
		this.dqbb = dqbb;
	}

	public String getDqbb() {
		return this.dqbb;
	}

	private Date bbgxsj;

	public void setBbgxsj(Date bbgxsj) {
		this.bbgxsj = bbgxsj;
	}

	public Date getBbgxsj() {
		return this.bbgxsj;
	}

	private String sfyxqq = "1"; // '1'可以请求

	public void setSfyxqq(String sfyxqq) {
		this.sfyxqq = sfyxqq;
	}

	public String getSfyxqq() {
		return this.sfyxqq;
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

	/**
	 * The constant comes first, so a null sfyxqq gives false rather than NullPointerException.
	 * Only the exact text "1" counts: a new instance gives true, setSfyxqq("0") gives false, and "
	 * 1" with a leading space also gives false.
	 */
	public boolean isCanRequest() {
		return "1".equals(this.sfyxqq);
	}

	private String sblx;

	public String getSblx() {
		return sblx;
	}

	public void setSblx(String sblx) {
		this.sblx = sblx;
	}

}
