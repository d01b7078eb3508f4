/*
 * Serves a GET test page for the dynamic form view: it assembles, in plain maps, a form
 * description naming a table and holding a list of sample rows, then returns the view path.
 */
package com.fenrito.platform.system.dynaformmanage.controller;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.component.dynaform.service.IDynamicFormService;
import com.fenrito.platform.common.utils.Toolkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 动态表单管理页面请求处理类
 *
 */
@Controller
@RequestMapping("/platform/system/dynaform/dynamicformmanagecontroller")
public class DynamicFormManageController extends BaseController {
    @Autowired
    private IDynamicFormService dynaFormService;

    @RequestMapping(value = "/test", method = RequestMethod.GET)
    public String toconfigmanage() {
        Map<String, Object> data = new HashMap<>();
        Map<String, Object> dynaform = new HashMap<>();
        dynaform.put("table", "T_PLATFORM_WJXX");
        data.put("dynaform", dynaform);
        if (null != dynaFormService) {
        }
        List<Map<String, Object>> infos = new ArrayList<>();
        // The loop runs once (i = 0), so exactly one row is built; its LinkedHashMap keeps the
        // keys in insertion order, giving for example WJMC = testWJMC0 and WJDX = the string 100,
        // with a fresh WJID from Toolkit.getID.
        for (int i = 0; i < 1; i++) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("WJID", Toolkit.getID());
            info.put("WJMC", "testWJMC" + i);
            info.put("WJLX", "testWJLX" + i);
            info.put("WJDX", "10" + i);
            info.put("SCRID", "testSCRID" + i);
            infos.add(info);
        }
        // dynaform already sits inside data, so this late put is visible through data as well.
        dynaform.put("infos", infos);
        return "platform/system/dynaform/test";
    }
}
