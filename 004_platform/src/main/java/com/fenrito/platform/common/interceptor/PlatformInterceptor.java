/*
 * Runs tenant selection, a login check and the link permission check in sequence. The constructor
 * reads the SSO switch and takes either the CasSsoInterceptor or the LoginInterceptor bean as the
 * login step. The link step is the bean injected under the name "LinkInterceptor". preHandle stops
 * at the first refusal, and only a link refusal is turned into a redirect. The after-handler
 * callbacks go to both delegates, login first.
 */
package com.fenrito.platform.common.interceptor;

import com.fenrito.platform.cassso.interceptor.CasSsoInterceptor;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.tenant.service.ITenantService;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * Admin管理系统拦截器
 */
public class PlatformInterceptor implements HandlerInterceptor {

	private HandlerInterceptor loginInterceptor = null;
	
	public PlatformInterceptor(){
		String isUseSso = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.sso.isused", "false");
		// Boolean.valueOf is true only for "true" in any case, so any other value, including the
		// default, selects LoginInterceptor.
		if(Boolean.valueOf(isUseSso)){
			loginInterceptor = (HandlerInterceptor) Toolkit.getSpringBean(CasSsoInterceptor.class);
		}else{
			loginInterceptor = (HandlerInterceptor) Toolkit.getSpringBean(LoginInterceptor.class);
		}	
	}
		
	/**
	 * When Spring manages this object, fields are injected only after construction, so this field
	 * is still null inside the constructor.
	 */
	@Resource(name="LinkInterceptor")
	private HandlerInterceptor linkInterceptor = null;
	
	/**
	 * Without an ITenantService bean this stays null, and preHandle skips tenant setup.
	 */
	@Autowired(required=false)
	private ITenantService tenantService;

	@Override
	public boolean preHandle(HttpServletRequest request,HttpServletResponse response, Object handler) throws Exception {
		boolean isPass = true;
		//租户类型为2时设置当前租户
		if(tenantService != null && tenantService.getTenantType() == 2 ){
			tenantService.setCurrentTenant(request);
		}
		//验证是否登陆
		if(isPass){
			isPass = this.loginInterceptor.preHandle(request, response, handler);
		}
		//验证是否有访问链接地址的权限
		if(isPass){
			isPass = this.linkInterceptor.preHandle(request, response, handler);
			// A refusal by the login step leaves any response to that delegate; only a link
			// refusal redirects to noauth.jsp under the context path.
			if(!isPass){
				String page = request.getContextPath() + "/resources/errorpage/noauth.jsp";
				response.sendRedirect(page);
			}
		}
		return isPass;
	}

	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
		this.loginInterceptor.postHandle(request, response, handler,modelAndView);
		this.linkInterceptor.postHandle(request, response, handler,modelAndView);
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
		this.loginInterceptor.afterCompletion(request, response, handler, ex);
		this.linkInterceptor.afterCompletion(request, response, handler, ex);
	}
}
