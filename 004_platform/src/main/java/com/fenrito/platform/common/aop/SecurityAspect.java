/*
 * Advice methods that rotate the session form token after a method returns. The first return on a
 * thread stores a fresh UUID in the session, in a result map that already carries a token, and in
 * a cookie. Later returns on that thread reuse the same token. A thread-local holds the token
 * issued for the current call until afterMethod clears it.
 */
package com.fenrito.platform.common.aop;

import com.fenrito.platform.common.utils.Toolkit;

import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.aspectj.lang.JoinPoint;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class SecurityAspect {
	
	private static ThreadLocal<String> EXECUTE_FLAG = new ThreadLocal<String>();
	
	public void beforMethod(JoinPoint joinPoint){
		
	}
	
	public void afterMethod(JoinPoint joinPoint){
		// Clearing here keeps a later request served on the same thread from reusing this token
		// instead of issuing a new one.
		EXECUTE_FLAG.remove();
	}
	
	@SuppressWarnings("unchecked")
	public void afterReturnMethod(JoinPoint joinPoint,Object result){
		
		if (null != RequestContextHolder.getRequestAttributes() && null != RequestContextHolder.getRequestAttributes()) {
			HttpServletResponse response = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getResponse();
			HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();	
			if(null == EXECUTE_FLAG.get()){
				HttpSession session = request.getSession();
				String token = Toolkit.getUUID();
				session.setAttribute("SESSION_TOKEN", token);
				// 结果中已带回的 token（BaseController.getResultMap）换为此处更新后的 token
				if (result instanceof Map && ((Map<?, ?>) result).containsKey("token")) {
					((Map<String, Object>) result).put("token", token);
				}
				// cookie 设于应用根路径：不设 path 时每个请求目录各留一个，页面先读到路径更长的旧 token
				Cookie cookie = new Cookie("SESSION_TOKEN",token);
				cookie.setPath(request.getContextPath() + "/");
				response.addCookie(cookie);
				EXECUTE_FLAG.set(token);
			}else{
				response.addHeader("Pragma", EXECUTE_FLAG.get());
				Cookie cookie = new Cookie("SESSION_TOKEN",EXECUTE_FLAG.get());
				cookie.setPath(request.getContextPath() + "/");
				response.addCookie(cookie);
			}	
		}			
		
	}
	
	public void afterThrowingMethod(JoinPoint joinPoint,Exception ex){
		
	}
}
