/*
 * Carries one index change request: which record, which index type, which operation and any extra
 * data, all as plain properties.
 */
package com.fenrito.platform.search.function.model;

/**
 * <pre>
 * Description:异步变更/删除检索索引的请求（ExcuteSearch.excute 的参数）
 * </pre>
 */
public class ExcuteSearchVO {
	/**
	 * 业务记录主键
	 */
	private String id;
	/**
	 * 索引类型（索引配置的SYLX）
	 */
	private String indexType;
	/**
	 * 操作类型，见SearchType；删除以外的操作重建该记录的索引
	 */
	private String optionType;
	/**
	 * 扩展参数，执行线程中通过ExcuteSearch.getThreadLocalParam读取
	 */
	private Object extendParams;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIndexType() {
		return indexType;
	}

	public void setIndexType(String indexType) {
		this.indexType = indexType;
	}

	public String getOptionType() {
		return optionType;
	}

	public void setOptionType(String optionType) {
		this.optionType = optionType;
	}

	/**
	 * Typed as Object so that any payload fits, which means whoever reads it back must cast it to
	 * the type the sender stored.
	 */
	public Object getExtendParams() {
		return extendParams;
	}

	public void setExtendParams(Object extendParams) {
		this.extendParams = extendParams;
	}
}
