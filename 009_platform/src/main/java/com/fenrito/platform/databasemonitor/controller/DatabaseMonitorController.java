/*
 * Serves the database-monitor list page through a single handler that calls setToken from the base
 * controller and returns the view path without adding anything to the model.
 */
package com.fenrito.platform.databasemonitor.controller;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.datamonitor.datachange.exception.DataChangeException;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/platform/databasemonitor/databasemonitorcontroller")
public class DatabaseMonitorController extends BaseController{

	@RequestMapping("/databasemonitorlist")
	public String listPage(ModelMap model) throws DataChangeException{
		setToken();
		return "/platform/databasemonitor/databasemonitorlist";
	}
}
