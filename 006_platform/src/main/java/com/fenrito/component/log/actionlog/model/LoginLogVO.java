/*
 * Serializable bean for one login: user number and name, department number and name, and login
 * time. ActionLog.login passes it to LogRecordWriter, which writes it as JSON.
 */
package com.fenrito.component.log.actionlog.model;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * 类说明：用户登录日志记录
 * </p>
 */
public class LoginLogVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 用户编号 */
	private String yhid;
	/** 用户名称 */
	private String yhmc;
	/** 部门编号 */
	private String bmbh;
	/** 部门名称 */
	private String bmmc;
	/** 登录时间，由 ActionLog 写入 */
	private Date dlsj;

	public String getYhid() {
		return yhid;
	}

	public void setYhid(String yhid) {
		this.yhid = yhid;
	}

	public String getYhmc() {
		return yhmc;
	}

	public void setYhmc(String yhmc) {
		this.yhmc = yhmc;
	}

	public String getBmbh() {
		return bmbh;
	}

	public void setBmbh(String bmbh) {
		this.bmbh = bmbh;
	}

	public String getBmmc() {
		return bmmc;
	}

	public void setBmmc(String bmmc) {
		this.bmmc = bmmc;
	}

	/**
	 * Null until set; ActionLog.login fills it with the current time only when it is still null,
	 * so a time the caller sets is kept.
	 */
	public Date getDlsj() {
		return dlsj;
	}

	public void setDlsj(Date dlsj) {
		this.dlsj = dlsj;
	}
}
