/*
 * Handles the web side of the hjjc example workflow. Two page handlers copy path variables and
 * request parameters into request attributes and return view paths. Two JSON handlers start a
 * workflow, or read back its record, through IWorkflowHjjcService. When a workflow starts, the
 * acting user is the request's WTYHID only if isEntrusted finds an entrustment from that user to
 * the logged-in user; otherwise it is the logged-in user's yhid. That id reaches the service under
 * the key loginUser.
 */
package com.fenrito.example.workflow.controller;

import com.fenrito.example.workflow.exception.WorkflowExampleException;
import com.fenrito.example.workflow.service.IWorkflowHjjcService;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.DateUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.rms.user.service.IUserService;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/example/workflow/hjjccontroller")
public class WorkflowHjjcController extends BaseController {

	private HttpServletRequest request;

	@Autowired
	private IWorkflowHjjcService workflowHjjcService;

	@Autowired
	private IUserService userService;
	/** 
	 *@Title: startPage 
	 *@Description: 启动工作流的跳转页面
	 *@param lcbh:流程编号
	 *@return 页面路径
	 */
	@RequestMapping("/startpage/{lcbh}")
	public String startPage(@PathVariable String lcbh) {
		HttpServletRequest request = this.getRequest();
		request.setAttribute("lcbh", lcbh);
		// When the wtyhid query parameter is absent, setAttribute receives null, which the Servlet
		// API treats as removing the attribute.
		request.setAttribute("wtyhid", request.getParameter("wtyhid"));
		return "/example/workflow/hjjc/start";
	}
	/** 
	 *@Title: startWorkflow 
	 *@Description: 启动工作流程的后台方法
	 *@param params：页面传入的参数
	 *@return result：是否启动流程成功
	 *@throws WorkflowExampleException  ：异常
	 */
	@RequestMapping("/startworkflow")
	@ResponseBody
	public Map<String,Object> startWorkflow(@RequestBody Map<String,Object> params) throws WorkflowExampleException,Exception{
		Map<String,Object> result = new HashMap<String,Object>();
		String wtyhid = MapUtils.getString(params, "WTYHID");
		// The && short-circuits, so isEntrusted runs only when WTYHID has text. For example,
		// WTYHID "u1" with a matching entrustment starts the flow as u1, while a blank value or an
		// empty lookup falls back to the current user's yhid.
		String userId =( StringUtils.hasText(wtyhid) && isEntrusted(wtyhid) ? wtyhid : this.getCurrUser().getYhid() );
		// 获取当前登录人
		params.put("loginUser", userId);
		// 开始创建工作流
		String workflowId = workflowHjjcService.saveAndStart(params);
		if(StringUtils.isNotEmpty(workflowId)) {
			// step1:获得当前流程所在环节id
			List<String> currentSteps = WorkflowFactory.getCurrentStepId(workflowId);
			result.put("result", true);
			result.put("workflowId", workflowId);
			result.put("currentStepIds", currentSteps);
		}else{
			result.put("result", false);
		}
		return result;
	}
	/** 
	 *@Title: contentPage 
	 *@Description: 跳转详情页面路径
	 *@param lcbh：流程编号
	 *@param lcslbh：流程实例编号
	 *@param bzdybh：步骤定义编号
	 *@param bzbh：步骤编号
	 *@param businessId：业务编号
	 *@return 页面路径
	 */
	@RequestMapping("/contentpage/{lcbh}/{lcslbh}/{bzdybh}/{bzbh}/{businessId}")
	public String contentPage(@PathVariable String lcbh,@PathVariable String lcslbh, @PathVariable String bzdybh,
								@PathVariable String bzbh,@PathVariable String businessId){
		HttpServletRequest request = this.getRequest();
		request.setAttribute("lcbh", lcbh);
		request.setAttribute("lcslbh", lcslbh);
		request.setAttribute("bzdybh", bzdybh);
		request.setAttribute("bzbh", bzbh);
		request.setAttribute("businessId", businessId);
		return "/example/workflow/hjjc/content";
	}
	/** 
	 *@Title: getRecord 
	 *@Description: 获取详情的后台方法
	 *@param params：页面传入的参数
	 *@return 获得页面详情
	 */
	@RequestMapping("/getcontent")
	@ResponseBody
	public Map<String,Object> getRecord(@RequestBody Map<String,Object> params){
		// A missing lcslbh becomes an empty string, so the service always receives a non-null key.
		// Any other value goes through toString; for example, a number 42 becomes "42".
		String lcslbh = params.get("lcslbh")==null?"":params.get("lcslbh").toString();
		return workflowHjjcService.getRecord(lcslbh);
	}
	/** 
	 *@Title: actionTest 
	 *@Description: 跳转页面路径
	 */
	@RequestMapping("/testaction")
	public String actionTest() {
		HttpServletRequest request = this.getRequest();
		request.getParameter("xh");
		return "/example/workflow/hjjc/testaction";
	}

	/**
	 * 委托人当天是否仍有效地委托了当前登录人
	 */
	private boolean isEntrusted(String wtyhid) {
		// Any non-empty result from findUserEntrustment counts as an entrustment. The query
		// carries the entrusting user, the current user as the entrusted one, the SFYX flag and
		// today's date.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("WTYHID", wtyhid);
		param.put("BWTYHID", this.getCurrUser().getYhid());
		param.put("SFYX", '1');
		param.put("TODAY", DateUtils.truncate(new Date(), Calendar.DATE));
		return !userService.findUserEntrustment(param).isEmpty();
	}
}
