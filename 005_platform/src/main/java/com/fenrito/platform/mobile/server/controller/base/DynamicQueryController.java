/*
 * Passes the full request body to the injected IAnalysisService.query and wraps the returned page
 * as "datas". Any exception is logged, and a different map holding status_code -1 and error_msg is
 * returned in its place. Only the error shape carries a status code, so callers treat a missing
 * status_code as success.
 */
package com.fenrito.platform.mobile.server.controller.base;

import com.github.pagehelper.PageInfo;
import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.component.queryservice.analysis.service.IAnalysisService;
import com.fenrito.platform.mobile.server.controller.IServerController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Api( value = "基础：动态查询相关查询", tags = { "基础：动态查询相关查询" } )
@Controller("DynamicQueryController")
public class DynamicQueryController extends BaseController implements IServerController {

	// Filled in by Spring's field injection; process depends on it for every call.
	@Autowired
	private IAnalysisService analysisService;
	
	@ApiOperation( value = "动态查询数据查询", httpMethod = "POST", produces = "application/json" )
	@RequestMapping("/mobile/base/query")
	@ResponseBody
	@Override
	public Map<String, Object> process(@ApiParam( required = true, value = "请求参数：{}") @RequestBody Map<String, Object> params, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Map<String, Object> results = new HashMap<String, Object>();
		try {
			// Every key in params reaches the service as sent; this method adds no defaults and no
			// checks.
			PageInfo<Map<String, Object>> datas = analysisService.query(params);
			results.put("datas", datas);
			return results;
		} catch (Exception e) {
			String message = e.getMessage();
			SysLog.error(this.getClass(), message);
			// The error reply does not reuse results, so a failed query never returns a "datas"
			// key.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("status_code", "-1");
			map.put("error_msg", message);
			return map;
		}
	}

	@Override
	public String getMimeType() {
		// Reported through IServerController, separately from the produces value in the
		// ApiOperation annotation.
		return "text/json";
	}

	@Override
	public int getVersion() {
		return 1;
	}
}
