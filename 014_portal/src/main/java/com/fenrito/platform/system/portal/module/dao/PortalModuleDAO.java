package com.fenrito.platform.system.portal.module.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

/**
 * 
 * 功能：门户模块DAO类
 */
@AutoLoadDAO
public interface PortalModuleDAO extends BaseDAO
{
    /**
     * 
     * 功能：查询门户模块
     * 
     * @param param 请求参数集合
     * @return 门户模块集合
     */
    List<Map<String, Object>> findPortalModule(Map<String, Object> param);

    /**
     * 
     * 功能：添加门户模块
     * 
     * @param param 请求参数集合
     * @return 添加门户模块结果
     */
    int addPortalModule(Map<String, Object> param);

    /**
     * 
     * 功能：更新门户模块
     * 
     * @param param 请求参数集合
     * @return 更新门户模块结果
     */
    int updatePortalModule(Map<String, Object> param);

    /**
     * 
     * 功能：删除门户模块
     * 
     * @param param 请求参数集合
     * @return 删除门户模块结果
     */
    int deletePortalModule(Map<String, Object> param);
}
