package com.fenrito.platform.system.portal.module.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.system.portal.module.exception.PortalModuleException;

import java.util.List;
import java.util.Map;

/**
 * 
 * 功能：门户模块service接口
 */
public interface IPortalModuleService
{
    /**
     * 
     * 功能：查询门户模块（带分页）
     * 
     * @param param 请求参数集合
     * @param pageNum 页码
     * @param pageSize 页容量
     * @return 分页数据结果
     * @throws PortalModuleException 门户模块异常
     */
    public PageInfo<Map<String, Object>> findPortalModule(Map<String, Object> param, int pageNum, int pageSize)
        throws PortalModuleException;
    
    /**
     * 
     * 功能：查询门户模块（无分页）
     * 
     * @param param 请求参数集合
     * @return 集合结果
     * @throws PortalModuleException 门户模块异常
     */
    public List<Map<String, Object>> findPortalModules(Map<String, Object> param) throws PortalModuleException;

    /**
     * 
     * 功能：添加门户模块
     * 
     * @param param 请求参数集合
     * @return 添加门户模块结果
     * @throws PortalModuleException 门户模块异常
     */
    public int addPortalModule(Map<String, Object> param) throws PortalModuleException;

    /**
     * 
     * 功能：更新门户模块
     * 
     * @param param 请求参数集合
     * @return 更新门户模块结果
     * @throws PortalModuleException 门户模块异常
     */
    public int updatePortalModule(Map<String, Object> param) throws PortalModuleException;

    /**
     * 
     * 功能：删除门户模块
     * 
     * @param param 请求参数集合
     * @return 删除门户模块结果
     * @throws PortalModuleException 门户模块异常
     */
    public int deletePortalModule(Map<String, Object> param) throws PortalModuleException;
}
