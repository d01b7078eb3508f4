/*
 * Carries one menu-visit record: thread and class, user and department, session id and view time.
 * It also holds the page title, full location, relative path and domain, the menu's number and
 * name with its catalog number and name, and the client type. The page address parts are stored
 * side by side; nothing here derives relativePath or domainName from pageLocation.
 */
package com.fenrito.platform.util.log.bean;

import java.util.Date;

/**
 * 菜单访问日志（T_XTGL_XTRZ_CDFWB）
 */
public class MenuLog implements ILog {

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

	/** 访问时间 */
	private Date viewTime;

	/** 页面标题 */
	private String pageTitle;

	/** 页面地址 */
	private String pageLocation;

	/** 相对路径 */
	private String relativePath;

	/** 域名 */
	private String domainName;

	/** 菜单编号 */
	private String menuBh;

	/** 菜单名称 */
	private String menuName;

	/** 菜单目录 */
	private String menuCatalog;

	/** 菜单目录名称 */
	private String menuCatalogName;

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

	public String getSessionId() {
		return sessionId;
	}

	/**
	 * The session id is stored as given, with no check that the session exists.
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Date getViewTime() {
		return viewTime;
	}

	/**
	 * The view time Date is kept by reference, not copied.
	 */
	public void setViewTime(Date viewTime) {
		this.viewTime = viewTime;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public String getPageLocation() {
		return pageLocation;
	}

	/**
	 * The full page address is kept as given, without parsing.
	 */
	public void setPageLocation(String pageLocation) {
		this.pageLocation = pageLocation;
	}

	public String getRelativePath() {
		return relativePath;
	}

	/**
	 * The relative path is set independently of pageLocation, so the two can disagree.
	 */
	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	public String getDomainName() {
		return domainName;
	}

	/**
	 * The domain name is likewise a separate value, not taken from the location.
	 */
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getMenuBh() {
		return menuBh;
	}

	/**
	 * menuBh and menuName are set separately; nothing here checks that they describe the same
	 * menu.
	 */
	public void setMenuBh(String menuBh) {
		this.menuBh = menuBh;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getMenuCatalog() {
		return menuCatalog;
	}

	/**
	 * The catalog number and catalog name are likewise independent setters with no lookup behind
	 * them.
	 */
	public void setMenuCatalog(String menuCatalog) {
		this.menuCatalog = menuCatalog;
	}

	public String getMenuCatalogName() {
		return menuCatalogName;
	}

	public void setMenuCatalogName(String menuCatalogName) {
		this.menuCatalogName = menuCatalogName;
	}

	public String getClientType() {
		return clientType;
	}

	/**
	 * Client type is free text; no values are fixed here.
	 */
	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

}
