/*
 * Serves the config admin pages and JSON endpoints under /platform/system/configcontroller, and
 * forwards each request to IConfigService. The page handlers call setToken before returning a view
 * name. Every write endpoint first checks validToken on the request body. When that check fails,
 * the endpoint returns getFailMap or 0 without calling the service. The read endpoints call the
 * service directly. Results are either the service's own return value or a small map whose message
 * is success or failure.
 */
package com.fenrito.platform.system.config.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.system.config.exception.ConfigException;
import com.fenrito.platform.system.config.service.IConfigService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 配置项管理
 *
 */
@Controller
@RequestMapping("/platform/system/configcontroller")
public class ConfigController extends BaseController {

    @Autowired
    private IConfigService configService;

    /**
     * 跳转到配置管理主界面
     *
     * @return
     * @throws ConfigException
     */
    @RequestMapping(value = "/toconfigmanage", method = RequestMethod.GET)
    public String toconfigmanage() throws ConfigException {
        this.setToken();
        return "platform/system/config/configmanage";
    }


    /**
     * 系统配置管理界面
     *
     * @return
     * @throws ConfigException
     */
    @RequestMapping(value = "/systemconfig", method = RequestMethod.GET)
    public String systemConfig() throws ConfigException {
        this.setToken();
        return "platform/system/config/systemconfig";
    }


    /**
     * 新增配置项
     *
     * @param data 需要新增的配置项数据
     * @return
     * @throws ConfigException
     */
    @RequestMapping(value = "/addConfig", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> addConfig(@RequestBody Map<String, Object> data) throws ConfigException {
        // A failed token check returns getFailMap before the service runs, so no id is generated
        // and nothing is stored.
        if (!validToken(data)) {
            return getFailMap();
        }
        String id = configService.addConfig(data);
        Map<String, Object> resultInfo = new HashMap<String, Object>();
        resultInfo.put("message", "success");
        // id is the PZXID that the service generated and wrote into the request map.
        resultInfo.put("id", id);
        return resultInfo;
    }


    /**
     * 删除配置项
     *
     * @param data 需要删除的配置项ID
     * @return
     * @throws ConfigException
     */
    @RequestMapping(value = "/deleteconfig", method = RequestMethod.POST)
    @ResponseBody
    public int deleteConfig(@RequestBody Map<String, Object> data) throws ConfigException {
        // A failed token check returns 0, which is the same value as a delete that matched no
        // rows.
        if (!validToken(data)) {
            return 0;
        }
        return configService.deleteConfig(data);
    }


    /**
     * 多选删除
     *
     * @param data 需要删除的配置项ID
     * @return
     * @throws ConfigException
     */
    @RequestMapping(value = "/deleteconfigml", method = RequestMethod.POST)
    @ResponseBody
    public int deleteConfigml(@RequestBody Map<String, Object> data) throws ConfigException {
        if (!validToken(data)) {
            return 0;
        }
        // Children of the selected ids are deleted by parent id first, and then the selected items
        // are deleted. The returned count comes from the second delete only.
        configService.deleteConfigByPid(data);
        return configService.deleteConfig(data);
    }

    /**
     * 跟据主键ID查询配置项
     *
     * @param data 主键ID
     * @return
     * @throws ConfigException
     */
    @RequestMapping(value = "/getConfigById", method = RequestMethod.POST)
    @ResponseBody
    public List<Map<String, Object>> getConfigById(@RequestBody Map<String, Object> data) throws ConfigException {
        // There is no token check here, and the body goes through the service to the DAO query
        // unchanged.
        return this.configService.getConfigById(data);
    }


    /**
     * 根据主键ID更新配置项
     *
     * @param param 配置项数据
     * @return
     * @throws ConfigException
     */
    @RequestMapping(value = "/updateConfig", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> updateConfig(@RequestBody Map<String, Object> param) throws ConfigException {
        if (!validToken(param)) {
            return getFailMap();
        }
        int count = this.configService.updateConfig(param);
        HashMap<String, Object> result = new HashMap<String, Object>();
        // Any positive row count gives success. A count of 0, for example when no row matches the
        // id, gives failure.
        if (count > 0) {
            result.put("message", "success");
        } else {
            result.put("message", "failure");
        }
        return result;
    }

    /**
     * 根据主键ID批量更新配置项
     *
     * @param param 配置项数据
     * @return
     * @throws ConfigException
     */
    @RequestMapping(value = "/updateconfiglist", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> updateConfigList(@RequestBody Map<String, Object> param) throws ConfigException {
        if (!validToken(param)) {
            return getFailMap();
        }
        // The body's updateConfigList entry is cast unchecked to a list of maps, and the summed
        // update count is passed to getResultMap.
        return getResultMap(this.configService.updateConfigList((List<Map<String, Object>>) param.get("updateConfigList")));
    }


    /**
     * 根据键值查询配置项
     *
     * @return
     * @throws ConfigException
     */
    @RequestMapping(value = "/queryConfigByKey", method = RequestMethod.POST)
    public String queryConfigByKey() throws ConfigException {
        return "/example/hello";
    }

    /**
     * 根据条件获取配置项（带分页）
     *
     * @param data 检索条件
     * @return
     * @throws ConfigException
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/queryConfigByCondition", method = RequestMethod.POST)
    @ResponseBody
    public PageInfo<Map<String, Object>> queryConfigByCondition(@RequestBody Map<String, Object> data)
            throws ConfigException {
        // pageNum and pageSize are cast to Integer and unboxed to int, so a body missing either
        // one throws NullPointerException before the service is called.
        return this.configService.getConfigList(data, (Integer) data.get("pageNum"), (Integer) data.get("pageSize"));
    }

    /**
     * 获取系统配置信息
     *
     * @return
     * @throws ConfigException
     */
    @ResponseBody
    @RequestMapping(value = "/getsystemconfig")
    public Map<String, Object> getSystemConfig() throws ConfigException {
        // The mapping names no HTTP method, so this endpoint answers any method, and it checks no
        // token.
        return configService.getSystemConfig();
    }

}
