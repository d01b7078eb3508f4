/*
 * Declares data-record persistence calls, each taking a parameter map. Records are added singly or
 * in batches, and rows are looked up by one key or several keys, with single-row and list
 * variants.
 */
package com.fenrito.platform.common.component.datarecord.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.annotation.MuitlDataSource;
import com.fenrito.platform.common.base.BaseDAO;
import com.fenrito.platform.common.component.datarecord.model.DataRecordVO;

import java.util.List;
import java.util.Map;

@MuitlDataSource
@AutoLoadDAO
public interface DataRecordDAO extends BaseDAO {

    int addDataRecord(Map<String, Object> map);

    int addDataRecordBatch(Map<String, Object> map);

    /**
     * Returns one row as a column map; getDatasByOneKey is the variant that returns a list of such
     * maps.
     */
    Map<String, Object> getDataByOneKey(Map<String, Object> map);

    List<Map<String, Object>> getDatasByOneKey(Map<String, Object> map);

    /**
     * This is the multi-key counterpart; getDatasByMultipleKey returns every matching row.
     */
    Map<String, Object> getDataByMultipleKey(Map<String, Object> map);

    List<Map<String, Object>> getDatasByMultipleKey(Map<String, Object> map);

    List<DataRecordVO> getDataRecord(Map<String, Object> map);

}
