/*
 * Holds a data set row from T_PLATFORM_SJJ together with the columns of its dynamic service data
 * item from T_PLATFORM_DTCXFW_SJX, plus creator and modifier audit fields. The data item part uses
 * the same column names that ServiceCache loads into DataBean, all as strings. The data set's
 * coded flags are Integers instead. The accessors only read and write fields and apply no
 * validation or defaults, so every field declared here starts as null.
 */
package com.fenrito.platform.wordreport.dataset.model;

import com.fenrito.platform.wordreport.common.model.WordReportBaseVO;

import java.io.Serializable;
import java.util.Date;

/**
 * 数据集VO（T_PLATFORM_SJJ），并带有其动态服务数据项（T_PLATFORM_DTCXFW_SJX）的信息
 */
public class DataSetVO extends WordReportBaseVO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 数据集编号
	 */
	private String xh;
	/**
	 * 数据集标识，模板中以{标识.列名}引用
	 */
	private String bs;
	/**
	 * 分类
	 */
	private String fl;
	/**
	 * 数据集简介
	 */
	private String sjjjj;
	/**
	 * 保存类型 0专用 1公用
	 */
	private Integer cclx;
	/**
	 * 动态服务数据项序号
	 */
	private String dtfubs;
	/**
	 * 是否有效 1有效 0无效
	 */
	private Integer sfyx;
	/**
	 * 数据项代码
	 */
	private String dm;
	/**
	 * 数据项名称
	 */
	private String mc;
	/**
	 * 数据类型 sql/java/constant
	 */
	private String sjlx;
	/**
	 * 数据资源，如SQL、Java类全名
	 */
	private String sjzy;
	/**
	 * 定制参数
	 */
	private String cs;
	/**
	 * 是否分页
	 */
	private String sffy;
	/**
	 * 数据源名称
	 */
	private String sjymc;
	/**
	 * 创建人
	 */
	private String cjr;
	/**
	 * 创建时间
	 */
	private Date cjsj;
	/**
	 * 修改人
	 */
	private String xgr;
	/**
	 * 修改时间
	 */
	private Date xgsj;

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getBs() {
		return bs;
	}

	public void setBs(String bs) {
		this.bs = bs;
	}

	public String getFl() {
		return fl;
	}

	public void setFl(String fl) {
		this.fl = fl;
	}

	public String getSjjjj() {
		return sjjjj;
	}

	public void setSjjjj(String sjjjj) {
		this.sjjjj = sjjjj;
	}

	public Integer getCclx() {
		return cclx;
	}

	public void setCclx(Integer cclx) {
		this.cclx = cclx;
	}

	public String getDtfubs() {
		return dtfubs;
	}

	public void setDtfubs(String dtfubs) {
		this.dtfubs = dtfubs;
	}

	/**
	 * This is an Integer 1/0 here, whereas data item rows carry SFYX as a string and ServletHelper
	 * treats only "N" as disabled.
	 */
	public Integer getSfyx() {
		return sfyx;
	}

	public void setSfyx(Integer sfyx) {
		this.sfyx = sfyx;
	}

	public String getDm() {
		return dm;
	}

	public void setDm(String dm) {
		this.dm = dm;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	/**
	 * The listed values match the three types DataServiceImpl dispatches on, compared exactly and
	 * case-sensitively.
	 */
	public String getSjlx() {
		return sjlx;
	}

	public void setSjlx(String sjlx) {
		this.sjlx = sjlx;
	}

	public String getSjzy() {
		return sjzy;
	}

	public void setSjzy(String sjzy) {
		this.sjzy = sjzy;
	}

	public String getCs() {
		return cs;
	}

	public void setCs(String cs) {
		this.cs = cs;
	}

	public String getSffy() {
		return sffy;
	}

	public void setSffy(String sffy) {
		this.sffy = sffy;
	}

	public String getSjymc() {
		return sjymc;
	}

	public void setSjymc(String sjymc) {
		this.sjymc = sjymc;
	}

	public String getCjr() {
		return cjr;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public Date getCjsj() {
		return cjsj;
	}

	/**
	 * Keeps the caller's Date object itself, so later changes to that Date show through getCjsj.
	 */
	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}

	public String getXgr() {
		return xgr;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public Date getXgsj() {
		return xgsj;
	}

	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}
}
