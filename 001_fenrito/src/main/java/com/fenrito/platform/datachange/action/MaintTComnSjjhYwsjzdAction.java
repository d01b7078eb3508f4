/*
 * Struts edit action for the records handled by TComnSjjhYwsjzdService, in which init, insert,
 * selected and update pass straight through to BaseEidtAction. ajaxUpdateCash ignores the form and
 * the request parameters and always reloads the whole DataChangeDictManager cache. It prints
 * either {result:true} or a result:false object carrying the exception message directly to the
 * response.
 */
package com.fenrito.platform.datachange.action;

import com.fenrito.platform.datachange.comn.icacheimpl.DataChangeDictManager;
import com.fenrito.platform.datachange.service.TComnSjjhYwsjzdService;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.struts.BaseEidtAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MaintTComnSjjhYwsjzdAction extends BaseEidtAction {

	/**
	 * Casts the inherited service field, so it only works when that field holds a
	 * TComnSjjhYwsjzdService.
	 */
	protected TComnSjjhYwsjzdService getService() {
		return (TComnSjjhYwsjzdService) this.service;
	}

	public ActionForward init(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {

		return super.init(mapping, form, request, response);

	}

	public ActionForward insert(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {

		return super.insert(mapping, form, request, response);

	}

	public ActionForward selected(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {

		return super.selected(mapping, form, request, response);

	}

	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {

		return super.update(mapping, form, request, response);

	}

	/*
	 * ajax刷新缓存
	 */
	public ActionForward ajaxUpdateCash(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {

		String message = "";
		// Must run before getWriter, since an encoding set after the writer is obtained has no
		// effect.
		response.setCharacterEncoding("UTF-8");
		try {
            DataChangeDictManager.getInstance().reload();
			message = "{result:true}";
		} catch (Exception e) {
			e.printStackTrace();
			log.error("ajax刷新缓存出错:" + e.getMessage());
			// The exception text goes through escapeLiteral before being wrapped in single quotes
			// inside the returned object.
			message = "{result:false,error:'" + StringUtils.escapeLiteral(e.getMessage()) + "'}";
		}

		try {
			response.getWriter().print(message);
		} catch (Exception e) {
			e.printStackTrace();
			// Write failures are rethrown, while reload failures are only reported in the body.
			throw new PlatformException("ajax刷新缓存返回json信息出错：", e);
		}
		// Null tells Struts the response is complete, so no forward is looked up.
		return null;

	}

}
