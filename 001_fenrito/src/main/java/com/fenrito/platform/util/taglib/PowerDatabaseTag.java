/*
 * Includes its body only when the database type of a data source matches the type attribute:
 * doStartTag parses type into a DatabaseType, asks a JdbcDAO built on jndi for the actual type,
 * and compares the two.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DatabaseType;
import com.fenrito.platform.util.dao.JdbcDAO;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 数据库类型专用标记，当前数据源的数据库类型与type一致时才输出标签体
 */
public class PowerDatabaseTag extends BodyTagSupport {

	private static final long serialVersionUID = -911222099248159327L;
	
	/** 标签对应的数据库类型(DatabaseType的枚举名，如MSSQL) */
	private String type;
	
	/** 数据库连接串配置名 */
	private String jndi;

	/**
	 * 获取标签对应的数据库类型
	 * @return 标签对应的数据库类型
	 */
	public String getType() {
		return type;
	}

	/**
	 * 设置标签对应的数据库类型
	 * @param type 标签对应的数据库类型
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 获取数据库连接串配置名
	 * @return 数据库连接串配置名
	 */
	public String getJndi() {
		return jndi;
	}

	/**
	 * 设置数据库连接串配置名
	 * @param jndi 数据库连接串配置名
	 */
	public void setJndi(String jndi) {
		this.jndi = jndi;
	}

	@Override
	public int doStartTag() throws JspException {
		DatabaseType testType = null;
		try{
			// An unknown or null type name fails here with a RuntimeException instead of skipping
			// the body.
			testType = DatabaseType.valueOf(type);
		}catch(Exception e){
			throw new RuntimeException("传入了不支持的数据库类型->["+type+"]");
		}
		
		JdbcDAO dao = new JdbcDAO(jndi);
		DatabaseType currentType = null;
		try{
			currentType = dao.getDatabaseType();
		}catch(Exception e){
			// When no jndi was set, the message names the default data source instead.
			String dataSource = StringUtils.isEmpty(this.jndi) ? JdbcDAO.getDefaultDataSource() : this.jndi;
			throw new RuntimeException("没有获取到数据源["+dataSource+"]对应的数据库类型!");
		}
		
		// Returning 1, EVAL_BODY_INCLUDE, writes the body unbuffered, and 0, SKIP_BODY, drops it.
		// A type of MSSQL also matches any current type whose isMssql() returns true.
		if(currentType == testType) return 1;
		if(testType == DatabaseType.MSSQL && currentType.isMssql()) return 1;
		
		return 0;
	}
	
}
