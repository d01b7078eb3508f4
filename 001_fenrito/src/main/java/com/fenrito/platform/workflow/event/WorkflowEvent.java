/*
 * Carries one workflow lifecycle event to its listeners: the workflow or a hand-over record as its
 * source, the step as context, an optional command, and an optional connection. Constructors
 * chain, so each sets workflow and step and the longer forms add command and connection.
 */
package com.fenrito.platform.workflow.event;

import com.fenrito.platform.util.event.BaseEvent;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowTransPersInfo;
import com.fenrito.platform.workflow.exception.WorkflowException;

import java.sql.Connection;

/**
 * 工作流事件。<br>
 * 流程生命周期相关的事件。</br>
 * <b>workflow</b> 定义了事件的源</br>
 * <b>step</b>用于提供事件的上下文对象</br> <br>
 */
public class WorkflowEvent extends BaseEvent {
	/** 事件的来源 */
	private IWorkflow workflow = null;
	/** 事件的上下文 */
	private WorkflowStep step = null;
	/** 工作流移交信息 */
	private WorkflowTransPersInfo transInfo = null;
	/** 传递connection,使其共用一个连接 */
	private Connection connection;
	/** 事件上下文 */
	private WorkflowCommand command = null;

	/**
	 * 获取事件的描述.
	 * 
	 * @return 事件的描述
	 */
	@Override
	public String getDescription() {
		return "流程生命周期事件";
	}

	/**
	 * 获取当前事件的来源对象.
	 * 
	 * @return 移交信息不为空时返回移交信息，否则返回工作流
	 */
	@Override
	public Object getEventObject() {
		// Once a hand-over record is set it takes precedence, even over a workflow set later,
		// since nothing here clears transInfo.
		if (transInfo != null) {
			return transInfo;
		}
		return workflow;
	}

	public WorkflowEvent() {
		super();
	}

	public WorkflowEvent(IWorkflow workflow, WorkflowStep step) {
		super();
		this.workflow = workflow;
		this.step = step;
	}

	public WorkflowEvent(Connection connection, IWorkflow workflow, WorkflowStep step) {
		this(workflow, step);
		this.connection = connection;
	}

	public WorkflowEvent(IWorkflow workflow, WorkflowStep step, WorkflowCommand command) {
		this(workflow, step);
		this.command = command;
	}

	/**
	 * Chains through the three-argument constructor, then adds the connection, so all four fields
	 * are set.
	 */
	public WorkflowEvent(Connection connection, IWorkflow workflow, WorkflowStep step, WorkflowCommand command) {
		this(workflow, step, command);
		this.connection = connection;
	}

	/**
	 * 设置当前事件的来源对象.
	 * <p/>
	 * 
	 * @param eventObject
	 *            对象支持两种类型，{@link IWorkflow}和
	 *            {@link WorkflowTransPersInfo}
	 */
	@Override
	public void setEventObject(Object eventObject) {
		// A null source clears only the workflow, so a hand-over record set before stays and is
		// still returned by getEventObject.
		if (eventObject == null) {
			workflow = null;
		} else if (eventObject instanceof IWorkflow) {
			workflow = (IWorkflow) eventObject;
		} else if (eventObject instanceof WorkflowTransPersInfo) {
			this.transInfo = (WorkflowTransPersInfo) eventObject;
		} else {
			// Any other type is refused with a WorkflowException carrying the object's string
			// form, leaving both fields unchanged.
			throw new WorkflowException("事件来源对象[" + eventObject.toString() + "]不是一个IWorkflow实例");
		}
	}

	/**
	 * @return workflow
	 */
	public IWorkflow getWorkflow() {
		return workflow;
	}

	/**
	 * @param workflow
	 *            要设置的 workflow
	 */
	public void setWorkflow(IWorkflow workflow) {
		this.workflow = workflow;
	}

	/**
	 * @return step
	 */
	public WorkflowStep getStep() {
		return step;
	}

	/**
	 * @param step
	 *            要设置的 step
	 */
	public void setStep(WorkflowStep step) {
		this.step = step;
	}

	public WorkflowCommand getCommand() {
		return command;
	}

	public void setCommand(WorkflowCommand command) {
		this.command = command;
	}

	/**
	 * @return connection
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * @param connection
	 *            要设置的 connection
	 */
	public void setConnection(Connection connection) {
		this.connection = connection;
	}

}
