/*
 * Inserts and pages job run log records through JobRunLogDAO; each method logs any failure with
 * its input map and rethrows it as JobException.
 */
package com.fenrito.platform.system.job.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.system.job.dao.JobRunLogDAO;
import com.fenrito.platform.system.job.exception.JobException;
import com.fenrito.platform.system.job.service.IJobRunLogService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * JobRun日志Service实现类
 * 
 */
@Service("JobRunLogServiceImpl")
public class JobRunLogServiceImpl implements IJobRunLogService {

	@Autowired
	private JobRunLogDAO jobRunLogDAO;

	/**
	 * 添加JOB运行日志
	 * 
	 * @param jobInfo JOB日志信息
	 * @throws JobException
	 */
	@Override
	public int addJobRunLog(Map<String, Object> jobInfo) {
		try {
			// The map goes to the DAO as given, unlike the manage log, which stamps a creation
			// time first.
			return this.jobRunLogDAO.addJobRunLog(jobInfo);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "增加job运行日志异常" + jobInfo, e);
			throw new JobException("增加job运行日志异常" + jobInfo, e);
		}
	}

	/**
	 * 查询JOBRun操作日志
	 * 
	 * @param condition
	 * @throws JobException
	 */
	@Override
	public PageInfo<Map<String, Object>> getJobRunDetail(Map<String, Object> condition, int pageNum, int pageSize) {
		try {
			// Paging is set directly before the query, and the condition reaches the DAO
			// unchanged, without the manage log's date-range handling.
			DataHelper.startPage(pageNum, pageSize);
			List<Map<String, Object>> lstJobs = this.jobRunLogDAO.getJobRunDetail(condition);
			// The rows are wrapped together with a date-time pattern, which the manage log page
			// does not pass.
			return new PlatformPageInfo<Map<String, Object>>(lstJobs, "yyyy-MM-dd HH:mm:ss");
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询job运行日志异常" + condition, e);
			throw new JobException("查询job运行日志异常" + condition, e);
		}
	}
}
