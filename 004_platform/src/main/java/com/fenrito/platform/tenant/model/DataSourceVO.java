/*
 * Serializable holder of the five settings used to register one Druid data-source bean: bean name,
 * driver class, URL, username and password. It has plain getters and setters with no checks, so
 * any field may be null.
 */
package com.fenrito.platform.tenant.model;

import java.io.Serializable;

/**
 * 数据源信息：按此注册数据源（Druid 连接池）Bean
 */
public class DataSourceVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 数据源名称（Bean 名称）
	 */
	private String dsName;

	/**
	 * 驱动类
	 */
	private String dirverClass;

	/**
	 * 连接地址
	 */
	private String url;

	/**
	 * 用户名
	 */
	private String username;

	/**
	 * 密码
	 */
	private String password;

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	/**
	 * The accessor spelling makes dirverClass the bean property name, so bindings and JSON keys
	 * must use that spelling as written.
	 */
	public String getDirverClass() {
		return dirverClass;
	}

	public void setDirverClass(String dirverClass) {
		this.dirverClass = dirverClass;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
