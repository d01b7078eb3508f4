/*
 * Declares the paged full-text query in two overloads, plus a separate getQuery lookup.
 */
package com.fenrito.platform.search.function.services;

import com.fenrito.platform.search.function.entity.Page;

import java.util.List;
import java.util.Map;

public interface ISearchService {

	Page<Map<String, Object>> query(String keywords, String pattern, String dateType, String source, String category,
			String moduleCode, String moduleType, int pageIndex, int pageSize, String orderByField, String orderByWay,
			String coreName, String extendQuery);

	/**
	 * Works like the first overload but adds spatialtype before pageIndex. The search controller
	 * calls this overload with a fixed spatial type and empty source, category and extendQuery.
	 */
	Page<Map<String, Object>> query(String keywords, String pattern, String dateType, String source, String category,
			String moduleCode, String moduleType, String spatialtype, int pageIndex, int pageSize, String orderByField,
			String orderByWay, String coreName, String extendQuery);

	
	public List<Map<String, Object>> getQuery(String queryWord, Map<String, Object> columnInfo, String[] movecolumns,
			int results);

}
