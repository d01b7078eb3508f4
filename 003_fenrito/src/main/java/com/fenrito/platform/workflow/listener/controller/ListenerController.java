/*
 * Page controller for the workflow listener screens: each handler calls setToken() and returns a
 * view name, passing any path value on to that view.
 */
package com.fenrito.platform.workflow.listener.controller;

import com.fenrito.platform.common.base.BaseController;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 描述：流程监听控制器
 */
@Controller
@RequestMapping("/platform/workflow/listener/listenercontroller")
public class ListenerController extends BaseController {

	
	/**
	 * 描述：进入流程监听主页面
	 * @return
	 */
	@RequestMapping("/listenermain")
	public String userGroupMain() {
		setToken();// 面页赋能
		return "platform/workflow/listener/listenermain";
	}
	
	/**
	 * 描述：进入业务流程列表页面
	 * @param jtcxbh
	 * @return
	 */
	@RequestMapping("/workflowlist/{jtcxbh}")
	public String workflowlist(@PathVariable String jtcxbh) {
		setToken();// 面页赋能
		// The path value is exposed to the view as the request attribute JTCXBH; tolistenerSelect
		// uses the Spring Model instead, and both reach the view as attributes.
		getRequest().setAttribute("JTCXBH", jtcxbh);
		return "platform/workflow/listener/workflowlist";
	}
	
	/**
	 * 描述：进入监听器页面
	 * @return
	 */
	@RequestMapping("/listenerSelect/{lcbh}")
	public String tolistenerSelect(@PathVariable String lcbh, Model model) {
		setToken();// 面页赋能
		model.addAttribute("lcbh", lcbh);
		return "platform/workflow/listener/listenerselect";
	}
	
}
