package com.fenrito.platform.system.job.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

/**
 * Job Dao类
 * 
 */
@AutoLoadDAO
public interface JobDAO extends BaseDAO {

	/**
	 * 增加JOB
	 * 
	 * @param jobInfo
	 */
	void addJob(Map<String, Object> jobInfo);

	/**
	 * 修改JOB
	 * 
	 * @param jobInfofields
	 */
	int updateJob(Map<String, Object> jobInfofields);

	/**
	 * 删除JOB
	 * 
	 * @param param
	 */
	int deleteJob(Map<String, Object> param);

	/**
	 * 查询JOB列表
	 * 
	 * @param jobItem
	 */
	List<Map<String, Object>> getJobList(Map<String, Object> jobItem);

	/**
	 * 查询JOB运行日志
	 * 
	 * @param jobItem
	 */
	List<Map<String, Object>> getJobRunDetail(Map<String, Object> jobItem);
}
