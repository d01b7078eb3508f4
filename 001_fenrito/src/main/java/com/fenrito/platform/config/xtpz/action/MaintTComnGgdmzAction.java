/*
 * Handles Struts requests for the public code table by passing the form's bean to
 * TComnGgdmzService and choosing the next page. Both the inherited and the my* versions of insert,
 * update and delete finish the base or service work first and only then call reloadCodes. The code
 * hook therefore runs only when that work returns without throwing. Reads and page loads skip the
 * hook. addToPublic reports its result straight into the response body instead of forwarding.
 */
package com.fenrito.platform.config.xtpz.action;

import com.fenrito.platform.config.CommCodeProcesser;
import com.fenrito.platform.config.xtpz.service.TComnGgdmzService;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.struts.BaseEidtAction;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * 公共代码表（主）Action；代码集维护 maintTComnGgdmj 也用本类。保存、删除后经 CommCodeProcesser 重载代码缓存。
 */
public class MaintTComnGgdmzAction extends BaseEidtAction {

	/**
	 * The base class holds the service as a general field; this cast succeeds only when the
	 * configured service is a TComnGgdmzService.
	 */
	protected TComnGgdmzService getService() {
		return (TComnGgdmzService)this.service;
	}

    @Override
    public ActionForward init(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
        return super.init(mapping, form, request, response);
    }

    @Override
    public ActionForward insert(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
        // super.insert is evaluated first as the argument, so its forward is kept and returned
        // after the hook; if it throws, no reload happens.
        return reloadCodes(super.insert(mapping, form, request, response), mapping, form, request, response);
    }

    @Override
    public ActionForward selected(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
        return super.selected(mapping, form, request, response);
    }

    @Override
    public ActionForward update(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
        return reloadCodes(super.update(mapping, form, request, response), mapping, form, request, response);
    }

    @Override
    public ActionForward delete(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
        // The order is the same as in insert and update: the delete completes before the hook
        // runs.
        return reloadCodes(super.delete(mapping, form, request, response), mapping, form, request, response);
    }

    /** The saved codes reach the cached code lists (the select tags): the code hook reloads them. */
    private ActionForward reloadCodes(ActionForward forward, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // A new CommCodeProcesser is built on every call, and the forward passed in is returned
        // untouched, which lets addToPublic pass null.
        new CommCodeProcesser().afterSave(mapping, form, request, response);
        return forward;
    }

    public ActionForward load(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws PlatformException {
		// Only forwards to the list page; no service call is made.
		return mapping.findForward("pageList");
	}

	public ActionForward myInsert(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
		throws PlatformException {
		DynaActionForm dynaform = (DynaActionForm) form;
		// The form's bean property goes straight to the service, so the form must hold a bean of
		// the type the service expects.
		this.getService().insert(dynaform.get("bean"));
		request.setAttribute("ACTION_MESSAGE", "数据插入成功");
		// The message and the V operate flag are left as request attributes for the pageList
		// forward.
		request.setAttribute("ACTION_OPERATE", "V");
		return reloadCodes(mapping.findForward("pageList"), mapping, form, request, response);
	}

	public ActionForward myUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
		throws PlatformException {
		DynaActionForm dynaform = (DynaActionForm) form;
		this.getService().update(dynaform.get("bean"));
        request.setAttribute("ACTION_MESSAGE", "数据更新成功");
		request.setAttribute("ACTION_OPERATE", "V");
		return reloadCodes(mapping.findForward("pageList"), mapping, form, request, response);
	}

	public ActionForward mySelected(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
		throws PlatformException {
		DynaActionForm dynaform = (DynaActionForm) form;
		Object obj = dynaform.get("bean");
		obj = this.getService().selected(obj);
		// The service result replaces the form's bean, so pageList shows whatever the service
		// returned.
		dynaform.set("bean", obj);
		return mapping.findForward("pageList");
	}

	public ActionForward myDelete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
		throws PlatformException {
		DynaActionForm dynaform = (DynaActionForm) form;
		Object obj = dynaform.get("bean");
		this.getService().delete(obj);
		// Unlike the other my* methods, delete also saves a fresh Struts transaction token into
		// the session before forwarding.
		this.saveToken(request);
		request.setAttribute("ACTION_MESSAGE", "删除成功！");
		request.setAttribute("ACTION_OPERATE", "V");
		return reloadCodes(mapping.findForward("pageList"), mapping, form, request, response);
	}

	public ActionForward zyclq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	throws PlatformException {
		// Each of the three parameters is copied to a request attribute of the same name. A
		// missing parameter yields null, and per the Servlet API setting null removes that
		// attribute.
		request.setAttribute("ladjbh", request.getParameter("ladjbh"));
		request.setAttribute("cfjdsbh", request.getParameter("cfjdsbh"));
		request.setAttribute("swbh", request.getParameter("swbh"));
		return mapping.findForward("zyclq");
	}

	/**
	 * 添加记录到公共代码，以json形式输出结果
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws PlatformException
	 */
	public void addToPublic(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		String message = "";        //输出到页面的信息
		DynaActionForm dynaform = (DynaActionForm)form;
		Object obj = dynaform.get("bean");
		// The code hook runs only when the service reports success. Its forward argument is null
		// and its return is dropped, because this method writes its own response and returns
		// nothing.
		if(this.getService().addToPublic(obj)){
			reloadCodes(null, mapping, form, request, response);
			message = "{result:true}";
		}else{
			message = "{result:false}";
		}
		try{
			// The body is the text {result:true} or {result:false}. A failure to get the writer
			// happens after the service call has already run and is rethrown as PlatformException.
			PrintWriter pw = response.getWriter();
			pw.print(message);
		}catch(Exception e){
			e.printStackTrace();
			throw new PlatformException("ajax更新记录返回json信息出错：",e);
		}
	}
}
