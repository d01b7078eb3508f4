/*
 * Manages the switch for the mobile IMEI check, which is stored as one configuration entry under
 * CONFIG_KEY. The list page reads the current value through Toolkit.getConfigValue and exposes it
 * as "mobileCheck", and the edit page only fills the model. changeMobileCheckStatus first writes
 * the new status to the PZZ column of the matching T_PLATFORM_XTPZ row. It then puts the same
 * value into the entry held by the ConfigServiceImpl bean, so later reads through that service see
 * the change. The number of updated rows is returned as JSON.
 */
package com.fenrito.platform.mobile.settings.imei.controller;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.mobile.exception.MobileServiceException;
import com.fenrito.platform.mobile.util.RequestUtils;
import com.fenrito.platform.system.config.service.IConfigService;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Description: IMEI配置控制器<br>
 */
@Controller
@RequestMapping("/platform/mobile/settings/imeicontroller")
public class ImeiController extends BaseController {

    /**
     * The list page reads this key and the status update writes it, so both sides refer to the
     * same stored setting.
     */
    private static final String CONFIG_KEY = "bd.sys.config.mobile.base.mobilecheck";

    /**
     * IMEI列表数据渲染<br>
     *
     * @param model
     * @return
     * @throws MobileServiceException
     */
    @RequestMapping("/imeimanage")
    public String imeiManage(ModelMap model) throws MobileServiceException {
        RequestUtils.fillParams(getRequest(), model);
        String mobileCheck = Toolkit.getConfigValue(CONFIG_KEY);
        model.addAttribute("mobileCheck", mobileCheck);
        return "/platform/mobile/settings/imei/imeimanage";
    }

    /**
     * IMEI编辑界面渲染<br>
     *
     * @param model
     * @return
     * @throws MobileServiceException
     */
    @RequestMapping("/imeiedit")
    public String imeiEdit(ModelMap model) throws MobileServiceException {
        RequestUtils.fillParams(getRequest(), model);
        return "/platform/mobile/settings/imei/imeiedit";
    }

    /**
     * 改变IMEI验证状态<br>
     *
     * @return
     * @throws MobileServiceException
     */
    @RequestMapping("/chgmobilecheck")
    @ResponseBody
    public Map<String, Object> changeMobileCheckStatus(@RequestBody Map<String, Object> params)
            throws MobileServiceException {
        QueryHelper qHelper = new QueryHelper("UPDATE T_PLATFORM_XTPZ SET PZZ = ? WHERE PZKEY = ?");
        String status = MapUtils.getString(params, "status");
        // Parameters bind in the order of the placeholders, so status must be added before the
        // key; swapping them would match a key equal to the status.
        qHelper.addParameter(Integer.valueOf(Types.VARCHAR), status);
        qHelper.addParameter(Integer.valueOf(Types.VARCHAR), CONFIG_KEY);
        // count is the number of rows the UPDATE changed; it is 0 when no row has this key, and
        // the cache step below still runs in that case.
        int count = new JdbcDAO().executeSQL(null, qHelper);

        IConfigService configServer = (IConfigService) Toolkit.getSpringBean("ConfigServiceImpl");
        // When the bean lookup yields null, the table holds the new value but the service entry is
        // left unchanged.
        if (null != configServer) {
            Map<String, Object> configCache = configServer.getConfigByKey(CONFIG_KEY);
            // The cached PZZ is given the same status string written to the table, so the table
            // and the service agree after the call.
            configCache.put("PZZ", status);
            configServer.updateConfig(configCache);
        }

        // For example, if one configuration row matched, the response body is {"count":1}.
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("count", count);
        return result;
    }
}
