/*
 * Connects the hjjc business to the platform workflow engine. buildBusiness maps a record's BWBH,
 * RWBH, SJCDWMC and SJCDWDZ values onto a WorkflowBusiness. loadBusiness refetches that record by
 * business id through the service bean. writeBussinessId hands off to a lazily created
 * StartService. The transition and send-back hooks do nothing, and onFinish defers to the
 * superclass.
 */
package com.fenrito.example.workflow.hjjc;

import com.fenrito.example.workflow.service.IWorkflowHjjcService;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.WorkflowBusiness;
import com.fenrito.platform.workflow.event.WorkflowEvent;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.engine.AbstractPlatformWorkflow;

import java.sql.Connection;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class HjjcWorkflow extends AbstractPlatformWorkflow {

	private static final long serialVersionUID = 1L;

	private StartService service;
	/**
	 * This bean is looked up from Spring by name while the instance is built, so the bean
	 * WorkflowHjjcService must exist before any HjjcWorkflow is created.
	 */
	private IWorkflowHjjcService hjjcService = (IWorkflowHjjcService)Toolkit.getSpringBean("WorkflowHjjcService");
	/**
	 * @return 启动时使用的服务，首次调用时创建
	 */
	protected StartService getService() {
		if (service == null) {
			service = new StartService();
		}

		return service;
	}

	public void onTransition(WorkflowEvent event) {

	}

	@Override
	public void onFinish(WorkflowEvent event) throws WorkflowException {
		event.getConnection();
		super.onFinish(event);
	}

	public void onSendBack(WorkflowEvent event) {

	}

	@Override
	public IBusiness buildBusiness(Map<String, Object> bean) {
		
		IBusiness objBusiness = new WorkflowBusiness();
		// saveAndStart calls this before it adds BWBH to the map, so at that point
		// MapUtils.getString returns null and the workflow id is left unset.
		objBusiness.setWorkflowId(MapUtils.getString(bean, "BWBH"));
		objBusiness.setBusinessId( MapUtils.getString(bean, "RWBH"));
		objBusiness.setDwmc(MapUtils.getString(bean, "SJCDWMC"));
		objBusiness.setDwdz(MapUtils.getString(bean, "SJCDWDZ"));
		objBusiness.setRwms("");
		return objBusiness;
	}

	public IBusiness loadBusiness() {
		Map<String, Object> hjjc = hjjcService.findById(workflowInfo.getBusinessId());
		return this.buildBusiness(hjjc);
	}

	public void writeBussinessId(Connection conn) {
		getService().writeBussinessId(conn,this);
	}


}
