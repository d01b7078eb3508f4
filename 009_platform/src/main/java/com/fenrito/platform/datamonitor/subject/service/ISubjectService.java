/*
 * Declares the subject operations: paged subject lookup, batch save and delete that return int
 * counts, and monitor-object lookups grouped into maps. It also covers replacing a subject's
 * monitor objects and per-subject totals. Every method takes a loosely typed map and may throw
 * SubjectException.
 */
package com.fenrito.platform.datamonitor.subject.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.datamonitor.subject.exception.SubjectException;

import java.util.List;
import java.util.Map;

public interface ISubjectService {

    PageInfo<Map<String, Object>> findSubject(Map<String, Object> param, int pageNum, int pageSize) throws SubjectException;

    int saveSubjectBatch(Map<String, Object> requestBody) throws SubjectException;

    int deleteSubjectBatch(Map<String, Object> requestBody) throws SubjectException;

    Map<String, List<Map<String, Object>>> findMonitoredObjGroupBySystem(Map<String, Object> param) throws SubjectException;

    Map<String, List<Map<String, Object>>> findNonMonitoringObjGroupBySystem(Map<String, Object> param) throws SubjectException;

    int saveMonitorObjBatch(Map<String, Object> requestBody) throws SubjectException;

    List<Map<String, Object>> findSubjectTotal(Map<String, Object> param) throws SubjectException;

    /**
     * Unlike the two BySystem lookups, this one groups rows by ZTXH.
     */
    Map<String, List<Map<String, Object>>> findMonitoredObjGroupBySubject(Map<String, Object> param) throws SubjectException;

}
