/*
 * A JSP body tag that builds an AJAX request URL and publishes it as an attribute. doStartTag
 * starts the URL with the context path plus "/ajax?", adds className (the class name encoded by
 * PasswordHelper with "MD5") and methodName, and registers both with the ClassFactory singleton.
 * Any parameters attribute and the trimmed body text are appended with "&". doEndTag stores the
 * resulting StringBuffer under var in the chosen scope.
 */
package com.fenrito.platform.mvc;

import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.security.PasswordHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.lang.StringUtils;

public class PowerAjaxUrlTag extends BodyTagSupport {

	private static final long serialVersionUID = 9105796177999956439L;
	
	private String clazz;//Java类名称
	private String method;//方法名称
	private String parameters;//请求参数
	private String var;//返回的URL请求对象将要使用的别名
	private String scope;//作用域
	/**
	 * Recreated on each doStartTag; the buffer object itself, not a String, is what gets stored.
	 */
	private StringBuffer url;//正在构造的URL
	
	public PowerAjaxUrlTag() {
        method = "init";
        var = "ajaxUrl";
        scope = "request";
    }
	
	public int doStartTag() throws JspException {
		url = new StringBuffer();
		// Reset so that doEndTag appends a body only when the container buffered one for this use
		// of the tag.
		bodyContent = null;
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		url.append(request.getContextPath()).append("/ajax?");
        // A null or empty clazz throws before anything is registered.
        if (StringUtils.isEmpty(clazz))
            throw new PlatformException("没有指定处理类!");
        String cls = "";
        // Locking on the class object runs this call one at a time across all tag instances.
        synchronized (PowerAjaxUrlTag.class) {
            cls = PasswordHelper.encryptString(clazz, "MD5");
        }
        url.append("className=").append(cls);
        ClassFactory.getInstance().addClass(clazz, cls);
        url.append("&methodName=").append(method);
        ClassFactory.getInstance().addMethod(clazz, method);
        // Appended as given, with no URL encoding, e.g. "a=1&b=2".
        if (!StringUtils.isEmpty(parameters))
            url.append("&").append(parameters);
        return EVAL_BODY_BUFFERED;
    }

	public int doEndTag() throws JspException {
        if (bodyContent != null) {
            // A body of " x=5 " adds "&x=5"; a blank body leaves a trailing "&".
            String body = bodyContent.getString().trim();
            url.append("&").append(body);
        }
        setValue(scope, var, url);
        return EVAL_PAGE;
    }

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

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var = var;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}
	
	/**
	 * Matching is case-insensitive; null or any other value falls through to request scope.
	 */
	private void setValue(String scope, String var, Object value) {
        if("application".equalsIgnoreCase(scope))
            pageContext.getServletContext().setAttribute(var, value);
        else
        if("session".equalsIgnoreCase(scope))
            pageContext.getSession().setAttribute(var, value);
        else
        if("page".equalsIgnoreCase(scope))
            pageContext.setAttribute(var, value);
        else
            pageContext.getRequest().setAttribute(var, value);
    }
}
