/*
 * Registers one hard-coded data source at runtime. It first adds a Druid pool bean definition
 * named by the map's "XH" value, then hands RegisterSessionFactoryBean a config that points at
 * that bean name. The registration order matters: the data source bean must exist under that name
 * before the session factory config refers to it. Session factory ids follow the "sessionFactory4"
 * + name pattern that SystemDataSourceInit scans for at startup.
 */
package com.fenrito.platform.datamonitor.systemmanage.service;

import com.alibaba.druid.pool.DruidDataSource;
import com.fenrito.platform.common.framext.mybatits.RegisterSessionFactoryBean;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.tenant.model.DataSourceVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 多租户数据源初始化
 */
@Component
public class DataSourceManageTest {

    /**
     * Gets the bean factory from the current web application context. A null context or a factory
     * that is not a DefaultListableBeanFactory raises an exception here, which is logged and
     * swallowed rather than passed to the caller.
     */
    public void generateDataSourceBean() {
        try {
            WebApplicationContext context = ContextLoader.getCurrentWebApplicationContext();
            DefaultListableBeanFactory factory = (DefaultListableBeanFactory) context.getAutowireCapableBeanFactory();
            generateDataSourceBean(factory);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "多租户数据源初始化异常！", e);
        }
    }

    public Map<String, DataSourceVO> generateDataSourceBean(DefaultListableBeanFactory beanFactory) {
        List<Map<String, Object>> dataSources = new ArrayList<>();
        Map<String,Object> dataSource=new HashMap<>();
        dataSource.put("SJKQD","oracle.jdbc.driver.OracleDriver");
        dataSource.put("XH","jdbc/test");
        dataSource.put("SJKMM","YOUR_DB_PASSWORD");
        dataSource.put("SJKYHM","DTBD");
        dataSource.put("URI","jdbc:oracle:thin:@192.168.3.116:1521:ORCL");
        dataSources.add(dataSource);
        // The id is computed once from the single map before the loop, so every iteration uses the
        // same id; "jdbc/test" gives "sessionFactory4jdbc/test", which matches
        // SystemDataSourceInit's "sessionFactory4jdbc/" filter.
        String strDataSourceName = MapUtils.getString(dataSource, "XH");
        String strSessionFactoryId = "sessionFactory4"+strDataSourceName;
        if (CollectionUtils.isNotEmpty(dataSources)){
            for (Map<String,Object> map : dataSources){
                DataSourceVO dataSourceVO = new DataSourceVO();
                dataSourceVO.setDirverClass(MapUtils.getString(map, "SJKQD"));
                dataSourceVO.setDsName(MapUtils.getString(map,"XH"));
                dataSourceVO.setPassword(MapUtils.getString(map, "SJKMM"));
                dataSourceVO.setUrl(MapUtils.getString(map,"URI"));
                dataSourceVO.setUsername(MapUtils.getString(map,"SJKYHM"));
                BeanDefinitionBuilder dataSourceBDB = BeanDefinitionBuilder.rootBeanDefinition(DruidDataSource.class);
                dataSourceBDB.getBeanDefinition().setAttribute("id", strSessionFactoryId);
                dataSourceBDB.addPropertyValue("driverClassName", dataSourceVO.getDirverClass());
                dataSourceBDB.addPropertyValue("url", dataSourceVO.getUrl());
                dataSourceBDB.addPropertyValue("username", dataSourceVO.getUsername());
                dataSourceBDB.addPropertyValue("password", dataSourceVO.getPassword());
                // 3600000 ms is one hour, both between eviction runs and as the minimum idle time
                // before a connection can be evicted.
                dataSourceBDB.addPropertyValue("timeBetweenEvictionRunsMillis", 3600000);
                dataSourceBDB.addPropertyValue("minEvictableIdleTimeMillis", 3600000);
                // The bean is named by "XH". If that name is already registered, the factory
                // replaces or rejects the definition depending on its override setting.
                beanFactory.registerBeanDefinition(dataSourceVO.getDsName(), dataSourceBDB.getBeanDefinition());
                Map<String,String> config=new HashMap<>();
                config.put("beanId", strSessionFactoryId);
                config.put("dataSource", MapUtils.getString(map,"XH"));
                // This runs after the data source definition is registered, so the "dataSource"
                // name in the config already resolves to a bean definition in the same factory.
                new RegisterSessionFactoryBean(config,beanFactory).register();
            }
        }
        // Always returns null, so callers get no map of the data sources built.
        return null;
    }
}
