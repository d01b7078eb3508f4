/*
 * Holds one trace log entry as plain mutable fields: the thread and class that produced it, the
 * user and department it belongs to, when it happened and at what level, and its message and
 * title. It is exposed through the ILog type. Nothing here checks or fills values. Each field
 * stays null, or 0 for the level, until its setter is called, so the code that builds the entry
 * must set every field the stored row needs.
 */
package com.fenrito.platform.util.log.bean;

import java.util.Date;

/**
 * 系统跟踪日志（T_XTGL_XTRZ_XTGZB）
 */
public class TraceLog implements ILog {

	/** 日志编号 */
	private String id;

	/** 线程编号 */
	private String threadId;

	/** 线程名称 */
	private String threadName;

	/** 记录日志的类 */
	private String className;

	/** 用户编号 */
	private String userId;

	/** 用户名称 */
	private String userName;

	/** 部门编号 */
	private String departId;

	/** 部门名称 */
	private String departName;

	/** 跟踪时间 */
	private Date traceTime;

	/** 跟踪级别 */
	private int level;

	/** 跟踪信息 */
	private String traceInfo;

	/** 标题 */
	private String bt;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public Date getTraceTime() {
		return traceTime;
	}

	/**
	 * The Date is held and returned as the same object, so a caller that later changes it also
	 * changes this entry's time.
	 */
	public void setTraceTime(Date traceTime) {
		this.traceTime = traceTime;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * level is a primitive int, so an entry whose level is never set reports 0, not null.
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	public String getTraceInfo() {
		return traceInfo;
	}

	public void setTraceInfo(String traceInfo) {
		this.traceInfo = traceInfo;
	}

	public String getBt() {
		return bt;
	}

	public void setBt(String bt) {
		this.bt = bt;
	}

}
