/*
 * Process-wide singleton that keeps per-thread request context in separate ThreadLocals: the
 * current ActionHelper, the HttpServletRequest and a map of extra info. Values set on one request
 * thread are not visible to other threads. ActionHelperFilter binds and clears the helper and
 * request around each request, and the validation filters read the helper through getActionHelper.
 */
package com.fenrito.platform.v3.util.filter;

import com.fenrito.platform.v3.util.helper.ActionHelper;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 审计
 */
public class ActionHelperAuditor {
	private final static ActionHelperAuditor INSTANCE = new ActionHelperAuditor();
	
	private final static ThreadLocal<ActionHelper> OPERATOR = new ThreadLocal<ActionHelper>();
	
	private final static ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<HttpServletRequest>();
	
	private final static ThreadLocal<Map<String,Object>> NEW_PLATFORM_INFO = new ThreadLocal<Map<String,Object>>();
	
	private ActionHelperAuditor(){
		
	}
	
	public Map<String,Object> getNewPlatformInfo(){
		return NEW_PLATFORM_INFO.get();
	}
	
	public void setNewPaltformInfo(Map<String,Object> info){
		if(null == info){
			info = new HashMap<String,Object>();
		}
		
		NEW_PLATFORM_INFO.set(info);
	}
	
	public static ActionHelperAuditor getInstance(){
		return INSTANCE;
	}
	
	public void setAuditorInfo(ActionHelper helper){
		OPERATOR.set(helper);
	}
	
	public ActionHelper getActionHelper(){
		return OPERATOR.get();
	}
	
	public String getUserName(){
		// Throws NullPointerException when no helper is bound to the current thread.
		return OPERATOR.get().getName();
	}
	
	public void setRequestInfo(HttpServletRequest request){
		REQUEST.set(request);
	}
	
	public HttpServletRequest getRequest(){
		return REQUEST.get();
	}
}
