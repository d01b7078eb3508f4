/*
 * Serves sub-type definition pages and JSON endpoints, passing request maps to
 * ISmallClassifyService. Each page calls setToken and carries LXDM into the model. The edit page
 * also loads the existing sub-type by LXDM and ZLXDM. The edit and add pages share one view and
 * tell it the upload size limit in megabytes, read from the multipartResolver bean. Save and
 * delete are guarded by validToken. Save stamps the current user's id, and a result of -1 is
 * reported as a duplicate code.
 */
package com.fenrito.platform.file.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.file.exception.SmallClassifyException;
import com.fenrito.platform.file.service.ISmallClassifyService;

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
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

@Controller
@RequestMapping("/platform/file/smallclassifycontroller")
public class SmallClassifyController extends BaseController{
	/**
	 * One key serves both as the request parameter name and as the model attribute name.
	 */
	private static final String LXDM = "LXDM";
	@Autowired
	private ISmallClassifyService smallclassifyService;
	
	@RequestMapping("/list")
    public String listPage(ModelMap model) throws SmallClassifyException {
		setToken();
		// LXDM is passed through unchanged, and is null when the parameter is missing.
		model.addAttribute(LXDM,getRequest().getParameter(LXDM));
		return "/platform/file/smallclassifyList";
	}
	
	@RequestMapping("/editpage")
	public String editPage(ModelMap model) throws SmallClassifyException {
		setToken();
		Map<String, Object> modelInfo = new HashMap<String, Object>();
		String lxdm = this.getRequest().getParameter(LXDM);
		String zlxdm = this.getRequest().getParameter("ZLXDM");
		modelInfo.put(LXDM, lxdm);
		modelInfo.put("ZLXDM", zlxdm);
		// The lookup uses both LXDM and ZLXDM, and every field of the result is merged into the
		// model for the form.
		Map<String, Object> lxMode = this.smallclassifyService.getSmallClassify(modelInfo);
		model.addAllAttributes(lxMode);
		
		CommonsMultipartResolver ultipartResolver = (CommonsMultipartResolver)Toolkit.getSpringBean("multipartResolver");
		if(ultipartResolver != null){
			long fileSizeMax = 0L;
			// getSizeMax is in bytes and is -1 when there is no limit.
			fileSizeMax = ultipartResolver.getFileUpload().getSizeMax();
			// Integer division truncates to whole megabytes: 10485760 gives 10, and 524288 gives
			// 0.
			fileSizeMax = fileSizeMax/(1024*1024);
			// A result of 0 or less becomes 50, so a limit under 1 MB or no limit at all is shown
			// as 50.
			fileSizeMax = fileSizeMax > 0? fileSizeMax:50;
			model.addAttribute("fileSizeMax", fileSizeMax);
		}else{
			// With no resolver bean available, the same fallback of 50 is used.
			model.addAttribute("fileSizeMax", 50);
		}
		return "/platform/file/smallclassifyEdit";
	}
	
	/**
	 * Adding a sub-type loads no record; it opens the edit view with only the path's lxdm and the
	 * same upload limit.
	 */
	@RequestMapping("/addpage/{lxdm}")
	public String addPage(@PathVariable String lxdm,ModelMap model) throws SmallClassifyException {
		setToken();
		model.addAttribute(LXDM, lxdm);
		CommonsMultipartResolver ultipartResolver = (CommonsMultipartResolver)Toolkit.getSpringBean("multipartResolver");
		if(ultipartResolver != null){
			long fileSizeMax =0L;
			fileSizeMax = ultipartResolver.getFileUpload().getSizeMax();
			fileSizeMax = fileSizeMax/(1024*1024);
			fileSizeMax = fileSizeMax > 0? fileSizeMax:50;
			model.addAttribute("fileSizeMax", fileSizeMax);
		}else{
			model.addAttribute("fileSizeMax", 50);
		}
		return "/platform/file/smallclassifyEdit";
	}
	
    
	/**
	 * 分页查询子类型定义
	 * @param params 查询参数
	 * @return PageInfo<Map<String, Object>>
	 * @throws SmallClassifyException
	 */
    @RequestMapping( value="/querysmallclassifys", method =  RequestMethod.POST)
    @ResponseBody
    public PageInfo<Map<String, Object>> querySmallClassifys(@RequestBody Map<String, Object> params) throws SmallClassifyException {
    	// The body supplies the paging values and also serves as the query filter.
    	int pageNum = this.getPageNum(params);
		int pageSize = this.getPageSize(params);
        return smallclassifyService.querySmallClassifys(pageNum,pageSize,params);
    }
    
	/**
	 * 获取子类型定义
	 * @param param 查询参数
	 * @return Map<String, Object>
	 * @throws SmallClassifyException
	 */
    @RequestMapping(value="/getsmallclassify", method =  RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> getSmallClassify(@RequestBody Map<String, Object> param) throws SmallClassifyException {
        return smallclassifyService.getSmallClassify(param);
    }
    
	/**
	 * 保存/修改子类型定义
	 * @param params 保存参数
	 * @return Map<String, Object>
	 * @throws SmallClassifyException
	 */
    @RequestMapping(value="/savesmallclassify", method =  RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> saveSmallClassify(@RequestBody Map<String, Object> params) throws SmallClassifyException {
    	if(!this.validToken(params)){
    		return this.getFailMap();
        }else{
        	// userId is set from the logged-in user and replaces any userId sent in the body.
        	String userId = this.getCurrUser().getYhid();
        	params.put("userId", userId);
        	int count = smallclassifyService.saveSmallClassify(params);
    		Map<String, Object> result = null;
    		// The service returns -1 for a duplicate sub-type code; the response then carries only
    		// the message and no model.
    		if(count == -1){
    			result = this.getResponseMap("子类型代码重复");
    		}else{
    			result = this.getResultMap(count);
    			result.put("model", params);
    		}
    		return result;
        }
    }
    
	 /**
 	 * 删除子类型定义
 	 * @param params 删除参数
 	 * @return Map<String, Object>
 	 * @throws SmallClassifyException
 	 */
    @RequestMapping(value="/deletesmallclassify",method = RequestMethod.POST)
    @ResponseBody
 	public Map<String, Object> deleteSmallClassify(@RequestBody Map<String, Object> params) throws SmallClassifyException  {
     	 // A failed token check returns the fail map before any delete.
     	 if(!this.validToken(params)){
     		 return this.getFailMap();
         }else {
        	 int count = smallclassifyService.deleteSmallClassify(params);
        	 return this.getResultMap(count);
		}
     }
}
