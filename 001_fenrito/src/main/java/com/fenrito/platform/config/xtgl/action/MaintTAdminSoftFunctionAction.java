/*
 * Struts edit action for the records handled by TAdminSoftFunctionService. Only init adds
 * behaviour: on the opening requests it fills the form's "bean" property from the service and then
 * hands over to BaseEidtAction. Insert, selected and update pass straight through to the parent.
 */
package com.fenrito.platform.config.xtgl.action;

import com.fenrito.platform.config.xtgl.service.TAdminSoftFunctionService;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.struts.BaseEidtAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class MaintTAdminSoftFunctionAction extends BaseEidtAction {		
	
	/**
	 * 获取对应的Service
	 * @return
	 */
	protected TAdminSoftFunctionService getService(){
		// Casts the inherited service field; a service of any other type makes this throw
		// ClassCastException.
		return (TAdminSoftFunctionService)this.service;
	}
    
    @Override
    public ActionForward init(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
        String method = request.getParameter("method");
        // Only these three method values trigger the fill. With method=init the form gets a fresh
        // bean from the service. A request without the parameter gives null, which matches none of
        // them, so the form is left as it was.
        if ("init".equals(method) || "initPage".equals(method) || "".equals(method)) {
            DynaActionForm dynaform = (DynaActionForm)form;
            dynaform.set("bean", getService().init());
        }      
        // The parent's init always runs afterwards and supplies the forward.
        return super.init(mapping, form, request, response);
    }
    
    /**
     * This override and the next two add nothing, so insert, selected and update behave exactly as
     * they do in BaseEidtAction.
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
