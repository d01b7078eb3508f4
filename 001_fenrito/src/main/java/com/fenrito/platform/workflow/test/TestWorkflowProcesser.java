/*
 * After a form insert, starts a new workflow instance. It creates the workflow for a fixed process
 * number and builds its business object from the submitted form. It then initializes the workflow
 * with that object and starts it on the insert's connection under the current share id.
 */
package com.fenrito.platform.workflow.test;

import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.struts.DefaultProcesser;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class TestWorkflowProcesser extends DefaultProcesser {

	@Override
	public void afterInsert(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response,
			Connection connection) {

		// 创建并启动流程实例
		String lcbh = "32028100047";
		IWorkflow wf = WorkflowFactory.createNewWorkflow(lcbh);

		// The cast assumes a DynaBean form; any other ActionForm type throws ClassCastException
		// here.
		IBusiness business = wf.buildBusiness((DynaBean) form);
		wf.init(business);
		wf.start(connection, ActionHelper.getShareId());
	}
}
