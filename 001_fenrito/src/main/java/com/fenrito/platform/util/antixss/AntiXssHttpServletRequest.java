/*
 * Wraps a servlet request so that the query string and each parameter value pass through
 * AntiXssHelper.antiXss and then StringUtils.checkSQL before callers read them. getParameterMap is
 * blocked so that code cannot read the unfiltered values in bulk.
 */
package com.fenrito.platform.util.antixss;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * <br>
 * <b>功能：</b>封装HttpServletRequest，实现对参数的拦截<br>
 * <b>用法：</b>
 */
public class AntiXssHttpServletRequest extends HttpServletRequestWrapper
{
    
    public AntiXssHttpServletRequest(HttpServletRequest request)
    {
        super(request);
    }
    
    @Override
    public String getQueryString()
    {
        // The query string is filtered as one whole string, not split into its separate
        // parameters.
        return this.antiXssString(super.getQueryString());
    }
    
    /**
     * @see javax.servlet.http.HttpServletRequestWrapper#getParameter(java.lang.String)
     */
    @Override
    public String getParameter(String name)
    {
        return this.antiXssString(super.getParameter(name));
    }
    
    /**
     * @see javax.servlet.http.HttpServletRequestWrapper#getParameterValues(java.lang.String)
     */
    @Override
    public String[] getParameterValues(String name)
    {
        String[] values = super.getParameterValues(name);
        String[] vals = null;
        // A missing parameter or an empty array both give null, never an empty array.
        if (values != null && values.length > 0)
        {
            vals = new String[values.length];
            for (int i = 0; i < vals.length; i++)
            {
                vals[i] = this.antiXssString(values[i]);
            }
            return vals;
        }
        return vals;
    }
    
    /**
     * 对输入字符串进行过滤
     * 
     * @param parameter
     * @return
     */
    private String antiXssString(String parameter)
    {
        // Only values that pass StringUtils.isNotBlank are filtered. Other values are returned
        // exactly as the wrapped request gave them.
        if (StringUtils.isNotBlank(parameter))
        {
            // The XSS filter runs first, and checkSQL works on its output.
            return StringUtils.checkSQL(AntiXssHelper.antiXss(parameter));
        }
        return parameter;
    }
    
    @Override
    public Map getParameterMap()
    {
        // Throws on every call, so callers must read each parameter by name.
        throw new PlatformException("出于方便的防范Xss攻击的需要，请不要使用getparameterMap()方法");
    }
    
}
