/*
 * Implements the hjjc service. The two lookups pass straight to WorkflowHjjcDAO. saveAndStart
 * stamps a generated RWBH and the submit time into the caller's map and inserts the row. It then
 * creates a workflow of the type named by LCBH, builds and initialises its business from the same
 * map, and starts it as loginUser. Finally it records the start with the workflow manager and
 * returns the new workflow id. The map is changed in place, so afterwards the caller also sees
 * RWBH, TJSJ and BWBH in it.
 */
package com.fenrito.example.workflow.service.impl;

import com.fenrito.example.workflow.dao.WorkflowHjjcDAO;
import com.fenrito.example.workflow.exception.WorkflowExampleException;
import com.fenrito.example.workflow.service.IWorkflowHjjcService;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.tools.ConnectionHelper;

import java.sql.Connection;
import java.util.Date;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WorkflowHjjcService")
public class WorkflowHjjcServiceImpl extends BaseService implements IWorkflowHjjcService {

	@Autowired
	private WorkflowHjjcDAO workflowHjjcDAO;

	@Override
	public String saveAndStart(Map<String, Object> params) throws Exception {
		// 新增工作
		params.put("RWBH", Toolkit.getID()); // 设置任务编号
		params.put("TJSJ", new Date(System.currentTimeMillis())); // 设置提交时间
		int insertResult = workflowHjjcDAO.addWTJCGZDJ(params);
		// A count below 1 means no row was inserted, and throwing here stops before any workflow
		// is created.
		if (insertResult < 1) {
			throw new WorkflowException("新增问题检测工作单据出错");
		}
		String flowType = params.get("LCBH")==null?"":params.get("LCBH").toString();

		Connection connection = ConnectionHelper.getConnection();
		// The caller must set loginUser, as the controller does; if it is missing, toString throws
		// NullPointerException.
		String starter = params.get("loginUser").toString();
		// 创建流程
		IWorkflow workflow = WorkflowFactory.createNewWorkflow(flowType);
		// 创建业务数据
		IBusiness business = workflow.buildBusiness(params);
		workflow.init(business);

		workflow.start(connection, starter);
		params.put("BWBH", workflow.getWorkflowInfo().getWorkflowId());
		WorkflowFactory.getWorkflowManager().saveStartRecord(connection,
				MapUtils.getString(params, "RWBH"), MapUtils.getString(params,
						"SJCDWMC"), starter, flowType, workflow
						.getWorkflowInfo().getWorkflowId());
		return workflow.getWorkflowInfo().getWorkflowId();
	}

	@Override
	public Map<String, Object> getRecord(String lcslbh)
			throws WorkflowExampleException {
		return workflowHjjcDAO.getWTJCGZDJ(lcslbh);
	}

	@Override
	public Map<String, Object> findById(String rwbh) throws WorkflowExampleException {
		return  workflowHjjcDAO.findById(rwbh);
	}

}
