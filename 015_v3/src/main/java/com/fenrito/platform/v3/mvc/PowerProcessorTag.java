/*
 * Runs a server-side handler at the point where the tag appears in a JSP page. On start, it can
 * copy request parameters that begin with "q_" into request attributes. It then picks the method
 * name, from the "method" request parameter or else from the tag attribute. It resolves the class
 * and method through the shared ClassFactory, registering them on first use. Finally it creates a
 * handler instance and invokes the method reflectively with the request and response, before the
 * tag body is rendered.
 */
package com.fenrito.platform.v3.mvc;

import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.DateUtils;
import com.fenrito.platform.v3.util.PlatformMode;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.ActionHelper;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.log4j.Logger;

/**
 * 程序处理标签 <BR>
 * @ClassName PowerProcessorTag.java
 */

public class PowerProcessorTag extends BodyTagSupport
{
    private static final long   serialVersionUID = -5263076517212811046L;
    private static final Logger logger           = Logger.getLogger(PowerProcessorTag.class);
    private static final String INIT             = "init";

    /**
     * 处理类
     */
    private String              clazz;

    /**
     * 方法名称
     */
    private String              method           = INIT;

    /**
     * On by default, so handlers can read q_ parameters as request attributes unless the page
     * turns this off.
     */
    private boolean             copyParameter    = true;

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

    public boolean isCopyParameter()
    {
        return this.copyParameter;
    }

    public void setCopyParameter(boolean copyParameter)
    {
        this.copyParameter = copyParameter;
    }

    public int doStartTag() throws JspException
    {
        HttpServletRequest      request  = (HttpServletRequest) pageContext.getRequest();
        HttpServletResponse     response = (HttpServletResponse) pageContext.getResponse();

        // The copy runs before doProcess so the handler already sees the q_ attributes.
        if(this.copyParameter)
        {
            this.copyParameter(request);
        }

        // A non-empty "method" request parameter overrides the tag's method attribute, so the
        // page's client picks which handler method runs.
        String                  methodName = request.getParameter("method");
        if(StringUtils.isEmpty(methodName))
        {
            methodName = this.method;
        }
        doProcess(request, response, this.clazz, methodName);
        // The body is written straight to the page after the handler has run, so it can use
        // whatever the handler placed in the request.
        return EVAL_BODY_INCLUDE;
    }

    /**
     * Only parameters named with the "q_" prefix are copied, and only their first value. For
     * example, q_name=abc&page=2 yields the attribute q_name = "abc", and page is ignored.
     */
    public void copyParameter(HttpServletRequest request)
    {
        Enumeration             e        = request.getParameterNames();
        String                  param;
        while(e.hasMoreElements())
        {
            param = (String) e.nextElement();
            if(param != null && param.startsWith("q_"))
            {
                request.setAttribute(param, request.getParameter(param));
            }
        }
    }

    public int doEndTag()
    {
        return EVAL_PAGE;
    }

    @Override
    public int doAfterBody() throws JspException
    {
        return super.doAfterBody();
    }

    /**
     * Resolution is lookup first, then registration on a miss, through ClassFactory. A new
     * processor instance is created for every call. Every failure, including a missing method,
     * reaches the outer catch and is rethrown as a PlatformException with a generic prefix.
     */
    protected void doProcess(HttpServletRequest request, HttpServletResponse response, String className,
                             String methodName)
    {
        try
        {
            // The log prefix holds the share name, the share id in brackets and the current time
            // as year-month-day hour:minute:second.
            String              message = StringUtils.joint(ActionHelper.getShareName(), "[", ActionHelper
                                                            .getShareId(), "]在", DateUtils.stringFormat(new Date(),
                                                                                                       "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS"));
            if(StringUtils.isEmpty(className))
                throw new PlatformException("没有指定处理类!");

            // An empty name passed in directly still falls back to "init".
            if(StringUtils.isEmpty(methodName))
                methodName = INIT;

            Class                     clazzName = ClassFactory.getInstance().getClass(className);
            if (clazzName == null)
            {
                ClassFactory.getInstance().addClass(className);
                clazzName = ClassFactory.getInstance().getClass(className);
            }

            Method                    invokeMethod = ClassFactory.getInstance().getMethod(className, methodName);
            if (invokeMethod == null)
            {
                ClassFactory.getInstance().addMethod(className, methodName);
                invokeMethod = ClassFactory.getInstance().getMethod(className, methodName);
            }
            // The instance is created before the method check so that the error message below can
            // name the processor.
            Object              processor = BeanUtils.loadInstance(clazzName);

            if(invokeMethod == null)
            {
                message = message + "";
                logger.info(message);
                throw new PlatformException("处理程序[" + processor + "]不存在方法[" + methodName + "],无法进行调用!");
            }

            try
            {
                message = message + "";
                if(PlatformMode.isDevelopementMode())
                    logger.info(message);
                // The handler method is called with exactly two arguments, the request then the
                // response, so its signature must accept those.
                invokeMethod.invoke(processor, request, response);
            }
            catch(Exception f)
            {
                // The handler's exception message is added to the log text, and the handler's
                // exception becomes the cause of the rethrown PlatformException.
                message = message + "调用处理程序[" + processor + "]的[" + methodName + "]方法时发生异常：" + f.getMessage();
                logger.info(message);
                throw new PlatformException(message, f);
            }
        }
        catch(Exception e)
        {
            // This also catches the PlatformException thrown above, so the caller sees the generic
            // prefix followed by the inner message text.
            e.printStackTrace();
            throw new PlatformException("出错了,请联系系统管理员!" + e.getMessage());
        }
    }
}
