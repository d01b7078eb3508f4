/*
 * Describes a parameterised query: its query text, argument names, values and type codes (JDBC
 * codes via getJdbcTypes), a start/end row window, a fetch-any flag and a way to clear parameters.
 */
package com.fenrito.platform.v3.util.dao;

public interface IQueryHelper {

	public String[] getArgNames();

	public Integer[] getTypes();
	
	/**
	 * 获取参数jdbc类型的标识（使用JDBC访问数据库时，对应java.sql.Types中的常量）
	 * @return
	 */
	public abstract Integer[] getJdbcTypes();

	public Object[] getArgs();

	public String getHql();

	public boolean isFatchAny();

	public int getStart();

	public int getEnd();

	public void clearParameters();
}
