package com.fenrito.platform.workflow.definition;

import java.util.List;

/**
 * 工作流的消息通知接口
 * <p>
 * 发送和接收消息的接口，用来提供给流程使用。
 * </p>
 * 
 */
public interface IWorkflowMessageNotify {

	/**
	 * 某个任务被退回后，提醒接收者有新的任务被退回。
	 * 
	 * @param wfs
	 */
	public void sendBackNotify(WorkflowStep wfs);

	/**
	 * 有新任务时,发送提醒
	 * 
	 * @param transPersInfo 经办人信息
	 * @param wfDef 流程定义
	 */
	public void newTaskNotify(WorkflowTransPersInfo transPersInfo,IWorkflowDefinition wfDef);

	/**
	 * 任务超时提醒，发送给当前环节及环节接收者
	 * 
	 * @param flowId
	 * @param currTaskNo
	 */
	public void timeoutTaskNotify(String flowId, String currTaskNo);

	/**
	 * 任务超时预警，发送给当前环节和环节接收者
	 * 
	 * @param flowId
	 * @param stepId
	 */
	public void advanceTaskNotify(String flowId, String stepId);

	/**
	 * 超时预警通知，提醒本流程中所有的待办者接收者，本流程已经预警
	 * 
	 * @param flowId
	 */
	public void advanceTaskNotify(String flowId);

	/**
	 * 超时预警通知，提醒本流程中所有的待办者接收者，本流程已经超时
	 * 
	 * @param flowId
	 */
	public void timeoutTaskNotify(String flowId);

	/**
	 * 通知Id为flowId的工作流处理人
	 * 
	 * @param flowId
	 * @param message
	 * @param receivers
	 */
	public void notifyWorkflow(String flowId, WorkflowMessage message, List<String> receivers);

	/**
	 * 撤销事项，提醒接收者
	 * 
	 * @param prevTransPersInfo
	 */
	public void revokeNotify(WorkflowTransPersInfo prevTransPersInfo, IWorkflowDefinition workflow);

	/**
	 * 直接提醒当前处理人员事项办理完毕。
	 * 
	 * @param workflow
	 * @param previousStep
	 */
	public void finishNotify(IWorkflow workflow, WorkflowStep previousStep);

}
