package com.fenrito.platform.util.dao;

/**
 *  可分页查询辅助接口
 */
public interface IPageableQueryHelper extends IQueryHelper {
	
	/**
	 * 取SQL Select语句
	 * @return
	 */
	public String getSelectString();

	/**
	 * 取SQL From语句
	 * @return
	 */
	public String getFromString();

	/**
	 * 取SQL Where语句
	 * @return
	 */
	public String getWhereString();

	/**
	 * 获取ORDER BY 字句
	 * @return
	 */
	public String getOrderString();
}
