/*
 * Carries one file record's attributes as plain properties with getters and setters and no logic
 * of its own. Two extra accessor pairs give the zlxdm and lxdm fields a second property name each.
 */
package com.fenrito.platform.mobile.server.domain;

import java.util.Date;

public class FileInfo {
	private String wjid;
    private String zlxdm;
    private String lxdm;
    private String wjmc;
    private String wjlx;
    private String wjdx;
    private String pxh;
    private String scrid;
    private String scr;
    private Date scsj;
    /**
     * xzcs and sfsc are strings rather than numbers or booleans, and both start as "0" until set.
     */
    private String xzcs = "0";
    private String sfsc = "0";
    private String mlsy;
    private String ywsjid;
	public String getWjid() {
		return wjid;
	}
	public void setWjid(String wjid) {
		this.wjid = wjid;
	}
	public String getZlxdm() {
		return zlxdm;
	}
	public void setZlxdm(String zlxdm) {
		this.zlxdm = zlxdm;
	}
	public String getLxdm() {
		return lxdm;
	}
	public void setLxdm(String lxdm) {
		this.lxdm = lxdm;
	}
	public String getWjmc() {
		return wjmc;
	}
	public void setWjmc(String wjmc) {
		this.wjmc = wjmc;
	}
	public String getWjlx() {
		return wjlx;
	}
	public void setWjlx(String wjlx) {
		this.wjlx = wjlx;
	}
	public String getWjdx() {
		return wjdx;
	}
	public void setWjdx(String wjdx) {
		this.wjdx = wjdx;
	}
	public String getPxh() {
		return pxh;
	}
	public void setPxh(String pxh) {
		this.pxh = pxh;
	}
	public String getScrid() {
		return scrid;
	}
	public void setScrid(String scrid) {
		this.scrid = scrid;
	}
	public String getScr() {
		return scr;
	}
	public void setScr(String scr) {
		this.scr = scr;
	}
	public Date getScsj() {
		return scsj;
	}
	public void setScsj(Date scsj) {
		this.scsj = scsj;
	}
	public String getXzcs() {
		return xzcs;
	}
	public void setXzcs(String xzcs) {
		this.xzcs = xzcs;
	}
	public String getSfsc() {
		return sfsc;
	}
	public void setSfsc(String sfsc) {
		this.sfsc = sfsc;
	}
	public String getMlsy() {
		return mlsy;
	}
	public void setMlsy(String mlsy) {
		this.mlsy = mlsy;
	}
	public String getYwsjid() {
		return ywsjid;
	}
	public void setYwsjid(String ywsjid) {
		this.ywsjid = ywsjid;
	}
	
	/**
	 * getZlx and setZlx read and write zlxdm, so a value set through setZlx is also returned by
	 * getZlxdm.
	 */
	public String getZlx() {
		return zlxdm;
	}
	public void setZlx(String zlx) {
		this.zlxdm = zlx;
	}
	/**
	 * getWdsx and setWdsx share the lxdm field in the same way, so both names always hold one
	 * value.
	 */
	public String getWdsx() {
		return lxdm;
	}
	public void setWdsx(String wdsx) {
		this.lxdm = wdsx;
	}
    
}
