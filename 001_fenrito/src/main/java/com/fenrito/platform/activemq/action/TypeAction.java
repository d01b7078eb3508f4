/*
 * Struts dispatch action for editing a message type, following the same pattern as the topic
 * action. viewType loads the type by xh into the form's model property, saveType inserts it under
 * a new generated xh, and updateType saves it under its existing xh. Each forwards to "edit" with
 * a message picked by the affected row count, or returns null when the form holds no model.
 */
package com.fenrito.platform.activemq.action;

import com.fenrito.platform.activemq.dao.TypeDAO;
import com.fenrito.platform.activemq.model.TAdminMsgType;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.struts.BaseAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class TypeAction extends BaseAction {
	
	private TypeDAO dao = new TypeDAO();

	@Override
	protected ActionForward unspecified(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return viewType(mapping, form, request, response);
	}

	public ActionForward viewType(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String xh = request.getParameter("xh");
		String flbxh = request.getParameter("flbxh");
		DynaActionForm df = (DynaActionForm) form;
		TAdminMsgType model = dao.getTAdminMsgType(xh);
		// For a new type, the flbxh from the request is preset so the saved type carries the
		// parent id that the topic's type query filters on.
		if(null == model){
			model = new TAdminMsgType();
			model.setFlbxh(flbxh);
		}
		df.set("model", model);
		return mapping.findForward("edit");
	}
	
	public ActionForward saveType(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String xh = IDGenerator.getInstance().generate();
		DynaActionForm df = (DynaActionForm) form;
		TAdminMsgType model = (TAdminMsgType)df.get("model");
		if(null != model){
			// Overwrites any xh that came with the form, so this path only ever inserts.
			model.setXh(xh);
			int i = dao.saveTAdminMsgType(null, model);
			if(i > 0){
				setMessage(request, "保存成功");
			}else{
				setErrorMessage(request, "保存失败");
			}
			return mapping.findForward("edit");
		}
		return null;
	}

	public ActionForward updateType(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		DynaActionForm df = (DynaActionForm) form;
		TAdminMsgType model = (TAdminMsgType)df.get("model");
		if(null != model){
			// Puts the model's xh on the request for the forwarded edit page.
			request.setAttribute("xh", model.getXh());
			int i = dao.updateTAdminMsgType(null, model);
			if(i > 0){
				setMessage(request, "更新成功");
			}else{
				setErrorMessage(request, "更新失败");
			}
			return mapping.findForward("edit");
		}
		return null;
	}

}
