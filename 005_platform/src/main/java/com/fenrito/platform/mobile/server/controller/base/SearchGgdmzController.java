/*
 * Answers a mobile POST request for shared code values. With no code-set number it returns every
 * code value, and otherwise only the values of the given set. MobileUtils does the lookup. The
 * result is wrapped with status 0, written as JSON text and parsed back into the Map that Spring
 * returns as the response body. Any exception becomes status -1 with the exception message.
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
 * 公共代码值
 *
 */
@Api(value = "基础：查询公共代码值", tags = "基础：查询公共代码值")
@Controller("SEARCH_GGDMZ")
public class SearchGgdmzController extends BaseController implements IServerController {

    @Override
    @ApiOperation(value = "查询公共代码值", httpMethod = "POST", produces = MediaType.APPLICATION_JSON_VALUE)
    @RequestMapping("/mobile/base/searchGgdmz")
    @ResponseBody
    public Map<String, Object> process(@ApiParam(required = true, value = "请求参数：{'DMJBH':'代码集编号'}") @RequestBody Map<String, Object> params, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try{
            // DMJBH is read from the request body, and the branch below depends on whether
            // StringUtils.isEmpty reports it empty.
            String dmjbh = MapUtils.getString(params, "DMJBH");
            JSONObject object = new JSONObject();
            object.put("status_code", "0");
            // The two branches use different keys: the full list goes under data_object and one
            // set goes under data_array, so a client has to check which key is present.
            if(StringUtils.isEmpty(dmjbh)){ //查询所有代码值
                object.put("data_object", MobileUtils.queryGgdmz());
            }else{ //指定某个代码集编号下的代码值
                object.put("data_array", MobileUtils.queryGgdmzByDmjbh(dmjbh));
            }
            // Serialising and reparsing turns the JSONObject and its nested query results into the
            // Map type this method returns.
            return  JsonHelper.jsonString2Map(object.toString());
        }catch (Exception e){
            // The message can be null for some exceptions, and then error_msg is null too. The
            // error is logged and returned as status -1 in the body, not thrown, so the client
            // sees no HTTP error from this path.
            String  message = e.getMessage();
            SysLog.error(getClass(), message);
            Map<String, Object> map = new HashMap<>();
            map.put("status_code", "-1");
            map.put("error_msg", message);
            return map;
        }
    }

    /**
     * getMimeType and getVersion meet IServerController with fixed values: text/json and version
     * 1.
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
