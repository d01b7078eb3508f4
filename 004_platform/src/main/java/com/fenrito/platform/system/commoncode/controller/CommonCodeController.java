/*
 * Serves the code-category and code management pages and their JSON endpoints, and hands all data
 * work to commonCodeService. Page methods call setToken and return a view name, while the save and
 * delete endpoints check the posted body with validToken first. Read endpoints pass the posted map
 * straight through as the query filter, and writes wrap the service's int result in a response
 * map. Only the list page writes on its own: in ui mode it creates a blank category for a key it
 * cannot find.
 */
package com.fenrito.platform.system.commoncode.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.system.commoncode.exception.CommonCodeException;
import com.fenrito.platform.system.commoncode.service.ICommonCodeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <b>Application name:</b> 编码Controller <br>
 * */
@Controller
@RequestMapping("/platform/system/commoncodecontroller")
public class CommonCodeController extends BaseController{
    
    @Autowired
    private ICommonCodeService commonCodeService;

    @RequestMapping(value = "/tocommoncodetypelist")
    public String commonCodeFList() throws CommonCodeException{
        this.setToken();
    	return "/platform/system/commoncode/commoncodetypelist";
    }
    
    /**
     * Both dmjbh and type are echoed to the view as DMJBH and TYPE, and type also picks the view:
     * "ui" gives the customer list page, and any other value or null gives the standard one.
     */
    @RequestMapping(value = "/tocommoncodelist")
    public String commonCodeList(String dmjbh,String type,Model model) throws CommonCodeException{
        this.setToken();
        model.addAttribute("DMJBH", dmjbh);
        model.addAttribute("TYPE", type);
        Map<String,Object> param = new HashMap<String,Object>();
        param.put("DMJBH", dmjbh);
        // Looks up categories whose DMJBH matches; a null dmjbh is still put into the filter map
        // as a null value.
        List<Map<String,Object>> codeTypes = commonCodeService.getCommonCodeTypes(param);
        // Example: dmjbh "A1" with type "ui" and no matching category inserts one row keyed A1
        // with an empty name, LX, SSMK and BZ; with type absent, nothing is inserted.
        if(codeTypes.isEmpty() && "ui".equals(type)){
            //判断如果编码分类表里没有该类，就新增一条
            Map<String,Object> addParam = new HashMap<String,Object>();
            addParam.put("DMJBH", dmjbh);
            addParam.put("DMJMC", "");
            addParam.put("LX", "");
            addParam.put("SSMK", "");
            addParam.put("BZ", "");
            List<Map<String,Object>> addDataList = new ArrayList<Map<String,Object>>();
            addDataList.add(addParam);
            // saveCommonCodeType receives this same param map, so DMJBH stays alongside the
            // addDataList key that carries the new row.
            param.put("addDataList", addDataList);
            commonCodeService.saveCommonCodeType(param);
        }
        if("ui".equals(type)){
        	return "/platform/system/commoncode/commoncodelist4customer";
        }
        return "/platform/system/commoncode/commoncodelist";
    }

    /**
     * Only forwards the tree settings to the view as model attributes, with dmjbh exposed as
     * DMJBH; no service call is made.
     */
    @RequestMapping(value = "/tocommoncodetree")
    public String commonCodeTree(String dmjbh,String treeRoot,String isMulti,String initXHList,Model model) throws CommonCodeException{
        this.setToken();
        model.addAttribute("DMJBH", dmjbh);
        model.addAttribute("treeRoot", treeRoot);
        model.addAttribute("isMulti", isMulti);
        model.addAttribute("initXHList", initXHList);
        return "/platform/system/commoncode/commoncodelist4tree";
    }

    @RequestMapping(value = "/tocommoncodelist4show")
    public String toCommonCodeList4Show() throws CommonCodeException{
        this.setToken();
        return "/platform/system/commoncode/commoncodelist4show";
    }
    
    @RequestMapping(value = "/findcommoncodetypes")
    @ResponseBody
    public PageInfo<Map<String,Object>> findCommonCodeTypes(@RequestBody Map<String,Object> data) throws CommonCodeException{
        // pageNum and pageSize are cast from the body to Integer, so they must be sent as JSON
        // integers; the full body, these keys included, is passed on as the filter.
        return commonCodeService.findCommonCodeTypes(data, (Integer)data.get("pageNum"), (Integer)data.get("pageSize"));
    }
    
    @RequestMapping(value = "/findcommoncodetype")
    @ResponseBody
    public List<Map<String,Object>> findCommonCodeType(@RequestBody Map<String,Object> data) throws CommonCodeException{
        // Unlike findcommoncodetypes, this returns every matching category without paging.
        return commonCodeService.getCommonCodeTypes(data);
    }
    
    @RequestMapping(value = "/findcommoncodes")
    @ResponseBody
    public PageInfo<Map<String,Object>> findCommonCodes(@RequestBody Map<String,Object> data) throws CommonCodeException{
        return commonCodeService.findCommonCodes(data, (Integer)data.get("pageNum"), (Integer)data.get("pageSize"));
    }
    
    @RequestMapping(value = "/savecommoncodetype")
    @ResponseBody
    public Map<String,Object> saveCommonCodeType(@RequestBody Map<String,Object> data) throws CommonCodeException{
        // On a failed check nothing reaches the service, and the caller gets getFailMap's result
        // instead.
        if(!validToken(data)){
        	return getFailMap();
        }
        return getResultMap(commonCodeService.saveCommonCodeType(data));
    }
    
    @RequestMapping(value = "/savecommoncode")
    @ResponseBody
    public Map<String,Object> saveCommonCode(@RequestBody Map<String,Object> data) throws CommonCodeException{
        if(!validToken(data)){
        	return getFailMap();
        }
        return getResultMap(commonCodeService.saveCommonCode(data));
    }
    
    @RequestMapping(value = "/checkCodeExist")
    @ResponseBody
    public Map<String,Object> checkCodeExist(@RequestBody Map<String,Object> data) throws CommonCodeException{
        Map<String,Object> result = new HashMap<String, Object>();
        // A non-empty set means some codes already exist, so flag is "false" and data lists them;
        // an empty or null set gives flag "success" with an empty data string.
        Set<String> bhList = commonCodeService.checkCodeExist(data);
        if(CollectionUtils.isNotEmpty(bhList)){
            result.put("flag", "false");
            result.put("data", bhList);
        } else {
            result.put("flag", "success");
            result.put("data", "");
        }
        return result;
    }
    
    @RequestMapping(value = "/deleteCommonCodeTypes")
    @ResponseBody
    public Map<String,Object> deleteCommonCodeTypes(@RequestBody Map<String,Object> data) throws CommonCodeException{
        if(!validToken(data)){
        	return getFailMap();
        }
        // DMJBHList is cast unchecked to a list of category keys, and its element types are not
        // checked here.
        return getResultMap(commonCodeService.deleteCommonCodeTypes((List<String>)data.get("DMJBHList")));
    }
    
    @RequestMapping(value = "/deletecommoncodes")
    @ResponseBody
    public Map<String,Object> deleteCommonCodes(@RequestBody Map<String,Object> data) throws CommonCodeException{
        if(!validToken(data)){
        	return getFailMap();
        }
        // DMJBH is read as a string through MapUtils and is null when absent; DMList supplies the
        // codes to delete within that category.
        return getResultMap(commonCodeService.deleteCommonCodes(MapUtils.getString(data, "DMJBH"), (List<String>)data.get("DMList")));
    }
    
    /**
     * Restricted to POST, unlike the other mappings, which accept any HTTP method.
     */
    @RequestMapping(value="/getCommonCodesFromCache",method=RequestMethod.POST)
    @ResponseBody
    public List<Map<String, Object>> getCommonCodesFromCache(@RequestBody Map<String, Object> data) throws CommonCodeException{
    	return commonCodeService.getCommonCodesFromCache(data);
    }
    
    @RequestMapping(value="/getCommonCodes",method=RequestMethod.POST)
    @ResponseBody
    public List<Map<String, Object>> getCommonCodes(@RequestBody Map<String, Object> data) throws CommonCodeException{
    	return commonCodeService.getCommonCodes(data);
    }

}
