/*
 * Struts edit action for TWorkflowYhz records. Of its action methods, only init adds behaviour;
 * insert, selected and update pass straight to BaseEidtAction. Before the base init runs, init
 * reads the form object and, when its Bh is non-empty, attaches a users list fetched from
 * TWorkflowYhhyhzService.
 */
package com.fenrito.platform.workflow.config.action;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.struts.BaseEidtAction;
import com.fenrito.platform.workflow.config.bean.TWorkflowYhz;
import com.fenrito.platform.workflow.config.service.TWorkflowYhhyhzService;
import com.fenrito.platform.workflow.config.service.TWorkflowYhzService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 用户组维护
 */
public class MaintTWorkflowYhzAction extends BaseEidtAction {

	/**
	 * Casts the inherited service field to TWorkflowYhzService; the cast fails at run time if the
	 * field holds another type.
	 */
	protected TWorkflowYhzService getService() {
		return (TWorkflowYhzService) service;
	}
	
	@Override
	public ActionForward init(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
		TWorkflowYhz tworkflowYhz =  (TWorkflowYhz)this.getObjectForm(form); 
		// With an empty Bh no lookup is made, and users keeps whatever the form already held.
		if (! StringUtils.isEmpty(tworkflowYhz.getBh())) {
			TWorkflowYhhyhzService yhyhzServeice=new TWorkflowYhhyhzService();
			tworkflowYhz.setUsers(yhyhzServeice.getUserinfo(tworkflowYhz.getBh()));
		}
		// Users are set on the form object first, so the base init runs with them already filled.
		return super.init(mapping, form, request, response);
	}

	/**
	 * Pure pass-through with no added behaviour.
	 */
	@Override
	public ActionForward insert(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
		return super.insert(mapping, form, request, response);
	}

	@Override
	public ActionForward selected(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
		return super.selected(mapping, form, request, response);
	}

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
		return super.update(mapping, form, request, response);
	}	
}
