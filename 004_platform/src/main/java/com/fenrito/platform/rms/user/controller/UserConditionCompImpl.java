/*
 * Supplies the user query's condition hooks: conditionComposition leaves the condition list
 * unchanged, while sql registers three parenthesised SQL fragments in mapSql under keys starting
 * with "$sql_" and puts the one bound value into data.
 */
package com.fenrito.platform.rms.user.controller;

import com.fenrito.platform.common.component.dynaform.condition.AConditionComposition;
import com.fenrito.platform.common.component.dynaform.condition.QueryCondition;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UserConditionCompImpl extends  AConditionComposition{

	@Override
	public void conditionComposition(HttpServletRequest request,
			Map<String, Object> data, List<QueryCondition> lstQC) {
		//不追加查询条件
	}

	@Override
	public void sql(HttpServletRequest request, Map<String, Object> data,
			Map<String, String> mapSql) {
		
		//定义SQL条件片段，参数值放入data中供#{}引用
		StringBuilder sql1 = new StringBuilder(100);
		// The value goes into data because the #{HAHA} placeholder in the first fragment is
		// resolved from there; the key here and the name inside #{} must stay identical.
		data.put("HAHA", "aa");
		sql1.append("(select YHID from t_admin_rms_yh where yhzw = #{HAHA})");
		mapSql.put("$sql_sql1", sql1.toString());
		
		StringBuilder sql2 = new StringBuilder(100);
		sql2.append("(SELECT YHID FROM T_ADMIN_RMS_YH WHERE YHZW = T_ADMIN_RMS_YH.YHZW)");
		mapSql.put("$sql_sql2", sql2.toString());

		StringBuilder tab1 = new StringBuilder(50);
		tab1.append("(SELECT * FROM T_ADMIN_RMS_YH)");
		mapSql.put("$sql_tab1", tab1.toString());
	}

}
