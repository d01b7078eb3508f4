/*
 * Controller under /platform/workflow/deletetask/taskcontroller that serves the processor-changing
 * page and two JSON endpoints, both of which delegate to IChangingService.
 */
package com.fenrito.platform.workflow.task.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.workflow.processorchanging.service.IChangingService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @ClassName: TaskController
 * @Description: 任务办理
 */
@Controller
@RequestMapping("/platform/workflow/deletetask/taskcontroller")
public class TaskController extends BaseController {

	@Autowired
	private IChangingService changingService;


	@RequestMapping("/changingmanager")
	public String changingManager(){
		// Sets a token through BaseController before returning the view name for the page.
		setToken();
		return "platform/workflow/processorchanging/changingmanager";
	}
	
	@RequestMapping("/getworkflowtypelist")
	@ResponseBody
	public Map<String, Object> getWorkflowTypeList() throws Exception {
		// Calls the service with a fresh empty map, so no request values reach the type-list
		// query.
		return changingService.queryFlowTypeList(new HashMap<String, Object>());
	} 

	@RequestMapping("/queryTaskList")
	@ResponseBody
	public PageInfo<Map<String, Object>> queryTaskList(@RequestBody Map<String, Object> paramMap) throws Exception {
		return changingService.queryTaskList(paramMap);
	}
	
}
