package com.fenrito.platform.system.job.service;

import com.github.pagehelper.PageInfo;

import java.util.Map;

/**
 * JobManage日志Service类
 * 
 */
public interface IJobManageLogService {

	/**
	 * 添加JOB操作日志
	 * 
	 * @param jobInfo JOB日志信息
	 */
	int addJobManageLog(Map<String, Object> jobInfo);

	/**
	 * 查询JOBManage操作日志列表
	 * 
	 * @param JobItem
	 */
	PageInfo<Map<String, Object>> getJobManageLogList(Map<String, Object> JobItem, int pageNum, int pageSize);

}
