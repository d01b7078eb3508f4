package com.fenrito.platform.system.job.service;

import com.github.pagehelper.PageInfo;

import java.util.Map;

/**
 * JobRun日志Service类
 * 
 */
public interface IJobRunLogService {

	/**
	 * 添加JOB运行日志
	 * 
	 * @param jobInfo JOB日志信息
	 */
	int addJobRunLog(Map<String, Object> jobInfo);

	/**
	 * 查询JOBRun操作日志
	 * 
	 * @param JobItem
	 */
	PageInfo<Map<String, Object>> getJobRunDetail(Map<String, Object> JobItem, int pageNum, int pageSize);

}
