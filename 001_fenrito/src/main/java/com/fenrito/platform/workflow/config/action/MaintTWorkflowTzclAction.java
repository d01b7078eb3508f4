/*
 * Handles the edit screens for TWorkflowTzcl records through Struts. init, insert and selected
 * pass straight to BaseEidtAction. update also issues a new token and clears two request
 * attributes before forwarding. ajaxConfigNotify reads two beans from one form, has the service
 * update the notify configuration of a workflow, and writes a JSON-like reply directly to the
 * response.
 */
package com.fenrito.platform.workflow.config.action;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.struts.BaseEidtAction;
import com.fenrito.platform.workflow.config.bean.TWorkflowTzcl;
import com.fenrito.platform.workflow.config.service.TWorkflowTzclService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MaintTWorkflowTzclAction extends BaseEidtAction {
	
	
	/**
	 * Casts the inherited service field, so the action must be configured with a
	 * TWorkflowTzclService or every call through here throws ClassCastException.
	 */
	protected TWorkflowTzclService getService() {
		return (TWorkflowTzclService) this.service;
	}

	@Override
	public ActionForward init(ActionMapping rm, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
		
		return super.init(rm, form, request, response);
	}

	@Override
	public ActionForward insert(ActionMapping rm, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
		
		return super.insert(rm, form, request, response);
	}

	@Override
	public ActionForward selected(ActionMapping rm, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
		return super.selected(rm, form, request, response);
	}

	@Override
	public ActionForward update(ActionMapping rm, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
		ActionForward forward = null;
		forward = super.update(rm, form, request, response);
		// A fresh token is saved after the update so the returned page can submit again.
		// ACTION_OPERATE and ACTION_MESSAGE are removed so the forwarded page does not receive
		// them.
		saveToken(request);
		request.removeAttribute("ACTION_OPERATE");
		request.removeAttribute("ACTION_MESSAGE");
		return forward;
	}
	public ActionForward ajaxConfigNotify(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		String message = "";
		response.setCharacterEncoding("UTF-8");
		// lcbh is passed to the service as received and may be null when the parameter is absent.
		String lcbh = request.getParameter("lcbh");
		try {
			// The same form yields two beans: the default one and the one bound under "entity".
			// Their dybh values are reported back after the service call.
			TWorkflowTzcl tqtxcl = (TWorkflowTzcl) getObjectForm(form);
			TWorkflowTzcl cstxcl = (TWorkflowTzcl) getObjectForm(form,"entity");
			this.getService().updateWorkflowNotifyConfig(lcbh, tqtxcl, cstxcl);
			// The reply uses unquoted keys and single quotes; dybh "A" and "B" give
			// {result:true,tqtxbh:'A',cstxbh:'B'}.
			message = "{result:true,tqtxbh:'" + tqtxcl.getDybh() + "',cstxbh:'"
					+ cstxcl.getDybh() + "'}";
		} catch (Exception e) {
			e.printStackTrace();
			log.error("ajax更新记录出错:" + e.getMessage());
			// Any failure in reading the form or updating is reported to the client as
			// result:false with the escaped message, not thrown.
			message = "{result:false,error:'" + StringUtils.escapeLiteral(e.getMessage()) + "'}";
		}
		try {
			response.getWriter().print(message);
		} catch (Exception e) {
			e.printStackTrace();
			// Only a failure to write the reply escapes as a PlatformException.
			throw new PlatformException("ajax更新记录返回json信息出错：", e);
		}
		// Returning null tells Struts the response is already complete, so no page is forwarded.
		return null;
	}
}
