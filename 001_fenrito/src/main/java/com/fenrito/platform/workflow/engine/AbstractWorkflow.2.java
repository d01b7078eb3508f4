package com.fenrito.platform.workflow.engine;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.workflow.definition.FeedbackType;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowDefinition;
import com.fenrito.platform.workflow.definition.IWorkflowHandlerAdapter;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowCheckResult;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowHelper;
import com.fenrito.platform.workflow.definition.WorkflowInfo;
import com.fenrito.platform.workflow.definition.WorkflowProcesser;
import com.fenrito.platform.workflow.definition.WorkflowProcessersDefinition;
import com.fenrito.platform.workflow.definition.WorkflowStackTrace;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepState;
import com.fenrito.platform.workflow.definition.WorkflowTimeLimitProcesser;
import com.fenrito.platform.workflow.event.WorkflowListenerAdapter;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 流程抽象类，定义流程处理的公共方法
 */
public abstract class AbstractWorkflow extends WorkflowListenerAdapter implements IWorkflow {
    /**
     * 数据库操作类
     */
    protected final JdbcDAO dao = new JdbcDAO(WorkflowFactory.getDataSource());

    /**
     * 流程的基本信息
     */
    protected WorkflowInfo workflowInfo;

    /**
     * 流程定义对象
     */
    protected IWorkflowDefinition workflowDefinition;

    /**
     * 流程的步骤信息
     */
    protected List<WorkflowStep> steps = new ArrayList<WorkflowStep>();

    /**
     * Picks the processers for the given step definition, looking users up through the starter's
     * department. Non-empty default users take precedence over the users matched by condition. A
     * process type not handled below yields an empty list.
     */
    protected List<WorkflowProcesser> findProcessers(IWorkflowStepDefinition secondStep, String starter, WorkflowStep current) {
        List<WorkflowProcesser> procsList = new ArrayList<WorkflowProcesser>();
        WorkflowProcessersDefinition procsDef = secondStep.getProcDefinition();
        //获取流程发起人 所在的 部门信息
        IUser cuser = JDBCUsersCache.getInstance().getUser(starter);
        String department = cuser.getDepartment();
        List<IUser> users = procsDef.listProcesser(department, this, current);  //通过条件查找处理人
        ProcessType procType = procsDef.getProcessType();  //获取配置的 处理类型
        List<IUser> defaultUsers = procsDef.getDefaultUsers(department, this, current);
        // Only the first user is kept. For example, defaults [a,b] give just a as SINGLE_MASTER.
        if (procType == ProcessType.SINGLE_MASTER) {  //当 配置的类型的单主要
            boolean haveOne = false;
            if (defaultUsers != null && defaultUsers.size() > 0) { // 如果默认处理人 存在.
                for (IUser user : defaultUsers) {
                    if (haveOne) break;
                    WorkflowProcesser processer = new WorkflowProcesser(user.getUserId(), ProcessType.SINGLE_MASTER);
                    procsList.add(processer);
                    haveOne = true;
                }
            } else { //默认处理人不存在
                for (IUser user : users) {
                    if (haveOne) break;
                    WorkflowProcesser processer = new WorkflowProcesser(user.getUserId(), ProcessType.SINGLE_MASTER);
                    procsList.add(processer);
                    haveOne = true;
                }
            }
        } else if (procType == ProcessType.MULTI_MASTER) {  //当 配置的类型的多主要
            // Every user becomes a MULTI_MASTER processer, with defaults replacing the matched
            // list when present.
            if (defaultUsers != null && defaultUsers.size() > 0) {  // 如果默认处理人 存在.
                for (IUser user : defaultUsers) {
                    WorkflowProcesser processer = new WorkflowProcesser(user.getUserId(), ProcessType.MULTI_MASTER);
                    procsList.add(processer);
                }
            } else {//默认处理人不存在
                for (IUser user : users) {
                    WorkflowProcesser processer = new WorkflowProcesser(user.getUserId(), ProcessType.MULTI_MASTER);
                    procsList.add(processer);
                }
            }
        } else if (procType == ProcessType.HELPER) {  //当 配置的类型的 辅助角色
            // Only the first default user is taken, as SINGLE_MASTER. With no defaults, the first
            // matched user becomes SINGLE_MASTER. Every later matched user becomes HELPER. For
            // example, defaults [d] with users [d,u1,u2] gives d master and u1,u2 helpers.
            boolean haveOne = false;
            WorkflowProcesser defaultProcesser = null;
            if (defaultUsers != null && defaultUsers.size() > 0) {
                for (IUser user : defaultUsers) {
                    if (haveOne) break;
                    defaultProcesser = new WorkflowProcesser(user.getUserId(), ProcessType.SINGLE_MASTER);
                    procsList.add(defaultProcesser);
                    haveOne = true;
                }
            }
            for (IUser user : users) {
                // Skips a matched user already added as the default master, so that nobody is both
                // master and helper. Only the first default is compared.
                if (defaultProcesser != null && defaultProcesser.getUserId().equals(user.getUserId()))
                    continue;
                if (!haveOne) {
                    WorkflowProcesser processer = new WorkflowProcesser(user.getUserId(), ProcessType.SINGLE_MASTER);
                    procsList.add(processer);
                    haveOne = true;
                } else {
                    WorkflowProcesser processer = new WorkflowProcesser(user.getUserId(), ProcessType.HELPER);
                    procsList.add(processer);
                }
            }
        } else if (procType == ProcessType.READER) {  //当 配置的类型的 后台阅读角色
            // Same shape as HELPER. The first default user (or the first matched user) is
            // SINGLE_MASTER and the rest become READER.
            boolean haveOne = false;
            WorkflowProcesser defaultProcesser = null;
            if (defaultUsers != null && defaultUsers.size() > 0) {
                for (IUser user : defaultUsers) {
                    if (haveOne) break;
                    defaultProcesser = new WorkflowProcesser(user.getUserId(), ProcessType.SINGLE_MASTER);
                    procsList.add(defaultProcesser);
                    haveOne = true;
                }
            }
            for (IUser user : users) {
                if (defaultProcesser != null && defaultProcesser.getUserId().equals(user.getUserId()))
                    continue;
                if (!haveOne) {
                    WorkflowProcesser processer = new WorkflowProcesser(user.getUserId(), ProcessType.SINGLE_MASTER);
                    procsList.add(processer);
                    haveOne = true;
                } else {
                    WorkflowProcesser processer = new WorkflowProcesser(user.getUserId(), ProcessType.READER);
                    procsList.add(processer);
                }
            }
        }
        return procsList;
    }

    /**
     * 生成给处理人的工作流步骤
     *
     * @param stepDefintion
     * @param processers
     * @return
     */
    protected List<WorkflowStep> buildSteps(IWorkflowStepDefinition stepDefintion, List<WorkflowProcesser> processers, String starter) {
        // Processers are validated before any user lookup, and an invalid list throws with the
        // check's description.
        WorkflowCheckResult result = WorkflowHelper.checkProcessers(processers);
        if (!result.isValid()) {
            throw new WorkflowException(result.getDescription());
        }
        List<WorkflowStep> nextSteps = new ArrayList<WorkflowStep>();
        Set<String> processors = new HashSet<String>();
        for (WorkflowProcesser processer : processers) {
            //根据配置的处理人id (角色或者个人ID) 获取 其实 具体的用户
            IUser firstUser = JDBCUsersCache.getInstance().getAvailableUser(processer.getUserId(), workflowDefinition.getFlowType());
            // A master processer with no available user stops the flow.
            if (firstUser == null && processer.getType().isMaster())
                throw new WorkflowException("指定的下一节点处理人员[" + processer.getUserInfo().getUserName() + "]不在岗，而且他的B角也不再岗！无法流转!");

            // The step is built for the resolved available user rather than the configured id, but
            // it keeps the configured process type.
            WorkflowStep secStep = fillWorkflowStep(stepDefintion, workflowInfo.getWorkflowId(), new WorkflowProcesser(firstUser.getUserId(), processer.getType()), starter);
            // Deduplicates on "stepDefId#processer", so two configured ids that resolve to the
            // same user produce one step, and the first one's type wins. For example, role R and
            // user u that both resolve to u give one step.
            if (!processors.contains(secStep.getStepDefId() + "#" + secStep.getProcesser())) {
                nextSteps.add(secStep);
                processors.add(secStep.getStepDefId() + "#" + secStep.getProcesser());
            }
        }
        return nextSteps;
    }

    /**
     * 填充流程步骤对象
     *
     * @param define
     * @param workflowId
     * @param processer
     * @param cjr
     * @return
     */
    protected WorkflowStep fillWorkflowStep(IWorkflowStepDefinition define, String workflowId, WorkflowProcesser processer, String cjr) {
        // Builds an Underway step for one processer. The definition and begin time are set before
        // the time-limit processer is built from this step.
        WorkflowStep step = new WorkflowStep();
        step.setStepId(WorkflowFactory.getWorkflowIDGenerator().generateStepId());
        step.setWorkflowId(workflowId);
        step.setStepDefId(define.getStepId());
        step.setProcesser(processer.getUserId());
        // A processer without a type cannot produce a step.
        if (processer.getType() == null)
            throw new WorkflowException("没有为流程处理人[" + processer.getUserId() + "]指定处理类型,无法生成步骤信息");
        step.setProcessType(processer.getType());
        step.setBegin(new Date());
        step.setState(WorkflowStepState.Underway);
        step.setDefinition(define);
        WorkflowTimeLimitProcesser workflowTimeLimitProcesser = new WorkflowTimeLimitProcesser(this, step);
        //获取时限date
        Date limitDate = workflowTimeLimitProcesser.getLimitDate();
        //设置时限
        step.setTimeLimit(limitDate);
        // The work-day count spans from begin to the computed limit.
        step.setWorkDay(DateUtils.getWorkdayCount(step.getBegin(), limitDate));
        //创建人
        step.setCjr(cjr);
        //创建时间
        step.setCjsj(step.getBegin());
        //修改人
        step.setXgr(cjr);
        //修改时间
        step.setXgsj(step.getBegin());

        return step;
    }

    /**
     * 根据第一个处理人信息，填充第一个步骤信息
     *
     * @param starter
     * @return
     */
    protected WorkflowStep buildFirstStep(String starter) {
        // The starter is always the sole SINGLE_MASTER of the first step definition. Both traces
        // start empty here, while fillWorkflowStep leaves them unset.
        WorkflowStep firstStep = new WorkflowStep();
        IWorkflowStepDefinition stepDef = getWorkflowDefinition().getFirstStep();
        //主健id
        firstStep.setStepId(WorkflowFactory.getWorkflowIDGenerator().generateStepId());
        //流程实例id
        firstStep.setWorkflowId(workflowInfo.getWorkflowId());
        firstStep.setStepDefId(stepDef.getStepId());
        firstStep.setProcesser(starter);
        firstStep.setProcessType(ProcessType.SINGLE_MASTER);
        firstStep.setBegin(new Date());
        firstStep.setState(WorkflowStepState.Underway);
        firstStep.setStackTrace(new WorkflowStackTrace(""));
        firstStep.setSubflowTrace(new WorkflowStackTrace(""));
        firstStep.setDefinition(stepDef);
        WorkflowTimeLimitProcesser workflowTimeLimitProcesser = new WorkflowTimeLimitProcesser(this, firstStep);
        Date limitDate = workflowTimeLimitProcesser.getLimitDate();
        firstStep.setTimeLimit(limitDate);
        firstStep.setWorkDay(DateUtils.getWorkdayCount(firstStep.getBegin(), limitDate));
        firstStep.setCjr(starter);
        firstStep.setCjsj(firstStep.getBegin());
        firstStep.setXgr(starter);
        firstStep.setXgsj(firstStep.getBegin());

        return firstStep;
    }

    @Override
    public void startAndSend(Connection connection, String starter) {
        // Sends with an empty processer list.
        this.startAndSend(connection, starter, new ArrayList<WorkflowProcesser>());
    }

    @Override
    public void start(Connection connection, String starter) {
        // Differs from startAndSend only by passing false as the extra argument.
        this.startAndSend(connection, starter, new ArrayList<WorkflowProcesser>(), false);
    }

    /**
     * 指示在有只有一个处理人员的情况下,往下流转时候是否由自己办理(例如:填报节点,如果只有一个处理人员，就由自己填报,不用往下流转跳过一个阶段)
     * 默认返回TRUE,可以由子类进行扩展
     *
     * @return
     */
    protected boolean procBySelfOnNoSecondProcesser() {
        // Defaults to true, and subclasses override it.
        return true;
    }

    @Override
    public List<WorkflowStep> beforeSendback(WorkflowCommand command) {
        // Read-only checks without a connection, in order: the step exists, is current, its
        // definition allows going back, and it is a master. The parent steps it returns are the
        // sendback candidates.
        WorkflowStep step = this.loadWorkflowStep(null, command.getStepId());
        if (step == null) {
            throw new WorkflowException("不存在步骤编号是[" + command.getStepId() + "]的流程处理步骤，无法对其执行撤消动作!");
        }
        if (step.isCurrentStep() == false) {
            throw new WorkflowException("无法进行退回前的预处理，当前步骤已经办理结束,只有正在办理的步骤才可以退回!");
        }
        IWorkflowStepDefinition sdefinition = workflowDefinition.findStepDefinition(step.getStepDefId());
        if(sdefinition.canGoBack() == false){
            throw new WorkflowException("当前步骤不允许退回，如果需要请修改工作流程定义");
        }
        if (step.getProcessType().isMaster() == false) {
            throw new WorkflowException("无法进行退回前的预处理,只有唯一主办人员才能够执行退回动作!");
        }
        return this.loadParentSteps(null, command.getStepId());
    }

    @Override
    public List<WorkflowStep> sendback(WorkflowCommand command) {
        List<WorkflowStep> sendbacked = new ArrayList<WorkflowStep>();
        Connection connection = null;
        try {
            connection = dao.getConnection(WorkflowFactory.getDataSource());
            // Auto-commit is off, so every write below commits together or is rolled back. Any
            // exception, including the IllegalArgumentException, is rethrown as WorkflowException.
            connection.setAutoCommit(false);
            WorkflowStep current = this.loadWorkflowStep(connection, command.getStepId());
            if (current == null) {
                throw new IllegalArgumentException("需要撤销的步骤不存在，编号是[" + command.getStepId() + "]");
            }
            if (current.isCurrentStep() == false) {
                throw new WorkflowException("需要撤销的步骤已经办理完毕，无法撤消！编号是[" + command.getStepId() + "]");
            }
            if (current.getProcessType() != ProcessType.SINGLE_MASTER && current.getProcessType() != ProcessType.MULTI_MASTER) {
                throw new WorkflowException("步骤撤消失败，只有主办才能执行撤消操作！编号是[" + command.getStepId() + "]");
            }
            // A MULTI_MASTER step can only send back while isBrotherTransaction holds for it.
            if (current.getProcessType() == ProcessType.MULTI_MASTER && !WorkflowFactory.getWorkflowManager().isBrotherTransaction(connection, current)) {
                throw new WorkflowException("步骤撤消失败，其他并行步骤已经流转无法进行回退!");
            }
            // Steps whose definition limits sendback are blocked while a related workflow exists.
            if (current.getDefinition().isLimitSendback() && WorkflowFactory.isExistRelateWorkflow(connection, current.getStepId())) {
                throw new WorkflowException("尚有关联的任务未办理完,不能退回!");
            }
            List<WorkflowStep> preSendbackSteps = fetchSteps(connection, command.getSendbackList());
            // Every requested step id must exist. A count mismatch aborts before anything is
            // written.
            if (preSendbackSteps.size() != command.getSendbackList().size()) {
                throw new WorkflowException("指定的撤销历史步骤[" + command.getSendbackList().toString() + "]不是全部存在,需要撤销的数量是[" + command.getSendbackList() + "],实际存在的步骤数量是[" + preSendbackSteps.size() + "]");
            }
            List<WorkflowStep> parents = this.loadParentSteps(connection, command.getStepId());
            String singleParentStepId = null;
            for (WorkflowStep sendbackStep : preSendbackSteps) {
                if (!command.getWorkflowId().equals(sendbackStep.getWorkflowId())) {
                    throw new WorkflowException("需要撤销的历史步骤[" + sendbackStep.getStepId() + "]和当前撤销步骤[" + command.getStepId() + "]不属于一个流程实例!");
                }
                // Only parents of the current step may receive the sendback.
                if (findStepById(parents, sendbackStep.getStepId()) == null) {
                    throw new WorkflowException("需要撤销的历史步骤[" + sendbackStep.getStepId() + "]不是当前步骤[" + command.getStepId() + "]的父步骤，无法完成撤销动作!");
                }
                //退回的处理人可以通过命令属性重新指定,未指定时退回给原处理人
                String strPostUsers = StringUtils.trim((String) command.getAttributes().get(sendbackStep.getStepId()));
                String[] userArr = null;
                if (!StringUtils.isEmpty(strPostUsers)) {
                    userArr = strPostUsers.split(",");
                } else {
                    userArr = new String[]{sendbackStep.getProcesser()};
                }
                for (String strProcesser : userArr) {
                    WorkflowStep sendbackItem = fillWorkflowStep(getWorkflowDefinition().findStepDefinition(sendbackStep.getStepDefId()),
                            command.getWorkflowId(), new WorkflowProcesser(strProcesser, sendbackStep.getProcessType()), command.getProcesser());
                    // Cloned so that the historical step's trace is not changed. The top entry is
                    // replaced by the current step id, and an empty trace stays empty.
                    WorkflowStackTrace stackTrace = sendbackStep.getStackTrace().clone();
                    if (!stackTrace.isEmpty()) {
                        stackTrace.pop();
                        stackTrace.push(current.getStepId());
                    }
                    sendbackItem.setStackTrace(stackTrace);
                    sendbackItem.setSubflowTrace(sendbackStep.getSubflowTrace());
                    // Restores the original step's time limit over the one fillWorkflowStep just
                    // computed.
                    sendbackItem.setTimeLimit(sendbackStep.getTimeLimit());
                    sendbackItem.setGenerateType("sendback");
                    sendbacked.add(sendbackItem);
                    if (singleParentStepId == null) {
                        singleParentStepId = sendbackStep.getStepId();
                    }
                }
            }
            // When nothing is sent back, no current step is finished, but the handler below still
            // runs and the transaction commits.
            if (sendbacked.size() > 0) {
                List<WorkflowStep> currentWorkflows = new ArrayList<WorkflowStep>();
                if (current.getProcessType() == ProcessType.SINGLE_MASTER) {
                    currentWorkflows.add(current);
                } else {
                    // For MULTI_MASTER, all in-progress parallel master steps of the same
                    // definition are finished together, taken from the loaded steps list.
                    currentWorkflows = this.findMutiMasterWorkflowSteps(current);
                }
                this.sendBackWorkflows(connection, currentWorkflows, command, sendbacked);
            }
            //消息转发处理
            IWorkflowHandlerAdapter workflowHander = new WorkflowHandlerAdapter();
            // Children must be set before the handler is called, because it receives the current
            // step carrying them.
            current.setChildrens(sendbacked);//将退回后的对象设置进去 (workflowHander 退回有处理用,不删)
            workflowHander.sendBackProcessor(connection, this, command, current);
            connection.commit();
        } catch (Exception e) {
            JdbcDAO.rollback(connection);
            throw new WorkflowException(e);
        } finally {
            CloseUtils.closeConnections(connection);
        }
        return sendbacked;
    }

    protected void sendBackWorkflows(Connection connection, List<WorkflowStep> currentWorkflows, WorkflowCommand command, List<WorkflowStep> sendbacked) throws PlatformException {
        // Finishes each current step. Only the commanded step records the opinion and the
        // transition to the new steps, and the others are just processed.
        for (WorkflowStep current : currentWorkflows) {
            current.setState(WorkflowStepState.Finished);
            current.setFeedbackType(FeedbackType.MakeFinish());
            if (current.getStepId().equals(command.getStepId())) {
                current.setDescription(command.getOpinion());
                WorkflowFactory.getWorkflowManager().saveTransition(connection, current, sendbacked);
            } else {
                WorkflowFactory.getWorkflowManager().processStep(connection, current);
            }
            // The workflow status comes from the definition of the last sendback step, and the
            // same value is written once per current step.
            WorkflowFactory.getWorkflowManager().updateWorkflowStatus(connection, command.getWorkflowId(),
                    this.getWorkflowDefinition().findStepDefinition(sendbacked.get(sendbacked.size() - 1).getStepDefId()).getStatusCode(), command.getProcesser());
            // Only a single sendback target bumps the back version and closes that target's child
            // steps. The commanded step, master steps and READER steps are left open.
            if (sendbacked.size() == 1) {
                WorkflowFactory.getWorkflowManager().addBackVersionNumber(connection, sendbacked.get(0));
                // 还要查询是否有同节点的异步处理的(填报异步)
                List<WorkflowStep> childrens = this.loadChildrenSteps(connection, sendbacked.get(0).getStepId());
                if (BeanUtils.emptyCollection(childrens) == false) {
                    for (WorkflowStep brotherStep : childrens) {
                        if (command.getStepId().equals(brotherStep.getStepId())
                                || brotherStep.getProcessType().isMaster()
                                || brotherStep.getProcessType() == ProcessType.READER)
                            continue;
                        WorkflowFactory.getWorkflowManager().finishSendbackedStep(connection, current, brotherStep);
                    }
                }
            }
        }

    }

    /**
     * Reads the in-memory steps list, not the database.
     */
    protected List<WorkflowStep> findMutiMasterWorkflowSteps(WorkflowStep currentStep) {
        List<WorkflowStep> steps = new ArrayList<WorkflowStep>();
        for (WorkflowStep tempstep : this.steps) {
            if (tempstep.getProcessType() == ProcessType.MULTI_MASTER && tempstep.isCurrentStep()
                    && tempstep.getStepDefId().equals(currentStep.getStepDefId())) {
                steps.add(tempstep);
            }
        }
        return steps;
    }

    /**
     * Returns null for an empty or null list, or when no step id matches.
     */
    protected WorkflowStep findStepById(List<WorkflowStep> steps, String stepId) {
        if (BeanUtils.emptyCollection(steps) == false) {
            for (WorkflowStep step : steps) {
                if (stepId.equals(step.getStepId()))
                    return step;
            }
        }
        return null;
    }
}
