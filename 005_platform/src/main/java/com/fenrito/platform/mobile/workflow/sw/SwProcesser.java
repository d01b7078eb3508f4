/*
 * Form hooks for incoming-document registration. beforeInsert fills the registrant, receipt date
 * and a generated serial number. afterInsert starts a flow whose type comes from the WORKFLOW_TYPE
 * request parameter, using either the free-flow engine or the standard workflow engine. It stores
 * the new instance id in the bean's BWBH and exposes the current step as request attribute BZBH.
 * afterUpdate refreshes the flow's business info for the instance named in BWBH. afterInsert and
 * afterUpdate both move the flow deadline to BJQX when that field is set, and every hook ends by
 * calling the parent hook.
 */
package com.fenrito.platform.mobile.workflow.sw;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.utils.IDGenerator;
import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.freeflow.engine.IFreeflow;
import com.fenrito.platform.mobile.util.flow.WorkflowUtils;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.struts.DefaultProcesser;
import com.fenrito.platform.util.struts.StrutsDynaForm;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

import java.sql.Connection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * 收文表单处理器
 */
public class SwProcesser extends DefaultProcesser {

	/**
	 * Request parameter holding the flow type id; afterInsert uses it to pick and start a flow,
	 * and beforeInsert copies it to the lcbh attribute.
	 */
	private static final String WORKFLOW_TYPE = "WORKFLOW_TYPE";
	
	@Override
	public void afterInsert(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response, Connection conn) {
		String flowType = request.getParameter(WORKFLOW_TYPE);
		String starter = ActionHelper.getShareId();
		DynaBean bean = (DynaBean) form;
		// With no flow type, no flow is started and only the parent afterInsert runs.
		if(!StringUtils.isEmpty(flowType)){
			try {
				// A flow type registered as a free flow is started through FreeflowFactory; any
				// other type goes to WorkflowFactory.
				if(FreeflowFactory.getManager().isFreeflow(conn, flowType)){
					// 如果是Freeflow，启动流程
					IFreeflow freeflow = FreeflowFactory.getManager().start(conn, flowType, starter, bean);
					bean.set("BWBH", freeflow.getFreeflowId());
					
					String currentStepId = WorkflowUtils.getCurrentStep(conn, freeflow.getFreeflowId());
					// 写入请求属性
					request.setAttribute("BZBH", currentStepId);
				}else{
					// Standard path order: build the business object from the form bean, init the
					// workflow with it, then startAndSend with the current user in both user
					// arguments.
					IWorkflow workflow = WorkflowFactory.createNewWorkflow(flowType);
					IBusiness business = workflow.buildBusiness(bean);
					workflow.init(business);
					workflow.startAndSend(conn, starter, starter);
					String workflowId = workflow.getWorkflowInfo().getWorkflowId();
					bean.set("BWBH", workflowId);
					
					String currentStepId = WorkflowUtils.getCurrentStep(conn, workflowId);
					// 写入请求属性
					request.setAttribute("BZBH", currentStepId);
				}
				
				// The deadline changes only when BJQX is present; its string form is parsed and
				// applied by the XH business id, not by the flow id.
				if(bean.get("BJQX") != null){
					Date lcqx = DateUtils.parseDate(bean.get("BJQX").toString());
					WorkflowUtils.modifyWorkflowDeadline(conn, BeanUtils.getString(bean, "XH"), lcqx);
				}
								
				request.setAttribute("ACTION_MESSAGE", "发起流程成功!");
			} catch (Exception e) {
				// Any failure in starting the flow, reading the step or parsing the deadline
				// becomes a PlatformException, so the parent afterInsert is not reached.
				throw new PlatformException("启动收文流程异常：" + e.getMessage());
			}
		}
		super.afterInsert(mapping, form, request, response, conn);
	}
	
	@Override
	public void afterUpdate(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response, Connection conn) {
		// The instance id is read from the request parameter BWBH, not from the form bean.
		String workflowId = request.getParameter("BWBH");
		if(StringUtils.isNotEmpty(workflowId)){
			// Whether the id is a free-flow instance decides which engine loads it and refreshes
			// its business info.
			if(FreeflowFactory.getManager().isFreeflowInstance(conn, workflowId)){
				IFreeflow freeflow = FreeflowFactory.getManager().loadFreeflow(conn, workflowId, true);
				FreeflowFactory.getManager().updateBusinessInfo(conn, freeflow);
			}else{
				IWorkflow workflow = WorkflowFactory.loadWorkflow(workflowId);
				WorkflowFactory.getWorkflowManager().updateBusinessInfo(conn, workflow);
			}
		}
		/** 修改流程的结束日期 */
		DynaBean bean = (DynaBean) form;
		// This deadline update runs even when no BWBH was sent.
		if(bean.get("BJQX") != null){
			Date lcqx = DateUtils.parseDate(bean.get("BJQX").toString());
			WorkflowUtils.modifyWorkflowDeadline(conn, BeanUtils.getString(bean, "XH"), lcqx);
		}
		
		super.afterUpdate(mapping, form, request, response, conn);
	}
	@Override
	public boolean beforeInsert(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response,
			Connection conn) {
		StrutsDynaForm dynaForm = (StrutsDynaForm) form;
		// The current user id fills both SWDJR and NBR, and NBRQ gets the current time.
		dynaForm.set("SWDJR", ActionHelper.getShareId());
		dynaForm.set("NBR", ActionHelper.getShareId());
		dynaForm.set("NBRQ", new Date());
		try {
			// The serial number comes from IDGenerator per organisation under the 收文序号 key; on
			// failure the error is logged and rethrown, and the parent beforeInsert is skipped.
			String swxh = IDGenerator.getInstance().generate(ActionHelper.getShareOrgId(), "收文序号", true);
			dynaForm.set("SWXH", swxh);
		} catch (Exception e) {
			SysLog.error(this.getClass(), e.getMessage());
			throw new PlatformException("生成收文序号异常：" + e.getMessage());
		}
		request.setAttribute("lcbh", request.getParameter(WORKFLOW_TYPE));
		return super.beforeInsert(mapping, form, request, response, conn);
	}
}
