/*
 * Adds one fixed join condition to the listener query, requiring JT.LCXH to equal LCDY.LCBH; sql()
 * contributes nothing.
 */
package com.fenrito.platform.workflow.listener.dynaform;

import com.fenrito.platform.common.component.dynaform.condition.AConditionComposition;
import com.fenrito.platform.common.component.dynaform.condition.QueryCondition;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 描述：ListenerQueryCondition
 */
public class ListenerQueryCondition extends AConditionComposition {

	@Override
	public void conditionComposition(HttpServletRequest request, Map<String, Object> data, List<QueryCondition> lstQC) {
		//默认添加逻辑关系条件
		QueryCondition qc = new QueryCondition("AND", "JT.LCXH", "=", "LCDY.LCBH");
		// The right side is the column LCDY.LCBH rather than a value, and safe checking is
		// switched off for this condition.
		qc.setSafeCheck(false);
		lstQC.add(qc);
	}

	@Override
	public void sql(HttpServletRequest request, Map<String, Object> data, Map<String, String> mapSql) {
		
		
	}

}
