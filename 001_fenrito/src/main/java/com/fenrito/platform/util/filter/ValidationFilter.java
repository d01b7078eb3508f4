/*
 * A simpler login gate. A request whose servlet path plus path info is not in IGNORE_PAGES is
 * forwarded to LOGIN_PAGE when the ActionHelperAuditor holds no ActionHelper. Every other request
 * continues down the chain. Unlike SystemValidationFilter, it matches ignore entries only exactly,
 * takes the login page only from init, and sets no skin.
 */
package com.fenrito.platform.util.filter;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.helper.ActionHelper;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 *         系统认证过滤器
 */
public class ValidationFilter implements Filter {

	private Logger logger = Logger.getLogger(this.getClass());

	private String LOGIN_PAGE = "/";

	public static String PATH = "";

	public final Set<String> IGNORE_PAGES = new HashSet<String>();

	public void destroy() {

	}

	public void doFilter(ServletRequest req, ServletResponse rsp, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		String uri = parseRequestUri(request);
		ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
		// Exact match only: with "/login" ignored, "/login/do" is still forwarded when there is no
		// helper.
		if (!IGNORE_PAGES.contains(uri) && null == helper) {
			logger.info("拦截了一个没有被授权的请求,请求的地址是：" + uri);
			// LOGIN_PAGE is "/" unless the LOGIN_PAGE init parameter is non-empty; the forward is
			// server-side, so the browser's address stays the requested one.
			request.getRequestDispatcher(LOGIN_PAGE).forward(req, rsp);
			return;
		}
		chain.doFilter(req, rsp);
	}

	private String parseRequestUri(HttpServletRequest request) {
		String servletPath = request.getServletPath();
		String pathInfo = request.getPathInfo();

		return (servletPath == null ? "" : servletPath) + (pathInfo == null ? "" : pathInfo);
	}

	public void init(FilterConfig config) throws ServletException {
		String pageString = config.getInitParameter("IGNORE_PAGES");
		String loginPage = config.getInitParameter("LOGIN_PAGE");
		// Static, so the most recent init of any instance sets it for all.
		ValidationFilter.PATH = config.getServletContext().getServletContextName();
		if (!StringUtils.isEmpty(loginPage))
			LOGIN_PAGE = loginPage;

		if (!StringUtils.isEmpty(pageString)) {
			// Entries are kept as split, including surrounding spaces, so " /login" never equals
			// "/login".
			String[] pages = pageString.split(",");
			if (pages != null) {
				for (String page : pages) {
					IGNORE_PAGES.add(page);
				}
			}
		}

		StringBuilder b = new StringBuilder();
		for (String s : IGNORE_PAGES) {
			b.append(String.format("需要忽略的页面:[%1$s]\n", s));
		}
		// The ignore list goes to standard output rather than the logger.
		System.out.println(b.toString());
	}

}
