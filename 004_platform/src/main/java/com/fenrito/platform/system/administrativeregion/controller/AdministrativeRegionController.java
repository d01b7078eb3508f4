/*
 * Spring MVC controller under /platform/system/administrativeregioncontroller for maintaining
 * administrative regions. Page routes call setToken and return view paths. JSON endpoints query
 * regions by condition, name, code or parent code, and add, update and delete regions. Each write
 * endpoint first checks validToken on the request body and returns getFailMap when the check
 * fails. The remaining endpoints pass request maps to IAdministrativeRegionService and turn its
 * counts, maps or states into result maps through the BaseController helpers.
 */
package com.fenrito.platform.system.administrativeregion.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.system.administrativeregion.exception.AdministrativeRegionException;
import com.fenrito.platform.system.administrativeregion.service.IAdministrativeRegionService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 行政区域界面
 */
@Controller
@RequestMapping(value = "/platform/system/administrativeregioncontroller")
public class AdministrativeRegionController extends BaseController {

    @Autowired
    private IAdministrativeRegionService administrativeRegionService;

    /**
     * 查询行政区划信息
     *
     * @param data
     * @return
     * @throws AdministrativeRegionException
     */
    @RequestMapping(value = "/queryAdministrativeRegionByCondition", method = RequestMethod.POST)
    @ResponseBody
    public List<Map<String, Object>> querySystemByCondition(
            @RequestBody Map<String, Object> data) throws AdministrativeRegionException {
        // The request body is passed to the service unchanged as the query condition.
        return this.administrativeRegionService.getAdministrativeRegionByCondition(data);
    }

    /**
     * 行政区划界面跳转
     *
     * @return
     * @throws AdministrativeRegionException
     */
    @RequestMapping(value = "/toAdministDivision")
    public String toAdministDivision() throws AdministrativeRegionException {
        // Sets the page token that the add, update and delete endpoints below check with
        // validToken.
        setToken();
        return "/platform/system/xzqhdm/xzqhdm";
    }

    /**
     * 根据行政区划名称获取行政区划基础数据
     *
     * @param param
     * @return
     * @throws AdministrativeRegionException
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "getAdministDivisionByName", method = RequestMethod.POST)
    @ResponseBody
    public List<Map<String, Object>> getAdministDivisionByName(@RequestBody Map<String, Object> param) throws AdministrativeRegionException {
        // The empty list is returned only when both conditions hold. For example, name "" with
        // SFYX "0" still reaches the service with an empty name.
        if (StringUtils.isEmpty(MapUtils.getString(param, "name")) && "1".equals(MapUtils.getString(param, "SFYX"))) {//名称为空且SFYX为1时返回空列表
            return new ArrayList<Map<String, Object>>();
        }
        return administrativeRegionService.getAdministDivisionByName(param);
    }

    /**
     * 行政区划编辑查看页面跳转
     *
     * @param xzqhdm
     * @param type
     * @param model
     * @return
     * @throws AdministrativeRegionException
     */
    @RequestMapping(value = "toGetAdministDivision")
    public String toGetAdministDivision(String xzqhdm, String type, Model model) throws AdministrativeRegionException {
        setToken();
        model.addAttribute("XZQHDM", xzqhdm);
        model.addAttribute("type", type);
        // Any type other than "show", including a missing one, opens the edit page, and both pages
        // receive the same model attributes.
        if ("show".equals(type)) {
            return "/platform/system/xzqhdm/showxzqhdm";
        } else {
            return "/platform/system/xzqhdm/xzqhdmdetail";
        }
    }

    /**
     * 根据行政区划代码获取行政区划详细信息
     *
     * @param param
     * @return
     * @throws AdministrativeRegionException
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "getAdministDivisionByDm", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> getAdministDivisionByDm(@RequestBody Map<String, Object> param) throws AdministrativeRegionException {
        // An empty or missing xzqhdm returns an empty map without calling the service.
        if (StringUtils.isEmpty(MapUtils.getString(param, "xzqhdm"))) {//如果行政区划代码为空，返回空结果
            return new HashMap<String, Object>();
        }
        return administrativeRegionService.getAdministDivisionByDm(MapUtils.getString(param, "xzqhdm"));
    }

    /**
     * 根据父代码获取子节点
     *
     * @param param
     * @return
     * @throws AdministrativeRegionException
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "getChildListByFmd", method = RequestMethod.POST)
    @ResponseBody
    public PageInfo<Map<String, Object>> getChildListByFmd(@RequestBody Map<String, Object> param) throws AdministrativeRegionException {
        // pageNum and pageSize are cast directly from the body, so they must arrive as JSON
        // integers. A string such as "1" throws ClassCastException.
        return administrativeRegionService.getChildListByFmd(param, (Integer) param.get("pageNum"), (Integer) param.get("pageSize"));
    }

    /**
     * 增加行政区划基础数据
     *
     * @param param
     * @return
     * @throws AdministrativeRegionException
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "addAdministDivision", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> addAdministDivision(@RequestBody Map<String, Object> param) throws AdministrativeRegionException {
        // The token is checked before any service call, so a request that fails the check changes
        // nothing.
        if (!validToken(param)) {
            return getFailMap();
        }
        // The count returned by the service is handed to getResultMap to build the response.
        int count = administrativeRegionService.addAdministDivision(param);
        return getResultMap(count);
    }

    /**
     * 更新行政区划基础数据
     *
     * @param param
     * @return
     * @throws AdministrativeRegionException
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "updateAdministDivision", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> updateAdministDivision(@RequestBody Map<String, Object> param) throws AdministrativeRegionException {
        if (!validToken(param)) {
            return getFailMap();
        }
        //判断是否修改了行政区划代码
        String oldXzqhBm = MapUtils.getString(param, "OLDXZQHDM");
        // OLDXZQHDM must be present, because equals is called on it on the next line.
        String XzqhDm = MapUtils.getString(param, "XZQHDM");
        // Uniqueness is checked only when the code changes. For example, old "110000" and new
        // "110100" with a non-empty lookup returns getResultMap(0) with a "fail" message and skips
        // the update. An unchanged code goes straight to updateAdministDivision.
        if (!oldXzqhBm.equals(XzqhDm)) {
            Map<String, Object> map = administrativeRegionService.getAdministDivisionByDm(XzqhDm);
            if (CollectionUtils.isNotEmpty(map)) {
                Map<String, Object> result = getResultMap(0);
                result.put("fail", "该行政区划代码已经存在");
                return result;
            }
        }
        int count = administrativeRegionService.updateAdministDivision(param);
        return getResultMap(count);
    }

    /**
     * 删除行政区划基础数据
     *
     * @param param
     * @return
     * @throws AdministrativeRegionException
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "delAdministDivision", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> delAdministDivision(@RequestBody Map<String, Object> param) throws AdministrativeRegionException {
        // As in add and update, a request that fails the token check returns the fail map before
        // the service is called.
        if (!validToken(param)) {
            return getFailMap();
        }

        int count = administrativeRegionService.delAdministDivision(param);
        return getResultMap(count);
    }

    /**
     * 判断该行政区划是否允许设置为无效
     *
     * @param param
     * @return
     */
    @RequestMapping(value = "/isCanSetInvalid")
    @ResponseBody
    public Map<String, Object> isCanSetInvalid(@RequestBody Map<String, Object> param) throws AdministrativeRegionException {
        Map<String, Object> result = new HashMap<String, Object>();
        // The code is read from key XHZHDM. A state of 0 allows the change and a positive state
        // means valid child regions exist. A negative state gets no message, only the state.
        int state = administrativeRegionService.isCanSetInvalid(MapUtils.getString(param, "XHZHDM"));
        result.put("state", state);
        if (0 == state) {
            result.put("message", "该行政区划允许设置为无效");
        } else if (state > 0) {
            result.put("message", "该行政区划下存在有效的子行政区划，不允许设置为无效");
        }
        return result;
    }

    /**
     * 判断该行政区划是否允许删除
     *
     * @param param
     * @return
     */
    @RequestMapping(value = "/isCanDel")
    @ResponseBody
    public Map<String, Object> isCanDel(@RequestBody Map<String, Object> param) throws AdministrativeRegionException {
        Map<String, Object> result = new HashMap<String, Object>();
        Map<String, Object> data = administrativeRegionService.isCanDel(param);
        // An empty service result means the region can be deleted. Otherwise the result's XZQH
        // value names the blocking region at the start of the message.
        if (CollectionUtils.isEmpty(data)) {
            result.put("isDel", true);
            result.put("message", "该行政区划允许被删除");
        } else {
            result.put("isDel", false);
            result.put("message", data.get("XZQH") + "行政区划下存在有效的子行政区划，不允许被删除");
        }
        return result;
    }

}
