/*
 * Holds a page request and its answer: the page number and size are fixed when it is built, and
 * the total and rows are set after the query.
 */
package com.fenrito.dynamicservice.bean;

import java.util.List;
import java.util.Map;

/**
 * 分页对象：页码从1开始；输出为JSON时带 total 与 rows，可直接用于表格分页
 */
public class Pager {

	private int pageNumber;

	private int pageSize;

	private int total;

	private List<Map<String, Object>> rows;

	/**
	 * Stores both values exactly as passed, with no clamping, so a page number of 0 stays 0.
	 */
	public Pager(int pageNumber, int pageSize) {
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<Map<String, Object>> getRows() {
		return rows;
	}

	public void setRows(List<Map<String, Object>> rows) {
		this.rows = rows;
	}
}
