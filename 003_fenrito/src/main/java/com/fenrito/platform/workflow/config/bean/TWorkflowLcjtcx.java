/*
 * Holds one T_WORKFLOW_LCJTCX row as a mutable bean. The @TableAnnotation names that table and
 * JTCXBH as its key column, which matches the jtcxbh field, and every other member is a plain
 * getter or setter with no checks.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * 集团创新流程
 * */
@TableAnnotation(key="JTCXBH", tableName="T_WORKFLOW_LCJTCX")
public class TWorkflowLcjtcx {
	
	/**
	 * The key field starts null, and nothing here generates or checks it, so a caller must set it
	 * before the bean stands for a keyed row.
	 */
	private String jtcxbh;
	private String jtcxmc;
	private String pyjx;
	private String bz;
	private String sxl;
	private String cjr;
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	
	public void setJtcxbh(String jtcxbh) {
		this.jtcxbh = jtcxbh;
	}
	public String getJtcxbh() {
		return jtcxbh;
	}
	public void setJtcxmc(String jtcxmc) {
		this.jtcxmc = jtcxmc;
	}
	public String getJtcxmc() {
		return jtcxmc;
	}
	public void setPyjx(String pyjx) {
		this.pyjx = pyjx;
	}
	public String getPyjx() {
		return pyjx;
	}
	public void setBz(String bz) {
		this.bz = bz;
	}
	public String getBz() {
		return bz;
	}
	public void setSxl(String sxl) {
		this.sxl = sxl;
	}
	public String getSxl() {
		return sxl;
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
	
}
