/*
 * Serves HTTP endpoints for portals, their module links and each user's portal choice, passing a
 * JSON body map to the portal service. A page endpoint calls setToken. The add, update, delete,
 * save-relation and update-relation endpoints check the body with validToken and return the fail
 * map when it fails. Most writes stamp the current user id under CURRENTYHID through
 * setCurrentUserId. Write results go through getResultMap, while the three queries return the
 * service result directly.
 */
package com.fenrito.platform.system.portal.portalmanagement.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.system.portal.portalmanagement.exception.PortalException;
import com.fenrito.platform.system.portal.portalmanagement.service.IPortalService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 
 * 功能：门户管理控制类
 */
@Controller
@RequestMapping("/platform/system/portal/portalmanagement/portalcontroller")
public class PortalController extends BaseController
{
    /**
     * Injected by Spring; every data endpoint delegates to this service.
     */
    @Autowired
    private IPortalService portalService;

    @RequestMapping("/portalmanage")
    public String portalManage() throws PortalException
    {
        setToken();
        return "/platform/system/portal/portalmanagement/portalmanage";
    }

    /**
     * 
     * 功能：查询门户
     * 
     * @param param 请求参数集合
     * @return 门户分页信息
     * @throws PortalException 门户异常
     */
    @ResponseBody
    @RequestMapping("/findportal")
    public PageInfo<Map<String, Object>> findPortal(@RequestBody Map<String, Object> param) throws PortalException
    {
        // The casts and the service's int parameters mean a missing pageNum or pageSize throws
        // NullPointerException on unboxing. A value that is not an Integer throws
        // ClassCastException before the service is reached.
        return portalService.findPortal(param, (Integer) param.get("pageNum"),
            (Integer) param.get("pageSize"));
    }

    /**
     * 
     * 功能：添加门户
     * 
     * @param param 请求参数集合
     * @return 执行结果信息
     * @throws PortalException 门户异常
     */
    @ResponseBody
    @RequestMapping("/addportal")
    public Map<String, Object> addPortal(@RequestBody Map<String, Object> param) throws PortalException
    {
        if (!validToken(param))
        {
            return getFailMap();
        }
        // The user id is stamped only after the token check passes.
        setCurrentUserId(param);
        return getResultMap(portalService.addPortal(param));
    }

    /**
     * 
     * 功能：更新门户
     * 
     * @param param 请求参数集合
     * @return 执行结果信息
     * @throws PortalException 门户异常
     */
    @ResponseBody
    @RequestMapping("/updateportal")
    public Map<String, Object> updatePortal(@RequestBody Map<String, Object> param) throws PortalException
    {
        if (!validToken(param))
        {
            return getFailMap();
        }
        setCurrentUserId(param);
        return getResultMap(portalService.updatePortal(param));
    }

    /**
     * 
     * 功能：删除门户
     * 
     * @param param 请求参数集合
     * @return 执行结果信息
     * @throws PortalException 门户异常
     */
    @ResponseBody
    @RequestMapping("/deleteportal")
    public Map<String, Object> deletePortal(@RequestBody Map<String, Object> param) throws PortalException
    {
        if (!validToken(param))
        {
            return getFailMap();
        }
        // Delete gets no user id, unlike add and update.
        return getResultMap(portalService.deletePortal(param));
    }

    /**
     * 
     * 功能：查询门户与模块关系
     * 
     * @param param 请求参数集合
     * @return 查询门户与模块关系数据
     * @throws PortalException 门户异常
     */
    @ResponseBody
    @RequestMapping("/findportalandmodulerel")
    public List<Map<String, Object>> findPortalAndModuleRel(@RequestBody Map<String, Object> param)
        throws PortalException
    {
        return portalService.findPortalAndModuleRel(param);
    }

    /**
     * 
     * 功能：保存门户与模块关系
     * 
     * @param param 请求参数集合
     * @return 执行结果信息
     * @throws PortalException 门户异常
     */
    @ResponseBody
    @RequestMapping("/saveportalandmodulerel")
    public Map<String, Object> savePortalAndModuleRel(@RequestBody Map<String, Object> param)
        throws PortalException
    {
        if (!validToken(param))
        {
            return getFailMap();
        }
        setCurrentUserId(param);
        // The relation save receives the current user id, just as add and update do.
        return getResultMap(portalService.savePortalAndModuleRel(param));
    }

    /**
     * 
     * 功能：更新门户与模块关系
     * 
     * @param param 请求参数集合
     * @return 执行结果信息
     * @throws PortalException 门户异常
     */
    @ResponseBody
    @RequestMapping("/updateportalandmodulerel")
    public Map<String, Object> updatePortalAndModuleRel(@RequestBody Map<String, Object> param)
        throws PortalException
    {
        if (!validToken(param))
        {
            return getFailMap();
        }
        // Unlike the save endpoint, updating a relation adds no current user id before the service
        // call.
        return getResultMap(portalService.updatePortalAndModuleRel(param));
    }

    /**
     * 
     * 功能：查询用户门户关系
     * 
     * @param param 请求参数集合
     * @return 查询用户门户关系数据
     * @throws PortalException 门户异常
     */
    @ResponseBody
    @RequestMapping("/finduserportal")
    public Map<String, Object> findUserPortal(@RequestBody Map<String, Object> param) throws PortalException
    {
        // The lookup depends on who is asking, so the current user id is put into the map before
        // the service query.
        setCurrentUserId(param);
        return portalService.findUserPortal(param);
    }

    /**
     * 
     * 功能：保存用户门户关系
     * 
     * @param param 请求参数集合
     * @return 执行结果信息
     * @throws PortalException 门户异常
     */
    @ResponseBody
    @RequestMapping("/saveuserportal")
    public Map<String, Object> saveUserPortal(@RequestBody Map<String, Object> param) throws PortalException
    {
        setCurrentUserId(param);
        // YHXH is set to the logged-in user's id after CURRENTYHID, so any YHXH sent by the client
        // is replaced and the relation is saved for the session user.
        param.put("YHXH", getCurrUser().getYhid());
        return getResultMap(portalService.saveUserPortal(param));
    }

    /**
     * 
     * 功能：设置当前用户id
     * 
     * @param param 请求参数集合
     */
    private void setCurrentUserId(Map<String, Object> param)
    {
        // Map.put replaces any CURRENTYHID already in the body, so the service sees the id from
        // getCurrUser rather than a client-supplied one.
        param.put("CURRENTYHID", getCurrUser().getYhid());
    }
}
