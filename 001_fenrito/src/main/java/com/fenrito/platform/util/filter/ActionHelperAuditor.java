package com.fenrito.platform.util.filter;

import com.fenrito.platform.util.helper.ActionHelper;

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
	 * 构造器
	 */
	private ActionHelperAuditor() {
		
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
