/*
 * Struts dispatch action for editing a message topic. viewTopic loads the topic named by xh into
 * the form's model property, saveTopic inserts the model under a freshly generated xh, and
 * updateTopic writes the model back under its own xh. Each path forwards to "edit" with a success
 * or error message chosen by the affected row count, or returns null when the form holds no model.
 */
package com.fenrito.platform.activemq.action;

import com.fenrito.platform.activemq.dao.TopicDAO;
import com.fenrito.platform.activemq.model.TAdminMsgTopic;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.struts.BaseAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class TopicAction extends BaseAction {
	
	private TopicDAO dao = new TopicDAO();

	@Override
	protected ActionForward unspecified(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return viewTopic(mapping, form, request, response);
	}

	public ActionForward viewTopic(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String xh = request.getParameter("xh");
		DynaActionForm df = (DynaActionForm) form;
		TAdminMsgTopic model = dao.getTAdminMsgTopic(xh);
		// An unknown or missing xh yields an empty model, so the same edit page serves new topics.
		if(null == model){
			model = new TAdminMsgTopic();
		}
		df.set("model", model);
		return mapping.findForward("edit");
	}
	
	public ActionForward saveTopic(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String xh = IDGenerator.getInstance().generate();
		DynaActionForm df = (DynaActionForm) form;
		TAdminMsgTopic model = (TAdminMsgTopic)df.get("model");
		if(null != model){
			// Any xh the form carried is overwritten, so saving always inserts a new row rather
			// than updating one.
			model.setXh(xh);
			int i = dao.saveTAdminMsgTopic(null, model);
			if(i > 0){
				setMessage(request, "保存成功");
			}else{
				setErrorMessage(request, "保存失败");
			}
			return mapping.findForward("edit");
		}
		return null;
	}

	public ActionForward updateTopic(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		DynaActionForm df = (DynaActionForm) form;
		TAdminMsgTopic model = (TAdminMsgTopic)df.get("model");
		if(null != model){
			// Puts the model's xh on the request for the forwarded edit page.
			request.setAttribute("xh", model.getXh());
			int i = dao.updateTAdminMsgTopic(null, model);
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
