/*
 * Carries one business-operation log entry: the calling thread and class, the acting user and
 * department, the level, client IP and type, the operation time and type, the content, object data
 * and module. It is a plain bean implementing ILog. Each field is read and written only through
 * its getter and setter, and nothing here fills in defaults or checks values.
 */
package com.fenrito.platform.util.log.bean;

import java.util.Date;

/**
 * 业务操作日志（T_XTGL_XTRZ_YWCZB）
 */
public class BusinessLog implements ILog {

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

	/** 日志级别 */
	private int level;

	/** 客户端IP */
	private String ip;

	/** 操作时间 */
	private Date operaTime;

	/** 操作类型 */
	private String operaType;

	/** 操作内容 */
	private String operaContent;

	/** 操作对象数据 */
	private String operaObjData;

	/** 功能模块 */
	private String moduleName;

	/** 客户端类型 */
	private String clientType;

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

	public int getLevel() {
		return level;
	}

	/**
	 * The level is a primitive int, so a log whose level was never set reports 0 rather than null.
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	public String getIp() {
		return ip;
	}

	/**
	 * The IP is stored as given, with no format check.
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * Returns the stored Date itself, so changing the returned object changes this log.
	 */
	public Date getOperaTime() {
		return operaTime;
	}

	/**
	 * The Date is kept by reference, not copied, so later changes to the caller's object show up
	 * in this log.
	 */
	public void setOperaTime(Date operaTime) {
		this.operaTime = operaTime;
	}

	public String getOperaType() {
		return operaType;
	}

	public void setOperaType(String operaType) {
		this.operaType = operaType;
	}

	public String getOperaContent() {
		return operaContent;
	}

	public void setOperaContent(String operaContent) {
		this.operaContent = operaContent;
	}

	public String getOperaObjData() {
		return operaObjData;
	}

	/**
	 * Object data is free text; turning the operated object into text is left to the caller.
	 */
	public void setOperaObjData(String operaObjData) {
		this.operaObjData = operaObjData;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

}
