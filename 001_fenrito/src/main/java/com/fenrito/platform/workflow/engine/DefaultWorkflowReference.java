/*
 * Starts child workflow instances from a main-workflow step whose definition carries a reference
 * definition, and lets those children report back to the main workflow. parseWorkflowReference and
 * fetchWorklfowReference read the same "P_ZLCXX" list (entries of the form desc|businessId joined
 * by '#') or the "P_ZLCSLZ" count through WorkflowEnvironment. startReferenceWorkflow and
 * startReferenceWorkflows start the children and save, through the workflow manager, a relation
 * between the main step and each child's first step. callBackMainWorkflow and deleteSonWorkflows
 * later read that relation back and hand off to referenceMainWorkflow, which applies the
 * configured WorkflowReferenceStatus to the main workflow. When a caller supplies a Connection,
 * the caller owns commit; the start methods open, commit and close their own connection when given
 * null, and deleteSonWorkflows always runs its own TransactionManager transaction.
 */
package com.fenrito.platform.workflow.engine;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.workflow.definition.FeedbackType;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowReference;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.workflow.definition.WorkflowReferenceDefinition;
import com.fenrito.platform.workflow.definition.WorkflowReferenceRelation;
import com.fenrito.platform.workflow.definition.WorkflowReferenceStatus;
import com.fenrito.platform.workflow.definition.WorkflowReferenceType;
import com.fenrito.platform.workflow.definition.WorkflowState;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepState;
import com.fenrito.platform.workflow.definition.WorkflowTransition;
import com.fenrito.platform.workflow.definition.WorkflowTransitionInfo;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * background:子流程的接口的默认实现
 */
public class DefaultWorkflowReference implements IWorkflowReference
{
    /**
     * Used only by the two start methods, to open a connection of their own when the caller passes
     * null; the data source is taken from WorkflowFactory when this object is constructed.
     */
    private JdbcDAO dao = new JdbcDAO(WorkflowFactory.getDataSource());

    /**
     * Named after the runtime class, so subclasses log under their own name.
     */
    protected Logger log = Logger.getLogger(getClass());

    /**
     * Builds one step definition per child instance to start, each based on the first step of the
     * workflow definition named by the main step's reference definition. A '#'-separated "P_ZLCXX"
     * list gives one renamed entry per item; otherwise the "P_ZLCSLZ" count decides how many
     * entries there are. The result always holds at least one entry.
     */
    @Override
    public List<IWorkflowStepDefinition> parseWorkflowReference(IWorkflow mainWorkflow, WorkflowStep mainSteps) throws PlatformException
    {
        //解析流程标识,得到具体的流程配置信息，默认使用配置的流程
        List<IWorkflowStepDefinition> listWorklfowSteps = new ArrayList<IWorkflowStepDefinition>();
        // A workflow is created here only to reach its definition's first step; it is neither
        // started nor returned.
        IWorkflow newWorkflow = WorkflowFactory.createNewWorkflow(mainSteps.getDefinition().getWorkflowReferenceDefinition().getWorklfowDefinitionId());
        IWorkflowStepDefinition firstStep = newWorkflow.getWorkflowDefinition().getFirstStep().cloneStepDefinition();
        WorkflowEnvironment workflowEnvironment = new WorkflowEnvironment(mainWorkflow, mainSteps);
        String startWorkflowInfos = workflowEnvironment.parse("P_ZLCXX");
        int number = 0;
        //解析子流程信息关联到步骤定义ID（子流程在预发现时启动）
        if (StringUtils.isEmpty(startWorkflowInfos) == false && startWorkflowInfos.indexOf("#") > 0)
        {
            String[] workflowInfos = startWorkflowInfos.split("#");
            if (workflowInfos != null)
            {
                // Setting number here skips the count path below; the split always has at least
                // one element, because text precedes the '#'.
                number = workflowInfos.length;
                for (String workflowstartInfo : workflowInfos)
                {
                    // Each entry starts from its own cloneStepDefinition call on firstStep before
                    // parseWorkflowStartInfo rewrites its step id and description.
                    IWorkflowStepDefinition runStep = firstStep.cloneStepDefinition();
                    parseWorkflowStartInfo(workflowstartInfo, runStep);
                    listWorklfowSteps.add(runStep);
                }
            }
        }

        //解析启动子流程的数量（动态启动流程实例）
        if (number == 0)
        {
            String startWorkflowNumber = workflowEnvironment.parse("P_ZLCSLZ");
            if (StringUtils.isEmpty(startWorkflowNumber))
            {
                number = 1;
            }
            else
            {
                try
                {
                    // Non-numeric text such as "abc" throws and falls back to 1, "0" or "-2" also
                    // becomes 1, and "3" yields three entries.
                    number = Integer.valueOf(startWorkflowNumber);
                    number = number > 0 ? number : 1;
                }
                catch (Exception e)
                {
                    log.error("子流程启动数量设置出错，使用默认值");
                    number = 1;// 默认启动一个流程实例
                }
            }
            for (int i = 0; i < number; i++)
            {
                // The count path adds the firstStep object itself each time without renaming it,
                // so a count of 3 gives a list holding that one definition three times.
                listWorklfowSteps.add(firstStep);
            }
        }
        return listWorklfowSteps;
    }

    @Override
    public boolean isNeedStartWorkflowReference(Connection conn, WorkflowStep step) throws PlatformException
    {
        // True only for a step whose definition is marked as a workflow reference and for which
        // the manager reports no child already started from this workflow and step id, so a step
        // does not start its children twice.
        boolean canStartWorkflowReference = step.getDefinition().isWorkflowReference();
        if (canStartWorkflowReference == false)
        {
            return false;
        }
        // 判断子流程是否启动了,已经启动就不再启动了
        boolean isStartWorkflowReference = WorkflowFactory.getWorkflowManager().isStartWorkflowReference(conn, step.getWorkflowId(), step.getStepId());
        return canStartWorkflowReference && !isStartWorkflowReference;

    }

    @Override
    public void callBackMainWorkflow(IWorkflow workflow, WorkflowStep steps) throws PlatformException
    {
        // Passes a null connection on to the manager and loader calls of the three-argument
        // version.
        callBackMainWorkflow(null, workflow, steps);
    }

    @Override
    public void callBackMainWorkflow(Connection connection, IWorkflow workflow, WorkflowStep steps) throws PlatformException
    {
        // 回调子流程的主流程
        WorkflowReferenceRelation workflowReferenceRelation = WorkflowFactory.getWorkflowManager().getWorkflowRefrenceRelation(connection, steps.getWorkflowId());
        if (workflowReferenceRelation != null)
        {
            // 如果子流程关联信息存在
            try
            {
                WorkflowReferenceDefinition referenceDefinition = WorkflowFactory.getWorkflowManager().loadWorkflowReferencDefinition(connection,
                        workflowReferenceRelation.getMainWorkflowStepDinfintionId());
                if (referenceDefinition != null) // 配置存在
                {
                    // The main workflow is loaded as soon as a definition exists, before the
                    // validity and step-match checks.
                    IWorkflow mainWorkflow = WorkflowFactory.loadWorkflow(connection, workflowReferenceRelation.getMainWorkflowId(), true);
                    if (referenceDefinition.isValid() && steps.getStepDefId().equals(referenceDefinition.getRuntoStepDefinitionId())) // 配置有效且命中了
                    {
                        if (WorkflowReferenceType.PROCESSED_ALL == referenceDefinition.getProcessType()) // 处理每一个选中的子流程，验证所有子流程是否都处理完
                        {
                            // The current child's id is passed so that only the other children are
                            // checked; this child counts as done because it has reached the run-to
                            // step.
                            boolean isProcessEdAll = WorkflowFactory.getWorkflowManager().isFinishOtherWorkflowRefrence(connection, workflowReferenceRelation.getMainWorkflowId(),
                                    workflowReferenceRelation.getWorkflowId());
                            if (isProcessEdAll) // 除正在处理的流程外其他的流程都已处理完，则调用主流程的方法
                            {
                                referenceMainWorkflow(connection, mainWorkflow, referenceDefinition.getRunedStatus(), workflowReferenceRelation);
                                // Called only after the main workflow was acted on, and keyed by
                                // the main workflow id alone.
                                WorkflowFactory.getWorkflowManager().finishWorkflowReference(connection, workflowReferenceRelation.getMainWorkflowId());
                            }
                            else
                            // 更新当前子流程的流程关联状态为结束，否则当前流程实例的选择执行方式验证时会根据数据库中关联关系判定为未处理
                            {
                                WorkflowFactory.getWorkflowManager().updateWorkflowReferenceStatus(connection, workflowReferenceRelation.getMainWorkflowId(),
                                        workflowReferenceRelation.getWorkflowId(), WorkflowStepState.Finished.name());
                            }
                        }
                        else if (WorkflowReferenceType.PROCESSED_SINGLE == referenceDefinition.getProcessType()) // 处理第一个命中的子流程
                        {
                            // Nothing checks the other children: whichever child reaches the
                            // run-to step first triggers the main workflow.
                            referenceMainWorkflow(connection, mainWorkflow, referenceDefinition.getRunedStatus(), workflowReferenceRelation);
                            WorkflowFactory.getWorkflowManager().finishWorkflowReference(connection, workflowReferenceRelation.getMainWorkflowId());
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure, including a PlatformException from the manager, is printed and
                // rethrown wrapped in a new PlatformException.
                e.printStackTrace();
                throw new PlatformException("回调主流程出错！", e);
            }
        }
    }

    // 验证子流程配置的有效性
    protected boolean checkValid(WorkflowReferenceDefinition referenceDefinition) throws PlatformException
    {
        // A reference definition is complete only when both the child workflow definition id and
        // the run-to step definition id are non-empty; the start methods check this in addition to
        // isValid.
        boolean hasWorkflowId = StringUtils.isNotEmpty(referenceDefinition.getWorklfowDefinitionId());
        boolean hasWorkStepId = StringUtils.isNotEmpty(referenceDefinition.getRuntoStepDefinitionId());
        return hasWorkflowId && hasWorkStepId;
    }

    // 调用主流程
    protected void referenceMainWorkflow(IWorkflow mainWorkflow, WorkflowReferenceStatus status, WorkflowReferenceRelation workflowReferenceRelation) throws PlatformException
    {
        // Passes a null connection through to the four-argument version.
        referenceMainWorkflow(null, mainWorkflow, status, workflowReferenceRelation);
    }

    protected void referenceMainWorkflow(Connection connection, IWorkflow mainWorkflow, WorkflowReferenceStatus status, WorkflowReferenceRelation workflowReferenceRelation)
            throws PlatformException
    {
        // Applies status at the main step recorded in the relation. If that step is found but is
        // no longer current, a current step is used instead: for FINISH, the first whose
        // definition canFinish; for any other status, the first with a master process type.
        String mainWorkflowStepId = workflowReferenceRelation.getMainWorkflowStepId();
        WorkflowStep step = mainWorkflow.loadWorkflowStep(connection, mainWorkflowStepId);
        // A step that is still current is used as is, and a null result skips every action below.
        if (step != null && !step.isCurrentStep())
        {
            // 查询主流程的当前流程步骤
            List<WorkflowStep> steps = mainWorkflow.getCurrentWorkflowSteps();
            mainWorkflow.loadStepInfo(connection);
            // Cleared so that, if no current step matches, the status is not applied to the old
            // step.
            step = null;
            if (!BeanUtils.emptyCollection(steps))
            {
                // Example: with current steps [A not master, B master] and TRANSITION, B is
                // chosen; with FINISH the first step whose definition can finish is chosen,
                // whatever its process type.
                if (WorkflowReferenceStatus.FINISH != status)
                {
                    for (WorkflowStep tmpStep : steps)
                    {
                        if (tmpStep.getProcessType().isMaster())
                        {
                            step = tmpStep;
                            break;
                        }
                    }
                }
                else
                {
                    for (WorkflowStep tmpStep : steps)
                    {
                        if (tmpStep.getDefinition().canFinish())
                        {
                            step = tmpStep;
                            break;
                        }
                    }
                }
            }
        }
        // CANCEL_WAIT acts on the step id recorded in the relation, while WAIT, TRANSITION and
        // FINISH act on the step chosen above; any other status, and FINISH on a step that cannot
        // finish, leave the main workflow unchanged.
        if (step != null)
        {
            // 需要有启用主流程或撤销的等待
            if (WorkflowReferenceStatus.NONE_DONE == status)
            {
                // 不做任何操作
            }
            else if (WorkflowReferenceStatus.CANCEL_WAIT == status)
            {
                // 处理主流程中的等待节点
                WorkflowFactory.getWorkflowManager().activeWaitWorkflowStep(connection, mainWorkflowStepId);
            }
            else if (WorkflowReferenceStatus.WAIT == status)
            {
                // 将主流程设置为子流程的等待状态
                step.setFeedbackType(FeedbackType.MakeWait());
                WorkflowFactory.getWorkflowManager().processStep(connection, step);
            }
            else if (WorkflowReferenceStatus.TRANSITION == status)
            {
                // 使用自动流转来处理
                WorkflowCommand autoTranstion = new WorkflowCommand();
                autoTranstion.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);// 自动流转
                autoTranstion.setWorkflowId(step.getWorkflowId());// 流程实例ID
                autoTranstion.setWorkflowDefineId(mainWorkflow.getWorkflowDefinition().getFlowType());// 流程定义ID
                autoTranstion.setStepDefineId(step.getStepDefId());// 步骤定义ID
                autoTranstion.setStepId(step.getStepId());// 步骤实例
                autoTranstion.setProcesser(ActionHelper.getShareId());// 处理人
                autoTranstion.setProcessType(step.getProcessType());// 处理类型
                // The connection is passed along with the command, unlike the finish call below,
                // which receives only its command.
                WorkflowConsole.getInstance().autoTransition(connection, autoTranstion);
            }
            else if (WorkflowReferenceStatus.FINISH == status && step.getDefinition().canFinish())
            {
                // 主流程已经到了结束节点,结束当前流程
                WorkflowCommand finishCommand = new WorkflowCommand();
                // Reached only for FINISH on a step whose definition canFinish, which a
                // replacement step chosen above always satisfies.
                finishCommand.setCommandType(WorkflowCommandType.PREPARE_FINISH);
                finishCommand.setWorkflowId(step.getWorkflowId());// 流程实例ID
                finishCommand.setWorkflowDefineId(mainWorkflow.getWorkflowDefinition().getFlowType());// 流程定义ID
                finishCommand.setStepDefineId(step.getStepDefId());// 步骤定义ID
                finishCommand.setStepId(step.getStepId());// 步骤实例
                finishCommand.setProcesser(ActionHelper.getShareId());// 处理人
                finishCommand.setProcessType(step.getProcessType());// 处理类型
                WorkflowConsole.getInstance().finish(finishCommand);
            }
        }
    }

    /**
     * tip:解析子流程启动信息
     * @param workflowStartInfos
     * @param stepDefinition
     */
    public void parseWorkflowStartInfo(String workflowStartInfos, IWorkflowStepDefinition stepDefinition) throws PlatformException
    {
        // Entries have the form "desc|businessId": "X|42" appends "#42" to the step id and sets
        // the description to X. An entry with no '|' becomes the description unchanged. An entry
        // that splits into anything but two parts, such as "a|b|c" or "a|" (split drops the
        // trailing empty part), changes nothing, as does empty input.
        if (StringUtils.isEmpty(workflowStartInfos) == false)
        {
            if (workflowStartInfos.indexOf("|") >= 0)
            {
                String[] partInfos = workflowStartInfos.split("\\|");
                if (partInfos != null && partInfos.length == 2)
                {
                    // The suffix after '#' is what startReferenceWorkflow later splits off to set
                    // the child's business id.
                    stepDefinition.setStepId(stepDefinition.getStepId() + "#" + partInfos[1]);
                    stepDefinition.setStepDesc(partInfos[0]);
                }
            }
            else
            {
                stepDefinition.setStepDesc(workflowStartInfos);
            }
        }
    }

    public String fetchWorklfowReference(String businessId, IWorkflow mainWorkflow, WorkflowStep mainStep)
    {
        // Reverse lookup on the "P_ZLCXX" list: returns the description of the first
        // "desc|businessId" entry whose business id equals businessId, or null. Example: "X|1#Y|2"
        // with "2" returns "Y". The '#' rule matches parseWorkflowReference, so a single entry
        // without '#' always yields null; businessId must be non-null once an entry has two parts.
        WorkflowEnvironment workflowEnvironment = new WorkflowEnvironment(mainWorkflow, mainStep);
        String startWorkflowInfos = workflowEnvironment.parse("P_ZLCXX");
        if (!StringUtils.isEmpty(startWorkflowInfos) && startWorkflowInfos.indexOf("#") > 0)
        {
            String[] workflowInfos = startWorkflowInfos.split("#");
            if (workflowInfos != null)
            {
                for (String workflowstartInfo : workflowInfos)
                {
                    if (workflowstartInfo.indexOf("|") >= 0)
                    {
                        String[] partInfos = workflowstartInfo.split("\\|");
                        if (partInfos != null && partInfos.length == 2)
                        {
                            if (businessId.equals(partInfos[1]))
                            {
                                return partInfos[0];
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * tip:删除子流程时回调主流程 
     * @param workflow
     * @throws PlatformException 
     */
    @Override
    public void deleteSonWorkflows(IWorkflow workflow) throws PlatformException
    {
        // Everything below runs in one TransactionManager transaction. The deleted child's
        // relation is removed, and if no other child is under way, the main workflow is advanced
        // as in callBackMainWorkflow. It all commits together, or rolls back and is wrapped on any
        // failure; the manager is closed in every case.
        TransactionManager transactionManager = TransactionManager.getInstance();
        try
        {
            transactionManager.open();
            Connection conn = transactionManager.getConnection();
            WorkflowReferenceRelation workflowReferenceRelation = WorkflowFactory.getWorkflowManager().getWorkflowRefrenceRelation(conn, workflow.getWorkflowInfo().getWorkflowId());
            if (workflowReferenceRelation != null)
            {
                WorkflowFactory.getWorkflowManager().deleteWorkflowRelation(conn, workflowReferenceRelation.getMainWorkflowId(), workflow.getWorkflowInfo().getWorkflowId());
                // Read after the delete within the same transaction; any non-zero count leaves the
                // main workflow alone.
                int count = WorkflowFactory.getWorkflowManager().getUnderWarySonWorkflowCount(conn, workflowReferenceRelation.getMainWorkflowId());
                if (0 == count)
                {
                    IWorkflow mainWorkflow = WorkflowFactory.loadWorkflow(conn, workflowReferenceRelation.getMainWorkflowId(), true);
                    // Skipped when the main workflow is missing or finished, or when the relation
                    // records its main status as Finished.
                    if (mainWorkflow != null && mainWorkflow.getWorkflowInfo().getWorkflowState() != WorkflowState.Finished
                            && workflowReferenceRelation.getMailWorkflowStatus() != WorkflowStepState.Finished)
                    {
                        WorkflowReferenceDefinition referenceDefinition = WorkflowFactory.getWorkflowManager().loadWorkflowReferencDefinition(conn,
                                workflowReferenceRelation.getMainWorkflowStepDinfintionId());
                        if (referenceDefinition != null)
                        {
                            referenceMainWorkflow(conn, mainWorkflow, referenceDefinition.getRunedStatus(), workflowReferenceRelation);
                            WorkflowFactory.getWorkflowManager().finishWorkflowReference(conn, workflowReferenceRelation.getMainWorkflowId());
                        }
                    }
                }
            }
            transactionManager.commit();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            transactionManager.rollBack();
            throw new PlatformException("删除子流程后回调主流程出错！", e);
        }
        finally
        {
            transactionManager.close();
        }
    }

    @Override
    public void startReferenceWorkflows(Connection connection, WorkflowStep mainSteps, List<IWorkflow> workflows) throws PlatformException
    {
        // When the caller supplies a connection, the caller also owns commit, rollback and close;
        // otherwise this method opens one with auto-commit off and handles all three.
        boolean hasConnection = connection != null;
        try
        {
            if (!hasConnection)
            {
                connection = dao.getConnection();
                connection.setAutoCommit(false);
            }
            // The definition comes from the main step's own definition. Null, invalid or
            // incomplete settings throw before any child starts, and the catch below wraps that
            // exception again.
            WorkflowReferenceDefinition referenceDefinition = mainSteps.getDefinition().getWorkflowReferenceDefinition();
            // 无效的子流程配置不能进行子流程的发起，待条件为满足时重新预发现
            if (referenceDefinition == null || !referenceDefinition.isValid())
            {
                throw new PlatformException("无法使用无效的子流程配置进行子流程启动，请检查配置！");
            }
            if (!checkValid(referenceDefinition))
            {
                throw new PlatformException("子流程配置信息不完全！请检查");
            }
            //启动并保存子流程关联信息
            for (IWorkflow startWorkflow : workflows)
            {
                // The child's own starter is kept when set; otherwise the current share id from
                // ActionHelper starts it.
                String startUser = StringUtils.isEmpty(startWorkflow.getWorkflowInfo().getStarter()) ? ActionHelper.getShareId() : startWorkflow.getWorkflowInfo().getStarter();
                //启动
                startWorkflow.start(connection, startUser);
                //加载下步骤
                startWorkflow = WorkflowFactory.getWorkflowManager().loadWorkflow(connection, startWorkflow.getWorkflowInfo().getWorkflowId(), true);
                // The child is reloaded by id after start, so firstStep comes from the stored
                // state; the relation links the main step with that first step.
                WorkflowStep firstStep = startWorkflow.firstStep();
                //保存主子流程关联关系
                WorkflowFactory.getWorkflowManager().saveWorkflowReferenceRelaction(connection, mainSteps, firstStep);
            }
            // 提交
            if (!hasConnection)
            {
                // On a connection this method owns, all children and relations commit together,
                // and one failure rolls back every child started by this call.
                connection.commit();
            }
        }
        catch (Exception e)
        {
            if (!hasConnection)
            {
                JdbcDAO.rollback(connection);
            }
            throw new PlatformException("启动子流程出错", e);
        }
        finally
        {
            if (!hasConnection)
            {
                CloseUtils.close(connection);
            }
        }
    }

    @Override
    public void startReferenceWorkflow(Connection connection, IWorkflow mainWorkflow, WorkflowTransition transition) throws PlatformException
    {
        // Starts one child per transition info of the transition's command, using the reference
        // definition of the transition's current step definition. Unlike startReferenceWorkflows,
        // a null or invalid definition makes this a silent no-op, and the method opens its own
        // connection only after the checks pass.
        boolean hasConnection = connection != null;
        try
        {
            WorkflowReferenceDefinition referenceDefinition = transition.getCurrentDefinition().getWorkflowReferenceDefinition();
            if (referenceDefinition != null && referenceDefinition.isValid())
            {
                if (!checkValid(referenceDefinition))
                {
                    throw new PlatformException("子流程配置信息部不完全！请检查");
                }
                if (!hasConnection)
                {
                    connection = dao.getConnection();
                    connection.setAutoCommit(false);
                }
                //启动并保存子流程关联信息
                List<WorkflowTransitionInfo> workflowTransitionInfo = transition.getCommand().getTransitionInfo();
                for (WorkflowTransitionInfo workflowTransition : workflowTransitionInfo)
                {
                    // The child's business is taken from the main workflow with its workflow id
                    // cleared, so init and start create a new instance. Its Dwmc defaults to the
                    // main flow description when empty.
                    IBusiness business = mainWorkflow.getBusiness();
                    business.setWorkflowId(null);//IDs置为空,发新流程
                    if (StringUtils.isEmpty(business.getDwmc()))
                    {
                        business.setDwmc(mainWorkflow.getWorkflowDefinition().getFlowDesc());
                    }
                    //解析子流程配置情况
                    if (workflowTransition.getStepDefId().indexOf("#") > 0)
                    {
                        // A step definition id like "S1#42", as built by parseWorkflowStartInfo,
                        // sets business id 42, and Dwmc becomes X if "P_ZLCXX" has an entry
                        // "X|42". Ids without '#', or with more than one '#', leave the business
                        // as is.
                        String[] setpDefids = workflowTransition.getStepDefId().split("#");
                        if (setpDefids != null && setpDefids.length == 2)
                        {
                            business.setBusinessId(setpDefids[1]);
                            String dwmc = fetchWorklfowReference(setpDefids[1], mainWorkflow, transition.getCurrent());
                            if (StringUtils.isNotEmpty(dwmc))
                            {
                                business.setDwmc(dwmc);
                            }
                        }
                    }

                    //创建相应的子流程的实例
                    IWorkflow startWorkflow = WorkflowFactory.createNewWorkflow(referenceDefinition.getWorklfowDefinitionId());
                    //初始化并启动
                    startWorkflow.init(business);
                    // The first processer of the transition info starts the child, and an empty
                    // processer list throws and fails the whole call.
                    startWorkflow.start(connection, workflowTransition.getProcessers().get(0).getUserId());

                    //加载下步骤
                    startWorkflow = WorkflowFactory.getWorkflowManager().loadWorkflow(connection, startWorkflow.getWorkflowInfo().getWorkflowId(), true);
                    // Relations are saved against the transition's current main step.
                    WorkflowStep firstStep = startWorkflow.firstStep();

                    //保存主子流程关联关系
                    WorkflowFactory.getWorkflowManager().saveWorkflowReferenceRelaction(connection, transition.getCurrent(), firstStep);
                }
                if (!hasConnection)
                {
                    connection.commit();
                }
            }
        }
        catch (Exception f)
        {
            // Failures here are printed and passed on to the caller.
            f.printStackTrace();
            // connection can still be null here when the caller gave none and the exception came
            // before one was opened.
            if (!hasConnection && connection != null)
            {
                JdbcDAO.rollback(connection);
            }
            throw new PlatformException("启动子流程出错", f);
        }
        finally
        {
            if (!hasConnection && connection != null)
            {
                CloseUtils.close(connection);
            }
        }
    }
}
