package com.fenrito.platform.system.job.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

/**
 * JobRun日志Dao类
 * 
 */
@AutoLoadDAO
public interface JobRunLogDAO extends BaseDAO {

	/**
	 * 添加JOB运行操作日志
	 * 
	 * @param jobInfo
	 */
	int addJobRunLog(Map<String, Object> jobInfo);

	/**
	 * 查询JOB运行日志
	 * 
	 * @param jobItem
	 */
	List<Map<String, Object>> getJobRunDetail(Map<String, Object> jobItem);
}
