/*
 * Builds a pageable query from four separately held parts (select, from, where and order), each
 * replaceable or appendable through chained setters. getHql joins them in that order with nothing
 * in between, so each part must carry its own keywords and spaces, e.g. "select a " + "from A a "
 * + "where a.x=? " + "order by a.y". Parameters still come from the inherited QueryHelper lists.
 * setHql and appendHql throw IllegalArgumentException, so the parts stay the only source of the
 * text.
 */
package com.fenrito.platform.v3.util.helper;

import com.fenrito.platform.v3.util.dao.IPageableQueryHelper;

public class PagedQueryHelper extends QueryHelper implements IPageableQueryHelper {

	StringBuilder fromBuffer = new StringBuilder("");
	StringBuilder selectBuffer = new StringBuilder("");
	StringBuilder orderBuffer = new StringBuilder("");
	StringBuilder whereBuffer = new StringBuilder("");
	
	@Override
	public String getOrderString() {
		return orderBuffer.toString();
	}

	@Override
	public String getSelectString() {
		return selectBuffer.toString();
	}

	public PagedQueryHelper setSelectString(String selectString) {
		this.selectBuffer = new StringBuilder(selectString);
		return this;
	}
	
	public PagedQueryHelper appendSelectString(String selectString) {
		this.selectBuffer.append(selectString);
		return this;
	}

	@Override
	public String getFromString() {
		return fromBuffer.toString();
	}
	
	public PagedQueryHelper setFromString(String fromString){
		this.fromBuffer = new StringBuilder(fromString);
		return this;
	}
	
	public PagedQueryHelper appendFromString(String fromString){
		this.fromBuffer.append(fromString);
		return this;
	}

	public PagedQueryHelper setOrderString(String orderBuffer){
		this.orderBuffer = new StringBuilder(orderBuffer);
		return this;
	}
	
	public PagedQueryHelper appendOrderString(String orderString){
		this.orderBuffer.append(orderString);
		return this;
	}
	
	
	/**
	 * The inherited hql buffer plays no part in this result.
	 */
	@Override
	public String getHql() {
		return 	new StringBuilder(200)
			.append(selectBuffer)
			.append(fromBuffer)
			.append(whereBuffer)
			.append(orderBuffer)
			.toString();
	}
	
	@Override
	@Deprecated
	public void setHql(String hql) {
		throw new IllegalArgumentException("在可以分页的查询对象中不能直接设置查询语句");
	}
	
	@Override
	@Deprecated
	public void appendHql(String localHql) {		
		throw new IllegalArgumentException("在可以分页的查询对象中不能直接设置查询语句");
	}
	
	


	@Override
	public String getWhereString() {
		return whereBuffer.toString();
	}

	public PagedQueryHelper setWhereString(String whereString) {
		this.whereBuffer = new StringBuilder(whereString);
		return this;
	}
	
	public PagedQueryHelper appendWhereString(String whereString) {
		this.whereBuffer.append(whereString);
		return this;
	}

}
