/*
 * A JSP tag that, at its start tag, calls a handler method by reflection on a class named by the
 * clazz attribute, passing it the request and response. Before the call it can copy q_-prefixed
 * request parameters into request attributes. The method name is taken from the request parameter
 * "method" when that is non-empty, otherwise from the tag's method attribute, and finally "init".
 * Class and Method objects come from ClassFactory: on a miss they are registered and looked up
 * again. The tag body is rendered after the handler returns.
 */
package com.fenrito.platform.mvc;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.PlatformMode;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.log4j.Logger;

public class PowerProcessorTag extends BodyTagSupport {

	private static final long serialVersionUID = -5263076517212811046L;

	private static final Logger logger = Logger.getLogger(PowerProcessorTag.class);

	private static final String INIT = "init";

	private String clazz;

	/**
	 * Fallback handler name, used only when the request has no non-empty "method" parameter.
	 */
	private String method = INIT;

	/**
	 * When true, doStartTag copies q_ parameters into attributes before the handler runs, so both
	 * the handler and the page body can read them as attributes.
	 */
	private boolean copyParameter = true;

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public boolean isCopyParameter() {
		return copyParameter;
	}

	public void setCopyParameter(boolean copyParameter) {
		this.copyParameter = copyParameter;
	}

	@Override
	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();
		if (copyParameter) {
			copyParameter(request);
		}

		// The request parameter wins over the tag attribute, so ?method=save calls save even when
		// the tag declares init.
		String method = request.getParameter("method");
		if (StringUtils.isEmpty(method)) {
			method = this.method;
		}
		doProcess(request, response, this.clazz, method);
		// EVAL_BODY_INCLUDE writes the body straight to the page, after the handler has set its
		// attributes.
		return EVAL_BODY_INCLUDE;
	}

	public void copyParameter(HttpServletRequest request) {
		@SuppressWarnings("rawtypes")
		Enumeration e = request.getParameterNames();
		while (e.hasMoreElements()) {
			String param = (String) e.nextElement();
			// Only names starting with q_ are copied, each under the same name with its first
			// value; e.g. q_name=Tom becomes attribute q_name = "Tom".
			if (param != null && param.startsWith("q_")) {
				request.setAttribute(param, request.getParameter(param));
			}
		}
	}

	@Override
	public int doEndTag() {
		return EVAL_PAGE;
	}

	@Override
	public int doAfterBody() throws JspException {
		return super.doAfterBody();
	}

	protected void doProcess(HttpServletRequest request, HttpServletResponse response, String className, String methodName) {
		try {
			// Log prefix made of ActionHelper's share name and id plus the current time, formatted
			// as year-month-day hour:minute:second.
			String message = StringUtils.joint(ActionHelper.getShareName(), "[", ActionHelper.getShareId(), "]在",
					DateUtils.stringFormat(new Date(), "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS"));
			if (StringUtils.isEmpty(className)) {
				throw new PlatformException("没有指定处理类!");
			}
			if (StringUtils.isEmpty(methodName)) {
				methodName = INIT;
			}

			@SuppressWarnings({ "rawtypes", "unchecked" })
			Class clazz = ClassFactory.getInstance().getClass(className);

			// On a miss the class is registered with ClassFactory and the lookup is repeated;
			// methods are handled the same way just below.
			if (clazz == null) {
				ClassFactory.getInstance().addClass(className);
				clazz = ClassFactory.getInstance().getClass(className);
			}
			Method method = ClassFactory.getInstance().getMethod(className, methodName);
			if (method == null) {
				ClassFactory.getInstance().addMethod(className, methodName);
				method = ClassFactory.getInstance().getMethod(className, methodName);
			}
			Object obj = BeanUtils.loadInstance(clazz);
			if (method == null) {
				message += "";
				logger.info(message);
				throw new PlatformException("处理程序[" + obj + "]不存在方法[" + methodName + "],无法进行调用!");
			}
			try {
				message += "";
				if (PlatformMode.isDevelopementMode()) {
					logger.info(message);
				}
				// The method is invoked with exactly two arguments, request then response, so it
				// must accept those two parameters; any failure is logged with the handler and
				// method name.
				method.invoke(obj, request, response);
			} catch (Exception f) {
				message += "调用处理程序[" + obj + "]的[" + methodName + "]方法时发生异常：" + f.getMessage();
				logger.info(message);
				throw new PlatformException(message, f);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("出错了,请联系系统管理员!" + e.getMessage(), e);
		}
	}

}
