/*
 * Serves the client interface documentation page: a request to /index returns the view name
 * /platform/mobile/swagger/index and puts nothing in the model.
 */
package com.fenrito.platform.mobile.server.doc.controller;

import com.fenrito.platform.common.base.BaseController;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * api文档
 */
@Controller
@RequestMapping("/platform/mobile/swagger/swaggercontoller")
public class SwaggerController extends BaseController {
	/**
	 * 客户端接口说明
	 * @param model
	 * @return
	 */
	@RequestMapping("/index")
    public String index(ModelMap model){
       
       return "/platform/mobile/swagger/index";

    }
}
