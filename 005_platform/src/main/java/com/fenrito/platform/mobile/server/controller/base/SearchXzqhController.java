/*
 * Answers a mobile POST request for administrative divisions. With no division code it lists them
 * all, and otherwise only those matching the code. MobileUtils does both lookups, and the list
 * goes under data_array with status 0. The JSONObject is turned into text and parsed back into the
 * returned Map. Exceptions produce status -1 with their message.
 */
package com.fenrito.platform.mobile.server.controller.base;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.mobile.util.MobileUtils;
import com.fenrito.platform.util.StringUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 行政区划
 *
 */
@Api(value = "基础：查询行政区划", tags = "基础：查询行政区划")
@Controller("SEARCH_XZQH")
public class SearchXzqhController extends BaseController implements IServerController {

    @Override
    @ApiOperation(value = "查询行政区划", httpMethod = "POST", produces = MediaType.APPLICATION_JSON_VALUE)
    @RequestMapping("/mobile/base/searchXzqh")
    @ResponseBody
    public Map<String, Object> process(@ApiParam(required = true, value = "请求参数：{'XZQHDM':'行政区划代码'}") @RequestBody Map<String, Object> params, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try{
            // XZQHDM is taken from the request body. If StringUtils.isEmpty reports it empty, the
            // whole list is returned.
            String xzqhdm = MapUtils.getString(params, "XZQHDM");
            JSONObject object = new JSONObject();
            object.put("status_code", "0");
            // Either branch fills the same data_array key, so the response shape does not depend
            // on whether a code was sent.
            if(StringUtils.isEmpty(xzqhdm)){ //行政区划代码为空，查询所有行政区划
                object.put("data_array", MobileUtils.queryXzqh());
            }else{ //根据行政区划代码查询行政区划
                object.put("data_array", MobileUtils.queryXzqhByDm(xzqhdm));
            }
            // The text round trip hands Spring a Map built from the parsed JSON, not from the
            // JSONObject.
            return  JsonHelper.jsonString2Map(object.toString());
        }catch (Exception e){
            // The failure is logged and reported in the body as status -1. error_msg carries the
            // exception message, which can be null.
            String  message = e.getMessage();
            SysLog.error(getClass(), message);
            Map<String, Object> map = new HashMap<>();
            map.put("status_code", "-1");
            map.put("error_msg", message);
            return map;
        }
    }

    /**
     * Fixed IServerController answers: text/json and version 1.
     */
    @Override
    public String getMimeType() {
        return "text/json";
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
