/*
 * Login guard that forwards a request to a login page when its path is not exempt and
 * ActionHelperAuditor has no ActionHelper bound to the thread. Otherwise it refreshes the
 * session's skin settings and continues the chain. init reads the exempt paths and the default
 * login page from filter parameters. At request time, the login page configured in the system
 * parameter cache takes precedence.
 */
package com.fenrito.platform.v3.util.filter;

import com.fenrito.platform.v3.system.bean.UserSystemConfig;
import com.fenrito.platform.v3.system.core.UserSystemConfigHandler;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.resources.Configuration;
import com.fenrito.platform.v3.util.resources.SystemParamConfigCache;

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

public class SystemValidationFilter implements Filter {
	private Logger logger = Logger.getLogger(this.getClass());

	protected String LOGIN_PAGE = "/";
	
	/**
	 * Static and assigned by every init, so all instances share the last servlet context name
	 * read.
	 */
	public static String PATH = "";
	
	/**
	 * Filled in init from the comma-separated IGNORE_PAGES parameter; entries are not trimmed, so
	 * " /css" never matches.
	 */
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
		// The helper is null unless an earlier filter bound one for this thread, so without it
		// every non-exempt path is forwarded to login.
		if (!isCanVisit(uri) && null == helper) {
			if(logger.isDebugEnabled()){
				logger.debug("拦截了一个没有被授权的请求,请求的地址是：" + uri);
			}
			String systemLoginUrl = SystemParamConfigCache.getSystemParamer("system.login.page");
			// 如果未配置登录地址,则取默认的登录地址
			if(StringUtils.isEmpty(systemLoginUrl)){
				systemLoginUrl = LOGIN_PAGE;
			}
			
			if(!StringUtils.isEmpty(systemLoginUrl)){
				request.getRequestDispatcher(systemLoginUrl).forward(req, rsp);
			}else{
				throw new PlatformException("尚未配置系统的登录页,请配置..");
			}
			// Returns without calling the chain, so the requested resource is not invoked for this
			// request.
			return;
		}
		
		this.initSkinPath(request, helper);
		chain.doFilter(req, rsp);
	}
	
	/**
	 * 解析客户端资源调用的路径
	 * @param request
	 * @return
	 */
	private String parseRequestUri(HttpServletRequest request){
		// Servlet path plus path info, e.g. "/user" and "/list" give "/user/list"; the context
		// path is excluded.
		String uri = request.getServletPath();
		String pathInfo = request.getPathInfo();
		if(pathInfo != null){
			uri = uri + pathInfo;
		}
		return uri;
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
		logger.info(b.toString());
	}
	
	/**
     * 
     * 判断是否是登录页或者静态文件文件夹下的资源。<br/>
     * @param url
     * @return
     */
    protected boolean isCanVisit(String url){
        boolean flag = false;
        // 1、判断是否为忽略页面
        if(IGNORE_PAGES.contains(url)){
            flag = true;
        }
        
        // 2、判断是否忽略的静态资料
        if(!flag){
            // A prefix match also covers the exact match above, e.g. an entry "/static" exempts
            // "/static/js/a.js"; an entry "/" exempts any path starting with "/".
            Iterator<String> ignorePages = IGNORE_PAGES.iterator();
            String page;
            while(ignorePages.hasNext()){
                page = ignorePages.next();
                if(url.startsWith(page)){
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
	
	/**
	 * 初始化页面的皮肤路径
	 * <pre>
	 * 根据用户配置信息设置皮肤
	 * @param request
	 * @param helper
	 */
	public void initSkinPath(HttpServletRequest request, ActionHelper helper){
		if(helper != null){
			// 权限为空，则可能过session已经过期了，也就是用户未登录
			if(helper != null && helper.getUserPermissions() != null){
				UserSystemConfigHandler userSystemConfigHandler= new UserSystemConfigHandler();
				UserSystemConfig	userSystemConfig = userSystemConfigHandler.getUserSystemConfig();
				String oldSkin = (String)request.getSession().getAttribute("SKIN_PATH");
				String skin = userSystemConfig != null ? userSystemConfig.getXtpf() : null;
			    // The session's "skin" comes from the user's configured skin, falling back to
			    // "skin1"; SKIN_PATH falls back to the configured default instead.
			    request.getSession().setAttribute("skin", (StringUtils.isEmpty(skin) ? "skin1": skin));
				String defaultSkin = Configuration.getProperty("system.user.default.skin", "skin1");
				// Example: context "/app", no user skin and no configured default give
				// "/app/skins/skin1".
				skin = request.getContextPath() + "/skins/"
						+ (StringUtils.isEmpty(skin) ? defaultSkin : skin);
				// SKIN_PATH is only written when it changed, which spares a session update on
				// repeat requests.
				if (!skin.equals(oldSkin)) {
					request.getSession().setAttribute("SKIN_PATH", skin);
				}
			}
		}
	}

}
