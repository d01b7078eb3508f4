package com.fenrito.platform.system.job.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

/**
 * JobManage日志Dao类
 * 
 */
@AutoLoadDAO
public interface JobManageLogDAO extends BaseDAO {

	/**
	 * 添加JOB管理操作日志
	 * 
	 * @param jobInfo
	 */
	int addJobManageLog(Map<String, Object> jobInfo);

	/**
	 * 查询JOBManage日志列表
	 * 
	 * @param jobItem
	 */
	List<Map<String, Object>> getJobManageLogList(Map<String, Object> jobItem);
}
