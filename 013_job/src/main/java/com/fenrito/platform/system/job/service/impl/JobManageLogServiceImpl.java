/*
 * Writes and pages job management log records through JobManageLogDAO, logging every failure with
 * its input map and rethrowing it as JobException. Before querying, the paged query turns the day
 * strings MBEGINDATE and MENDDATE into the Date bounds BEGINDATE and ENDDATE, stored in the same
 * condition map.
 */
package com.fenrito.platform.system.job.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.DateUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.system.job.dao.JobManageLogDAO;
import com.fenrito.platform.system.job.exception.JobException;
import com.fenrito.platform.system.job.service.IJobManageLogService;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * JobManage日志Service实现类
 * 
 */
@Service("JobManageLogServiceImpl")
public class JobManageLogServiceImpl implements IJobManageLogService {

	@Autowired
	private JobManageLogDAO jobManageLogDAO;

	/**
	 * 添加JOB操作日志
	 * 
	 * @param jobInfo JOB日志信息
	 * @throws JobException
	 */
	@Override
	public int addJobManageLog(Map<String, Object> jobInfo) {
		try {
			// Stamps CJSJ with the current time in the caller's own map before the insert,
			// replacing any CJSJ already there.
			jobInfo.put("CJSJ", new Date(System.currentTimeMillis()));
			return this.jobManageLogDAO.addJobManageLog(jobInfo);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "增加job操作日志异常" + jobInfo, e);
			throw new JobException("增加job操作日志t异常" + jobInfo, e);
		}
	}

	/**
	 * 查询JOBManage操作日志
	 * 
	 * @param condition
	 * @throws JobException
	 */
	@Override
	public PageInfo<Map<String, Object>> getJobManageLogList(Map<String, Object> condition, int pageNum,
			int pageSize) {
		try {
			// 解决时间
			Date beginDate = null;
			// A non-String value fails this cast and ends in the generic catch as a JobException.
			String beginStr = (String) condition.get("MBEGINDATE");
			if (StringUtils.isNotEmpty(beginStr)) {
				// The day string must be yyyy-MM-dd; the appended midnight lets it match the full
				// date-time pattern under strict parsing.
				beginDate = DateUtils.parseDateStrictly(beginStr + " 00:00:00", new String[] { "yyyy-MM-dd HH:mm:ss" });
			}
			// The key is put even when null, so the query always receives BEGINDATE.
			condition.put("BEGINDATE", beginDate);
			Date endDate = null;
			String endStr = (String) condition.get("MENDDATE");
			if (StringUtils.isNotEmpty(endStr)) {
				endDate = DateUtils.parseDateStrictly(endStr + " 00:00:00", new String[] { "yyyy-MM-dd HH:mm:ss" });
				// The end day becomes midnight of the following day, so all of the chosen end day
				// falls before this bound.
				endDate = DateUtils.addDays(endDate, 1);
			}
			condition.put("ENDDATE", endDate);
			// Paging is set directly before the DAO query whose rows PlatformPageInfo wraps; keep
			// nothing between the two calls.
			DataHelper.startPage(pageNum, pageSize);
			List<Map<String, Object>> lstJobs = this.jobManageLogDAO.getJobManageLogList(condition);
			return new PlatformPageInfo<Map<String, Object>>(lstJobs);
		} catch (ParseException e) {
			LoggerUtil.error(this.getClass(), "日期转换异常" + condition, e);
			throw new JobException("日期转换异常" + condition, e);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询Job管理日志列表异常" + condition, e);
			throw new JobException("查询Job管理日志列表异常" + condition, e);
		}

	}
}
