/*
 * Declares the reads, counts and writes for one workflow definition and the records attached to
 * it. Most queries take a single String id and return that record set as rows of maps. The others
 * take a parameter map, two Strings or a date range.
 */
package com.fenrito.platform.workflow.definition.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.Date;
import java.util.List;
import java.util.Map;

@AutoLoadDAO
public interface WorkflowDefineDAO  extends BaseDAO {
	
	List<Map<String, Object>> queryWorkflowDefineList(Map<String,Object> map);
	
	/**
	 * Returns void, so success shows only as the absence of an exception, and no generated key
	 * comes back through the return value.
	 */
	void insert(Map<String,Object> workflow);

    List<Map<String, Object>> queryYWLCDYEntity(String id);

    List<Map<String, Object>> queryLCJTCXEntity(String id);

    List<Map<String, Object>> queryYWLCJTCXDYEntity(String id);

    List<Map<String, Object>> queryTZCLEntity(String id);

    List<Map<String, Object>> querySCRIPTEntity(Map<String, Object> map);

    List<Map<String, Object>> queryCLRDYEntity(String id);

    List<Map<String, Object>> queryLCBZDYLCBHEntity(String id);

    List<Map<String, Object>> queryLCBLDYLCDYBHEntity(String id);

    List<Map<String, Object>> querySCQXDYEntity(String id);

    List<Map<String, Object>> queryQDQXEntity(String id);

    List<Map<String, Object>> queryQDRDYEntity(String id);

    List<Map<String, Object>> queryLCQDREntity(String id);

    List<Map<String, Object>> queryFJDYEntity(String id);

    List<Map<String, Object>> queryLCDYDZEntity(String id);

    List<Map<String, Object>> queryBZDYDZEntity(String id);

    List<Map<String, Object>> queryBZYFBZGXEntity(String id);

    List<Map<String, Object>> queryBZZLCDYEntity(String id);

    List<Map<String, Object>> queryBZZDYXXEntity(String id);

    List<Map<String, Object>> queryLCSTZBEntity(String id);

    List<Map<String, Object>> queryWorkStepGxByBh(Map<String, Object> queryMap);

    /**
     * Both counts take one bh and return a primitive int, so the result can never be null.
     */
    int getLCBZCLRYCount(String bh);

    int getLCBZCLRYCountInZDYH(String bh);

    /**
     * Takes two Strings in the order wfid, then ywlcbh. Swapping them still compiles but runs the
     * query with the values reversed.
     */
    List<Map<String, Object>> queryLCBDGX(String wfid, String ywlcbh);

    List<Map<String, Object>> queryRenderPages(String bh);

    void deleteLCSTZB(String bh);

    List<Map<String, Object>> readLcbzgxByBzbh(Map<String, Object> queryMap);

    /**
     * Takes start and end Dates. The signature does not say whether either bound is inclusive.
     */
    List<Map<String, Object>> queryHoliday(Date start, Date end);
}
