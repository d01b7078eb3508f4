package com.fenrito.platform.system.monitor.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

/**
 * 慢SQL记录dao接口
 */
@AutoLoadDAO
public interface SlowSQLRecordDAO extends BaseDAO {
	/**
	 * 功能说明 添加执行的慢的SQL
	 * @param sqlRecord
	 */

	void addSlowSQLRecord(Map<String, Object> sqlRecord);

	/**
	 * @Title:findSlowSQLRecord 
	 * @Description: 查询sql
	 */
	List<Map<String, Object>> findSlowSQLRecord(Map<String,Object> sqlRecordMap);

	/**
	 * @Title:findSlowSQLGroup
	 * @Description: 查询所有执行sql的分组信息
	 */
	List<Map<String, Object>> findSlowSQLGroup(Map<String,Object> sqlRecordMap);


	/**
	 * 功能说明 添加执行的慢的SQL
	 * @param sqlRecord
	 */
	void addSQLRecordS(Map<String,Object> sqlRecord);
	
}
