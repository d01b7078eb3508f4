/*
 * Exposes data-change monitoring over HTTP. Page handlers are mapped for any method; each calls
 * setToken and returns a view path. POST handlers take the JSON body as a map and delegate to
 * IDataChangeService. Every write endpoint (save, add batch, save batch, delete) checks the body's
 * token with validToken before calling the service and returns the base controller's fail map if
 * the check fails. Write results are built by getResultMap from the int the service returns. The
 * three cache endpoints at the end skip the service and return static maps from DMConstants.
 */
package com.fenrito.platform.datamonitor.datachange.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.datamonitor.common.DMConstants;
import com.fenrito.platform.datamonitor.datachange.exception.DataChangeException;
import com.fenrito.platform.datamonitor.datachange.service.IDataChangeService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/platform/datamonitor/datachange/datachangecontroller")
public class DataChangeController extends BaseController{
	@Autowired
	private IDataChangeService dataChangeService;
	
	@RequestMapping("/list")
	public String listPage(ModelMap model) throws DataChangeException{
		setToken();
		return "/platform/datamonitor/datachange/datachangelist";
	}

	@RequestMapping("/edit")
	public String editPage(ModelMap model) throws DataChangeException{
		setToken();
		HttpServletRequest request = this.getRequest();
		// getParameter yields null when readonly or BH is absent, and that null is what goes into
		// the model.
		model.addAttribute("readonly", request.getParameter("readonly"));
		model.addAttribute("BH", request.getParameter("BH"));
		return "/platform/datamonitor/datachange/datachangeedit";
	}

	@RequestMapping("/select")
	public String detailPage(ModelMap model) throws DataChangeException{
		setToken();
		return "/platform/datamonitor/datachange/datachangeselect";
	}
	
	@RequestMapping("/monitor")
	public String monitorPage(ModelMap model) throws DataChangeException{
		setToken();
		return "/platform/datamonitor/datachange/datachangemonitor";
	}
	
	@RequestMapping("/chart")
	public String chartPage(ModelMap model) throws DataChangeException{
		setToken();
		HttpServletRequest request = this.getRequest();
		model.addAttribute("BH", request.getParameter("BH"));
		return "/platform/datamonitor/datachange/datachangechart";
	}
	
	@RequestMapping(value = "/querydatachanges", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String,Object>> queryDataChanges(@RequestBody Map<String,Object> params) throws DataChangeException {
		// Page number and size are read from the same body by base controller helpers. The whole
		// map, paging keys included, is still passed to the service along with them.
		int pageNum = this.getPageNum(params);
		int pageSize = this.getPageSize(params);
		return dataChangeService.queryDataChanges(pageNum, pageSize, params);
	}
	
	@RequestMapping(value = "/getdatachange", method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> getDataChange(@RequestBody Map<String,Object> param) throws DataChangeException{
		return dataChangeService.getDataChangeById(param);
	}
	
	@RequestMapping(value="/savedatachange", method=RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> saveDataChange(@RequestBody Map<String,Object> params) throws DataChangeException{
		// The token check comes first, so a rejected request reaches no service call and gets the
		// fail map instead of a count.
		if(!this.validToken(params)){
			return this.getFailMap();
		}
		int count = dataChangeService.saveDataChange(params);
		Map<String,Object> result = this.getResultMap(count);
		// The params map passed to the service is put back under model, so the response shows that
		// map as it stands after the call.
		result.put("model",  params);
		return result;
	}
	@RequestMapping(value="/adddatachangebatch", method=RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> addDataChangeBatch(@RequestBody Map<String,Object> params) throws DataChangeException{
		if(!this.validToken(params)){
			return this.getFailMap();
		}
		int count = dataChangeService.addDataChangeBatch(params);
		Map<String,Object> result = this.getResultMap(count);
		result.put("model", params);
		return result;
	}
	
	@RequestMapping(value="/savedatachangebatch", method=RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> saveDataChangeBatch(@RequestBody Map<String,Object> params) throws DataChangeException{
		if(!this.validToken(params)){
			return this.getFailMap();
		}
		// This is an unchecked cast, so models must be a JSON array of objects. If the key is
		// missing, get returns null and that null goes to the service unchanged.
		List<Map<String,Object>> models = (List<Map<String,Object>>) params.get("models");
		int count = dataChangeService.saveDataChangeBatch(models);
		return getResultMap(count);
	}
	@RequestMapping(value = "/deletedatachange", method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> deleteDataChange(@RequestBody Map<String,Object> params) throws DataChangeException{
		if(!this.validToken(params)){
			return this.getFailMap();
		}
		int count = dataChangeService.deleteDataChange(params);
		return getResultMap(count);
	}
	@RequestMapping(value = "/getmonitoredtables", method = RequestMethod.POST)
	@ResponseBody
	public List<Map<String,Object>> getMonitoredTables(@RequestBody Map<String,Object> params) throws DataChangeException{
		return dataChangeService.getMonitoredTables(params);
	}
	
	@RequestMapping(value = "/getstatisticsdata", method = RequestMethod.POST)
	@ResponseBody
	public List<Map<String,Object>> getStatisticsData(@RequestBody Map<String,Object> params) throws DataChangeException{
		// The way value is read with MapUtils.getString and passed beside the full map, which
		// still holds the way key too.
		String way = MapUtils.getString(params, "way");
		return dataChangeService.queryStatisticsData(way, params);
	}
	
	@RequestMapping(value = "/getDataChangeChartsData", method = RequestMethod.POST)
	@ResponseBody
	public List<Map<String,Object>> getDataChangeChartsData(@RequestBody Map<String,Object> params) throws DataChangeException{
		// The whole request body is passed through to queryJkdxRecords, the service method behind
		// the chart data.
		return dataChangeService.queryJkdxRecords(params);
	}
	
	
	@RequestMapping("/index")
	public String index() throws DataChangeException{
		this.setToken();
		return "/platform/datamonitor/index/index";
	}
	
	
	@RequestMapping(value = "/gettotal", method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> getTotal() throws DataChangeException{
		// Unlike the three endpoints below, this total is produced by the service on each call.
		return dataChangeService.getTotal();
	}
	
	
	@RequestMapping(value = "/getsystemdatatotal", method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Long> getSystemDataTotal(){
		// This returns the shared static map itself rather than a copy, so it is serialized as it
		// stands at that moment and is empty until something fills it.
		return DMConstants.SYSTEM_DATA_TOTAL_CACHE;
	}
	

	
	@RequestMapping(value = "/getfileandapptotal", method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> getFileAndAppTotal(){
		// This follows the same pattern as above and returns the file and app totals cache
		// straight from DMConstants.
		return DMConstants.FILE_APP_TOTAL_CACHE;
	}
	

	
	@RequestMapping(value = "/getsubjectdatatotal", method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Long> getSubjectDataTotal(){
		// This follows the same pattern and returns the subject totals cache directly, with no
		// service call and no token check.
		return DMConstants.SUBJECT_DATA_TOTAL_CACHE;
	}

}
