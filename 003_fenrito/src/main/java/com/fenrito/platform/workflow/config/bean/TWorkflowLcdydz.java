package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * 流程定义地址
 * 
 */
@TableAnnotation(tableName="T_WORKFLOW_LCDYDZ",key="DZBH")
public class TWorkflowLcdydz {
	/**
	 * 地址编号
	 * 
	 * ID	varchar(32)	是	否
	 */
	private String dzbh;
	/**
	 * 流程编号
	 * 
	 * varchar(32)	是	否
	 */
	private String lcbh;
	/**
	 * 地址名称
	 * 
	 * varchar(128)	是	否
	 */
	private String dzmc;
	/**
	 * 地址描述
	 * 
	 * varchar(512)	是	否
	 */
	private String dzms;
	/**
	 * 地址类型
	 * 
	 * varchar(32)	是	否	URL/vo/wm/other
	 * URL-地址，vo-逻辑对象，wm-邮件，other-其他
	 * 
	 * 默认URL
	 */
	private String dzlx = "URL";
	/**
	 * 地址路径
	 * 
	 * varchar(1024)	是	否
	 */
	private String dzlj;
	/**
	 * 是否有效
	 * 
	 * char(1)	是	否	是否可以用，取值0/1
	 * 0-无效，1-有效
	 * 
	 * 默认1
	 */
	private String sfyx = "1";
	
	/**
	 * 是否默认值
	 * 
	 * char(1)	是	否	取值0/1
	 * 0-无效，1-有效
	 * 
	 * 默认0
	 */
	private String sfzd = "0";
	/**
	 * 备注
	 * 
	 * varchar(255)	是	否
	 */
	private String bz;
	
	
	/**
	 * These four fields have no initial value and stay null until set.
	 */
	private String cjr;
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	
	/**
	 * 是否允许处理
	 */
	private String sfyxsjcl= "0";
	
	/**
	 * 典型地址代码，如 1：汇总统计结果地址
	 */
	private Integer dzdm ;
	
	public void setDzbh(String dzbh) {
		this.dzbh = dzbh;
	}
	public String getDzbh() {
		return dzbh;
	}
	public void setLcbh(String lcbh) {
		this.lcbh = lcbh;
	}
	public String getLcbh() {
		return lcbh;
	}
	public void setDzmc(String dzmc) {
		this.dzmc = dzmc;
	}
	public String getDzmc() {
		return dzmc;
	}
	public void setDzms(String dzms) {
		this.dzms = dzms;
	}
	public String getDzms() {
		return dzms;
	}
	/**
	 * The field comment lists URL, vo, wm and other, but the setter does not check the value. Any
	 * string or null replaces the "URL" default.
	 */
	public void setDzlx(String dzlx) {
		this.dzlx = dzlx;
	}
	public String getDzlx() {
		return dzlx;
	}
	public void setDzlj(String dzlj) {
		this.dzlj = dzlj;
	}
	public String getDzlj() {
		return dzlj;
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
	public String getSfyx() {
		return sfyx;
	}
	public void setSfyx(String sfyx) {
		this.sfyx = sfyx;
	}
	public String getSfzd() {
		return sfzd;
	}
	/**
	 * With the defaults sfyx = "1" and sfzd = "0", a new address is valid but not the default one.
	 */
	public void setSfzd(String sfzd) {
		this.sfzd = sfzd;
	}
	public String getSfyxsjcl() {
		return sfyxsjcl;
	}
	/**
	 * sfyxsjcl defaults to "0", not to the "1" used by sfyx.
	 */
	public void setSfyxsjcl(String sfyxsjcl) {
		this.sfyxsjcl = sfyxsjcl;
	}
	public Integer getDzdm() {
		return dzdm;
	}
	/**
	 * dzdm is a boxed Integer with no default, so it is null unless set. The value 1 marks the
	 * summary-statistics address, per the field comment.
	 */
	public void setDzdm(Integer dzdm) {
		this.dzdm = dzdm;
	}
	
	
}
