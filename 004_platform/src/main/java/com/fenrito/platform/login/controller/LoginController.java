/*
 * Handles three requests under one base path: showing the login page, processing the login form
 * and logging out. The login POST collects the form fields and the session's validation code into
 * a parameter map and leaves all checks to ILoginService. It then either shows the login view
 * again with the account and a message, or stores the user in the session and redirects to the
 * home page.
 */
package com.fenrito.platform.login.controller;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.login.exception.LoginException;
import com.fenrito.platform.login.service.ILoginService;
import com.fenrito.platform.login.utils.LoginSessionHelper;

import java.util.Map;

import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 登录控制器：登录页、账号密码登录（LoginServiceImpl.getLoginInfo 校验，成功后把用户信息放入 session）和注销。
 * 账号、密码按配置 base.login.isSimpleLogin 的约定提交（true 时为明文）。
 */
@Controller
@RequestMapping("/platform/login/logincontroller")
public class LoginController extends BaseController {

	/**
	 * 登录后进入的首页
	 */
	private static final String HOME_PAGE = "/platform/home/homecontroller/defaulthomepage";

	/**
	 * 登录方式（登录消息中的 loginType）
	 */
	private static final String LOGIN_TYPE = "/login";

	@Autowired
	private ILoginService loginService;

	/**
	 * 登录页
	 */
	@RequestMapping(value = "/tologin", method = RequestMethod.GET)
	public String toLogin(Model model) {
		// SESSION_MULTIPLE_LOGIN is a one-shot flag: it is shown once and then removed, so
		// refreshing the page no longer shows the message.
		if (Boolean.TRUE.equals(getSession().getAttribute("SESSION_MULTIPLE_LOGIN"))) {
			model.addAttribute("msg", "该账号已在别处登录，请重新登录");
			getSession().removeAttribute("SESSION_MULTIPLE_LOGIN");
		}
		return "platform/login/login";
	}

	/**
	 * 账号密码登录：成功转到首页，失败回到登录页并显示原因
	 */
	@RequestMapping(value = "/login", method = RequestMethod.POST)
	public String login(@RequestParam(value = "XTZH", required = false) String xtzh,
			@RequestParam(value = "YHMM", required = false) String yhmm,
			@RequestParam(value = "validateCode", required = false) String validateCode,
			@RequestParam(value = "YHPD", required = false) String yhpd, Model model) throws LoginException {
		Map<String, Object> params = LoginSessionHelper.newLoginParams(getRequest(), LOGIN_TYPE);
		params.put("XTZH", xtzh);
		params.put("YHMM", yhmm);
		params.put("YHPD", yhpd);
		params.put("validateCode", validateCode);
		// The expected code is read from the session here so the service can compare it with the
		// submitted validateCode.
		params.put("sessionVCode", getSession().getAttribute("SESSION_VALIDATE_CODE"));
		Map<String, Object> result;
		try {
			result = loginService.getLoginInfo(params);
		} catch (LoginException ex) {
			model.addAttribute("XTZH", xtzh);
			model.addAttribute("msg", ex.getMessage());
			return "platform/login/login";
		}
		// A result without userMap is a failed login reported through msg rather than through an
		// exception; both failure paths keep the typed account in the form.
		@SuppressWarnings("unchecked")
		Map<String, Object> userMap = (Map<String, Object>) result.get("userMap");
		if (userMap == null) {
			model.addAttribute("XTZH", xtzh);
			model.addAttribute("msg", MapUtils.getString(result, "msg"));
			return "platform/login/login";
		}
		LoginSessionHelper.setLoginSession(getRequest(), userMap);
		// Redirecting after a successful POST keeps a browser refresh from sending the credentials
		// again.
		return "redirect:" + HOME_PAGE;
	}

	/**
	 * 注销：清除 session 中的用户信息并使 session 失效，回到登录页
	 */
	@RequestMapping(value = "/logout")
	public String logout() {
		// getSession(false) avoids creating a new session only to destroy it when the user had
		// none.
		HttpSession session = getRequest().getSession(false);
		if (session != null) {
			LoginSessionHelper.clearLoginSession(session);
			session.invalidate();
		}
		return "redirect:/platform/login/logincontroller/tologin";
	}
}
