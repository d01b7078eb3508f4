/*
 * Contract for building data source beans at runtime: one form locates the bean factory itself,
 * and the other works on a given factory and returns a map of DataSourceVO values.
 */
package com.fenrito.platform.datamonitor.systemmanage.service;

import com.fenrito.platform.tenant.model.DataSourceVO;

import java.util.Map;

import org.springframework.beans.factory.support.DefaultListableBeanFactory;

public interface IDataSourceManage {
    void generateDataSourceBean();
    Map<String, DataSourceVO> generateDataSourceBean(DefaultListableBeanFactory beanFactory);
}
