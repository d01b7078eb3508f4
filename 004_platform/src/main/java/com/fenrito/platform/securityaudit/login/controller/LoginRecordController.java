/*
 * Spring MVC controller for login records. The list endpoint sets a token and returns the login
 * log list view. The queryrecords endpoint takes a JSON body, reads the page number and size from
 * it through BaseController, and returns one PageInfo page from the login record service.
 */
package com.fenrito.platform.securityaudit.login.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.securityaudit.login.exception.LoginRecordException;
import com.fenrito.platform.securityaudit.login.service.ILoginRecordService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/platform/system/securityaudit/login/loginrecordcontroller")
public class LoginRecordController extends BaseController {

	@Autowired
	private ILoginRecordService loginRecordService;

	@RequestMapping(value = "/list")
	public String listPage(ModelMap model) throws LoginRecordException {
		this.setToken();
		return "/platform/securityaudit/login/loginloglist";
	}

	@RequestMapping(value = "/queryrecords", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> queryRecords(
			@RequestBody Map<String, Object> params) throws LoginRecordException {
		int pageNum = this.getPageNum(params);
		int pageSize = this.getPageSize(params);
		// The whole params map, page keys included, is passed on to the service as the query
		// criteria.
		return this.loginRecordService.queryRecords(pageNum, pageSize, params);
	}
}
