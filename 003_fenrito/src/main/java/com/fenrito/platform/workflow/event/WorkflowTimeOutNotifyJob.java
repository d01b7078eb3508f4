/*
 * Scheduled Quartz job that sends workflow reminders. It reads the workflow ID, step ID, type and
 * an optional ISWORKFLOWJOB flag from the job item's parameters and gets a notifier from a new
 * WorkflowHandlerAdapter. Without the flag it sends a step-level reminder; with a true flag it
 * sends a workflow-level reminder. run resets cancelJob to true and only the USER_DEFINITION
 * branch clears it, so every other reminder deactivates its job item afterwards. Each successful
 * reminder appends a line to the buffer that getRunLog returns.
 */
package com.fenrito.platform.workflow.event;

import com.fenrito.platform.scheduler.AbstractBaseJob;
import com.fenrito.platform.scheduler.bean.JobDetailItem;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.workflow.definition.WorkflowMessage;
import com.fenrito.platform.workflow.definition.IWorkflowHandlerAdapter;
import com.fenrito.platform.workflow.definition.IWorkflowMessageNotify;
import com.fenrito.platform.workflow.engine.WorkflowHandlerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 超时提醒定时任务
 */
public class WorkflowTimeOutNotifyJob extends AbstractBaseJob {
	
	/**
	 * Holds one line per successful reminder. It is only ever appended to, so getRunLog returns
	 * every entry this instance has made.
	 */
	private StringBuffer log = new StringBuffer(); 
	/**
	 * Decides at the end of run whether the job item is deactivated. Because it is shared between
	 * run and runWorkflowNotify, it must be reset before each dispatch.
	 */
	private boolean cancelJob = true;

	@Override
	public String getRunLog() throws PlatformException {
		return log.toString();
	}

	@Override
	public void run(JobExecutionContext jobContext, JobDetailItem item)
			throws JobExecutionException {
		Object workflowId = item.getParams("workflowID");
		Object workflowStepId = item.getParams("stepID");
		Object type = item.getParams("type");
		Object isWorklowJob = item.getParams("ISWORKFLOWJOB");
		cancelJob = true;
		try{
			if(workflowId != null){
				IWorkflowHandlerAdapter workflowhandlerAdapter = new WorkflowHandlerAdapter();
				IWorkflowMessageNotify workflowMessageNotify = workflowhandlerAdapter.getWorkflowMessageNotify();
				// Items without ISWORKFLOWJOB are step reminders. Items with it reach the workflow
				// branch only when its text parses as true, e.g. "TRUE". Any other value sends
				// nothing but still deactivates the item, because cancelJob stays true.
				if(isWorklowJob == null){
					runWorkflowStepNotify(workflowId.toString(),workflowStepId.toString(),type.toString(),workflowMessageNotify,item);
				}else{
					if(Boolean.valueOf(isWorklowJob.toString()) && workflowId!=null){
						runWorkflowNotify(workflowId.toString(),type.toString(),workflowMessageNotify,item);
					}
				}
				if(cancelJob){
					item.setIsActive("0");//撤销定时任务
				}			
			}
		}catch(Exception e){
			// An exception from either notify method jumps past the deactivation step, so the item
			// remains active.
			throw new PlatformException(e);
		}
	}
	
	
	
	/**
	 * 流程未结束提醒
	 * @param workflowId
	 * @param type
	 * @throws PlatformException
	 */
	public void runWorkflowNotify(String workflowId,String type,IWorkflowMessageNotify workflowMessageNotify,JobDetailItem item)throws PlatformException{
		try{
			// ADVANCE and TIMEOUT call the workflow-wide notifier methods. An unrecognized type
			// sends nothing but is still logged and leaves cancelJob true.
			if("ADVANCE".equals(type)){
				workflowMessageNotify.advanceTaskNotify(workflowId);
			}else if("TIMEOUT".equals(type)){
				workflowMessageNotify.timeoutTaskNotify(workflowId);
			}else if("USER_DEFINITION".equals(type)){//自定义任务提醒
				// The IS_MAIL, IS_SHORTMESSAGE_TYPE, IS_MESSAGE_TYPE and MESSAGE_CONTENT
				// parameters are dereferenced directly, so they must be present. Each channel is
				// enabled only when its text equals "true", ignoring case.
				boolean ismail = Boolean.valueOf(item.getParams("IS_MAIL").toString());
				boolean isshort = Boolean.valueOf(item.getParams("IS_SHORTMESSAGE_TYPE").toString());
				Object userobj = item.getParams("ACCEPT_USERS");
				List<String> users = new ArrayList<String>();
				if(userobj!=null){
					// ACCEPT_USERS is split on '#', so "u1#u2" becomes [u1, u2]. When the
					// parameter is absent the recipient list stays empty.
					String[] userstepm = userobj.toString().split("#");
					users = Arrays.asList(userstepm);
				}
				WorkflowMessage workflowMessage = new WorkflowMessage();
				workflowMessage.setMailMessage(ismail);
				workflowMessage.setShortMessage(isshort);
				boolean ismessage = Boolean.valueOf(item.getParams("IS_MESSAGE_TYPE").toString());
				workflowMessage.setMqMessage(ismessage);
				String messageContent = item.getParams("MESSAGE_CONTENT").toString();
				workflowMessage.setMessageContent(messageContent);
				workflowMessageNotify.notifyWorkflow(workflowId, workflowMessage, users);
				// Custom reminders keep their job item active, so they fire again on later
				// schedules.
				cancelJob = false;
			}
			log.append("系统运行工作流"+item.getJobName()+"编号["+workflowId+"]的任务提醒！");
		}catch(Exception e){
			throw new PlatformException("系统运行工作流"+item.getJobName()+"编号["+workflowId+"]",e);
		}
	}
	
	
	
	
	
	
	
	/**
	 * 工作流-步骤即将到期或超时提醒
	 * @param workflowId
	 * @param stepId
	 * @param type
	 * @throws PlatformException
	 */
	public void runWorkflowStepNotify(String workflowId,String stepId,String type,IWorkflowMessageNotify workflowMessageNotify,JobDetailItem item)throws PlatformException{
		try {
			// Only TIME_BEFORE sends the near-due reminder. Any other value, including null, falls
			// through to the timeout reminder.
			if (type != null && "TIME_BEFORE".equals(type.toString())) {
				//工作流-步骤即将到期提醒
				workflowMessageNotify.advanceTaskNotify(workflowId.toString(),stepId);
			} else {
				workflowMessageNotify.timeoutTaskNotify(workflowId.toString(),stepId);
			}
			log.append("系统运行工作流"+item.getJobName()+"编号["+workflowId+"],步骤["+stepId+"]的任务提醒！");
		} catch (Exception e) {
			throw new PlatformException("系统运行工作流"+item.getJobName()+"编号["+workflowId+"],步骤["+stepId+"]的任务提醒出错：",e);
		}
	}

}
