package com.fenrito.platform.util.struts;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.actions.DispatchAction;

public class BaseAction extends DispatchAction {
	/**
	 * ACTION_MESSAGE : 提示信息
	 */
	public final static String ACTION_MESSAGE = "ACTION_MESSAGE";
	
	/**
	 * ACTION_WARNING : 警告信息
	 */
	public final static String ACTION_WARNING = "ACTION_WARNING";
	
	/**
	 * ACTION_ERROR : 错误信息
	 */
	public final static String ACTION_ERROR = "ACTION_ERROR";
	
	/**
	 * ACTION_QUESTION : 问句信息
	 */
	public final static String ACTION_QUESTION = "ACTION_QUESTION";

	/**
	 * <p>
	 * Description: 设置提示信息
	 * </p>
	 * 
	 * @param request
	 * @param message 提示信息
	 */
	protected void setMessage(HttpServletRequest request, String message) {
		request.setAttribute(ACTION_MESSAGE, message);
	}

	/**
	 * <p>
	 * Description: 设置警告信息
	 * </p>
	 * 
	 * @param request
	 * @param message 警告信息
	 */
	protected void setWarningMessage(HttpServletRequest request, String message) {
		request.setAttribute(ACTION_WARNING, message);
	}

	/**
	 * <p>
	 * Description: 设置错误信息
	 * </p>
	 * 
	 * @param request
	 * @param message 错误信息
	 */
	protected void setErrorMessage(HttpServletRequest request, String message) {
		request.setAttribute(ACTION_ERROR, message);
	}

	/**
	 * <p>
	 * Description: 设置问句信息
	 * </p>
	 * 
	 * @param request
	 * @param message 问句信息
	 */
	protected void setQuestionMessage(HttpServletRequest request, String message) {
		request.setAttribute(ACTION_QUESTION, message);
	}
}
