/*
 * Serves two GET pages under one base path by returning view names for Spring to resolve into
 * templates, without adding model data.
 */
package com.fenrito.platform.baidu.ueditor;

import com.fenrito.platform.common.base.BaseController;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping(value = "/platform/udeitor/demo/democontroller")
public class UeditorDemoController extends BaseController {
	/**
	 * Opens the editor page at "/ueditor".
	 */
	@RequestMapping(value = "/ueditor", method = RequestMethod.GET)
	public String ueditor() {
		return "/platform/ueditor/index";
	}
	
	/**
	 * Opens the demo page at "/ueditordemo", a different view from the editor page.
	 */
	@RequestMapping(value = "/ueditordemo", method = RequestMethod.GET)
	public String ueditorDemo() {
		return "/platform/demo/demo";
	}
}
