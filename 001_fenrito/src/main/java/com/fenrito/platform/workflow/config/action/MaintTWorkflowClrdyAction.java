/*
 * Handles edit requests for records served by TWorkflowClrdyService in Struts. init, insert and
 * selected pass straight to BaseEidtAction. update also refreshes the Struts transaction token and
 * clears two message attributes before the resulting view is rendered.
 */
package com.fenrito.platform.workflow.config.action;

import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.struts.BaseEidtAction;
import com.fenrito.platform.workflow.config.service.TWorkflowClrdyService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MaintTWorkflowClrdyAction extends BaseEidtAction {

	/**
	 * Casts the inherited service field to TWorkflowClrdyService.
	 */
	protected TWorkflowClrdyService getService() {
		return (TWorkflowClrdyService) this.service;
	}

	/**
	 * 初始化BO对象信息
	 */
	public ActionForward init(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		return super.init(mapping, form, request, response);
	}

	/**
	 * 添加BO对象
	 */
	public ActionForward insert(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		return super.insert(mapping, form, request, response);
	}

	/**
	 * 根据业务ID查询业务实体对象
	 */
	public ActionForward selected(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		return super.selected(mapping, form, request, response);
	}

	/**
	 * 修改对象信息
	 */
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		// The base update runs first. saveToken then stores a new transaction token in the
		// session, so the next page carries a new token. Removing ACTION_OPERATE and
		// ACTION_MESSAGE afterwards means the returned view cannot read any values the base update
		// put there.
		ActionForward forward = super.update(mapping, form, request, response);

		// 刷新token，防止重复提交
		this.saveToken(request);
		// 清空提示信息
		request.removeAttribute("ACTION_OPERATE");
		request.removeAttribute("ACTION_MESSAGE");

		return forward;
	}
}
