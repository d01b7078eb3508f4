/*
 * A mutable holder with no logic: each getter returns the field as last set, and before any setter
 * runs the object fields are null and succes is false, so an item not yet processed reads as
 * failed with no log.
 */
package com.fenrito.mobile.server.datasync;

import java.util.Date;

/**
 *
 * @模块名称：客户端提交的一条数据（提交XML中的一个item节点）
 * @功能描述：记录数据的标识、处理类型、表名、提交人、内容和处理结果
 *
 */
public class CommitItem {

	/** 客户端生成的数据标识 */
	private String uuid;

	/** 处理类型（对应数据提交处理程序的类型） */
	private String type;

	/** 数据所属表 */
	private String table;

	/** 提交用户 */
	private String user;

	/** 设备编号 */
	private String imei;

	/** 提交的内容（SQL或数据） */
	private String content;

	/** 数据在客户端的采集时间 */
	private Date cjsj;

	/** 处理日志 */
	private String log;

	/** 是否处理成功 */
	private boolean succes;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getImei() {
		return imei;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCjsj() {
		return cjsj;
	}

	/**
	 * Stores the caller's Date object itself, not a copy, so later changes to that Date show
	 * through getCjsj.
	 */
	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	/**
	 * Reads false for any item whose outcome has not yet been recorded through setSucces.
	 */
	public boolean isSucces() {
		return succes;
	}

	public void setSucces(boolean succes) {
		this.succes = succes;
	}
}
