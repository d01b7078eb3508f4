/*
 * Workflow subclass that ties a workflow engine instance to its business row in T_OA_SWJBXX.
 * buildBusiness copies BH, BWBH, WJBT and LWDW from a bean into a WorkflowBusiness. loadBusiness
 * selects the row by the current business id and passes it to buildBusiness. deleteBusiness
 * removes that row, and writeBussinessId stores the workflow id back on it. saveBusiness writes
 * nothing and reports success, and all queries run on the caller's connection.
 */
package com.fenrito.platform.workflow.test;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.WorkflowBusiness;
import com.fenrito.platform.workflow.engine.AbstractOaWorkflow;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 收文建办流程实现
 * 
 */
public class TestWorkflow extends AbstractOaWorkflow {

	private static final long serialVersionUID = -6256426588494375145L;

	@Override
	public IBusiness buildBusiness(DynaBean bean) {
		IBusiness business = new WorkflowBusiness();
		business.setBusinessId(BeanUtils.getString(bean, "BH"));
		business.setWorkflowId(BeanUtils.getString(bean, "BWBH"));
		business.setDwmc(BeanUtils.getString(bean, "WJBT"));
		business.setDwdz(BeanUtils.getString(bean, "LWDW"));
		return business;
	}

	@Override
	public boolean deleteBusiness(Connection connection) {
		String businessId = getWorkflowInfo().getBusinessId();
		Map<String, Object> bean = new HashMap<String, Object>();
		bean.put("BH", businessId);
		FormBeanDAO dao = new FormBeanDAO();
		int result = dao.delete(connection, "T_OA_SWJBXX", bean);
		// True only when the delete reports at least one row removed.
		return result > 0;
	}

	@Override
	public IBusiness loadBusiness(Connection connection) {
		FormBeanDAO dao = new FormBeanDAO();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("BH", workflowInfo.getBusinessId());
		DynaBean bean = dao.select(connection, "T_OA_SWJBXX", map);
		return buildBusiness(bean);
	}

	@Override
	public boolean saveBusiness(Connection connection) {
		// No data is written; the method always returns true.
		return true;
	}

	@Override
	public void writeBussinessId(Connection connection) {
		FormBeanDAO dao = new FormBeanDAO();
		Map<String, Object> bean = new HashMap<String, Object>();
		// The key value comes from the business field, while the workflow id comes from
		// getWorkflowInfo().
		bean.put("BH", business.getBusinessId());
		bean.put("BWBH", getWorkflowInfo().getWorkflowId());
		dao.update(connection, "T_OA_SWJBXX", bean);
	}

}
