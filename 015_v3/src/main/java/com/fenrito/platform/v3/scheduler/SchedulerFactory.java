/*
 * Builds JobDetailItem records for Quartz jobs in the default group and hands them to
 * SchedulerHandler. Every builder starts from initScheduler, which fixes the group and marks the
 * item as a system job. The overloads then attach either a cron expression or a SimpleTrigger
 * whose interval is a count of time units converted by parseEveryType. schedulerJob checks that
 * the item has a job name, a class name and a trigger before adding it.
 */
package com.fenrito.platform.v3.scheduler;

import com.fenrito.platform.v3.scheduler.bean.JobDetailItem;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;

import java.util.Date;

import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

public class SchedulerFactory {

    // 周期类型-秒
    public static final String SECONDS = "SECONDS";
    // 周期类型-分钟
    public static final String MINUTE = "MINUTE";
    // 周期类型-小时
    public static final String HOUR = "HOUR";
    // 周期类型-天
    public static final String DAY = "DAY";
    // 周期类型-月
    public static final String MONTH = "MONTH";

    /**
     *
     * <p>
     * 描述：初始化
     * </p>
     *
     * @param jobClassName
     * @param jobName
     * @return
     */
    public static JobDetailItem initScheduler(String jobClassName, String jobName) {
        // Sets only the display name and class. The item's name, which the id-taking overloads
        // fill in, is left unset here.
        JobDetailItem detailItem = new JobDetailItem();
        detailItem.setJobClassName(jobClassName);
        detailItem.setJobName(jobName);
        detailItem.setGroup(SchedulerContants.DEFAULT_JOB_GROUP);
        detailItem.setIsActive(SchedulerContants.JOB_RECORD_SYSTEM);
        return detailItem;
    }

    /**
     *
     * <p>
     * 描述：获取Job任务
     * </p>
     *
     * @param jobClassName
     *            任务类名
     * @param jobId
     *            任务ID
     * @param jobName
     *            任务名称
     * @param cronExpression
     *            cron表达式
     */
    public static JobDetailItem getSchedulerJob(String jobClassName, String jobId, String jobName, String cronExpression) {
        JobDetailItem jobDetailItem = initScheduler(jobClassName, jobName);
        // An empty or null id leaves the name unset, which is what the three-argument cron
        // overload relies on by passing null.
        if (!StringUtils.isEmpty(jobId)) {
            jobDetailItem.setName(jobId);
        }
        jobDetailItem.setCronExpression(cronExpression);
        return jobDetailItem;
    }

    public static JobDetailItem getSchedulerJob(String jobClassName, String jobName, String cronExcpression) {
        return getSchedulerJob(jobClassName, null, jobName, cronExcpression);
    }

    /**
     *
     * <p>
     * 描述：获取任务信息
     * </p>
     *
     * @param jobClassName
     * @param jobName
     * @return
     */
    public static JobDetailItem getSchedulerJob(String jobClassName, String jobName, Trigger trigger) {
        JobDetailItem jobDetailItem = initScheduler(jobClassName, jobName);
        jobDetailItem.setTrigger(trigger);
        return jobDetailItem;
    }

    /**
     * The trigger is named from jobId, e.g. "42" gives "42TRIGGER", and is bound to the job of the
     * same id in the default group. An unknown repeartType throws from parseEveryType before any
     * trigger is built.
     */
    public static JobDetailItem getSchedulerJob(String jobClassName, String jobId, String jobName, int reapartUnit, String repeartType, int repeartCount) {
        // Quartz counts repeats after the first firing, so count minus one gives repeartCount
        // firings: 5 becomes 4 repeats and 5 firings. Counts 1 and 0 both give 1 firing.
        // -1 stays -1, which Quartz treats as repeating forever. The first
        // firing is one interval from now, e.g. MINUTE with 5 gives 300000 ms.
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity(jobId + SchedulerContants.DEFAULT_TRIGGER, SchedulerContants.DEFAULT_JOB_GROUP).forJob(jobId, SchedulerContants.DEFAULT_JOB_GROUP)
                .withSchedule(SimpleScheduleBuilder.simpleSchedule().withRepeatCount((repeartCount - 1) >= 0 ? repeartCount - 1 : repeartCount)
                .withIntervalInMilliseconds(parseEveryType(repeartType) * reapartUnit))
                .startAt(new Date(System.currentTimeMillis() + parseEveryType(repeartType) * reapartUnit)).build();
        // The item name is set to jobId so it matches the job the trigger was bound to with
        // forJob.
        JobDetailItem detailItem = initScheduler(jobClassName, jobName);
        detailItem.setName(jobId);
        detailItem.setTrigger(trigger);
        return detailItem;
    }

    /**
     *
     * <p>
     * 描述：按照一定的周期，区间循环运行.
     * </p>
     *
     * @param jobClassName
     *            任务类名
     * @param jobName
     *            任务名称
     * @param reapartUnit
     *            循环区间
     * @param repeartType
     *            循环类型
     * @param repeartCount
     *            重复次数
     *
     * @return
     */
    public static JobDetailItem getSchedulerJob(String jobClassName, String jobName, int reapartUnit, String repeartType, int repeartCount) {
        // The trigger name comes from jobName, and forJob uses detailItem.getName(), which
        // initScheduler did not set. No startAt is given, so Quartz's TriggerBuilder starts the
        // trigger at the moment it is built rather than one interval later.
        JobDetailItem detailItem = initScheduler(jobClassName, jobName);
        // 创建任务触发器
        SimpleTrigger trigger = (SimpleTrigger) TriggerBuilder.newTrigger().withIdentity(detailItem.getJobName() + SchedulerContants.DEFAULT_TRIGGER, SchedulerContants.DEFAULT_JOB_GROUP).forJob(detailItem.getName(), SchedulerContants.DEFAULT_JOB_GROUP)
                .withSchedule(SimpleScheduleBuilder.simpleSchedule().withRepeatCount((repeartCount - 1) >= 0 ? repeartCount - 1 : repeartCount)
                        .withIntervalInMilliseconds(parseEveryType(repeartType) * reapartUnit))
                .build();
        detailItem.setTrigger(trigger);
        return detailItem;
    }

    /**
     *
     * <p>
     * 描述：调度任务
     * </p>
     *
     * @param jobItem
     */
    public static void schedulerJob(JobDetailItem jobItem) {
        // The null item is checked first, so the getter calls after it are reached only for a
        // non-null item.
        if (jobItem == null || StringUtils.isEmpty(jobItem.getJobName()) || jobItem.getTrigger() == null || StringUtils.isEmpty(jobItem.getJobClassName())) {
            throw new PlatformException("任务调度信息不齐全,请检查设置...");
        }
        // Overwrites any status the caller set, so an item built with "1" is scheduled as "S".
        jobItem.setIsActive(SchedulerContants.JOB_RECORD_SYSTEM);
        SchedulerHandler.addJob(jobItem);
    }

    /**
     *
     * <p>
     * 描述：解析周期类型，现在支持秒，分钟，小时，天，月
     * </p>
     *
     * @param type
     * @return
     */
    protected static Long parseEveryType(String type) {
        // A null or unknown type matches none of the constants because the comparisons call equals
        // on the constant, so it reaches the exception branch.
        Long unit = null;
        if (SECONDS.equals(type)) {
            unit = 1000L;
        } else if (MINUTE.equals(type)) {
            unit = 60 * 1000L;
        } else if (HOUR.equals(type)) {
            unit = 60 * 60 * 1000L;
        } else if (DAY.equals(type)) {
            unit = 24 * 60 * 60 * 1000L;
        } else if (MONTH.equals(type)) {
            // A month is taken as 30 days. 30*24*60*60 = 2592000 fits in an int and is then
            // multiplied by 1000L as a long, giving 2592000000 ms without overflow.
            unit = 30 * 24 * 60 * 60 * 1000L;
        } else {
            throw new PlatformException("请正确设置你的运行时间类型：现在只支持[" + SECONDS + "," + MINUTE + "," + HOUR + "," + DAY + "," + MONTH + "]");
        }
        return unit;
    }

}
