/*
 * Declares data access for subjects and the monitor objects attached to them. Write methods return
 * ints and queries return rows as maps.
 */
package com.fenrito.platform.datamonitor.subject.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

@AutoLoadDAO
public interface SubjectDAO extends BaseDAO {

    int addSubjectBatch(Map<String, Object> subjectBatchMap);

    int updateSubject(Map<String, Object> updateSubjectMap);

    /**
     * Both this method and deleteMonitorObjBySubjectBatch take a list of subject ids, so the
     * service can pass one list to each.
     */
    int deleteSubjectBatch(List<String> subjectXhs);

    List<Map<String, Object>> findSubject(Map<String, Object> param);

    int addMonitorObjBatch(Map<String, Object> subjectMonitorObjBatchMap);

    int deleteMonitorObjBySubjectBatch(List<String> subjectXhs);

    List<Map<String, Object>> findMonitoredObj(Map<String, Object> param);

    List<Map<String, Object>> findNonMonitoringObj(Map<String, Object> param);

    List<Map<String, Object>> findSubjectTotal(Map<String, Object> param);

}
