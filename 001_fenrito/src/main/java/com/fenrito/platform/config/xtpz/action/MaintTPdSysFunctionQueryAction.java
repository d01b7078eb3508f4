/*
 * Serves the system function query page through the inherited Struts edit actions and answers an
 * existence check for an Ajax caller. The overriding methods only delegate to BaseEidtAction.
 * isExist reads type and funid from the request, asks TPdSysFunctionQueryService, and writes the
 * answer directly to the response.
 */
package com.fenrito.platform.config.xtpz.action;

import com.fenrito.platform.config.xtpz.service.TPdSysFunctionQueryService;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.struts.BaseEidtAction;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 系统功能查询Action
 */
public class MaintTPdSysFunctionQueryAction extends BaseEidtAction {

	/**
	 * This cast only succeeds when the configured service is a TPdSysFunctionQueryService.
	 */
	protected TPdSysFunctionQueryService getService() {
		return (TPdSysFunctionQueryService)this.service;
	}

    @Override
    public ActionForward init(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
        return super.init(mapping, form, request, response);
    }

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

    public ActionForward isExist(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
    	String type=request.getParameter("type");
    	String funid=request.getParameter("funid");
    	PrintWriter pw;
		// The writer is obtained before the service is asked, so an IOException here ends the
		// request without running the query.
		try {
			pw = response.getWriter();
		} catch (IOException e) {
			e.printStackTrace();
			throw new PlatformException("获取输出流出错");
		}
    	// The body is the single character 1 when the service reports a match and 0 otherwise. An
    	// absent type or funid parameter reaches the service as null.
    	if(this.getService().isExist(type,funid))
    		pw.write("1");
    	else
    		pw.write("0");
		// Returning null tells Struts that no forward follows, since the response body is already
		// written.
		return null;
    }

}
