/*
 * Opens connections from a DataSource bean in the Spring context that SpringContextHolder holds. A
 * given name must match a bean name exactly after trimming. A blank name falls back to the bean
 * jdbc/default if it exists, and otherwise to a lookup by type.
 */
package com.fenrito.dynamicservice.datasource.provider.impl;

import com.fenrito.dynamicservice.datasource.provider.AbstractConnectionProvider;
import com.fenrito.dynamicservice.exceptions.ServiceManagerException;
import com.fenrito.platform.common.framext.extension.SpringContextHolder;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.ApplicationContext;

/**
 * 从 Spring 容器取数据源的连接提供者：数据源名称为 Spring 中 DataSource Bean 的名称（如 jdbc/default），
 * 名称为空时取默认数据源 jdbc/default，容器中没有该名称时取唯一的 DataSource
 */
public class SpringDataSourceProvider extends AbstractConnectionProvider {

	private static final String DEFAULT_BEAN_NAME = "jdbc/default";

	@Override
	public Connection getConnection(String dataSourceName) throws SQLException {
		ApplicationContext context = SpringContextHolder.getApplicationContext();
		if (null == context) {
			throw new ServiceManagerException("Spring容器未启动，无法获取数据源");
		}
		DataSource dataSource;
		if (StringUtils.isNotBlank(dataSourceName)) {
			dataSource = context.getBean(dataSourceName.trim(), DataSource.class);
		} else if (context.containsBean(DEFAULT_BEAN_NAME)) {
			dataSource = context.getBean(DEFAULT_BEAN_NAME, DataSource.class);
		} else {
			// The lookup by type fails in Spring when the context holds no DataSource, or more
			// than one with none marked primary.
			dataSource = context.getBean(DataSource.class);
		}
		return dataSource.getConnection();
	}
}
