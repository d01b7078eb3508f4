/*
 * Serves the paper-document record pages and their JSON endpoints, passing request maps to
 * IPaperInfoService and returning its results. The list and edit pages call setToken before
 * returning a view, and the edit page preloads the stored record when an ID is given. Save and
 * delete first check the body with validToken and return getFailMap when it fails.
 * createDefaultPaperInfo skips that check. It requires ZLXDM and YWSJID, then fills DM from the
 * FILE_PAPER common code set and a default ZZWJMC before saving.
 */
package com.fenrito.platform.file.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.file.exception.PaperInfoException;
import com.fenrito.platform.file.service.IPaperInfoService;
import com.fenrito.platform.system.commoncode.service.ICommonCodeService;

import java.util.HashMap;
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
@RequestMapping("/platform/file/paperinfocontroller")
public class PaperInfoController extends BaseController {
    @Autowired
    private IPaperInfoService paperinfoService;
    @Autowired
    private ICommonCodeService        commonCodeService;
    
    @RequestMapping("/list")
    public String listPage(ModelMap model) throws PaperInfoException {
    	// setToken runs before the view is returned; the save and delete endpoints later check
    	// request bodies with validToken.
    	setToken();
        return "/platform/file/paperinfoList";
    }
    
    @RequestMapping("/edit")
    public String editPage(ModelMap model) throws PaperInfoException {
    	setToken();
        HttpServletRequest request = getRequest();
        // The readonly parameter is passed to the view as received, and is null when absent.
        model.addAttribute("readonly", request.getParameter("readonly"));
        String id = request.getParameter("ID");
        // Without an ID the form opens empty for a new record. With one, ID goes into the model
        // first and the stored fields are merged in after it.
        if(StringUtils.isNotEmpty(id)){
        	model.addAttribute("ID",request.getParameter("ID") );
        	Map<String, Object> query = new HashMap<String, Object>();
        	query.put("ID", id);
            Map<String, Object> paper = paperinfoService.getPaperInfo(query);
            // Every key of the returned record becomes a model attribute, so a record key named ID
            // or readonly replaces the value set above.
            model.addAllAttributes(paper);
        }
        return "/platform/file/paperinfoEdit";
    }
    
    
	/**
	 * 分页查询纸质文档信息
	 * @param params 查询参数
	 * @return PageInfo<Map<String, Object>>
	 * @throws PaperInfoException
	 */
    @RequestMapping( value="/querypaperinfos", method =  RequestMethod.POST)
    @ResponseBody
    public PageInfo<Map<String, Object>> queryPaperInfos(@RequestBody Map<String, Object> params) throws PaperInfoException {
    	// The page number and size come from the body, and the whole body map is then passed on as
    	// the query filter.
    	int pageNum = getPageNum(params);
		int pageSize = getPageSize(params);
        return paperinfoService.queryPaperInfos(pageNum,pageSize,params);
    }
    
	/**
	 * 获取纸质文档信息
	 * @param param 查询参数
	 * @return Map<String, Object>
	 * @throws PaperInfoException
	 */
    @RequestMapping(value="/getpaperinfo", method =  RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> getPaperInfo(@RequestBody Map<String, Object> param) throws PaperInfoException {
        return paperinfoService.getPaperInfo(param);
    }
    
	/**
	 * 保存/修改纸质文档信息
	 * @param params 保存参数
	 * @return Map<String, Object>
	 * @throws PaperInfoException
	 */
    @RequestMapping(value="/savepaperinfo", method =  RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> savePaperInfo(@RequestBody Map<String, Object> params) throws PaperInfoException {
    	// A failed token check returns before the service is called, so nothing is written.
    	if(!this.validToken(params)){
    		return this.getFailMap();
    	}
    	int count = paperinfoService.savePaperInfo(params);
		// The params map is echoed as it stands after savePaperInfo returns, so any key the
		// service put into it is included in the response.
		Map<String, Object> result = this.getResultMap(count);
		result.put("model", params);
		return result;
    }
    /**
     * 默认保存纸质文档信息
     * @param params 保存参数
     * @return Map<String, Object>
     * @throws PaperInfoException
     */
    @RequestMapping(value="/createdefaultpaperinfo", method =  RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> createDefaultPaperInfo(@RequestBody Map<String, Object> params) throws PaperInfoException {
    	// Both ZLXDM and YWSJID must be non-empty; if either is missing, the fail map is returned
    	// before the code cache is read.
    	String zlxdm = MapUtils.getString(params, "ZLXDM");
		String ywsjid = MapUtils.getString(params, "YWSJID");
		if(StringUtils.isEmpty(zlxdm) || StringUtils.isEmpty(ywsjid)){
			return this.getFailMap();
		}else{
			//获取纸质公用代码集
			Map<String,Object> queryCnd = new HashMap<String,Object>();
			queryCnd.put("DMJBH", "FILE_PAPER");
			// The FILE_PAPER code set is read from the common-code cache rather than queried
			// directly.
			List<Map<String,Object>> codes =commonCodeService.getCommonCodesFromCache(queryCnd);
			
			int codeSize =0;
			if(CollectionUtils.isNotEmpty(codes)){
				// Only the first code's DM is saved, while codeSize reports the whole set; for a
				// set of 3 codes, DM comes from codes[0] and codeSize is 3.
				Map<String, Object> code = codes.get(0);
				String dm = MapUtils.getString(code, "DM");
				params.put("DM", dm);
				codeSize = codes.size();
				// The default name applies only when ZZWJMC is absent or null; an empty string is
				// kept as sent.
				if(null==params.get("ZZWJMC"))
					params.put("ZZWJMC", "纸质文档");
				int count = paperinfoService.savePaperInfo(params);
				Map<String, Object> result = this.getResultMap(count);
				// ID is read back from params after the save, so it is whatever value params holds
				// under that key at that point.
				result.put("ID",params.get("ID"));
				result.put("codeSize", codeSize);
				return result;
			}else{
				// A null or empty code set throws instead of returning the fail map.
				throw new PaperInfoException("公共代码值中缺少有效的FILE_PAPER代码集配置");
			}
		}
		
    }
    
	/**
	 * 删除纸质文档信息
	 * @param params 删除参数
	 * @return Map<String, Object>
	 * @throws PaperInfoException
	 */
    @RequestMapping(value="/deletepaperinfo",method = RequestMethod.POST)
    @ResponseBody
	public Map<String, Object> deletePaperInfo(@RequestBody Map<String, Object> params) throws PaperInfoException  {
    	// Same token guard as save: a failed check returns the fail map and deletes nothing.
    	if(!this.validToken(params)){
    		return this.getFailMap();
    	}
    	int count = paperinfoService.deletePaperInfo(params);
		return this.getResultMap(count);
    }


}
