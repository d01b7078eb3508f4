package com.fenrito.platform.v3.util.log.db;

import com.fenrito.platform.v3.util.StringUtils;

/**
 * 类描述: Oracle日志数据库操作类
 */
public class OracleLogDBHandler extends AbstractDBHandler{
	

	/**
	 * 方法说明:无参构造方法.
	 *
	 */
	public OracleLogDBHandler() {
		super();
	}


	/**
	 * 方法说明:有参构造方法,设置jndi来源为传入参数.
	 *
	 * @param jndi jndi来源
	 */
	public OracleLogDBHandler(String jndi) {
		setJndi(jndi);
	}



	/* (non-Javadoc)
	 * 方法说明:Oracle的分页查询是通过rownum进行处理,此处对sql进行处理
	 *
	 * @param sql
	 * @return
	 * @see com.fenrito.platform.v3.util.log.db.ILogDBHandler#mergeSql(java.lang.String)
	 */
	@Override
	public String mergeSql(String sql) {
		if(StringUtils.isNotEmpty(sql)){
			// Filters ROWNUM on the outer query to keep at most RECORD_SIZE rows. Null or empty
			// sql is returned unchanged.
			return "SELECT * FROM ("+sql+") WHERE ROWNUM <= "+RECORD_SIZE;
		}else{
			return sql;
		}
	}
}
