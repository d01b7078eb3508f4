/*
 * Holds the rows a dynamic query returned, together with the request that produced them, which
 * each row uses to find its field definitions.
 */
package com.fenrito.platform.dynaquery.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询结果集
 * 
 */
public class DynaQueryResult {

	private DynaQueryRequest request;// 查询条件
	/**
	 * Starts empty rather than null, so add, clear and getResultCount work right after
	 * construction; setList must not be given null.
	 */
	private List<DynaQueryResultItem> list = new ArrayList<DynaQueryResultItem>();// 结果列表

	public DynaQueryResult() {

	}

	public DynaQueryResult(DynaQueryRequest request) {
		this.request = request;
	}

	public DynaQueryRequest getRequest() {
		return request;
	}

	public void setRequest(DynaQueryRequest request) {
		this.request = request;
	}

	public List<DynaQueryResultItem> getList() {
		return list;
	}

	public void setList(List<DynaQueryResultItem> list) {
		this.list = list;
	}

	public void add(DynaQueryResultItem item) {
		list.add(item);
	}

	public void clear() {
		list.clear();
	}

	public int getResultCount() {
		return list.size();
	}
}
