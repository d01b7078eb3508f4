/*
 * Web entry points for the processor-changing screen: one handler opens the page, and two JSON
 * endpoints pass straight to IChangingService for the workflow type lists and for one page of
 * tasks. Service failures surface as exceptions thrown from the handlers.
 */
package com.fenrito.platform.workflow.processorchanging.controller;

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
 * 
 * 描述：ChangingController
 */
@Controller
@RequestMapping("/platform/workflow/processorchanging/changingcontroller")
public class ChangingController extends BaseController {

	@Autowired
	private IChangingService changingService;
	
	@RequestMapping("/changingmanager")
	public String changingManager() {
		setToken();// 表单赋能
		return "platform/workflow/processorchanging/changingmanager";
	}
	
	/**
	 * 
	 * 描述： 获取流程分类
	 * @return
	 */
	@RequestMapping("/getworkflowtypelist")
	@ResponseBody
	public Map<String,Object> getWorkflowTypeList() throws Exception {
		// An empty map is passed, so no request data reaches this query; the reply carries the
		// keys lstDefinition and lstLcbzdy.
		return changingService.queryFlowTypeList(new HashMap<String,Object>());
	}

	/**
	 * 
	 * 描述： 获取任务列表
	 * @return
	 */
	@RequestMapping("/queryTaskList")
	@ResponseBody
	public PageInfo<Map<String,Object>> queryTaskList(@RequestBody Map<String,Object> params) throws Exception {
		// The JSON body becomes the query map, and its pageNum and pageSize entries control
		// paging, defaulting to 1 and 10.
		return changingService.queryTaskList(params);
	}
	
}
