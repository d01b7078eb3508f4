/*
 * Spring MVC controller for search-configuration records. It serves the list and edit pages and
 * JSON endpoints that pass the request body to ITPowerSearcherConfigService. Page handlers call
 * setToken. Validation, index reload, save and delete check validToken on the posted body first
 * and return getFailMap if it fails, so a page must be loaded before these posts. Query and detail
 * lookups skip the token check. Counts returned by the service become response maps through
 * BaseController's getResultMap.
 */
package com.fenrito.platform.search.tpowersearcherconfig.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.search.tpowersearcherconfig.exception.TPowerSearcherConfigException;
import com.fenrito.platform.search.tpowersearcherconfig.service.ITPowerSearcherConfigService;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 *
 * TPowerSearcherConfig控制层
 *
 */
@Controller
@RequestMapping("/platform/search/tpowersearcherconfigcontroller")
public class TPowerSearcherConfigController extends BaseController {

    /**
     * All data work is delegated to this service. The controller only adds the token checks and
     * builds the responses.
     */
    @Autowired
    private ITPowerSearcherConfigService tpowersearcherconfigService;

    /**
     * 
     * 测试有效性
     *
     * @param params
     * @return
     * @throws TPowerSearcherConfigException
     */
    @RequestMapping(value = "/validationsysql", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> validationSysql(@RequestBody Map<String, Object> params) throws TPowerSearcherConfigException {
        // When the token check fails, the service is never called and the fail map is returned.
        if (!validToken(params)) {
        	return getFailMap();
        }
        Map<String, Object> result = tpowersearcherconfigService.validationSysql(params);
        // The service result must hold "count" as an Integer. A missing value throws
        // NullPointerException when unboxed, and any other type throws ClassCastException.
        int count = (int) result.get("count");
        // The whole service result is passed along with the count, so extra keys from the service
        // reach the client.
        return getResultMap(count,result);
    }
    
    @RequestMapping(value = "/reloadindex", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> reloadIndex(@RequestBody Map<String, Object> params) throws TPowerSearcherConfigException {
        if (!validToken(params)) {
        	return getFailMap();
        }
        // Reloading the index uses the same token guard and the same count-based response as
        // validation.
        Map<String, Object> result = tpowersearcherconfigService.reloadIndex(params);
        int count = (int) result.get("count");
        return getResultMap(count,result);
    }
    
    @RequestMapping("/list")
    public String listPage(ModelMap model) throws TPowerSearcherConfigException {
    	// Sets the token that later posts from the list page must send back.
    	this.setToken();
        return "/platform/search/tpowersearcherconfig/tpowersearcherconfiglist";
    }

    /**
     *
     * 编辑界面
     *
     * @param model
     * @return
     * @throws TPowerSearcherConfigException
     */
    @RequestMapping("/edit")
    public String editPage(ModelMap model) throws TPowerSearcherConfigException {
    	this.setToken();
        HttpServletRequest request = this.getRequest();
        // readonly is passed to the view as the raw request string and is not checked here.
        String readonly = request.getParameter("readonly");
        // The record key comes from request parameter "XH" and goes to the view under the same
        // name, so the page can load the record.
        String id = request.getParameter("XH");
        model.addAttribute("readonly", readonly);
        model.addAttribute("XH",id);
        return "/platform/search/tpowersearcherconfig/tpowersearcherconfigedit";
    }

    /**
     *
     * 查询列表
     *
     * @param params
     * @return
     * @throws TPowerSearcherConfigException
     */
    @RequestMapping(value = "/querytpowersearcherconfigs", method = RequestMethod.POST)
    @ResponseBody
    public PageInfo<Map<String, Object>> queryTPowerSearcherConfigs(@RequestBody Map<String, Object> params) throws TPowerSearcherConfigException {
        // Page number and size are read from the body by BaseController helpers, and the service
        // returns one page inside a PageInfo.
        int pageNum = getPageNum(params);
        int pageSize = getPageSize(params);
        return this.tpowersearcherconfigService.queryTPowerSearcherConfigs(pageNum, pageSize, params);
    }

    /**
     *
     * 获取详细信息
     *
     * @param param
     * @return
     * @throws TPowerSearcherConfigException
     */
    @RequestMapping(value = "/gettpowersearcherconfig", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> getTPowerSearcherConfig(@RequestBody Map<String, Object> param) throws TPowerSearcherConfigException {
    	// There is no token check, so any body is passed straight to the lookup.
    	return this.tpowersearcherconfigService.getTPowerSearcherConfigById(param);
    }

    /**
     *
     * 保存数据
     *
     * @param params
     * @return
     * @throws TPowerSearcherConfigException
     */
    @RequestMapping(value = "/savetpowersearcherconfig", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> saveTPowerSearcherConfig(@RequestBody Map<String, Object> params) throws TPowerSearcherConfigException {
        if (!validToken(params)) {
        	return getFailMap();
        }
        int count = this.tpowersearcherconfigService.saveTPowerSearcherConfig(params);
        // The save count sets the success state of the response, and the message and echoed model
        // are then added.
        Map<String, Object> result = getResultMap(count);
        result.put("resp_msg", "保存成功");
        // The submitted parameters are sent back as "model", including any values the service may
        // have added to the same map.
        result.put("model", params);
        return result;
    }

    /**
     *
     * 删除记录
     *
     * @param params
     * @return
     * @throws TPowerSearcherConfigException
     */
    @RequestMapping(value = "/deletetpowersearcherconfig", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> deleteTPowerSearcherConfig(@RequestBody Map<String, Object> params) throws TPowerSearcherConfigException {
        if (!validToken(params)) {
        	return getFailMap();
        }
        int count = this.tpowersearcherconfigService.deleteTPowerSearcherConfig(params);
        // The delete count is turned into the standard success or fail response.
        return super.getResultMap(count);
    }
}
