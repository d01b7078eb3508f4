/*
 * Serves the data permission pages and the JSON endpoints behind them, handing each request body
 * to IDataPermissionService as a map. Page handlers call setToken and then return a view name. The
 * save, add, update, delete, object-add and init endpoints first call validToken on the body and
 * return getFailMap when it fails. The find and get endpoints skip that check. The list endpoints
 * read pageNum and pageSize from the same body and return the service's PageInfo unchanged.
 */
package com.fenrito.platform.system.permission.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.system.permission.exception.DataPermissionException;
import com.fenrito.platform.system.permission.service.IDataPermissionService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/platform/system/permission/datapermissioncontroller")
public class DataPermissionController extends BaseController {
    @Autowired
    private IDataPermissionService dataPermissionService;

    @RequestMapping("/todatapermission")
    public String permissionManagement() throws DataPermissionException {
        setToken();
        return "platform/system/permission/datapermission";
    }

    /**
     * permissionAdd and permissionUpdate render the same permissiondetail view. Only the update
     * route puts permissionId into the model.
     */
    @RequestMapping("/permissionadd")
    public String permissionAdd() throws DataPermissionException {
        setToken();
        return "platform/system/permission/permissiondetail";
    }

    @RequestMapping("/permissionupdate/{permissionId}")
    public String permissionUpdate(@PathVariable String permissionId, Model model) throws DataPermissionException {
        setToken();
        model.addAttribute("permissionId", permissionId);
        return "platform/system/permission/permissiondetail";
    }

    /**
     * Passes the permission id from the path to the datapermissionadd view, so that page knows
     * which permission it adds objects to.
     */
    @RequestMapping("/todatapermissionadd/{permissionId}")
    public String toDataPermissionAdd(@PathVariable String permissionId, Model model) throws DataPermissionException {
        setToken();
        model.addAttribute("permissionId", permissionId);
        return "platform/system/permission/datapermissionadd";
    }

    /**
     * The body goes to the service unchanged, and getResultMap wraps the service's int result.
     */
    @RequestMapping("/savepermission")
    @ResponseBody
    public Map<String, Object> savePermission(@RequestBody Map<String, Object> dataMap) throws DataPermissionException {
        if (!validToken(dataMap)) {
            return getFailMap();
        }
        return getResultMap(dataPermissionService.savePermission(dataMap));
    }

    @RequestMapping("/addpermission")
    @ResponseBody
    public Map<String, Object> addPermission(@RequestBody Map<String, Object> dataMap) throws DataPermissionException {
        if (!validToken(dataMap)) {
            return getFailMap();
        }
        // A new id from Toolkit.getID is written under QXID before the service call. Map.put
        // replaces any QXID the client sent, so the service always gets a generated key.
        dataMap.put("QXID", Toolkit.getID());
        return getResultMap(dataPermissionService.addPermission(dataMap));
    }

    @RequestMapping("/updatepermission")
    @ResponseBody
    public Map<String, Object> updatePermission(@RequestBody Map<String, Object> dataMap) throws DataPermissionException {
        if (!validToken(dataMap)) {
            return getFailMap();
        }
        // Stamps the caller's user id as CURRENTYHID. If getCurrUser returned null, this line
        // would throw NullPointerException before the service runs.
        dataMap.put("CURRENTYHID", getCurrUser().getYhid());
        return getResultMap(dataPermissionService.updatePermission(dataMap));
    }

    @RequestMapping("/findobjectlist")
    @ResponseBody
    public PageInfo<Map<String, Object>> findObjectList(@RequestBody Map<String, Object> dataMap)
            throws DataPermissionException {
        // pageNum and pageSize are cast to Integer and unboxed to int. If a key is missing, the
        // unboxing throws NullPointerException, and a value of another type throws
        // ClassCastException.
        return dataPermissionService.findObjectList(dataMap,
                (Integer) dataMap.get("pageNum"), (Integer) dataMap.get("pageSize"));
    }

    @RequestMapping("/delobjectpermission")
    @ResponseBody
    public Map<String, Object> delObjectPermission(@RequestBody Map<String, Object> dataMap)
            throws DataPermissionException {
        if (!validToken(dataMap)) {
            return getFailMap();
        }
        // The body is passed through as is. DeptPermissionListenerImpl makes the same call with a
        // map whose only key is delObjectList.
        return getResultMap(dataPermissionService.delObjectPermissionBatch(dataMap));
    }

    @RequestMapping("/deletepermission")
    @ResponseBody
    public Map<String, Object> deletePermission(@RequestBody Map<String, Object> dataMap) throws DataPermissionException {
        if (!validToken(dataMap)) {
            return getFailMap();
        }
        return getResultMap(dataPermissionService.deletePermission(dataMap));
    }

    @RequestMapping("/getpermission")
    @ResponseBody
    public Map<String, Object> getPermission(@RequestBody Map<String, Object> param) throws DataPermissionException {
        // Only the QXID entry of the body is read, as a string through MapUtils.getString.
        return dataPermissionService.getPermission(MapUtils.getString(param, "QXID"));
    }

    @RequestMapping("/findpermission")
    @ResponseBody
    public PageInfo<Map<String, Object>> findpermission(@RequestBody Map<String, Object> roleMap)
            throws DataPermissionException {
        // Uses the same Integer casts and failure cases as findObjectList. The rest of the body
        // acts as the search filter.
        return dataPermissionService.findpermission(roleMap,
                (Integer) roleMap.get("pageNum"), (Integer) roleMap.get("pageSize"));
    }

    @RequestMapping("/findalldept")
    @ResponseBody
    public PageInfo<Map<String, Object>> findAllDept(@RequestBody Map<String, Object> dataMap)
            throws DataPermissionException {
        return dataPermissionService.findAllDept(dataMap,
                (Integer) dataMap.get("pageNum"), (Integer) dataMap.get("pageSize"));
    }

    @RequestMapping("/findobjectpermission")
    @ResponseBody
    public PageInfo<Map<String, Object>> findObjectPermission(@RequestBody Map<String, Object> dataMap)
            throws DataPermissionException {
        return dataPermissionService.findObjectPermission(dataMap,
                (Integer) dataMap.get("pageNum"), (Integer) dataMap.get("pageSize"));
    }

    @RequestMapping("/addobjectpermission")
    @ResponseBody
    public Map<String, Object> addObjectPermission(@RequestBody Map<String, Object> dataMap)
            throws DataPermissionException {
        if (!validToken(dataMap)) {
            return getFailMap();
        }
        // The service's int result is discarded. The response is getSuccessMap whenever the
        // service returns without throwing.
        dataPermissionService.addObjectPermission(dataMap);
        return getSuccessMap();
    }

    @RequestMapping("/initdeptpermission")
    @ResponseBody
    public Map<String, Object> initDeptPermission(@RequestBody Map<String, Object> dataMap)
            throws DataPermissionException {
        if (!validToken(dataMap)) {
            return getFailMap();
        }
        // Only the token is read from the body, because initDeptPermission takes no arguments. The
        // department listener calls the same method for every notice other than a delete.
        dataPermissionService.initDeptPermission();
        return getSuccessMap();
    }
}
