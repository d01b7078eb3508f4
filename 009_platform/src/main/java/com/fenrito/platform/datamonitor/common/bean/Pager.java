/*
 * Immutable pair of page number and page size; neither value is range-checked.
 */
package com.fenrito.platform.datamonitor.common.bean;

/**
 * 分页信息：页码(从1开始)与每页条数
 */
public class Pager {
	private int pageNumber;
	private int pageSize;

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
}
