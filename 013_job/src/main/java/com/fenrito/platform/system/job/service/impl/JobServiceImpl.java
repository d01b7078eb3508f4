/*
 * Keeps job rows stored through JobDAO in step with the scheduler behind JobManager, and records
 * each management action. Start, stop, update and delete copy the job's keys into ACTION_* keys,
 * then call the scheduler or the log service, and finally write the table; addJob writes the table
 * first and then the log. The caller's map is changed in place and doubles as the log record. At
 * startup every active row is registered with the scheduler. List queries call
 * DataHelper.startPage just before the DAO call so paging applies only to that query.
 */
package com.fenrito.platform.system.job.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.notice.service.INoticeService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.DateUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.system.job.JobManager;
import com.fenrito.platform.system.job.bean.JobConditionConfig;
import com.fenrito.platform.system.job.bean.ScheduleJob;
import com.fenrito.platform.system.job.dao.JobDAO;
import com.fenrito.platform.system.job.exception.JobException;
import com.fenrito.platform.system.job.service.IJobManageLogService;
import com.fenrito.platform.system.job.service.IJobService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.quartz.SchedulerException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("jobService")
public class JobServiceImpl implements IJobService {

	/**
	 * Keys of the row maps read and written by JobDAO and the log service; every write method
	 * reads and sets these same keys on the caller's map.
	 */
	private static final String UPDATE_USER = "UPDATE_USER";
	private static final String JOB_REAL_NAME = "JOB_REAL_NAME";
	private static final String GROUP_NAME = "GROUP_NAME";
	private static final String JOB_CLASS_NAME = "JOB_CLASS_NAME";
	private static final String JOB_NAME = "JOB_NAME";
	private static final String CREATE_USER = "CREATE_USER";
	private static final String ACTION_JOB = "ACTION_JOB";
	private static final String ACTION_TYPE = "ACTION_TYPE";
	private static final String IS_ACTIVE = "IS_ACTIVE";
	private static final String ACTION_CONTEXT = "ACTION_CONTEXT";
	private static final String ACTION_GROUP = "ACTION_GROUP";
	private static final String ACTION_JOB_NAME = "ACTION_JOB_NAME";
	private static final String ACTION_USER = "ACTION_USER";
	private static final String UPDATE_DATE = "UPDATE_DATE";
	
	@Autowired
	private JobDAO jobDAO;
	@Resource(name="JobNoticeServiceImpl")
	private INoticeService noticeService;
	@Resource(name="JobManager")
	private JobManager jobManager;
	@Resource(name="JobManageLogServiceImpl")
	private IJobManageLogService jobManagerLogService;

	/**
	 * Runs once after injection: loads rows with IS_ACTIVE "1", turns each into a ScheduleJob and
	 * registers the whole list in one initJobs call. With no active rows the scheduler is not
	 * called. A SchedulerException becomes a JobException, which makes Spring's initialisation of
	 * this bean fail.
	 */
	@PostConstruct
	public void initJob() {
		Map<String,Object> jobInfo = new HashMap<String,Object>();
		jobInfo.put(IS_ACTIVE, "1");
		List<Map<String, Object>> result = jobDAO.getJobList(jobInfo);
		List<ScheduleJob> jobList = new ArrayList<ScheduleJob>();
		if (CollectionUtils.isNotEmpty(result)) {
			for (Map<String,Object> m : result) {
				ScheduleJob job = new ScheduleJob();
				job.setJobName(MapUtils.getString(m, JOB_NAME));
				job.setJobRealName(MapUtils.getString(m, JOB_REAL_NAME));
				job.setJobGroup(MapUtils.getString(m, GROUP_NAME));
				job.setJobStatus(MapUtils.getString(m, IS_ACTIVE));
				job.setCronExpression(MapUtils.getString(m, "CRON"));
				job.setClassName(MapUtils.getString(m, JOB_CLASS_NAME));
				job.setDesc(MapUtils.getString(m, "JOB_DESC"));
				jobList.add(job);
			}
			try {
				jobManager.initJobs(jobList);
			} catch (SchedulerException e) {
				LoggerUtil.error(this.getClass(), "初始化job异常", e);
				throw new JobException("初始化job异常", e);
			}
		}
	}

	@Override
	public String addJob(Map<String, Object> jobInfo) {
		try {
			// 添加保存job入库
			jobInfo.put(JOB_NAME, Toolkit.getID());
			jobInfo.put(GROUP_NAME, "FENRITO_GROUP");
			jobInfo.put(IS_ACTIVE, "0"); // 默认不激活
			jobInfo.put("CREATE_DATE", new Date()); // 创建时间
			jobInfo.put("JOB_TYPE", "");
			jobDAO.addJob(jobInfo);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "新增job异常" + jobInfo, e);
			throw new JobException("新增job异常" + jobInfo, e);
		}

		try {
			// 添加job保存日志
			jobInfo.put("ID", Toolkit.getID());
			jobInfo.put(ACTION_JOB, jobInfo.get(JOB_NAME));
			jobInfo.put(ACTION_USER, jobInfo.get(CREATE_USER));
			jobInfo.put(ACTION_GROUP, jobInfo.get(GROUP_NAME));
			jobInfo.put(ACTION_JOB_NAME, jobInfo.get(JOB_REAL_NAME));
			jobInfo.put(ACTION_TYPE, "I"); // 新增
			jobInfo.put(ACTION_CONTEXT, "保存:" + jobInfo.get(JOB_CLASS_NAME));
			jobManagerLogService.addJobManageLog(jobInfo);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "新增job管理日志异常" + jobInfo, e);
			throw new JobException("新增job管理日志异常" + jobInfo, e);
		}
		return (String) jobInfo.get(JOB_NAME);
	}

	@Override
	public int startJob(Map<String, Object> jobInfo) {
		try {
			// 启动job 记录操作日志
			jobInfo.put(ACTION_JOB, jobInfo.get(JOB_NAME));
			jobInfo.put(ACTION_USER, jobInfo.get(ACTION_USER));
			jobInfo.put(ACTION_GROUP, jobInfo.get(GROUP_NAME));
			jobInfo.put(ACTION_JOB_NAME, jobInfo.get(JOB_REAL_NAME));
			jobInfo.put(ACTION_TYPE, "B"); // 启动开始
			jobInfo.put(ACTION_CONTEXT, "启动:" + jobInfo.get(JOB_CLASS_NAME));
			
			ScheduleJob job = new ScheduleJob();
			job.setJobName((String) jobInfo.get(JOB_NAME));
			job.setJobGroup((String) jobInfo.get(GROUP_NAME));
			job.setJobStatus("1");
			job.setCronExpression((String) jobInfo.get("CRON"));
			job.setClassName((String) jobInfo.get(JOB_CLASS_NAME));
			job.setDesc("任务调度测试任务");
			jobManager.addJob(job,jobInfo);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "启动job志异常" + jobInfo, e);
			throw new JobException("启动job志异常" + jobInfo, e);
		}

		try {
			jobInfo.put(IS_ACTIVE, "1"); // 激活
			jobInfo.put(UPDATE_DATE, new Date(System.currentTimeMillis()));
			// The stored update user is whoever is recorded as ACTION_USER for this action.
			jobInfo.put(UPDATE_USER, jobInfo.get(ACTION_USER));
			return jobDAO.updateJob(jobInfo); // 更新job表指定的键值(IS_ACTIVE.)
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "更新job志异常" + jobInfo, e);
			throw new JobException("更新job志异常" + jobInfo, e);
		}
	}

	@Override
	public int stopJob(Map<String, Object> jobInfo) {
		try {
			// 停止job 记录
			jobInfo.put(ACTION_JOB, jobInfo.get(JOB_NAME));
			jobInfo.put(ACTION_USER, jobInfo.get(ACTION_USER));
			jobInfo.put(ACTION_GROUP, jobInfo.get(GROUP_NAME));
			jobInfo.put(ACTION_JOB_NAME, jobInfo.get(JOB_REAL_NAME));
			jobInfo.put(ACTION_TYPE, "S"); //停止操作
			jobInfo.put(ACTION_CONTEXT, "停止:" + jobInfo.get(JOB_CLASS_NAME));
			ScheduleJob job = new ScheduleJob();
			job.setJobName((String) jobInfo.get(JOB_NAME));
			job.setJobGroup((String) jobInfo.get(GROUP_NAME));
			jobManager.pauseJob(job, jobInfo);

			jobInfo.put(IS_ACTIVE, "0"); // 0表示未激活
			jobInfo.put(UPDATE_DATE, new Date(System.currentTimeMillis()));
			jobInfo.put(UPDATE_USER, jobInfo.get(ACTION_USER));
			return jobDAO.updateJob(jobInfo);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "停止job异常" + jobInfo, e);
			throw new JobException("停止job异常" + jobInfo, e);
		}
	}

	@Override
	public int updateJob(Map<String, Object> jobInfo) {
		try {
			//修改job设置为激活,将立即生效 记录操作日志
			jobInfo.put(ACTION_JOB, jobInfo.get(JOB_NAME));
			jobInfo.put(ACTION_USER, jobInfo.get(UPDATE_USER));
			jobInfo.put(ACTION_GROUP, jobInfo.get(GROUP_NAME));
			jobInfo.put(ACTION_JOB_NAME, jobInfo.get(JOB_REAL_NAME));
			jobInfo.put(ACTION_TYPE, "U");//修改动作
			jobInfo.put(ACTION_CONTEXT, "修改:" + jobInfo.get(JOB_CLASS_NAME));

			// Only the String "1" takes the scheduling branch. A missing value, "0", or a
			// non-String value goes to the log branch.
			if ("1".equals(jobInfo.get(IS_ACTIVE))) {
				ScheduleJob job = new ScheduleJob();
				job.setJobName((String) jobInfo.get(JOB_NAME));
				job.setJobGroup((String) jobInfo.get(GROUP_NAME));
				job.setJobStatus("1");
				job.setCronExpression((String) jobInfo.get("CRON"));
				job.setClassName((String) jobInfo.get(JOB_CLASS_NAME));
				job.setDesc("任务调度测试任务");
				jobManager.addJob(job,jobInfo);
			} else {
				// 未激活的job,记录修改操作 往jobmanagerlog 加入修改 记录.
				jobInfo.put("ID", Toolkit.getID());
				jobInfo.put("ACTION_DATE", new Date(System.currentTimeMillis()));
				jobInfo.put(ACTION_USER, jobInfo.get(UPDATE_USER));
				jobManagerLogService.addJobManageLog(jobInfo); 
			}

			jobInfo.put(UPDATE_DATE, new Date(System.currentTimeMillis()));
			return jobDAO.updateJob(jobInfo);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "更新job异常" + jobInfo, e);
			throw new JobException("更新job异常" + jobInfo, e);
		}
	}

	@Override
	public int deleteJob(Map<String, Object> data) {
		try {
			List<String> xhList = (ArrayList<String>) data.get("XHList");
			List<String> groupList = (ArrayList<String>) data.get("GroupList");
			List<String> realNameList = (ArrayList<String>) data.get("RealNameList");
			List<String> classNameList = (ArrayList<String>) data.get("ClassNameList");
			int count = 0;
			// 如果任务信息长度乘以3 不等于任务信息中组名，真实类名，完整类名.直接返回失败.参数不合法
			if (xhList.size() * 3 != 
					groupList.size() + realNameList.size() + classNameList.size()) 
				return count;

			// One map and one ScheduleJob are reused on every pass. Each pass overwrites all the
			// keys it sets, so no values carry over from the previous job.
			Map<String,Object> jobManageInfo = new HashMap<String, Object>();
			ScheduleJob job = new ScheduleJob();
			for (int i = 0; i < xhList.size(); i++) {
				jobManageInfo.put(ACTION_JOB, xhList.get(i));
				jobManageInfo.put(ACTION_GROUP, groupList.get(i));
				jobManageInfo.put(ACTION_JOB_NAME, realNameList.get(i));
				jobManageInfo.put(ACTION_TYPE, "D"); //删除动作
				jobManageInfo.put(ACTION_CONTEXT, "删除:" + classNameList.get(i));
				job.setJobName(xhList.get(i));
				job.setJobGroup(groupList.get(i));
				jobManager.delJob(job, jobManageInfo);
			}

			// The rows are deleted only after the whole loop succeeds. An exception part-way
			// leaves earlier jobs already unscheduled while every row stays.
			count = jobDAO.deleteJob(data);
			noticeService.notice("delete", data);
			return count;
		} catch(Exception e) {
			LoggerUtil.error(this.getClass(), "删除job异常" + data, e);
			throw new JobException("删除job异常" + data, e);
		}
	}

	@Override
	public List<Map<String, Object>> getJobByKey(Map<String, Object> condition) {
		try {
			SQLUtils.fillLike(condition, "JOB_REAL_NAME", true, true);
			return jobDAO.getJobList(condition);
		} catch(Exception e) {
			LoggerUtil.error(this.getClass(), "getJobByKey异常" + condition, e);
			throw new JobException("getJobByKey异常" + condition, e);
		}
	}

	@Override
	public PageInfo<Map<String, Object>> getJobList(Map<String, Object> condition, int pageNum, int pageSize) {
		try {
			SQLUtils.fillLike(condition, "JOB_REAL_NAME", true, true);
			JobConditionConfig jobConditionConfig = (JobConditionConfig) Toolkit.getSpringBean("jobConditionConfig");
			if (jobConditionConfig != null) {
				condition.putAll(jobConditionConfig.getCondition());
			}
			DataHelper.startPage(pageNum, pageSize);
			List<Map<String, Object>> lstJobs = jobDAO.getJobList(condition);
			for (Map<String, Object> rowdata : lstJobs) {
				MapUtils.simpleDateFormat(rowdata, "LAST_RUN_DATE", "yyyy-MM-dd HH:mm:ss");
			}
			return new PlatformPageInfo(lstJobs);
		} catch(Exception e) {
			LoggerUtil.error(this.getClass(), "getJobList异常" + condition, e);
			throw new JobException("getJobList异常" + condition, e);
		}
	}
	
	@Override
	public PageInfo<Map<String, Object>> getJobRunDetail(Map<String, Object> condition, int pageNum, int pageSize) {
		try {
			Date beginDate = null;
			String beginStr = (String) condition.get("BEGINDATE");
			if (StringUtils.isNotEmpty(beginStr)) {
				beginDate = DateUtils.parseDateStrictly(beginStr + " 00:00:00", new String[] {"yyyy-MM-dd HH:mm:ss"});
			}
			condition.put("BEGINDATE", beginDate);
			Date endDate = null;
			String endStr = (String) condition.get("ENDDATE");
			if (StringUtils.isNotEmpty(endStr)) {
				endDate = DateUtils.parseDateStrictly(endStr + " 00:00:00", new String[] {"yyyy-MM-dd HH:mm:ss"});
				endDate = DateUtils.addDays(endDate, 1);
			}
			condition.put("ENDDATE", endDate);
			// Started right before getJobRunDetail, after the dates are parsed, so a bad date
			// leaves no page bounds behind for a later query on this thread.
			DataHelper.startPage(pageNum, pageSize);
			List<Map<String, Object>> lstJobs = jobDAO.getJobRunDetail(condition);
			return new PlatformPageInfo(lstJobs, "yyyy-MM-dd HH:mm:ss");
		} catch (ParseException e) {
			LoggerUtil.error(this.getClass(), "getJobRunDetail异常" + condition, e);
			throw new JobException("getJobRunDetail异常" + condition, e);
		}
	}

	@Override
	public int updateJobRunTime(Map<String, Object> updateJob) {
		try {
			updateJob.put(UPDATE_DATE, new Date());
			return jobDAO.updateJob(updateJob);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "updateJobRunTime异常" + updateJob, e);
			throw new JobException("updateJobRunTime异常" + updateJob, e);
		}
	}

}
