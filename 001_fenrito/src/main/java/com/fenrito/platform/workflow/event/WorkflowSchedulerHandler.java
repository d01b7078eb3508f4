/*
 * Schedules Quartz jobs that remind users about workflow deadlines. Workflow-level advance and
 * timeout jobs come from the definition's notify settings or from configured defaults. Step-level
 * jobs come from each step definition's timeout and advance values, and user-defined jobs carry a
 * stored message with channel flags and recipients. getNotifyTime turns a deadline plus an offset
 * into a run date, moving forward for timeouts and backward for advance notices. Job names embed
 * the workflow id (and step id), and the remove methods rebuild those names to delete jobs.
 */
package com.fenrito.platform.workflow.event;

import com.fenrito.platform.scheduler.SchedulerFactory;
import com.fenrito.platform.scheduler.SchedulerHandler;
import com.fenrito.platform.scheduler.SchedulerUtils;
import com.fenrito.platform.scheduler.bean.JobDetailItem;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowDefinition;
import com.fenrito.platform.workflow.definition.TaskNotifyDefinition;
import com.fenrito.platform.workflow.definition.TimeoutType;
import com.fenrito.platform.workflow.definition.WorkflowMessage;
import com.fenrito.platform.workflow.definition.WorkflowState;
import com.fenrito.platform.workflow.definition.WorkflowStep;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerBuilder;

public class WorkflowSchedulerHandler {
	private Logger log = Logger.getLogger(WorkflowSchedulerHandler.class);
	/**
	 * Static but assigned only in the constructor, so the static addWorkflowJob methods see null
	 * until an instance has been created.
	 */
	private static String jobClassName = null;

	/**
	 * Values stored under the job's type parameter: ADVANCE and TIMEOUT for workflow-level jobs,
	 * USER_DEFINITION for addWorkflowJob, TIME_OUT and TIME_BEFORE for step jobs.
	 */
	public static final String ADVANCE = "ADVANCE";
	public static final String TIMEOUT = "TIMEOUT";
	public static final String USER_DEFINITION = "USER_DEFINITION";
	public static final String STEP_TIME_OUT = "TIME_OUT";
	public static final String STEP_TIME_BEFORE = "TIME_BEFORE";

	/**
	 * Parameter keys for user-defined jobs, carrying the message's channel flags, content and
	 * '#'-joined recipients.
	 */
	public static final String IS_MAIL_TYPE = "IS_MAIL";
	public static final String IS_SHORTMESSAGE_TYPE = "IS_SHORTMESSAGE_TYPE";
	public static final String IS_MESSAGE_TYPE = "IS_MESSAGE_TYPE";
	public static final String MESSAGE_CONTENT = "MESSAGE_CONTENT";
	public static final String ACCPET_USERS = "ACCEPT_USERS";

	public WorkflowSchedulerHandler() {
		jobClassName = Configuration.getProperty("workflow.timeout.job",
				"com.fenrito.platform.workflow.event.WorkflowTimeOutNotifyJob");
	}

	public void addWorkflowNodtifyJob(IWorkflow workflow) {
		try {
			// A null or finished workflow gets no jobs and is only logged; any exception while
			// building is rethrown wrapped in PlatformException.
			if (workflow != null
					&& WorkflowState.Finished != workflow.getWorkflowInfo()
							.getWorkflowState()) {

				List<JobDetailItem> jobs = new ArrayList<JobDetailItem>();
				IWorkflowDefinition workflowDefinition = workflow
						.getWorkflowDefinition();
				// The advance job uses the definition's own advance settings when present,
				// otherwise workflow.default.advance.time hours, 3 unless configured.
				if (workflowDefinition.isAdvanceNotify()) {
					if (workflowDefinition.getAdvanceNotifyDefinition() != null) {
						jobs.add(bulidWorkflowJobDetail(workflow,
								workflowDefinition.getAdvanceNotifyDefinition(),
								false));
					} else {
						TaskNotifyDefinition defaultTask = bulidDefaultAdvanceNotify(workflow);
						if (defaultTask != null)
							jobs.add(bulidWorkflowJobDetail(workflow,
									defaultTask, false));
					}
				}

				if (workflowDefinition.isTimeoutNotify()) {
					if (workflowDefinition.getTimeoutNotifyDefinition() != null) {
						jobs.add(bulidWorkflowJobDetail(workflow,
								workflowDefinition.getTimeoutNotifyDefinition(),
								true));
					} else {
						// With workflow.default.timeout.time unset, the default has null time and
						// units, so bulidWorkflowJobDetail schedules the timeout job exactly at
						// the time limit.
						TaskNotifyDefinition defaultTask = bulidDefaultTimeOutNotify(workflow);
						if (defaultTask != null)
							jobs.add(bulidWorkflowJobDetail(workflow,
									defaultTask, true));
					}
				}
				// All jobs go to the scheduler in one addJob call, made only when at least one was
				// built.
				if (!BeanUtils.emptyCollection(jobs))
					SchedulerHandler.addJob(jobs
							.toArray(new JobDetailItem[jobs.size()]));

			} else {
				log.error("无法使用空的流程对象生成提醒和超时任务！");
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("添加工作流提醒任务出错：", e);
		}

	}

	public void updateWorkflowNodtifyJob(IWorkflow workflow, Date startDate,
			Float time, TimeoutType timeType) {
		// The new limit is computed with flag true, the same direction as a timeout offset from
		// startDate.
		Date limitDate = getNotifyTime(time, timeType, startDate, true);
		updateWorkflowNodtifyJob(workflow, limitDate);

	}

	public void updateWorkflowNodtifyJob(IWorkflow workflow, Date limitDate) {
		// The limit is stored first because bulidWorkflowJobDetail reads the run date from it; old
		// jobs are removed before adding since the new ones reuse the same names.
		workflow.getWorkflowInfo().setTimeLimit(limitDate);
		removeWorflowNodtifyJob(workflow.getWorkflowInfo().getWorkflowId());
		addWorkflowNodtifyJob(workflow);
	}

	public void removeWorflowNodtifyJob(String workflowId) {
		// These names match those built in bulidWorkflowJobDetail (WORKFLOW_ plus TIMEOUT or
		// ADVANCE plus the id); each job is deleted only if a record exists, so absent jobs are
		// skipped.
		String timeout = "WORKFLOW_TIMEOUT" + workflowId;
		String advance = "WORKFLOW_ADVANCE" + workflowId;
		if (SchedulerHandler.getSchedulerManager().getJobRecord(advance,
				"WORKFLOW_GROUP") != null)
			SchedulerHandler.deleteJob(advance, "WORKFLOW_GROUP");
		if (SchedulerHandler.getSchedulerManager().getJobRecord(timeout,
				"WORKFLOW_GROUP") != null)
			SchedulerHandler.deleteJob(timeout, "WORKFLOW_GROUP");
	}

	public void addTimeOutListenerJob(List<WorkflowStep> workflowSteps,
			IWorkflowDefinition workflowDefinition) throws PlatformException {
		if (!BeanUtils.emptyCollection(workflowSteps)) {
			try {
				List<JobDetailItem> jobs = new ArrayList<JobDetailItem>();

				for (WorkflowStep workflowStep : workflowSteps) {
					// Attaches each step's definition to the caller's step object;
					// buildJobDetailItem reads the timeout and advance values from it.
					workflowStep.setDefinition(workflowDefinition
							.findStepDefinition(workflowStep.getStepDefId()));
					if (workflowStep.getDefinition().isTimeoutNotify()) {
						jobs.add(buildJobDetailItem(workflowStep,
								workflowDefinition.getFlowDesc() + "超时提醒", true));
					}
					if (workflowStep.getDefinition().isAdvanceNotify()) {
						jobs.add(buildJobDetailItem(workflowStep,
								workflowDefinition.getFlowDesc() + "提前提醒", false));
					}
				}
				if (!BeanUtils.emptyCollection(jobs))
					SchedulerHandler.addJob(jobs
							.toArray(new JobDetailItem[jobs.size()]));

			} catch (Exception e) {
				e.printStackTrace();
				throw new PlatformException("添加工作流提醒任务出错：", e);
			}

		}
	}

	protected JobDetailItem buildJobDetailItem(WorkflowStep workflowStep,
			String jobName, boolean flag) {
		try {

			JobDetailItem job = new JobDetailItem();
			// The name is WORKFLOW_TIME_OUT or WORKFLOW_TIME_BEFORE followed by workflowId_stepId,
			// e.g. WORKFLOW_TIME_OUT42_7 for workflow 42, step 7.
			job.setName("WORKFLOW_" + (flag ? STEP_TIME_OUT : STEP_TIME_BEFORE)
					+ workflowStep.getWorkflowId() + "_" + workflowStep.getStepId());
			job.setJobName(jobName);
			job.setGroup("WORKFLOW_GROUP");
			job.setIsActive("S");
			job.setJobClassName(jobClassName);
			job.setJobClass(BeanUtils.loadClass(jobClassName));
			job.setDurability(true);
			log.info("步骤结束时间" + workflowStep.getTimeLimit());
			Date limitDate = workflowStep.getTimeLimit();
			Float timeout = workflowStep.getDefinition().getTimeout();
			com.fenrito.platform.workflow.definition.TimeoutType timeoutType = workflowStep
					.getDefinition().getTimeoutType();
			// Advance jobs swap in the definition's advance type and amount; neither may be null,
			// since getNotifyTime dereferences both.
			if (!flag) {
				timeoutType = workflowStep.getDefinition().getAdvanceType();
				timeout = workflowStep.getDefinition().getAdvance();
			}
			Date runDate = getNotifyTime(timeout, timeoutType, limitDate, flag);
			log.info("步骤提醒执行的时间：" + runDate);
			// The trigger fires once at runDate; its identity is the job name plus
			// WORKFLOW_TRIGGER in the same group, and forJob binds it to this job.
			SimpleTrigger simpleTrigger = (SimpleTrigger) TriggerBuilder
					.newTrigger()
					.withIdentity(job.getName() + "WORKFLOW_TRIGGER",
							"WORKFLOW_GROUP").forJob(job.getName(), "WORKFLOW_GROUP")
					.startAt(runDate).build();
			job.setTrigger(simpleTrigger);

			// workflowID stepID type(TIME_OUT TIME_BEFORE)

			String[] key = new String[] { "workflowID", "stepID", "type" };
			// Parameters the job class reads back: workflow id, step id, and whether this is a
			// timeout or advance notice.
			String[] value = new String[] {
					workflowStep.getWorkflowId(),
					workflowStep.getStepId(),
					flag ? STEP_TIME_OUT
							: STEP_TIME_BEFORE };

			SchedulerUtils.setJobDetailParams(job, key, value);
			log.info("添加" + jobName + "[" + workflowStep.getWorkflowId() + "_"
					+ workflowStep.getStepId() + "]的任务");
			return job;
		} catch (Exception e) {

			// Any failure, including a job class that cannot be loaded, is rethrown as
			// PlatformException.
			e.printStackTrace();
			log.error("生成quartz提醒任务出错：" + e.getMessage());
			throw new PlatformException("生成quartz提醒任务出错：", e);
		}
	}

	protected JobDetailItem bulidWorkflowJobDetail(IWorkflow workflow,
			TaskNotifyDefinition taskNotify, boolean flag) {
		try {

			JobDetailItem job = new JobDetailItem();
			job.setName("WORKFLOW_"
					+ (flag ? "TIMEOUT" : "ADVANCE")
					+ workflow.getWorkflowInfo().getWorkflowId());
			job.setJobName(workflow.getWorkflowDefinition().getFlowDesc() + "["
					+ workflow.getWorkflowInfo().getWorkflowId() + "]");
			job.setGroup("WORKFLOW_GROUP");
			job.setIsActive("S");
			job.setJobClassName(jobClassName);
			job.setJobClass(BeanUtils.loadClass(jobClassName));
			job.setDurability(true);
			log.info("步骤结束时间" + workflow.getWorkflowInfo().getTimeLimit());
			Date limitDate = workflow.getWorkflowInfo().getTimeLimit();
			// Unless the notify definition has both time and units, the job runs exactly at the
			// workflow's time limit.
			Date runDate = limitDate;
			if (taskNotify != null
					&& !StringUtils.isEmpty(taskNotify.getTimeUnits())
					&& taskNotify.getTime() != null) {
				Float timeout = taskNotify.getTime();
				// The units string must name a TimeoutType constant, otherwise valueOf throws and
				// the whole build fails.
				com.fenrito.platform.workflow.definition.TimeoutType timeoutType = TimeoutType
						.valueOf(taskNotify.getTimeUnits());

				runDate = getNotifyTime(timeout, timeoutType, limitDate, flag);
			}
			log.info("步骤提醒执行的时间：" + runDate);
			SimpleTrigger simpleTrigger = (SimpleTrigger) TriggerBuilder
					.newTrigger()
					.withIdentity(job.getName() + "WORKFLOW_TRIGGER",
							"WORKFLOW_GROUP").forJob(job.getName(), "WORKFLOW_GROUP")
					.startAt(runDate).build();
			job.setTrigger(simpleTrigger);

			// workflowID type(TIMEOUT ADVANCE)

			String[] key = new String[] { "workflowID", "type", "ISWORKFLOWJOB" };
			// ISWORKFLOWJOB set to true marks workflow-level jobs; step jobs don't carry this key.
			String[] value = new String[] { workflow.getWorkflowInfo()
					.getWorkflowId(), flag ? TIMEOUT
					: ADVANCE,
					Boolean.TRUE.toString() };

			SchedulerUtils.setJobDetailParams(job, key, value);
			log.info("添加"
					+ job.getJobName()
					+ "的"
					+ (flag ? "超时提醒" : "提前通知") + "任务");
			return job;
		} catch (Exception e) {

			e.printStackTrace();
			log.error("生成quartz提醒任务出错：" + e.getMessage());
			throw new PlatformException("生成quartz提醒任务出错：", e);
		}
	}

	protected Date getNotifyTime(Float times, TimeoutType timeType,
			Date startDate, boolean flag) {
		Date runDate = null;

		String timeTypeName = timeType.name();
		// Both arguments must be non-null. Amounts in other units are truncated, so 2.7 Minute
		// becomes 2.
		int time = times.intValue();
		// Fractional hours switch to minutes so the fraction survives: 1.5 Hour becomes 90 Minute,
		// while whole hours stay in hours.
		if ("Hour".equals(timeType.name()) && times > times.intValue()) {
			// 非整数的小时，换算成分钟处理
			time = Float.valueOf(times * 60).intValue();
			timeTypeName = "Minute";
		}

		// An advance of 3 Hour becomes -3, placing runDate three hours before startDate.
		if (!flag) {
			// 如果是提前提醒，则反向处理
			time = 0 - time;
		}

		runDate = DateUtils.calcuteTaskDue(startDate, time, timeTypeName);

		System.out.println("提醒时间为：" + runDate);
		return runDate;

	}

	protected TaskNotifyDefinition bulidDefaultTimeOutNotify(IWorkflow workflow) {
		TaskNotifyDefinition defaultTask = new TaskNotifyDefinition();
		String defaultTime = Configuration.getProperty(
				"workflow.default.timeout.time", "");
		// Time and units are both null when the property is empty; a non-numeric value makes
		// Float.valueOf throw.
		defaultTask.setTime(StringUtils.isEmpty(defaultTime) ? null : Float
				.valueOf(defaultTime));
		defaultTask
				.setTimeUnits(StringUtils.isEmpty(defaultTime) ? null
						: TimeoutType.Hour.name());
		return defaultTask;
	}

	protected TaskNotifyDefinition bulidDefaultAdvanceNotify(IWorkflow workflow) {
		TaskNotifyDefinition defaultTask = new TaskNotifyDefinition();
		String defaultTime = Configuration.getProperty(
				"workflow.default.advance.time", "3");
		// Unlike the timeout default, this always yields a notice, 3 hours before the limit unless
		// configured otherwise.
		defaultTask.setTime(Float.valueOf(defaultTime));
		defaultTask.setTimeUnits(TimeoutType.Hour.name());
		return defaultTask;
	}

	public static void addWorkflowJob(String workflowId, String repeartType,
			int repeartCount, WorkflowMessage message) {
		// Delegates with a repeat unit of 1; the next overload adds no explicit recipients.
		addWorkflowJob(workflowId, 1, repeartType, repeartCount, message);

	}

	public static void addWorkflowJob(String workflowId, int repeartUnit,
			String repeartType, int repeartCount, WorkflowMessage message) {
		addWorkflowJob(workflowId, repeartUnit, repeartType, repeartCount,
				message, null);
	}

	public static void addWorkflowJob(String workflowId, int repeartUnit,
			String repeartType, int repeartCount, WorkflowMessage message,
			List<String> users) {

		// The job is named WORKFLOW_USER_DEFINITION and the workflow id, the name removeWorkflowJob
		// deletes; its title is the current time down to milliseconds, 17 digits.
		JobDetailItem detailItem = SchedulerFactory.getSchedulerJob(
				jobClassName, "WORKFLOW_" + USER_DEFINITION + workflowId,
				DateUtils.stringFormat(new Date(), "%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%1$tL"),
				repeartUnit, repeartType, repeartCount);
		// The content check runs after the job item is created but before anything is scheduled,
		// so an empty message schedules nothing.
		if (message == null || StringUtils.isEmpty(message.getMessageContent()))
			throw new PlatformException(
					"尚未设置WorkflowMessage信息或者messageContent提醒内容,任务无法调度！");
		String userStr = null;
		// Recipients are joined with '#', so [u1, u2] becomes "u1#u2"; with no users the
		// ACCEPT_USERS value stays null.
		if (!BeanUtils.emptyCollection(users)) {
			userStr = StringUtils.join(users.iterator(), "#");
		}
		// Keys and values pair by position; the three channel flags are stored as "true" or
		// "false".
		String[] key = new String[] { "workflowID", "type", "ISWORKFLOWJOB",
				IS_MAIL_TYPE, IS_SHORTMESSAGE_TYPE, IS_MESSAGE_TYPE,
				MESSAGE_CONTENT, ACCPET_USERS };
		String[] value = new String[] { workflowId, USER_DEFINITION,
				Boolean.TRUE.toString(),
				Boolean.valueOf(message.isMailMessage()).toString(),
				Boolean.valueOf(message.isShortMessage()).toString(),
				Boolean.valueOf(message.isMqMessage()).toString(),
				message.getMessageContent(), userStr };

		SchedulerUtils.setJobDetailParams(detailItem, key, value);
		SchedulerFactory.schedulerJob(detailItem);
	}

	public static void removeWorkflowJob(String workflowId)
			throws PlatformException {
		// Deletes only from FENRITO_GROUP, and only when a record exists under that name.
		String jobId = "WORKFLOW_USER_DEFINITION" + workflowId;
		if (SchedulerHandler.getSchedulerManager().getJobRecord(jobId,
				"FENRITO_GROUP") != null)
			SchedulerHandler.deleteJob(jobId, "FENRITO_GROUP");
	}

}
