/*
 * Spring MVC controller for the menu-access audit page: /list returns the page view, and
 * /queryrecords takes a JSON body, reads paging from it and hands it to IMenuAccessRecordService.
 */
package com.fenrito.platform.securityaudit.menu.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.securityaudit.menu.exception.MenuAccessRecordException;
import com.fenrito.platform.securityaudit.menu.service.IMenuAccessRecordService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 菜单访问日志控制器
 */
@Controller
@RequestMapping("/platform/system/securityaudit/menu/menuaccessrecordcontroller")
public class MenuAccessRecordController extends BaseController {

    @Autowired
    private IMenuAccessRecordService menuAccessRecordService;
    
    
    /**
     * 菜单访问日志首页
     * @return 首页名称
     * @throws MenuAccessRecordException
     */
	@RequestMapping("/list")
    public String listPage(ModelMap model) throws MenuAccessRecordException {
        // setToken is called on each visit to the page, before the view name is returned.
        setToken();        
        return "/platform/securityaudit/menu/menuaccessrecord";
    }
	
	/**
     * 分页查询
     * @param params 查询参数
     * @return 记录集
     * @throws MenuAccessRecordException
     */
    @RequestMapping(value = "/queryrecords", method = RequestMethod.POST)
    @ResponseBody
    public PageInfo<Map<String, Object>> queryRecords( @RequestBody Map<String,Object> params) throws MenuAccessRecordException {
    	 // Page number and size are read from the same body map by BaseController helpers; the
    	 // whole map, paging keys included, then goes to the service, which rewrites its BEGINDATE
    	 // and ENDDATE entries in place.
    	 int pageNum = getPageNum(params);
         int pageSize = getPageSize(params);
         return menuAccessRecordService.queryRecords(pageNum, pageSize, params);
    }
}
