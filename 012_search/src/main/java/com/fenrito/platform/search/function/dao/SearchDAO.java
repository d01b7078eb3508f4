/*
 * Declares one DAO query that takes a map of conditions, returns the matching records as a list of
 * maps, and may throw SearchException.
 */
package com.fenrito.platform.search.function.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;
import com.fenrito.platform.search.function.exception.SearchException;

import java.util.List;
import java.util.Map;

@AutoLoadDAO
public interface SearchDAO extends BaseDAO {

	List<Map<String, Object>> queryTPowerSolrInfos(Map<String, Object> conditions) throws SearchException;

}
