/*
 * Spring MVC controller for managing data source entries. GET handlers only return view names.
 * POST handlers take a JSON body as a map, pass it to ISystemService and return the service's
 * result as JSON. saveSystem and connTest first turn the SJKMM password back into plain text by
 * AES decryption followed by Base64 decoding. A scheduled task and the test endpoint both rebuild
 * data source beans through DataSourceManageImpl, then hand the application context to
 * DynamicLoadDaoMapper.
 */
package com.fenrito.platform.datamonitor.systemmanage.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.framext.extension.SpringContextHolder;
import com.fenrito.platform.common.framext.mybatits.DynamicLoadDaoMapper;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.security.aes.AESHelper;
import com.fenrito.platform.common.utils.security.aes.Base64;
import com.fenrito.platform.datamonitor.systemmanage.exception.SystemException;
import com.fenrito.platform.datamonitor.systemmanage.service.IDataSourceManage;
import com.fenrito.platform.datamonitor.systemmanage.service.ISystemService;
import com.fenrito.platform.datamonitor.systemmanage.service.impl.DataSourceManageImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/platform/datamonitor/systemmanage/systemcontroller")
public class SystemController extends BaseController {

    @Autowired
    IDataSourceManage dataSourceManage;
    @Autowired
    DynamicLoadDaoMapper dynamicLoadDaoMapper;
    @Autowired
    private ISystemService systemService;

    /**
     * Optional injection: the field stays null when no such bean exists, and both callers below
     * use it directly.
     */
    @Autowired(required = false)
    DataSourceManageImpl dataSourceManageImpl;

    @RequestMapping(value = "/systemmanage", method = RequestMethod.GET)
    public String systemPage() throws SystemException {
        return "platform/datamonitor/systemmanage/systemmanage";
    }

    /**
     * Runs the same rebuild as dataSourceInit on request. Any exception is logged and not
     * rethrown, and the handler returns null as the view name.
     */
    @RequestMapping(value = "/test")
    public String systemPagetest() throws SystemException {
        try {
        	ApplicationContext context = SpringContextHolder.getApplicationContext();
            dataSourceManageImpl.generateDataSourceBean();
            dynamicLoadDaoMapper.setApplicationContext(context);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "系统数据源初始化异常", e);
        }

        return null;
    }


    /**
     * initialDelay is 1000 ms and fixedRate is 25,920,000,000 ms, which is 25,920,000 s or 300
     * days. In practice this runs once, one second after startup, and any exception goes up to the
     * scheduler.
     */
    @Scheduled(initialDelay = 1000, fixedRate = 25920000000L)
    public void dataSourceInit() throws SystemException {
    	ApplicationContext context = SpringContextHolder.getApplicationContext();
        dataSourceManageImpl.generateDataSourceBean();
        dynamicLoadDaoMapper.setApplicationContext(context);
    }


    @RequestMapping(value = "/toaddsystem", method = RequestMethod.GET)
    public String addSystem() throws SystemException {
        return "platform/datamonitor/systemmanage/addsystem";
    }

    /**
     * Reuses the add form view, passing the key as the model attribute XH.
     */
    @RequestMapping(value = "/todetail", method = RequestMethod.GET)
    public String toDetail(String xh, Model model) throws SystemException {
        model.addAttribute("XH", xh);
        return "platform/datamonitor/systemmanage/addsystem";
    }

    @RequestMapping(value = "/savesystem", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> saveSystem(@RequestBody Map<String, Object> param) throws SystemException {
        // validToken comes from BaseController. A failed check returns its fail map before any
        // decryption or saving.
        if (!validToken(param)) {
            return this.getFailMap();
        }
        Map<String, Object> result = new HashMap<>();
        String sjkmm = MapUtils.getString(param, "SJKMM");
        try {
            // Reverses the client's encoding with AES decryption, then Base64 decoding. When
            // decryption yields an empty string, the encrypted value stays in param. Any failure
            // becomes a SystemException, so nothing is saved.
            sjkmm = AESHelper.decrypt(sjkmm);
            if (StringUtils.isNotEmpty(sjkmm)) {
                sjkmm = Base64.decode(sjkmm);
                param.put("SJKMM", sjkmm);
            }
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "数据库密码解密异常", e);
            throw new SystemException("数据库密码解密异常", e);
        }

        // The service returns the key of the saved record, which is sent back as xh.
        String xh = systemService.saveSystem(param);
        result.put("message", "success");
        result.put("xh", xh);
        return result;

    }

    @RequestMapping(value = "/query4page", method = RequestMethod.POST)
    @ResponseBody
    public PageInfo<Map<String, Object>> query4Page(@RequestBody Map<String, Object> data) throws SystemException {
        // Jackson reads JSON integers within int range as Integer, so these casts hold for numeric
        // values. A quoted number throws ClassCastException, and a missing key passes null.
        return systemService.query4Page(data, (Integer) data.get("pageNum"), (Integer) data.get("pageSize"));
    }

    @RequestMapping(value = "/query", method = RequestMethod.POST)
    @ResponseBody
    public List<Map<String, Object>> query(@RequestBody Map<String, Object> data) throws SystemException {
        return systemService.query(data);
    }

    @RequestMapping(value = "/getalltables", method = RequestMethod.POST)
    @ResponseBody
    public List<Map<String, Object>> getAllTables(@RequestBody Map<String, Object> data) throws SystemException {
        return systemService.getAllTables(data);
    }

    @RequestMapping(value = "/conntest", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> connTest(@RequestBody Map<String, Object> param) throws SystemException {
        Map<String, Object> result = new HashMap<>();
        String xh = MapUtils.getString(param, "XH");
        String sjkmm = MapUtils.getString(param, "SJKMM");
        try {
            // Same decryption as in saveSystem, so the connection test uses the plain password.
            sjkmm = AESHelper.decrypt(sjkmm);
            if (StringUtils.isNotEmpty(sjkmm)) {
                sjkmm = Base64.decode(sjkmm);
                param.put("SJKMM", sjkmm);
            }
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "数据库密码解密异常", e);
            throw new SystemException("数据库密码解密异常", e);
        }

        // The key must start with "jdbc/": "jdbc/sales" passes, while "sales" or an empty key is
        // rejected before any connection attempt.
        if (StringUtils.isEmpty(xh) || !xh.startsWith("jdbc/")) {
            result.put("message", "数据源格式不正确！");
            result.put("result", "error");
            return result;
        }
        String oldXh = MapUtils.getString(param, "oldXh");
        // The duplicate check is skipped when the key matches oldXh, so editing an entry does not
        // match itself. For a new entry oldXh is absent, so the check always runs.
        if (!xh.equals(oldXh) && systemService.isExsit(param)) {
            result.put("message", "存在重复的数据源！");
            result.put("result", "error");
            return result;
        }
        // Reached only after both checks pass; the boolean result picks the success or error
        // message below.
        Boolean isScuess = systemService.connTest(param);

        if (isScuess) {
            result.put("message", "测试通过！");
            result.put("result", "success");
        } else {
            result.put("message", "测试不通过！");
            result.put("result", "error");
        }
        return result;
    }

    @RequestMapping(value = "/findsystemtotalgroupbytype", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, List<Map<String, Object>>> findSystemTotalGroupByType (@RequestBody Map<String, Object> param) throws SystemException {
        return systemService.findSystemTotalGroupByType(param);
    }

    @RequestMapping(value = "/findsystemgroupbytype", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, List<Map<String, Object>>> findSystemGroupByType (@RequestBody Map<String, Object> param) throws SystemException {
        return systemService.findSystemGroupByType(param);
    }
}
