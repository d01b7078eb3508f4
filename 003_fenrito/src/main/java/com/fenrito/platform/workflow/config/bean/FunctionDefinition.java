/*
 * Maps one row of T_COMN_ZDYHSXX, whose key column HSBH is named by the TableAnnotation, onto
 * twelve private fields. Each field has a getter and setter that store and return the value
 * unchanged, with no checks or copying.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

@TableAnnotation(tableName = "T_COMN_ZDYHSXX", key = "HSBH")
public class FunctionDefinition {

	private String hsbh;// 函数编号
	private String hszyy;
	private String hsmc;// 函数名称
	private String zz;// 值
	private String hsnr;// 函数内容
	/**
	 * This is the class's only default: a new instance holds "1" here until setSfyx replaces it.
	 */
	private String sfyx = "1";// 是否有效
	/**
	 * Because pxh is an Integer, an unset sort number is null rather than 0. Code that unboxes it
	 * must check for null first.
	 */
	private Integer pxh;// 排序号
	private String bz;// 备注
	private String cjr;// 创建人
	/**
	 * The creation and modification times start as null; nothing in this class fills them.
	 */
	private java.util.Date cjsj;// 创建时间
	private String xgr;// 修改人
	private java.util.Date xgsj;// 修改时间

	public void setHsbh(String hsbh) {
		this.hsbh = hsbh;
	}

	public String getHsbh() {
		return this.hsbh;
	}

	public void setHszyy(String hszyy) {
		this.hszyy = hszyy;
	}

	public String getHszyy() {
		return this.hszyy;
	}

	public void setHsmc(String hsmc) {
		this.hsmc = hsmc;
	}

	public String getHsmc() {
		return this.hsmc;
	}

	public void setZz(String zz) {
		this.zz = zz;
	}

	public String getZz() {
		return this.zz;
	}

	public void setHsnr(String hsnr) {
		this.hsnr = hsnr;
	}

	public String getHsnr() {
		return this.hsnr;
	}

	public void setSfyx(String sfyx) {
		this.sfyx = sfyx;
	}

	public String getSfyx() {
		return this.sfyx;
	}

	public void setPxh(Integer pxh) {
		this.pxh = pxh;
	}

	public Integer getPxh() {
		return this.pxh;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	public String getBz() {
		return this.bz;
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

}
