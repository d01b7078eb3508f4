package com.fenrito.platform.workflow.engine;

import com.fenrito.platform.script.ScriptEngineBuilder;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DaoFactory;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.definition.FeedbackType;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowDefinition;
import com.fenrito.platform.workflow.definition.IWorkflowHandlerAdapter;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.MultiProcessType;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.workflow.definition.WorkflowInfo;
import com.fenrito.platform.workflow.definition.WorkflowMessage;
import com.fenrito.platform.workflow.definition.WorkflowMessageType;
import com.fenrito.platform.workflow.definition.WorkflowProcesser;
import com.fenrito.platform.workflow.definition.WorkflowReferenceDefinition;
import com.fenrito.platform.workflow.definition.WorkflowReferenceStatus;
import com.fenrito.platform.workflow.definition.WorkflowState;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepPreTransition;
import com.fenrito.platform.workflow.definition.WorkflowStepState;
import com.fenrito.platform.workflow.definition.WorkflowTransPersInfo;
import com.fenrito.platform.workflow.definition.WorkflowTransition;
import com.fenrito.platform.workflow.event.WorkflowListenerAdapter;
import com.fenrito.platform.workflow.event.WorkflowMessageSender;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;
import com.fenrito.platform.workflow.jdbc.StepRelation;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;

/**
 * 工作流实现类
 * <p>
 * 工作流引擎的基本实现都在此类中，这些实现包括：流程转向、流程办结、任务回退、任务领取、任务分发、暂停恢复、任务反馈、 流程监控等功能。
 * </p>
 */
public abstract class AbstractWorkflow extends WorkflowListenerAdapter implements IWorkflow {
    /** 数据访问对象 */
    protected final JdbcDAO dao = new JdbcDAO(WorkflowFactory.getDataSource());
    /** 工作流信息 */
    protected WorkflowInfo workflowInfo;
    /** 工作流定义 */
    protected IWorkflowDefinition workflowDefinition;

    /** 工作流步骤 */
    protected List<WorkflowStep> steps = new ArrayList<>();

    private List<IWorkflowStepDefinition> filterChildrens(Connection connection, WorkflowStep current) {
        List<IWorkflowStepDefinition> childrens = current.getDefinition().getChildrens();
        List<IWorkflowStepDefinition> filterChildrens = new ArrayList<>();
        if (childrens != null && childrens.size() > 0) {
            // The engine gets this call's actionHelper, user, DAO factory, connection, workflow,
            // business and step bound in ENGINE_SCOPE. Every control script below sees the same
            // bindings.
            ScriptEngine engine = ScriptEngineBuilder.getInstance().getScriptEngine();
            ActionHelper actionHelper = ActionHelperAuditor.getInstance().getActionHelper();
            IUser user = JDBCUsersCache.getInstance().getUser(actionHelper.getId());
            engine.put("actionHelper", actionHelper);
            engine.put("user", user);
            engine.put("daoFactory", DaoFactory.getInstance());
            engine.put("connection", connection);
            engine.put("workflow", this);
            engine.put("business", getBusiness());
            engine.put("step", current);
            for (IWorkflowStepDefinition child : childrens) {
                // The relation is looked up by the child step id together with the current step's
                // definition id, so each parent-child edge can carry its own control script.
                StepRelation relation = getWorkflowDefinition().findStepRelation(child.getStepId(),
                        current.getStepDefId());
                String controlScript = relation.getControlScript();
                // A child is kept unless its script returns a non-null value whose text is not
                // "true", ignoring case. For example, null or "TRUE" keeps it, while "false", "1"
                // or "yes" drops it. A child with no script is always kept.
                Boolean notFilter = true;

                if (!StringUtils.isEmpty(controlScript)) {
                    // 「控制脚本」内容可能是经过编码的内容
                    controlScript = controlScript.replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                            .replaceAll("%22", "\"").replaceAll("&#39;", "'");
                    try {
                        Object o = engine.eval(controlScript);
                        if (o != null) {
                            notFilter = Boolean.valueOf(o.toString());
                        }
                    } catch (Exception e) {
                        // The failing script text is included in the message. Any script error
                        // aborts the whole filter rather than skipping that child.
                        throw new PlatformException("执行脚本引擎时发生异常,执行的脚本为->[\r\n" + controlScript + "\r\n],请联系系统管理员!", e);
                    }
                }
                if (notFilter) {
                    filterChildrens.add(child);
                }
            }
            // The bindings are removed so they do not stay on the engine after this call.
            engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("actionHelper");
            engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("user");
            engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("daoFactory");
            engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("connection");
            engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("workflow");
            engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("business");
            engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("step");
        }
        return filterChildrens;
    }

    /**
     * 该功能应该用于后台自动化流转的场景,流转时根据预设的配置选择下一个流转点处理人
     */
    @Override
    public List<WorkflowStep> autoTransition(Connection connection, WorkflowCommand command) {
        // Only the master transition path fills this list. Helper, reader and sub-workflow paths
        // return null.
        List<WorkflowStep> steps = null;// 保存下一步概要信息
        // If the caller passes a connection, the caller owns the transaction, and this method
        // never commits, rolls back or closes it. Otherwise a private connection is opened with
        // auto-commit off.
        boolean hasConnection = connection != null;
        try {
            if (!hasConnection) {
                connection = dao.getConnection();
                connection.setAutoCommit(false);
            }
            WorkflowStep wstep = WorkflowFactory.getWorkflowManager().loadWorkflowStep(connection, command.getStepId());

            // Only a step still being handled may be acted on.
            if (!wstep.isCurrentStep()) {
                throw new WorkflowException("只有正在办理的任务才能进行操作!");
            }
            // An empty opinion is replaced by the configured default text, so the step description
            // is never left blank here.
            if (StringUtils.isEmpty(command.getOpinion())) {
                wstep.setDescription(Configuration.getProperty("platform.workflow.opinonMessage", "办理完毕"));
            } else {
                wstep.setDescription(command.getOpinion());
            }
            // Helper and reader steps only finish their own task. They never create a transition.
            if (wstep.getProcessType() == ProcessType.HELPER) { // 协办情况
                wstep.setFeedbackType(FeedbackType.MakeFinish());
                WorkflowFactory.getWorkflowManager().processStep(connection, wstep);
            } else if (wstep.getProcessType() == ProcessType.READER) { // 传阅情况
                wstep.setFeedbackType(FeedbackType.MakeFinish());
                WorkflowFactory.getWorkflowManager().processStep(connection, wstep);
            } else { // 主办情况，多主办时执行转向

                // 流转前置处理
                WorkflowTransition transition = this.beforeTransition(connection, command);

                // The command is rebuilt for the transition's current step and attached to the
                // transition before it is validated.
                WorkflowCommand tcommand = buildTransitionCommand(command, transition.getCurrent());
                transition.setCommand(tcommand);

                // 检查命令是否符合规范
                WorkflowConsole.getInstance().checkTransitionCommand(tcommand, WorkflowCommandType.TRANSITION);

                // 保存流转信息
                if (WorkflowFactory.getWorkflowReference().isNeedStartWorkflowReference(connection,
                        transition.getCurrent())) { // 启动子流程
                    // When a sub-workflow starts, no transition is saved here.
                    // startWorkflowRefrence decides, from the reference start status, whether to
                    // wait, transition or finish.
                    startWorkflowRefrence(connection, transition);
                } else {
                    // Default processers must be filled in before processers are calculated, which
                    // in turn must happen before anything is saved.
                    transition = this.fillDefaultProcessers(transition);
                    WorkflowTransPersInfo wtpInfo = autoCalculateProcessers(transition);
                    steps = saveTransition(connection, tcommand, wtpInfo);
                    // 回调父流程
                    WorkflowFactory.getWorkflowReference().callBackMainWorkflow(this, transition.getCurrent());
                }
            }
            if (!hasConnection) {
                connection.commit();// 提交事务
            }
        } catch (Exception f) {
            f.printStackTrace();
            if (!hasConnection) {
                JdbcDAO.rollback(connection);
            }
            // Every failure, including a WorkflowException, is rethrown wrapped with the cause's
            // message.
            throw new WorkflowException(f.getMessage(), f);
        } finally {
            /** 关闭数据库连接,还回连接池 */
            if (!hasConnection) {
                CloseUtils.close(connection);
            }
        }
        return steps;
    }

    /**
     * 流程办结
     * 
     * <p>
     * 1、必须是设置了流程结束状态的才能结束流程。<br/>2
     * 、设置一个指向流程结束的流转，办结时需要先结束正在办理的任务。结束正在办理的任务。<br/> 3、任务办理完毕后，设置流程的结束时间。
     * </p>
     */
    @Override
    public List<WorkflowStep> finish(Connection connection, WorkflowCommand command) {
        List<WorkflowStep> transed = new ArrayList<>();
        List<WorkflowStep> underwaySteps = null; // 需要结束的多主办任务
        // This uses the same connection ownership rule as autoTransition.
        boolean hasConnection = connection != null;
        try {
            if (!hasConnection) {
                connection = dao.getConnection();
                connection.setAutoCommit(false);
            }
            // Step info is loaded before the lookups below.
            loadStepInfo(connection); // 加载流程步骤信息
            WorkflowStep current = findStep(command.getStepId());
            if (current.getDefinition().isLimitFinish()) {
                // A step limited to finishing cannot end the workflow while related workflows are
                // still open.
                if (WorkflowFactory.isExistRelateWorkflow(connection, current.getStepId())) {// 说明有未办理完成的任务
                    throw new WorkflowException("尚有关联的任务未办理完,不能结束!");
                }
            }
            IWorkflowStepDefinition lastStepDef = workflowDefinition.getLastStep();
            underwaySteps = findUnderwaySteps();

            if (current == null) {
                throw new IllegalArgumentException("需要流转的步骤不存在，编号是[" + command.getStepId() + "]");
            }
            if (current.isCurrentStep()) {
                // Forcing accepts "true" or "ture", ignoring case. Any other value, or none,
                // requires the step definition to allow finishing.
                String strForce = command.getAttribute("FORCE_FINISH");
                if (!"true".equalsIgnoreCase(strForce) && !"ture".equalsIgnoreCase(strForce)
                        && !current.getDefinition().canFinish()) {
                    throw new WorkflowException("当前步骤[" + current.getDefinition().getStepDesc() + "]不允许结束流程");
                }

                // 将主流程放置在结束步骤处
                WorkflowStep finishStep = fillWorkflowStep(lastStepDef, this.getWorkflowInfo().getWorkflowId(),
                        new WorkflowProcesser(command.getProcesser(), ProcessType.SINGLE_MASTER), command.getProcesser());

                // The finish step is first saved as underway with the current step as its parent,
                // so the joined steps can be linked to it.
                finishStep.setFeedbackType(FeedbackType.MakeUnderway());
                finishStep.getFeedbackType().setParent(current);
                finishStep.setState(WorkflowStepState.Underway);
                finishStep.setDescription(command.getOpinion());
                finishStep.setSignature(command.getSignature());
                List<WorkflowStep> joinedSteps = new ArrayList<>();
                // Reader steps are left out of the join. Every other underway step is finished and
                // joined into the finish step. Only the current step receives the opinion, but all
                // of them get the signature.
                for (WorkflowStep step : underwaySteps) {
                    if (step.getProcessType() != ProcessType.READER) {
                        step.setFeedbackType(FeedbackType.MakeFinishAndJoin());
                        step.getFeedbackType().setChildren(finishStep);
                        if (step.getStepId().equals(current.getStepId())) {
                            step.setDescription(command.getOpinion());
                        }
                        step.setSignature(command.getSignature());
                        joinedSteps.add(step);
                    }

                }

                // The finish step must be persisted before saveTransition links the joined steps
                // to it.
                WorkflowFactory.getWorkflowManager().saveWorkflowStep(connection, finishStep);

                saveTransition(connection, finishStep, joinedSteps);
                // After linking, the finish step itself is processed as finished, so it moves from
                // underway to finished within one call.
                finishStep.setFeedbackType(FeedbackType.MakeFinish());
                finishStep.setXgr(command.getProcesser());
                // 结束时间略晚于开始时间
                Date finishTime = DateUtils.delay(finishStep.getBegin(), 12, 1);
                finishStep.setXgsj(finishTime);
                finishStep.setEnd(finishTime);
                WorkflowFactory.getWorkflowManager().processStep(connection, finishStep);

                // The in-memory workflow info is updated first, and finishWorkflow then persists
                // it.
                workflowInfo.setFinisher(command.getProcesser());
                workflowInfo.setFinishDate(finishStep.getXgsj());
                workflowInfo.setWorkflowState(WorkflowState.Finished);
                workflowInfo.setState(WorkflowState.getFinishedCode());
                WorkflowFactory.getWorkflowManager().finishWorkflow(connection, this);
                IWorkflowHandlerAdapter workflowHander = new WorkflowHandlerAdapter();
                workflowHander.finishProcessor(connection, this, current);

                if (!hasConnection) {
                    try {
                        connection.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 回调主流程
                WorkflowFactory.getWorkflowReference().callBackMainWorkflow(this, finishStep);
            } else {
                throw new WorkflowException("需要流转的步骤已经办理完毕，无法流转！编号是[" + command.getStepId() + "]");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!hasConnection) {
                JdbcDAO.rollback(connection);
            }
            throw new WorkflowException("流转时发生异常：" + e.getMessage(), e);
        } finally {
            if (!hasConnection) {
                CloseUtils.closeConnections(connection);
            }
        }
        return transed;
    }

    /**
     * 保存流转信息，并结束当前步骤
     */
    public List<WorkflowStep> saveTransition(Connection connection, WorkflowCommand command,
            WorkflowTransPersInfo wtpInfo) {
        // This uses the same connection ownership rule as autoTransition.
        boolean hasConnection = connection != null;
        try {
            if (!hasConnection) {
                connection = dao.getConnection(WorkflowFactory.getDataSource());
                connection.setAutoCommit(false);
            }
            WorkflowStep current = wtpInfo.getCurrent();
            if (current == null) {
                throw new IllegalArgumentException("需要流转的步骤不存在，编号是[" + command.getStepId() + "]");
            }
            if (current.isCurrentStep()) {
                // The end time is set to the same instant as XGSJ.
                current.setXgr(command.getProcesser());
                current.setXgsj(new Date());
                current.setDescription(command.getOpinion());
                current.setSignature(command.getSignature());
                current.setEnd(current.getXgsj());
                // The current step's transition is saved before the other multi-master tasks are
                // closed, and both happen before the handler callback.
                saveTransition(connection, current, wtpInfo.getNexts());
                // 将多任务类型的步骤标识为办结
                multiTransitionProcess(connection, current, command, wtpInfo);
                IWorkflowHandlerAdapter workflowHander = new WorkflowHandlerAdapter();
                workflowHander.transitionProcessor(connection, this, command, wtpInfo);
                // Messages are sent inside the transaction, before the commit.
                sendShortMessage(command, wtpInfo);
                if (!hasConnection) {
                    connection.commit();
                }
            } else {
                throw new WorkflowException("需要流转的步骤已经办理完毕，无法流转！编号是[" + command.getStepId() + "]");
            }
        } catch (WorkflowException we) { // 工作流引擎异常
            if (!hasConnection) {
                JdbcDAO.rollback(connection);
            }
            throw we;
        } catch (PlatformException pe) { // 平台异常
            if (!hasConnection) {
                JdbcDAO.rollback(connection);
            }
            throw pe;
        } catch (Exception e) {
            if (!hasConnection) {
                JdbcDAO.rollback(connection);
            }
            throw new WorkflowException(e);
        } finally {
            if (!hasConnection) {
                CloseUtils.closeConnections(connection);
            }
        }
        return wtpInfo.getNexts();
    }

    /**
     * 发送短信
     * 
     * @param command
     * @param wtpInfo
     */
    protected void sendShortMessage(WorkflowCommand command, WorkflowTransPersInfo wtpInfo) {
        String isSendShortMessage = command.getAttribute("IS_SEND_SHORTMESSAGE");
        String messageContent = command.getAttribute("MESSAGE_CONTENT");
        // Messages are sent only when the attribute equals "1" exactly.
        if ("1".equals(isSendShortMessage)) {
            List<WorkflowStep> workflowSteps = wtpInfo.getNexts();
            if (!BeanUtils.emptyCollection(workflowSteps)) {
                // Each next step gets its own sender and message, targeted at that step's
                // processer. All of them share the same content, and the sender name is taken from
                // the command's processer.
                for (WorkflowStep step : workflowSteps) {
                    WorkflowMessageSender sender = new WorkflowMessageSender();
                    WorkflowMessage message = new WorkflowMessage();
                    message.setMailMessage(false);
                    message.setShortMessage(true);
                    message.setMqMessage(false);
                    message.setMessageContent(messageContent);
                    message.setStepId(step.getStepId());
                    message.setSender(JDBCUsersCache.getInstance().getUser(command.getProcesser()).getUserName());
                    message.setMessageType(WorkflowMessageType.GeneralMessage);
                    List<String> list = new ArrayList<String>();
                    list.add(step.getProcesser());
                    sender.setTargets(list);
                    sender.send(message);
                }
            }
        }
    }

    /**
     * 多主办时执行转向完成
     * 
     * @param conection
     * @param current
     * @param command
     * @param wtpInfo
     */
    protected void multiTransitionProcess(Connection conection, WorkflowStep current, WorkflowCommand command,
            WorkflowTransPersInfo wtpInfo) {
        // This applies only to multi-master steps whose definition is SINGLE_PROCESS. For example,
        // with masters A, B and C, when A transitions, B and C are finished and linked to A's next
        // steps.
        if (current.getProcessType() == ProcessType.MULTI_MASTER) { // 多主办
            if (current.getDefinition().getProcDefinition().getMultiType() == MultiProcessType.SINGLE_PROCESS) { // 转向时结束其他任务
                List<WorkflowStep> steps = this.findMutiMasterWorkflowSteps(current);
                if (!BeanUtils.emptyCollection(steps)) {
                    for (WorkflowStep tempStep : steps) {
                        if (!tempStep.getStepId().equals(current.getStepId())) {
                            tempStep.setFeedbackType(FeedbackType.MakeFinish());
                            tempStep.setXgr(command.getProcesser());
                            tempStep.setXgsj(new Date());
                            this.saveTransition(conection, tempStep, wtpInfo.getNexts());
                        }
                    }
                }
            }
        }
    }

    /**
     * 计算流转信息，不包含人员信息
     * 
     * @param connection 数据库连接
     * @param transition 流转信息
     * @return 流转信息
     */
    protected WorkflowTransition calculateUserDefineTransitionInfo(Connection connection,
            WorkflowTransition transition) {
        List<WorkflowStepPreTransition> transSteps = new ArrayList<WorkflowStepPreTransition>();
        this.loadStepInfo(connection);
        List<IWorkflowStepDefinition> childrens = new ArrayList<IWorkflowStepDefinition>();
        // All definition steps are offered only when both the transition and the workflow
        // definition allow user-defined routing. Otherwise only the current step's children are
        // offered.
        if (transition.isUserdefine() && this.getWorkflowDefinition().canUserDefine()) {
            childrens = this.getWorkflowDefinition().getSteps();
        } else {
            childrens = transition.getCurrentDefinition().getChildrens();
        }
        // Master steps mark each target as generating a join point. Other process types do not.
        if (transition.getCurrent().getProcessType().isMaster()) {
            for (IWorkflowStepDefinition stepDef : childrens) {
                // The last step is never offered as a transition target.
                if (stepDef.isLastStep()) {
                    continue;
                }
                WorkflowStepPreTransition preTransition = new WorkflowStepPreTransition(stepDef);
                preTransition.setGenerateJoinPoint(true);
                preTransition.setWorkflow(this);
                preTransition.setWorkflowStep(transition.getCurrent());
                transSteps.add(preTransition);
            }
        } else {
            for (IWorkflowStepDefinition stepDef : childrens) {
                if (stepDef.isLastStep()) {
                    continue;
                }
                WorkflowStepPreTransition preTransition = new WorkflowStepPreTransition(stepDef);
                preTransition.setWorkflow(this);
                preTransition.setWorkflowStep(transition.getCurrent());
                transSteps.add(preTransition);
            }
        }
        transition.setChildrens(transSteps);
        return transition;
    }

    /**
     * 启动子流程任务
     * 
     * @param connection
     * @param transition
     * @throws PlatformException
     */
    protected void startWorkflowRefrence(Connection connection, WorkflowTransition transition)
            throws PlatformException {
        // This uses the same connection ownership rule as autoTransition.
        boolean hasConnection = connection != null;
        try {
            if (!hasConnection) {
                connection = dao.getConnection();
                connection.setAutoCommit(false);
            }
            // The referenced workflow is started before the current step is handled according to
            // the start status.
            WorkflowFactory.getWorkflowReference().startReferenceWorkflow(connection, this, transition);
            WorkflowStep currentStep = transition.getCurrent();
            WorkflowReferenceDefinition references = transition.getCurrentDefinition()
                    .getWorkflowReferenceDefinition();
            // With NONE_DONE the current step is left as it is.
            if (WorkflowReferenceStatus.NONE_DONE != references.getStartStatus()) {
                if (WorkflowReferenceStatus.WAIT == references.getStartStatus()) {
                    currentStep.setFeedbackType(FeedbackType.MakeWait());
                    WorkflowFactory.getWorkflowManager().processStep(connection, currentStep);
                } else if (WorkflowReferenceStatus.TRANSITION == references.getStartStatus()) {
                    // The same connection is passed along, so the nested transition or finish
                    // joins this transaction instead of committing on its own.
                    autoTransition(connection, transition.getCommand());
                } else if (WorkflowReferenceStatus.FINISH == references.getStartStatus()) {
                    // With FINISH, the workflow is ended only if the current step definition
                    // allows finishing. Otherwise nothing further happens.
                    if (transition.getCurrentDefinition().canFinish()) {
                        finish(connection, transition.getCommand());
                    }
                }
            }
            if (!hasConnection) {
                connection.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!hasConnection) {
                JdbcDAO.rollback(connection);
            }
            // Every failure is wrapped as a PlatformException.
            throw new PlatformException("启动子流程出错！", e);
        } finally {
            if (!hasConnection) {
                CloseUtils.close(connection);
            }
        }
    }

    /**
     * 延期
     */
    @Override
    public void delay(Connection connection, Date date) {
        if (date != null) {
            // The new limit must not be earlier than the current one, though an equal limit is
            // accepted. For example, with a limit of 10:00, a new limit of 09:59 is rejected and
            // 10:00 passes.
            if (date.getTime() < workflowInfo.getTimeLimit().getTime()) {
                throw new WorkflowException("延期期限[" + DateUtils.stringFormat(date, "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS")
                        + "]小于当前任务期限["
                        + DateUtils.stringFormat(workflowInfo.getTimeLimit(), "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS")
                        + "],无法进行任务延期操作!");
            }
            // The new limit is persisted before the in-memory time limit is updated.
            WorkflowFactory.getWorkflowManager().delayWorkflow(connection, workflowInfo.getWorkflowId(), date);
            workflowInfo.setTimeLimit(date);
        } else {
            throw new WorkflowException("延期期限为null,无法进行任务延期操作!");
        }
    }

}
