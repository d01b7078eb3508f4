/*
 * Leaves the condition list untouched and registers, under the key $sql_jtcxbh, a query that
 * selects JTCXBH from T_WORKFLOW_YWLCJTCXDY for the rows whose LCXH matches lcbh.
 */
package com.fenrito.platform.workflow.listener.dynaform;

import com.fenrito.platform.common.component.dynaform.condition.AConditionComposition;
import com.fenrito.platform.common.component.dynaform.condition.QueryCondition;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 *描述：ListenerSelectCondition
 */
public class ListenerSelectCondition extends AConditionComposition {

	@Override
	public void conditionComposition(HttpServletRequest request, Map<String, Object> data, List<QueryCondition> lstQC) {
		
		
	}

	@Override
	public void sql(HttpServletRequest request, Map<String, Object> data, Map<String, String> mapSql) {
		
		StringBuilder sql = new StringBuilder(100);
		// #{lcbh} stays in the text as a named placeholder for whoever runs the registered query
		// to bind.
		sql.append("SELECT JTCXBH FROM T_WORKFLOW_YWLCJTCXDY WHERE LCXH = #{lcbh}");
		mapSql.put("$sql_jtcxbh", sql.toString());
	}

}
