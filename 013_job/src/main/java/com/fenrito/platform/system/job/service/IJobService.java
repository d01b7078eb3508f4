package com.fenrito.platform.system.job.service;

import com.github.pagehelper.PageInfo;

import java.util.List;
import java.util.Map;

/**
 * JobService类
 * 
 */
public interface IJobService {
	/**
	 * 增加JOB
	 * 
	 * @param jobInfo JOB信息
	 * @return JOB名称
	 */
	String addJob(Map<String, Object> jobInfo);

	/**
	 * 启动JOB
	 * 
	 * @param jobItem
	 */
	int startJob(Map<String, Object> jobItem);

	/**
	 * 停止JOB
	 * 
	 * @param jobItem
	 */
	int stopJob(Map<String, Object> jobItem);

	/**
	 * 修改JOB
	 * 
	 * @param jobInfo JOB信息
	 */
	int updateJob(Map<String, Object> jobInfo);

	/**
	 * 删除JOB
	 * @param param
	 */
	int deleteJob(Map<String, Object> param);

	/**
	 * 查询JOB列表
	 * 
	 * @param JobItem
	 */
	PageInfo<Map<String, Object>> getJobList(Map<String, Object> JobItem, int pageNum, int pageSize);

	/**
	 * 查询JOB运行日志
	 * 
	 * @param JobItem
	 */
	PageInfo<Map<String, Object>> getJobRunDetail(Map<String, Object> JobItem, int pageNum, int pageSize);
	
	List<Map<String, Object>> getJobByKey(Map<String, Object> JobItem);
	
	int updateJobRunTime(Map<String, Object> JobItem);
}
