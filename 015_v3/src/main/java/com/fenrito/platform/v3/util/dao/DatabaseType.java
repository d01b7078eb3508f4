package com.fenrito.platform.v3.util.dao;

/**
 * 数据库类型.
 * 
 */
public enum DatabaseType {
	/** ORACLE */
	ORACLE,
	/** MS SQL SERVER */
	MSSQL,
	/** MS SQL SERVER 2005 */
	MSSQL2005("2005"),
	/** MS SQL SERVER 2008 */
	MSSQL2008("2008"),
	/** MS SQL SERVER 2012 */
	MSSQL2012("2012"),
	/** MS SQL SERVER 2014 */
	MSSQL2014("2014"),
	/** MySql&Mariadb */
	MYSQL,
	/** DB2 */
	DB2,
	/** SQLITE */
	SQLITE,
	/** SYBASE */
	SYBASE,
	/**DM*/
	DM,
	/** 未知 */
	UNKNOW;

	private DatabaseType() {
	}

	private DatabaseType(String version) {
		this.version = version;
	}

	private String version = "*";

	public String getVersion() {
		return version;
	}

	public boolean isMssql() {
		return this == MSSQL || this == MSSQL2005 || this == MSSQL2008 || this == MSSQL2012 || this == MSSQL2014;
	}

}
