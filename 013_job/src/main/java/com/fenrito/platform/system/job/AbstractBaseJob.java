/*
 * Runs as a Quartz job that wraps each subclass's run with database bookkeeping. It looks up the
 * job's row by its Quartz name and group and calls run, then getRunLog if run succeeds. A run-log
 * row is written only when run throws. It then updates the row's run count and last run date. If
 * that row is marked inactive, it asks JobManager to remove the job from the scheduler. The three
 * service fields come from injection or, if that left them null, from getJobService at the start
 * of each execute.
 */
package com.fenrito.platform.system.job;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.system.job.bean.JobRunDetail;
import com.fenrito.platform.system.job.bean.ScheduleJob;
import com.fenrito.platform.system.job.service.IJobRunLogService;
import com.fenrito.platform.system.job.service.IJobService;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Service;

@Service("AbstractBaseJob")
public abstract class AbstractBaseJob implements Job {
	@Resource(name = "jobService")
	private IJobService jobService;
	@Resource(name = "JobRunLogServiceImpl")
	private IJobRunLogService jobRunLogService;
	@Resource(name = "JobManager")
	private JobManager jobManager;
	
	/**
	 * 提供Job自要执行的接口
	 * 
	 * @param context
	 *            job上下文
	 * @param jobItem
	 *            任务记录
	 */
	public abstract void run(JobExecutionContext context, List<Map<String, Object>> jobItem) throws JobExecutionException;

	/**
	 * 获取定时任务执行日志
	 */
	public abstract String getRunLog();
	

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// This must come first, because every later step uses jobService, jobRunLogService or
		// jobManager.
		getJobService();
		JobDetail jodDetail = context.getJobDetail();

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("JOB_NAME", jodDetail.getKey().getName()); // 任务名
		param.put("GROUP_NAME", jodDetail.getKey().getGroup()); // 任务组
		// Only the first row of the result is read. An empty list makes get(0) throw before run is
		// called, so nothing is logged and the counter is not updated.
		List<Map<String, Object>> jobItem = jobService.getJobByKey(param);

		boolean hasError = false;
		JobRunDetail jobRunDetail = new JobRunDetail();
		jobRunDetail.setJobName(jodDetail.getKey().getName());
		jobRunDetail.setJobGroup(jodDetail.getKey().getGroup());
		jobRunDetail.setJobCron((String) jobItem.get(0).get("CRON"));
		// RUN_TIMES is parsed from its string form, so it may be stored as a number or as a
		// numeric string. A stored value of 4 gives run number 5 for this execution. A null value
		// throws before run.
		jobRunDetail.setRunNum(Integer.parseInt(jobItem.get(0).get("RUN_TIMES").toString())+1);
		jobRunDetail.setRunStartDate(new Timestamp(System.currentTimeMillis()));
		// Any Exception from run or getRunLog lands in the catch. getRunLog is reached only when
		// run succeeded, so on failure the run log stays unset and only the stack text is kept.
		try {
			run(context, jobItem);
			jobRunDetail.setIsSucceed(SchedulerContants.JOB_RUN_SUCCEES);
			jobRunDetail.setRunLog(getRunLog());
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "任务调用异常[" + jodDetail.getKey().getName() + "]:" + e.getMessage(), e);
			jobRunDetail.setErrorLog(StringUtils.getExcepitonInfo(e));
			jobRunDetail.setIsSucceed(SchedulerContants.JOB_RUN_UNSUCCEES);
			hasError = true;
		}
		jobRunDetail.setRunEndDate(new Timestamp(System.currentTimeMillis()));

		// Successful runs write no run-log row; they show up only through the counter update
		// below.
		if (hasError) {
			Map<String, Object> runItem = new HashMap<String, Object>();
			runItem.put("ID", Toolkit.getID());
			runItem.put("JOB_NAME", jobRunDetail.getJobName());
			runItem.put("JOB_GROUP", jobRunDetail.getJobGroup());
			runItem.put("JOB_CRON", jobRunDetail.getJobCron());
			runItem.put("RUN_NUM", jobRunDetail.getRunNum());
			runItem.put("RUN_START_TIME", jobRunDetail.getRunStartDate());
			runItem.put("RUN_END_TIME", jobRunDetail.getRunEndDate());
			runItem.put("IS_SUCCEED", SchedulerContants.JOB_RUN_UNSUCCEES);
			runItem.put("RUN_LOG", jobRunDetail.getRunLog());
			runItem.put("ERROR_LOG", jobRunDetail.getErrorLog());
			jobRunLogService.addJobRunLog(runItem);
		}

		// 更新JOB的状态
		Map<String, Object> updateJob = new HashMap<String, Object>();
		updateJob.put("JOB_NAME", jobRunDetail.getJobName());
		updateJob.put("GROUP_NAME", jobRunDetail.getJobGroup());
		updateJob.put("LAST_RUN_DATE", jobRunDetail.getRunStartDate());
		updateJob.put("RUN_TIMES", jobRunDetail.getRunNum());
		// This runs after both outcomes, so RUN_TIMES also counts failed attempts. LAST_RUN_DATE
		// is the start time, not the end time.
		jobService.updateJobRunTime(updateJob);

		// 删除任务
		if (SchedulerContants.JOB_RECORD_UNACTIVE.equals(jobItem.get(0).get("IS_ACTIVE"))) {
			ScheduleJob job = new ScheduleJob();
			job.setJobName(jodDetail.getKey().getName());
			job.setJobGroup(jodDetail.getKey().getGroup());
			Map<String, Object> jobManageInfo = new HashMap<String, Object>();
			jobManageInfo.put("ACTION_JOB", jodDetail.getKey().getName());
			jobManageInfo.put("ACTION_GROUP", jodDetail.getKey().getGroup());
			jobManageInfo.put("ACTION_JOB_NAME", jobItem.get(0).get("JOB_REAL_NAME"));
			jobManageInfo.put("ACTION_USER", "SYSTEM");
			jobManageInfo.put("ACTION_TYPE", SchedulerContants.JOB_ACTION_TYPE_DETELE);
			jobManageInfo.put("ACTION_CONTEXT", "[系统]删除任务:" + jobItem.get(0).get("JOB_CLASS_NAME"));
			// delJob fills in ID, date and the success or failure marker itself. Its JobException
			// is unchecked and is not caught here, so it propagates out of execute.
			jobManager.delJob(job, jobManageInfo);
		}
	}

	/**
	 * 初始化JobService接口
	 */
	private void getJobService() {
		try {
			if (null == jobService) {
				// Each field is checked separately, so an injected bean is never replaced. If a
				// class can't be found, the exception is only logged and that field stays null,
				// which fails at its first use in execute.
				jobService = (IJobService) Toolkit.getSpringBean(Class.forName("com.fenrito.platform.system.job.service.impl.JobServiceImpl"));
			}
			if (null == jobRunLogService) {
				jobRunLogService = (IJobRunLogService) Toolkit.getSpringBean(Class.forName("com.fenrito.platform.system.job.service.impl.JobRunLogServiceImpl"));
			}
			if (null == jobManager) {
				jobManager = (JobManager) Toolkit.getSpringBean(Class.forName("com.fenrito.platform.system.job.JobManager"));
			}

		} catch (ClassNotFoundException e) {
			LoggerUtil.error(getClass(), "加载job服务异常", e);
		}
	}
}
