/*
 * Holds one row of T_WORKFLOW_LCBLB, keyed on BLBH by the TableAnnotation, and links that row to
 * lcslbh and bldybh. The value is split across typed fields: Integer zsz, Float fdsz, String zfcz
 * and Date rqlxz. Each passes through its setter and getter unchanged, with no defaults and no
 * checks. Because zsz and fdsz are boxed, either can be null, so callers must check before
 * unboxing them.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * 流程表单定义表
 * 
 */
@TableAnnotation(tableName="T_WORKFLOW_LCBLB",key="BLBH")
public class TWorkflowLcblb {
	/**
	 * 表单编号
	 */
	private String blbh;
	/**
	 * 流程实例编号
	 */
	private String lcslbh;
	/**
	 * 表单定义编号
	 */
	private String bldybh;
	/**
	 * 主数值
	 */
	private Integer zsz;
	/**
	 * 附带数值
	 */
	private Float fdsz;
	/**
	 * 整分厘秒
	 */
	private String zfcz;
	/**
	 * 日期类型值:日期类型的表单定义值统一保存
	 */
	private Date rqlxz;
	
	private String cjr;
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	
	public void setBlbh(String blbh) {
		this.blbh = blbh;
	}
	public String getBlbh() {
		return blbh;
	}
	public void setLcslbh(String lcslbh) {
		this.lcslbh = lcslbh;
	}
	public String getLcslbh() {
		return lcslbh;
	}
	public void setBldybh(String bldybh) {
		this.bldybh = bldybh;
	}
	public String getBldybh() {
		return bldybh;
	}
	public void setZsz(Integer zsz) {
		this.zsz = zsz;
	}
	public Integer getZsz() {
		return zsz;
	}
	/**
	 * Float keeps only about seven significant digits, so 123456.78 is stored as 123456.78125, the
	 * nearest float value.
	 */
	public void setFdsz(Float fdsz) {
		this.fdsz = fdsz;
	}
	public Float getFdsz() {
		return fdsz;
	}
	public void setZfcz(String zfcz) {
		this.zfcz = zfcz;
	}
	public String getZfcz() {
		return zfcz;
	}
	public void setRqlxz(Date rqlxz) {
		this.rqlxz = rqlxz;
	}
	public Date getRqlxz() {
		return rqlxz;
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
