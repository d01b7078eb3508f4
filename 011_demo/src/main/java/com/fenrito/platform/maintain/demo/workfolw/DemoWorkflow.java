/*
 * Handles a workflow for demo user records: it turns a row map keyed by BWBH, YHID and YHMC into a
 * workflow business object, and reloads that row through a Spring service using the business id
 * held in workflowInfo. Writing the workflow number back to the row is handed to a lazily created
 * StartService. onFinish defers to the parent handler.
 */
package com.fenrito.platform.maintain.demo.workfolw;

import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.maintain.demo.service.IDemoService;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.WorkflowBusiness;
import com.fenrito.platform.workflow.event.WorkflowEvent;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.engine.AbstractPlatformWorkflow;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

public class DemoWorkflow extends AbstractPlatformWorkflow {

	private static final long serialVersionUID = 1L;

	private StartService service;

	private IDemoService demoService;

	/**
	 * 获取Service
	 * 
	 * @return the service
	 */
	protected StartService getService() {
		// Created on the first call and reused by later calls.
		if (service == null) {
			service = new StartService();
		}
		return service;
	}

	public void onTransition(WorkflowEvent event) {
	}

	@Override
	public void onFinish(WorkflowEvent event) throws WorkflowException {

		// 获取数据库连接
		Connection connection = event.getConnection();

		super.onFinish(event);
	}

	@Override
	public IBusiness buildBusiness(Map<String, Object> bean) {
		IBusiness objBusiness = new WorkflowBusiness();
		// BWBH becomes the workflow id, YHID the business id and YHMC the dwmc field.
		objBusiness.setWorkflowId(MapUtils.getString(bean, "BWBH"));
		objBusiness.setBusinessId(MapUtils.getString(bean, "YHID"));
		objBusiness.setDwmc(MapUtils.getString(bean, "YHMC"));
		return objBusiness;
	}

	public IBusiness loadBusiness() {
		if (null == demoService) {
			// Looked up by bean name on the first call and cached in the field.
			demoService = (IDemoService) Toolkit.getSpringBean("DemoServiceImpl");
		}

		Map<String, Object> param = new HashMap<String, Object>();
		// Reads the business id already held in workflowInfo, so that must be set before this
		// call.
		param.put("YHID", this.workflowInfo.getBusinessId());
		Map<String, Object> task = demoService.findUserById(param);
		return buildBusiness(task);
	}

	/**
	 * 更新业务项的流程编号
	 * 
	 * @param conn
	 */
	public void writeBussinessId(Connection conn) {
		// Passes this workflow so the service can read both its workflow id and its business id.
		getService().writeBussinessId(conn, this);
	}

}
