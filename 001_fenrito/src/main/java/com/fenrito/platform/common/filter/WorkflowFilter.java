/*
 * Servlet filter that publishes the session's logged-in user to the ActionHelperAuditor singleton
 * on each request. When the session's "helper" is missing or carries another user id, it runs the
 * platform logon first, then always passes the request down the chain.
 */
package com.fenrito.platform.common.filter;

import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.util.authentication.StdProtectableApplicationImpl;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowFilter implements Filter {

	private FilterConfig config;

	@Override
	public void destroy() {

	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,FilterChain filterChain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		Map<String, Object> infos = new HashMap<String, Object>();
		// getSession() creates a session when none exists, so an anonymous request yields a null
		// user, which is still put into the map.
		UserVO user = (UserVO)httpRequest.getSession().getAttribute("SESSION_USER");
		infos.put("LOGIN_USER", user);
		ActionHelperAuditor.getInstance().setNewPaltformInfo(infos);
		// the same user logs on to the 001 side once per session: session "helper" (ActionHelper) for the engine
		ActionHelper helper = (ActionHelper) httpRequest.getSession().getAttribute("helper");
		// Logon runs only for a known user, e.g. yhid "u1" with a helper whose id is "u2".
		if (null != user && (null == helper || !user.getYhid().equals(helper.getId()))) {
			// The same yhid is passed for both of onLogon's first two arguments.
			new StdProtectableApplicationImpl().onLogon(user.getYhid(), user.getYhid(), httpRequest, (HttpServletResponse) response);
		}
		filterChain.doFilter(httpRequest, response);
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		this.config = filterConfig;
	}
}
