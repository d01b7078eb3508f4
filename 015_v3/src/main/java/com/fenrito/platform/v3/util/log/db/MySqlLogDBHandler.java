package com.fenrito.platform.v3.util.log.db;

import com.fenrito.platform.v3.util.StringUtils;

/**
 * 类描述: MySql数据库日志操作类
 */
public class MySqlLogDBHandler extends AbstractDBHandler{
	
	
	/**
	 * 方法说明:无参构造方法.
	 *
	 */
	public MySqlLogDBHandler() {
		super();
	}

	/**
	 * 方法说明:有参构造方法,设置jndi来源为传入参数.
	 *
	 * @param jndi jndi来源
	 */
	public MySqlLogDBHandler(String jndi) {
		setJndi(jndi);
	}



	/* (non-Javadoc)
	 * 方法说明:MySql的分页查询是通过limit进行处理,此处对sql进行处理
	 *
	 * @param sql
	 * @return
	 * @see com.fenrito.platform.v3.util.log.db.ILogDBHandler#mergeSql(java.lang.String)
	 */
	@Override
	public String mergeSql(String sql) {
		if(StringUtils.isNotEmpty(sql)){
			// Wraps the query as derived table T and keeps the first RECORD_SIZE rows. Null or
			// empty sql is returned unchanged.
			return "SELECT * FROM ("+sql+") T LIMIT 0,"+RECORD_SIZE;
		}else{
			return sql;
		}
	}

}
