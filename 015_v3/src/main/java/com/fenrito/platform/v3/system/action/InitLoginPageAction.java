/*
 * Struts action with three login-page handlers: one draws a validation-code image, one checks a
 * typed code against the session, and one removes the session helper on logout. The two code
 * handlers write straight to the response and return null so Struts forwards nowhere.
 */
package com.fenrito.platform.v3.system.action;

import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.ValidateCodeImageHepler;
import com.fenrito.platform.v3.util.struts.BaseAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 类名: InitLoginPageAction
 * 描述: 初始化登录页面
 */
public class InitLoginPageAction extends BaseAction {

	public ActionForward code(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		try {
			ValidateCodeImageHepler imagehepler = new ValidateCodeImageHepler(
					95, 25, 5);
			imagehepler.createValidateImage(request, response);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("生成验证码出错:", e);
		}
		return null;
	}

	public ActionForward ajaxValidaCode(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		String jsonMessage = null;
		try {
			String validateCode = request.getParameter("valicode");
			String sessionVCode = (String) request.getSession().getAttribute("validataCode");
			// The typed code is trimmed and compared ignoring case; an empty code, or no code
			// stored in the session, gives false.
			if (!StringUtils.isEmpty(validateCode) && validateCode.trim().equalsIgnoreCase(sessionVCode)) {
				jsonMessage = "{\"result\":true}";
			} else {
				jsonMessage = "{\"result\":false}";
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure still answers with result false, adding the exception message.
			jsonMessage = "{\"result\":false," + "\"error\":\"" + e.getMessage()
					+ "\"}";
		}
		try {
			response.getWriter().print(jsonMessage);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("登录页面验证用户验证码，返回内容出错：" + e.toString());
		}
		return null;
	}

	public ActionForward logout(ActionMapping mapping, ActionForm form, HttpServletRequest request, 
			HttpServletResponse response) throws PlatformException {
		try {
			// Only the helper attribute is removed; the session itself stays valid.
			request.getSession().removeAttribute("helper");
		} catch (Exception e) {
			e.printStackTrace();
			log.error("用户退出系统出错：" + e.toString());
			throw new RuntimeException("用户退出系统出错：" + e.toString());
		}
		return mapping.findForward("page");
	}

}
