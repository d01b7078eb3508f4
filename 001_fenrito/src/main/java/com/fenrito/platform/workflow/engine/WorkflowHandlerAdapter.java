/*
 * Connects workflow engine lifecycle callbacks (start, transition, countersign, endorse, feedback,
 * last feedback, send back, revoke, finish, delete and before delete) to side effects:
 * notification messages, scheduler jobs, attachment loading and listener events. Each callback
 * builds a WorkflowEvent around a proxied connection and hands it to fireWorkflowEvent. That
 * method first dispatches to the global listeners through GlobalListenerManager. If the workflow
 * object itself implements IWorkflowListener, it then reflectively invokes the method named by the
 * event type on it. The attachment handler and the scheduler handler live in static fields shared
 * by all instances, while the message notifier is loaded afresh on every call.
 */
package com.fenrito.platform.workflow.engine;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.ProxyConnection;
import com.fenrito.platform.util.event.PlatformEventManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowAttachmentHandler;
import com.fenrito.platform.workflow.definition.IWorkflowHandlerAdapter;
import com.fenrito.platform.workflow.definition.IWorkflowMessageNotify;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowTransPersInfo;
import com.fenrito.platform.workflow.event.GlobalListenerManager;
import com.fenrito.platform.workflow.event.IWorkflowListener;
import com.fenrito.platform.workflow.event.WorkflowEvent;
import com.fenrito.platform.workflow.event.WorkflowSchedulerHandler;
import com.fenrito.platform.workflow.exception.WorkflowException;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>
 * 流程引擎处理类
 * </p>
 * <p>
 * IWorkflowHandlerAdapter
 * </p>
 */
public class WorkflowHandlerAdapter implements IWorkflowHandlerAdapter {
	
	private Logger log = Logger.getLogger(WorkflowHandlerAdapter.class);
	
	/**
	 * Lazily created by getWorkflowAttachmentHandler and then reused by every instance of this
	 * adapter.
	 */
	private static IWorkflowAttachmentHandler workflowAttachmentHanler = null;
	
	/**
	 * A single scheduler shared by all instances; it registers timeout jobs for next steps and
	 * notify jobs for started workflows.
	 */
	private static WorkflowSchedulerHandler schedulerHandler = new WorkflowSchedulerHandler();
	
	/**
	 * 创建消息通知接口
	 * 
	 * @return
	 * @throws PlatformException
	 */
	@Override
	public IWorkflowMessageNotify getWorkflowMessageNotify() throws PlatformException {
		// The implementation class comes from configuration, with a built-in default; nothing is
		// cached, so each call creates a new notifier.
		String notifyClass = Configuration.getProperty("workflow.message.notify.handler",
				"com.fenrito.platform.workflow.event.WorkflowMessageNotifyHandler");
		// If the configured class does not implement IWorkflowMessageNotify, this cast throws
		// ClassCastException.
		return (IWorkflowMessageNotify) BeanUtils.loadIntstanceByClass(notifyClass);
	}
	
	/**
	 * 创建工作流程附件处理接口
	 * 
	 * @return
	 * @throws PlatformException
	 */
	@Override
	public IWorkflowAttachmentHandler getWorkflowAttachmentHandler() throws PlatformException {
		// Only the first call reads the configuration; later calls return the cached handler even
		// if the property has changed since.
		if (workflowAttachmentHanler == null) {
			String attachmentClass = Configuration.getProperty("workflow.message.attachment.handler",
					"com.fenrito.platform.workflow.event.WorkflowAttachmentHandler");
			workflowAttachmentHanler = (IWorkflowAttachmentHandler) BeanUtils.loadIntstanceByClass(attachmentClass);
		}
		return workflowAttachmentHanler;
	}
	
	/**
	 * 流程回退后调用的方法
	 * 
	 * @param command
	 * @param workStep
	 * @throws PlatformException
	 */
	@Override
	public void sendBackProcessor(Connection connection, IWorkflow workflow, WorkflowCommand command,
			WorkflowStep workStep) throws PlatformException {
		try {
			// The notification goes out before the event fires, so a notifier failure means the
			// SENDBACK event is never fired.
			this.getWorkflowMessageNotify().sendBackNotify(workStep);
			this.fireWorkflowEvent(new WorkflowEvent(getConnection(connection), workflow, workStep,command),
					GlobalListenerManager.WORKFLOW_EVENT_SENDBACK);
		} catch (Exception e) {
			// Every failure, including PlatformException, is wrapped in a new PlatformException
			// here, whereas the transition-style handlers pass known exception types through
			// unchanged.
			e.printStackTrace();
			log.error("流程回退后调用相关事件出错：" + e.getMessage());
			throw new PlatformException(e.getMessage(), e);
		}
	}
	
	/**
	 * 处理流转
	 * 
	 * @param command
	 * @param wtpInfo
	 * @throws PlatformException
	 */
	@Override
	public void transitionProcessor(Connection connection, IWorkflow workflow, WorkflowCommand command,
			WorkflowTransPersInfo wtpInfo) throws PlatformException {
		try {
			//向办理人发送办理任务消息
			this.getWorkflowMessageNotify().newTaskNotify(wtpInfo, workflow.getWorkflowDefinition());
			
			//获取下一步办理人并注册超时
			schedulerHandler.addTimeOutListenerJob(wtpInfo.getNexts(), workflow.getWorkflowDefinition());
			// Links the current step to its next steps before the event is built, so listeners can
			// reach the next steps from the event's step.
			wtpInfo.getCurrent().setChildrens(wtpInfo.getNexts());
			WorkflowEvent event=new WorkflowEvent(getConnection(connection), workflow, wtpInfo.getCurrent(), command);
			// Listeners also get the whole WorkflowTransPersInfo, covering both the current step
			// and the next ones.
			event.setEventObject(wtpInfo);
			this.fireWorkflowEvent(event,
					GlobalListenerManager.WORKFLOW_EVENT_TRANSITION);
		} catch (WorkflowException we) {
			throw we;
		} catch (PlatformException pe) {
			throw pe;
		} catch (Exception e) {
			throw new WorkflowException(e.getMessage(),e);
		}
	}
	
	/**
	 * 处理流程启动
	 * 
	 * @param workflow
	 * @param firstStep
	 * @throws PlatformException
	 */
	@Override
	public void startWorkflow(Connection connection, IWorkflow workflow, WorkflowStep firstStep)
			throws PlatformException {
		// Order is attachments, then the scheduler notify job, then the start event. Attachments
		// are loaded with the raw connection, while the event receives the proxied one.
		try {
			//加载流程附件
			this.getWorkflowAttachmentHandler().loadWorkflowAttachments(connection,
					workflow.getWorkflowDefinition(), firstStep);
			
			//注册时间监听事件
			schedulerHandler.addWorkflowNodtifyJob(workflow);
			
			//触发流程流程启动事件
			this.fireWorkflowEvent(new WorkflowEvent(getConnection(connection), workflow, firstStep),
					GlobalListenerManager.WORKFLOW_EVENT_STRAT);
		} catch (Exception e) {
			// Any failure in the three steps, including a listener exception, is logged and
			// rethrown as PlatformException.
			e.printStackTrace();
			log.error("流程启动后调用相关事件出错：" + e.getMessage());
			throw new PlatformException(e.getMessage(), e);
		}
	}
	
	/**
	 * 处理流程已经到达办结结点
	 * 
	 * @param workflow
	 * @param currentStep
	 * @throws PlatformException
	 */
	@Override
	public void finishProcessor(Connection connection, IWorkflow workflow, WorkflowStep currentStep)
			throws PlatformException {
		try {
			//发送流程结束消息
			this.getWorkflowMessageNotify().finishNotify(workflow, currentStep);
			//触发完成事件
			this.fireWorkflowEvent(new WorkflowEvent(getConnection(connection), workflow, currentStep),
					GlobalListenerManager.WORKFLOW_EVENT_FINISH);
		} catch (Exception e) {
			// The message can be null when the cause has none; the full exception is still logged
			// and kept as the cause.
			String message = e.getMessage();
			log.error(message, e);
			throw new PlatformException(message, e);
		}
	}
	
	/**
	 * 处理删除流程.
	 * 
	 * @param workflow
	 * @throws PlatformException
	 */
	@Override
	public void deleteWorkflow(Connection connection, IWorkflow workflow) throws PlatformException {
		// Deletion has no current step, so the event is built with a null step.
		try {
			//流程删除事件
			this.fireWorkflowEvent(new WorkflowEvent(getConnection(connection), workflow, null),
					GlobalListenerManager.WORKFLOW_EVENT_DELETE);
		} catch (Exception e) {
			String message = e.getMessage();
			log.error(message, e);
			throw new PlatformException(message, e);
		}
	}
	
	/**
	 * 处理删除流程前的事件.
	 * 
	 * @param workflow
	 * @throws PlatformException
	 */
	@Override
	public void beforeDeleteWorkflow(Connection connection, IWorkflow workflow) throws PlatformException {
		// Same shape as deleteWorkflow but fires WORKFLOW_BEFORE_DELETE; any listener exception
		// reaches the caller as a PlatformException.
		try {
			//流程删除前事件
			this.fireWorkflowEvent(new WorkflowEvent(getConnection(connection), workflow, null),
					GlobalListenerManager.WORKFLOW_BEFORE_DELETE);
		} catch (Exception e) {
			String message = e.getMessage();
			log.error(message, e);
			throw new PlatformException(message, e);
		}
	}
	
	/***
	 * 触发流程事件
	 * 
	 * @param event
	 * @param eventType
	 * @throws PlatformException
	 */
	protected void fireWorkflowEvent(WorkflowEvent event, String eventType) throws PlatformException {
		try {
			//获取配置文件是否启动异步调用方法
			boolean isAsyncInvoke = Boolean.valueOf(Configuration.getProperty("workflow.event.isAsyncInvoke", "false"));
			// A new manager is created for every event, so it holds no state between calls.
			GlobalListenerManager globalListenerManager = new GlobalListenerManager();
			globalListenerManager.fireEvent(event, eventType, isAsyncInvoke);
		} catch (WorkflowException we) {
			throw we;
		} catch (PlatformException pe) {
			throw pe;
		} catch (Exception e) {
			throw new WorkflowException(e);
		}
		
		// Second phase, reached only when the workflow instance itself implements
		// IWorkflowListener.
		if (event != null && event.getWorkflow() != null && event.getWorkflow() instanceof IWorkflowListener) {
			IWorkflowListener listener = (IWorkflowListener) event.getWorkflow();
			try {
				// The event type string is used as a method name on IWorkflowListener. The
				// parameter type must exactly match the event's runtime class, otherwise
				// NoSuchMethodException is raised and handled below.
				Method method = IWorkflowListener.class.getDeclaredMethod(eventType, new Class[] { event.getClass() });
				// This async choice comes from the listener for each event type and is independent
				// of the workflow.event.isAsyncInvoke setting used above.
				boolean isAsyncInvoke = listener.isAsyncInvoke(eventType);
				if (isAsyncInvoke) {
					PlatformEventManager.getInstance().asyncInvoke(method, event, listener);
				} else {
					PlatformEventManager.getInstance().syncInvoke(method, event, listener);
				}
			} catch (Exception e) {
				// 如果监听器设置了抛出异常，则向上抛出，否则仅记录日志
				if (listener.throwException(eventType)) {
					// The listener's throwException answer for this event type decides whether the
					// failure aborts the caller or is only logged.
					throw new WorkflowException(e.getMessage(), e);
				} else {
					log.error("调用流程监听程序方法" + eventType + "时发生异常，异常不抛出：" + e.getMessage(), e);
				}
			}
		}
	}
	
	/**
	 * 方法已换成fireWorkflowEvent(WorkflowEvent, String)
	 * 
	 * @param workflow
	 * @param currentStep
	 * @param eventType
	 * @throws PlatformException
	 */
	@Deprecated
	protected void fireWorkflowListener(IWorkflow workflow, WorkflowStep currentStep, String eventType)
			throws PlatformException {
		
		// Unlike fireWorkflowEvent, this reads listeners from the workflow definition and calls
		// them directly, bypassing GlobalListenerManager.
		List<IWorkflowListener> workflowListeners = workflow.getWorkflowDefinition().getWorkflowListener();
		if (!BeanUtils.emptyCollection(workflowListeners)) {
			// This event carries the workflow as its event object and the step only, with no
			// connection or command.
			WorkflowEvent workflowEvent = new WorkflowEvent();
			workflowEvent.setEventObject(workflow);
			workflowEvent.setStep(currentStep);
			for (IWorkflowListener workflowListener : workflowListeners) {
				try {
					// Only start, transition, finish and delete are dispatched; any other event
					// type, such as countersign, calls no listener method.
					if (GlobalListenerManager.WORKFLOW_EVENT_STRAT.equals(eventType)) {
						workflowListener.onStart(workflowEvent);
					} else if (GlobalListenerManager.WORKFLOW_EVENT_TRANSITION.equals(eventType)) {
						workflowListener.onTransition(workflowEvent);
					} else if (GlobalListenerManager.WORKFLOW_EVENT_FINISH.equals(eventType)) {
						workflowListener.onFinish(workflowEvent);
					} else if (GlobalListenerManager.WORKFLOW_EVENT_DELETE.equals(eventType)) {
						workflowListener.onDelete(workflowEvent);
					}
				} catch (Exception e) {
					// Decided per listener: rethrowing stops the loop, so later listeners are
					// skipped, while logging lets the loop continue.
					if (workflowListener.throwException(eventType)) {
						throw new PlatformException(e.getMessage(), e);
					} else {
						log.error("调用流程配置监听程序方法" + eventType + "时发生异常：" + e.getMessage(), e);
					}
				}
			}
		}
	}
	
	/**
	 * 处理并发任务
	 * 
	 * @param command
	 * @param wtpInfo
	 * @throws PlatformException
	 */
	@Override
	public void countersignProcessor(Connection connection, IWorkflow workflow, WorkflowCommand command,
			WorkflowTransPersInfo wtpInfo) throws PlatformException {
		try {
			// Same notify, timeout, link and fire sequence as transitionProcessor; only the event
			// type, WORKFLOW_EVENT_COUNTERSIGN, differs.
			this.getWorkflowMessageNotify().newTaskNotify(wtpInfo, workflow.getWorkflowDefinition());
			//获取下一步办理人并注册超时
			schedulerHandler.addTimeOutListenerJob(wtpInfo.getNexts(), workflow.getWorkflowDefinition());
			wtpInfo.getCurrent().setChildrens(wtpInfo.getNexts());
			WorkflowEvent event= new WorkflowEvent(getConnection(connection), workflow, wtpInfo.getCurrent(),command);
			event.setEventObject(wtpInfo);
			
			this.fireWorkflowEvent(event,
					GlobalListenerManager.WORKFLOW_EVENT_COUNTERSIGN);
		} catch (WorkflowException we) {
			throw we;
		} catch (PlatformException pe) {
			throw pe;
		} catch (Exception e) {
			throw new WorkflowException(e.getMessage(),e);
		}
	}
	
	/**
	 * Same sequence as transitionProcessor, firing WORKFLOW_EVENT_ENDORSE.
	 */
	@Override
	public void endorseProcessor(Connection connection, IWorkflow workflow,
			WorkflowCommand command, WorkflowTransPersInfo wtpInfo)
			throws PlatformException {
		try {
			this.getWorkflowMessageNotify().newTaskNotify(wtpInfo, workflow.getWorkflowDefinition());
			//获取下一步办理人并注册超时
			schedulerHandler.addTimeOutListenerJob(wtpInfo.getNexts(), workflow.getWorkflowDefinition());
			wtpInfo.getCurrent().setChildrens(wtpInfo.getNexts());
			WorkflowEvent event= new WorkflowEvent(getConnection(connection), workflow, wtpInfo.getCurrent(),command);
			event.setEventObject(wtpInfo);
			
			this.fireWorkflowEvent(event,
					GlobalListenerManager.WORKFLOW_EVENT_ENDORSE);
		} catch (WorkflowException we) {
			throw we;
		} catch (PlatformException pe) {
			throw pe;
		} catch (Exception e) {
			throw new WorkflowException(e.getMessage(),e);
		}
		
	}
	
	/**
	 * Same sequence as transitionProcessor, firing WORKFLOW_EVENT_FEEDBACK.
	 */
	@Override
	public void feedbackProcessor(Connection connection, IWorkflow workflow,
			WorkflowCommand command, WorkflowTransPersInfo wtpInfo)
			throws PlatformException {
		try{
			this.getWorkflowMessageNotify().newTaskNotify(wtpInfo, workflow.getWorkflowDefinition());
			//获取下一步办理人并注册超时
			schedulerHandler.addTimeOutListenerJob(wtpInfo.getNexts(), workflow.getWorkflowDefinition());
			wtpInfo.getCurrent().setChildrens(wtpInfo.getNexts());
			WorkflowEvent event= new WorkflowEvent(getConnection(connection), workflow, wtpInfo.getCurrent(),command);
			event.setEventObject(wtpInfo);
			
			this.fireWorkflowEvent(event,
					GlobalListenerManager.WORKFLOW_EVENT_FEEDBACK);
		} catch (WorkflowException we) {
			throw we;
		} catch (PlatformException pe) {
			throw pe;
		} catch (Exception e) {
			throw new WorkflowException(e.getMessage(),e);
		}
	}

	/**
	 * Same sequence as transitionProcessor, firing WORKFLOW_EVENT_LASTFEEDBACK.
	 */
	@Override
	public void lastFeedbackProcessor(Connection connection,
			IWorkflow workflow, WorkflowCommand command,
			WorkflowTransPersInfo wtpInfo) throws PlatformException {
		try{
			this.getWorkflowMessageNotify().newTaskNotify(wtpInfo, workflow.getWorkflowDefinition());
			//获取下一步办理人并注册超时
			schedulerHandler.addTimeOutListenerJob(wtpInfo.getNexts(), workflow.getWorkflowDefinition());
			wtpInfo.getCurrent().setChildrens(wtpInfo.getNexts());
			WorkflowEvent event= new WorkflowEvent(getConnection(connection), workflow, wtpInfo.getCurrent(),command);
			event.setEventObject(wtpInfo);
			
			this.fireWorkflowEvent(event,
					GlobalListenerManager.WORKFLOW_EVENT_LASTFEEDBACK);
		} catch (WorkflowException we) {
			throw we;
		} catch (PlatformException pe) {
			throw pe;
		} catch (Exception e) {
			throw new WorkflowException(e.getMessage(),e);
		}
	}
	
	/**
	 * 对当前所在连接进行代理
	 * @param connection
	 * @return
	 */
	private Connection getConnection(Connection connection) {
		// A new ProxyConnection is created on each call, and the event receives whatever
		// connection its get method returns.
		return (new ProxyConnection()).get(connection);
	}

	@Override
	public void revokeProcessor(Connection connection, IWorkflow workflow,
			WorkflowCommand command, WorkflowTransPersInfo wtpInfo)
			throws PlatformException {
		try {
			// Revocation uses revokeNotify and, unlike the other transition-style handlers,
			// registers no timeout job for the next steps.
			this.getWorkflowMessageNotify().revokeNotify(wtpInfo, workflow.getWorkflowDefinition());
			// Still links next steps to the current step so REVOKE listeners see the same
			// structure as for a transition.
			wtpInfo.getCurrent().setChildrens(wtpInfo.getNexts());
			WorkflowEvent event=new WorkflowEvent(getConnection(connection), workflow, wtpInfo.getCurrent(), command);
			event.setEventObject(wtpInfo);
			this.fireWorkflowEvent(event,
					GlobalListenerManager.WORKFLOW_EVENT_REVOKE);	
		} catch (WorkflowException we) {
			throw we;
		} catch (PlatformException pe) {
			throw pe;
		} catch (Exception e) {
			throw new WorkflowException(e.getMessage(),e);
			}
	}
}
