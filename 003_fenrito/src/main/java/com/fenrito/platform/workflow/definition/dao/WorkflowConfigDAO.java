/*
 * Declares the read queries used for workflow configuration, plus one delete. Reads return rows as
 * lists of maps and are keyed either by a single String id or by a parameter map.
 */
package com.fenrito.platform.workflow.definition.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

@AutoLoadDAO
public interface WorkflowConfigDAO  extends BaseDAO {
	/**
	 * Only the first four lookups take a bare String id. The rest take maps whose keys these
	 * signatures leave open.
	 */
	List<Map<String, Object>> queryClrList(String id);

    List<Map<String, Object>> queryUserList(String id);
    List<Map<String, Object>> queryScriptList(String id);
    List<Map<String, Object>> queryBZDYDZList(String id);
    List<Map<String, Object>> queryLCTYDZList(Map<String, Object> map);
    List<Map<String, Object>> queryAttchemntList(Map<String, Object> map);
    List<Map<String, Object>> queryStepList(Map<String, Object> map);

    List<Map<String, Object>> queryOrgUserList(Map<String, Object> map);
    List<Map<String, Object>> queryCanStartUserList(Map<String, Object> map);
    List<Map<String, Object>> queryCanNotStartUserList(Map<String, Object> map);
    List<Map<String, Object>> querySpecifyUserList(Map<String, Object> map);

    List<Map<String, Object>> queryYwlcjtcxList(Map<String, Object> map);

    /**
     * Returns void, so the result cannot show whether any row was removed; a failure appears only
     * as an exception.
     */
    void deleteQdrdys(Map<String, Object> map);
}
