/*
 * MyBatis mapper that lists the tables of a database missing a named column and adds that column
 * to a table.
 */
package com.fenrito.platform.common.component.commoncolumns.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 
 * CommonColumnDAO
 * 
 * @description 表结构公共字段修复
 */
@AutoLoadDAO
public interface CommonColumnDAO extends BaseDAO
{

    List<String> queryTablesByHaveNoField(@Param("fieldName") String fieldName, @Param("databaseName") String databaseName);

    void addColumn(@Param("tableName") String tableName, @Param("fieldName") String fieldName);

    /**
     * The service uses this for the two time columns and addColumn for the other two.
     */
    void addDateColumn(@Param("tableName") String tableName, @Param("fieldName") String fieldName);

}
