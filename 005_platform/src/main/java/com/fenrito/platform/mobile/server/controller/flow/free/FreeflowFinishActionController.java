/*
 * Ends a free-flow step from a mobile POST. It reads the step id, processor, signature and opinion
 * fields from the JSON body, falls back to ActionHelper.getShareId() when no processor is given,
 * and puts the opinion type in front of the opinion text. It then passes these to the free-flow
 * manager's finish call. Every outcome, including a missing step id, comes back in the returned
 * map as status_code "0" or "-1" and is not thrown to the caller.
 */
package com.fenrito.platform.mobile.server.controller.flow.free;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;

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

@Api(value = "流程/自由流：结束", tags = "流程/自由流：结束")
@Controller("FREEFLOW_FINISH_ACTION")
public class FreeflowFinishActionController extends BaseController implements IServerController {

    @Override
    @ApiOperation(value = "结束", httpMethod = "POST", produces = "application/json")
    @RequestMapping(value = "/mobile/flow/free/freeflowfinishaction")
    @ResponseBody
    public Object process(@ApiParam(required = true, value = "请求参数：{'stepId':'步骤编号','processor':'处理人员','signature':'签名','opinionType':'意见类型','opinion':'办结意见'}") @RequestBody Map<String, Object> params,
            HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Response body for every path; @ResponseBody serializes this map, so its keys are what
        // the client reads.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        try {
            String stepId = MapUtils.getString(params, "stepId");
            String processor = MapUtils.getString(params, "processor");
            // An empty or absent processor means the current shared id acts as the processor.
            if (StringUtils.isEmpty(processor)) {
                processor = ActionHelper.getShareId();
            }
            String signature = MapUtils.getString(params, "signature");
            String opinionType = MapUtils.getString(params, "opinionType");
            StringBuffer opinion = new StringBuffer(MapUtils.getString(params, "opinion"));
            if (!StringUtils.isEmpty(opinionType) && !StringUtils.isEmpty(opinion)) {
                // Both inserts go to index 0, so the type ends up first. For example, type "AGREE"
                // with opinion "ok" gives "#####ok" and then "AGREE#####ok". The prefix is added
                // only when both parts are non-empty.
                opinion.insert(0, "#####").insert(0, opinionType);
            }
            // The check runs after parsing. The PlatformException is caught below and returned as
            // status "-1" with this message.
            if (StringUtils.isEmpty(stepId)) {
                throw new PlatformException("没有获取到需要结束的步骤编号!");
            }
            // 结束流程处理
            FreeflowFactory.getManager().finish(null, stepId, processor, signature, opinion.toString());
            // "0" marks success; failures use "-1" together with error_msg in place of data_json.
            resultMap.put("status_code", "0");
            resultMap.put("data_json", "结束流程成功！");
        } catch (Exception e) {
            // Errors are logged and turned into a normal response map; nothing is rethrown to the
            // servlet layer.
            String errorMsg = e.getMessage();
            SysLog.error(getClass(), errorMsg);
            resultMap.put("status_code", "-1");
            resultMap.put("error_msg", errorMsg);
        }
        return resultMap;
    }

    /**
     * These two overrides report this handler's JSON content type and version 1 through
     * IServerController.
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
