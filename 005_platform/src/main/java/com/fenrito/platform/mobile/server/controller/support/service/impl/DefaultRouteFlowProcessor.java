/*
 * Routes mobile flow-detail and task-list requests to a flow-specific service chosen by flowType,
 * compared case-insensitively. Types SW and SWDJ go to the sw flow service and QJ and QJSQ to the
 * qj flow service, with params, request and response passed through unchanged. Any other type,
 * null included, raises MobileServiceException naming that type.
 */
package com.fenrito.platform.mobile.server.controller.support.service.impl;

import com.fenrito.platform.mobile.exception.MobileServiceException;
import com.fenrito.platform.mobile.server.controller.support.service.IRouteFlowProcessor;
import com.fenrito.platform.mobile.workflow.qjsj.service.IQjFlowService;
import com.fenrito.platform.mobile.workflow.sw.service.ISwFlowService;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 默认的流程路由处理类<br>
 * 对不需要进行特殊处理的流程 类型，直接进行请求转发响应处理
 * 
 */
@Component("DefaultRouteFlowProcessor")
public class DefaultRouteFlowProcessor implements IRouteFlowProcessor{

    @Autowired
   private  ISwFlowService swFlowService;
    
    @Autowired
   private IQjFlowService qjFlowService;
    
    @Override
    public Map<String, Object> processDetail(String flowType,
            Map<String, Object> params, HttpServletRequest request,
            HttpServletResponse response) {
       // The constants are the receivers of equalsIgnoreCase, so a null flowType matches nothing
       // and reaches the else branch instead of throwing NullPointerException.
       if ("SW".equalsIgnoreCase(flowType)||"SWDJ".equalsIgnoreCase(flowType)) {
                return swFlowService.swDetail(params, request, response);
        } else if("QJ".equalsIgnoreCase(flowType)||"QJSQ".equalsIgnoreCase(flowType)){
              return qjFlowService.qjsqDetail(params, request, response);
        }else{
            throw new MobileServiceException("当前无法处理flowType为[" + flowType + "]的流程详情查询");
        }
    }
    
    @Override
    public Map<String, Object> processList(String flowType,
            Map<String, Object> params, HttpServletRequest request,
            HttpServletResponse response) {
       // Same four codes as processDetail, e.g. "swdj" goes to swQueryList; a new flow type has to
       // be added to both methods to be usable for detail and list.
       if ("SW".equalsIgnoreCase(flowType) ||"SWDJ".equalsIgnoreCase(flowType)) {
               return swFlowService.swQueryList(params, request, response);
        } else if ("QJSQ".equalsIgnoreCase(flowType) || "QJ".equalsIgnoreCase(flowType)) {
        	  return qjFlowService.qjsqQueryList(params, request, response);
        }else{
            throw new MobileServiceException("当前无法处理flowType为[" + flowType + "]的流程任务列表查询");
        }
    }

}
