/*
 * Holds the same ten values as TWorkflowSysYhz, including the "1" default for sfyx, plus a String
 * array yhbhs and a list of UserVO objects. Getters and setters pass values straight through. Both
 * collections are kept by reference, so a caller's edits after a set or get reach this object.
 * Nothing keeps yhbhs and users in step with each other.
 */
package com.fenrito.platform.workflow.definition.bean;

import com.fenrito.platform.rms.user.mode.UserVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TWorkflowYhz {
	private String bh;
	private String yhzmc;
	private String yhzms;
	private Integer pxh;
	private String sfyx="1";
	private String bz;
	private String cjr;
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	/**
	 * Starts null, unlike users; setYhbhs stores the caller's array itself, so a later write into
	 * that array shows up here.
	 */
	private String[] yhbhs;
	/**
	 * Starts as an empty list, so getUsers gives a non-null list that callers can add to directly;
	 * only setUsers(null) makes it null.
	 */
	private List<UserVO> users = new ArrayList<UserVO>();
	public void setBh(String bh) {
		this.bh = bh;
	}
	public String getBh() {
		return bh;
	}
	public void setYhzmc(String yhzmc) {
		this.yhzmc = yhzmc;
	}
	public String getYhzmc() {
		return yhzmc;
	}
	public void setYhzms(String yhzms) {
		this.yhzms = yhzms;
	}
	public String getYhzms() {
		return yhzms;
	}
	public void setPxh(Integer pxh) {
		this.pxh = pxh;
	}
	public Integer getPxh() {
		return pxh;
	}
	public void setSfyx(String sfyx) {
		this.sfyx = sfyx;
	}
	public String getSfyx() {
		return sfyx;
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
	public String[] getYhbhs() {
		return yhbhs;
	}
	public void setYhbhs(String[] yhbhs) {
		this.yhbhs = yhbhs;
	}
	public List<UserVO> getUsers() {
		return users;
	}
	public void setUsers(List<UserVO> users) {
		this.users = users;
	}
	
}
