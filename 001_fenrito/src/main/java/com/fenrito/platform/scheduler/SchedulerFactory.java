/*
 * Builds JobDetailItem objects in group FENRITO_GROUP with active flag "S", attaching either a
 * cron expression or a Quartz simple trigger. For a simple trigger, parseEveryType turns a unit
 * name into milliseconds and the count multiplies it to give the interval. schedulerJob checks
 * that an item has a job name, class name and trigger, then passes it to SchedulerHandler.addJob.
 */
package com.fenrito.platform.scheduler;

import static org.quartz.SimpleScheduleBuilder.simpleSchedule;
import static org.quartz.TriggerBuilder.newTrigger;

import com.fenrito.platform.scheduler.bean.JobDetailItem;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.util.Date;

import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

/**
 * 调度计划工厂bean.此类中主要定义了一些便捷的调度生成操作,以及运行时间转换为MILLISECONDS
 */
public class SchedulerFactory {

	public static final String SECONDS="SECONDS";
	public static final String MINUTE="MINUTE";
	public  static final String HOUR="HOUR";
	public  static final String DAY="DAY";
	public static final String MONTH="MONTH";

	public static JobDetailItem initScheduler(String jobClassName,String jobName){
		JobDetailItem detailItem=new JobDetailItem();
		detailItem.setJobClassName(jobClassName);
		detailItem.setJobName(jobName);
		detailItem.setGroup("FENRITO_GROUP");
		detailItem.setIsActive("S");
		return detailItem;
	}
	
	public static JobDetailItem getSchedulerJob(String jobClassName,String jobId,String jobName,String cronExpression){
		JobDetailItem jobDetailItem=initScheduler(jobClassName, jobName);
		// With an empty or null job id, no name is set on the item here.
		if(!StringUtils.isEmpty(jobId)){
			jobDetailItem.setName(jobId);
		}
		jobDetailItem.setCronExpression(cronExpression);
		return jobDetailItem;
	}
	

	/**
	 * Delegates with a null id, so the item gets no name from this method.
	 */
	public static JobDetailItem getSchedulerJob(String jobClassName,String jobName,String cronExcpression){
		return getSchedulerJob(jobClassName,null,jobName,cronExcpression);
	}
	
	public static JobDetailItem getSchedulerJob(String jobClassName,String jobName,Trigger trigger){
		JobDetailItem jobDetailItem=initScheduler(jobClassName, jobName);
		jobDetailItem.setTrigger(trigger);
		return jobDetailItem;
	}
	
	public static JobDetailItem getSchedulerJob(String jobClassName,String jobId,String jobName,int reapartUnit,String repeartType,int repeartCount){
		// Quartz counts repeats after the first firing, so a requested count of 3 becomes 2
		// repeats and 3 firings in all. Counts of 0 and below pass through unchanged, and -1 is
		// Quartz's repeat-forever value. The interval is the unit times the count, e.g. MINUTE
		// with 5 gives 60000 * 5 = 300000 ms, and the first firing waits one such interval. The
		// trigger is named jobId + "TRIGGER" and is bound to the job of that id in FENRITO_GROUP.
		Trigger trigger = newTrigger()
				   .withIdentity(jobId+"TRIGGER", "FENRITO_GROUP").forJob(jobId, "FENRITO_GROUP")
		           .withSchedule(simpleSchedule()
		        		   		.withRepeatCount(repeartCount>0?repeartCount-1:repeartCount)
		        		   		.withIntervalInMilliseconds(SchedulerFactory.parseEveryType(repeartType)*reapartUnit))
		          .startAt(new Date(System.currentTimeMillis()+SchedulerFactory.parseEveryType(repeartType)*reapartUnit)).build();
		JobDetailItem detailItem= initScheduler(jobClassName, jobName);
		detailItem.setName(jobId);
		detailItem.setTrigger(trigger);
		return detailItem;
	}
	
	public static JobDetailItem getSchedulerJob(String jobClassName,String jobName,int reapartUnit,String repeartType,int repeartCount){
		JobDetailItem detailItem=initScheduler(jobClassName, jobName);
		// Uses the same repeat and interval rules as above, but without startAt, so Quartz starts
		// the trigger from the moment it is built. The trigger name comes from the job name, and
		// the target job from the item's name.
		SimpleTrigger trigger=newTrigger().withIdentity(detailItem.getJobName()+"TRIGGER","FENRITO_GROUP").forJob(detailItem.getName(),"FENRITO_GROUP")
		           .withSchedule(simpleSchedule()
		        		   		.withRepeatCount(repeartCount>0?repeartCount-1:repeartCount)
		        		   		.withIntervalInMilliseconds(SchedulerFactory.parseEveryType(repeartType)*reapartUnit)).build();
		detailItem.setTrigger(trigger);
		return detailItem;
	}

	public static void schedulerJob(JobDetailItem jobItem){
		// All four checks must pass; a null item or a missing job name, trigger or class name
		// throws instead of scheduling.
		if(jobItem!=null && !StringUtils.isEmpty(jobItem.getJobName()) && jobItem.getTrigger()!=null && !StringUtils.isEmpty(jobItem.getJobClassName())){
			// Forces the flag back to "S", and addJob keeps any non-empty flag, so items scheduled
			// here stay "S".
			jobItem.setIsActive("S");
			SchedulerHandler.addJob(jobItem);
		}else{
			throw new PlatformException("任务调度信息不齐全,请检查设置...");  
		}
	}
	
	/**
	 * Unknown or null type names throw, so a bad unit fails before any trigger is built.
	 */
	protected static Long parseEveryType(String type){
		Long unit=null;
		 if(SchedulerFactory.SECONDS.equals(type)){
			 unit=1000L;
		 }else if(SchedulerFactory.MINUTE.equals(type)){
			 unit=60000L;
		 }else if(SchedulerFactory.HOUR.equals(type)){
			 unit=3600000L;
		 }else if(SchedulerFactory.DAY.equals(type)){
			 unit=86400000L;
		 }else if(SchedulerFactory.MONTH.equals(type)){
			 // MONTH is a fixed 30 days: 30 * 86400000 = 2592000000 ms.
			 unit=2592000000L;
		 }else{
			 throw new PlatformException("请正确设置你的运行时间类型：现在只支持[SECONDS,MINUTE,HOUR,DAY,MONTH]");
		 }
		 return unit;
	}
	
}
