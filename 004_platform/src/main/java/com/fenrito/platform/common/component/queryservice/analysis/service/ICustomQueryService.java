/*
 * Contract for running a list configuration's query with its runtime conditions and URL
 * parameters. customQuery returns one PageHelper Page, and customQueryAll returns every matching
 * row.
 */
package com.fenrito.platform.common.component.queryservice.analysis.service;

import com.github.pagehelper.Page;
import com.fenrito.platform.common.component.queryservice.analysis.exception.AnalysisException;
import com.fenrito.platform.common.component.queryservice.model.ExecuteQueryVO;
import com.fenrito.platform.common.component.queryservice.model.ListConfigVO;

import java.util.List;
import java.util.Map;

/**
 * 自定义查询接口
 *
 */
public interface ICustomQueryService {
	
	/**
     * 分页查询数据
     * @param listConfig
     * @param executeQuery
     * @return
     */
	public Page<Map<String, Object>> customQuery(ListConfigVO listConfig, ExecuteQueryVO executeQuery, Map<String, Object> urlParams)throws AnalysisException;
	
	/**
	 * Takes the same inputs as customQuery but returns the whole result without paging.
	 */
	public List<Map<String, Object>> customQueryAll(ListConfigVO listConfig, ExecuteQueryVO executeQuery, Map<String, Object> urlParams)throws AnalysisException;
}
