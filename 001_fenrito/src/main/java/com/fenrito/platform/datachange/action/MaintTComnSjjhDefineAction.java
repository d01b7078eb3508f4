/*
 * Struts edit action for table-definition records, where init, insert, selected and update hand
 * off to the BaseEidtAction versions and init first gives a new bean a random UUID as its xh.
 * ajaxUpdateCash is a separate request that makes TableDefineManager reload either every cached
 * definition or only the one whose tkey the submitted form carries. It writes a small result
 * object straight to the response instead of forwarding to a page.
 */
package com.fenrito.platform.datachange.action;

import com.fenrito.platform.datachange.bean.TComnSjjhDefine;
import com.fenrito.platform.datachange.comn.icacheimpl.TableDefineManager;
import com.fenrito.platform.datachange.service.TComnSjjhDefineService;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.struts.BaseEidtAction;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class MaintTComnSjjhDefineAction extends BaseEidtAction {

	/**
	 * Casts the inherited service field, so this only works when that field holds a
	 * TComnSjjhDefineService; any other type throws ClassCastException here.
	 */
	protected TComnSjjhDefineService getService() {
		return (TComnSjjhDefineService) this.service;
	}

	/* 初始化，新记录生成序号 */
	public ActionForward init(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {

		DynaActionForm dyna = (DynaActionForm) form;
		TComnSjjhDefine obj = (TComnSjjhDefine) dyna.get("bean");
		if (null != obj) {
			// Only a missing or empty xh is filled, so a record opened for editing keeps its
			// existing key; the bean is put back into the form before the base init runs.
			if (StringUtils.isEmpty(obj.getXh())) {
				obj.setXh(UUID.randomUUID().toString());
				dyna.set("bean", obj);
			}
		}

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
		// Set before getWriter is called, because the servlet API ignores a character encoding set
		// after the writer has been obtained.
		response.setCharacterEncoding("UTF-8");
		try {
            String refreshAll = request.getParameter("refresh");
            // Any other value, or no refresh parameter at all, reloads just the definition named
            // by the tkey in the submitted form.
            if ("refreshAll".equals(refreshAll)) {
                TableDefineManager.getInstance().reload();
            } else {
                TComnSjjhDefine obj = (TComnSjjhDefine) getObjectForm(form);
                TableDefineManager.getInstance().reload(obj.getTkey());
            }
			// A reload failure does not reach the caller as an exception; it is turned into a
			// result:false object holding the exception text.
			message = "{result:true}";
		} catch (Exception e) {
			e.printStackTrace();
			log.error("ajax刷新缓存出错:" + e.getMessage());
			message = "{result:false,error:'" + StringUtils.escapeLiteral(e.getMessage()) + "'}";
		}

		try {
			response.getWriter().print(message);
		} catch (Exception e) {
			e.printStackTrace();
			// A failure to write the reply is rethrown as PlatformException, unlike a reload
			// failure, which is reported in the response body.
			throw new PlatformException("ajax刷新缓存返回json信息出错：", e);
		}
		// Returning null tells Struts the response is already written, so no forward happens.
		return null;

	}

}
