/*
 * Contract for saving batches of slow-SQL records and for reading them back in pages, either as
 * single rows or as grouped rows. Every method reports failures as MonitorException.
 */
package com.fenrito.platform.system.monitor.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.system.monitor.exception.MonitorException;

import java.util.List;
import java.util.Map;

/**
 * 执行慢的SQL服务接口
 */
public interface ISlowSQLRecordService {

	/**
	 * 概要：添加执行的慢的SQL<br>
	 * @param sqlRecords
	 * @throws MonitorException
	 */
	void addSlowSQLRecord(List<Map<String,Object>> sqlRecords) throws MonitorException;
	
	/**
	 * 概要：查询慢的sql<br>
	 * @param sqlRecordMap
	 * @param pageNum
	 * @param pageSize
	 * @throws MonitorException
	 */
	PageInfo<Map<String,Object>> findSlowSQLRecord(Map<String,Object> sqlRecordMap,int pageNum,int pageSize) throws MonitorException;
	

	
	/**
	 * Paged query over grouped slow-SQL records, filtered by the same kind of condition map as
	 * findSlowSQLRecord.
	 */
	PageInfo<Map<String,Object>> findSlowSQLGroup(Map<String,Object> sqlRecordMap,int pageNum,int pageSize) throws MonitorException;
}
