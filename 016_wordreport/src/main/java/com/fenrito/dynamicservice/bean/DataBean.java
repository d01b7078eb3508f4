/*
 * Holds one data item of a dynamic service as read from its table row, as plain string properties,
 * plus the parameter names found in its SQL text.
 */
package com.fenrito.dynamicservice.bean;

import java.util.List;

/**
 * 动态服务数据项（T_PLATFORM_DTCXFW_SJX 的一行）。
 * SJLX 为 sql/java/constant；SJZY 为对应的SQL、Java类全名或常量JSON；SFYX 为 Y/N
 */
public class DataBean {
	private String xh;
	private String fwxh;
	private String dm;
	private String mc;
	/**
	 * Kept as the raw column text rather than a boolean, so a value other than Y or N passes
	 * through unchanged.
	 */
	private String sfyx;
	private String sjlx;
	private String sjzy;
	private String cs;
	private String sjymc;
	private String sffy;

	/** sql类型数据项中 #参数名# 形式的参数，按出现顺序、不重复 */
	private List<String> lstParams;

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getFwxh() {
		return fwxh;
	}

	public void setFwxh(String fwxh) {
		this.fwxh = fwxh;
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

	public String getSfyx() {
		return sfyx;
	}

	public void setSfyx(String sfyx) {
		this.sfyx = sfyx;
	}

	public String getSjlx() {
		return sjlx;
	}

	/**
	 * Stored as given, without trimming or case folding, so sql and SQL stay different values at
	 * this level.
	 */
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

	public String getSjymc() {
		return sjymc;
	}

	public void setSjymc(String sjymc) {
		this.sjymc = sjymc;
	}

	public String getSffy() {
		return sffy;
	}

	public void setSffy(String sffy) {
		this.sffy = sffy;
	}

	public List<String> getLstParams() {
		return lstParams;
	}

	/**
	 * Stored by reference as passed, so a null list and an empty list stay distinct.
	 */
	public void setLstParams(List<String> lstParams) {
		this.lstParams = lstParams;
	}
}
