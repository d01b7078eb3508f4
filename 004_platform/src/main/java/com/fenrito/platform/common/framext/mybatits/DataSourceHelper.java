/*
 * Looks up data source beans by name, using "jdbc/default" when the name is empty, and hands out
 * JDBC connections through Spring's DataSourceUtils, so a connection already bound to the current
 * Spring-managed transaction is reused instead of a new one being opened.
 */
package com.fenrito.platform.common.framext.mybatits;

import com.alibaba.druid.pool.DruidDataSource;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class DataSourceHelper {

    public static Connection getConnection() throws SQLException {
        return DataSourceUtils.getConnection(getDataSource());
    }
    
    public static Connection getConnection(String dataSourceName) throws SQLException {
        if(StringUtils.isEmpty(dataSourceName))
            dataSourceName = "jdbc/default";
        // The cast throws ClassCastException if the bean found under that name is not a
        // DataSource.
        DataSource dataSource = (DataSource) Toolkit.getSpringBean(dataSourceName);
        return DataSourceUtils.getConnection(dataSource);
    }
    
    public static DataSource getDataSource() {
        return (DataSource) Toolkit.getSpringBean("jdbc/default");
    }

    /**
     * 根据jdbcname获取druidDataSource
     * @param dataSourceName 数据源名称，为空时使用jdbc/default
     */
    public static DruidDataSource getDruidDataSource(String dataSourceName){
        if(StringUtils.isEmpty(dataSourceName))
            dataSourceName = "jdbc/default";
        // This needs a running web application context; without one the context is null and the
        // next line throws NullPointerException.
        WebApplicationContext context = ContextLoader.getCurrentWebApplicationContext();
        // A bean under that name that is not a DruidDataSource makes this typed lookup throw
        // BeanNotOfRequiredTypeException.
        return context.getBean(dataSourceName,DruidDataSource.class);
    }
}
