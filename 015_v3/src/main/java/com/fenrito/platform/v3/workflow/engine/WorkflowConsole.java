/*
 * Validates workflow commands and forwards them to a loaded workflow instance, from a single
 * shared console object. Most operations follow the same path: command.check for the given command
 * type, then a lookup of the workflow definition and step definition by the command's ids,
 * sometimes a step capability gate such as canGoBack or canFinish, then
 * WorkflowFactory.loadWorkflow, and finally a before* preview call or an action call on the
 * IWorkflow. Transition-style calls route through checkTransitionCommand, which also runs
 * checkActions to reject steps with unfinished work items. Overloads without a Connection pass
 * null, and a null or closed connection makes loading go through the factory's connection-less
 * path. The countersign and joint-process checks validate a WorkflowTransition whose sub-action
 * comes from a command attribute.
 */
package com.fenrito.platform.v3.workflow.engine;

import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.resources.Configuration;
import com.fenrito.platform.v3.workflow.definition.CountersignCache;
import com.fenrito.platform.v3.workflow.definition.CountersignInfo;
import com.fenrito.platform.v3.workflow.definition.CountersignType;
import com.fenrito.platform.v3.workflow.definition.IWorkflow;
import com.fenrito.platform.v3.workflow.definition.IWorkflowDefinition;
import com.fenrito.platform.v3.workflow.definition.IWorkflowManager;
import com.fenrito.platform.v3.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.v3.workflow.definition.MultiProcessType;
import com.fenrito.platform.v3.workflow.definition.ProcessType;
import com.fenrito.platform.v3.workflow.definition.WorkflowCheckResult;
import com.fenrito.platform.v3.workflow.definition.WorkflowCommand;
import com.fenrito.platform.v3.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.v3.workflow.definition.WorkflowInfo;
import com.fenrito.platform.v3.workflow.definition.WorkflowStackTrace;
import com.fenrito.platform.v3.workflow.definition.WorkflowStep;
import com.fenrito.platform.v3.workflow.definition.WorkflowTransition;
import com.fenrito.platform.v3.workflow.definition.WorkflowTransitionInfo;
import com.fenrito.platform.v3.workflow.exception.WorkflowException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * 这个类首先可以得到
 * 流程的定义类型，根据具体流程的类型对流程的操作流程进行编排
 * 
 */
public class WorkflowConsole
{

  /**
   * Lazily created shared instance; only getInstance assigns it, and the private constructor keeps
   * other code from creating more consoles.
   */
  private static WorkflowConsole INSTANCE = null;

  /** 私有的构造方法 */
  private WorkflowConsole()
  {

  }

  /** 取得WorkflowConsole的实例 */
  public static final WorkflowConsole getInstance()
  {
    // The first call creates the instance and later calls return that same object; the console has
    // no other fields, so callers share nothing else through it.
    if (null == INSTANCE)
      INSTANCE = new WorkflowConsole();
    return INSTANCE;
  }

  /**
   * 取得需要进行撤销操作的步骤集合
   * 
   * @param command
   *          命令
   * @return 返回结果集
   */
  public List<WorkflowStep> prepareSendback(WorkflowCommand command)
  {
    // Validation for a sendback preview comes first, then the definition and step definition are
    // resolved from the command's ids before the instance is loaded, so an unknown id fails
    // without loading the workflow.
    WorkflowCheckResult result = command
        .check(WorkflowCommandType.PREPARE_SENDBACK);
    if (result.isValid() == false)
    {
      // The message carries the command type, a newline and the check's description, so the caller
      // can see which parameter check failed; every validating method here builds the same format.
      StringBuilder buffer = new StringBuilder(100);
      buffer.append("校验[").append(WorkflowCommandType.PREPARE_SENDBACK)
          .append("]的参数是否齐全时，没有能够通过校验：\n")
          .append(result.getDescription());
      throw new WorkflowException(buffer.toString());
    }
    IWorkflowDefinition definition = WorkflowFactory
        .getWorkflowDefinition(command.getWorkflowDefineId());
    if (definition == null)
    {
      throw new WorkflowException("无法获得工作流程类型编号是["
          + command.getWorkflowDefineId() + "]的流程定义信息,请确认该信息是否存在!");
    }
    IWorkflowStepDefinition stepDefine = definition.findStepDefinition(command
        .getStepDefineId());
    if (stepDefine == null)
    {
      throw new WorkflowException("无法获得工作流程步骤类型["
          + command.getStepDefineId() + "]的流程定义信息,请确认该信息是否存在!");
    }
    // Sendback is refused at definition level when the step type disallows going back, before any
    // instance is loaded; sendback repeats this gate for callers that skip the preview.
    if (!stepDefine.canGoBack())
    {
      throw new WorkflowException("当前步骤的步骤类型["
          + stepDefine.getStepDesc() + "]不允许撤销动作，请确认步骤定义");
    }
    IWorkflow workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
    if (workflow == null)
    {
      throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId()
          + "]的流程信息");
    }

    // The workflow instance decides which steps are eligible for sendback; the list is returned
    // without further filtering and has the shape that buildSendbackCommand and canAutoSendback
    // take.
    List<WorkflowStep> steps = workflow.beforeSendback(command);
    return steps;
  }

  /**
   * 取得需要进行抄阅操作的步骤
   * 
   * @param command
   *          命令
   * @return 返回结果
   */
  public WorkflowStep prepareCopyReader(WorkflowCommand command)
  {
    // The copy-reader preview runs the same validation chain as the sendback preview, but no step
    // capability flag is consulted before loading.
    WorkflowCheckResult result = command
        .check(WorkflowCommandType.PREPARE_COPYREADER);
    if (result.isValid() == false)
    {
      StringBuilder buffer = new StringBuilder(100);
      buffer.append("校验[").append(WorkflowCommandType.PREPARE_COPYREADER)
          .append("]的参数是否齐全时，没有能够通过校验：\n")
          .append(result.getDescription());
      throw new WorkflowException(buffer.toString());
    }
    IWorkflowDefinition definition = WorkflowFactory
        .getWorkflowDefinition(command.getWorkflowDefineId());
    if (definition == null)
    {
      throw new WorkflowException("无法获得工作流程类型编号是["
          + command.getWorkflowDefineId() + "]的流程定义信息,请确认该信息是否存在!");
    }
    // The step definition is looked up only to reject an unknown step type id; its value is not
    // used further in this method.
    IWorkflowStepDefinition stepDefine = definition.findStepDefinition(command
        .getStepDefineId());
    if (stepDefine == null)
    {
      throw new WorkflowException("无法获得工作流程步骤类型["
          + command.getStepDefineId() + "]的流程定义信息,请确认该信息是否存在!");
    }
    IWorkflow workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
    if (workflow == null)
    {
      throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId()
          + "]的流程信息");
    }

    // Unlike the sendback preview, the workflow returns a single step here rather than a list.
    WorkflowStep steps = workflow.beforeCopyReader(command);
    return steps;
  }

  /**
   * 得到结束流程步骤
   * 
   * @param command
   * @return
   */
  public List<WorkflowStep> prepareFinish(WorkflowCommand command)
  {
    // The finish preview is validated with PREPARE_FINISH, the same type the finish action uses
    // below, so both accept the same parameter set.
    WorkflowCheckResult result = command
        .check(WorkflowCommandType.PREPARE_FINISH);
    if (result.isValid() == false)
    {
      StringBuilder buffer = new StringBuilder(100);
      buffer.append("校验[").append(WorkflowCommandType.PREPARE_FINISH)
          .append("]的参数是否齐全时，没有能够通过校验：\n")
          .append(result.getDescription());
      throw new WorkflowException(buffer.toString());
    }
    IWorkflowDefinition definition = WorkflowFactory
        .getWorkflowDefinition(command.getWorkflowDefineId());
    if (definition == null)
    {
      throw new WorkflowException("无法获得工作流程类型编号是["
          + command.getWorkflowDefineId() + "]的流程定义信息,请确认该信息是否存在!");
    }
    IWorkflowStepDefinition stepDefine = definition.findStepDefinition(command
        .getStepDefineId());
    if (stepDefine == null)
    {
      throw new WorkflowException("无法获得工作流程步骤类型["
          + command.getStepDefineId() + "]的流程定义信息,请确认该信息是否存在!");
    }
    // The canFinish flag of the step definition gates finishing before the workflow is loaded, so
    // a step type that cannot finish never reaches the attachment or action checks.
    if (!stepDefine.canFinish())
      throw new WorkflowException("当前步骤[" + stepDefine.getStepDesc()
          + "]不允许结束流程!");

    IWorkflow workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
    if (workflow == null)
    {
      throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId()
          + "]的流程信息");
    }
    // Attachments are checked first, then unfinished work items, and only then is the finish
    // preview built, so a preview is produced only after both checks have run.
    workflow.checkWorkflowAttachments();
    // This overload queries unfinished actions with a null connection.
    this.checkActions(workflow, command);
    return workflow.beforeFinish(command);
  }

  /**
   * 结束流程
   * 
   * @param command
   *          流程命令
   * @return 步骤结束
   */
  public List<WorkflowStep> finish(WorkflowCommand command)
  {
    // Passes a null connection, which makes the two-argument finish load and finish the workflow
    // through the factory's own connection handling.
    return this.finish(null, command);
  }

  /**
   * 结束流程
   * 
   * @param connection
   *          连接对象
   * @param command
   *          流程命令
   * @return 步骤结束
   */
  public List<WorkflowStep> finish(Connection connection,
      WorkflowCommand command)
  {
    // Validation reuses PREPARE_FINISH rather than a separate finish type, so the action and its
    // preview accept the same command parameters.
    WorkflowCheckResult result = command
        .check(WorkflowCommandType.PREPARE_FINISH);
    if (result.isValid() == false)
    {
      StringBuilder buffer = new StringBuilder(100);
      buffer.append("校验[").append(WorkflowCommandType.PREPARE_FINISH)
          .append("]的参数是否齐全时，没有能够通过校验：\n")
          .append(result.getDescription());
      throw new WorkflowException(buffer.toString());
    }
    IWorkflowDefinition definition = WorkflowFactory
        .getWorkflowDefinition(command.getWorkflowDefineId());
    if (definition == null)
    {
      throw new WorkflowException("无法获得工作流程类型编号是["
          + command.getWorkflowDefineId() + "]的流程定义信息,请确认该信息是否存在!");
    }
    IWorkflowStepDefinition stepDefine = definition.findStepDefinition(command
        .getStepDefineId());
    if (stepDefine == null)
    {
      throw new WorkflowException("无法获得工作流程步骤类型["
          + command.getStepDefineId() + "]的流程定义信息,请确认该信息是否存在!");
    }
    if (!stepDefine.canFinish())
      throw new WorkflowException("当前步骤[" + stepDefine.getStepDesc()
          + "]不允许结束流程!");
    IWorkflow workflow = null;
    try
    {
      // A caller connection is used only when it is non-null and still open; otherwise loading
      // falls back to the connection-less factory call. isClosed can throw SQLException, which the
      // catch below turns into a WorkflowException.
      if (null != connection && !connection.isClosed())
        workflow = WorkflowFactory.loadWorkflow(connection,
            command.getWorkflowId());
      else
        workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
    }
    catch (SQLException e)
    {
      // Any SQLException from isClosed or from the connection-based load surfaces as this
      // WorkflowException with fixed text.
      throw new WorkflowException("connection意外关闭");
    }
    if (workflow == null)
    {
      throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId()
          + "]的流程信息");
    }

    // Same order as the finish preview: attachments, then unfinished actions on the caller's
    // connection (possibly null), then the finish itself.
    workflow.checkWorkflowAttachments();
    this.checkActions(connection, workflow, command);
    List<WorkflowStep> steps = null;
    try
    {
      // The connection state is read again, so a connection that closed after the workflow was
      // loaded makes finish take the connection-less path.
      if (null != connection && !connection.isClosed())
        steps = workflow.finish(connection, command);
      else
        steps = workflow.finish(command);
      return steps;
    }
    catch (SQLException e)
    {
      throw new WorkflowException("connection意外关闭");
    }
  }

  /**
   * 抄阅步骤
   * 
   * @param command
   *          流程命令
   */
  public List<WorkflowStep> copyReader(WorkflowCommand command)
  {
    // Copy reading is validated with the COPYREADER type and, like its preview, has no step
    // capability gate.
    WorkflowCheckResult result = command
        .check(WorkflowCommandType.COPYREADER);
    if (result.isValid() == false)
    {
      StringBuilder buffer = new StringBuilder(100);
      buffer.append("校验[").append(WorkflowCommandType.COPYREADER)
          .append("]的参数是否齐全时，没有能够通过校验：\n")
          .append(result.getDescription());
      throw new WorkflowException(buffer.toString());
    }
    IWorkflowDefinition definition = WorkflowFactory
        .getWorkflowDefinition(command.getWorkflowDefineId());
    if (definition == null)
    {
      throw new WorkflowException("无法获得工作流程类型编号是["
          + command.getWorkflowDefineId() + "]的流程定义信息,请确认该信息是否存在!");
    }
    IWorkflowStepDefinition stepDefine = definition.findStepDefinition(command
        .getStepDefineId());
    if (stepDefine == null)
    {
      throw new WorkflowException("无法获得工作流程步骤类型["
          + command.getStepDefineId() + "]的流程定义信息,请确认该信息是否存在!");
    }
    IWorkflow workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
    if (workflow == null)
    {
      throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId()
          + "]的流程信息");
    }

    // The workflow performs the copy-read and returns the affected steps unchanged.
    List<WorkflowStep> steps = workflow.copyReader(command);
    return steps;
  }

  /**
   * 将指定的命令参数进行复制到新的实例，然后将命令的类型进行相应的转变，最后将步骤进行赋值
   * 
   * @param command
   *          需要进行转变命令的实例
   * @param backs
   *          需要进行撤销的步骤集合,可以用该步骤的实例创建其他命令
   * @return 返回撤销命令
   */
  public WorkflowCommand buildSendbackCommand(WorkflowCommand command,
      List<WorkflowStep> backs)
  {
    // copy does not carry the command type, so SENDBACK must be set on the new command after
    // copying.
    WorkflowCommand scommand = this.copy(command);
    scommand.setCommandType(WorkflowCommandType.SENDBACK);
    List<String> sendbackList = new ArrayList<String>();
    // Only step ids are kept, in list order; a null list or a null element makes getStepId throw
    // NullPointerException here.
    for (WorkflowStep step : backs)
    {
      sendbackList.add(step.getStepId());
    }
    scommand.setSendbackList(sendbackList);

    // The opinion is read from the configuration key platform.workflow.sendbackMessage, with the
    // second argument serving as the fallback text.
    scommand.setOpinion(Configuration.getProperty(
        "platform.workflow.sendbackMessage", "撤消来文，发回重新处理!"));
    return scommand;
  }

  /**
   * 将指定的命令参数进行复制到新的实例，然后将步骤、步骤类型、流程类型等进行赋值
   * 
   * @param command
   *          需要复制的对象
   * @return 被复制的新对象
   */
  public WorkflowCommand copy(WorkflowCommand command)
  {
    // Only ids, processor and process type are copied; command type, opinion, sendback list and
    // transition info stay as the new instance creates them.
    WorkflowCommand scommand = new WorkflowCommand();
    scommand.setWorkflowId(command.getWorkflowId());
    scommand.setWorkflowDefineId(command.getWorkflowDefineId());
    scommand.setStepId(command.getStepId());
    scommand.setStepDefineId(command.getStepDefineId());
    scommand.setProcesser(command.getProcesser());
    scommand.setProcessType(command.getProcessType());

    // Attributes are set on the copy only when the source has at least one entry; a null or empty
    // map leaves the copy's attributes as constructed.
    if (command.getAttributes() != null && command.getAttributes().size() > 0)
    {
      scommand.setAttributes(command.getAttributes());
    }
    return scommand;
  }

  /**
   * 判断指定的步骤集合是否允许自动撤销：集合中恰好只有一个主办步骤时允许
   * 
   * @param backs
   *          需要进行撤销的步骤集合
   * @return 如果可以就返回真，否则返回假
   */
  public boolean canAutoSendback(List<WorkflowStep> backs)
  {
    // Counts master steps, skipping null elements. Example: [master, reader] gives count 1 and
    // returns true; [master, master] gives 2 and returns false; an empty list gives 0 and returns
    // false.
    int count = 0;
    for (WorkflowStep step : backs)
    {
      if (null != step && step.getProcessType().isMaster())
        count++;
    }
    if (count == 1)
      return true;
    return false;
  }

  /**
   * 执行撤销操作
   * 
   * @param command
   *          命令
   * @return 相关步骤
   */
  public List<WorkflowStep> sendback(WorkflowCommand command)
  {
    // Sendback validates with the SENDBACK type; its failure message adds an extra detail label
    // before the description, unlike the other methods.
    WorkflowCheckResult result = command.check(WorkflowCommandType.SENDBACK);
    if (result.isValid() == false)
    {
      StringBuilder buffer = new StringBuilder(100);
      buffer.append("校验[").append(WorkflowCommandType.SENDBACK)
          .append("]的参数是否齐全时，没有能够通过校验：详细情况：\n")
          .append(result.getDescription());
      throw new WorkflowException(buffer.toString());
    }
    IWorkflowDefinition definition = WorkflowFactory
        .getWorkflowDefinition(command.getWorkflowDefineId());
    if (definition == null)
    {
      throw new WorkflowException("无法获得工作流程类型编号是["
          + command.getWorkflowDefineId() + "]的流程定义信息,请确认该信息是否存在!");
    }
    IWorkflowStepDefinition stepDefine = definition.findStepDefinition(command
        .getStepDefineId());
    if (stepDefine == null)
    {
      throw new WorkflowException("无法获得工作流程步骤类型["
          + command.getStepDefineId() + "]的流程定义信息,请确认该信息是否存在!");
    }
    // The canGoBack gate is repeated here so a direct sendback call without a prior preview is
    // still refused for step types that disallow going back.
    if (!stepDefine.canGoBack())
    {
      throw new WorkflowException("当前步骤的步骤类型["
          + stepDefine.getStepDesc() + "]不允许撤销动作，请确认步骤定义");
    }
    IWorkflow workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
    if (workflow == null)
    {
      throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId()
          + "]的流程信息");
    }

    // The workflow instance applies the sendback using the command's sendback list, as filled by
    // buildSendbackCommand, and returns the affected steps.
    List<WorkflowStep> steps = workflow.sendback(command);

    return steps;
  }

  /**
   * 从流转命令中得到流程实例
   * 
   * @param command
   *          流转命令
   * @return 流程实例
   */
  public WorkflowTransition prepareTransition(WorkflowCommand command)
  {
    // checkTransitionCommand performs full validation, loading and the unfinished-action check;
    // beforeTransition then builds the transition the caller fills in before calling transition.
    IWorkflow workflow = this.checkTransitionCommand(command,
        WorkflowCommandType.PREPARE_TRANSITION);
    return workflow.beforeTransition(command);
  }

  /**
   * 从流转命令中得到流程实例,以便进行批示的操作
   * 
   * @param command
   *          流转命令
   * @return 流程实例
   */
  public WorkflowTransition prepareEndorse(WorkflowCommand command)
  {
    // Endorse preparation is validated as PREPARE_TRANSITION, and the workflow's beforeEndorse
    // receives a null connection.
    IWorkflow workflow = this.checkTransitionCommand(command,
        WorkflowCommandType.PREPARE_TRANSITION);
    return workflow.beforeEndorse(null, command);
  }

  /**
   * 从流转命令中得到流程实例,以便发起会签
   * 
   * @param command
   *          流转命令
   * @return 流程实例
   */
  public WorkflowTransition prepareCountersign(WorkflowCommand command)
  {
    // Countersign preparation uses the same validation as a normal transition; the
    // countersign-specific rules are checked separately by checkCountersignCommand.
    IWorkflow workflow = this.checkTransitionCommand(command,
        WorkflowCommandType.PREPARE_TRANSITION);
    return workflow.beforeCountersign(null, command);
  }

  /**
   * 得到进行批量流转的工作流程
   * 
   * @param bcommand
   *          批量流转命令,具有一个以上的命令参数
   * @return 流程实例
   */
  public List<WorkflowTransition> prepareBatchTransition(
      WorkflowCommand bcommand)
  {
    // Attributes map step id to workflow id, one entry per workflow to transition. An empty map
    // returns an empty list before any definition lookup.
    if (bcommand.getAttributes().size() < 1)
      return new ArrayList<WorkflowTransition>();

    // Sized to the entry count; exactly one transition is added per entry.
    List<WorkflowTransition> results = new ArrayList<WorkflowTransition>(
        bcommand.getAttributes().size());
    // Looked up once for the whole batch and used only to create workflow objects for entries
    // after the first; it is not checked for null here.
    IWorkflowDefinition definition = WorkflowFactory
        .getWorkflowDefinition(bcommand.getWorkflowDefineId());
    WorkflowTransition first = null;
    // Iteration follows the map's key-set order; the first key visited becomes the template, so
    // which entry receives full validation depends on that order.
    for (String stepId : bcommand.getAttributes().keySet())
    {
      // Each value is cast to String; a value of another type throws ClassCastException.
      String workflowId = (String) bcommand.getAttributes().get(stepId);
      // Each entry gets its own command built from the batch command's shared fields; attributes,
      // opinion and transition info of the batch command are not carried into it.
      WorkflowCommand command = new WorkflowCommand();
      command.setCommandType(bcommand.getCommandType());
      command.setWorkflowDefineId(bcommand.getWorkflowDefineId());
      command.setStepDefineId(bcommand.getStepDefineId());
      command.setStepId(stepId);
      command.setWorkflowId(workflowId);
      command.setProcesser(bcommand.getProcesser());
      command.setProcessType(bcommand.getProcessType());
      // Only the first entry goes through prepareTransition, and so through parameter checks,
      // loading and the unfinished-action check.
      if (first == null)
      {
        first = this.prepareTransition(command);
        results.add(first);
      }
      else
      {
        // Later entries are neither checked nor loaded. Each one reuses the first entry's
        // children and user-defined flag, a copy of its current step with its own step id, plus a
        // new workflow that carries only the workflow id and type.
        WorkflowTransition wt = new WorkflowTransition();
        wt.setCommand(command);
        wt.setChildrens(first.getChildrens());
        WorkflowStep ws = new WorkflowStep();
        // The step id must be overwritten after copyProperties because the copy brings along the
        // first entry's step id.
        BeanUtils.copyProperties(first.getCurrent(), ws);
        ws.setStepId(command.getStepId());
        IWorkflow workflow = definition.createNewWorkflow();
        WorkflowInfo info = new WorkflowInfo();
        info.setWorkflowId(command.getWorkflowId());
        info.setFlowType(command.getWorkflowDefineId());
        workflow.setWorkflowInfo(info);
        wt.setCurrent(ws);
        wt.setWorkflow(workflow);
        wt.setUserdefine(first.isUserdefine());
        results.add(wt);
      }
    }

    // Example: attributes {s1=w1, s2=w2} give two transitions, the first prepared normally, the
    // second built from it with step s2 and workflow w2.
    return results;
  }

  /**
   * 将指定的命令中取出流程实例并且校验流转命令的参数正确性 如果有错误的地方就进行异常抛出
   * 
   * @param command
   *          流转步骤
   * @param commandType
   *          命令的类型
   * @return 流程实例
   */
  public IWorkflow checkTransitionCommand(WorkflowCommand command,
      WorkflowCommandType commandType)
  {
    // A null connection makes loading and the unfinished-action query go through the
    // connection-less path.
    return this.checkTransitionCommand(null, command, commandType);
  }

  /**
   * 将指定的命令中取出流程实例并且校验流转命令的参数正确性 如果有错误的地方就进行异常抛出
   * 
   * @param connection
   *          连接对象
   * @param command
   *          流转步骤
   * @param commandType
   *          命令的类型
   * @return 流程实例
   */
  public IWorkflow checkTransitionCommand(Connection connection,
      WorkflowCommand command, WorkflowCommandType commandType)
  {
    // Checks run in order: command parameters, workflow definition, step definition, instance
    // load, unfinished actions. Each failure throws before the next check; only checkActions
    // throws a plain RuntimeException instead of WorkflowException.
    WorkflowCheckResult result = command.check(commandType);
    if (result.isValid() == false)
    {
      StringBuilder buffer = new StringBuilder(100);
      buffer.append("校验[").append(commandType)
          .append("]的参数是否齐全时，没有能够通过校验：\n")
          .append(result.getDescription());
      throw new WorkflowException(buffer.toString());
    }
    IWorkflowDefinition definition = WorkflowFactory
        .getWorkflowDefinition(command.getWorkflowDefineId());
    if (definition == null)
    {
      throw new WorkflowException("无法获得工作流程类型编号是["
          + command.getWorkflowDefineId() + "]的流程定义信息,请确认该信息是否存在!");
    }
    // The step definition is resolved only to reject an unknown step type; it is not used after
    // this check.
    IWorkflowStepDefinition stepDefine = definition.findStepDefinition(command
        .getStepDefineId());
    if (stepDefine == null)
    {
      throw new WorkflowException("无法获得工作流程步骤类型["
          + command.getStepDefineId() + "]的流程定义信息,请确认该信息是否存在!");
    }
    IWorkflow workflow = null;
    try
    {
      // Same connection rule as finish: a non-null open connection is used, anything else falls
      // back to the factory's own loading.
      if (null != connection && !connection.isClosed())
        workflow = WorkflowFactory.loadWorkflow(connection,
            command.getWorkflowId());
      else
        workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
    }
    catch (SQLException e)
    {
      throw new WorkflowException("Connection链接意外的关闭");
    }
    if (workflow == null)
    {
      throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId()
          + "]的流程信息");
    }
    // The unfinished-action query receives the same connection as the load, which may be null.
    this.checkActions(connection, workflow, command);
    // The returned workflow is loaded and has passed every check, so callers invoke a before* or
    // transition method on it directly.
    return workflow;
  }

  /**
   * 将流程流转到指定的流程步骤上面,这个指的是流程引擎开放到外面的自动流转的规则处理，也就是系统在匹配了各种条件 之后，将流程直接流转到指定的步骤的处理方法
   * 
   * @param connection
   *          连接对象
   * @param command
   *          流转命令
   * @return 相关步骤
   */
  public List<WorkflowStep> autoTransition(Connection connection,
      WorkflowCommand command)
  {
    // Automatic transition is validated as PREPARE_TRANSITION rather than TRANSITION, then the
    // workflow receives the same connection for the move.
    IWorkflow workflow = this.checkTransitionCommand(connection, command,
        WorkflowCommandType.PREPARE_TRANSITION);
    return workflow.autoTransition(connection, command);
  }

  /**
   * 将流程流转到指定的流程步骤上面,这个指的是流程引擎开放到外面的自动流转的规则处理，也就是系统在匹配了各种条件
   * 之后，将流程直接流转到指定的步骤的处理方法
   * 
   * @param command
   *          流转命令
   * @return 相关步骤
   */
  public List<WorkflowStep> autoTransition(WorkflowCommand command)
  {
    // Delegates with a null connection, so loading and the transition use the connection-less
    // paths.
    return this.autoTransition(null, command);
  }

  /**
   * 流程流转的方法
   * 
   * @param connection
   *          连接对象
   * @param transition
   *          需要进行发送的流程步骤
   * @return 相关步骤
   */
  public List<WorkflowStep> transition(Connection connection,
      WorkflowTransition transition)
  {
    // The command comes from the transition object, so the caller must set it there; this is the
    // one method here that validates with the TRANSITION type.
    WorkflowCommand command = transition.getCommand();
    IWorkflow workflow = this.checkTransitionCommand(connection, command,
        WorkflowCommandType.TRANSITION);
    // The whole transition object, including its chosen target steps, is handed to the workflow
    // along with the connection.
    return workflow.transition(connection, transition);
  }

  /**
   * 流程流转的方法
   * 
   * @param transition
   *          需要进行发送的流程步骤
   * @return 相关步骤
   */
  public List<WorkflowStep> transition(WorkflowTransition transition)
  {
    // A null connection sends loading and the transition through the connection-less paths.
    return this.transition(null, transition);
  }

  /**
   * 移除整个流程
   * 
   * @param command
   *          流程命令
   */
  public void delete(WorkflowCommand command)
  {
    // Deletion checks parameters and loads the instance only; no definition or step definition is
    // consulted and no unfinished-action check runs.
    WorkflowCheckResult result = command.check(WorkflowCommandType.DELETE);
    if (result.isValid() == false)
    {
      StringBuilder buffer = new StringBuilder(100);
      buffer.append("校验[").append(WorkflowCommandType.DELETE)
          .append("]的参数是否齐全时，没有能够通过校验：\n")
          .append(result.getDescription());
      throw new WorkflowException(buffer.toString());
    }
    IWorkflow workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
    if (workflow == null)
    {
      throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId()
          + "]的流程信息");
    }
    // Removal itself happens inside the workflow instance.
    workflow.delete();
  }

  /**
   * 强制移除整个流程
   * 
   * @param command
   *          流程命令
   */
  public void forceDelete(WorkflowCommand command)
  {
    // Validated with the DELETE type just like delete; the two differ only in calling forceDelete
    // on the loaded instance.
    WorkflowCheckResult result = command.check(WorkflowCommandType.DELETE);
    if (result.isValid() == false)
    {
      StringBuilder buffer = new StringBuilder(100);
      buffer.append("校验[").append(WorkflowCommandType.DELETE)
          .append("]的参数是否齐全时，没有能够通过校验：\n")
          .append(result.getDescription());
      throw new WorkflowException(buffer.toString());
    }
    IWorkflow workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
    if (workflow == null)
    {
      throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId()
          + "]的流程信息");
    }
    workflow.forceDelete();
  }

  /**
   * 转入办理
   * 
   * @param command
   */
  public boolean dispatching(WorkflowCommand command)
  {
    // The workflow's boolean result is returned unchanged to the caller.
    WorkflowCheckResult result = command.check(WorkflowCommandType.DISPATCHING);
    if (result.isValid() == false)
    {
      StringBuilder buffer = new StringBuilder(100);
      buffer.append("校验[").append(WorkflowCommandType.DISPATCHING)
          .append("]的参数是否齐全时，没有能够通过校验：\n")
          .append(result.getDescription());
      throw new WorkflowException(buffer.toString());
    }
    IWorkflow workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
    if (workflow == null)
    {
      throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId()
          + "]的流程信息");
    }
    return workflow.dispatching(command);
  }

  /**
   * 取消转入办理
   * 
   * @param command
   */
  public boolean cancelDispatching(WorkflowCommand command)
  {
    // Mirrors dispatching but validates with CANCEL_DISPATCHING and returns the workflow's
    // cancelDispatching result.
    WorkflowCheckResult result = command
        .check(WorkflowCommandType.CANCEL_DISPATCHING);
    if (result.isValid() == false)
    {
      StringBuilder buffer = new StringBuilder(100);
      buffer.append("校验[").append(WorkflowCommandType.CANCEL_DISPATCHING)
          .append("]的参数是否齐全时，没有能够通过校验：\n")
          .append(result.getDescription());
      throw new WorkflowException(buffer.toString());
    }
    IWorkflow workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
    if (workflow == null)
    {
      throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId()
          + "]的流程信息");
    }
    return workflow.cancelDispatching(command);
  }

  /**
   * 收回流程
   * 
   * @param command
   *          流程命令
   */
  public void revoke(WorkflowCommand command)
  {
    // Revoking checks parameters and loads the instance, with no definition or step capability
    // checks.
    WorkflowCheckResult result = command.check(WorkflowCommandType.REVOKE);
    if (result.isValid() == false)
    {
      StringBuilder buffer = new StringBuilder(100);
      buffer.append("校验[").append(WorkflowCommandType.REVOKE)
          .append("]的参数是否齐全时，没有能够通过校验：\n")
          .append(result.getDescription());
      throw new WorkflowException(buffer.toString());
    }
    IWorkflow workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
    if (workflow == null)
    {
      throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId()
          + "]的流程信息");
    }
    workflow.revoke(command);
  }

  /**
   * 单个流程结束
   * 
   * @param command
   */
  public void singleFinish(WorkflowCommand command)
  {
    // Validated with SINGLE_FINISH; unlike finish, no attachment check, unfinished-action check or
    // canFinish gate runs here.
    WorkflowCheckResult result = command
        .check(WorkflowCommandType.SINGLE_FINISH);
    if (result.isValid() == false)
    {
      StringBuilder buffer = new StringBuilder(100);
      buffer.append("校验[").append(WorkflowCommandType.SINGLE_FINISH)
          .append("]的参数是否齐全时，没有能够通过校验：\n")
          .append(result.getDescription());
      throw new WorkflowException(buffer.toString());
    }
    IWorkflow workflow = WorkflowFactory.loadWorkflow(command.getWorkflowId());
    if (workflow == null)
    {
      throw new WorkflowException("不存在流程编号是[" + command.getWorkflowId()
          + "]的流程信息");
    }
    workflow.singleFinish(command);
  }

  /**
   * Queries unfinished actions with a null connection.
   */
  protected void checkActions(IWorkflow workflow, WorkflowCommand command)
  {
    this.checkActions(null, workflow, command);
  }

  /**
   * 检测工作事项是否都已经完成
   * 
   * @param connection
   *          连接对象
   * @param workflow
   *          当前的流程实例
   * @param command
   *          工作流转命令
   */
  protected void checkActions(Connection connection, IWorkflow workflow,
      WorkflowCommand command)
  {
    // Reader processing never blocks on unfinished work items; the method returns before any
    // query.
    if (command.getProcessType() == ProcessType.READER)
    {
      return;
    }
    // A workflow with no definition, or whose definition does not enable action checking, skips
    // the check entirely.
    if (workflow.getWorkflowDefinition() != null
        && workflow.getWorkflowDefinition().isCheckActionProcess())
    {
      // Unfinished actions are looked up by the command's step id and step definition id; any
      // non-empty result blocks the transition or finish.
      List<String> actions = WorkflowFactory.getWorkflowManager()
          .getUnfinishedActions(connection, command.getStepId(),
              command.getStepDefineId());
      if (actions != null && actions.size() > 0)
      {
        // Each action is wrapped in a span with class actionError after a line break and two
        // non-breaking spaces, so an HTML page shows one indented entry per action.
        StringBuffer buffer = new StringBuffer(512);
        buffer.append("流程无法流转或结束，您有以下工作事项尚未完成：");
        for (String action : actions)
        {
          buffer.append("<br>&nbsp;&nbsp;<span class='actionError'>")
              .append(action).append("</span>");
        }
        // Thrown as a plain RuntimeException, so a catch for WorkflowException alone does not
        // catch it.
        throw new RuntimeException(buffer.toString());
      }
    }
  }

  /**
   * 校验会签命令。发起会签时校验下一步骤是否是会签步骤、是否只有一个后续流转步骤等；
   * 加签和会签反馈时校验当前步骤是否是会签步骤以及串行会签的处理人情况
   * 
   * @param transition
   */
  public void checkCountersignCommand(WorkflowTransition transition)
  {
    // Only a step still being processed may take a countersign action; a finished step is rejected
    // before the sub-action is read.
    WorkflowStep current = transition.getCurrent();
    WorkflowCommand command = transition.getCommand();
    if (!current.isCurrentStep())
      throw new WorkflowException("无法进行流转操作，只有当前正在办理的步骤才能进行处理，步骤["
          + command.getStepId() + "]已经办理结束!");
    // The COUNTERSIGN_COMMAND attribute must be present and non-empty; its value picks COUNTERSIGN
    // (start), ENDORSE (add a signer) or FEEDBACK, and any other value throws.
    if (command.getAttributes().containsKey("COUNTERSIGN_COMMAND")
        && !StringUtils.isEmpty(command.getAttribute("COUNTERSIGN_COMMAND")))
    {
      String countersignCommand = command.getAttribute("COUNTERSIGN_COMMAND");
      if ("COUNTERSIGN".equals(countersignCommand))
      {
        // Starting a countersign needs exactly one transition target; zero targets and several
        // targets give different messages.
        if (command.getTransitionInfo() == null
            || command.getTransitionInfo().size() == 0)
          throw new WorkflowException("不存在下一步骤的流转信息!");
        if (command.getTransitionInfo().size() != 1)
          throw new WorkflowException("发起会签时,只能流转到一个步骤");
        String stepDefId = ((WorkflowTransitionInfo) command
            .getTransitionInfo().get(0)).getStepDefId();
        // The target's step definition is looked up in the command's workflow definition; the
        // definition itself is not checked for null.
        IWorkflowDefinition workflowDef = WorkflowFactory
            .getWorkflowDefinition(command.getWorkflowDefineId());
        IWorkflowStepDefinition stepDef = workflowDef
            .findStepDefinition(stepDefId);
        if (stepDef == null)
          throw new WorkflowException("没有找到下一步骤的定义信息!");
        if (!stepDef.isCountersignStep())
          throw new WorkflowException("流转到的下一步骤不是一个会签步骤!");
        // Only a single-master step may start a countersign; MULTI_MASTER and every other process
        // type are rejected.
        if (current.getProcessType() != ProcessType.SINGLE_MASTER)
          throw new WorkflowException("当前步骤不是主办操作,不能发起会签操作!");

        // 未指定意见汇总人时,将意见汇总人设置为当前处理人
        String opinionProcessor = command.getAttribute("OPINION_PROCESSOR");
        // An empty opinion processor defaults to the current processor. A different one is allowed
        // only with STATUS=FINISH; otherwise PlatformException is thrown. Example: processor "u1"
        // with OPINION_PROCESSOR " u1 " passes, since both sides are trimmed.
        if (StringUtils.isEmpty(opinionProcessor))
          command.setAttribute("OPINION_PROCESSOR", current.getProcesser());
        else if (!opinionProcessor.trim().equals(
            current.getProcesser().trim())
            && !"FINISH".equals(command.getAttribute("STATUS")))
        {
          throw new PlatformException("意见汇总人不为当前处理人时,只能设置结束当前步骤!");
        }
      }
      else if ("ENDORSE".equals(countersignCommand))
      {
        // Adding a signer is allowed only while the current step's own definition is a countersign
        // step, and it needs at least one transition target.
        if (!current.getDefinition().isCountersignStep())
          throw new WorkflowException("当前步骤不是会签步骤,不能进行加签操作!");
        if (command.getTransitionInfo() == null
            || command.getTransitionInfo().size() == 0)
          throw new WorkflowException("不存在下一步骤的流转信息!");
        // The first entry of the countersign trace is the key for the cached countersign info.
        WorkflowStackTrace countersignStepTrace = current
            .getCountersignStepTrace();
        CountersignInfo countersignInfo = CountersignCache.getInstance()
            .getCountersignInfo(countersignStepTrace.getFirst());
        // When the cache has no entry for that key, the serial-order check is skipped and the
        // endorse is allowed.
        if (countersignInfo != null)
        {
          List<String> processors = countersignInfo.getProcessors();
          CountersignType type = countersignInfo.getType();
          if (CountersignType.SERIAL == type)
          {
            // For serial countersign the processor list must be longer than the trace. Example: 3
            // processors with a trace of 2 passes; a trace of 3 throws.
            if (processors.size() <= countersignStepTrace.size())
              throw new WorkflowException("当前会签是串行会签,已经找不到下一步的处理人,不能进行加签操作!");
          }
        }
      }
      else if ("FEEDBACK".equals(countersignCommand))
      {
        // Feedback requires the current step to be a countersign step but, unlike endorse, needs
        // no transition target.
        if (!current.getDefinition().isCountersignStep())
          throw new WorkflowException("当前步骤不是会签步骤,不能进行会签反馈!");
        WorkflowStackTrace countersignStepTrace = current
            .getCountersignStepTrace();
        CountersignInfo countersignInfo = CountersignCache.getInstance()
            .getCountersignInfo(countersignStepTrace.getFirst());
        if (countersignInfo != null)
        {
          List<String> processors = countersignInfo.getProcessors();
          CountersignType type = countersignInfo.getType();
          if (CountersignType.SERIAL == type)
          {
            // Serial feedback is allowed only when trace size equals the processor count. Example:
            // 3 processors and a trace of 3 pass; a trace of 2 throws.
            if (processors.size() != countersignStepTrace.size())
              throw new WorkflowException("串行会签不是最后处理人,不能进行会签反馈!");
          }
        }
      }
      else
        throw new WorkflowException("为会签命令参数COUNTERSIGN_COMMAND设置了不正确的值!");
    }
    else
      throw new WorkflowException("不存在会签命令参数COUNTERSIGN_COMMAND,或者没有为COUNTERSIGN_COMMAND设置值!");
  }

  /**
   * 修改步骤的收文时间
   * 
   * @param connection
   *          连接对象
   * @param stepId
   *          步骤编号
   */
  public void modifyWorkflowStepFrtime(Connection connection, String stepId)
  {
    // The receipt-time update goes straight to the workflow manager with the caller's connection
    // and step id, without command validation or instance loading.
    IWorkflowManager workflowManager = WorkflowFactory.getWorkflowManager();
    workflowManager.updateWorkflowStepFrtime(connection, stepId);
  }

  /**
   * 从流转命令中得到流程实例,以便进行自定义流转
   * 
   * @param connection
   *          连接
   * @param command
   *          流转命令
   * @return 流程实例
   */
  public WorkflowTransition prepareUserDefinedTransition(Connection connection,
      WorkflowCommand command)
  {
    // The usual transition validation runs, then the workflow prepares a user-defined transition
    // on the same connection.
    IWorkflow workflow = this.checkTransitionCommand(connection, command,
        WorkflowCommandType.PREPARE_TRANSITION);
    return workflow.beforeUserDefinedTransition(connection, command);
  }

  /**
   * 从流转命令中得到流程实例,以便发起会办
   * 
   * @param command
   *          流转命令
   * @return 流程实例
   */
  public WorkflowTransition prepareJointProcess(WorkflowCommand command)
  {
    // Joint-process preparation uses the standard transition validation; its specific rules live
    // in checkJointProcessCommand.
    IWorkflow workflow = this.checkTransitionCommand(command,
        WorkflowCommandType.PREPARE_TRANSITION);
    return workflow.beforeJointProcess(null, command);
  }

  /**
   * 校验会办命令：发起会办、会办流转和会办返回
   * 
   * @param transition
   */
  public void checkJointProcessCommand(WorkflowTransition transition)
  {
    // Like the countersign check, only a step still being processed may take a joint-process
    // action.
    WorkflowStep current = transition.getCurrent();
    WorkflowCommand command = transition.getCommand();
    if (!current.isCurrentStep())
      throw new WorkflowException("无法进行流转操作，只有当前正在办理的步骤才能进行处理，步骤["
          + command.getStepId() + "]已经办理结束!");
    // The JOINT_PROCESS_COMMAND attribute must be present and non-empty; its value picks
    // JOINT_PROCESS, JOINT_PROCESS_TRANSITION or JOINT_PROCESS_FEEDBACK, and any other value
    // throws.
    if (command.getAttributes().containsKey("JOINT_PROCESS_COMMAND")
        && !StringUtils.isEmpty(command.getAttribute("JOINT_PROCESS_COMMAND")))
    {
      String jointProcessCommand = command
          .getAttribute("JOINT_PROCESS_COMMAND");
      if ("JOINT_PROCESS".equals(jointProcessCommand))
      {
        if (command.getTransitionInfo() == null
            || command.getTransitionInfo().size() == 0)
          throw new WorkflowException("不存在下一步骤的流转信息!");
        if (command.getTransitionInfo().size() != 1)
          throw new WorkflowException("发起会办时,只能流转到一个步骤");
        String stepDefId = ((WorkflowTransitionInfo) command
            .getTransitionInfo().get(0)).getStepDefId();
        IWorkflowDefinition workflowDef = WorkflowFactory
            .getWorkflowDefinition(command.getWorkflowDefineId());
        IWorkflowStepDefinition stepDef = workflowDef
            .findStepDefinition(stepDefId);
        if (stepDef == null)
          throw new WorkflowException("没有找到下一步骤的定义信息!");
        if (!stepDef.isJointProcessStep())
          throw new WorkflowException("流转到的下一步骤不是一个会办步骤!");
        // Unlike countersign, both single-master and multi-master steps may start a joint process.
        if (current.getProcessType() != ProcessType.SINGLE_MASTER
            && current.getProcessType() != ProcessType.MULTI_MASTER)
          throw new WorkflowException("当前步骤不是主办操作,不能发起会办操作!");
        // A multi-master step qualifies only when its process definition's multi type is
        // SINGLE_PROCESS; any other multi type is rejected.
        if (current.getProcessType() == ProcessType.MULTI_MASTER
            && current.getDefinition().getProcDefinition().getMultiType() != MultiProcessType.SINGLE_PROCESS)
          throw new WorkflowException("当前步骤是并行主办操作,但不是一人办理即可的情况,不能发起会办操作!");

        // 未指定意见汇总人时,将意见汇总人设置为当前处理人
        String opinionProcessor = command.getAttribute("OPINION_PROCESSOR");
        // Defaults the opinion processor to the current processor; unlike countersign, a different
        // opinion processor is accepted with no STATUS requirement.
        if (StringUtils.isEmpty(opinionProcessor))
          command.setAttribute("OPINION_PROCESSOR", current.getProcesser());
      }
      else if ("JOINT_PROCESS_TRANSITION".equals(jointProcessCommand))
      {
        // Moving within a joint process needs the current step to be a joint-process step and at
        // least one target, with no upper limit on targets.
        if (!current.getDefinition().isJointProcessStep())
          throw new WorkflowException("当前步骤不是会办步骤,不能进行会办流转操作!");
        if (command.getTransitionInfo() == null
            || command.getTransitionInfo().size() == 0)
          throw new WorkflowException("不存在下一步骤的流转信息!");
      }
      else if ("JOINT_PROCESS_FEEDBACK".equals(jointProcessCommand))
      {
        // Returning from a joint process checks only the current step type; transition info is not
        // required.
        if (!current.getDefinition().isJointProcessStep())
          throw new WorkflowException("当前步骤不是会办步骤,不能进行会办返回操作!");
      }
      else
        throw new WorkflowException("为会办命令参数JOINT_PROCESS_COMMAND设置了不正确的值!");
    }
    else
      throw new WorkflowException("不存在会办命令参数JOINT_PROCESS_COMMAND,或者没有为JOINT_PROCESS_COMMAND设置值!");
  }

  /**
   * 从流转命令中得到流程实例,以便进行会办流转
   * 
   * @param command
   *          流转命令
   * @return 流程实例
   */
  public WorkflowTransition prepareJointProcessTransition(
      WorkflowCommand command)
  {
    // Validated as a normal transition preparation; the workflow's joint-process transition
    // preview receives a null connection.
    IWorkflow workflow = this.checkTransitionCommand(command,
        WorkflowCommandType.PREPARE_TRANSITION);
    return workflow.beforeJointProcessTransition(null, command);
  }

  /**
   * 得到转发的内容
   * 
   * @param connection
   *          连接对象
   * @param command
   *          相关的命令
   * @return 返回一个结果的转发实例
   */
  public WorkflowTransition prepareTurnDealTransition(Connection connection,
      WorkflowCommand command)
  {
    // The caller's connection is used both for validation and for building the turn-deal
    // transition.
    IWorkflow workflow = this.checkTransitionCommand(connection, command,
        WorkflowCommandType.PREPARE_TRANSITION);
    return workflow.beforeTurnDealTransition(connection, command);
  }

  /**
   * 为所有的步骤进行处理
   * 
   * @param connection
   *          连接对象
   * @param command
   *          命令
   * @return 流程实例
   */
  public WorkflowTransition prepareTransitionForAllStep(Connection connection,
      WorkflowCommand command)
  {
    // Uses the same validation as other preparations, then lets the workflow build a transition
    // covering all steps on the caller's connection.
    IWorkflow workflow = this.checkTransitionCommand(connection, command,
        WorkflowCommandType.PREPARE_TRANSITION);
    return workflow.beforeTransitionForAllStep(connection, command);
  }
}
