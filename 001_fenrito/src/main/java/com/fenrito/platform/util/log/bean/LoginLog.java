/*
 * Carries one login record: thread and class, user and department, session id, login and logout
 * times, login type and result. It also holds client details: OS, IP, user agent, browser and
 * kernel, screen resolution, language and plugins, plus flags for cookie, JavaScript and Flash
 * support. Login and logout times belong to the same record, and nothing here needs the logout
 * time when the record is created.
 */
package com.fenrito.platform.util.log.bean;

import java.util.Date;

/**
 * 登录日志（T_XTGL_XTRZ_DLJLB）
 */
public class LoginLog implements ILog {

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

	/** 会话编号 */
	private String sessionId;

	/** 登录时间 */
	private Date loginTime;

	/** 退出时间 */
	private Date loginoutTime;

	/** 登录方式 */
	private String loginType;

	/** 登录结果 */
	private String loginResult;

	/** 客户端类型 */
	private String clientType;

	/** 操作系统 */
	private String os;

	/** 客户端IP */
	private String ip;

	/** 浏览器标识 */
	private String agent;

	/** 浏览器 */
	private String browser;

	/** 浏览器内核 */
	private String browserKernel;

	/** 分辨率 */
	private String resolution;

	/** 语言 */
	private String language;

	/** 是否支持Cookie */
	private boolean cookie;

	/** 是否支持JavaScript */
	private boolean javascript;

	/** 是否支持Flash */
	private boolean flash;

	/** 插件 */
	private String plugin;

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

	public String getSessionId() {
		return sessionId;
	}

	/**
	 * The session id is stored as given, with no check that the session exists.
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Date getLoginTime() {
		return loginTime;
	}

	/**
	 * Login and logout Dates are kept by reference, not copied.
	 */
	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}

	public Date getLoginoutTime() {
		return loginoutTime;
	}

	/**
	 * The logout time stays null until set, and nothing checks that it falls after loginTime.
	 */
	public void setLoginoutTime(Date loginoutTime) {
		this.loginoutTime = loginoutTime;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getLoginResult() {
		return loginResult;
	}

	/**
	 * The result is free text; nothing here limits it to fixed values.
	 */
	public void setLoginResult(String loginResult) {
		this.loginResult = loginResult;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getIp() {
		return ip;
	}

	/**
	 * The IP is stored as given, without a format check.
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getAgent() {
		return agent;
	}

	/**
	 * The raw agent string sits beside the separate browser and browserKernel fields; nothing here
	 * derives one from another.
	 */
	public void setAgent(String agent) {
		this.agent = agent;
	}

	public String getBrowser() {
		return browser;
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	public String getBrowserKernel() {
		return browserKernel;
	}

	public void setBrowserKernel(String browserKernel) {
		this.browserKernel = browserKernel;
	}

	public String getResolution() {
		return resolution;
	}

	/**
	 * Resolution is kept as text, so any width-and-height format is stored unchanged.
	 */
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public boolean isCookie() {
		return cookie;
	}

	/**
	 * The three support flags are primitive booleans that default to false, so a capability never
	 * reported reads the same as an unsupported one.
	 */
	public void setCookie(boolean cookie) {
		this.cookie = cookie;
	}

	public boolean isJavascript() {
		return javascript;
	}

	public void setJavascript(boolean javascript) {
		this.javascript = javascript;
	}

	public boolean isFlash() {
		return flash;
	}

	public void setFlash(boolean flash) {
		this.flash = flash;
	}

	public String getPlugin() {
		return plugin;
	}

	/**
	 * Plugins are held as one String; how several are joined is up to the caller.
	 */
	public void setPlugin(String plugin) {
		this.plugin = plugin;
	}

}
