/*
 * Supplies the dynamic-form query for deleting flows with one extra AND condition that joins
 * LCSL.LCLXBH to LCDY.LCBH; the sql hook is left empty.
 */
package com.fenrito.platform.workflow.deleteflow.dynaform;

import com.fenrito.platform.common.component.dynaform.condition.AConditionComposition;
import com.fenrito.platform.common.component.dynaform.condition.QueryCondition;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>  功能描述：
 *  删除流程动态表单查询时，链接条件改写类
 * <p/>
 *
 */
public class DeleteFlowQueryCondition extends AConditionComposition {

	@Override
	public void sql(HttpServletRequest request, Map<String, Object> data,
			Map<String, String> mapSql) {
	
	}

	@Override
	public void conditionComposition(HttpServletRequest request,
			Map<String, Object> data, List<QueryCondition> lstQC) {
		//删除业务
		QueryCondition qc =null;
		qc = new QueryCondition("AND", "LCSL.LCLXBH", "=", "LCDY.LCBH");
		// Both operands are table-qualified column references, and the safe check is switched off
		// for this condition before it is appended.
		qc.setSafeCheck(false);
		lstQC.add(qc);
	}
	
}
