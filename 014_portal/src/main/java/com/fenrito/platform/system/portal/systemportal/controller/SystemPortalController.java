/*
 * Exposes the portal dashboard queries as HTTP endpoints under one base path. Each handler passes
 * straight through to ISystemPortalService and returns its map or list as the response body. The
 * two handlers that take input bind the whole request body to a map and pass it on unchanged, so
 * the service decides which keys it reads. The controller keeps no state beyond the injected
 * service.
 */
package com.fenrito.platform.system.portal.systemportal.controller;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.rms.user.exception.UserException;
import com.fenrito.platform.system.portal.systemportal.exception.SystemPortalException;
import com.fenrito.platform.system.portal.systemportal.service.ISystemPortalService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/platform/system/portal/systemportal/systemportalcontroller")
public class SystemPortalController extends BaseController {

	@Autowired
	private ISystemPortalService systemPortalService;

	@RequestMapping("/findtodayflow")
	@ResponseBody
	public Map<String, Object> findTodayFlow() throws SystemPortalException {
		return systemPortalService.findTodayFlow();
	}

	/**
	 * The body must carry type plus KSSJ and JSSJ date strings; the service replaces the strings
	 * with dates in this same map.
	 */
	@RequestMapping("/findusefrequency")
	@ResponseBody
	public List<Map<String, Object>> findUseFrequency(@RequestBody Map<String, Object> param)
			throws SystemPortalException {
		return systemPortalService.findUseFrequency(param);
	}

	@RequestMapping("/findbrowserlogincount")
	@ResponseBody
	public List<Map<String, Object>> findBrowserLoginCount() throws UserException {
		return systemPortalService.findBrowserLoginCount();
	}

	@RequestMapping("/finddatelogincount")
	@ResponseBody
	public List<Map<String, Object>> findDateLoginCount(@RequestBody Map<String, Object> param) throws UserException {
		return systemPortalService.findDateLoginCount(param);
	}
}
