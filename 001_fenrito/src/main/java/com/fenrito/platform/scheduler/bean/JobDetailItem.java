/*
 * A Quartz JobDetailImpl extended with cron, audit and display fields. setJobClassName checks the
 * class through SchedulerUtils and fills any unset name, display name, description and cron from
 * its JobAnnotation. setCronExpression rebuilds the Quartz Trigger from the current name, so the
 * name must exist first. setManulJob must be called before setJobClassName, because it decides
 * whether a serial is appended to a generated name. The display name is mirrored in the data map
 * under JobRealName so it can be recovered from a bare JobDetail.
 */
package com.fenrito.platform.scheduler.bean;

import com.fenrito.platform.scheduler.SchedulerUtils;
import com.fenrito.platform.util.StringUtils;

import java.util.Date;

import org.apache.commons.beanutils.BeanUtils;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobDetail;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.JobDetailImpl;

/**定时任务Item
 * 
 *job
 */
public class JobDetailItem extends JobDetailImpl{
	
	private static final long serialVersionUID = 1078370547465537190L;
	//触发时间
	private Date runDate;
	private Trigger trigger;
	private String cronExpression;
	private String jobClassName;
	private Class<?> jobClass;
	//是否有效
	private String isActive;
	private String updateUser;
	private String createUser;
	private Date updateDate;
	private Date createDate;
	private String jobName;
	//job运行时间
	private int runTime;
	//是否是手工创建的job
	private boolean isManulJob = true;
	private String jobType;
	private String jobScript;
	
	/**
	 * New items join FENRITO_GROUP and are durable, so Quartz keeps them stored even when no
	 * trigger points at them.
	 */
	public JobDetailItem(){
		super();
		setGroup("FENRITO_GROUP");
		setDurability(true);
	}
	
	public JobDetailItem(JobDetail jobDetail){
		// Properties are copied from the given JobDetail through commons BeanUtils, so its group
		// and durability come across instead of the defaults set by the no-argument constructor.
		super();
		if(jobDetail!=null){
			try{
			// If copying fails, an exception is thrown.
			BeanUtils.copyProperties(this, jobDetail);
			}catch(Exception e){
				throw new IllegalStateException("Failed to copy job detail", e);
				
			}
		}
	}
	public String getCronExpression() {
		return cronExpression;
	}
	public void setCronExpression(String cronExpression) {
		// The field is assigned before validation. After a bad expression, getCronExpression
		// returns the rejected text while the trigger still holds the previous schedule. The
		// trigger is named "<name>TRIGGER", so a name set later does not update it.
		this.cronExpression = cronExpression;
		try{
			if(!StringUtils.isEmpty(cronExpression)){
				trigger = TriggerBuilder.newTrigger()
					   .withIdentity(getName()+"TRIGGER","FENRITO_GROUP")
					   .forJob(getName(), "FENRITO_GROUP")
					   .withSchedule(
							CronScheduleBuilder.cronSchedule(this.cronExpression)
							.withMisfireHandlingInstructionIgnoreMisfires()
					   ).build();
			}
		}catch(Exception e){
			// On an invalid expression the trigger is left as it was and the caller is told.
			throw new IllegalArgumentException("Invalid cron expression [" + cronExpression + "]", e);
		}
	}

	public Date getRunDate() {
		return runDate;
	}

	public void setRunDate(Date runDate) {
		this.runDate = runDate;
	}
	
	public Trigger getTrigger() {
		return trigger;
	}
	public void setTrigger(Trigger trigger) {
		this.trigger = trigger;
	}

	public String getJobClassName() {
		return jobClassName;
	}

	/**
	 * 设置Job类名，并根据类名及其注解补全name、名称、描述和cron表达式
	 * @param jobClassName 
	 */
	public void setJobClassName(String jobClassName) {
		this.jobClassName = jobClassName;
		JobAnnotation jobinfo = SchedulerUtils.getJobInformation(jobClassName);
		// An unset name comes from the simple class name. "a.b.DemoJob" becomes "DemoJob" plus a
		// createJobXh serial for manual jobs, or just "DemoJob" otherwise. Annotation values fill
		// only the fields still empty, and cron is taken only when there is neither a trigger nor
		// an expression.
		setJobClass((Class<? extends org.quartz.Job>) com.fenrito.platform.util.BeanUtils.loadClass(jobClassName));
		//未设置name时以类名生成，手工创建的job追加序号
		if(StringUtils.isEmpty(getName()))
			setName(jobClassName.substring(jobClassName.lastIndexOf(".")+1)+(isManulJob?SchedulerUtils.createJobXh():""));
		if(jobinfo!=null){
			if(StringUtils.isEmpty(this.jobName)){
				this.jobName = jobinfo.jobName();
				if(getJobDataMap().get("JobRealName")==null)
					getJobDataMap().put("JobRealName", jobinfo.jobName());
			}
			
			if(StringUtils.isEmpty(getDescription()))
				setDescription(jobinfo.jobDesc());
			if(this.trigger==null&&StringUtils.isEmpty(this.cronExpression))
				setCronExpression(jobinfo.cronExpression());
		}
	}
	
	public String getIsActive() {
		return isActive;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public int getRunTime() {
		return runTime;
	}

	public void setRunTime(int runTime) {
		this.runTime = runTime;
	}

	public String getJobName() {
		// Falls back to the JobRealName map entry, so an item rebuilt from a stored JobDetail
		// still shows its display name.
		if(jobName==null&&getJobDataMap().get("JobRealName")!=null)
			jobName = getJobDataMap().get("JobRealName").toString();
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
		// Kept in the data map too, because only the map survives Quartz storage and copies.
		getJobDataMap().put("JobRealName", this.jobName);
	}

	public boolean isManulJob() {
		return isManulJob;
	}

	public void setManulJob(boolean isManulJob) {
		this.isManulJob = isManulJob;
	}
	
	public Object getParams(String key){
		// Reads any data-map entry, including the custom arguments set by
		// SchedulerUtils.setJobDetailParams.
		return getJobDataMap().get(key);
	}

	/**
	 * The value "JS" makes SchedulerUtils put jobScript into the data map under JOB_SCRIPT.
	 */
	public String getJobType() {
		return jobType;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	public String getJobScript() {
		return jobScript;
	}

	public void setJobScript(String jobScript) {
		this.jobScript = jobScript;
	}
	
	
	
}
