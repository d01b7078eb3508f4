/*
 * Servlet filter that passes each HTTP request down the chain wrapped in
 * AntiXssHttpServletRequest, so later filters and servlets read parameters through that wrapper.
 */
package com.fenrito.platform.util.antixss;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * 防范跨站脚本过滤器：以 AntiXssHttpServletRequest 包装请求，对请求参数进行转义和SQL过滤
 */
public class AntiXssFilter implements Filter {

	/**
	 * No init parameters are read.
	 */
	public void init(FilterConfig config) throws ServletException {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// An already wrapped request is passed on as it is, so mapping the filter twice does not
		// wrap twice. Non-HTTP requests are never wrapped.
		if (request instanceof HttpServletRequest && !(request instanceof AntiXssHttpServletRequest)) {
			chain.doFilter(new AntiXssHttpServletRequest((HttpServletRequest) request), response);
		} else {
			chain.doFilter(request, response);
		}
	}

	public void destroy() {
	}
}
