/*
 * Struts dispatch action for workflow step definitions (TWorkflowLcbzdy). The standard init,
 * insert, selected and update handlers delegate to BaseEidtAction, and update also renews the
 * token and clears two request attributes. Two AJAX handlers write their answer straight to the
 * response and return null. One looks up a step by bzbh and writes a summary object; the other
 * runs insert and echoes the saved form as a JSON array. Both reach the service through
 * getService, which casts the inherited service field, so that field must hold a
 * TWorkflowLcbzdyService.
 */
package com.fenrito.platform.workflow.config.action;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.struts.BaseEidtAction;
import com.fenrito.platform.workflow.config.bean.TWorkflowLcbzdy;
import com.fenrito.platform.workflow.config.service.TWorkflowLcbzdyService;
import com.fenrito.platform.workflow.definition.WorkflowTimeType;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @ClassName: MaintTWorkflowLcbzdyAction
 * @Description: 工作流程步骤定义Action
 */
public class MaintTWorkflowLcbzdyAction extends BaseEidtAction {

	/**
	 * If the configured service is of another type, this cast throws ClassCastException.
	 */
	protected TWorkflowLcbzdyService getService() {
		return (TWorkflowLcbzdyService) this.service;
	}

	@Override
	public ActionForward init(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		return super.init(mapping, form, request, response);
	}

	@Override
	public ActionForward insert(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		return super.insert(mapping, form, request, response);
	}

	@Override
	public ActionForward selected(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		return super.selected(mapping, form, request, response);
	}

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		// The base update runs first. saveToken then stores a new Struts transaction token in the
		// session, and any ACTION_OPERATE and ACTION_MESSAGE values on the request are removed
		// before the forward is followed.
		ActionForward forward = super.update(mapping, form, request, response);
		saveToken(request);
		request.removeAttribute("ACTION_OPERATE");
		request.removeAttribute("ACTION_MESSAGE");
		return forward;
	}

	/**
	 * 根据步骤编号取步骤信息
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws PlatformException
	 */
	public ActionForward ajaxGetWorkStepByBzbh(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		String bzbh = request.getParameter("bzbh");
		response.setCharacterEncoding("UTF-8");
		StringBuffer json = new StringBuffer();
		// When bzbh is empty or missing, nothing is written and the client gets an empty body.
		if (!StringUtils.isEmpty(bzbh)) {
			try {
				TWorkflowLcbzdy bzInfo = new TWorkflowLcbzdy();
				bzInfo.setBzbh(bzbh);
				// Only the key is set on the probe bean. If selected finds no match it returns
				// null, json stays empty and an empty body is written.
				bzInfo = (TWorkflowLcbzdy) this.getService().selected(bzInfo);
				if (bzInfo != null) {
					// Joins the limit and its unit. For bzqx 3 and a qxdw equal to
					// WorkflowTimeType.Day's name, the text is "3" plus the first label; any other
					// qxdw, including null, gives the second label. A null limit becomes the text
					// "null".
					String bzqx = bzInfo.getBzqx()
							+ (WorkflowTimeType.Day.name().equals(bzInfo.getQxdw()) ? " 自然日" : " 工作日");// 时限
					String bzfz = bzInfo.getSftxfz();
					String bzqz = bzInfo.getSfyxqz();
					String bzth = bzInfo.getSfyxth();// 是否允许退回
					String bzhb = bzInfo.getSfkyhbbx();
					String bzhblx = bzInfo.getHblx();
					String zhblx = bzInfo.getZlchblx();
					String bzjs = bzInfo.getSfkyjslc();// 是否可以结束流程
					// Keys are unquoted and values are wrapped in single quotes, so the client
					// must read this as a JavaScript object literal, not strict JSON. A null field
					// is written as the text null inside the quotes.
					json.append(String.format(
							"{bzqx:'%1$s',bzfz:'%2$s',bzqz:'%3$s',bzth:'%4$s',bzhb:'%5$s',bzhblx:'%6$s',bzzhb:'%7$s',bzjs:'%8$s'}",
							bzqx, bzfz, bzqz, bzth, bzhb, bzhblx, zhblx, bzjs));
				}
				response.getWriter().print(json.toString());
			} catch (Exception e) {
				// Any failure, including a write error, is rethrown as PlatformException instead
				// of being written to the client.
				json.setLength(0);
				e.printStackTrace();
				throw new PlatformException("获取步骤信息出错", e);
			}
		}
		// Returning null means Struts does not forward, because the response has already been
		// written.
		return null;
	}

	/**
	 * Runs the regular insert handler and then serializes the form's object with json-lib, so the
	 * reply is a JSON array built from the saved step. On failure the reply is instead an error
	 * object whose message is passed through StringUtils.escapeLiteral.
	 */
	public ActionForward ajaxInsertLcBzdy(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		String message = "";
		try {
			response.setCharacterEncoding("UTF-8");

			// The ActionForward returned by insert is discarded; only the saving it performs is
			// used.
			this.insert(mapping, form, request, response);

			Object obj = this.getObjectForm(form);
			JSONArray steps = JSONArray.fromObject(obj);
			message = steps.toString();
			log.info("ajax添加工作流步骤：\n" + message);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("ajax插入记录出错:" + e.getMessage());
			message = "{result:false,error:'" + StringUtils.escapeLiteral(e.getMessage()) + "'}";
		}
		// The write sits in its own try, so an error object built by the first block still reaches
		// the client. Only a failure of the write itself raises PlatformException.
		try {
			response.getWriter().print(message);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("ajax插入记录返回json信息出错：", e);
		}
		return null;
	}
}
