/*
 * Service contract for system records: saving, plain and paged queries, connection testing, table
 * listing, grouping by database type, existence checks and listing data sources, all exchanged as
 * maps.
 */
package com.fenrito.platform.datamonitor.systemmanage.service;

import com.github.pagehelper.PageInfo;

import java.util.List;
import java.util.Map;

public interface ISystemService {

    public String saveSystem(Map<String, Object> map);

    PageInfo<Map<String, Object>> query4Page(Map<String, Object> map, Integer pageSize, Integer pageNum);

    /**
     * DataSourceManageImpl calls this with SFYX "1" and a dataSourceInit entry, and it reads XH,
     * SJKQD, SJKLX, SJKMM, URI and SJKYHM from each returned row.
     */
    List<Map<String, Object>> query(Map<String,Object> queryMap);

    Boolean connTest(Map<String, Object> map);

    List<Map<String, Object>> getAllTables(Map<String, Object> queryMap);

    /**
     * 查询列表中包含查询的表名的系统
     */
    Map<String,List<Map<String, Object>>> findSystemTotalGroupByType(Map<String, Object> map);

    /**
     * 根据不同数据库类型，分组表名
     * */
    Map<String,List<Map<String, Object>>> findSystemGroupByType(Map<String, Object> map);

    /*
     * 查找某个类型的通道在数据库中是否存在
     * */
    boolean isExsit(Map<String, Object> chue);

    /**
     * 获取有效的数据源
     */
    List<String> getDataSources();
}
