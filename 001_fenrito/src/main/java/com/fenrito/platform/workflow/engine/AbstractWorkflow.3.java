package com.fenrito.platform.workflow.engine;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowDefinition;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.workflow.definition.WorkflowInfo;
import com.fenrito.platform.workflow.definition.WorkflowJoinType;
import com.fenrito.platform.workflow.definition.WorkflowProcesser;
import com.fenrito.platform.workflow.definition.WorkflowProcessersDefinition;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepPreTransition;
import com.fenrito.platform.workflow.definition.WorkflowTransPersInfo;
import com.fenrito.platform.workflow.definition.WorkflowTransition;
import com.fenrito.platform.workflow.definition.WorkflowTransitionInfo;
import com.fenrito.platform.workflow.event.WorkflowListenerAdapter;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;
import com.fenrito.platform.workflow.jdbc.StepRelation;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractWorkflow extends WorkflowListenerAdapter implements IWorkflow {

    /**
     * 工作流信息
     */
    protected WorkflowInfo workflowInfo;

    /**
     * 工作流定义信息
     */
    protected IWorkflowDefinition workflowDefinition;

    protected List<WorkflowStep> steps = new ArrayList<WorkflowStep>();

    protected Map<String, WorkflowStep> mapSteps = new HashMap<String, WorkflowStep>();

    protected List<StepRelation> stepRelations = new ArrayList<StepRelation>();

    protected WorkflowStep firstStep = null;

    /** 已经加载过步骤关系数据 */
    protected boolean stepInfoLoaded = false;

    /**
     * 根据步骤编号列表装载对应的步骤
     *
     * @param connection Connection
     * @param sendbackList List
     * @return List
     */
    protected List<WorkflowStep> fetchSteps(Connection connection, List<String> sendbackList) {
        // The result keeps the order of sendbackList. A null or empty list gives an empty result,
        // and unknown ids give null elements.
        List<WorkflowStep> preSendbackSteps = new ArrayList<WorkflowStep>();
        if (!BeanUtils.emptyCollection(sendbackList)) {
            for (String stepId : sendbackList) { // 找出前面的所有步骤（一个或多个）
                preSendbackSteps.add(loadWorkflowStep(connection, stepId));
            }
        }
        return preSendbackSteps;
    }

    @Override
    public List<WorkflowStep> getWorkflowSteps() {
        return steps;
    }

    /**
     * <p>
     * Function: 强制重新加载步骤信息
     * </p>
     *
     * @param connection
     */
    public void forceLoadStepInfo(Connection connection) {
        stepInfoLoaded = false;
        loadStepInfo(connection);
    }

    /**
     * <p>
     * Function:装载步骤信息
     * </p>
     *
     */
    @Override
    public void loadStepInfo(Connection connection) {
        // Step data is loaded once per instance; later calls return at once until
        // forceLoadStepInfo clears the flag.
        if (stepInfoLoaded) {
            return;
        }
        steps = WorkflowFactory.getWorkflowManager().loadWorkflowSteps(connection, getWorkflowInfo().getWorkflowId());
        stepRelations = WorkflowFactory.getWorkflowManager()
                .loadWorkflowStepRelations(connection, getWorkflowInfo().getWorkflowId());
        // The flag must be set before parents and children are wired below, because findStep
        // throws while it is still false.
        stepInfoLoaded = true;
        if (!BeanUtils.emptyCollection(steps)) {
            mapSteps.clear();
            // Every step goes into mapSteps in this first pass so the second pass can resolve
            // relation ids in either direction, whatever their order in the list.
            for (WorkflowStep step : steps) {
                step.setDefinition(getWorkflowDefinition().findStepDefinition(step.getStepDefId()));
                mapSteps.put(step.getStepId(), step);
            }
            for (WorkflowStep step : steps) {
                step.setParents(findParentSteps(step.getStepId()));
                step.setChildrens(findChildrenSteps(step.getStepId()));
            }
        }
        // The first step is the earliest step, in list order, whose definition id matches the
        // definition's first step and that has no parents. If none matches, firstStep keeps its
        // previous value, which starts as null.
        IWorkflowStepDefinition define = getWorkflowDefinition().getFirstStep();
        String firstId = define.getStepId();
        for (WorkflowStep step : steps) {
            if (firstId.equals(step.getStepDefId()) && !step.hasParents()) {
                firstStep = step;
                break;
            }
        }
    }

    protected List<WorkflowStep> findParentSteps(String stepId) {
        List<WorkflowStep> parents = new ArrayList<WorkflowStep>();
        if (BeanUtils.emptyCollection(stepRelations)) {
            return parents;
        }
        for (StepRelation relation : stepRelations) {
            // In a relation, getBzbh is the child step id and getFbzbh is the parent step id. Ids
            // missing from mapSteps add null entries.
            if (stepId.equals(relation.getBzbh())) {
                parents.add(findStep(relation.getFbzbh()));
            }
        }
        return parents;
    }

    protected List<WorkflowStep> findChildrenSteps(String stepId) {
        List<WorkflowStep> parents = new ArrayList<WorkflowStep>();
        if (BeanUtils.emptyCollection(stepRelations)) {
            return parents;
        }
        for (StepRelation relation : stepRelations) {
            // This mirrors findParentSteps: a step is a child when its own id is the relation's
            // child id.
            if (stepId.equals(relation.getFbzbh())) {
                parents.add(findStep(relation.getBzbh()));
            }
        }
        return parents;
    }

    /**
     * <p>
     * Function:从已经加载到对象的步骤中找到指定的操作步骤
     * </p>
     *
     * @param stepId String
     * @return WorkflowStep
     */
    protected WorkflowStep findStep(String stepId) {
        // This fails fast instead of returning null for every id before the steps are loaded. Once
        // they are loaded, an unknown id still returns null.
        if (!stepInfoLoaded) {
            throw new WorkflowException("工作流程步骤信息还没有被加载,请先调用loadStepInfo方法加载步骤信息");
        }
        return mapSteps.get(stepId);
    }

    protected WorkflowStep findMasterStep(String stepDefId) {
        if (!BeanUtils.emptyCollection(steps)) {
            for (WorkflowStep step : steps) {
                // The first step in list order that has this definition id and a master process
                // type wins; null when there is none.
                if (stepDefId.equals(step.getStepDefId())) {
                    if (step.getProcessType().isMaster()) {
                        return step;
                    }
                }
            }

        }
        return null;
    }

    /**
     * <p>
     * Function:查询工作流程的第一个操作步骤
     * </p>
     *
     * @return WorkflowStep
     */
    @Override
    public WorkflowStep firstStep() {
        return firstStep;
    }

    /**
     * 根据步骤编号装载子步骤
     */
    @Override
    public List<WorkflowStep> loadChildrenSteps(Connection connection, String stepId) {
        return WorkflowFactory.getWorkflowManager().loadChildrenSteps(connection, workflowInfo.getWorkflowId(), stepId);
    }

    /**
     * 根据步骤编号装载父步骤
     */
    @Override
    public List<WorkflowStep> loadParentSteps(Connection connection, String stepId) {
        List<WorkflowStep> parentSteps = WorkflowFactory.getWorkflowManager().loadParentSteps(connection,
                workflowInfo.getWorkflowId(), stepId);
        if (!BeanUtils.emptyCollection(parentSteps)) {
            for (WorkflowStep step : parentSteps) {
                step.setDefinition(workflowDefinition.findStepDefinition(step.getStepDefId()));
            }
        }
        return parentSteps;
    }

    /**
     * 根据步骤编号装载指定步骤的信息
     */
    @Override
    public WorkflowStep loadWorkflowStep(Connection connection, String stepId) {
        loadStepInfo(connection);
        return findStep(stepId);
    }

    @Override
    public WorkflowTransition beforeTransition(WorkflowCommand command) {
        WorkflowTransition transition = null;
        WorkflowStep current = loadWorkflowStep(null, command.getStepId());
        // Only a step still being handled may be pre-transitioned; finished steps are rejected
        // before any transition is built.
        if (!current.isCurrentStep()) {
            throw new WorkflowException(
                    "无法进行流转预处理，只有当前正在办理的步骤才能进行流转，步骤[" + command.getStepId() + "]已经办理结束!");
        }
        current.setDefinition(getWorkflowDefinition().findStepDefinition(current.getStepDefId()));
        current.setWorkflowId(command.getWorkflowId());
        transition = new WorkflowTransition(this, current);
        transition.setCommand(command);
        // This captures the step's validate code now, so transition() can refuse the request if
        // the flow has changed since then.
        transition.setValidateCode(getValidateCode(current.getStepId()));
        transition.setUserdefine(command.isUserdefine());
        if (getWorkflowDefinition().canUserDefine()) {
            transition = this.calculateUserDefineTransitionInfo(transition);
        } else {
            transition = this.calculateTransitionInfo(transition);
        }
        return transition;
    }

    /**
     * 把传入的命令转换成流转命令
     */
    public WorkflowCommand buildTransitionCommand(WorkflowCommand command, WorkflowStep current) {
        IWorkflowStepDefinition definition = current.getDefinition();
        WorkflowCommand scommand = WorkflowConsole.getInstance().copy(command);
        scommand.setCommandType(WorkflowCommandType.TRANSITION);
        // A blank opinion is replaced by the configured default, or "办理完毕" when it is not
        // configured. The copy, not the caller's command, is changed.
        if (StringUtils.isEmpty(command.getOpinion())) {
            scommand.setOpinion(Configuration.getProperty("platform.workflow.opinonMessage", "办理完毕"));
        } else {
            scommand.setOpinion(command.getOpinion());
        }
        WorkflowProcessersDefinition processerDefinition = definition.getProcDefinition();
        // The check runs after the copy is made but before it is returned, so a step without a
        // processer definition never yields a command.
        if (processerDefinition == null) { // 如果没有处理人信息,就没办法确定下一个步骤的处理人
            throw new WorkflowException("没有设置流程处理人的定义信息，无法确定下一步骤处理人!");
        }
        return scommand;
    }

    /**
     * With selfDepartment false any department passes. Otherwise the trimmed department must be
     * non-blank and equal other: (true, " D1 ", "D1") gives true, and (true, "  ", "D1") gives
     * false.
     */
    protected boolean requied(boolean selfDepartment, String department, String other) {
        if (!selfDepartment) {
            return true;
        }
        department = StringUtils.trim(department);
        return (StringUtils.isBlank(department)) ? false : department.equals(other);
    }

    protected IUser getAvailableUser(boolean sdept, String dept, IUser user) {
        IUser result = null;
        if (user == null) {
            return null;
        }
        // A user unknown to the cache for this flow type gives null.
        if (JDBCUsersCache.getInstance().getAvailableUser(user.getUserId(), workflowDefinition.getFlowType()) == null) {
            return null;
        }
        result = JDBCUsersCache.getInstance().getAvailableUser(user.getUserId(), workflowDefinition.getFlowType());
        if (requied(sdept, dept, result.getDepartment())) {
            return result;
        }
        return requied(sdept, dept, result.getDepartment()) ? result : null;
    }

    @Override
    public List<WorkflowStep> autoTransition(WorkflowCommand command) {
        return autoTransition(null, command);
    }

    /**
     * Function: 填充用户缺省的处理人，如果用户指定了处理人信息，则优先使用用户指定的信息
     *
     * @param transition WorkflowTransition
     * @return WorkflowTransition
     */
    @SuppressWarnings("unchecked")
    protected WorkflowTransition fillDefaultProcessers(WorkflowTransition transition) {
        WorkflowCommand scommand = transition.getCommand();

        IWorkflowStepDefinition definition = transition.getCurrentDefinition();
        WorkflowStep current = transition.getCurrent();
        boolean canSplit = definition.canSplit();
        List<WorkflowTransitionInfo> transitionInfos = new ArrayList<WorkflowTransitionInfo>();
        List<IWorkflowStepDefinition> childrens = filterChildrens(null, transition.getCurrent());
        // Only master steps compute next-step processers; helper and reader steps get an empty
        // transition info list.
        if (current.getProcessType().isMaster()) {
            if (childrens == null || childrens.size() <= 0) {
                throw new WorkflowException("没有为当前步骤配置下一步步骤信息，无法实现流转");
            }
            // 根据流程定义的结果开始自动计算办理人
            String selectStepId = scommand.getAttribute("SELECT_STEP_ID");
            String selectStepState = scommand.getAttribute("SELECT_STEP_STATE");
            boolean haveOne = false;
            for (IWorkflowStepDefinition stepDefinition : childrens) {
                // Without split, processing stops after the first child that yielded processers.
                // haveOne is set only when processers were found, so children with none do not
                // stop the search.
                if (haveOne && !canSplit) {
                    break;
                }
                if (stepDefinition.isLastStep()) {
                    continue; // 如果子步骤是结束步骤类型则不要了
                }
                // A selected step id takes precedence over a selected state; with neither, every
                // non-last child is considered.
                if (StringUtils.isEmpty(selectStepId)) { // 如果没有指定目标步骤
                    if (!StringUtils.isEmpty(selectStepState)) { // 但是指定了目标状态
                        if (!selectStepState.equals(stepDefinition.getStatusCode())) { // 目标状态不匹配也不要
                            continue;
                        }
                    }
                } else { // 如果通过命令中指定了可能的目标步骤ID，就判断当前的步骤是否是目标步骤
                    if (!selectStepId.equals(stepDefinition.getStepId())) { // 如果不是目标步骤就继续匹配后面的步骤
                        continue;
                    }
                }

                List<WorkflowProcesser> processers = findDefaultProcessers(stepDefinition, scommand.getProcesser(),
                        current);
                // Children for which no default processer is found are dropped, and the command
                // can end up with an empty list.
                if (!BeanUtils.emptyCollection(processers)) {
                    WorkflowTransitionInfo transitionInfo = new WorkflowTransitionInfo();
                    transitionInfo.setStepDefId(stepDefinition.getStepId());
                    transitionInfo.setProcessers(processers);
                    transitionInfos.add(transitionInfo);
                    haveOne = true;
                }
            }
            // 设置流转转入信息
            scommand.setTransitionInfo(transitionInfos);
        } else { // 如果是辅办和查看类型的步骤，无需填充下一个步骤到处理人。
            // 设置流转转入信息
            scommand.setTransitionInfo(transitionInfos);
        }
        return transition;
    }

    /**
     * <p>
     * Function:计算流转的下一个步骤信息
     * </p>
     *
     * @param transition WorkflowTransition
     * @return WorkflowTransition
     */
    protected WorkflowTransition calculateTransitionInfo(WorkflowTransition transition) {
        return calculateTransitionInfo(null, transition);
    }

    /**
     * <p>
     * Function:计算用户定制的流转的步骤,用户可以定制下一步的去向
     * </p>
     *
     * @param transition WorkflowTransition
     * @return WorkflowTransition
     */
    @SuppressWarnings("unchecked")
    protected WorkflowTransition calculateUserDefineTransitionInfo(WorkflowTransition transition) {
        return calculateUserDefineTransitionInfo(null, transition);
    }

    protected WorkflowStepPreTransition calculateStepTransition(IWorkflowStepDefinition stepDef, WorkflowStep current,
            WorkflowCommand command) {
        WorkflowStepPreTransition preTransition = new WorkflowStepPreTransition(stepDef);
        // 是否多个主办步骤的汇聚点
        boolean isMultiJoinPoint = stepDef.isMargeMulti();
        // 是否子流程的汇聚点
        boolean isJoinPoint = stepDef.isSubFlowJoin();
        // 是否需要生产汇聚点
        boolean generateJoinPoint = false;

        if (isMultiJoinPoint) {
            // 找到汇聚点的汇聚机制
            WorkflowJoinType joinType = stepDef.getJoinType();
            // 找到其他的主办步骤，即当前步骤的兄弟步骤
            List<WorkflowStep> masterSteps = findOtherMultiMasterSteps(current, joinType);
            // 装满兄弟步骤
            preTransition.setBrothers(masterSteps);
            // 返回true表示还存在其他的主办步骤
            boolean hasOtherMasterSteps = (masterSteps.size() > 0);
            // 返回已经流转的那个汇聚点
            WorkflowStep joinedStep = multiMasterTransed(stepDef, current, masterSteps);
            // 如果有：设置成预流转分类数据的汇聚点，便于后续流转
            preTransition.setJoinStep(joinedStep);
            // When the current branch is the only master left, it always creates the join point.
            if (!hasOtherMasterSteps) { // 只剩下自己了
                generateJoinPoint = true; // 只剩下当前的分支了，所以需要生成Join点
            } else { // 还有其他人
                // First-arrival join: only the branch that finds no joined step yet creates the
                // join point; later branches reuse joinedStep.
                if (WorkflowJoinType.FirstStepJoin == joinType) {
                    if (joinedStep == null) { // 还剩下自己，所以需要生成Join点
                        generateJoinPoint = true;
                    }
                } else if (WorkflowJoinType.LastStepJoin == joinType) {
                    // Last-arrival join: the join point is created only if none exists yet and
                    // every brother is already waiting. Any other join type with brothers present
                    // creates none.
                    if (joinedStep == null) { // 剩下的最后一个才能生成join点
                        // 所有兄弟步骤都已等待时才生成Join点
                        boolean allMultiMasterWaited = allMultiMasterWaited(current, masterSteps);
                        preTransition.setAllBrotherWaited(allMultiMasterWaited);
                        if (allMultiMasterWaited) { // 都已等待
                            generateJoinPoint = true;
                        }
                    }
                }
            }
            // 设置是否有其主办步骤和没有汇聚点，主要是在该步骤流转并到汇聚点时候，那么如果当前的步骤被分支了，那么就不需要再在该步骤中去查询预流转关系，
            // 否则会找到重复的预流转数据
            preTransition.setGenerateJoinPoint(generateJoinPoint);
        } else if (isJoinPoint) {
            // 与主流程主办的汇聚机制不同，子流程汇聚提供了一个属性 --- JoinType。
            WorkflowJoinType joinType = stepDef.getSubFlowJoinType();
            // 主办封装对象，便于匹配到之前存在的预流转数据
            List<WorkflowStep> masterSteps = findOtherSubflowMasterSteps(current, stepDef);
            // 设置兄弟步骤
            preTransition.setBrothers(masterSteps);
            // 是否存在其他兄弟步骤
            boolean hasOtherSubflowMaster = (masterSteps.size() > 0);
            // 是否已经被汇聚
            WorkflowStep joinedStep = subflowMasterTransed(stepDef, current, masterSteps);
            // 设置汇聚，方便搜索到步骤后的流转操作
            preTransition.setJoinStep(joinedStep);
            if (!hasOtherSubflowMaster) { // 只剩下自己了
                generateJoinPoint = true; // 只剩下当前的分支了，所以需要生成Join点
            } else { // 还有其他主办步骤
                if (joinType == WorkflowJoinType.FirstStepJoin) { // 第一个步骤到达后，都会开启后续的主流程主办
                    if (joinedStep == null) { // 尚未有主办步骤到汇聚点，才会生成Join点
                        generateJoinPoint = true;
                    }
                } else if (joinType == WorkflowJoinType.LastStepJoin) { // 最后一个步骤到达后，才会开启后续的主流程主办
                    // 所有其他兄弟步骤已经结束的情况
                    boolean allOtherSubflowWaited = subflowMasterWaited(stepDef, masterSteps, current);
                    preTransition.setAllBrotherWaited(allOtherSubflowWaited);
                    if (allOtherSubflowWaited) { // 都已经结束，那么产生
                        generateJoinPoint = true;
                    }
                }
            }
            // 设置是否有其主办步骤和没有汇聚点，主要是在该步骤流转并到汇聚点时候，那么如果当前的步骤被分支了，那么就不需要再在该步骤中去查询预流转关系，
            // 否则会找到重复的预流转数据
            preTransition.setGenerateJoinPoint(generateJoinPoint);
        } else {
            // 普通模式下流转
            generateJoinPoint = true;
            preTransition.setGenerateJoinPoint(generateJoinPoint);
        }
        return preTransition;
    }

    protected WorkflowTransPersInfo autoCalculateProcessers(WorkflowTransition transition) {
        WorkflowCommand command = transition.getCommand();
        List<WorkflowStep> nextSteps = null;
        WorkflowTransPersInfo wtpInfo = new WorkflowTransPersInfo();
        // This is a no-op when the steps are already cached; the connection passed is null.
        loadStepInfo(null);
        WorkflowStep current = transition.getCurrent();
        if (current == null) {
            throw new IllegalArgumentException("需要流转的步骤不存在，编号是[" + command.getStepId() + "]");
        }
        if (!current.isCurrentStep()) {
            throw new WorkflowException("需要流转的步骤已经办理完毕，无法流转！编号是[" + command.getStepId() + "]");
        }
        // Single and multi master steps finish the same way. A process type not listed here leaves
        // nexts null.
        if (current.getProcessType() == ProcessType.SINGLE_MASTER) {
            nextSteps = finishSingleMasterStep(null, transition);
        } else if (current.getProcessType() == ProcessType.MULTI_MASTER) { // 多个主办
            nextSteps = finishSingleMasterStep(null, transition);
        } else if (current.getProcessType() == ProcessType.HELPER) { // 辅办
            nextSteps = finishHelperStep(null, transition);
        } else if (current.getProcessType() == ProcessType.READER) { // 抄阅
            nextSteps = finishReaderStep(null, transition);
        }
        wtpInfo.setCurrent(current);
        wtpInfo.setNexts(nextSteps);
        return wtpInfo;
    }

    /**
     * 流转工作步骤
     */
    @Override
    public List<WorkflowStep> transition(Connection connection, WorkflowTransition transition) {
        WorkflowCommand tcommand = transition.getCommand();
        // 验证步骤是否更改
        if (!StringUtils.isEmpty(transition.getValidateCode())) {
            String validateCode = getValidateCode(tcommand.getStepId());
            if (!validateCode.equals(transition.getValidateCode())) {
                throw new WorkflowException("流程状态已经发生了改变，请重新流转!");
            }
        }
        // 获取流程步骤
        WorkflowStep current = loadWorkflowStep(connection, tcommand.getStepId());
        transition.setCurrent(current);

        // 如果该步骤不能被流转，需要流程相关的任务办理完才能办理，那么就需要验证是否存在相关的链接任务
        if (current.getDefinition().isLimitTransition()) {
            // 根据步骤id和任务的类查询其相关的任务
            if (WorkflowFactory.isExistRelateWorkflow(connection, current.getStepId())) {
                throw new WorkflowException("尚有关联的任务未办理完,不能流转!");
            }
        }
        // 验证流转的数据是否合法
        WorkflowConsole.getInstance().checkTransitionCommand(tcommand, WorkflowCommandType.TRANSITION);
        // 流转完成之后的下一个步骤
        List<WorkflowStep> steps = null;

        // The reference path (copy, helper or sub-flow) returns null steps and skips the
        // main-workflow callback.
        if (WorkflowFactory.getWorkflowReference().isNeedStartWorkflowReference(connection, transition.getCurrent())) { // 需要抄送或者辅办或者普通的子流程
            startWorkflowRefrence(connection, transition);
        } else {
            WorkflowTransPersInfo wtpInfo = this.autoCalculateProcessers(transition);
            steps = saveTransition(connection, tcommand, wtpInfo);
            // 存在进行中的主流程时，回调主流程所在步骤
            if (this.getWorkflowInfo().isExistsUnderwayParent()) {
                WorkflowFactory.getWorkflowReference().callBackMainWorkflow(this, transition.getCurrent());
            }
        }
        return steps;
    }

    @Override
    public List<WorkflowStep> transition(WorkflowTransition transition) {
        return transition(null, transition);
    }

    /**
     * Function: 当流程中有抄送，辅办和子流程时，进行预流转，无法用常规的一步流转进行处理
     *
     * @param transition WorkflowTransition
     * @throws PlatformException
     */
    protected void startWorkflowRefrence(WorkflowTransition transition) throws PlatformException {
        startWorkflowRefrence(null, transition);
    }

    public List<WorkflowStep> saveTransition(WorkflowCommand command, WorkflowTransPersInfo wtpInfo) {
        return saveTransition(null, command, wtpInfo);
    }

}
