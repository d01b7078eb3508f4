/*
 * Carries one workflow lifecycle event to listeners: the workflow instance, the step, optional
 * transfer info, an optional JDBC connection and an optional command. The constructors chain from
 * the (workflow, step) form and add the connection and command on top. getEventObject and
 * setEventObject share the workflow and transInfo fields, so whichever was set last through
 * setEventObject decides what generic event code sees.
 */
package com.fenrito.platform.v3.workflow.event;

import com.fenrito.platform.v3.util.event.BaseEvent;
import com.fenrito.platform.v3.workflow.definition.IWorkflow;
import com.fenrito.platform.v3.workflow.definition.WorkflowCommand;
import com.fenrito.platform.v3.workflow.definition.WorkflowStep;
import com.fenrito.platform.v3.workflow.definition.WorkflowTransPersInfo;
import com.fenrito.platform.v3.workflow.exception.WorkflowException;

import java.sql.Connection;

/**
 * @description 工作流事件
 */
public class WorkflowEvent extends BaseEvent {

    private IWorkflow workflow = null;
    private WorkflowStep step = null;
    private WorkflowTransPersInfo transInfo = null;


    /**
     * Has no initializer, so it stays null unless a connection-taking constructor or setConnection
     * supplies one.
     */
    private Connection connection;
    private WorkflowCommand command = null;

    @Override
    public String getDescription() {
        return "流程生命周期事件";
    }

    /**
     * transInfo takes priority: once it is set, this returns it even when a workflow is also
     * present, although getWorkflow still returns the workflow.
     */
    @Override
    public Object getEventObject() {
        if (transInfo != null)
            return transInfo;
        return workflow;
    }

    public WorkflowEvent() {

    }

    public WorkflowEvent(IWorkflow w, WorkflowStep s) {
        this.workflow = w;
        this.step = s;
    }

    /**
     * Delegates to the (workflow, step) constructor first, then adds the connection; the
     * four-argument form below does the same on top of the command constructor.
     */
    public WorkflowEvent(Connection conn, IWorkflow w, WorkflowStep s) {
        this(w, s);
        connection = conn;
    }

    public WorkflowEvent(IWorkflow w, WorkflowStep s, WorkflowCommand c) {
        this(w, s);
        command = c;
    }

    public WorkflowEvent(Connection conn, IWorkflow w, WorkflowStep s, WorkflowCommand command) {
        this(w, s, command);
        connection = conn;
    }

    /**
     * Routes by runtime type. Null clears only workflow and leaves transInfo, so getEventObject
     * then still returns any earlier transInfo. Any other type throws WorkflowException, which
     * this override can throw without a throws clause.
     */
    @Override
    public void setEventObject(Object obj) {
        if (obj == null) {
            workflow = null;
        } else if (obj instanceof IWorkflow) {
            workflow = (IWorkflow) obj;
        } else if (obj instanceof WorkflowTransPersInfo) {
            this.transInfo = (WorkflowTransPersInfo) obj;
        } else
            throw new WorkflowException("事件来源对象[" + obj.toString() + "]不是一个IWorkflow实例");
    }

    public IWorkflow getWorkflow() {
        return workflow;
    }

    /**
     * 设置流程实例
     */
    public void setWorkflow(IWorkflow workflow) {
        this.workflow = workflow;
    }

    /**
     * 获取步骤实例,在开始和结束时有可能为空值,所以要注意.
     */
    public WorkflowStep getStep() {
        return step;
    }

    /**
     * 设置当前步骤
     */
    public void setStep(WorkflowStep step) {
        this.step = step;
    }

    /**
     * 获取当前步骤的命令
     */
    public WorkflowCommand getCommand() {
        return command;
    }

    /**
     * 设置当前步骤的命令
     */
    public void setCommand(WorkflowCommand command) {
        this.command = command;
    }

    /**
     * 获取数据库连接
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * 设置数据库连接
     */
    public void setConnection(Connection connection) {
        this.connection = connection;
    }

}
