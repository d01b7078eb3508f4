/*
 * Carries one data-access log entry: thread, class, user and department, the SQL and its bound
 * parameter text, start and end times, elapsed milliseconds, affected rows and connection info.
 * The timing fields are independent of each other. useTime is not computed from startTime and
 * endTime here, so keeping them consistent is up to whoever fills the log.
 */
package com.fenrito.platform.util.log.bean;

import java.util.Date;

/**
 * 数据访问日志（T_XTGL_XTRZ_SJFWB）
 */
public class DBLog implements ILog {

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

	/** SQL语句 */
	private String sql;

	/** 绑定参数值 */
	private String bindParams;

	/** 开始时间 */
	private Date startTime;

	/** 结束时间 */
	private Date endTime;

	/** 耗时（毫秒） */
	private int useTime;

	/** 影响行数 */
	private int affectRow;

	/** 数据库连接信息 */
	private String connectionInfo;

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

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getBindParams() {
		return bindParams;
	}

	/**
	 * Bound parameters are held as a single String, separate from the SQL text.
	 */
	public void setBindParams(String bindParams) {
		this.bindParams = bindParams;
	}

	public Date getStartTime() {
		return startTime;
	}

	/**
	 * The start and end Dates are kept by reference, so changes to the caller's objects show up
	 * here.
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public int getUseTime() {
		return useTime;
	}

	/**
	 * Nothing here derives useTime. For example, a query starting at 10:00:00.000 and ending at
	 * 10:00:01.250 would be set to 1250 by the caller.
	 */
	public void setUseTime(int useTime) {
		this.useTime = useTime;
	}

	public int getAffectRow() {
		return affectRow;
	}

	/**
	 * Affected rows default to 0, which cannot be told apart from a value that was never set.
	 */
	public void setAffectRow(int affectRow) {
		this.affectRow = affectRow;
	}

	public String getConnectionInfo() {
		return connectionInfo;
	}

	public void setConnectionInfo(String connectionInfo) {
		this.connectionInfo = connectionInfo;
	}

}
