/*
 * Holds one SQL entry from sql.xml after the statement for the current database type has been
 * chosen.
 */
package com.fenrito.platform.mvc;

/**
 * sql.xml中的一条SQL配置：&lt;sql id="" jndi="" orderby=""&gt;，sql为按数据库类型选出的语句
 */
public class ConfigSql {

	/** SQL编号 */
	private String id;

	/** 执行SQL使用的数据源JNDI名称 */
	private String jndi;

	/** 默认排序 */
	private String orderby;

	/** SQL语句 */
	private String sql;

	/**
	 * id has a setter but no getter; toString is its only reader here.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getJndi() {
		return jndi;
	}

	public void setJndi(String jndi) {
		this.jndi = jndi;
	}

	public String getOrderby() {
		return orderby;
	}

	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	@Override
	public String toString() {
		// Produces id, a colon and the SQL, for example "q1:SELECT 1"; a null part prints as
		// "null".
		return id + ":" + sql;
	}
}
