package com.fenrito.platform.common.filter;

import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.v3.util.filter.ActionHelperAuditor;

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

public class WorkflowFilter implements Filter {

	private FilterConfig config;

	@Override
	public void destroy() {

	}

	/**
	 * Copies the session's "SESSION_USER" into a fresh map under "LOGIN_USER" and hands it to
	 * ActionHelperAuditor before the chain continues, so this happens ahead of every downstream
	 * handler.
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,FilterChain filterChain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		Map<String, Object> infos = new HashMap<String, Object>();
		// getSession() creates a session when none exists, and then the attribute is absent, so
		// "LOGIN_USER" maps to null.
		UserVO user = (UserVO)httpRequest.getSession().getAttribute("SESSION_USER");
		infos.put("LOGIN_USER", user);
		ActionHelperAuditor.getInstance().setNewPaltformInfo(infos);
		filterChain.doFilter(httpRequest, response);
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		this.config = filterConfig;
	}
}
