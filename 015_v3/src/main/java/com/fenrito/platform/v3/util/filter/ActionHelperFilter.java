/*
 * Binds the user's ActionHelper, read from the session attribute "helper", and the current request
 * to ActionHelperAuditor, then passes the request down the chain and unbinds both. Filters that
 * read the auditor during the chain see these values only if this filter runs before them.
 */
package com.fenrito.platform.v3.util.filter;

import com.fenrito.platform.v3.util.helper.ActionHelper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/***
 * 设置操作日志的过滤器
 */
public class ActionHelperFilter implements Filter {

	private Logger logger = Logger.getLogger(ActionHelperFilter.class);
	
	public void destroy() {

	}

	public void doFilter(ServletRequest servletRequest,ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest)servletRequest;
		ActionHelperAuditor auditor = ActionHelperAuditor.getInstance();
		auditor.setAuditorInfo(getActionHelper(request));
		auditor.setRequestInfo(request);
		try {
			chain.doFilter(servletRequest, servletResponse);
		} finally {
			// Clearing in finally stops a pooled thread from carrying this user into a later
			// request, even when the chain throws.
			auditor.setAuditorInfo(null);
			auditor.setRequestInfo(null);
		}
	}

	public void init(FilterConfig arg0) throws ServletException {
		
	}
	
	private ActionHelper getActionHelper(HttpServletRequest request){
		// getSession() creates a session when none exists; the helper is null for visitors whose
		// session never stored one.
		ActionHelper helper = (ActionHelper) request.getSession().getAttribute("helper");
		return helper;
	}
}
