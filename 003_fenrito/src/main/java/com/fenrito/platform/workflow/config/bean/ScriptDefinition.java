/*
 * Maps one row of T_COMN_ZDYJBXX, whose key column JBBH is named by the TableAnnotation, onto
 * eleven private fields. Each field has a getter and setter that store and return the value
 * unchanged.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

@TableAnnotation(tableName = "T_COMN_ZDYJBXX", key = "JBBH")
public class ScriptDefinition {

	private String jbbh;// 脚本编号
	private String yylx;// 语言类型
	private String yybh;// 语言编号
	private String jbzyy;
	private String jbnr;// 脚本内容
	/**
	 * This is the class's only default: a new instance holds "1" here until setSfyx replaces it.
	 */
	private String sfyx = "1";// 是否有效
	private String bz;// 备注
	private String cjr;// 创建人
	/**
	 * The creation and modification times are java.util.Date values that start as null; nothing in
	 * this class fills them.
	 */
	private java.util.Date cjsj;// 创建时间
	private String xgr;// 修改人
	private java.util.Date xgsj;// 修改时间

	public void setJbbh(String jbbh) {
		this.jbbh = jbbh;
	}

	public String getJbbh() {
		return this.jbbh;
	}

	public void setYylx(String yylx) {
		this.yylx = yylx;
	}

	public String getYylx() {
		return this.yylx;
	}

	public void setYybh(String yybh) {
		this.yybh = yybh;
	}

	public String getYybh() {
		return this.yybh;
	}

	public void setJbzyy(String jbzyy) {
		this.jbzyy = jbzyy;
	}

	public String getJbzyy() {
		return this.jbzyy;
	}

	public void setJbnr(String jbnr) {
		this.jbnr = jbnr;
	}

	public String getJbnr() {
		return this.jbnr;
	}

	public void setSfyx(String sfyx) {
		this.sfyx = sfyx;
	}

	public String getSfyx() {
		return this.sfyx;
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
