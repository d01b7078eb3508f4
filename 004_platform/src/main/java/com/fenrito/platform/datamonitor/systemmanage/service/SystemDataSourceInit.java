/*
 * On startup refresh of the root context, finds session factory beans whose names contain
 * "sessionFactory4jdbc/" and strips that prefix to get each data source bean name. For each name
 * it reads the Druid pool's URL and user, then inserts or updates a system record through
 * SystemDAO, so the database mirrors the data sources configured in the running application.
 */
package com.fenrito.platform.datamonitor.systemmanage.service;

import com.alibaba.druid.pool.DruidAbstractDataSourceMBean;
import com.github.pagehelper.Dialect;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.datamonitor.systemmanage.dao.SystemDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

@Component
public class SystemDataSourceInit implements ApplicationListener<ContextRefreshedEvent> {

    @Autowired
    private SystemDAO systemDAO;


    @Override
    public void onApplicationEvent(ContextRefreshedEvent contextRefreshedEvent) {
        // Child contexts also publish refresh events; checking for no parent limits the scan to
        // the root context, so it runs once per root refresh.
        if(contextRefreshedEvent.getApplicationContext().getParent() == null){
            try{
                String[] names = contextRefreshedEvent.getApplicationContext().getBeanDefinitionNames();
                List<String> dataSourceList = new ArrayList<>();
                for(String name : names){
                    if(name.contains("sessionFactory4jdbc/")){
                        // Cuts off the prefix length from the start, e.g.
                        // "sessionFactory4jdbc/test" becomes "jdbc/test", the data source bean
                        // name.
                        String dataSourceName = name.substring("sessionFactory4".length(),name.length());
                        dataSourceList.add(dataSourceName);
                    }
                }
                if(CollectionUtils.isNotEmpty(dataSourceList)){
                    for(String dataSource : dataSourceList){
                        addSystemConfig(dataSource,contextRefreshedEvent.getApplicationContext());
                    }
                }
            }catch (Exception e){
                // The try encloses the whole loop, so one failing data source stops those after
                // it; the error is logged and startup continues.
                LoggerUtil.error(this.getClass(),"动当前配置系统数据源初始化异常",e);
            }
        }
    }

    /**
     * 保存数据源信息
     * @param realDataSourceName
     */
    private void addSystemConfig(String realDataSourceName,ApplicationContext context) {
        Map<String, Object> condition = new HashMap<>();
        // Names from onApplicationEvent always start with "jdbc/", so this fallback to
        // "jdbc/default" only matters for other callers.
        if(StringUtils.isEmpty(realDataSourceName)){
            realDataSourceName = "jdbc/default";
        }
        condition.put("XH",realDataSourceName);
        // The lookup runs before the row is built; whether it finds anything decides insert versus
        // update below.
        List<Map<String,Object>> results = systemDAO.query(condition);
        DruidAbstractDataSourceMBean databaseConfig = null;
        // If the named bean is not a Druid pool, the cast throws and the exception goes to
        // onApplicationEvent's catch.
        databaseConfig = (DruidAbstractDataSourceMBean) context.getBean(realDataSourceName);
        Map<String, Object> system = new HashMap<String, Object>();
        system.put("XTMC","当前系统"+ realDataSourceName);
        system.put("XH",realDataSourceName);
        system.put("SJKYHM",databaseConfig.getUsername());
        system.put("SJKMM", realDataSourceName);
        system.put("URI",databaseConfig.getUrl());
        system.put("SFYX", "1");
        // The database type comes from the JDBC URL and is upper-cased to match values such as
        // "ORACLE" and "MYSQL", which DataSourceManageImpl compares against when SJKQD is empty.
        String strDBType = Dialect.fromJdbcUrl(databaseConfig.getUrl());
        system.put("SJKLX", strDBType.toUpperCase());
        system.put("CJSJ", new Date());
        system.put("CJR", "系统平台");
        system.put("XGSJ", new Date());
        system.put("XGR", "系统平台");
        // The update receives the same map, including the creation time and creator fields.
        if(CollectionUtils.isEmpty(results)){
            systemDAO.addSystem(system);
        }else{
            systemDAO.updateSystem(system);
        }
    }
}
