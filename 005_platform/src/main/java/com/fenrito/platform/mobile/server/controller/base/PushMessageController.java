/*
 * Receives a push request with title, content, target users and pass-through payload, and hands
 * all four unchanged to PushUtils.pushMessage. The result map is created before the try, so the
 * success and failure paths return the same object, filled with status_code 0 or -1. Nothing here
 * checks the fields; their handling is left to PushUtils.
 */
package com.fenrito.platform.mobile.server.controller.base;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.mobile.util.PushUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 消息推送
 */
@Api(value="基础：消息推送",tags={"基础：消息推送"})
@Controller("PUSH_MESSAGE")
public class PushMessageController extends BaseController implements IServerController {
	// Fixed MIME type reported through IServerController.
	@Override
	public String getMimeType() {
		return "text/json";
	}
	// Fixed interface version 1 reported through IServerController.
	@Override
	public int getVersion() {
		return 1;
	}
	
	@Override
	@ApiOperation(value ="消息推送",httpMethod="POST",produces=MediaType.APPLICATION_JSON_VALUE)
	@RequestMapping(value="/mobile/base/pushmessage")
	@ResponseBody
	public Object process(
		@ApiParam(required = true, value = "请求参数：{'title':'标题','content':'消息内容','users':'接收用户','payload':'透传数据'}") 
		@RequestBody Map<String,Object> map,HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException {
		// Created before the try so the catch can fill the same map that is returned.
		Map<String,Object> resultMap=new HashMap<String,Object>();
		try{
			String title = MapUtils.getString(map, "title");
			String content = MapUtils.getString(map, "content");
			// users is passed as one string, unparsed; how it names recipients is up to PushUtils.
			String users = MapUtils.getString(map, "users");
			String payload = MapUtils.getString(map, "payload");
			// The call's return value is not used; success means only that it finished without
			// throwing.
			PushUtils.pushMessage(title, content, users, payload);
			resultMap.put("status_code", "0");
			resultMap.put("data_result", "success");
		}catch(Exception e){
			// The stack trace goes to standard error and only the message goes to SysLog, so the
			// full trace is not in the system log.
			e.printStackTrace();
			String message=e.getMessage();
			SysLog.error(this.getClass(),message);
			resultMap.put("status_code", "-1");
			resultMap.put("error_msg", message);
		}
		return resultMap;
	}
}
