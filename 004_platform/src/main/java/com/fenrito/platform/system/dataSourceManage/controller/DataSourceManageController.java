/*
 * Handles one request that has data sources registered as Spring beans through IDataSourceManage,
 * then hands the root web application context to DynamicLoadDaoMapper so its DAO mappings are
 * refreshed; the two calls run in that order on each request.
 */
package com.fenrito.platform.system.dataSourceManage.controller;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.framext.mybatits.DynamicLoadDaoMapper;
import com.fenrito.platform.datamonitor.systemmanage.service.IDataSourceManage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 数据源管理请求处理类
 *
 */
@Controller
@RequestMapping("/platform/system/dataSourceManage/systemcontroller")
public class DataSourceManageController extends BaseController {
	
	@Autowired
	IDataSourceManage dataSourceManage;
    
	@Autowired
	DynamicLoadDaoMapper dynamicLoadDaoMapper;
	
	/**
	 * 动态加载数据源并刷新DAO映射
	 * 
	 * @return null
	 */
	@RequestMapping("/systemmanage")
	public String systemPage() {
		// ContextLoader returns the root web application context tied to the current class loader,
		// or null if none was started.
		WebApplicationContext webApplicationContext = ContextLoader.getCurrentWebApplicationContext();
		//动态加载数据源为spring容器
		dataSourceManage.generateDataSourceBean();
		//更新容器至webApplicationContext中
		
		dynamicLoadDaoMapper.setApplicationContext(webApplicationContext);
		
		return null;
	}

}
