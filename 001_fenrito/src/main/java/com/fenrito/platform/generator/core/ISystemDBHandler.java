package com.fenrito.platform.generator.core;

import java.util.List;
import java.util.Map;

/**
 * Database-specific access to table metadata and DDL. The implementations here open one connection
 * per call from the JNDI name that is set.
 */
public interface ISystemDBHandler {

    String getJndi();

    void setJndi(String jndi);

    /**
     * @see 获取表主键信息
     * @param owner	拥有者
     * @param tableName	表名
     * @return
     */
    List<String> getPrimaryKey(String owner, String tableName);

    /**
     * @see 获取表和字段的注释信息
     * @param tableName	表名
     * @return
     */
    Map<String, String> getTableComments(String tableName);

    /**
     * @see 获取表和字段的注释信息
     * @param tableName	表名
     * @param jndi	数据库连接jndi
     * @return
     */
    Map<String, String> getTableComments(String tableName, String jndi);

    /**
     * @see 获取所有的表
     * @return
     */
    List<String> getAllTables();

    /**
     * @see 获取所有当前用户的表
     * @return
     */
    List<String> getUserTables();

    /**
     * @see 创建表
     * @param table	表名
     * @param primaryKey
     */
    void createTable(String table, String... primaryKey);

    /**
     * @see 添加字段
     * @param column	字段名
     * @param type	字段类型
     */
    void addColumn(String table, String column, Integer type);

}
