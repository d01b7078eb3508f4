/*
 * Loads system records through ISystemService and registers a Druid pool bean definition for each
 * one, named by its "XH" value. When a row has no "SJKQD" driver class, the driver is chosen from
 * "SJKLX". Only bean definitions are registered here; pool instances come from the factory when
 * requested.
 */
package com.fenrito.platform.datamonitor.systemmanage.service.impl;

import com.alibaba.druid.pool.DruidDataSource;
import com.fenrito.platform.common.framext.extension.SpringContextHolder;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.datamonitor.systemmanage.service.IDataSourceManage;
import com.fenrito.platform.datamonitor.systemmanage.service.ISystemService;
import com.fenrito.platform.tenant.model.DataSourceVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class DataSourceManageImpl implements IDataSourceManage {

    @Autowired
    private ISystemService systemService;

    /**
     * Takes the bean factory from SpringContextHolder's context. Any exception, including one from
     * a single bad row, is logged and not passed on, and the rows after it are not registered.
     */
    @Override
    public void generateDataSourceBean() {
        try {
            ApplicationContext context =SpringContextHolder.getApplicationContext();
            DefaultListableBeanFactory factory = (DefaultListableBeanFactory) context.getAutowireCapableBeanFactory();
            generateDataSourceBean(factory);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "多租户数据源初始化异常！", e);
        }
    }

    @Override
    public Map<String, DataSourceVO> generateDataSourceBean(DefaultListableBeanFactory beanFactory) {
        Map<String, Object> dataSource = new HashMap<>();
        // Requests rows with SFYX "1", the value SystemDataSourceInit writes. The dataSourceInit
        // entry only takes effect through the query behind systemService.query.
        dataSource.put("dataSourceInit","dataSourceInit");
        dataSource.put("SFYX","1");
        List<Map<String, Object>> dataSources = systemService.query(dataSource);
        if (CollectionUtils.isNotEmpty(dataSources)){
            for (Map<String,Object> map : dataSources){
                String strDataSourceName = MapUtils.getString(map, "XH");
                // For example, "jdbc/test" gives "sessionFactory4jdbc/test"; here that id is
                // stored only as the "id" attribute of the definition.
                String strSessionFactoryId = "sessionFactory4"+strDataSourceName;
                DataSourceVO dataSourceVO = new DataSourceVO();
                String sjkqd = MapUtils.getString(map, "SJKQD");
                // Example: with SJKQD empty and SJKLX "MYSQL", the driver becomes
                // "com.mysql.jdbc.Driver". Any type other than the four listed leaves the driver
                // as read from the row.
                if(StringUtils.isEmpty(sjkqd)){
                    String sjklx = MapUtils.getString(map, "SJKLX");
                    if("ORACLE".equals(sjklx)){
                        sjkqd = "oracle.jdbc.driver.OracleDriver";
                    }else if("SQLSERVER".equals(sjklx)){
                        sjkqd = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
                    }else if("MYSQL".equals(sjklx)){
                        sjkqd = "com.mysql.jdbc.Driver";
                    }else if("DM".equals(sjklx)){
                        sjkqd = "dm.jdbc.driver.DmDriver";
                    }
                }
                dataSourceVO.setDirverClass(sjkqd);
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
                // 3600000 ms is one hour for both the eviction interval and the minimum idle time.
                dataSourceBDB.addPropertyValue("timeBetweenEvictionRunsMillis", 3600000);
                dataSourceBDB.addPropertyValue("minEvictableIdleTimeMillis", 3600000);
                // Druid retries a failed connection attempt 3 times, and breakAfterAcquireFailure
                // makes it stop after those fail instead of retrying without end.
                dataSourceBDB.addPropertyValue("connectionErrorRetryAttempts", 3);
                dataSourceBDB.addPropertyValue("breakAfterAcquireFailure", true);
                // An empty or duplicate "XH" makes registration fail or replace an existing
                // definition, depending on the factory; a thrown exception ends the loop through
                // the no-argument method's catch.
                beanFactory.registerBeanDefinition(dataSourceVO.getDsName(), dataSourceBDB.getBeanDefinition());
            }
        }
        // Always returns null.
        return null;
    }
}
