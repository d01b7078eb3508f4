/*
 * Dispatches a data-sync request to a per-table handler. process reads the request parameter
 * "table", looks up the IEmopService registered for it with put, and passes the request and
 * response to that handler unchanged. Only the handler map affects dispatch. Service type, version
 * and MIME type are plain configured values returned through the interface.
 */
package com.fenrito.mobile.server.datasync;

import com.fenrito.mobile.server.IEmopService;
import com.fenrito.platform.util.exception.PlatformException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 数据同步服务，根据请求参数table把请求分派给对应数据表的处理程序。
 * 
 * <pre>
 * ----- ver.xml ------------------------------------------
 * 
 * <?xml version="1.0" encoding="utf-8"?>
 * 	<sync-data-vers>
 *   	<sync-data-version type="T_DATA_A" ver="2"/>
 *   	<sync-data-version type="T_DATA_B" ver="3"/>
 *   	<sync-data-version type="T_DATA_C" ver="4"/>
 *   	<sync-data-version type="T_DATA_D" ver="5"/>
 * 	</sync-data-vers>
 * 	
 * ----- ver.xml End --------------------------------------
 * </pre>
 * 
 */
public class DataSyncService implements IEmopService
{

    /**
     * 服务类型
     */
    private String serviceType;

    /**
     * 版本号
     */
    private int version;

    /**
     * 输出MIME类型
     */
    private String mime = "text/html";

    /**
     * 每个数据表的处理程序
     */
    private Map<String, IEmopService> tableProcessers = new HashMap<String, IEmopService>();

    /**
     * 构造函数
     */
    public DataSyncService()
    {
    }

    @Override
    public String getServiceType()
    {
        return serviceType;
    }

    /**
     * 设置服务类型
     * 
     * @param serviceType
     *            服务类型
     */
    public void setServiceType(String serviceType)
    {
        this.serviceType = serviceType;
    }

    @Override
    public int getVersion()
    {
        return version;
    }

    /**
     * 设置版本号
     * 
     * @param version
     *            版本号
     */
    public void setVersion(int version)
    {
        this.version = version;
    }

    @Override
    public String getMimeType()
    {
        // Defaults to text/html unless setMimeType was called.
        return mime;
    }

    /**
     * 设置输出MIME类型
     * 
     * @param mime
     *            输出MIME类型
     */
    public void setMimeType(String mime)
    {
        this.mime = mime;
    }

    @Override
    public void process(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException
    {
        String table = request.getParameter("table");
        // This is a HashMap lookup. A request without the parameter looks up the null key, which
        // matches only if a handler was put under null.
        IEmopService service = tableProcessers.get(table);
        // An unregistered table fails before this code passes the response to any handler.
        if (service == null)
            throw new PlatformException("没有正确配置表[" + table + "]的数据同步处理程序!");
        service.process(request, response);
    }

    /**
     * 添加表的处理程序
     * 
     * @param table
     *            表名称
     * @param service
     *            表的处理程序
     */
    public void put(String table, IEmopService service)
    {
        // A second put for the same table replaces the earlier handler.
        tableProcessers.put(table, service);
    }

    public Map<String, IEmopService> getTableProcessers()
    {
        // Returns the live map, so changes made through it change which handler process picks.
        return tableProcessers;
    }

}
