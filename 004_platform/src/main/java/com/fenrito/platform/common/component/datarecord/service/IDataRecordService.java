/*
 * Declares how data records are written and read. Records can be added singly or in batches,
 * either from a map or from a typed object with an OperationType and a session id. Records are
 * queried by map or by three strings, and dataDiff returns rows as lists.
 */
package com.fenrito.platform.common.component.datarecord.service;

import com.fenrito.platform.common.component.datarecord.model.DataRecordVO;
import com.fenrito.platform.common.component.datarecord.model.OperationType;

import java.util.List;
import java.util.Map;

public interface IDataRecordService {
    int addDataRecord(Map<String, Object> map);

    <T> int addDataRecord(String ssmk, String zjm, OperationType operationType, String sessionid, T t);

    /**
     * Unlike the generic overload, this map-based form takes no sessionid.
     */
    int addDataRecord(String ssmk, String zjm, OperationType operationType, Map<String, Object> map);

    <T> int addDataRecordBatch(String ssmk, String zjm, OperationType operationType, String sessionid, List<T> list);

    /**
     * This is the batch form of the map overload, taking one map per record and no sessionid.
     */
    int addDataRecordBatch(String ssmk, String zjm, OperationType operationType, List<Map<String, Object>> list);

    List<DataRecordVO> getDataRecord(String serInfo, String startDate, String stopDate);

    List<DataRecordVO> getDataRecord(Map<String, Object> map);

    /**
     * This backs the controller's /datadiff endpoint, receiving its request-body map unchanged.
     */
    List<List<Object>> dataDiff(Map<String, Object> map);
}
