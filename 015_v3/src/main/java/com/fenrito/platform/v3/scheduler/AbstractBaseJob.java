/*
 * Wraps each Quartz firing of a subclass job with bookkeeping. It loads the stored job record by
 * the Quartz key name and group, then calls the subclass's run. It then builds a run-detail record
 * with start and end dates, the attempt number, a success flag and either the subclass run log or
 * the exception text. After saving that record it updates the job's stored run time and, if the
 * record is marked inactive, removes the job from the scheduler. Subclasses supply run and
 * getRunLog, and getRunLog is called only after run returns normally.
 */
package com.fenrito.platform.v3.scheduler;

import com.fenrito.platform.v3.scheduler.bean.JobDetailItem;
import com.fenrito.platform.v3.scheduler.bean.JobRunDetail;
import com.fenrito.platform.v3.scheduler.manager.ISchedulerManager;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.IDGenerator;

import java.util.Date;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public abstract class AbstractBaseJob implements Job {

	private Logger log = Logger.getLogger(AbstractBaseJob.class);

	/**
	 * Generated once when the instance is built. Subclasses read it through getRunDetailId, so
	 * their own output can be tied to the run-detail row written below.
	 */
	private String runDetailId = IDGenerator.getInstance().generate();

	public abstract void run(JobExecutionContext jobContext, JobDetailItem jobItem) throws JobExecutionException;

	public abstract String getRunLog() throws PlatformException;

	/**
	 * 
	 * <p>
	 * 描述：执行任务 包装业务逻辑
	 * </p>
	 * @param jobContext
	 * @throws JobExecutionException
	 */
	public void execute(JobExecutionContext jobContext) throws JobExecutionException {
		JobDetail jobDetail = jobContext.getJobDetail();
		ISchedulerManager schManager = SchedulerHandler.getSchedulerManager();
		JobDetailItem jobItem = schManager.getJobRecord(jobDetail.getKey().getName(), jobDetail.getKey().getGroup());
		// 记录日志
		JobRunDetail jobRunDetail = new JobRunDetail();
		jobRunDetail.setId(this.getRunDetailId());
		jobRunDetail.setJobName(jobDetail.getKey().getName());
		jobRunDetail.setJobGroup(jobDetail.getKey().getGroup());
		jobRunDetail.setJobCron(jobItem.getCronExpression());
		// 尝试执行次数
		jobRunDetail.setRunNum(jobItem.getRunTime() + 1);
		jobRunDetail.setRunStartDate(SchedulerUtils.getCurrentDate());

		try {
			log.info("任务调用[" + jobItem.getJobName() + "] " + new Date());
			this.run(jobContext, jobItem);
			// 成功
			jobRunDetail.setIsSucceed(SchedulerContants.JOB_RUN_SUCCEES);
			jobRunDetail.setRunLog(getRunLog());

		} catch (Exception e) {
			// Failures from run and from getRunLog both end up here. The exception is logged and
			// recorded but not rethrown, so execute always goes on to save the run detail.
			log.info("任务调用异常[" + jobItem.getJobName() + "]:" + e.getMessage());
			e.printStackTrace();
			// 失败
			jobRunDetail.setErrorLog(StringUtils.getExcepitonInfo(e));
			jobRunDetail.setIsSucceed(SchedulerContants.JOB_RUN_UNSUCCEES);
		}
		// The end date is set after both paths, so a failed run still records how long it took.
		jobRunDetail.setRunEndDate(SchedulerUtils.getCurrentDate());
		// 记录日志
		schManager.addJobRunLog(jobRunDetail);
		// 更新时间
		schManager.updateJobRunTime(jobDetail.getKey().getName(), jobDetail.getKey().getGroup(), jobRunDetail.getRunStartDate());
		// Uses the record read before the run, so an inactive status ("0") takes effect after this
		// firing has already run and been logged.
		if (SchedulerContants.JOB_RECORD_UNACTIVE.equals(jobItem.getIsActive())) {
			SchedulerHandler.deleteJob(jobDetail.getKey().getName(), jobDetail.getKey().getGroup());
		}
	}

	public String getRunDetailId() {
		return runDetailId;
	}

}
