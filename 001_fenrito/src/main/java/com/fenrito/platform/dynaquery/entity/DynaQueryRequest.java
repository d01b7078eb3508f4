/*
 * Carries the inputs of one dynamic query as a plain bean: the view to query, the fields to
 * return, the conditions to apply and a condition expression string.
 */
package com.fenrito.platform.dynaquery.entity;

import java.util.List;

/**
 * 动态查询请求
 * 
 */
public class DynaQueryRequest {

	private DynaQueryView view;// 动态查询视图
	private List<DynaQueryField> fields;// 需要查询的字段
	private List<DynaQueryCondition> conditions;// 查询条件
	/**
	 * Stored exactly as given; nothing here checks it against the conditions list.
	 */
	private String expression; // 查询条件表达式

	public DynaQueryView getView() {
		return view;
	}

	public void setView(DynaQueryView view) {
		this.view = view;
	}

	public List<DynaQueryField> getFields() {
		return fields;
	}

	public void setFields(List<DynaQueryField> fields) {
		this.fields = fields;
	}

	public List<DynaQueryCondition> getConditions() {
		return conditions;
	}

	public void setConditions(List<DynaQueryCondition> conditions) {
		this.conditions = conditions;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}
}
