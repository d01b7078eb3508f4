/*
 * Implements the subject service on top of SubjectDAO, using request maps both as query filters
 * and as carriers of new rows. Saves stamp each new row with an XH from Toolkit.getID() and call
 * createBaseInfo before writing. Deleting subjects, or replacing a subject's monitor objects, also
 * removes that subject's rows through deleteMonitorObjBySubjectBatch. The lookup methods group DAO
 * rows into maps keyed by system or by ZTXH. Each method catches any exception, logs it with its
 * arguments, and rethrows it as a SubjectException with the original as cause.
 */
package com.fenrito.platform.datamonitor.subject.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.datamonitor.subject.dao.SubjectDAO;
import com.fenrito.platform.datamonitor.subject.exception.SubjectException;
import com.fenrito.platform.datamonitor.subject.service.ISubjectService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SubjectServiceImpl extends BaseService implements ISubjectService {

    @Autowired
    private SubjectDAO subjectDAO;

    @Override
    public PageInfo<Map<String, Object>> findSubject(Map<String, Object> param, int pageNum, int pageSize) throws SubjectException {
        try {
            // startPage is called first, and only fillLike runs between it and the DAO query whose
            // rows are wrapped below.
            DataHelper.startPage(pageNum, pageSize);
            // fillLike gets the caller's map itself, so any change it makes to ZTMC is visible to
            // the caller and to the error log below.
            SQLUtils.fillLike(param, "ZTMC");
            return new PlatformPageInfo(subjectDAO.findSubject(param), "yyyy-MM-dd HH:mm");
        } catch (Exception e) {
            LoggerUtil.error(SubjectServiceImpl.class, "查询主题(分页)异常，参数param : {}, pageNum : {}, pageSize : {}, 异常信息： {}", param, pageNum, pageSize, e);
            throw new SubjectException("查询主题(分页)异常，参数param : " + param + ", pageNum : " + pageNum + ", pageSize : " + pageSize, e);
        }
    }

    @Override
    public int saveSubjectBatch(Map<String, Object> param) throws SubjectException {
        try {
            // count adds what batchInsert reports for adds to each updateSubject result, and it
            // stays 0 when both lists are missing or empty. For example, an insert reporting 2
            // plus two updates returning 1 each gives 4.
            int count = 0;
            // This cast is unchecked: a value that is not a List fails with ClassCastException,
            // which the catch below wraps in SubjectException.
            List<Map<String, Object>> addSubjects = (List<Map<String, Object>>) param.get("addSubjects");
            if (CollectionUtils.isNotEmpty(addSubjects)) {
                // For adds, createBaseInfo is applied once to the outer param, whereas each update
                // map gets its own call below.
                this.createBaseInfo(param);
                for (Map<String, Object> subject : addSubjects) {
                    // Ids are assigned before batchInsert so the inserted rows carry them; this
                    // also changes the caller's maps.
                    subject.put("XH", Toolkit.getID());
                }
                // batchInsert receives the whole param and the key addSubjects, with the DAO
                // method as its insert step.
                count += Toolkit.batchInsert(param, "addSubjects", subjectDAO::addSubjectBatch);
            }
            List<Map<String, Object>> updateSubjects = (List<Map<String, Object>>) param.get("updateSubjects");
            if (CollectionUtils.isNotEmpty(updateSubjects)) {
                for (Map<String, Object> subject : updateSubjects) {
                    // createBaseInfo runs on each map because each is passed to updateSubject on
                    // its own.
                    this.createBaseInfo(subject);
                    count += subjectDAO.updateSubject(subject);
                }
            }
            return count;
        } catch (Exception e) {
            LoggerUtil.error(SubjectServiceImpl.class, "批量保存主题异常，参数param : {}, 异常信息： {}", param, e);
            throw new SubjectException("批量保存主题异常，参数param : " + param, e);
        }
    }

    @Override
    public int deleteSubjectBatch(Map<String, Object> param) throws SubjectException {
        try {
            List<String> subjectXhs = (List<String>) param.get("subjectXhs");
            // Both deletes use the same id list, but the returned count covers only the subject
            // rows, not the monitor-object rows removed next.
            int count = subjectDAO.deleteSubjectBatch(subjectXhs);
            subjectDAO.deleteMonitorObjBySubjectBatch(subjectXhs);
            return count;
        } catch (Exception e) {
            LoggerUtil.error(SubjectServiceImpl.class, "批量删除主题及其监控对象异常，参数param : {}, 异常信息： {}", param, e);
            throw new SubjectException("批量删除主题及其监控对象异常，参数param : " + param, e);
        }
    }

    @Override
    public Map<String, List<Map<String, Object>>> findMonitoredObjGroupBySystem(Map<String, Object> param) throws SubjectException {
        try {
            List<Map<String, Object>> monitoredObjs = subjectDAO.findMonitoredObj(param);
            // Rows are grouped by XTXH, an underscore, then XTMC, so XTXH "7" and XTMC "A" give
            // the key "7_A". groupingBy keeps each group's rows in query order even on a parallel
            // stream, but the map's key order is not guaranteed.
            return monitoredObjs.parallelStream().collect(Collectors.groupingBy(item -> MapUtils.getString(item, "XTXH") + "_" + MapUtils.getString(item, "XTMC")));
        } catch (Exception e) {
            LoggerUtil.error(SubjectServiceImpl.class, "查询主题包含的监控对象, 并按系统分组异常，参数param : {}, 异常信息： {}", param, e);
            throw new SubjectException("查询主题包含的监控对象, 并按系统分组异常，参数param : " + param, e);
        }
    }

    @Override
    public Map<String, List<Map<String, Object>>> findNonMonitoringObjGroupBySystem(Map<String, Object> param) throws SubjectException {
        try {
            List<Map<String, Object>> nonMonitoringObjs = subjectDAO.findNonMonitoringObj(param);
            // This uses the same grouping key as findMonitoredObjGroupBySystem, applied to the
            // rows from findNonMonitoringObj.
            return nonMonitoringObjs.parallelStream().collect(Collectors.groupingBy(item -> MapUtils.getString(item, "XTXH") + "_" + MapUtils.getString(item, "XTMC")));
        } catch (Exception e) {
            LoggerUtil.error(SubjectServiceImpl.class, "查询主题未包含的监控对象, 并按系统分组异常，参数param : {}, 异常信息： {}", param, e);
            throw new SubjectException("查询主题未包含的监控对象, 并按系统分组异常，参数param : " + param, e);
        }
    }

    @Override
    public int saveMonitorObjBatch(Map<String, Object> param) throws SubjectException {
        try {
            // The single ZTXH is wrapped in a one-element list below so the batch delete can be
            // reused.
            String ztxh = MapUtils.getString(param, "ZTXH");
            // The subject's existing rows are deleted first. An empty or missing list
            // therefore clears them and inserts nothing.
            subjectDAO.deleteMonitorObjBySubjectBatch(Arrays.asList(ztxh));
            List<Map<String, Object>> subjectMonitorObjs = (List<Map<String, Object>>) param.get("subjectMonitorObjs");
            if(CollectionUtils.isNotEmpty(subjectMonitorObjs)) {
                for (Map<String, Object> monitorObj : subjectMonitorObjs) {
                    // Each object gets a fresh XH, so rows re-inserted after the delete carry new
                    // ids rather than their old ones.
                    monitorObj.put("XH", Toolkit.getID());
                }
                // createBaseInfo and addMonitorObjBatch both take the outer param, which holds
                // ZTXH and subjectMonitorObjs, rather than each object.
                this.createBaseInfo(param);
                subjectDAO.addMonitorObjBatch(param);
            }
            // The method returns 1 on success whatever number of objects was saved, including
            // none.
            return 1;
        } catch (Exception e) {
            LoggerUtil.error(SubjectServiceImpl.class, "批量保存主题的监控对象异常，参数param : {}, 异常信息： {}", param, e);
            throw new SubjectException("批量保存主题的监控对象异常，参数param : " + param, e);
        }
    }

    @Override
    public List<Map<String, Object>> findSubjectTotal(Map<String, Object> param) throws SubjectException {
        try {
            // The DAO rows are passed through unchanged.
            return subjectDAO.findSubjectTotal(param);
        } catch (Exception e) {
            LoggerUtil.error(SubjectServiceImpl.class, "统计每个主题的数据总量异常，参数param : {}, 异常信息： {}", param, e);
            throw new SubjectException("统计每个主题的数据总量异常，参数param : " + param, e);
        }
    }

    @Override
    public Map<String, List<Map<String, Object>>> findMonitoredObjGroupBySubject(Map<String, Object> param) throws SubjectException {
        try {
            List<Map<String, Object>> monitoredObjs = subjectDAO.findMonitoredObj(param);
            // Rows are grouped by ZTXH only, so rows from different systems under one subject
            // share a list.
            return monitoredObjs.parallelStream().collect(Collectors.groupingBy(item -> MapUtils.getString(item, "ZTXH")));
        } catch (Exception e) {
            LoggerUtil.error(SubjectServiceImpl.class, "查询主题包含的监控对象异常，参数param : {}, 异常信息： {}", param, e);
            throw new SubjectException("查询主题包含的监控对象异常，参数param : " + param, e);
        }
    }

}
