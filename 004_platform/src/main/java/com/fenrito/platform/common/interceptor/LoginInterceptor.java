/*
 * Runs its checks in a fixed order in preHandle and stops the handler chain by returning false
 * after writing its own response; postHandle and afterCompletion do nothing.
 */
package com.fenrito.platform.common.interceptor;

import com.fenrito.platform.common.utils.StringUtils;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * 登录校验拦截器：session 中没有登录用户时，带 ssoParams 的请求交给简单单点登录拦截器校验，
 * 其余页面请求转到登录页，Ajax 请求返回 401。
 */
@Component("LoginInterceptor")
public class LoginInterceptor implements HandlerInterceptor {

	/**
	 * 登录页地址
	 */
	public static final String LOGIN_PAGE = "/platform/login/logincontroller/tologin";

	/**
	 * 登录相关地址的前缀（不校验）
	 */
	private static final String LOGIN_PATH_PREFIX = "/platform/login/logincontroller/";

	@Resource(name = "SsoInterceptor")
	private HandlerInterceptor ssoInterceptor;

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
			throws Exception {
		// Checked first so the login page and the login POST are never redirected to themselves,
		// which would loop.
		if (request.getServletPath().startsWith(LOGIN_PATH_PREFIX)) {
			return true;
		}
		if (null != request.getSession().getAttribute("SESSION_USER")) {
			return true;
		}
		// Because of short-circuit evaluation, the SSO interceptor is consulted only when
		// ssoParams is non-empty; if it returns false, the request falls through to the 401 or
		// redirect below.
		if (StringUtils.isNotEmpty(request.getParameter("ssoParams"))
				&& ssoInterceptor.preHandle(request, response, handler)) {
			return true;
		}
		// Callers that cannot follow a redirect to an HTML page get a status code instead: those
		// with an X-Requested-With header of XMLHttpRequest or a content type containing json.
		if ("XMLHttpRequest".equalsIgnoreCase(request.getHeader("X-Requested-With"))
				|| (request.getContentType() != null && request.getContentType().contains("json"))) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "未登录或登录已失效");
		} else {
			// The context path is prefixed because LOGIN_PAGE is relative to the application, not
			// to the server root.
			response.sendRedirect(request.getContextPath() + LOGIN_PAGE);
		}
		return false;
	}

	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
			ModelAndView modelAndView) throws Exception {
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler,
			Exception ex) throws Exception {
	}
}
