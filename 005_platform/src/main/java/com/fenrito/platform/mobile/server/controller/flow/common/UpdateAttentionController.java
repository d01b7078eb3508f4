/*
 * Marks or unmarks a workflow instance as followed for the mobile client. It passes the trimmed
 * workflowId and the untrimmed sfgz flag to WorkflowUtils.updateGzyhByWorkflowId, then returns a
 * confirmation message in the status_code/data_json map, or status_code -1 with the exception
 * message.
 */
package com.fenrito.platform.mobile.server.controller.flow.common;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.workflow.service.WorkflowUtils;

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

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 流程功能: 修改关注
 **/
@Api(value = "流程/公共：关注流程", tags = { "流程/公共：关注流程" })
@Controller("UPDATE_ATTENTION")
public class UpdateAttentionController extends BaseController implements IServerController {
	@Override
	@RequestMapping(value = "/mobile/flow/common/updateAttention")
	@ApiOperation(value = "关注流程", httpMethod = "POST", produces = "application/json")
	@ResponseBody
	public Object process(@RequestBody @ApiParam(required = true, value = "请求参数：{'workflowId':'流程实例编号','sfgz':'是否关注'}") Map<String, Object> params,
			HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			String workflowId = StringUtils.trim(MapUtils.getString(params, "workflowId"));
			String sfgz = MapUtils.getString(params, "sfgz");
			// 根据流程实例编号和是否关注参数修改我的关注
			WorkflowUtils.updateGzyhByWorkflowId(workflowId, sfgz);
			JSONObject result = new JSONObject();
			// The message depends only on sfgz being exactly "true". Any other value, including
			// null or "TRUE", produces the cancelled text, whatever the update call did with it.
			if ("true".equals(sfgz)) {
				result.put("message", "已成功关注！");
			} else {
				result.put("message", "已取消关注！");
			}
			Map<String, Object> resultMap = new HashMap<>();
			resultMap.put("status_code", "0");
			resultMap.put("data_json", result);
			return resultMap;
		} catch (Exception e) {
			// Any exception, including one from the update call, is logged and returned as
			// error_msg, which may be null.
			String message = e.getMessage();
			SysLog.error(this.getClass(), message);
			Map<String, Object> map = new HashMap<>();
			map.put("status_code", "-1");
			map.put("error_msg", message);
			return map;
		}
	}

	@Override
	public String getMimeType() {
		// Fixed interface values: the text/json MIME type and version 1.
		return "text/json";
	}
	@Override
	public int getVersion() {
		return 1;
	}
}
