/*
 * Plain data holder whose TableAnnotation maps it to table T_ADMIN_XTGL_DWCXTJ with key column BH.
 * Each private field has a public getter and setter that read or write it directly, with no
 * checks, so any field may stay null until set.
 */
package com.fenrito.platform.dynaquery.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

@TableAnnotation(tableName="T_ADMIN_XTGL_DWCXTJ",key="BH")
public class TAdminXtglDwcxtj {
	/**
	 * xh is not the annotated key; the key is bh.
	 */
	private String xh;
	private String bh;
	private String bz;
	private String cjr;
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	private String orgid;
	
	public void setBh(String bh) {
		this.bh = bh;
	}

	public String getBh() {
		return bh;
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

	/**
	 * The setter keeps the caller's Date object itself, so later changes to that object show
	 * through getCjsj; setXgsj behaves the same way.
	 */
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

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getOrgid() {
		return orgid;
	}

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}


}
