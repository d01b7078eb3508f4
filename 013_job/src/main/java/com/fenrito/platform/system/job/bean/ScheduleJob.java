/*
 * Describes a scheduled job as a bean: its names, group, status, cron expression, implementing
 * class and description. It implements Serializable so that it can travel inside job data that may
 * be serialized.
 */
package com.fenrito.platform.system.job.bean;

import java.io.Serializable;

/**
 * 定时任务描述：任务名、任务组、cron表达式、实现类等，放入Quartz的JobDataMap中
 */
public class ScheduleJob implements Serializable {
	/**
	 * Fixed at 1, so serialized copies stay readable only while the field layout stays compatible;
	 * raise it if fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	/** 任务名(JOB_NAME) */
	private String jobName;
	/** 任务中文名(JOB_REAL_NAME) */
	private String jobRealName;
	/** 任务组(GROUP_NAME) */
	private String jobGroup;
	/** 任务状态 */
	private String jobStatus;
	/** cron表达式 */
	private String cronExpression;
	/** 任务实现类全名 */
	private String className;
	/** 描述 */
	private String desc;

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getJobRealName() {
		return jobRealName;
	}

	public void setJobRealName(String jobRealName) {
		this.jobRealName = jobRealName;
	}

	public String getJobGroup() {
		return jobGroup;
	}

	public void setJobGroup(String jobGroup) {
		this.jobGroup = jobGroup;
	}

	public String getJobStatus() {
		return jobStatus;
	}

	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public String getClassName() {
		return className;
	}

	/**
	 * Holds the fully qualified class name as text only; nothing here loads or checks that class.
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Prints the group and name joined by a dot, then the class and the cron, e.g.
	 * ScheduleJob[g1.backup, x.BackupJob, 0 0 2 * * ?]; a null field prints as null.
	 */
	@Override
	public String toString() {
		return "ScheduleJob[" + jobGroup + "." + jobName + ", " + className + ", " + cronExpression + "]";
	}
}
