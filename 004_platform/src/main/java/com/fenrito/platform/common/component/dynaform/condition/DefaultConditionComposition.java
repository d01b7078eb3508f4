package com.fenrito.platform.common.component.dynaform.condition;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 默认条件组装类
 */
public class DefaultConditionComposition extends AConditionComposition {

	/**
	 * 默认不追加条件
	 * @see com.fenrito.platform.common.component.dynaform.condition.AConditionComposition#conditionComposition(javax.servlet.http.HttpServletRequest,
	 *      java.util.Map, java.util.List)
	 * @param request
	 * @param data
	 * @param lstQC
	 */
	@Override
	public void conditionComposition(HttpServletRequest request, Map<String, Object> data,
			List<QueryCondition> lstQC) {
	}

	/**
	 * 默认不做SQL替换
	 * @see com.fenrito.platform.common.component.dynaform.condition.AConditionComposition#sql(javax.servlet.http.HttpServletRequest,
	 *      java.util.Map, java.util.Map)
	 * @param request
	 * @param data
	 * @param mapSql
	 */
	@Override
	public void sql(HttpServletRequest request, Map<String, Object> data, Map<String, String> mapSql) {
	}
}
