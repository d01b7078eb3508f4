/*
 * Builds an HQL query from four clauses (select, from, where, order), each held in its own
 * StringBuilder that callers replace with a set method or extend with an append method, chaining
 * calls because each returns this. getHql joins the clauses in that fixed order with no
 * separators, so every fragment must carry its own keywords and spacing. Setting or appending a
 * whole query directly throws, so the query can only be assembled clause by clause.
 */
package com.fenrito.platform.util.helper;

import com.fenrito.platform.util.dao.IPageableQueryHelper;

/**
 * 分页查询工具类
 */
public class PagedQueryHelper extends QueryHelper  implements IPageableQueryHelper {
	
	/**
	 * Every buffer starts empty, so a clause never set adds nothing to getHql.
	 */
	StringBuilder fromBuffer = new StringBuilder("");

	StringBuilder selectBuffer = new StringBuilder("");

	StringBuilder orderBuffer = new StringBuilder("");

	StringBuilder whereBuffer = new StringBuilder("");

	/**
	 * @return 返回排序语句
	 */
	@Override
	public String getOrderString() {
		return this.orderBuffer.toString();
	}

	/**
	 * @return 返回选择语句
	 */
	@Override
	public String getSelectString() {
		return this.selectBuffer.toString();
	}

	/**
	 * @param selectString
	 *            设置选择语句
	 */
	public PagedQueryHelper setSelectString(String selectString) {
		// The buffer is replaced, not cleared; passing null throws NullPointerException from the
		// StringBuilder constructor.
		this.selectBuffer = new StringBuilder(selectString);
		return this;
	}

	/**
	 * 在原选择语句上追加
	 * 
	 * @param selectString
	 *            附加的选择语句
	 */
	public PagedQueryHelper appendSelectString(String selectString) {
		this.selectBuffer.append(selectString);
		return this;

	}

	/**
	 * @return 返回From语句
	 */
	@Override
	public String getFromString() {
		return this.fromBuffer.toString();
	}

	/**
	 * @param fromString
	 *            设置From语句
	 */
	public PagedQueryHelper setFromString(String fromString) {
		this.fromBuffer = new StringBuilder(fromString);
		return this;
	}

	/**
	 * 在原From语句上追加
	 * 
	 * @param fromString
	 *            附加的From语句
	 */
	public PagedQueryHelper appendFromString(String fromString) {
		this.fromBuffer.append(fromString);
		return this;
	}

	/**
	 * @param orderBuffer
	 *            设置排序语句
	 */
	public PagedQueryHelper setOrderString(String orderBuffer) {
		this.orderBuffer = new StringBuilder(orderBuffer);
		return this;
	}

	/**
	 * 在原排序语句上追加
	 * 
	 * @param orderString
	 *            附加的排序语句
	 */
	public PagedQueryHelper appendOrderString(String orderString) {
		this.orderBuffer.append(orderString);
		return this;
	}

	/**
	 * 获得HQL查询语句
	 */
	@Override
	public String getHql() {
		// Example: "select u " + "from User u " + "where u.age > 1 " + "order by u.id" yields the
		// full query; the 200 is only initial capacity and grows for longer text.
		return new StringBuilder(200).append(this.selectBuffer).append(
				this.fromBuffer).append(this.whereBuffer).append(
				this.orderBuffer).toString();
	}

	/**
	 * 不支持直接设置HQL查询语句
	 */
	@Override
	@Deprecated
	public void setHql(String hql) {
		// Always throws, so the query text can only come from the four clause buffers.
		throw new IllegalArgumentException("在可以分页的查询对象中不能直接设置查询语句");
	}

	@Override
	@Deprecated
	public void appendHql(String hql) {
		throw new IllegalArgumentException("在可以分页的查询对象中不能直接设置查询语句");
	}

	/**
	 * @return 返回Where语句
	 */
	@Override
	public String getWhereString() {
		return this.whereBuffer.toString();
	}

	/**
	 * @param whereString
	 *            设置Where语句
	 */
	public PagedQueryHelper setWhereString(String whereString) {
		this.whereBuffer = new StringBuilder(whereString);
		return this;
	}

	/**
	 * 在原Where语句上追加
	 * 
	 * @param whereString
	 *            附加的Where语句
	 */
	public PagedQueryHelper appendWhereString(String whereString) {
		// Text is appended as given, so the caller must supply connectors such as " and " and
		// leading spaces.
		this.whereBuffer.append(whereString);		
		return this;
	}	
}
