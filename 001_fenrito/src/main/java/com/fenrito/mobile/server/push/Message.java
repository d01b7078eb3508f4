/*
 * Plain mutable holder for one pushed message, passed to and returned from IPushServerService.
 * Each field is read and written only through its paired getter and setter, with no validation or
 * defaults. Any field stays null until set.
 */
package com.fenrito.mobile.server.push;

import java.util.Date;

/**
 * MessageDto
 */
public class Message {
	private String xh;
	private String fsr;
	private String xxbt;
	private String xxnr;
	/**
	 * The Date fields are stored and returned by reference. A caller that changes a returned Date
	 * also changes the value inside this message.
	 */
	private Date fbsj;
	private String yhid;
	private Date fssj;
	private Date loadTime;
	private String xxlb;
	/**
	 * messageType, showMode and linkPath share names with the service-level getters and setters on
	 * IPushServerService.
	 */
	private String messageType;
	private String showMode;
	private String linkPath;
	public String getXh() {
		return xh;
	}
	public void setXh(String xh) {
		this.xh = xh;
	}
	public String getFsr() {
		return fsr;
	}
	public void setFsr(String fsr) {
		this.fsr = fsr;
	}
	public String getXxbt() {
		return xxbt;
	}
	public void setXxbt(String xxbt) {
		this.xxbt = xxbt;
	}
	public String getXxnr() {
		return xxnr;
	}
	public void setXxnr(String xxnr) {
		this.xxnr = xxnr;
	}
	public Date getFbsj() {
		return fbsj;
	}
	public void setFbsj(Date fbsj) {
		this.fbsj = fbsj;
	}
	public String getYhid() {
		return yhid;
	}
	public void setYhid(String yhid) {
		this.yhid = yhid;
	}
	public Date getFssj() {
		return fssj;
	}
	public void setFssj(Date fssj) {
		this.fssj = fssj;
	}
	public Date getLoadTime() {
		return loadTime;
	}
	public void setLoadTime(Date loadTime) {
		this.loadTime = loadTime;
	}
	public String getXxlb() {
		return xxlb;
	}
	public void setXxlb(String xxlb) {
		this.xxlb = xxlb;
	}
	public String getMessageType() {
		return messageType;
	}
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	public String getShowMode() {
		return showMode;
	}
	public void setShowMode(String showMode) {
		this.showMode = showMode;
	}
	public String getLinkPath() {
		return linkPath;
	}
	public void setLinkPath(String linkPath) {
		this.linkPath = linkPath;
	}
	
}
