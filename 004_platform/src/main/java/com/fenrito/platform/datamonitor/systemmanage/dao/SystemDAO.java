/*
 * Declares map-based persistence operations for system records and is marked for automatic DAO
 * loading. Callers pass filter or field maps keyed by column-style names and get rows back as
 * maps.
 */
package com.fenrito.platform.datamonitor.systemmanage.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

@AutoLoadDAO
public interface SystemDAO extends BaseDAO{

    public int addSystem(Map<String, Object> map);

    int updateSystem(Map<String, Object> map);

    /**
     * SystemDataSourceInit passes only an "XH" entry and treats an empty result as meaning that no
     * record exists yet.
     */
    List<Map<String, Object>> query(Map<String, Object> map);

    List<Map<String, Object>> query4Page(Map<String, Object> map);

    /**
     * 查询列表中包含查询的表名的系统
     */
    public List<Map<String,Object>> findSystemTotal(Map<String, Object> map);

    public int updateZtBySystem(Map<String, Object> map);

    public List<String> getInvalidDataSources();

}
