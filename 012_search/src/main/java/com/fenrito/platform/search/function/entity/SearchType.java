/*
 * Lists the index operation types, each carrying its string form, which getValue returns.
 */
package com.fenrito.platform.search.function.entity;

/**
 * <pre>
 * Description:索引操作类型（ExcuteSearchVO.optionType 的取值）
 * </pre>
 */
public enum SearchType {
	/**
	 * 删除索引文档；其他操作类型均按重建该记录的索引处理
	 */
	OP_DELETE("delete");

	private final String value;

	SearchType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
