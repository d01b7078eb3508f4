/*
 * Mutable data holder with no logic: every field starts null and is stored and returned unchanged
 * by its setter and getter. All values, including position and size, are held as Strings, while
 * cjsj and xgsj are Dates kept by reference.
 */
package com.fenrito.platform.workflow.definition.bean;

import java.util.Date;

/**
 * 流程设置坐标bean
 * 
 * 
 */
public class TWorkflowLcstzb {
	/** 编号 */
	private String bh;
	/** 流程定义编号 */
	private String lcdybh;
	/** 步骤编号 */
	private String bzbh;
	/** x坐标 */
	private String xzb;
	/** y坐标 */
	private String yzb;
	/** 高度 */
	private String gd;
	/** 宽度 */
	private String kd;
	/** 走向样式 */
	private String zsys;
	/** 文本颜色 */
	private String wbys;
	/** 箭头名称 */
	private String xz;
	/** 其他属性 */
	private String qtsx;
	/** 创建时间 */
	private java.util.Date cjsj;
	/** 创建人编号 */
	private String cjr;
	/** 修改时间 */
	private java.util.Date xgsj;
	/** 修改人 */
	private String xgr;

	public void setBh(String bh) {
		this.bh = bh;
	}

	public String getBh() {
		return this.bh;
	}

	public void setLcdybh(String lcdybh) {
		this.lcdybh = lcdybh;
	}

	public String getLcdybh() {
		return this.lcdybh;
	}

	public void setBzbh(String bzbh) {
		this.bzbh = bzbh;
	}

	public String getBzbh() {
		return this.bzbh;
	}

	/**
	 * xzb, yzb, gd and kd are Strings, so no numeric parsing or range check happens here; a value
	 * such as "120" stays text until some other code converts it.
	 */
	public void setXzb(String xzb) {
		this.xzb = xzb;
	}

	public String getXzb() {
		return this.xzb;
	}

	public void setYzb(String yzb) {
		this.yzb = yzb;
	}

	public String getYzb() {
		return this.yzb;
	}

	public void setGd(String gd) {
		this.gd = gd;
	}

	public String getGd() {
		return this.gd;
	}

	public void setKd(String kd) {
		this.kd = kd;
	}

	public String getKd() {
		return this.kd;
	}

	public void setZsys(String zsys) {
		this.zsys = zsys;
	}

	public String getZsys() {
		return this.zsys;
	}

	public void setWbys(String wbys) {
		this.wbys = wbys;
	}

	public String getWbys() {
		return this.wbys;
	}

	public void setXz(String xz) {
		this.xz = xz;
	}

	public String getXz() {
		return this.xz;
	}

	public void setQtsx(String qtsx) {
		this.qtsx = qtsx;
	}

	public String getQtsx() {
		return this.qtsx;
	}

	/**
	 * Stores the caller's Date by reference, not a copy, so later changes to that object show
	 * through getCjsj; setXgsj behaves the same.
	 */
	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}

	public Date getCjsj() {
		return this.cjsj;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public String getCjr() {
		return this.cjr;
	}

	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}

	public Date getXgsj() {
		return this.xgsj;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public String getXgr() {
		return this.xgr;
	}

}
