/*
 * Supplies an HQL string with its argument names, values and type codes, a start and end, and a
 * way to clear parameters.
 */
package com.fenrito.platform.util.dao;

/**
 *	数据库HQL辅助接口
 */
public interface IQueryHelper {
	
	 public String[] getArgNames();

	 public Integer[] getTypes();
	 
	 public Integer[] getJdbcTypes();

	 public Object[] getArgs();

	 public String getHql();

	 public boolean isFatchAny();

	 public int getStart();

	 public int getEnd();

	 public void clearParameters();
}
