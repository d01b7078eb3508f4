/*
 * Base listener that runs init once per listener key when the Spring context is refreshed. In
 * single-tenant mode init runs once. Otherwise it switches the dynamic data source, then sets each
 * tenant as current and runs init for that tenant. batchHandle defaults to calling handle for each
 * message.
 */
package com.fenrito.platform.common.notice.service.impl;

import com.fenrito.platform.common.notice.service.INoticeListener;
import com.fenrito.platform.common.utils.BaseToolkit;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.tenant.model.TenantVO;
import com.fenrito.platform.tenant.service.IMultilTenancyDataSourceTool;
import com.fenrito.platform.tenant.service.ITenantService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public abstract class AbstractNoticeListener <E> implements ApplicationListener<ContextRefreshedEvent>,INoticeListener<E>{

    /**
     * Static, so it is shared by every subclass. Keyed by getKey, it keeps repeated
     * ContextRefreshedEvents from running init again for a key already loaded.
     */
    private static Map<String,String> loadFlag=new LinkedHashMap<String,String>();
	
	@Autowired(required=false)
	private ITenantService tenantService;
	
	@Autowired(required=false)
	IMultilTenancyDataSourceTool multilTenancyDataSourceTool;
	
	@Override
	public void onApplicationEvent(ContextRefreshedEvent ev) {
        String key = getKey();
        if(loadFlag.containsKey(key)){
        	//nothing to do;
        }else{
            //单租户处理逻辑
            if(1 == BaseToolkit.getTenantType()){
            	init();
            }
            //多租户处理逻辑--为每个租户分别跑一次初始化方法
            else{
                try
                {
                    multilTenancyDataSourceTool.setDynamicDataSource();
                }
                catch (Exception e)
                {
                    // A data source failure is only logged, and the per-tenant loop still runs.
                    LoggerUtil.error(this.getClass(),"租户数据源设置异常！");
                }
                List<TenantVO> tenantList = tenantService.getAllTenant();
                for(TenantVO tenant:tenantList){
                    // The current tenant is set before each init so that init's work applies to
                    // that tenant.
                    tenantService.setCurrentTenant(tenant.getTenantId());
                    init();
                }
            }
            // The result of init is not checked, so the key is marked loaded even when init
            // returns false.
            loadFlag.put(key, key);
        }
	}
	
	@Override
	public void batchHandle(String type, List<E> messageLst){
	    for(E model : messageLst){
	        handle(type, model);
	    }
	}

}
