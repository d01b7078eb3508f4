/*
 * Validates workflow commands and hands them to the matching workflow instance, acting as a single
 * entry point for finishing, sending back, transitions, deletion, dispatching and countersign or
 * joint-process checks. Most operations follow the same chain: check the command's parameters for
 * a WorkflowCommandType, resolve the definition and step definition through WorkflowFactory, load
 * the instance, then call one IWorkflow method. Any failed step throws an exception carrying a
 * Chinese message. Send-back runs in three calls: prepareSendback lists candidate steps,
 * buildSendbackCommand turns them into a SENDBACK command, and sendback executes it. The only
 * state held is the lazily created singleton instance.
 */
package com.fenrito.platform.workflow.engine;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.definition.CountersignCache;
import com.fenrito.platform.workflow.definition.CountersignInfo;
import com.fenrito.platform.workflow.definition.CountersignType;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowDefinition;
import com.fenrito.platform.workflow.definition.IWorkflowManager;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.MultiProcessType;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowCheckResult;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.workflow.definition.WorkflowInfo;
import com.fenrito.platform.workflow.definition.WorkflowStackTrace;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowTransition;
import com.fenrito.platform.workflow.definition.WorkflowTransitionInfo;
import com.fenrito.platform.workflow.exception.WorkflowException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * Stateless apart from the singleton, so one instance serves every caller; all lookups go through
 * WorkflowFactory on each call.
 */
public class WorkflowConsole {

    /**
     * Private so that instances are obtained only through getInstance.
     */
    private WorkflowConsole() {

    }

    /**
     * Created on the first getInstance call and then reused; it is null until that call.
     */
    private static WorkflowConsole INSTANCE = null;

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static final WorkflowConsole getInstance() {
	if (INSTANCE == null) {
	    INSTANCE = new WorkflowConsole();
	}
	return INSTANCE;
    }

    /**
     * 读取可以收回的流程步骤列表
     * 
     * @param command
     * @return
     */
    public List<WorkflowStep> prepareSendback(WorkflowCommand command) {
	//检查
	WorkflowCheckResult result = command.check(WorkflowCommandType.PREPARE_SENDBACK);
	// An invalid check result stops the call before any definition or instance is loaded, and the
	// exception text carries the check's own description of what is missing.
	if (!result.isValid()) {
	    StringBuilder buffer = new StringBuilder(100);
	    buffer.append("校验[").append(WorkflowCommandType.PREPARE_SENDBACK).append("]的参数是否齐全时，没有能够通过校验：\n").append(
		    result.getDescription());
	    throw new WorkflowException(buffer.toString());
	}
	//读取流程定义信息
	IWorkflowDefinition definition = WorkflowFactory.getWorkflowDefinition(command.getWorkflowDefineId());
	// The definition is looked up by the command's definition id; a null result means that id is
	// unknown to the factory.
	if (definition == null) {
	    throw new WorkflowException("无法获得工作流程类型编号是[" + command.getWorkflowDefineId() + "]的流程定义信息,请确认该信息是否存在!");
	}
	//读取步骤定义信息
	IWorkflowStepDefinition stepDefine = definition.findStepDefinition(command.getStepDefineId());
	// The step definition comes from the definition just loaded, so a step id from another
	// workflow type also ends here with an exception.
	if (stepDefine == null) {
	    throw new WorkflowException("无法获得工作流程步骤类型[" + command.getStepDefineId() + "]的流程定义信息,请确认该信息是否存在!");
	}
	// Send-back is a capability of the step type: a step definition that reports canGoBack false
	// rejects the request before the instance is even loaded.
	if (!stepDefine.canGoBack()) {
	    throw new WorkflowException("当前步骤的步骤类型[" + stepDefine.getStepDesc() + "]不允许撤销动作，请确认步骤定义");
	}
	//根据流程编号读取流程实例信息
	IWorkflow workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
	// Only an existing instance can list send-back candidates; the list itself is produced by the
	// instance's beforeSendback.
	if (workflow == null) {
	    throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId() + "]的流程信息");
	}
	//返回所有的可能的收回步骤类型在流程步骤
	return workflow.beforeSendback(command);
    }

    /**
     * Runs the same parameter, definition, step and instance checks as the other prepare methods
     * but places no capability test on the step definition, then returns the single step built by
     * the instance's beforeCopyReader.
     */
    public WorkflowStep prepareCopyReader(WorkflowCommand command) {
	//检查
	WorkflowCheckResult result = command.check(WorkflowCommandType.PREPARE_COPYREADER);
	if (!result.isValid()) {
	    StringBuilder buffer = new StringBuilder(100);
	    buffer.append("校验[").append(WorkflowCommandType.PREPARE_COPYREADER).append("]的参数是否齐全时，没有能够通过校验：\n")
		    .append(result.getDescription());
	    throw new WorkflowException(buffer.toString());
	}
	//读取流程定义信息
	IWorkflowDefinition definition = WorkflowFactory.getWorkflowDefinition(command.getWorkflowDefineId());
	if (definition == null) {
	    throw new WorkflowException("无法获得工作流程类型编号是[" + command.getWorkflowDefineId() + "]的流程定义信息,请确认该信息是否存在!");
	}
	//读取步骤定义信息
	IWorkflowStepDefinition stepDefine = definition.findStepDefinition(command.getStepDefineId());
	if (stepDefine == null) {
	    throw new WorkflowException("无法获得工作流程步骤类型[" + command.getStepDefineId() + "]的流程定义信息,请确认该信息是否存在!");
	}
	//根据流程编号读取流程实例信息
	IWorkflow workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
	if (workflow == null) {
	    throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId() + "]的流程信息");
	}
	return workflow.beforeCopyReader(command);
    }

    /**
     * 结束流程前的校验，并读取相关的流程步骤
     * 
     * @param command
     * @return
     */
    public List<WorkflowStep> prepareFinish(WorkflowCommand command) {
	//检查
	WorkflowCheckResult result = command.check(WorkflowCommandType.PREPARE_FINISH);
	// A failed parameter check for PREPARE_FINISH ends the call here with the check's description
	// appended.
	if (!result.isValid()) {
	    StringBuilder buffer = new StringBuilder(100);
	    buffer.append("校验[").append(WorkflowCommandType.PREPARE_FINISH).append("]的参数是否齐全时，没有能够通过校验：\n").append(
		    result.getDescription());
	    throw new WorkflowException(buffer.toString());
	}
	//读取流程定义信息
	IWorkflowDefinition definition = WorkflowFactory.getWorkflowDefinition(command.getWorkflowDefineId());
	if (definition == null) {
	    throw new WorkflowException("无法获得工作流程类型编号是[" + command.getWorkflowDefineId() + "]的流程定义信息,请确认该信息是否存在!");
	}
	//读取步骤定义信息
	IWorkflowStepDefinition stepDefine = definition.findStepDefinition(command.getStepDefineId());
	if (stepDefine == null) {
	    throw new WorkflowException("无法获得工作流程步骤类型[" + command.getStepDefineId() + "]的流程定义信息,请确认该信息是否存在!");
	}
	// Finishing is allowed only from step types whose definition reports canFinish; others are
	// rejected before the instance is loaded.
	if (!stepDefine.canFinish()) {
	    throw new WorkflowException("当前步骤[" + stepDefine.getStepDesc() + "]不允许结束流程!");
	}
	//根据流程编号读取流程实例信息
	IWorkflow workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
	if (workflow == null) {
	    throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId() + "]的流程信息");
	}
	//此处需要检查是否设置了全文及正文等。
	workflow.checkWorkflowAttachments();
	//根据实际情况,是否需要检查是否有未完成的处理事项
	this.checkActions(workflow, command);
	// Runs only after the attachment check and the unfinished-action check both pass, so the
	// returned step list is never built for a workflow that cannot finish.
	return workflow.beforeFinish(command);
    }

    /**
     * Repeats every check of prepareFinish, including validation against PREPARE_FINISH rather
     * than a separate type, so the same parameters are required at both stages; only the final
     * call differs and actually finishes the instance.
     */
    public List<WorkflowStep> finish(WorkflowCommand command) {
	//检查
	WorkflowCheckResult result = command.check(WorkflowCommandType.PREPARE_FINISH);
	if (!result.isValid()) {
	    StringBuilder buffer = new StringBuilder(100);
	    buffer.append("校验[").append(WorkflowCommandType.PREPARE_FINISH).append("]的参数是否齐全时，没有能够通过校验：\n").append(
		    result.getDescription());
	    throw new WorkflowException(buffer.toString());
	}
	//读取流程定义信息
	IWorkflowDefinition definition = WorkflowFactory.getWorkflowDefinition(command.getWorkflowDefineId());
	if (definition == null) {
	    throw new WorkflowException("无法获得工作流程类型编号是[" + command.getWorkflowDefineId() + "]的流程定义信息,请确认该信息是否存在!");
	}
	//读取步骤定义信息
	IWorkflowStepDefinition stepDefine = definition.findStepDefinition(command.getStepDefineId());
	if (stepDefine == null) {
	    throw new WorkflowException("无法获得工作流程步骤类型[" + command.getStepDefineId() + "]的流程定义信息,请确认该信息是否存在!");
	}
	if (!stepDefine.canFinish()) {
	    throw new WorkflowException("当前步骤[" + stepDefine.getStepDesc() + "]不允许结束流程!");
	}
	//根据流程编号读取流程实例信息
	IWorkflow workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
	if (workflow == null) {
	    throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId() + "]的流程信息");
	}
	// Re-checked here because finish can be called without a preceding prepareFinish, and
	// attachments may have changed in between.
	workflow.checkWorkflowAttachments();
	//根据实际情况,是否需要检查是否有未完成的处理事项
	this.checkActions(workflow, command);
	return workflow.finish(command);
    }

    /**
     * @param command
     * @return
     */
    public List<WorkflowStep> copyReader(WorkflowCommand command) {
	//检查
	WorkflowCheckResult result = command.check(WorkflowCommandType.COPYREADER);
	// Validated against COPYREADER, the executing type, while prepareCopyReader uses
	// PREPARE_COPYREADER.
	if (!result.isValid()) {
	    StringBuilder buffer = new StringBuilder(100);
	    buffer.append("校验[").append(WorkflowCommandType.COPYREADER).append("]的参数是否齐全时，没有能够通过校验：\n").append(
		    result.getDescription());
	    throw new WorkflowException(buffer.toString());
	}
	//读取流程定义信息
	IWorkflowDefinition definition = WorkflowFactory.getWorkflowDefinition(command.getWorkflowDefineId());
	if (definition == null) {
	    throw new WorkflowException("无法获得工作流程类型编号是[" + command.getWorkflowDefineId() + "]的流程定义信息,请确认该信息是否存在!");
	}
	//读取步骤定义信息
	IWorkflowStepDefinition stepDefine = definition.findStepDefinition(command.getStepDefineId());
	if (stepDefine == null) {
	    throw new WorkflowException("无法获得工作流程步骤类型[" + command.getStepDefineId() + "]的流程定义信息,请确认该信息是否存在!");
	}
	//根据流程编号读取流程实例信息
	IWorkflow workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
	if (workflow == null) {
	    throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId() + "]的流程信息");
	}
	// No canGoBack or canFinish style gate applies; once the definition, step and instance exist
	// the instance's copyReader decides the result.
	return workflow.copyReader(command);
    }

    /**
     * 根据传递进来的收回步骤,创建用于收回的命令
     * 
     * @param command
     * @param steps
     * @return
     */
    public WorkflowCommand buildSendbackCommand(WorkflowCommand command, List<WorkflowStep> steps) {
	//改变用户的命令，需要进行收回操作
	WorkflowCommand scommand = copy(command);
	// copy keeps ids, processer, process type and a non-empty attribute map; the type is then
	// overwritten to SENDBACK so the new command passes the check in sendback.
	scommand.setCommandType(WorkflowCommandType.SENDBACK);

	// Collects each step's id in list order; for steps with ids A and B the command receives the
	// list [A, B].
	List<String> sendbackList = new ArrayList<String>();
	for (WorkflowStep step : steps) {
	    sendbackList.add(step.getStepId());
	}
	scommand.setSendbackList(sendbackList);
	// The opinion text is read from configuration key platform.workflow.sendbackMessage, and the
	// built-in message is used when that key is not set.
	scommand.setOpinion(Configuration.getProperty("platform.workflow.sendbackMessage", "撤消来文，发回重新处理!"));

	return scommand;
    }

    /**
     * 拷贝传递过来的命令
     * 
     * @param command
     * @return
     */
    public WorkflowCommand copy(WorkflowCommand command) {
	// Builds a fresh command; only the fields set below are carried over, so command type,
	// opinion, transition info and send-back list start at the new object's defaults.
	WorkflowCommand scommand = new WorkflowCommand();
	scommand.setWorkflowId(command.getWorkflowId());
	scommand.setWorkflowDefineId(command.getWorkflowDefineId());

	scommand.setStepId(command.getStepId());
	scommand.setStepDefineId(command.getStepDefineId());

	scommand.setProcesser(command.getProcesser());
	scommand.setProcessType(command.getProcessType());

	// A null or empty attribute map is not passed on, leaving the new command's attributes at
	// whatever its constructor provides.
	if (command.getAttributes() != null && command.getAttributes().size() > 0) {
	    scommand.setAttributes(command.getAttributes());
	}
	return scommand;
    }

    /**
     * 分析步骤列表,用于判断唯一主办步骤收回的情况
     * 
     * @param steps
     * @return
     */
    public boolean canAutoSendback(List<WorkflowStep> steps) {
	// Null entries are skipped, and a step counts only when its process type reports isMaster.
	int count = 0;
	for (WorkflowStep step : steps) {
	    if (step != null) {
		if (step.getProcessType().isMaster()) {
		    count++;
		}
	    }
	}
	// True only for exactly one master step: [master, reader] gives 1 and true, [master, master]
	// gives 2 and false, and an empty list gives 0 and false.
	return (count == 1);
    }

    /**
     * 收回命令
     * 
     * @param command
     */
    public List<WorkflowStep> sendback(WorkflowCommand command) {
	//检查
	WorkflowCheckResult result = command.check(WorkflowCommandType.SENDBACK);
	// Validation uses SENDBACK, the type buildSendbackCommand sets, so a command produced there
	// satisfies this type check.
	if (!result.isValid()) {
	    StringBuilder buffer = new StringBuilder(100);
	    buffer.append("校验[").append(WorkflowCommandType.SENDBACK).append("]的参数是否齐全时，没有能够通过校验：详细情况：\n").append(
		    result.getDescription());
	    throw new WorkflowException(buffer.toString());
	}
	//读取流程定义信息
	IWorkflowDefinition definition = WorkflowFactory.getWorkflowDefinition(command.getWorkflowDefineId());
	if (definition == null) {
	    throw new WorkflowException("无法获得工作流程类型编号是[" + command.getWorkflowDefineId() + "]的流程定义信息,请确认该信息是否存在!");
	}
	//读取步骤定义信息
	IWorkflowStepDefinition stepDefine = definition.findStepDefinition(command.getStepDefineId());
	if (stepDefine == null) {
	    throw new WorkflowException("无法获得工作流程步骤类型[" + command.getStepDefineId() + "]的流程定义信息,请确认该信息是否存在!");
	}
	// The canGoBack gate is applied again here because sendback may be called directly, without
	// prepareSendback having run first.
	if (!stepDefine.canGoBack()) {
	    throw new WorkflowException("当前步骤的步骤类型[" + stepDefine.getStepDesc() + "]不允许撤销动作，请确认步骤定义");
	}
	//根据流程编号读取流程实例信息
	IWorkflow workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
	if (workflow == null) {
	    throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId() + "]的流程信息");
	}

	// The instance performs the send-back and returns the affected steps.
	return workflow.sendback(command);
    }

    /**
     * 读取流程下一步步骤的处理信息
     * 
     * @param command
     * @return
     */
    public WorkflowTransition prepareTransition(WorkflowCommand command) {
	// All transition preparation shares checkTransitionCommand, so unfinished actions and step
	// attachments are checked before the next steps are computed.
	IWorkflow workflow = this.checkTransitionCommand(command, WorkflowCommandType.PREPARE_TRANSITION);
	return workflow.beforeTransition(command);
    }

    /**
     * 快速加签处理
     * 
     * @param command
     * @return
     */
    public WorkflowTransition prepareEndorse(WorkflowCommand command) {
	// Validated as a PREPARE_TRANSITION command; beforeEndorse receives null as its first argument
	// and the command as its second.
	IWorkflow workflow = this.checkTransitionCommand(command, WorkflowCommandType.PREPARE_TRANSITION);
	return workflow.beforeEndorse(null, command);
    }

    /**
     * 快速发起会签处理
     * 
     * @param command
     * @return
     */
    public WorkflowTransition prepareCountersign(WorkflowCommand command) {
	// Same checks as prepareEndorse; beforeCountersign also receives null as its first argument.
	IWorkflow workflow = this.checkTransitionCommand(command, WorkflowCommandType.PREPARE_TRANSITION);
	return workflow.beforeCountersign(null, command);
    }

    /**
     * Prepares one transition per entry of the batch command's attribute map, where each key is a
     * step id and its value is that step's workflow id.
     */
    public List<WorkflowTransition> prepareBatchTransition(WorkflowCommand bcommand) {
	// An empty attribute map yields an empty result list, and no definition lookup happens.
	if (bcommand.getAttributes().size() < 1) {
	    return new ArrayList<WorkflowTransition>();
	}
	// Sized to the number of entries, since exactly one transition is added per entry.
	List<WorkflowTransition> results = new ArrayList<WorkflowTransition>(bcommand.getAttributes().size());
	// Needed only to create bare workflow objects for the entries after the first.
	IWorkflowDefinition definition = WorkflowFactory.getWorkflowDefinition(bcommand.getWorkflowDefineId());
	// Only the first entry in the map's iteration order goes through the full prepareTransition;
	// every later entry reuses its results.
	WorkflowTransition first = null;
	// 属性中的键是步骤编号，值是流程编号
	for (String stepId : bcommand.getAttributes().keySet()) {
	    String workflowId = bcommand.getAttributes().get(stepId);
	    // Each entry gets its own command that shares the batch's type, definition, step
	    // definition, processer and process type, but carries its own step id and workflow id.
	    WorkflowCommand command = new WorkflowCommand();
	    command.setCommandType(bcommand.getCommandType());
	    command.setWorkflowDefineId(bcommand.getWorkflowDefineId());
	    command.setStepDefineId(bcommand.getStepDefineId());
	    command.setStepId(stepId);
	    command.setWorkflowId(workflowId);
	    command.setProcesser(bcommand.getProcesser());
	    command.setProcessType(bcommand.getProcessType());
	    // For entries {s1→w1, s2→w2}, s1 is validated and prepared fully, while s2 gets s1's
	    // children and a copy of s1's current step with step id s2.
	    if (first == null) {
		first = this.prepareTransition(command);
		results.add(first);
	    } else {
		// Later entries are assembled by hand and are not passed through checkTransitionCommand,
		// so their unfinished actions and attachments are not checked here.
		WorkflowTransition wt = new WorkflowTransition();
		wt.setCommand(command);
		wt.setChildrens(first.getChildrens());
		// 修正步骤编号
		WorkflowStep ws = new WorkflowStep();
		// Copies the bean properties of the first transition's current step, then the step id is
		// replaced so each transition points at its own step.
		BeanUtils.copyProperties(first.getCurrent(), ws);
		ws.setStepId(command.getStepId());

		// A new workflow object from the definition is given only the workflow id and flow type,
		// not loaded from storage.
		IWorkflow workflow = definition.createNewWorkflow();
		WorkflowInfo info = new WorkflowInfo();
		info.setWorkflowId(command.getWorkflowId());
		info.setFlowType(command.getWorkflowDefineId());
		workflow.setWorkflowInfo(info);
		wt.setCurrent(ws);
		wt.setWorkflow(workflow);
		// The user-defined flag follows the first transition, so every result in the batch reports
		// the same value.
		wt.setUserdefine(first.isUserdefine());
		results.add(wt);
	    }
	}
	return results;
    }

    /**
     * 对传递过来的命令进行校验，返回对应的流程实例
     * 
     * @param command
     * @param commandType
     * @return
     */
    public IWorkflow checkTransitionCommand(WorkflowCommand command, WorkflowCommandType commandType) {
	// Runs the checks in a fixed order: parameters for the given type, definition, step
	// definition, instance, unfinished actions, then attachments of the current step.
	WorkflowCheckResult result = command.check(commandType);
	if (!result.isValid()) {
	    StringBuilder buffer = new StringBuilder(100);
	    buffer.append("校验[").append(commandType).append("]的参数是否齐全时，没有能够通过校验：\n").append(result.getDescription());
	    // The message names the command type that was checked, so PREPARE_TRANSITION and
	    // TRANSITION failures can be told apart.
	    throw new WorkflowException(buffer.toString());
	}
	//读取流程定义信息
	IWorkflowDefinition definition = WorkflowFactory.getWorkflowDefinition(command.getWorkflowDefineId());
	if (definition == null) {
	    throw new WorkflowException("无法获得工作流程类型编号是[" + command.getWorkflowDefineId() + "]的流程定义信息,请确认该信息是否存在!");
	}
	//读取步骤定义信息
	IWorkflowStepDefinition stepDefine = definition.findStepDefinition(command.getStepDefineId());
	if (stepDefine == null) {
	    throw new WorkflowException("无法获得工作流程步骤类型[" + command.getStepDefineId() + "]的流程定义信息,请确认该信息是否存在!");
	}
	//根据流程编号读取流程实例信息
	IWorkflow workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
	if (workflow == null) {
	    throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId() + "]的流程信息");
	}

	//检查该步骤是否有未完成的处理事项
	this.checkActions(workflow, command);

	// The step is loaded by the command's step id, passing null as the first argument.
	WorkflowStep step = workflow.loadWorkflowStep(null, command.getStepId());

	// Attachment checks apply to this step only, unlike checkWorkflowAttachments in the finish
	// path, which is called on the workflow as a whole.
	workflow.checkWorkflowStepAttachments(step);

	// Returns the loaded instance so callers can invoke their transition method without loading it
	// a second time.
	return workflow;
    }

    /**
     * 根据传递进来的条件，本方法用于自动处理
     * 
     * @param connection
     * @param command
     * @return
     */
    public List<WorkflowStep> autoTransition(Connection connection, WorkflowCommand command) {
	// Checked as PREPARE_TRANSITION even though the instance then performs the automatic
	// transition using the given connection.
	IWorkflow workflow = this.checkTransitionCommand(command, WorkflowCommandType.PREPARE_TRANSITION);
	return workflow.autoTransition(connection, command);
    }

    /**
     * 根据传递进来的条件，本方法用于自动处理
     * 
     * @param command
     * @return
     */
    public List<WorkflowStep> autoTransition(WorkflowCommand command) {
	// Passes a null connection; what the instance does without one is decided inside
	// autoTransition.
	return this.autoTransition(null, command);
    }

    /**
     * 流转命令
     * 
     * @param connection
     * @param transition
     */
    public List<WorkflowStep> transition(Connection connection, WorkflowTransition transition) {
	// The command travels inside the transition object, so the transition must already carry a
	// command.
	WorkflowCommand command = transition.getCommand();
	// Validated as TRANSITION, the executing type, while the prepare methods use
	// PREPARE_TRANSITION.
	IWorkflow workflow = this.checkTransitionCommand(command, WorkflowCommandType.TRANSITION);
	return workflow.transition(connection, transition);
    }

    /**
     * 流转命令
     * 
     * @param transition
     */
    public List<WorkflowStep> transition(WorkflowTransition transition) {
	// Delegates with a null connection.
	return this.transition(null, transition);
    }

    /**
     * 删除流程
     * 
     * @param command
     */
    public void delete(WorkflowCommand command) {
	//检查
	WorkflowCheckResult result = command.check(WorkflowCommandType.DELETE);
	// Deletion checks only parameters and that the instance exists; no definition or step
	// definition is resolved.
	if (!result.isValid()) {
	    StringBuilder buffer = new StringBuilder(100);
	    buffer.append("校验[").append(WorkflowCommandType.DELETE).append("]的参数是否齐全时，没有能够通过校验：\n")
		    .append(result.getDescription());
	    throw new WorkflowException(buffer.toString());
	}
	//根据流程编号读取流程实例信息
	IWorkflow workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
	if (workflow == null) {
	    throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId() + "]的流程信息");
	}

	// The instance removes itself; this facade returns nothing and reports failures only as
	// exceptions.
	workflow.delete();
    }

    /**
     * 强制删除流程
     * 
     * @param command
     */
    public void forceDelete(WorkflowCommand command) {
	//检查
	WorkflowCheckResult result = command.check(WorkflowCommandType.DELETE);
	// Validated against the same DELETE type as delete, so both require the same parameters and
	// differ only in the instance method called.
	if (!result.isValid()) {
	    StringBuilder buffer = new StringBuilder(100);
	    buffer.append("校验[").append(WorkflowCommandType.DELETE).append("]的参数是否齐全时，没有能够通过校验：\n")
		    .append(result.getDescription());
	    throw new WorkflowException(buffer.toString());
	}
	//根据流程编号读取流程实例信息
	IWorkflow workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
	if (workflow == null) {
	    throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId() + "]的流程信息");
	}

	// Delegates to forceDelete instead of delete.
	workflow.forceDelete();
    }

    /**
     * 执行流程的交办处理
     * 
     * @return
     */
    public boolean dispatching(WorkflowCommand command) {
	//检查
	WorkflowCheckResult result = command.check(WorkflowCommandType.DISPATCHING);
	// Dispatching skips definition and step lookups; parameters and instance existence are the
	// only checks.
	if (!result.isValid()) {
	    StringBuilder buffer = new StringBuilder(100);
	    buffer.append("校验[").append(WorkflowCommandType.DISPATCHING).append("]的参数是否齐全时，没有能够通过校验：\n")
		    .append(result.getDescription());
	    throw new WorkflowException(buffer.toString());
	}
	//根据流程编号读取流程实例信息
	IWorkflow workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
	if (workflow == null) {
	    throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId() + "]的流程信息");
	}
	// The boolean outcome is the instance's own dispatching result.
	return workflow.dispatching(command);
    }

    /**
     * 根据传入的命令,删除交办事项
     * 
     * @param command
     */
    public boolean cancelDispatching(WorkflowCommand command) {
	//检查
	WorkflowCheckResult result = command.check(WorkflowCommandType.CANCEL_DISPATCHING);
	// Validated against CANCEL_DISPATCHING, with the same parameter and instance checks as
	// dispatching.
	if (!result.isValid()) {
	    StringBuilder buffer = new StringBuilder(100);
	    buffer.append("校验[").append(WorkflowCommandType.CANCEL_DISPATCHING).append("]的参数是否齐全时，没有能够通过校验：\n")
		    .append(result.getDescription());
	    throw new WorkflowException(buffer.toString());
	}
	//根据流程编号读取流程实例信息
	IWorkflow workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
	if (workflow == null) {
	    throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId() + "]的流程信息");
	}
	// The boolean comes from the instance's cancelDispatching.
	return workflow.cancelDispatching(command);
    }

    /**
     * 撤回处理
     * 
     * @param command
     */
    public void revoke(WorkflowCommand command) {
	//检查
	WorkflowCheckResult result = command.check(WorkflowCommandType.REVOKE);
	// Revoke checks only parameters and the instance; no step-level capability test applies.
	if (!result.isValid()) {
	    StringBuilder buffer = new StringBuilder(100);
	    buffer.append("校验[").append(WorkflowCommandType.REVOKE).append("]的参数是否齐全时，没有能够通过校验：\n").append(
		    result.getDescription());
	    throw new WorkflowException(buffer.toString());
	}
	//根据流程编号读取流程实例信息
	IWorkflow workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
	if (workflow == null) {
	    throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId() + "]的流程信息");
	}
	workflow.revoke(command);
    }

    /**
     * 只结束当前的步骤
     * 
     * @param command
     */
    public void singleFinish(WorkflowCommand command) {
	//检查
	WorkflowCheckResult result = command.check(WorkflowCommandType.SINGLE_FINISH);
	// Ends only the current step; no canFinish, attachment or unfinished-action check runs on this
	// path.
	if (!result.isValid()) {
	    StringBuilder buffer = new StringBuilder(100);
	    buffer.append("校验[").append(WorkflowCommandType.SINGLE_FINISH).append("]的参数是否齐全时，没有能够通过校验：\n").append(
		    result.getDescription());
	    throw new WorkflowException(buffer.toString());
	}
	//根据流程编号读取流程实例信息
	IWorkflow workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
	if (workflow == null) {
	    throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId() + "]的流程信息");
	}
	workflow.singleFinish(command);
    }

    /**
     * 根据实际情况,是否需要检查是否有未完成的处理事项
     * 
     * @param workflow
     * @param command
     */
    protected void checkActions(IWorkflow workflow, WorkflowCommand command) {
	//所有的读者不用检测
	if (command.getProcessType() == ProcessType.READER) {
	    // Commands whose process type is READER skip the unfinished-action check entirely.
	    return;
	}
	// The check runs only when the instance has a definition and that definition enables
	// isCheckActionProcess.
	if (workflow.getWorkflowDefinition() != null && workflow.getWorkflowDefinition().isCheckActionProcess()) {
	    // Unfinished actions are looked up by step id and step definition id, with null as the
	    // first argument.
	    List<String> actions = WorkflowFactory.getWorkflowManager().getUnfinishedActions(null,
		    command.getStepId(), command.getStepDefineId());
	    // With actions [A, B] the message ends with two entries, each of the form
	    // "<br>&nbsp;&nbsp;<span class='actionError'>A</span>", so the text is meant for HTML
	    // display.
	    if (actions != null && actions.size() > 0) {
		StringBuffer buffer = new StringBuffer(512);
		buffer.append("流程无法流转或结束，您有以下工作事项尚未完成：");
		for (String action : actions) {
		    buffer.append("<br>&nbsp;&nbsp;<span class='actionError'>").append(action).append("</span>");
		}
		// Thrown as a plain RuntimeException rather than WorkflowException, so callers catching
		// only WorkflowException will not catch it.
		throw new RuntimeException(buffer.toString());
	    }
	}
    }

    /**
     * 检查发起快速会签命令
     * 
     * @param transition
     */
    public void checkCountersignCommand(WorkflowTransition transition) {
	// Validates a countersign request held in the transition's COUNTERSIGN_COMMAND attribute,
	// branching on COUNTERSIGN, ENDORSE or FEEDBACK; any other value is rejected.
	WorkflowStep current = transition.getCurrent();
	WorkflowCommand command = transition.getCommand();
	// Only a step still being processed may start or continue a countersign.
	if (!current.isCurrentStep()) {
	    throw new WorkflowException("无法进行流转操作，只有当前正在办理的步骤才能进行处理，步骤[" + command.getStepId() + "]已经办理结束!");
	}
	// Both a missing key and an empty value are rejected before the value is inspected.
	if (!command.getAttributes().containsKey("COUNTERSIGN_COMMAND")
		|| StringUtils.isEmpty(command.getAttribute("COUNTERSIGN_COMMAND"))) {
	    //不存在当前命令，或者有命令但是未设置值
	    throw new WorkflowException("不存在会签命令参数COUNTERSIGN_COMMAND,或者没有为COUNTERSIGN_COMMAND设置值!");
	}
	String countersignCommand = command.getAttribute("COUNTERSIGN_COMMAND");
	// Starting a countersign needs exactly one target step, and that target's definition must be a
	// countersign step.
	if ("COUNTERSIGN".equals(countersignCommand)) {
	    if (command.getTransitionInfo() == null || command.getTransitionInfo().size() == 0) {
		throw new WorkflowException("不存在下一步骤的流转信息!");
	    }
	    if (command.getTransitionInfo().size() != 1) {
		throw new WorkflowException("发起会签时,只能流转到一个步骤");
	    }
	    String stepDefId = command.getTransitionInfo().get(0).getStepDefId();
	    IWorkflowDefinition workflowDef = WorkflowFactory.getWorkflowDefinition(command.getWorkflowDefineId());
	    IWorkflowStepDefinition stepDef = workflowDef.findStepDefinition(stepDefId);
	    if (stepDef == null) {
		throw new WorkflowException("没有找到下一步骤的定义信息!");
	    } else if (!stepDef.isCountersignStep()) {
		throw new WorkflowException("流转到的下一步骤不是一个会签步骤!");
	    }
	    // Only SINGLE_MASTER may start a countersign; MULTI_MASTER and all other types are
	    // rejected.
	    if (current.getProcessType() != ProcessType.SINGLE_MASTER) {
		throw new WorkflowException("当前步骤不是主办操作,不能发起会签操作!");
	    }
	    // 检查意见汇总人
	    String opinionProcessor = command.getAttribute("OPINION_PROCESSOR");
	    // An empty OPINION_PROCESSOR is filled in with the current processer, so later steps
	    // always find a value.
	    if (StringUtils.isEmpty(opinionProcessor)) {
		// 如果没有设置意见处理人，默认当前处理人为意见处理人
		command.setAttribute("OPINION_PROCESSOR", current.getProcesser());
	    } else if (!opinionProcessor.trim().equals(current.getProcesser().trim())
		    && !"FINISH".equals(command.getAttribute("STATUS"))) {
		throw new PlatformException("意见汇总人不为当前处理人时,只能设置结束当前步骤!");
	    }
	} else if ("ENDORSE".equals(countersignCommand)) {
	    // Endorsing adds signers within a running countersign, so the current step itself must be
	    // a countersign step and must name at least one next step.
	    if (!current.getDefinition().isCountersignStep()) {
		throw new WorkflowException("当前步骤不是会签步骤,不能进行加签操作!");
	    }
	    if (command.getTransitionInfo() == null || command.getTransitionInfo().size() == 0) {
		throw new WorkflowException("不存在下一步骤的流转信息!");
	    }
	    // The cached countersign info is keyed by the first entry of the step's countersign trace.
	    WorkflowStackTrace countersignStepTrace = current.getCountersignStepTrace();
	    CountersignInfo countersignInfo = CountersignCache.getInstance().getCountersignInfo(
		    countersignStepTrace.getFirst());
	    // Without cached countersign info, endorsing is allowed and the serial check is skipped.
	    if (countersignInfo != null) {
		List<String> processors = countersignInfo.getProcessors();
		CountersignType type = countersignInfo.getType();
		// For a serial countersign with 3 processors, a trace of size 3 is rejected (3 <= 3) while
		// a trace of size 2 is allowed.
		if (CountersignType.SERIAL == type && processors.size() <= countersignStepTrace.size()) {
		    throw new WorkflowException("当前会签是串行会签,已经找不到下一步的处理人,不能进行加签操作!");
		}
	    }
	} else if ("FEEDBACK".equals(countersignCommand)) {
	    // Feedback needs a countersign step but, unlike ENDORSE, no transition info.
	    if (!current.getDefinition().isCountersignStep()) {
		throw new WorkflowException("当前步骤不是会签步骤,不能进行会签反馈!");
	    }
	    WorkflowStackTrace countersignStepTrace = current.getCountersignStepTrace();
	    CountersignInfo countersignInfo = CountersignCache.getInstance().getCountersignInfo(
		    countersignStepTrace.getFirst());
	    if (countersignInfo != null) {
		List<String> processors = countersignInfo.getProcessors();
		CountersignType type = countersignInfo.getType();
		// Serial feedback needs an exact match: 3 processors with a trace of size 3 passes, while
		// a trace of size 2 is rejected.
		if (CountersignType.SERIAL == type && processors.size() != countersignStepTrace.size()) {
		    throw new WorkflowException("串行会签不是最后处理人,不能进行会签反馈!");
		}
	    }

	} else {
	    // Any value other than COUNTERSIGN, ENDORSE or FEEDBACK ends here.
	    throw new WorkflowException("为会签命令参数COUNTERSIGN_COMMAND设置了不正确的值!");
	}
    }

    /**
     * 修改流程步骤的最后办理时间
     * 
     * @param connection
     * @param stepId
     */

    public void modifyWorkflowStepFrtime(Connection connection, String stepId) {
	// Delegates directly to the workflow manager with the given connection and step id; no command
	// validation or instance lookup is done.
	IWorkflowManager workflowManager = WorkflowFactory.getWorkflowManager();
	workflowManager.updateWorkflowStepFrtime(connection, stepId);
    }

    /**
     * 读取流程下一步步骤的处理信息
     * 
     * @param connection
     * @param command
     * @return
     */
    public WorkflowTransition prepareUserDefinedTransition(Connection connection, WorkflowCommand command) {
	// After the shared transition checks, the instance builds a user-defined transition using the
	// given connection.
	IWorkflow workflow = this.checkTransitionCommand(command, WorkflowCommandType.PREPARE_TRANSITION);
	return workflow.beforeUserDefinedTransition(connection, command);
    }

    /**
     * 快速发起会办处理
     * 
     * @param command
     * @return
     */
    public WorkflowTransition prepareJointProcess(WorkflowCommand command) {
	// Validated as PREPARE_TRANSITION; beforeJointProcess receives null as its first argument.
	IWorkflow workflow = this.checkTransitionCommand(command, WorkflowCommandType.PREPARE_TRANSITION);
	return workflow.beforeJointProcess(null, command);
    }

    /**
     * 检查发起快速会办命令
     * 
     * @param transition
     */
    public void checkJointProcessCommand(WorkflowTransition transition) {
	// Mirrors checkCountersignCommand for joint processing, reading JOINT_PROCESS_COMMAND with the
	// values JOINT_PROCESS, JOINT_PROCESS_TRANSITION or JOINT_PROCESS_FEEDBACK.
	WorkflowStep current = transition.getCurrent();
	WorkflowCommand command = transition.getCommand();
	if (!current.isCurrentStep()) {
	    throw new WorkflowException("无法进行流转操作，只有当前正在办理的步骤才能进行处理，步骤[" + command.getStepId() + "]已经办理结束!");
	}
	if (!command.getAttributes().containsKey("JOINT_PROCESS_COMMAND")
		|| StringUtils.isEmpty(command.getAttribute("JOINT_PROCESS_COMMAND"))) {
	    //不存在当前命令，或者有命令但是未设置值
	    throw new WorkflowException("不存在会办命令参数JOINT_PROCESS_COMMAND,或者没有为JOINT_PROCESS_COMMAND设置值!");
	}
	String jointProcessCommand = command.getAttribute("JOINT_PROCESS_COMMAND");
	// Starting a joint process requires exactly one target step whose definition is a
	// joint-process step.
	if ("JOINT_PROCESS".equals(jointProcessCommand)) {
	    if (command.getTransitionInfo() == null || command.getTransitionInfo().size() == 0) {
		throw new WorkflowException("不存在下一步骤的流转信息!");
	    }
	    if (command.getTransitionInfo().size() != 1) {
		throw new WorkflowException("发起会办时,只能流转到一个步骤");
	    }
	    String stepDefId = command.getTransitionInfo().get(0).getStepDefId();
	    IWorkflowDefinition workflowDef = WorkflowFactory.getWorkflowDefinition(command.getWorkflowDefineId());
	    IWorkflowStepDefinition stepDef = workflowDef.findStepDefinition(stepDefId);
	    if (stepDef == null) {
		throw new WorkflowException("没有找到下一步骤的定义信息!");
	    } else if (!stepDef.isJointProcessStep()) {
		throw new WorkflowException("流转到的下一步骤不是一个会办步骤!");
	    }
	    // Both SINGLE_MASTER and MULTI_MASTER may start a joint process, which is broader than the
	    // countersign rule.
	    if (current.getProcessType() != ProcessType.SINGLE_MASTER
		    && current.getProcessType() != ProcessType.MULTI_MASTER) {
		throw new WorkflowException("当前步骤不是主办操作,不能发起会办操作!");
	    }
	    // A MULTI_MASTER step qualifies only when its process definition's multi type is
	    // SINGLE_PROCESS, meaning one handler is enough.
	    if (current.getProcessType() == ProcessType.MULTI_MASTER
		    && current.getDefinition().getProcDefinition().getMultiType() != MultiProcessType.SINGLE_PROCESS) {
		throw new WorkflowException("当前步骤是并行主办操作,但不是一人办理即可的情况,不能发起会办操作!");
	    }
	    // 检查意见汇总人
	    String opinionProcessor = command.getAttribute("OPINION_PROCESSOR");
	    // OPINION_PROCESSOR defaults to the current processer, but unlike countersign a different
	    // collector needs no FINISH status.
	    if (StringUtils.isEmpty(opinionProcessor)) {
		// 如果没有设置意见处理人，默认当前处理人为意见处理人
		command.setAttribute("OPINION_PROCESSOR", current.getProcesser());
	    }
	} else if ("JOINT_PROCESS_TRANSITION".equals(jointProcessCommand)) {
	    // A transition within a joint process requires a joint-process step and at least one next
	    // step.
	    if (!current.getDefinition().isJointProcessStep()) {
		throw new WorkflowException("当前步骤不是会办步骤,不能进行会办流转操作!");
	    }
	    if (command.getTransitionInfo() == null || command.getTransitionInfo().size() == 0) {
		throw new WorkflowException("不存在下一步骤的流转信息!");
	    }
	} else if ("JOINT_PROCESS_FEEDBACK".equals(jointProcessCommand)) {
	    // Feedback needs only that the current step is a joint-process step; no transition info is
	    // checked.
	    if (!current.getDefinition().isJointProcessStep()) {
		throw new WorkflowException("当前步骤不是会办步骤,不能进行会办返回操作!");
	    }
	} else {
	    // Any value other than JOINT_PROCESS, JOINT_PROCESS_TRANSITION or JOINT_PROCESS_FEEDBACK
	    // ends here.
	    throw new WorkflowException("为会办命令参数JOINT_PROCESS_COMMAND设置了不正确的值!");
	}
    }

    /**
     * After the shared transition checks, the instance prepares the transition out of a joint
     * process, with null as the first argument.
     */
    public WorkflowTransition prepareJointProcessTransition(WorkflowCommand command) {
	IWorkflow workflow = this.checkTransitionCommand(command, WorkflowCommandType.PREPARE_TRANSITION);
	return workflow.beforeJointProcessTransition(null, command);
    }

    /**
     * 本方法用于实现流程的转批
     * 
     * @param connection
     * @param command
     * @return
     */
    public WorkflowTransition prepareTurnDealTransition(Connection connection, WorkflowCommand command) {
	// Uses the shared PREPARE_TRANSITION checks, then passes the connection to the instance's
	// beforeTurnDealTransition.
	IWorkflow workflow = this.checkTransitionCommand(command, WorkflowCommandType.PREPARE_TRANSITION);
	return workflow.beforeTurnDealTransition(connection, command);
    }

    /**
     * Same checks as the other prepare methods; beforeTransitionForAllStep receives the connection
     * and the command.
     */
    public WorkflowTransition prepareTransitionForAllStep(Connection connection, WorkflowCommand command) {
	IWorkflow workflow = this.checkTransitionCommand(command, WorkflowCommandType.PREPARE_TRANSITION);
	return workflow.beforeTransitionForAllStep(connection, command);
    }
}
