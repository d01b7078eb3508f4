/*
 * Lets a request through when its servlet path plus path info equals or starts with an ignore
 * entry, or when the ActionHelperAuditor holds an ActionHelper. Other requests are forwarded to a
 * login page, with the chain skipped. That page is the "system.login.page" system parameter, else
 * LOGIN_PAGE. Requests that pass with a helper first get their skin session attributes refreshed.
 * init fills IGNORE_PAGES and LOGIN_PAGE from filter parameters, and doFilter only reads them.
 */
package com.fenrito.platform.util.filter;

import com.fenrito.platform.system.bean.UserSystemConfig;
import com.fenrito.platform.system.core.UserSystemConfigHandler;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.resources.SystemParamConfigCache;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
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
public class SystemValidationFilter implements Filter {

	private Logger logger = Logger.getLogger(this.getClass());

	protected String LOGIN_PAGE = "/";

	public static String PATH = "";

	public final Set<String> IGNORE_PAGES = new HashSet<String>();

	public void destroy() {

	}

	public void doFilter(ServletRequest req, ServletResponse rsp, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		String uri = parseRequestUri(request);
		// The helper comes from the auditor rather than the session, so it reflects what
		// ActionHelperFilter stored there if that filter ran earlier in the chain.
		ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
		if (!isCanVisit(uri) && null == helper) {
			if (logger.isDebugEnabled()) {
				logger.debug("拦截了一个没有被授权的请求,请求的地址是：" + uri);
			}
			/* 此处进行页面拦截调整 */
			String systemLoginUrl = SystemParamConfigCache.getSystemParamer("system.login.page");
			// The system parameter takes precedence; LOGIN_PAGE starts as "/" and init replaces it
			// only with a non-empty value, so the exception below is reached only if LOGIN_PAGE
			// has been set empty.
			if (StringUtils.isEmpty(systemLoginUrl))
				systemLoginUrl = LOGIN_PAGE;
			if (!StringUtils.isEmpty(systemLoginUrl)) {
				request.getRequestDispatcher(systemLoginUrl).forward(req, rsp);
			} else {
				throw new PlatformException("尚未配置系统的登录页,请配置..");
			}
			// Returning here keeps the requested resource from running after the forward.
			return;
		}
		this.initSkinPath(request, helper);
		chain.doFilter(req, rsp);
	}

	private String parseRequestUri(HttpServletRequest request) {
		String servletPath = request.getServletPath();
		String pathInfo = request.getPathInfo();

		// Servlet path "/user" with path info "/list" gives "/user/list"; a null part counts as
		// empty and the query string is not included.
		return (servletPath == null ? "" : servletPath) + (pathInfo == null ? "" : pathInfo);
	}

	public void init(FilterConfig config) throws ServletException {
		String pageString = config.getInitParameter("IGNORE_PAGES");
		String loginPage = config.getInitParameter("LOGIN_PAGE");
		// PATH is static, so the most recent init of any instance sets it for all.
		SystemValidationFilter.PATH = config.getServletContext().getServletContextName();
		if (!StringUtils.isEmpty(loginPage))
			this.LOGIN_PAGE = loginPage;

		if (!StringUtils.isEmpty(pageString)) {
			// Entries are stored exactly as split, so "/login, /css" stores " /css" with a leading
			// space, which no path starting with "/" begins with.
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
		logger.info(b.toString());
	}

	protected boolean isCanVisit(String url) {
		boolean flag = false;

		// 如果忽略页面中存在该页面，则直接返回
		if (IGNORE_PAGES.contains(url)) {
			flag = true;
		}

		// 查找忽略页面中是否存在该页面为其父亲的页面。
		if (!flag) {
			Iterator<String> ignorePages = IGNORE_PAGES.iterator();
			while (ignorePages.hasNext()) {
				String page = ignorePages.next();
				// A plain string prefix test: "/css" matches "/css/a.css" and also "/cssx", and an
				// entry of "/" matches every path beginning with "/".
				if (url.startsWith(page)) {
					flag = true;
					break;
				}
			}
		}

		return flag;
	}

	/**
	 * 初始化皮肤
	 * @param request
	 * @param helper
	 */
	public void initSkinPath(HttpServletRequest request, ActionHelper helper) {
		// Skin attributes are set only for users whose helper has permissions.
		if (helper != null && helper.getUserPermissions() != null) {
			UserSystemConfigHandler userSystemConfigHandler = new UserSystemConfigHandler();
			UserSystemConfig userSystemConfig = userSystemConfigHandler.getUserSystemConfig();
			String oldSkin = (String) request.getSession().getAttribute("SKIN_PATH");
			String skin = userSystemConfig != null ? userSystemConfig.getXtpf() : null;
			// The "skin" attribute falls back to "default" while SKIN_PATH falls back to
			// system.user.default.skin; with context "/app", no user skin and that property set to
			// "blue", they become "default" and "/app/skins/blue".
			request.getSession().setAttribute("skin", StringUtils.isEmpty(skin) ? "default" : skin);
			String defaultSkin = Configuration.getProperty("system.user.default.skin", "default");
			skin = request.getContextPath() + "/skins/" + (StringUtils.isEmpty(skin) ? defaultSkin : skin);
			// The session attribute is rewritten only when the computed path differs from the
			// stored one.
			if (!skin.equals(oldSkin)) {
				request.getSession().setAttribute("SKIN_PATH", skin);
			}

		}
	}

}
