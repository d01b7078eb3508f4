/*
 * Builds an AJAX request URL inside a JSP page and publishes it as a scoped attribute. It also
 * registers the target class, under its MD5 hash, and the method name with the shared
 * ClassFactory. doStartTag resets the buffer and writes the context path, class, method and fixed
 * parameters. The container then buffers the tag body, and doEndTag appends the trimmed body and
 * stores the buffer under var in scope.
 */
package com.fenrito.platform.v3.mvc;

import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.security.PasswordHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.lang.StringUtils;

/**
 * 标签<BR>
 * @ClassName PowerAjaxUrlTag.java
 */

public class PowerAjaxUrlTag extends BodyTagSupport
{
    private static final long   serialVersionUID = 9105796177999956439L;
    private              String clazz;

    private              String method;

    private              String parameters;

    private              String var;

    private              String scope;

    /**
     * Rebuilt at each doStartTag. doEndTag stores this StringBuffer object itself, not a String,
     * so readers of the attribute get its text through toString.
     */
    private              StringBuffer url;

    /**
     * Publishes a URL of the form "<context path>/ajax?className=<MD5 of
     * clazz>&methodName=<method>" under var in scope, followed by the parameters and the trimmed
     * body text, each after "&". An empty clazz throws before anything is stored. The body is
     * buffered and appended in doEndTag.
     */
    @Override
    public int doStartTag() throws JspException
    {
        // Both are reset because a tag instance can be reused. Clearing bodyContent keeps a body
        // from an earlier use from being appended when this use has none.
        this.url = new StringBuffer();
        this.bodyContent = null;
        HttpServletRequest      request = (HttpServletRequest) pageContext.getRequest();
        url.append(request.getContextPath()).append("/ajax?");
        if(StringUtils.isEmpty(this.clazz))
            throw new PlatformException("没有指定处理类!");

        String                  cls     = "";
        // Hashing calls are serialized across every instance of this tag through the class lock.
        synchronized (PowerAjaxUrlTag.class)
        {
            cls = PasswordHelper.encryptString(this.clazz, "MD5");
        }
        url.append("className=").append(cls);
        // Registers clazz under its hash with the shared ClassFactory, then registers the method
        // name for clazz.
        ClassFactory.getInstance().addClass(clazz, cls);
        url.append("&methodName=").append(this.method);
        ClassFactory.getInstance().addMethod(clazz, this.method);

        if(!StringUtils.isEmpty(this.parameters))
            url.append("&").append(this.parameters);
        return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException
    {
        // bodyContent is set only when the container evaluates a body. An empty tag leaves it null
        // and adds no trailing "&".
        if(this.bodyContent != null)
        {
            String              body    = this.bodyContent.getString().trim();
            url.append("&").append(body);
        }

        this.setValue(this.scope, this.var, url);
        return EVAL_PAGE;
    }

    public PowerAjaxUrlTag()
    {
        super();
        this.method = "init";
        this.var = "ajaxUrl";
        this.scope = "request";
    }

    public String getClazz()
    {
        return this.clazz;
    }

    public void setClazz(String clazz)
    {
        this.clazz = clazz;
    }

    public String getMethod()
    {
        return this.method;
    }

    public void setMethod(String method)
    {
        this.method = method;
    }

    public String getParameters()
    {
        return this.parameters;
    }

    public void setParameters(String parameters)
    {
        this.parameters = parameters;
    }

    public String getVar()
    {
        return this.var;
    }

    public void setVar(String var)
    {
        this.var = var;
    }

    public String getScope()
    {
        return this.scope;
    }

    public void setScope(String scope)
    {
        this.scope = scope;
    }

    /**
     * Scope names match regardless of case, so "Session" goes to the session. Any other value,
     * null included, falls through to the request.
     */
    private void setValue(String scope, String var, Object value)
    {
        if("application".equalsIgnoreCase(scope))
            pageContext.getServletContext().setAttribute(var, value);
        else if("session".equalsIgnoreCase(scope))
            pageContext.getSession().setAttribute(var, value);
        else if("page".equalsIgnoreCase(scope))
            pageContext.setAttribute(var, value);
        else
            pageContext.getRequest().setAttribute(var, value);
    }
}
