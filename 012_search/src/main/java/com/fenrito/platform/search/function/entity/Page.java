/*
 * Holds one page of search hits together with its paging figures and the hit counts per module, as
 * plain get/set properties with no logic of their own.
 */
package com.fenrito.platform.search.function.entity;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 * Description:全文检索分页结果（当前页数据及各模块命中数）
 * </pre>
 */
public class Page<T> {
	/**
	 * 总记录数
	 */
	private int totalRecord;
	/**
	 * 页数据大小
	 */
	private int pageSize;
	/**
	 * 第几页，从1开始
	 */
	private int pageIndex;
	/**
	 * 总页数
	 */
	private int totalPage;
	/**
	 * 当前页数据
	 */
	private List<T> datas;
	/**
	 * 各模块类型命中数，ALL_CNT为合计
	 */
	private Map<String, Long> typeCount;

	public int getTotalRecord() {
		return totalRecord;
	}

	public void setTotalRecord(int totalRecord) {
		this.totalRecord = totalRecord;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getTotalPage() {
		return totalPage;
	}

	/**
	 * Stored as given: nothing here derives it from totalRecord and pageSize, so a caller that
	 * changes either of those must set this as well.
	 */
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public List<T> getDatas() {
		return datas;
	}

	public void setDatas(List<T> datas) {
		this.datas = datas;
	}

	public Map<String, Long> getTypeCount() {
		return typeCount;
	}

	public void setTypeCount(Map<String, Long> typeCount) {
		this.typeCount = typeCount;
	}
}
