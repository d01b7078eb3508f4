/*
 * Manages the Quartz Scheduler obtained from Spring's SchedulerFactoryBean. It schedules,
 * reschedules, pauses, resumes, deletes and fires jobs, each keyed by a job name and group that
 * are also used as the trigger's key. It also lists the jobs currently executing. Operations that
 * take a jobManageInfo map stamp it with a new ID, date and user, append a success or failure
 * marker to its ACTION_CONTEXT, and store it through the manage-log service. Failures are logged
 * and rethrown as JobException, except in initJobs. The schedulerFactory field is shared by all
 * methods, and each of them resolves it through getFactory first.
 */
package com.fenrito.platform.system.job;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.system.job.bean.ScheduleJob;
import com.fenrito.platform.system.job.exception.JobException;
import com.fenrito.platform.system.job.service.IJobManageLogService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import org.springframework.stereotype.Service;

/**
 * 任务管理器
 */
@Service("JobManager")
public class JobManager {

	/**
	 * May be left null by injection; getFactory then fills it by bean lookup, and later calls
	 * reuse it.
	 */
	@Autowired
	private SchedulerFactoryBean schedulerFactory;
	@Resource(name = "JobManageLogServiceImpl")
	private IJobManageLogService jobManagerLogService;

	/**
	 * These markers are appended to the caller's ACTION_CONTEXT text to record the outcome in the
	 * manage log.
	 */
	private final static String STATUS_FAIL = "[失败]";
	private final static String STATUS_SUCCESS = "[成功]";

	private final static String ACTION_USER = "ACTION_USER";
	private final static String ACTION_CONTEXT = "ACTION_CONTEXT";
	private final static String ACTION_DATE = "ACTION_DATE";

	/**
	 * 初始化Job
	 * 
	 * @param jobList
	 *            初始化数据
	 * @throws SchedulerException
	 *             定时任务异常
	 */
	public void initJobs(List<ScheduleJob> jobList) throws SchedulerException {
		// A single map is reused for every job in the list. Each iteration overwrites its keys and
		// takes a fresh ID, so each stored log row gets its own ID.
		Map<String, Object> jobManageInfo = new HashMap<String, Object>();
		try {
			schedulerFactory = getFactory();
			Scheduler scheduler = schedulerFactory.getScheduler();
			// The catch is outside the loop, so a job whose class can't be loaded stops the loop.
			// Jobs after it in the list are not scheduled, and a SchedulerException leaves the
			// method unlogged.
			for (ScheduleJob job : jobList) {
				jobManageInfo.put("ID", Toolkit.getID());
				jobManageInfo.put(ACTION_DATE, new Date());
				jobManageInfo.put(ACTION_USER, "SYSTEM");
				// These blanks are set before scheduling, so a failure log for the current job
				// carries empty job and group fields.
				jobManageInfo.put("ACTION_JOB", "");
				jobManageInfo.put("ACTION_GROUP", "");
				jobManageInfo.put("ACTION_JOB_NAME", "");
				jobManageInfo.put("ACTION_TYPE", SchedulerContants.JOB_ACTION_TYPE_LOAD);

				TriggerKey triggerKey = TriggerKey.triggerKey(job.getJobName(), job.getJobGroup());
				// A trigger already under this key means the job is already in the scheduler, so
				// only its schedule is replaced.
				CronTrigger trigger = (CronTrigger) scheduler.getTrigger(triggerKey);

				if (null == trigger) { // 新增任务
					JobDetail jobDetail = JobBuilder.newJob((Class<? extends Job>) Class.forName(job.getClassName()))
							.withIdentity(job.getJobName(), job.getJobGroup()).build();

					// Makes the ScheduleJob available to the running job through its JobDetail's
					// data map.
					jobDetail.getJobDataMap().put("scheduleJob", job);

					// An invalid cron expression raises an unchecked exception here, which is not
					// caught by this method.
					CronScheduleBuilder scheduleBuilder = CronScheduleBuilder.cronSchedule(job.getCronExpression());

					trigger = TriggerBuilder.newTrigger().withIdentity(job.getJobName(), job.getJobGroup())
							.withSchedule(scheduleBuilder).build();

					scheduler.scheduleJob(jobDetail, trigger);
				} else {
					CronScheduleBuilder scheduleBuilder = CronScheduleBuilder.cronSchedule(job.getCronExpression());
					// Copying the existing trigger's builder keeps its other settings and changes
					// only the cron schedule. The JobDetail is not rebuilt, so a changed class
					// name in the list has no effect on this path.
					trigger = trigger.getTriggerBuilder().withIdentity(triggerKey).withSchedule(scheduleBuilder).build();
					scheduler.rescheduleJob(triggerKey, trigger);
				}

				jobManageInfo.put("ACTION_JOB", job.getJobName());
				jobManageInfo.put("ACTION_GROUP", job.getJobGroup());
				jobManageInfo.put("ACTION_JOB_NAME",job.getJobRealName());
				jobManageInfo.put("ACTION_CONTEXT", "初始化:" + job.getClassName() + STATUS_SUCCESS);
				jobManagerLogService.addJobManageLog(jobManageInfo);
			}
		} catch (ClassNotFoundException e) {
			// This iteration's ACTION_JOB fields are still the blanks set at its start.
			jobManageInfo.put("ACTION_CONTEXT", "初始化" + STATUS_FAIL + e.getMessage());
			jobManagerLogService.addJobManageLog(jobManageInfo);
			LoggerUtil.error(getClass(), "Job初始化异常" + jobManageInfo, e);
		}

	}

	/**
	 * 新增Job
	 * 
	 * @param job
	 *            任务对象
	 * @param jobManageInfo
	 *            任务管理对象
	 */
	public void addJob(ScheduleJob job, Map<String, Object> jobManageInfo) {
		jobManageInfo.put("ID", Toolkit.getID());
		jobManageInfo.put(ACTION_DATE, new Date());
		// The caller supplies ACTION_CONTEXT and the other action fields, and a missing user
		// becomes "". A missing ACTION_CONTEXT is concatenated as the text null, giving
		// "null[成功]".
		jobManageInfo.put(ACTION_USER, null == jobManageInfo.get(ACTION_USER) ? "" : jobManageInfo.get(ACTION_USER));
		try {
			schedulerFactory = getFactory();
			Scheduler scheduler = schedulerFactory.getScheduler();

			TriggerKey triggerKey = TriggerKey.triggerKey(job.getJobName(), job.getJobGroup());

			CronTrigger trigger = (CronTrigger) scheduler.getTrigger(triggerKey);

			// 已存在则先删除
			if (null != trigger) {
				JobKey jobKey = JobKey.jobKey(job.getJobName(), job.getJobGroup());
				scheduler.deleteJob(jobKey);
			}
			JobDetail jobDetail = JobBuilder.newJob((Class<? extends Job>) Class.forName(job.getClassName()))
					.withIdentity(job.getJobName(), job.getJobGroup()).build();

			jobDetail.getJobDataMap().put("scheduleJob", job);

			CronScheduleBuilder scheduleBuilder = CronScheduleBuilder.cronSchedule(job.getCronExpression());

			trigger = TriggerBuilder.newTrigger().withIdentity(job.getJobName(), job.getJobGroup())
					.withSchedule(scheduleBuilder).build();

			scheduler.scheduleJob(jobDetail, trigger);

			// For example, a caller context of "新增任务" is stored as "新增任务[成功]".
			jobManageInfo.put(ACTION_CONTEXT, jobManageInfo.get(ACTION_CONTEXT) + STATUS_SUCCESS);
			jobManagerLogService.addJobManageLog(jobManageInfo);
		} catch (ClassNotFoundException e) {
			jobManageInfo.put(ACTION_CONTEXT, jobManageInfo.get(ACTION_CONTEXT) + STATUS_FAIL + e.getMessage());
			jobManagerLogService.addJobManageLog(jobManageInfo);
			String msg = "Job新增异常";
			LoggerUtil.error(getClass(), msg + jobManageInfo, e);
			// JobException is unchecked, since this method declares no throws clause, so callers
			// are not forced to handle it.
			throw new JobException(msg + jobManageInfo, e);
		} catch (SchedulerException e) {
			jobManageInfo.put(ACTION_CONTEXT, jobManageInfo.get(ACTION_CONTEXT) + STATUS_FAIL + e.getMessage());
			jobManagerLogService.addJobManageLog(jobManageInfo);
			String msg = "Job新增异常";
			LoggerUtil.error(getClass(), msg + jobManageInfo, e);
			throw new JobException(msg + jobManageInfo, e);
		}
	}

	/**
	 * 获取正在运行的Job列表
	 * 
	 * @return Job列表
	 */
	public List<ScheduleJob> getRunningJobList() {
		List<ScheduleJob> jobList = null;
		try {
			schedulerFactory = getFactory();
			Scheduler scheduler = schedulerFactory.getScheduler();
			// This covers only executions in progress in this scheduler at the moment of the call.
			// An empty result gives an empty list, not null.
			List<JobExecutionContext> executingJobs = scheduler.getCurrentlyExecutingJobs();
			jobList = new ArrayList<ScheduleJob>(executingJobs.size());
			for (JobExecutionContext executingJob : executingJobs) {
				ScheduleJob job = new ScheduleJob();
				JobDetail jobDetail = executingJob.getJobDetail();
				JobKey jobKey = jobDetail.getKey();
				Trigger trigger = executingJob.getTrigger();
				job.setJobName(jobKey.getName());
				job.setJobGroup(jobKey.getGroup());
				job.setDesc("触发器:" + trigger.getKey());
				// The state name is stored as text, for example NORMAL or PAUSED.
				Trigger.TriggerState triggerState = scheduler.getTriggerState(trigger.getKey());
				job.setJobStatus(triggerState.name());
				// Non-cron triggers, such as the one-off trigger created by triggerJob, leave the
				// cron expression null.
				if (trigger instanceof CronTrigger) {
					CronTrigger cronTrigger = (CronTrigger) trigger;
					String cronExpression = cronTrigger.getCronExpression();
					job.setCronExpression(cronExpression);
				}
				jobList.add(job);
			}
		} catch (ClassNotFoundException e) {
			String msg = "运行中Job列表获取异常";
			LoggerUtil.error(getClass(), msg, e);
			throw new JobException(msg, e);
		} catch (SchedulerException e) {
			String msg = "运行中Job列表获取异常";
			LoggerUtil.error(getClass(), msg, e);
			throw new JobException(msg, e);
		}
		return jobList;
	}

	/**
	 * 暂停Job任务
	 * 
	 * @param scheduleJob
	 *            任务对象
	 * @param jobManageInfo
	 *            任务管理对象
	 */
	public void pauseJob(ScheduleJob scheduleJob, Map<String, Object> jobManageInfo) {
		jobManageInfo.put("ID", Toolkit.getID());
		jobManageInfo.put(ACTION_DATE, new Date());
		jobManageInfo.put(ACTION_USER, null == jobManageInfo.get(ACTION_USER) ? "" : jobManageInfo.get(ACTION_USER));
		try {
			schedulerFactory = getFactory();
			Scheduler scheduler = schedulerFactory.getScheduler();
			JobKey jobKey = JobKey.jobKey(scheduleJob.getJobName(), scheduleJob.getJobGroup());
			// This pauses every trigger of the job. An execution already in progress is not
			// interrupted.
			scheduler.pauseJob(jobKey);
			jobManageInfo.put(ACTION_CONTEXT, jobManageInfo.get(ACTION_CONTEXT) + STATUS_SUCCESS);
			jobManagerLogService.addJobManageLog(jobManageInfo);
		} catch (ClassNotFoundException e) {
			jobManageInfo.put(ACTION_CONTEXT, jobManageInfo.get(ACTION_CONTEXT) + STATUS_FAIL + e.getMessage());
			jobManagerLogService.addJobManageLog(jobManageInfo);
			String msg = "Job暂停异常";
			LoggerUtil.error(getClass(), msg + jobManageInfo, e);
			throw new JobException(msg + jobManageInfo, e);
		} catch (SchedulerException e) {
			jobManageInfo.put(ACTION_CONTEXT, jobManageInfo.get(ACTION_CONTEXT) + STATUS_FAIL + e.getMessage());
			jobManagerLogService.addJobManageLog(jobManageInfo);
			String msg = "Job暂停异常";
			LoggerUtil.error(getClass(), msg + jobManageInfo, e);
			throw new JobException(msg + jobManageInfo, e);
		}
	}

	/**
	 * 唤醒Job任务
	 * 
	 * @param scheduleJob
	 *            任务对象
	 * @param jobManageInfo
	 *            任务管理对象
	 */
	public void weakUpJob(ScheduleJob scheduleJob, Map<String, Object> jobManageInfo) {
		jobManageInfo.put("ID", Toolkit.getID());
		jobManageInfo.put(ACTION_DATE, new Date());
		jobManageInfo.put(ACTION_USER, null == jobManageInfo.get(ACTION_USER) ? "" : jobManageInfo.get(ACTION_USER));
		try {
			schedulerFactory = getFactory();
			Scheduler scheduler = schedulerFactory.getScheduler();
			JobKey jobKey = JobKey.jobKey(scheduleJob.getJobName(), scheduleJob.getJobGroup());
			// This resumes the job's paused triggers. Whether fire times missed while paused are
			// run depends on each trigger's misfire setting.
			scheduler.resumeJob(jobKey);
			jobManageInfo.put(ACTION_CONTEXT, jobManageInfo.get(ACTION_CONTEXT) + STATUS_SUCCESS);
			jobManagerLogService.addJobManageLog(jobManageInfo);
		} catch (ClassNotFoundException e) {
			jobManageInfo.put(ACTION_CONTEXT, jobManageInfo.get(ACTION_CONTEXT) + STATUS_FAIL + e.getMessage());
			jobManagerLogService.addJobManageLog(jobManageInfo);
			String msg = "Job唤醒异常";
			LoggerUtil.error(getClass(), msg + jobManageInfo, e);
			throw new JobException(msg + jobManageInfo, e);
		} catch (SchedulerException e) {
			jobManageInfo.put(ACTION_CONTEXT, jobManageInfo.get(ACTION_CONTEXT) + STATUS_FAIL + e.getMessage());
			jobManagerLogService.addJobManageLog(jobManageInfo);
			String msg = "Job唤醒异常";
			LoggerUtil.error(getClass(), msg + jobManageInfo, e);
			throw new JobException(msg + jobManageInfo, e);
		}
	}

	/**
	 * 删除Job任务
	 * 
	 * @param scheduleJob
	 *            任务对象
	 * @param jobManageInfo
	 *            任务管理对象
	 */
	public void delJob(ScheduleJob scheduleJob, Map<String, Object> jobManageInfo) {
		jobManageInfo.put("ID", Toolkit.getID());
		jobManageInfo.put(ACTION_DATE, new Date());
		jobManageInfo.put(ACTION_USER, null == jobManageInfo.get(ACTION_USER) ? "" : jobManageInfo.get(ACTION_USER));
		try {
			schedulerFactory = getFactory();
			Scheduler scheduler = schedulerFactory.getScheduler();
			JobKey jobKey = JobKey.jobKey(scheduleJob.getJobName(), scheduleJob.getJobGroup());
			// The boolean result of deleteJob is ignored, so deleting a job that doesn't exist is
			// still logged with the success marker.
			scheduler.deleteJob(jobKey);
			jobManageInfo.put(ACTION_CONTEXT, jobManageInfo.get(ACTION_CONTEXT) + STATUS_SUCCESS);
			jobManagerLogService.addJobManageLog(jobManageInfo);
		} catch (ClassNotFoundException e) {
			jobManageInfo.put(ACTION_CONTEXT, jobManageInfo.get(ACTION_CONTEXT) + STATUS_FAIL + e.getMessage());
			jobManagerLogService.addJobManageLog(jobManageInfo);
			String msg = "Job删除异常";
			LoggerUtil.error(getClass(), msg + jobManageInfo, e);
			throw new JobException(msg + jobManageInfo, e);
		} catch (SchedulerException e) {
			jobManageInfo.put(ACTION_CONTEXT, jobManageInfo.get(ACTION_CONTEXT) + STATUS_FAIL + e.getMessage());
			String msg = "Job删除异常";
			jobManagerLogService.addJobManageLog(jobManageInfo);
			LoggerUtil.error(getClass(), msg + jobManageInfo, e);
			throw new JobException(msg + jobManageInfo, e);
		}
	}

	/**
	 * Job的一次性调度
	 * 
	 * @param scheduleJob
	 *            任务对象
	 */
	public void triggerJob(ScheduleJob scheduleJob) {
		try {
			schedulerFactory = getFactory();
			Scheduler scheduler = schedulerFactory.getScheduler();
			JobKey jobKey = JobKey.jobKey(scheduleJob.getJobName(), scheduleJob.getJobGroup());
			// Fires the stored job once, immediately, on a one-off trigger, and writes no manage
			// log. A job that isn't in the scheduler raises SchedulerException, which surfaces as
			// JobException with the ScheduleJob appended to the message.
			scheduler.triggerJob(jobKey);
		} catch (ClassNotFoundException e) {
			String msg = "Job调度异常";
			LoggerUtil.error(getClass(), msg, e);
			throw new JobException(msg + scheduleJob, e);
		} catch (SchedulerException e) {
			String msg = "Job调度异常";
			LoggerUtil.error(getClass(), msg, e);
			throw new JobException(msg + scheduleJob, e);
		}
	}

	/**
	 * 获取定时任务schedulerFactoryBean
	 * 
	 * @return SchedulerFactoryBean对象
	 */
	private SchedulerFactoryBean getFactory() throws ClassNotFoundException {
		// The autowired factory may be absent, in which case it is fetched by bean name ("&" = the
		// factory, not its Scheduler). This is why every caller handles ClassNotFoundException.
		if (null == schedulerFactory) {
			schedulerFactory = (SchedulerFactoryBean) Toolkit.getSpringBean("&org.springframework.scheduling.quartz.SchedulerFactoryBean");
		}
		return schedulerFactory;
	}

}
