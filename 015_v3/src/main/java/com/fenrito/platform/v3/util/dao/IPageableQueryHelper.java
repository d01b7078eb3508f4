package com.fenrito.platform.v3.util.dao;

/**
 * Gives the query as separate select, from, where and order strings on top of IQueryHelper.
 */
public interface IPageableQueryHelper extends IQueryHelper {

	/**
	 * 获得查询语句中Select部分的字符串
	 * 
	 * @return String 查询语句中Select部分的字符串
	 */
	public String getSelectString();

	/**
	 * 获得查询语句中From部分的字符串
	 * 
	 * @return String 查询语句中From部分的字符串
	 */
	public String getFromString();
	
	/**
	 * 获得查询语句中Where部分的字符串
	 * 
	 * @return String 查询语句中Where部分的字符串
	 */
	public String getWhereString();

	/**
	 * 获得查询语句中Order部分的字符串
	 * 
	 * @return String 查询语句中Order部分的字符串
	 */
	public String getOrderString();

	
}
