/*
 * Serializable wrapper that carries the list of query conditions for one query run; the list is
 * stored and returned as given, and is null until set.
 */
package com.fenrito.platform.common.component.queryservice.model;

import java.io.Serializable;
import java.util.List;

/**
 * 执行查询的条件
 */
public class ExecuteQueryVO implements Serializable
{

	private static final long serialVersionUID = 2645432925713431040L;
	/**
	 * 查询条件列表
	 */
	private List<QueryConditionVO> conditions;

	public List<QueryConditionVO> getConditions()
	{
		return conditions;
	}

	public void setConditions(List<QueryConditionVO> conditions)
	{
		this.conditions = conditions;
	}


}
