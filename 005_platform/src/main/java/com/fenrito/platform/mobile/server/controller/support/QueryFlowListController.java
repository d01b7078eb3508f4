/*
 * Handles the mobile query list of flow tasks for which the caller has no handling rights, by
 * passing it to a configurable Spring bean. The bean name comes from the same
 * bd.sys.config.mobile.base.flowrouter key that the detail controller uses, so one
 * IRouteFlowProcessor bean serves both list and detail requests. Here its processList method is
 * called. An empty queryType returns a status_code "-1" map without routing. Routing failures are
 * logged with their stack trace and returned as an error map.
 */
package com.fenrito.platform.mobile.server.controller.support;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.mobile.exception.MobileServiceException;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.mobile.server.controller.support.service.IRouteFlowProcessor;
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

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
* @Description: [流程任务查询列表]统一查询列表服务（无办理权限），根据配置的处理Bean，进行路由处理
* @param:  queryType 查询类型
* @Name:　QueryFlowListController
*/
@Controller("QUERY_FLOW_LIST")
@Api(value = "框架：[流程任务查询列表]统一查询列表服务（无办理权限）",tags = {"框架：流程任务查询列表"})
public class QueryFlowListController extends BaseController implements IServerController{


    // The result of the router's processList is returned as-is. The controller only adds
    // validation and the error handling.
    @Override
    @ApiOperation(value = "[流程任务查询列表]统一查询列表服务（无办理权限）",httpMethod = "POST",produces = "application/json")
    @RequestMapping("/mobile/support/queryFlowList")
    @ResponseBody
    public Map<String, Object> process(
            @ApiParam(required = true, value = "请求参数：{queryType: 查询类型，代码集:WORKFLOWTYPE，如发文：FW；收文：SW（如果queryType为空查所有类型流程）")
            @RequestBody Map<String, Object> params,
            HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // MapUtils.getString reads queryType from the raw body. Unlike the detail controller, this
        // one does not copy it into a request attribute.
        String queryType = MapUtils.getString(params,"queryType");
        if(StringUtils.isEmpty(queryType)){
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("status_code", "-1");
            map.put("error_msg", "查询类型queryType为空");
            return map;
        }
        try {
            return routeMethod(queryType, params,request,response);
        }catch (Exception ex){
            // The exception object is passed to the log together with the queryType, so the cause
            // is kept on the server. The client receives only the message text.
            SysLog.error(this.getClass(), "流程任务列表查询失败[queryType:" + queryType + "]", ex);
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("status_code", "-1");
            map.put("error_msg", "流程任务列表查询失败[queryType:"+queryType+"],异常信息："+ex.getMessage());
            return map;
        }
    }

    /**
     * 流程任务列表路由
     */
    private Map<String,Object> routeMethod(String flowType,Map<String, Object> params, HttpServletRequest request, HttpServletResponse response)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        //默认处理Bean
        final String defaultFlowDetailRouterBean = "DefaultRouteFlowProcessor";
        //[bd.sys.config.mobile.base.flowrouter]配置的Bean
        String flowDetailRouterBean = Toolkit.getConfigValue("bd.sys.config.mobile.base.flowrouter",
                defaultFlowDetailRouterBean);
        // If the config key gives no name, "DefaultRouteFlowProcessor" is passed as the fallback.
        // Changing the key also changes which bean handles detail requests.
        Object routerProcessorObj = Toolkit.getSpringBean(flowDetailRouterBean);
        if(null == routerProcessorObj){
            throw new MobileServiceException("配置的流程详情查询Bean为注册至Spring中");
        }
        // This check runs before the cast below, so a bean with the wrong type ends up in the
        // catch block of process rather than escaping as a ClassCastException.
        if(!IRouteFlowProcessor.class.isAssignableFrom(routerProcessorObj.getClass())){
            throw new MobileServiceException("流程详情查询路由必须实现接口com.fenrito.platform.mobile.server.controller" +
                    ".support.service.IRouteFlowDetailProcessor");
        }
        IRouteFlowProcessor routerProcessor = (IRouteFlowProcessor) routerProcessorObj;
        // processList is the only method of the router that this path uses.
        return routerProcessor.processList(flowType, params,request,response);
    }

    @Override
    public String getMimeType() {
        return "text/json";
    }
    @Override
    public int getVersion() {
        return 1;
    }
}
