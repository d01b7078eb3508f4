/*
 * Struts maintenance action for PortalTemplate records that reaches its data through the inherited
 * service field. Insert, selected and update pass straight to BaseEidtAction. Only init adds
 * logic: after the base initialisation it may copy the request parameter "ssxt" onto the form's
 * PortalTemplate.
 */
package com.fenrito.platform.system.portal.action;

import com.fenrito.platform.system.portal.bean.PortalTemplate;
import com.fenrito.platform.system.portal.service.PortalTemplateService;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.struts.BaseEidtAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 网站初始化门户模板管理MaintPortalTemplateAction(数据维护Action)
 *
 *@see     com.fenrito.platform.system.portal.bean.PortalTemplate
 *
 */
public class MaintPortalTemplateAction extends BaseEidtAction {
	/**
	* 获取service
	*/
	protected PortalTemplateService getService() {
		// The cast throws ClassCastException if the inherited service is not a
		// PortalTemplateService.
		return (PortalTemplateService) service;
	}
	/**
	* 页面初始化
	* 将前台传来的系统表示直接写到系统编号中
	*/
	public ActionForward init(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		     // The base init runs first, and its forward is returned unchanged after the form
		     // object is adjusted.
		     ActionForward foward = super.init(mapping, form, request, response);
			 PortalTemplate tmpTemplate = (PortalTemplate)this.getObjectForm(form);
			 String ssxt = request.getParameter("ssxt");
			 // ssxt is set only when getMbbh() and the parameter are judged empty and non-empty
			 // respectively by StringUtils.isEmpty. For example, an empty mbbh with ssxt "A"
			 // stores "A", while a filled mbbh keeps its existing ssxt.
			 if(StringUtils.isEmpty(tmpTemplate.getMbbh()) && !StringUtils.isEmpty(ssxt)){
				 tmpTemplate.setSsxt(ssxt);
			 }
			 return foward;
	}

	/**
	* 新增记录
	*/
	public ActionForward insert(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		// Delegates unchanged, so insert behaviour is defined entirely by BaseEidtAction.
		return super.insert(mapping, form, request, response);
	}

	/**
	* 更新前选中一条记录
	*/
	public ActionForward selected(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		return super.selected(mapping, form, request, response);
	}

	/**
	* 保存记录
	*/
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		return super.update(mapping, form, request, response);
	}
}
