/*
 * Wraps each Quartz firing with bookkeeping. It loads the stored job record for the job's name and
 * group, lets the subclass do the work in run, and saves a run record with start and end times, a
 * success flag, and either the subclass's run log or the exception text. It then updates the job's
 * run time. A job whose stored active flag is "0" is removed from the scheduler once this firing
 * ends.
 */
package com.fenrito.platform.scheduler;

import com.fenrito.platform.scheduler.bean.JobDetailItem;
import com.fenrito.platform.scheduler.bean.JobRunDetail;
import com.fenrito.platform.scheduler.manager.ISchedulerManager;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.IDGenerator;

import java.util.Date;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 计划任务基类
 */
public abstract class AbstractBaseJob implements Job {

	private Logger log= Logger.getLogger(AbstractBaseJob.class);
	/**
	 * Set when the instance is built, and Quartz's default job factory builds one instance per
	 * firing; the run record and a script job's runDetailId binding use this same id.
	 */
	private String runDetailId=IDGenerator.getInstance().generate();

	public abstract void run(JobExecutionContext jobContext,JobDetailItem jobItem)throws JobExecutionException ;
	public abstract String getRunLog()throws PlatformException;
	public void execute(JobExecutionContext jobContext) throws JobExecutionException {
		JobDetail jobDetail=jobContext.getJobDetail();
		ISchedulerManager schManager=SchedulerHandler.getSchedulerManager();
		// A stored record must exist for this key, because its cron, run count and active flag
		// feed the run record and the removal check below.
		JobDetailItem jobItem=schManager.getJobRecord(jobDetail.getKey().getName(),jobDetail.getKey().getGroup());
		JobRunDetail jobRunDetail=new JobRunDetail();
		jobRunDetail.setId(this.getRunDetailId());
		jobRunDetail.setJobName(jobDetail.getKey().getName());
		jobRunDetail.setJobGroup(jobDetail.getKey().getGroup());
		jobRunDetail.setJobCron(jobItem.getCronExpression());
		// The stored count covers earlier runs, so a job that has run 4 times gets run number 5.
		jobRunDetail.setRunNum(jobItem.getRunTime()+1);
		jobRunDetail.setRunStartDate(SchedulerUtils.getCurrentDate());
		// Exceptions from run or getRunLog are caught here, so they do not reach Quartz; the run
		// is recorded with flag "0" and the stack trace text instead.
		try{
			
			log.info("任务调用["+jobItem.getJobName()+"]"+" "+new Date());
			this.run(jobContext,jobItem);
			jobRunDetail.setIsSucceed("1");
			jobRunDetail.setRunLog(this.getRunLog());
		}catch(Exception e){
			log.info("任务调用异常["+jobItem.getJobName()+"]"+":"+e.getMessage());
			e.printStackTrace();
			jobRunDetail.setErrorLog(StringUtils.getExcepitonInfo(e));
			jobRunDetail.setIsSucceed("0");
		}
		jobRunDetail.setRunEndDate(SchedulerUtils.getCurrentDate());
		schManager.addJobRunLog(jobRunDetail);
		// The start time, not the end time, is stored as the job's last run time.
		schManager.updateJobRunTime(jobDetail.getKey().getName(),jobDetail.getKey().getGroup(),jobRunDetail.getRunStartDate());
		// This checks the record read before the run, so a job flagged inactive still finishes
		// this firing before it is deleted.
		if("0".equals(jobItem.getIsActive())){
			SchedulerHandler.deleteJob(jobDetail.getKey().getName(),jobDetail.getKey().getGroup());
		}
	}
	public String getRunDetailId() {
		return this.runDetailId;
	}

}
