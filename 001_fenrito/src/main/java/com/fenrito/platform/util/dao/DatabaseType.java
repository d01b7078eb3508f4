package com.fenrito.platform.util.dao;

/**
 * 数据库类型
 */
public enum DatabaseType {
	/**
	 * 甲骨文
	 */
	ORACLE,
	
	/**
	 * 微软sql server数据库
	 */
	MSSQL,
	/**
	 * 微软sql server 2005数据库
	 */
	MSSQL2005("2005"),

	/**
	 * 微软sql server 2008数据库
	 */
	MSSQL2008("2008"),

	/**
	 * 微软sql server 2012数据库
	 */
	MSSQL2012("2012"),
	
	/**
	 * MySQL
	 */
	MYSQL,
	
	/**
	 * IBM DB2数据库
	 */
	DB2,
	
	/**
	 * SQLite数据库
	 */
	SQLITE,
	
	/**
	 * Sybase数据库
	 */
	SYBASE,
	
	/**
	 * 未知的数据库类型
	 */
	UNKNOW;
	
	private String version = "*";
	
	private DatabaseType() {
	}
	
	/**
	 * 创建指定版本的数据库实现
	 * @param version
	 */
	private DatabaseType(String version) {
		this.version = version;
	}
	
	/**
	 * 获得数据库版本表达式
	 * @return
	 */
	public String getVersion(){
		return this.version;
	}
	
	/**
	 * 判断是否微软数据库类型
	 * @return
	 */
	public boolean isMssql() {
		return this == MSSQL || this == MSSQL2005 || this == MSSQL2008 || this == MSSQL2012;
	}
}
