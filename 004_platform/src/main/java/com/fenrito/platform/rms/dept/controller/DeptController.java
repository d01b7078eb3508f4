/*
 * Serves the department management pages and JSON endpoints under /platform/rms/deptcontroller,
 * passing each request on to IDeptService. The add, update and delete endpoints first check the
 * request's token with validToken and answer with getFailMap when it fails. Update and delete then
 * report success or failure from the service's row count and send back the value of setToken under
 * "token". The manage page calls setToken before rendering, while the search, lookup, deletable
 * and invalid checks take no token.
 */
package com.fenrito.platform.rms.dept.controller;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.rms.dept.exception.DeptException;
import com.fenrito.platform.rms.dept.service.IDeptService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>
 * 部门信息 管理
 * </p>
 */
@Controller
@RequestMapping("/platform/rms/deptcontroller")
public class DeptController extends BaseController {

    @Autowired
    private IDeptService deptService;

    /**
     * 加载部门（除根部门）
     */
    @RequestMapping(value = "/findnonrootdept")
    @ResponseBody
    public List<Map<String, Object>> findNonrootDept() throws DeptException {
        return deptService.findNonrootDept();
    }

    /**
     * 进入部门信息管理界面
     *
     * @throws DeptException
     */
    @RequestMapping(value = "/deptmanage", method = RequestMethod.GET)
    public String deptManage() throws DeptException {
        // setToken is called here before the view name is returned; the posting endpoints below
        // check a token with validToken.
        setToken();
        return "/platform/rms/dept/deptmanage";
    }

    /**
     * 进入部门树界面
     */
    @RequestMapping(value = "/depttree/{isMulti}", method = RequestMethod.GET)
    public String deptTree(@PathVariable("isMulti") String isMulti) throws DeptException {
        return "/platform/common/component/depttree/depttree";
    }

    /**
     * 新增部门
     *
     * @param param
     * @return
     * @throws DeptException
     */
    @RequestMapping(value = "/adddept", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> addDept(@RequestBody Map<String, Object> param) throws DeptException {
        // A failed token check returns before the service is called, so nothing is inserted.
        if (!validToken(param)) {
            return getFailMap();
        }
        Map<String, Object> dept = deptService.addDept(param);
        // The service's result carries the affected row count under "count", which getResultMap
        // pairs with the department map to build the reply.
        int count = MapUtils.getInt(dept, "count");
        return this.getResultMap(count, dept);
    }

    /**
     * 修改部门信息
     *
     * @param param
     * @return
     * @throws DeptException
     */
    @RequestMapping(value = "/updatedept", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> updateDept(@RequestBody Map<String, Object> param) throws DeptException {
        if (!validToken(param)) {
            return getFailMap();
        }
        int count = deptService.updateDept(param);
        Map<String, Object> result = new HashMap<String, Object>();
        // Any count above zero is a success; zero rows updated gives "failure" without an
        // exception.
        if (count > 0) {
            result.put("message", "success");
        } else {
            result.put("message", "failure");
        }
        result.put("token", setToken());
        return result;
    }

    /**
     * 判断部门是否可删除
     *
     * @param param
     * @return
     * @throws DeptException
     */
    @RequestMapping(value = "/isdelete")
    @ResponseBody
    public Map<String, Object> isDelete(@RequestBody Map<String, Object> param) throws DeptException {
        // A missing XH becomes an empty string rather than null before it reaches the service.
        String deptXh = param.get("XH") == null ? "" : param.get("XH").toString();
        return deptService.isDelete(deptXh);
    }

    /**
     * 删除部门信息
     *
     * @param param
     * @return
     * @throws DeptException
     */
    @RequestMapping(value = "/deletedept", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> deleteDept(@RequestBody Map<String, Object> param) throws DeptException {
        if (!validToken(param)) {
            return getFailMap();
        }
        // XH gets the same null-to-empty handling as in isDelete, and only after the token has
        // been checked.
        String deptXh = param.get("XH") == null ? "" : param.get("XH").toString();
        int count = deptService.deleteDept(deptXh);
        Map<String, Object> result = new HashMap<String, Object>();
        if (count > 0) {
            result.put("message", "success");
        } else {
            result.put("message", "failure");
        }
        result.put("token", setToken());
        return result;
    }

    /**
     * 通过部门名称模糊查询部门
     *
     * @param param
     * @return
     * @throws DeptException
     */
    @RequestMapping(value = "/searchdept", method = RequestMethod.POST)
    @ResponseBody
    public List<Map<String, Object>> searchDept(@RequestBody Map<String, Object> param) throws DeptException {
        // The whole request body is passed on as the query parameters.
        return deptService.getDeptByName(param);
    }

    /**
     * 通过部门序号查询部门信息
     *
     * @param deptId
     * @return
     * @throws DeptException
     */
    @RequestMapping(value = "/getDeptInfoById/{deptId}", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> getDeptInfoById(@PathVariable("deptId") String deptId) throws DeptException {
        // Mapped to POST only, with the department XH taken from the path, e.g. POST
        // .../getDeptInfoById/D01.
        return deptService.getDeptByXh(deptId);
    }

    /**
     * 判断是否允许设置为无效
     *
     * @param param
     * @return
     * @throws DeptException
     */
    @RequestMapping(value = "/iscansetinvalid")
    @ResponseBody
    public Map<String, Object> isCanSetInvalid(@RequestBody Map<String, Object> param) throws DeptException {
        Map<String, Object> result = new HashMap<>();
        // The service reports 1 when the department can be made invalid, 2 when it has valid child
        // departments and 3 when it has valid users; any other value is returned with a state but
        // no message.
        int state = deptService.isCanSetInvalid(MapUtils.getString(param, "XH"));
        result.put("state", state);
        if (1 == state) {
            result.put("message", "该部门允许设置为无效");
        } else if (2 == state) {
            result.put("message", "该部门下存在有效的子部门，不允许设置为无效");
        } else if (3 == state) {
            result.put("message", "该部门下存在有效的用户，不允许设置为无效");
        }
        return result;
    }

}
