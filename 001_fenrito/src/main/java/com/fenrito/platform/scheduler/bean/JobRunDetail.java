/*
 * Records one run of a scheduled job: its name, group and cron expression, the run's sequence
 * number, its start and end times, a success flag and the run and error logs. All fields are plain
 * values with getters and setters, and the class checks nothing itself.
 */
package com.fenrito.platform.scheduler.bean;

import java.sql.Timestamp;

/**
 * 任务的一次运行记录（JOB_RUN_DETAIL表，表名前缀见job.quartz.database.tableprefix）
 */
public class JobRunDetail {

	private String id;// 主键
	private String jobName;// 任务名称
	private String jobGroup;// 任务组名
	private String jobCron;// 任务的Cron表达式
	/**
	 * An int, so a new instance reads 0 until set.
	 */
	private int runNum;// 本次运行序号
	/**
	 * java.sql.Timestamp fields, so they can be passed to JDBC directly without conversion.
	 */
	private Timestamp runStartDate;// 开始运行时间
	/**
	 * Stays null until the run end is recorded.
	 */
	private Timestamp runEndDate;// 结束运行时间
	/**
	 * Kept as text rather than boolean, so a value other than "1" or "0" is stored without
	 * complaint.
	 */
	private String isSucceed;// 是否成功（1成功，0失败）
	private String runLog;// 运行日志
	/**
	 * Kept apart from runLog, so a failed run can carry both its normal output and its error text.
	 */
	private String errorLog;// 错误日志

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getIsSucceed() {
		return isSucceed;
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
