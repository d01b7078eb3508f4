/*
 * Keeps per-thread request context: the current operator's ActionHelper, the HttpServletRequest
 * and a map of login details. The single shared instance only wraps three static ThreadLocals, so
 * a value set on one thread is visible to that thread alone. Setters must run on a thread before
 * its getters, or the getters return null.
 */
package com.fenrito.platform.util.filter;

import com.fenrito.platform.util.helper.ActionHelper;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>标题: [ActionHelperAuditor]
 * <p>描述: 存储当前操作人员的信息<br>
 * <p>
 */
public class ActionHelperAuditor {

	/**
	 * 唯一实例
	 */
	private static final ActionHelperAuditor INSTANCE = new ActionHelperAuditor();
	
	/**
	 * 线程变量，记录操作人员
	 */
	private static final ThreadLocal<ActionHelper> OPERATOR = new ThreadLocal<ActionHelper>();

	/**
	 * 线程变量，记录request对象
	 */
	private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<HttpServletRequest>();

	/**
	 * 线程变量，记录新平台的登录信息（如LOGIN_USER）
	 */
	private static final ThreadLocal<Map<String, Object>> NEW_PLATFORM_INFO = new ThreadLocal<Map<String, Object>>();
		
	/**
	 * 构造器
	 */
	private ActionHelperAuditor() {
		
	}

	public Map<String, Object> getNewPlatformInfo() {
		return NEW_PLATFORM_INFO.get();
	}

	public void setNewPaltformInfo(Map<String, Object> info) {
		// A null map is replaced by an empty one, so after this call getNewPlatformInfo never
		// returns null on this thread.
		if (null == info) {
			info = new HashMap<String, Object>();
		}
		NEW_PLATFORM_INFO.set(info);
	}
	
	/**
	 * 返回出唯一实例
	 * 
	 * @return
	 */
	public static ActionHelperAuditor getInstance() {
		return INSTANCE;
	}
	
	/**
	 * 记录用户信息
	 * 
	 * @param helper
	 */
	public void setAuditorInfo(ActionHelper helper) {
		OPERATOR.set(helper);
	}
	
	/**
	 * 
	 * 获取ActionHelper<br>
	 *
	 * @return
	 */
	public ActionHelper getActionHelper() {
		return OPERATOR.get();
	}
	
	/**
	 * 返回当前操作用户名称
	 * 
	 * @return
	 */
	public String getUserName() {
		// Throws NullPointerException if setAuditorInfo was not called on this thread or was given
		// null.
		return OPERATOR.get().getName();
	}
		
	/**
	 * 记录request对象
	 *
	 * @param request
	 */
	public void setRequestInfo(HttpServletRequest request) {
		REQUEST.set(request);
	}
	
	/**
	 * 返回当前request对象
	 * 
	 * @return
	 */
	public HttpServletRequest getRequest() {
		return REQUEST.get();
	}
}
