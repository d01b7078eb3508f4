/*
 * Spring MVC endpoints for the freeflow example. Two page handlers copy path and query values into
 * the model and return view names. saveAndStart passes the submitted map to the service, which
 * inserts the registration and starts a flow. getcontent reads a record back by bh. The starter
 * stored as loginUser is the submitted WTYHID only when isEntrusted finds an active entrustment
 * for today from that user to the current user; otherwise it is the current user's id.
 */
package com.fenrito.example.freeflow.controller;

import com.fenrito.example.freeflow.exception.FreeflowExampleException;
import com.fenrito.example.freeflow.service.IFreeflowHjjcService;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.DateUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.rms.user.service.IUserService;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 工作流示例
 */
@Controller
@RequestMapping("/example/freeflow/hjjccontroller")
public class FreeflowHjjcController extends BaseController {

	@Autowired
	private IFreeflowHjjcService freeflowHjjcService;

	@Autowired
	private IUserService userService;

	/**
	 * 环境监测开始
	 * 
	 * @return
	 */
	@RequestMapping(value = "/startpage/{lcbh}")
	public String startPage(@PathVariable String lcbh, ModelMap model) {
		model.addAttribute("lcbh", lcbh);
		// Taken from the query string and may be null; the start view receives it so it can be
		// posted back as WTYHID.
		model.addAttribute("wtyhid", this.getRequest().getParameter("wtyhid"));
		return "/example/freeflow/hjjc/start";
	}

	/**
	 * 页面打开后候展示区域
	 * 
	 * @return
	 */
	@RequestMapping(value = "/contentpage/{lcbh}/{lcslbh}/{bzdybh}/{bzbh}/{businessId}")
	public String contentPage(@PathVariable String lcbh, @PathVariable String lcslbh, @PathVariable String bzdybh,
			@PathVariable String bzbh, @PathVariable String businessId, ModelMap model) {
		model.addAttribute("lcbh", lcbh);
		// lcslbh is exposed under the key "bh", which is the key getContent reads.
		model.addAttribute("bh", lcslbh);
		model.addAttribute("bzdybh", bzdybh);
		model.addAttribute("bzbh", bzbh);
		model.addAttribute("businessId", businessId);
		return "/example/freeflow/hjjc/content";
	}

	/**
	 * 保存委托监测登记信息，并且启动流程
	 * 
	 * @param params 启动流程传递的参数，主要是委托监测的单据信息
	 * @return
	 */
	@RequestMapping(value = "/startfreeflow")
	@ResponseBody
	public Map<String, Object> saveAndStart(@RequestBody Map<String, Object> params)
			throws FreeflowExampleException, SQLException {

		Map<String, Object> result = new HashMap<String, Object>();
		// 获取委托用户ID
		String wtyhid = MapUtils.getString(params, "WTYHID");
		// 流程启动人
		String userId = StringUtils.hasText(wtyhid) && isEntrusted(wtyhid) ? wtyhid : this.getCurrUser().getYhid();
		params.put("loginUser", userId);
		String freeflowId = this.freeflowHjjcService.saveAndStart(params);
		// An empty id means no LCBH was supplied. The registration row has already been inserted
		// by the service at that point.
		if (StringUtils.isNotEmpty(freeflowId)) {
			// currentStepIds tells the client which steps of the new flow are active.
			List<String> currentSteps = WorkflowFactory.getCurrentStepId(freeflowId);
			result.put("result", true);
			result.put("freeflowId", freeflowId);
			result.put("currentStepIds", currentSteps);
		} else {
			result.put("result", false);
		}
		return result;
	}

	/**
	 * 获取详细内容
	 * 
	 * @param params
	 * @return
	 * @throws FreeflowExampleException
	 */
	@RequestMapping(value = "/getcontent", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> getContent(@RequestBody Map<String, Object> params) throws FreeflowExampleException {
		// A missing bh becomes an empty string rather than null before the lookup.
		String bh = params.get("bh") == null ? "" : params.get("bh").toString();
		return freeflowHjjcService.getRecord(bh);
	}

	/**
	 * 测试按钮
	 * 
	 * @return
	 */
	@RequestMapping(value = "/freeflowactiontest")
	public String freeflowActionTest(ModelMap model) {
		HttpServletRequest request = this.getRequest();
		String xh = request.getParameter("xh");
		model.addAttribute("xh", xh);
		return "/example/freeflow/hjjc/actiontest";
	}

	/**
	 * 委托人当天是否仍有效地委托了当前登录人
	 */
	private boolean isEntrusted(String wtyhid) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("WTYHID", wtyhid);
		param.put("BWTYHID", this.getCurrUser().getYhid());
		param.put("SFYX", '1');
		// Today's date is truncated to midnight so that entrustments are matched by day, not by
		// time of day.
		param.put("TODAY", DateUtils.truncate(new Date(), Calendar.DATE));
		// True when at least one entrustment row matches all four criteria.
		return !userService.findUserEntrustment(param).isEmpty();
	}
}
