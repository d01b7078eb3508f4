package com.fenrito.platform.v3.util.log.db;

import com.fenrito.platform.v3.util.StringUtils;

/**
 * 类描述: SqlServer数据库日志操作类
 */
public class SqlServerLogDBHandler extends AbstractDBHandler{

	/**
	 * 方法说明:无参构造方法.
	 *
	 */
	public SqlServerLogDBHandler() {
		super();
	}


	/**
	 * 方法说明:有参构造方法,设置jndi来源为传入参数.
	 *
	 * @param jndi jndi来源
	 */
	public SqlServerLogDBHandler(String jndi) {
		setJndi(jndi);
	}


	/* (non-Javadoc)
	 * 方法说明:SqlServer的分页查询是通过top进行处理,此处对sql进行处理
	 *
	 * @param sql
	 * @return
	 * @see com.fenrito.platform.v3.util.log.db.ILogDBHandler#mergeSql(java.lang.String)
	 */
	@Override
	public String mergeSql(String sql) {
		if(StringUtils.isNotEmpty(sql)){
			// Takes TOP RECORD_SIZE rows from derived table T. Null or empty sql is returned
			// unchanged.
			return "SELECT TOP "+RECORD_SIZE+" * FROM (" + sql + ") T ";
		}else{
			return sql;
		}
	}

}
