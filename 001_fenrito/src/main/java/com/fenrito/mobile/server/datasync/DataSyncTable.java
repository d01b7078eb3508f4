/*
 * Handles the sync request for one table in one of two ways: it forwards to a configured page
 * path, or it calls a method on a configured class by reflection. setStrClass loads the class as
 * soon as the name is set. process first runs check, so a missing or unloadable provider fails
 * before anything else happens. A non-empty path always wins over the class. Without a configured
 * method name, the class's process method is called on a fresh instance for each request. The
 * table name is also what getServiceType reports.
 */
package com.fenrito.mobile.server.datasync;

import com.fenrito.mobile.server.IEmopService;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 描述表与表版本的相关信息
 * 
 */
public class DataSyncTable implements IEmopService
{

    /**
     * 页面路径
     */
    private String path;

    /**
     * 表名称
     */
    private String table;

    /**
     * 版本号
     */
    private int version;

    /**
     * 具体处理类全路径(可以动态加载处理类,在处理类中实现处理同步表数据操作)
     */
    private String strClass;

    /**
     * 具体处理类的映射类
     */
    private Class clsService;

    /**
     * 处理类的处理方法(未配置时默认为process，通过反射调用)
     */
    private String method;

    /**
     * 输出的MIME类型(如果是直接以输出流的形式输出,则必须配置相应的MIME类型)
     */
    private String mime = "text/html";

    public DataSyncTable()
    {
    }

    /**
     * 获取服务类全路径
     * 
     * @return 服务类全路径
     */
    public String getStrClass()
    {
        return strClass;
    }

    /**
     * 设置服务类全路径，并加载对应的类
     * 
     * @param strClass
     *            服务类全路径
     */
    public void setStrClass(String strClass)
    {
        this.strClass = strClass;
        // The class is loaded here, not per request. If loading yields null, that null is kept and
        // check reports it on the next request.
        this.clsService = BeanUtils.loadClass(this.strClass);
    }

    @Override
    public String getServiceType()
    {
        return table;
    }

    /**
     * 设置表名
     * 
     * @param table
     *            表名
     */
    public void setServiceType(String table)
    {
        this.table = table;
    }

    @Override
    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    /**
     * 获取JSP路径
     * 
     * @return JSP路径
     */
    public String getPath()
    {
        return path;
    }

    /**
     * 设置JSP路径
     * 
     * @param path
     *            JSP路径
     */
    public void setPath(String path)
    {
        this.path = path;
    }

    @Override
    public String getMimeType()
    {
        return mime;
    }

    /**
     * 设置MIME类型
     * 
     * @param mime
     *            MIME类型
     */
    public void setMimeType(String mime)
    {
        this.mime = mime;
    }

    @Override
    public void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        this.check();

        // When both a path and a class are configured, only the path is used.
        if (!StringUtils.isEmpty(path))
        {
            request.getRequestDispatcher(path).forward(request, response);
            return;
        }

        // A new provider instance is created on every call, and nothing is cached between
        // requests.
        Object obj = BeanUtils.loadInstance(clsService);
        if (obj == null)
        {
            throw new PlatformException("指定的服务提供程序无法实例化!");
        }
        else
        {
            try
            {
                String methodName = StringUtils.isEmpty(method) ? "process" : method;

                // The method must be public and take exactly (HttpServletRequest,
                // HttpServletResponse). getMethod also finds inherited public methods, and the
                // return value is ignored.
                Method invokeMethod = clsService.getMethod(methodName, new Class[] { HttpServletRequest.class,
                        HttpServletResponse.class });
                invokeMethod.invoke(obj, new Object[] { request, response });
            }
            catch (Exception e)
            {
                // Lookup failures and exceptions thrown inside the provider are both wrapped here
                // together with the class name.
                throw new PlatformException("调用服务提供程序[" + strClass + "]时出错:" + e.getMessage(), e);
            }
        }
    }

    /**
     * 检查数据的正确性
     */
    private void check()
    {
        // Example: a null path and null strClass fail in the first branch. A strClass that could
        // not be loaded fails in the second. A path set on its own passes.
        if (StringUtils.isEmpty(path) && StringUtils.isEmpty(strClass))
        {
            throw new PlatformException("没有为服务指定提供程序");
        }
        else if (!StringUtils.isEmpty(strClass) && this.clsService == null)
        {
            throw new PlatformException("指定的服务提供程序无法加载!");
        }
    }

    /**
     * 获取处理方法
     * 
     * @return 处理方法
     */
    public String getMethod()
    {
        return method;
    }

    /**
     * 设置处理方法
     * 
     * @param method
     *            处理方法
     */
    public void setMethod(String method)
    {
        this.method = method;
    }
}
