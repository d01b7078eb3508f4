/*
 * Records one run of a scheduled job as plain properties: the job's name, group and cron, the run
 * number, the start and end times, an outcome flag, and the run and error logs.
 */
package com.fenrito.platform.system.job.bean;

import java.sql.Timestamp;

/**
 * 定时任务单次运行记录
 */
public class JobRunDetail {
	private String jobName;
	private String jobGroup;
	private String jobCron;
	/** 本次运行序号 */
	private int runNum;
	/**
	 * Start and end are separate java.sql.Timestamp values; nothing here checks that the end
	 * follows the start or works out a duration.
	 */
	private Timestamp runStartDate;
	private Timestamp runEndDate;
	/** 是否成功：1成功，0失败 */
	private String isSucceed;
	private String runLog;
	private String errorLog;

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getJobGroup() {
		return jobGroup;
	}

	public void setJobGroup(String jobGroup) {
		this.jobGroup = jobGroup;
	}

	public String getJobCron() {
		return jobCron;
	}

	public void setJobCron(String jobCron) {
		this.jobCron = jobCron;
	}

	public int getRunNum() {
		return runNum;
	}

	/**
	 * Plain setter: the run number is whatever the builder of the record assigns.
	 */
	public void setRunNum(int runNum) {
		this.runNum = runNum;
	}

	public Timestamp getRunStartDate() {
		return runStartDate;
	}

	public void setRunStartDate(Timestamp runStartDate) {
		this.runStartDate = runStartDate;
	}

	public Timestamp getRunEndDate() {
		return runEndDate;
	}

	public void setRunEndDate(Timestamp runEndDate) {
		this.runEndDate = runEndDate;
	}

	public void setIsSucceed(String isSucceed) {
		this.isSucceed = isSucceed;
	}

	public String getRunLog() {
		return runLog;
	}

	public void setRunLog(String runLog) {
		this.runLog = runLog;
	}

	public String getErrorLog() {
		return errorLog;
	}

	public void setErrorLog(String errorLog) {
		this.errorLog = errorLog;
	}
}
