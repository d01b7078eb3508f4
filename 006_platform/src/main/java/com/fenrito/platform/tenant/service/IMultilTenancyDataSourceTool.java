package com.fenrito.platform.tenant.service;

import java.util.Map;

import org.springframework.beans.factory.support.DefaultListableBeanFactory;

/**
 * 多租户数据源的集成工具
 */
public interface IMultilTenancyDataSourceTool {

    /**
     * 生成数据源Bean
     */
    void generateDataSourceBean(DefaultListableBeanFactory beanFactory);

    /**
     * 设置动态数据源
     */
    void setDynamicDataSource();

    /**
     * 对数据源Bean进行处理
     * @param defaultDataSource 默认的客户端数据库连接配置对象或字符串KV对
     * @return Map<String, String> 返回分析处理后的Map对象
     */
    Map<String,String> dataSourceHandle(Map<String,String> defaultDataSource);
}
