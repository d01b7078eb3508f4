package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.util.exception.PlatformException;

import java.sql.Connection;

/**
 * 工作流处理适配器，主要用来处理工作流的扩展方法，并且可以覆盖以前的默认的实现方法
 * 
 */
public interface IWorkflowHandlerAdapter {

	/**
	 * 获得消息发送接口的实现类
	 * 消息的具体发送和接收交给单独的实现类来处理。
	 * 
	 * @return
	 * @throws PlatformException
	 */
	public IWorkflowMessageNotify getWorkflowMessageNotify() throws PlatformException;

	/**
	 * 获得附件操作的实现类
	 * 
	 * @return
	 * @throws PlatformException
	 */
	public IWorkflowAttachmentHandler getWorkflowAttachmentHandler() throws PlatformException;

	/**
	 * 流程转序时，对流程信息进行处理
	 * 
	 * @param conn
	 * @param workflow
	 * @param command
	 * @param transPersInfo
	 * @throws PlatformException
	 */
	public void transitionProcessor(Connection conn,IWorkflow workflow,WorkflowCommand command,WorkflowTransPersInfo transPersInfo)throws PlatformException;

	/**
	 * 流程退回时，对流程信息进行处理
	 * 
	 * @param conn
	 * @param workflow
	 * @param command
	 * @param previousStep
	 */
	public void sendBackProcessor(Connection conn,IWorkflow workflow,WorkflowCommand command,WorkflowStep previousStep)throws PlatformException;
	
	/**
	 * 当流程启动时,调用此方法,进行下一环节的流程处理
	 * 
	 * @param conn
	 * @param workflow
	 * @param currentStep
	 */
	public void startWorkflow(Connection conn,IWorkflow workflow,WorkflowStep currentStep)throws PlatformException;
	
	/**
	 * 删除流程
	 * 
	 * @param conn
	 * @param workflow
	 */
	public void deleteWorkflow(Connection conn,IWorkflow workflow)throws PlatformException;
	
	/**
	 * 删除流程之前的逻辑
	 * 
	 * @param conn
	 * @param workflow
	 * @throws PlatformException
	 */
	public void beforeDeleteWorkflow(Connection conn,IWorkflow workflow)throws PlatformException;
	
	/**
	 * 流程结束时,对流程给出结束的相关逻辑处理
	 * 
	 * @param conn
	 * @param workflow
	 * @param finishStep
	 */
	public void finishProcessor(Connection conn,IWorkflow workflow,WorkflowStep finishStep)throws PlatformException;
	
	/**
	 * 多人会签的流程处理
	 * 
	 * @param conn
	 * @param workflow
	 * @param command
	 * @param transPersInfo
	 * @throws PlatformException
	 */
	public void countersignProcessor(Connection conn, IWorkflow workflow,
			WorkflowCommand command, WorkflowTransPersInfo transPersInfo)throws PlatformException;

	/**
	 * 多人阅示的处理逻辑
	 * 
	 * @param conn
	 * @param workflow
	 * @param command
	 * @param transPersInfo
	 * @throws PlatformException
	 */
	public void endorseProcessor(Connection conn, IWorkflow workflow,
			WorkflowCommand command, WorkflowTransPersInfo transPersInfo)throws PlatformException;

	/**
	 * 多事项反馈办结处理逻辑
	 * 
	 * @param conn
	 * @param workflow
	 * @param command
	 * @param transPersInfo
	 * @throws PlatformException
	 */
	public void feedbackProcessor(Connection conn, IWorkflow workflow,
			WorkflowCommand command, WorkflowTransPersInfo transPersInfo)throws PlatformException;

	/**
	 * 事项反馈办结前处理逻辑
	 * 
	 * @param conn
	 * @param workflow
	 * @param command
	 * @param transPersInfo
	 * @throws PlatformException
	 */
	public void lastFeedbackProcessor(Connection conn, IWorkflow workflow,
			WorkflowCommand command, WorkflowTransPersInfo transPersInfo)throws PlatformException;
	
	/**
	 * 事项撤销处理逻辑
	 * 
	 * @param conn
	 * @param workflow
	 * @param command
	 * @param transPersInfo
	 */
	public void revokeProcessor(Connection conn, IWorkflow workflow,
			WorkflowCommand command, WorkflowTransPersInfo transPersInfo)throws PlatformException;
	
}
