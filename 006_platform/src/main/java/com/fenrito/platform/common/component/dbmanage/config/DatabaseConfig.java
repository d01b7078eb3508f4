/*
 * Plain bean holding the JDBC driver class, URL, user name and password, set through its setters
 * by the Spring declaration.
 */
package com.fenrito.platform.common.component.dbmanage.config;

/**
 * <p>
 * 类说明：数据库连接配置（驱动类、URL、用户名、密码），在 Spring 中以名称 "DatabaseConfig" 声明。
 * 数据库升级（DatabaseVersionManage）据驱动类判断数据库类型并以此建立 JDBC 连接。
 * </p>
 */
public class DatabaseConfig {

	/** JDBC 驱动类 */
	private String driverClassName;
	/** JDBC URL */
	private String url;
	/** 用户名 */
	private String username;
	/** 密码 */
	private String password;

	/**
	 * No defaults: every field stays null until set, so each one must be configured before it is
	 * used.
	 */
	public String getDriverClassName() {
		return driverClassName;
	}

	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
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
