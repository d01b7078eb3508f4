/*
 * Login guard that forwards to LOGIN_PAGE any request whose context-relative URI is not exactly
 * one of the IGNORE_PAGES entries, when no ActionHelper is bound to the thread; otherwise it
 * passes the request on. Only exact paths are exempt, so "/static" does not exempt
 * "/static/a.css".
 */
package com.fenrito.platform.v3.util.filter;

import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.helper.ActionHelper;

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

public class ValidationFilter implements Filter {
	private Logger logger = Logger.getLogger(this.getClass());

	private String LOGIN_PAGE = "/";
	
	/**
	 * Static, so all instances share the context name written by the last init.
	 */
	public static String PATH = "";

	public final Set<String> IGNORE_PAGES = new HashSet<String>();


	@Override
	public void destroy() {

	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	@Override
	public void doFilter(ServletRequest req, ServletResponse rsp, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		String uri = parseRequestUri(request);
		ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
		
		if (!IGNORE_PAGES.contains(uri) && null == helper) {
			logger.info("拦截了一个没有被授权的请求,请求的地址是：" + uri);
			// The chain is skipped after the forward, so the requested resource does not run.
			request.getRequestDispatcher(LOGIN_PAGE).forward(req, rsp);
			return;
		}
		chain.doFilter(req, rsp);
	}
	
	/**
	 * 解析客户端资源调用的路径
	 * @param request
	 * @return
	 */
	private String parseRequestUri(HttpServletRequest request){
		String uri = request.getRequestURI();
		// Drops the context path: "/app/login.do" becomes
		// "/login.do".
		int index = request.getContextPath().length();
		return uri.substring(index);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	@Override
	public void init(FilterConfig config) throws ServletException {
		String pageString = config.getInitParameter("IGNORE_PAGES");
		String loginPage = config.getInitParameter("LOGIN_PAGE");
		// 获取应用的上下文名称
		PATH = config.getServletContext().getServletContextName();
		
		if(!StringUtils.isEmpty(loginPage)){
			LOGIN_PAGE = loginPage;
		}

		// Entries are split on commas without trimming; LOGIN_PAGE stays "/" when its parameter is
		// absent or empty.
		if(!StringUtils.isEmpty(pageString)){
			String[] pages = pageString.split(",");
			if(pages != null){
				for(String page : pages){
					IGNORE_PAGES.add(page);
				}
			}
		}

		StringBuilder b = new StringBuilder();
		for(String s : IGNORE_PAGES){
			b.append(String.format("需要忽略的页面:[%1$s]\n",s));
		}
		// Writes the exempt list to standard output rather than to the logger.
		System.out.println(b.toString());
	}

}
