/*
 * Serves the pages and JSON endpoints for maintaining big-classify records, handing every data
 * operation to IBigClassifyService. Page handlers call setToken before returning a view name, and
 * the save and delete endpoints check that token with validToken before writing. A form therefore
 * has to be loaded through a page handler before it can post changes. Save also stamps ORGID from
 * the current user's department and turns a service result of -1 into a duplicate-code message.
 */
package com.fenrito.platform.file.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.helper.UserHelper;
import com.fenrito.platform.file.exception.BigClassifyException;
import com.fenrito.platform.file.service.IBigClassifyService;
import com.fenrito.platform.rms.dept.mode.DepartmentVO;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 功能说明：大类型 控制器
 */
@Controller
@RequestMapping("/platform/file/bigclassifycontroller")
public class BigClassifyController extends BaseController {
	/**
	 * Key under which the type code travels between the path, the service query and the page
	 * model.
	 */
	private static final String LXDM = "LXDM";
	@Autowired
	private IBigClassifyService bigclassifyService;
	
	@RequestMapping("/list")
	public String listPage(ModelMap model) throws BigClassifyException {
		setToken();
		return "/platform/file/bigclassifyList";
	}
	
	@RequestMapping("/editpage/{lxdm}")
	public String editPage(@PathVariable String lxdm,ModelMap model) throws BigClassifyException {
		setToken();
		Map<String, Object> modelInfo = new HashMap<String, Object>();
		modelInfo.put(LXDM, lxdm);
		// The path value is wrapped as {LXDM: value} because the service looks records up by a
		// parameter map. Every entry of the returned map becomes a model attribute for the edit
		// view.
		Map<String, Object> lxMode = bigclassifyService.getBigClassify(modelInfo);
		model.addAllAttributes(lxMode);
		return "/platform/file/bigclassifyEdit";
	}
	
	@RequestMapping("/addpage")
	public String addPage() throws BigClassifyException {
		setToken();
        return "/platform/file/bigclassifyEdit";
    }

	@RequestMapping("/totemplatefilelist")
	public String toTemplateFileList(ModelMap model) {
		// LXDM, ZLXDM and YWSJID are copied from the query string into the model unchanged, so a
		// missing parameter is stored as null.
		String lxdm = getRequest().getParameter(LXDM);
		String zlxdm = getRequest().getParameter("ZLXDM");
		String ywsjid = getRequest().getParameter("YWSJID");
		model.put(LXDM, lxdm);
		model.put("ZLXDM", zlxdm);
		model.put("YWSJID", ywsjid);
		return "/platform/file/templatelist";
	}
	
	@RequestMapping(value = "/querybigclassifys", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> queryBigClassifys(@RequestBody Map<String, Object> params) 
			throws BigClassifyException {
		// Paging numbers come from the same body that also carries the filter fields passed on to
		// the service.
		int pageNum = getPageNum(params);
		int pageSize = getPageSize(params);
		return bigclassifyService.queryBigClassifys(pageNum,pageSize,params);
	}

	@RequestMapping(value = "/getbigclassify", method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> getBigClassify(@RequestBody Map<String, Object> param) throws BigClassifyException {
		return bigclassifyService.getBigClassify(param);
	}

	@RequestMapping(value = "/savebigclassify", method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> saveBigClassify(@RequestBody Map<String, Object> params) throws BigClassifyException {
		// Returns the fail map before any write if the posted token does not pass validToken.
		if(!this.validToken(params)) return this.getFailMap();
		DepartmentVO dept = UserHelper.getUserDept(this.getCurrUser().getYhid());
		// ORGID is written into the request map itself, so it is saved with the record and echoed
		// back under "model".
		params.put("ORGID", dept.getSjqx());
		int count = bigclassifyService.saveBigClassify(params);
		Map<String,Object> result = null;
		// The service reports a repeated type code as -1 rather than throwing. Any other value is
		// treated as the affected-row count.
		if(count == -1){
			result = this.getResponseMap("附件类型代码重复");
		}else{
			result = this.getResultMap(count);
			result.put("model", params);
		}
		return result;
	}

	@RequestMapping(value = "/deletebigclassify", method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> deleteBigClassify(@RequestBody Map<String, Object> params) throws BigClassifyException {
		if(!this.validToken(params)) return this.getFailMap();
		int count = bigclassifyService.deleteBigClassify(params);
		return this.getResultMap(count);
	}
}
