/*
 * Quartz job that sends workflow reminders. run reads the job parameters, gets a notifier from a
 * new WorkflowHandlerAdapter, and passes the work to runWorkflowStepNotify for step reminders or
 * to runWorkflowNotify for whole-workflow ones. Both helpers append to the log buffer that
 * getRunLog returns. Only the USER_DEFINITION branch clears cancelJob, so any other successful run
 * that has a workflowID marks the job item inactive.
 */
package com.fenrito.platform.workflow.event;

import com.fenrito.platform.scheduler.AbstractBaseJob;
import com.fenrito.platform.scheduler.bean.JobDetailItem;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.workflow.definition.IWorkflowHandlerAdapter;
import com.fenrito.platform.workflow.definition.IWorkflowMessageNotify;
import com.fenrito.platform.workflow.definition.WorkflowMessage;
import com.fenrito.platform.workflow.engine.WorkflowHandlerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 工作流超时提醒
 *
 */
public class WorkflowTimeOutNotifyJob extends AbstractBaseJob{
	/**
	 * Both notify methods append to this buffer and nothing here clears it, so getRunLog returns
	 * every entry since this instance was created.
	 */
	private StringBuffer log = new StringBuffer();
	/**
	 * Each run resets this to true, and only a user-defined workflow reminder sets it to false,
	 * which keeps the job item active.
	 */
	private boolean cancelJob = true;
	@Override
	public String getRunLog() throws PlatformException {
		return log.toString();
	}
	@Override
	public void run(JobExecutionContext jobContext,JobDetailItem item) throws JobExecutionException {
		
		Object workflowId = item.getParams("workflowID");
		Object workflowStepId = item.getParams("stepID");
		Object type = item.getParams("type");
		Object isWorklowJob = item.getParams("ISWORKFLOWJOB");
		cancelJob = true;
		try{
			if(workflowId!=null){
				IWorkflowHandlerAdapter workflowhandlerAdapter = new WorkflowHandlerAdapter();
				IWorkflowMessageNotify workflowMessageNotify = workflowhandlerAdapter.getWorkflowMessageNotify();
				// With no ISWORKFLOWJOB parameter this is a step reminder, which also needs stepID
				// and type. A value that parses to true takes the whole-workflow path, and any
				// other value sends nothing but still deactivates the job.
				if(isWorklowJob==null){//非工作流作业。
					runWorkflowStepNotify(workflowId.toString(), workflowStepId.toString(), type.toString(), workflowMessageNotify,item);
				}else if(Boolean.valueOf(isWorklowJob.toString())&&workflowId!=null){
					runWorkflowNotify(workflowId.toString(), type.toString(), workflowMessageNotify,item);
				}
				if(cancelJob){
					item.setIsActive("0");
				}
			}
		}catch(Exception e){
			throw new PlatformException(e);
		}
	}
	public void runWorkflowNotify(String workflowId,String type,IWorkflowMessageNotify workflowMessageNotify,JobDetailItem item) throws PlatformException{
		try{
			// ADVANCE and TIMEOUT use the engine's own reminders. An unrecognised type sends
			// nothing but is still logged as having run.
			if("ADVANCE".equals(type)){
				workflowMessageNotify.advanceTaskNotify(workflowId);	
			}else if("TIMEOUT".equals(type)){
				workflowMessageNotify.timeoutTaskNotify(workflowId);	
			}else if("USER_DEFINITION".equals(type)){
				// Each channel flag goes through Boolean.valueOf, so any text other than a
				// case-insensitive "true" turns that channel off.
				boolean ismail = Boolean.valueOf(item.getParams("IS_MAIL").toString());
				boolean isshort = Boolean.valueOf(item.getParams("IS_SHORTMESSAGE_TYPE").toString());
				boolean ismessage = Boolean.valueOf(item.getParams("IS_MESSAGE_TYPE").toString());
				String messageContent = item.getParams("MESSAGE_CONTENT").toString();
				Object userobj = item.getParams("ACCEPT_USERS");
				List<String> users = new ArrayList<String>();
				if(userobj!=null){
					// ACCEPT_USERS holds user ids joined by '#', so "u1#u2" becomes [u1, u2].
					// Without it the recipient list stays empty.
					String[] userstepm = userobj.toString().split("#");
					users = Arrays.asList(userstepm);
				}
				WorkflowMessage workflowMessage = new WorkflowMessage();
				workflowMessage.setMailMessage(ismail);
				workflowMessage.setShortMessage(isshort);
				workflowMessage.setMqMessage(ismessage);
				workflowMessage.setMessageContent(messageContent);
				workflowMessageNotify.notifyWorkflow(workflowId,workflowMessage,users);
				cancelJob = false;
			}
			log.append("系统运行工作流"+item.getJobName()+"编号["+workflowId+"]的任务提醒！");
		}catch(Exception e){
			throw new PlatformException("系统运行工作流"+item.getJobName()+"编号["+workflowId+"]",e);
		}
	}
	public void runWorkflowStepNotify(String workflowId,String stepId,String type,IWorkflowMessageNotify workflowMessageNotify,JobDetailItem item) throws PlatformException{
		try{
			// TIME_BEFORE selects an advance reminder. Any other type, null included, falls
			// through to a timeout reminder for that step.
			if(type!=null&&"TIME_BEFORE".equals(type.toString())){
				workflowMessageNotify.advanceTaskNotify(workflowId.toString(),stepId);
			}else{
				workflowMessageNotify.timeoutTaskNotify(workflowId.toString(),stepId);
			}
			log.append("系统运行工作流"+item.getJobName()+"编号["+workflowId+"],步骤["+stepId+"]的任务提醒！");
		}catch(Exception e){
			throw new PlatformException("系统运行工作流"+item.getJobName()+"编号["+workflowId+"],步骤["+stepId+"]的任务提醒出错：",e);
		}
	}
}
