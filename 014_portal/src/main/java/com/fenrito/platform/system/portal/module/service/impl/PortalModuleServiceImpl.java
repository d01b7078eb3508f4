/*
 * Implements the portal module service on top of the DAO. Before each DAO call it may start
 * paging, apply SQLUtils.fillLike to STMKBT, or add a generated XH and the current time. These
 * additions are written into the caller's own map, so the caller sees them afterwards. Every
 * method wraps its work in a try block that logs the parameters and rethrows any exception as
 * PortalModuleException with the cause attached.
 */
package com.fenrito.platform.system.portal.module.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.system.portal.module.dao.PortalModuleDAO;
import com.fenrito.platform.system.portal.module.exception.PortalModuleException;
import com.fenrito.platform.system.portal.module.service.IPortalModuleService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * 功能：门户模块service实现
 */
@Service
public class PortalModuleServiceImpl extends BaseService implements IPortalModuleService
{
    @Autowired
    private PortalModuleDAO portalModuleDAO;

    @Override
    public PageInfo<Map<String, Object>> findPortalModule(Map<String, Object> param, int pageNum,
        int pageSize) throws PortalModuleException
    {
        try
        {
            // Paging is started just before the DAO query, and that query's list is wrapped in
            // PlatformPageInfo. The paged and unpaged lookups share one DAO query and differ only
            // in this call.
            DataHelper.startPage(pageNum, pageSize);
            // fillLike is applied to STMKBT here and in findPortalModules, so both lookups filter
            // that key the same way.
            SQLUtils.fillLike(param, "STMKBT");
            return new PlatformPageInfo<Map<String, Object>>(portalModuleDAO.findPortalModule(param));
        }
        catch (Exception e)
        {
            LoggerUtil.error(PortalModuleServiceImpl.class, "查询门户模块(分页)异常, 方法参数 param : " + param + ", pageNum : " + pageNum + ", pageSize : " + pageSize, e);
            throw new PortalModuleException("查询门户模块(分页)异常, 方法参数 param : " + param + ", pageNum : " + pageNum + ", pageSize : " + pageSize, e);
        }
    }

    @Override
    public List<Map<String, Object>> findPortalModules(Map<String, Object> param)
        throws PortalModuleException
    {
        try
        {
            SQLUtils.fillLike(param, "STMKBT");
            return portalModuleDAO.findPortalModule(param);
        }
        catch (Exception e)
        {
            LoggerUtil.error(PortalModuleServiceImpl.class, "查询门户模块(未分页)异常, 方法参数 param : " + param, e);
            throw new PortalModuleException("查询门户模块(未分页)异常, 方法参数 param : " + param, e);
        }
    }

    @Override
    public int addPortalModule(Map<String, Object> param) throws PortalModuleException
    {
        try
        {
            // XH gets a fresh id from Toolkit.getID and CURRENTSJ gets the current time. Both
            // replace any values the caller sent under those keys.
            param.put("XH", Toolkit.getID());
            param.put("CURRENTSJ", new Date());
            return portalModuleDAO.addPortalModule(param);
        }
        catch (Exception e)
        {
            LoggerUtil.error(PortalModuleServiceImpl.class, "添加门户模块异常, 方法参数 param : " + param, e);
            throw new PortalModuleException("添加门户模块异常, 方法参数 param : " + param, e);
        }
    }

    @Override
    public int updatePortalModule(Map<String, Object> param) throws PortalModuleException
    {
        try
        {
            // Only CURRENTSJ is refreshed. Unlike add, no XH is generated, so whatever identifies
            // the row comes from the caller's map.
            param.put("CURRENTSJ", new Date());
            return portalModuleDAO.updatePortalModule(param);
        }
        catch (Exception e)
        {
            LoggerUtil.error(PortalModuleServiceImpl.class, "更新门户模块异常, 方法参数 param : " + param, e);
            throw new PortalModuleException("更新门户模块异常, 方法参数 param : " + param, e);
        }
    }

    @Override
    public int deletePortalModule(Map<String, Object> param) throws PortalModuleException
    {
        try
        {
            // The DAO's int result is returned unchanged, and the controller turns it into a
            // result map.
            return portalModuleDAO.deletePortalModule(param);
        }
        catch (Exception e)
        {
            LoggerUtil.error(PortalModuleServiceImpl.class, "删除门户模块异常, 方法参数 param : " + param, e);
            throw new PortalModuleException("删除门户模块异常, 方法参数 param : " + param, e);
        }
    }
}
