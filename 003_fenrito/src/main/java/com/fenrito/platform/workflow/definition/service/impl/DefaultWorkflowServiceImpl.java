/*
 * Starts a new workflow instance from a parameter map and reports the result as a status map under
 * resp_msg instead of throwing.
 */
package com.fenrito.platform.workflow.definition.service.impl;

import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.tools.ConnectionHelper;
import com.fenrito.platform.workflow.definition.exception.DefinitionException;
import com.fenrito.platform.workflow.definition.service.IDefaultWorkflowService;

import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class DefaultWorkflowServiceImpl extends BaseService implements IDefaultWorkflowService{

	@Override
	public  Map<String, Object> start(Map<String, Object> params) throws DefinitionException {
		Map<String,Object> result = new HashMap<String,Object>();
		try {
			// Stamps TJSJ with the current time on the caller's own map, so the value is already
			// present when buildBusiness reads params.
			params.put("TJSJ", new Date(System.currentTimeMillis()));
			Connection conn = ConnectionHelper.getConnection();
			String userid = "SYSTEM";
			// A missing LCBH becomes an empty string rather than null, so createNewWorkflow always
			// receives a non-null id.
			String lcbh =params.get("LCBH")==null?"":params.get("LCBH").toString();
			IWorkflow workflow = WorkflowFactory.createNewWorkflow(lcbh);
			IBusiness business = workflow.buildBusiness(params);
			// init with the built business must come before start, which runs on the connection
			// obtained above under the fixed user id SYSTEM.
			workflow.init(business);
			workflow.start(conn, userid);
			result.put("resp_msg", "success");
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "start方法异常", e);
			result.put("resp_msg", "fail");
		}
		return result;
	}

}
