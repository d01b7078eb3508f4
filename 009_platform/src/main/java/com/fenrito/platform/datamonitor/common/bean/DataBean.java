/*
 * Mutable holder for one data item listed under a ServiceBean. Its ten string fields are kept
 * exactly as set, with no conversion or validation. It also carries a SqlConfiguration and a
 * string list that its field comment marks as JAVA-only parameters. Nothing here checks that
 * sqlConf or lstParams matches the item's type, and either may be null.
 */
package com.fenrito.platform.datamonitor.common.bean;

import java.util.List;

public class DataBean {
	private String xh;
	private String fwxh;
	private String dm;
	private String mc;
	/**
	 * sfyx is held as a String, while DMConstants defines SFYX_YES and SFYX_NO as ints, so
	 * comparing against them needs a conversion.
	 */
	private String sfyx;
	private String sjlx;
	private String sjzy;
	private String cs;
	private String sjymc;
	private String sffy;
		
	
	
	
	
	
	/**
	 * This is the parsed SQL and its branches for the item. It stays null unless a caller sets it.
	 */
	private SqlConfiguration sqlConf;
	
	
	/**JAVA专用参数集合*/
	private List<String> lstParams;
	
	
	public String getFwxh() {
		return fwxh;
	}
	public void setFwxh(String fwxh) {
		this.fwxh = fwxh;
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
	public String getXh() {
		return xh;
	}
	public void setXh(String xh) {
		this.xh = xh;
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
	public void setSjlx(String sjlx) {
		this.sjlx = sjlx;
	}
	public String getSjzy() {
		return sjzy;
	}
	public void setSjzy(String sjzy) {
		this.sjzy = sjzy;
	}
	public SqlConfiguration getSqlConf() {
		return sqlConf;
	}
	public void setSqlConf(SqlConfiguration sqlConf) {
		this.sqlConf = sqlConf;
	}
	public List<String> getLstParams() {
		return lstParams;
	}
	public void setLstParams(List<String> lstParams) {
		this.lstParams = lstParams;
	}
	
	
	
}
