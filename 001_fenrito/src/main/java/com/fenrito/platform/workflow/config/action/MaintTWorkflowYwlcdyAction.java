/*
 * Manages workflow definitions, TWorkflowYwlcdy, through Struts. After a successful insert it
 * redirects to the selected view of the new definition on the "index" page. selected switches to
 * the "index" forward when topage=index is requested.
 */
package com.fenrito.platform.workflow.config.action;

import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.struts.BaseEidtAction;
import com.fenrito.platform.workflow.config.bean.TWorkflowYwlcdy;
import com.fenrito.platform.workflow.config.service.TWorkflowYwlcdyService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MaintTWorkflowYwlcdyAction extends BaseEidtAction {
	
	
	protected TWorkflowYwlcdyService getService() {
		return (TWorkflowYwlcdyService) this.service;
	}

	@Override
	public ActionForward init(ActionMapping rm, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
		
		return super.init(rm, form, request, response);
	}

	@Override
	public ActionForward insert(ActionMapping rm, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
		// The "page" forward is the fallback if the insert or the form read fails, since the
		// exception is only logged.
		ActionForward forward=rm.findForward("page");
		try{
			super.insert(rm, form, request, response);
			TWorkflowYwlcdy ywlcdy = (TWorkflowYwlcdy) getObjectForm(form);
			// For lcbh L1 this targets
			// /workflow/maintTWorkflowYwlcdy.do?method=selected&topage=index&bean.lcbh=L1.
			forward= new ActionForward("/workflow/maintTWorkflowYwlcdy.do?method=selected&topage=index&bean.lcbh="+ywlcdy.getLcbh());
			// The redirect makes the browser issue a new request, so refreshing reloads the record
			// instead of repeating the insert.
			forward.setRedirect(true);	
		}catch(Exception ex){
			ex.printStackTrace();
			log.error("创建工作流定义出错："+ex.getMessage());
		}
		
		return forward;
	}

	@Override
	public ActionForward selected(ActionMapping rm, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
		// The base selected always runs first, so the record is loaded before the forward is
		// possibly replaced.
		ActionForward forward= super.selected(rm, form, request, response);
		String pageto = request.getParameter("topage");
		if("index".equals(pageto)){
			forward = rm.findForward("index");
		}
		return forward;
	}

	@Override
	public ActionForward update(ActionMapping rm, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
		
		return super.update(rm, form, request, response);
	}
}
