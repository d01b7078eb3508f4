/*
 * Wraps one result row, held as a DynaBean, and turns its raw values into display or export text.
 * Each lookup walks from this item to its result, then to that result's request and view, to find
 * the field definition, whose render object then formats the value. When the definition has no
 * render, the text is empty.
 */
package com.fenrito.platform.dynaquery.entity;

import org.apache.commons.beanutils.DynaBean;

/**
 * 查询结果对象
 * 
 */
public class DynaQueryResultItem {

	private DynaQueryResult result;// 结果集
	private DynaBean bean;// 数据对象

	public DynaQueryResultItem(DynaQueryResult result) {
		this.result = result;
	}

	public DynaQueryResultItem(DynaQueryResult result, DynaBean bean) {
		this.result = result;
		this.bean = bean;
	}

	/**
	 * 获得字段显示值
	 * 
	 * @param field
	 * @return
	 */
	public String get(String field) {
		Object value = this.bean.get(field);
		// The field must be defined in the request's view, and the owning result must hold a
		// request with a view set.
		DynaQueryField fieldDefinition = this.getFieldDefinition(field);
		if (fieldDefinition.getRender() != null) {
			return fieldDefinition.getRender().render(value, fieldDefinition,
					this.bean);
		}
		return "";
	}
	/**
	 * 	获得导出字段显示值
	 * @param field
	 * @return
	 */
	public String getForReport(String field){
		Object value = this.bean.get(field);
		DynaQueryField fieldDefinition = this.getFieldDefinition(field);
		// Takes the same path as get, but calls renderReport to produce the export text.
		if (fieldDefinition.getRender() != null) {
			return fieldDefinition.getRender().renderReport(value,
					fieldDefinition, this.bean);
		}
		return "";
	}
	/**
	 * 获得字段定义
	 * 
	 * @param field
	 * @return
	 */
	public DynaQueryField getFieldDefinition(String field) {
		return this.result.getRequest().getView().findByFieldName(field);
	}

	public DynaQueryResult getResult() {
		return result;
	}

	public void setResult(DynaQueryResult result) {
		this.result = result;
	}

	public DynaBean getBean() {
		return bean;
	}

	public void setBean(DynaBean bean) {
		this.bean = bean;
	}
}
