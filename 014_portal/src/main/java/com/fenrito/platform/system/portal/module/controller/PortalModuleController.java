/*
 * Serves HTTP endpoints for portal modules. Each data endpoint takes a JSON body map and hands it
 * to the portal module service. A page endpoint calls setToken and returns a view name. The add,
 * update and delete endpoints first check the body with validToken and return the fail map when it
 * fails. Add and update stamp the current user id under CURRENTYHID before the service call;
 * delete does not.
 */
package com.fenrito.platform.system.portal.module.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.system.portal.module.exception.PortalModuleException;
import com.fenrito.platform.system.portal.module.service.IPortalModuleService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 
 * 功能：门户模块控制类
 */
@Controller
@RequestMapping("/platform/system/portal/module/portalmodulecontroller")
public class PortalModuleController extends BaseController
{
    /**
     * Injected by Spring; every data endpoint delegates to this service.
     */
    @Autowired
    private IPortalModuleService portalModuleService;

    @RequestMapping("/portalmodulemanage")
    public String portalModuleManage() throws PortalModuleException
    {
        setToken();
        return "/platform/system/portal/module/portalmodulemanage";
    }

    @ResponseBody
    @RequestMapping("/findportalmodule")
    public PageInfo<Map<String, Object>> findPortalModule(@RequestBody Map<String, Object> param) throws PortalModuleException
    {
        // Both values are cast to Integer and then unboxed into the service's int parameters. A
        // missing pageNum or pageSize throws NullPointerException, and a value that is not an
        // Integer throws ClassCastException, before any query runs.
        return portalModuleService.findPortalModule(param,
            (Integer) param.get("pageNum"), (Integer) param.get("pageSize"));
    }

    @ResponseBody
    @RequestMapping("/findportalmodules")
    public List<Map<String, Object>> findPortalModules(@RequestBody Map<String, Object> param) throws PortalModuleException
    {
        // Uses the same filter map as the paged query but asks the service for the list without
        // paging.
        return portalModuleService.findPortalModules(param);
    }

    @ResponseBody
    @RequestMapping("/addportalmodule")
    public Map<String, Object> addPortalModule(@RequestBody Map<String, Object> param) throws PortalModuleException
    {
        // A failed token check returns the fail map at once, so the service is never called.
        if (!validToken(param))
        {
            return getFailMap();
        }
        // The id is added only after the token check passes. Map.put replaces any CURRENTYHID the
        // client sent in the body.
        param.put(
            "CURRENTYHID", getCurrUser().getYhid());
        return getResultMap(portalModuleService.addPortalModule(param));
    }

    @ResponseBody
    @RequestMapping("/updateportalmodule")
    public Map<String, Object> updatePortalModule(@RequestBody Map<String, Object> param) throws PortalModuleException
    {
        if (!validToken(param))
        {
            return getFailMap();
        }
        param.put(
            "CURRENTYHID", getCurrUser().getYhid());
        return getResultMap(portalModuleService.updatePortalModule(param));
    }

    @ResponseBody
    @RequestMapping("/deleteportalmodule")
    public Map<String, Object> deletePortalModule(@RequestBody Map<String, Object> param) throws PortalModuleException
    {
        if (!validToken(param))
        {
            return getFailMap();
        }
        // Unlike add and update, delete passes the body on without adding a user id.
        return getResultMap(portalModuleService.deletePortalModule(param));
    }
}
