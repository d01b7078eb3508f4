/*
 * For the length of the downstream chain, places the session's ActionHelper and the current
 * request into the ActionHelperAuditor singleton. Afterwards it puts back whatever the auditor
 * held before. The restore sits in finally, so it runs even when the chain throws, and a nested
 * pass through this filter leaves the outer request's values in place.
 */
package com.fenrito.platform.util.filter;

import com.fenrito.platform.util.helper.ActionHelper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 *         审计语义上下文中的帮助工具类
 */
public class ActionHelperFilter implements Filter {

	private Logger logger = Logger.getLogger(ActionHelperFilter.class);

	public void destroy() {
	}

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		ActionHelperAuditor auditor = ActionHelperAuditor.getInstance();
		ActionHelper h = auditor.getActionHelper();
		// The values saved here are the ones put back in finally.
		HttpServletRequest before = auditor.getRequest();

		if (null == h && logger.isDebugEnabled()) {
			logger.debug("过滤器[ActionHelperFilter]过滤中，发现[ActionHelperAuditor]中的[ActionHelper]为空");
		}

		auditor.setAuditorInfo(getActionHelper(request));
		auditor.setRequestInfo(request);

		try {
			chain.doFilter(servletRequest, servletResponse);
		} finally {
			auditor.setAuditorInfo(h);
			auditor.setRequestInfo(before);
		}
	}

	public void init(FilterConfig config) throws ServletException {
	}

	/**
	 * 获取帮助类对象
	 * @return
	 */
	private ActionHelper getActionHelper(HttpServletRequest request) {
		String key = "helper";
		// getSession() with no argument creates a session when the request has none. The helper
		// stays null until something stores it under "helper".
		return (ActionHelper) request.getSession().getAttribute(key);
	}

}
