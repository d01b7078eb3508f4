/*
 * Struts actions for the login page: code writes a verification image into the response,
 * ajaxValidaCode answers whether a submitted code matches the one kept in the session, and logout
 * drops the helper from the session and returns to the page forward.
 */
package com.fenrito.platform.system.action;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ValidateCodeImageHepler;
import com.fenrito.platform.util.struts.BaseAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InitLoginPageAction extends BaseAction {
	private Logger log = Logger.getLogger(InitLoginPageAction.class);
	/**
	 * 后台生成随机码
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws PlatformException 
	 */
	public ActionForward code(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws PlatformException {
		try {
			ValidateCodeImageHepler imagehepler = new ValidateCodeImageHepler(
					Integer.valueOf(95), Integer.valueOf(25), Integer
							.valueOf(5));
			// The helper writes the image straight to the response, so returning null tells Struts
			// not to forward anywhere.
			imagehepler.createValidateImage(request, response);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("生成验证码出错:", e);
		}
	}
	/**
	 * 前台ajax用户验证码验证
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws PlatformException 
	 */
	public ActionForward ajaxValidaCode(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws PlatformException {
		String jsonMessage = null;
		try {
			String validateCode = request.getParameter("valicode");
			String sessionVCode = (String) request.getSession().getAttribute("validataCode");
			// The comparison ignores case and surrounding spaces; if the session holds no code,
			// equalsIgnoreCase(null) is false and the answer is false.
			if (!StringUtils.isEmpty(validateCode)
					&& validateCode.trim().equalsIgnoreCase(
							sessionVCode)) {
				jsonMessage = "{\"result\":true}";
			} else {
				jsonMessage = "{\"result\":false}";
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonMessage = "{\"result\":false,\"error\":\"" + e.getMessage()
					+ "\"}";
		}
		// Write failures are only logged, so the client gets no body but the action still returns
		// null.
		try {
			response.getWriter().print(jsonMessage);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("登陆页面验证用户验证码，返回内容出错："
					+ e.toString());
		}
		return null;
	}
	/**
	 * 系统退出
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws PlatformException 
	 */
	public ActionForward logout(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws PlatformException {
		try {
			// getSession() creates a session when there is none, so logout with no session still
			// reaches the page forward.
			request.getSession().removeAttribute("helper");
		} catch (Exception e) {
			e.printStackTrace();
			log.error("用户退出系统出错：" + e.toString());
			throw new RuntimeException("用户退出系统出错：" + e.toString());
		}
		return mapping.findForward("page");
	}
}
