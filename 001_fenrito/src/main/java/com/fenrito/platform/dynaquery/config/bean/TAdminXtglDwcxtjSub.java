/*
 * Plain data holder whose TableAnnotation maps it to table T_ADMIN_XTGL_DWCXTJ_SUB with key column
 * XH, unlike TAdminXtglDwcxtj, whose key is BH. Each field is read and written directly through
 * its getter and setter, with no checks or defaults, so unset fields are null.
 */
package com.fenrito.platform.dynaquery.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

@TableAnnotation(tableName="T_ADMIN_XTGL_DWCXTJ_SUB",key="XH")
public class TAdminXtglDwcxtjSub {
	private String xh;
	/**
	 * This field has the same name as the key field of TAdminXtglDwcxtj, but nothing here checks
	 * that its value matches a row there.
	 */
	private String bh;
	private String zd;
	private String zdmc;
	private String zdlx;
	private String dmjbh;
	private String display;
	/**
	 * This is a boxed Integer, so it can be null; unboxing a null value into an int throws
	 * NullPointerException.
	 */
	private Integer pxm;
	private String cjr;
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	private String orgid;
	
	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getXh() {
		return xh;
	}

	public void setBh(String bh) {
		this.bh = bh;
	}

	public String getBh() {
		return bh;
	}

	public void setZd(String zd) {
		this.zd = zd;
	}

	public String getZd() {
		return zd;
	}

	public void setZdmc(String zdmc) {
		this.zdmc = zdmc;
	}

	public String getZdmc() {
		return zdmc;
	}

	public void setZdlx(String zdlx) {
		this.zdlx = zdlx;
	}

	public String getZdlx() {
		return zdlx;
	}

	public void setPxm(Integer pxm) {
		this.pxm = pxm;
	}

	public Integer getPxm() {
		return pxm;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public String getCjr() {
		return cjr;
	}

	/**
	 * The Date is stored and returned by reference, not copied, so mutating the passed object also
	 * changes this value; setXgsj behaves the same way.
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

	public String getDmjbh() {
		return dmjbh;
	}

	public void setDmjbh(String dmjbh) {
		this.dmjbh = dmjbh;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}


}
