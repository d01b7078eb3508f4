/*
 * Implements user-defined routing, in which a step may send work to any step of the definition,
 * including an earlier one. Starting requires the definition to allow user definition. The
 * workflow is then started, its steps are loaded, and the first step is sent to the chosen step.
 * sendToNextStep creates one step per processer, skipping those already underway as master. It
 * then finishes the current step and saves the transition and the new workflow status through the
 * workflow manager. The pre-transition methods load the current step, wrap it in a
 * WorkflowTransition and fill it with at most one candidate next step.
 */
package com.fenrito.platform.workflow.engine;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.workflow.definition.FeedbackType;
import com.fenrito.platform.workflow.definition.IWorkflowManager;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowProcesser;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepPreTransition;
import com.fenrito.platform.workflow.definition.WorkflowStepState;
import com.fenrito.platform.workflow.definition.WorkflowTransition;
import com.fenrito.platform.workflow.exception.WorkflowException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 处理自定义流程
 */
public abstract class AbstractUserDefinedWorkflow extends AbstractWorkflow {

	/**
	 * Each non-empty user id becomes a processer of type MULTI_MASTER; null or empty ids are
	 * dropped. A null or empty array yields an empty list, so sendToNextStep falls back to the
	 * step's default processers.
	 */
	@Override
    public void startAndSend(Connection connection,String starter,String stepDefId,String... processors) {
        if (!this.getWorkflowDefinition().canUserDefine()){
            throw new WorkflowException("流程定义中配置了允许自定义流转的流程才能调用该方法开启流程!");
        }
        List<WorkflowProcesser> list = new ArrayList();
        if(processors != null && processors.length > 0){
            for(String processor:processors){
                if(!StringUtils.isEmpty(processor)){
                    WorkflowProcesser workflowProcesser = new WorkflowProcesser();
                    workflowProcesser.setUserId(processor);
                    workflowProcesser.setType(ProcessType.MULTI_MASTER);
                    //此处是控制即便在启动的时候传入多个人，该节点仍是主办节点，即本节点需要编排结束方可进入下一节点
                    list.add(workflowProcesser);
                }
            }
        }
        startAndSend(connection,starter,stepDefId,list);
    }

    /**
     * The definition check is repeated here because this overload can also be called directly.
     * loadStepInfo runs after start and before firstStep is read as the current step. With an
     * empty stepDefId the workflow is only started and no step is sent.
     */
    @Override
    public void startAndSend(Connection connection,String starter,String stepDefId,List<WorkflowProcesser> processors) {
        if (!this.getWorkflowDefinition().canUserDefine()){
            throw new WorkflowException("流程定义中配置了允许自定义流转的流程才能调用该方法开启流程!");
        }
        this.start(connection,starter);
        this.loadStepInfo(connection);
        if (!StringUtils.isEmpty(stepDefId)) {
            this.sendToNextStep(connection,this.firstStep, stepDefId,processors);
        }
    }

    @Override
    public void sendToNextStep(Connection connection,WorkflowStep current,String stepDefId,List<WorkflowProcesser> processors) {
        try {
            List<WorkflowStep> nextSteps = new ArrayList<WorkflowStep>();
            if (StringUtils.isEmpty(stepDefId)){
                throw new WorkflowException("请选择具体步骤!");
            }
            if (current == null ||!current.isCurrentStep()) {
                throw new WorkflowException("流转失败,无法获取启动步骤!");
            }

            String currentId = current.getStepId();
            IWorkflowStepDefinition stepDef = getWorkflowDefinition().findStepDefinition(stepDefId);
            // 没有指定处理人，则查找默认处理人
            if (processors == null || processors.size() == 0) {
                // Defaults are looked up from the target definition, the share id from
                // ActionHelper and the current step.
                processors = findDefaultProcessers(stepDef, ActionHelper.getShareId(),current);
            }
            // The default lookup can also return nothing, so the processer list is checked a
            // second time.
            if (processors == null || processors.size() == 0) {
                throw new WorkflowException("没有为步骤[" + stepDefId + "]设置处理人!");
            }
            // 设置各个处理人的流转信息
            for (WorkflowProcesser processor : processors) {
                WorkflowStep step = fillWorkflowStep(stepDef, getWorkflowInfo().getWorkflowId(), processor, getWorkflowInfo().getStarter());
                step.setFeedbackType(FeedbackType.MakeUnderway());
                // A processer whose step already counts as existing (see isExistStep) gets no new
                // step. All other new steps are saved together by the single saveTransition call
                // below.
                if (!this.isExistStep(connection,step, currentId)) {
                    nextSteps.add(step);
                }
            }

            loadStepInfo(connection);
            current.setXgr(ActionHelper.getShareName());
            current.setXgsj(new Date());
            current.setEnd(new Date());      
            current.setState(WorkflowStepState.Finished);
            IWorkflowManager flowManager = WorkflowFactory.getWorkflowManager();
            flowManager.saveTransition(connection,current, nextSteps);
            flowManager.updateWorkflowStatus(connection,getWorkflowInfo().getWorkflowId(),stepDef.getStatusCode(),getWorkflowInfo().getStarter());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }

    }

    /**
     * 检测流程中的步骤是否已经存在,因为用户自定义流转,支持往回流，也就是较后的步骤可能到较不前步骤
     * @param connection
     * @param step
     * @param currentId
     * @return
     * @see com.fenrito.platform.workflow.engine.AbstractWorkflow#isExistStep(java.sql.Connection, com.fenrito.platform.workflow.definition.WorkflowStep, java.lang.String)
     */
    @Override
    protected boolean isExistStep(Connection connection,WorkflowStep step, String currentId) {
        // Looks up the underway step of the same workflow, step definition and processer. It
        // counts as existing only if both it and the new step are masters and it is not the step
        // being finished. Example: current step A sends to definition X, where processer P already
        // has a master step B underway, so no step is added for P. A non-master target, or B equal
        // to A, still gets a new step.
        WorkflowStep stepTemp = WorkflowFactory.getWorkflowManager().loadUnderwayStep(connection,step.getWorkflowId(), step.getStepDefId(), step.getProcesser());
        return stepTemp != null && stepTemp.isCurrentStep()
               && stepTemp.getState() == WorkflowStepState.Underway
               // 两个步骤均为主办时才视为已存在
               && stepTemp.getProcessType().isMaster()  //步骤在流转之前就是主办
               && step.getProcessType().isMaster()      //要流转的步骤是主办
               && !stepTemp.getStepId().equals(currentId);
    }

    /**
     * 用户自定义流转
     * 
     * @param cn
     * @param transition
     * @return
     * @see com.fenrito.platform.workflow.engine.AbstractWorkflow#transition(java.sql.Connection, com.fenrito.platform.workflow.definition.WorkflowTransition)
     */
    @Override
    public List<WorkflowStep> transition(Connection cn,WorkflowTransition transition) {
        return super.transition(cn,transition);
    }

    /**
     * 用户自定义流转的预处理
     * 
     * @param cn
     * @param command
     * @return
     */
    @Override
    public WorkflowTransition beforeUserDefinedTransition(Connection cn,WorkflowCommand command) {
        WorkflowTransition transition = null;
        // 加载当前步骤信息
        WorkflowStep current = loadWorkflowStep(null, command.getStepId());
        if (!current.isCurrentStep()) {
            throw new WorkflowException("无法进行流转预处理，只有当前正在办理的步骤才能进行流转，步骤[" + command.getStepId() + "]已经办理结束!");
        }
        // The definition and workflow id are set on the step so that WorkflowTransition's can*
        // queries and the candidate calculation can use them.
        current.setDefinition(this.getWorkflowDefinition().findStepDefinition(current.getStepDefId()));
        current.setWorkflowId(command.getWorkflowId());

        transition = new WorkflowTransition(this, current);
        transition.setCommand(command);
        transition.setValidateCode(getValidateCode(current.getStepId()));
        transition.setUserdefine(command.isUserdefine());
        transition = calculateBeforeUserDefined(cn,transition);

        return transition;
    }

    /**
     * 计算用户自定义流转可选的下一步骤
     * 
     * @param cn
     * @param transition
     * @return
     */
    @Override
    protected WorkflowTransition calculateBeforeUserDefined(Connection cn,WorkflowTransition transition) {
        // The candidate is chosen in one of two ways, depending on whether the command carries a
        // childId attribute.
        List<WorkflowStepPreTransition> transSteps = new ArrayList<WorkflowStepPreTransition>();
        WorkflowCommand command = transition.getCommand();
        this.loadStepInfo(cn);
        if (StringUtils.isEmpty(command.getAttribute("childId"))) { // 如果没有传入类型，则直接由子节点生成
            List<IWorkflowStepDefinition> childrens = transition.getCurrentDefinition().getChildrens();
            // 当配置的子结点列表 为空的时候，即表示有可能是配置了多步骤，这个时候并不是说当前结点配置的子结点，而是整个流程都应该满足流转
            if(childrens == null || childrens.size() == 0 || (childrens.size() == 1 && childrens.get(0).isLastStep())){
                    childrens = this.getWorkflowDefinition().getSteps();
            }
            // The last step and the current step's own definition are skipped, and the loop stops
            // at the first remaining definition, so at most one candidate is added. For example,
            // steps [A (current), B, C, last] yield only B.
            for (IWorkflowStepDefinition stepDef : childrens) {
                if(stepDef.isLastStep()||stepDef.getStepId().equals(transition.getCurrentDefinition().getStepId())){
                    continue;
                }
            	WorkflowStepPreTransition preTransition = new WorkflowStepPreTransition(stepDef);
            	// A join point is requested only when the current step is a master step.
            	if(transition.getCurrent().getProcessType().isMaster())
            	preTransition.setGenerateJoinPoint(true);
            	preTransition.setWorkflow(this);
            	preTransition.setWorkflowStep(transition.getCurrent());
                transSteps.add(preTransition);
                break;
            }

        }else {
            // An explicit childId must name a step other than the last step and other than the
            // current step; otherwise a WorkflowException is thrown.
            String stepId = command.getAttribute("childId");
            IWorkflowStepDefinition stepDef = this.getWorkflowDefinition().findStepDefinition(stepId);
            if(stepDef.isLastStep()){
                throw new WorkflowException("不能流转到结束结点!");
            }
            if(stepId.equals(transition.getCurrentDefinition().getStepId())){
                throw new WorkflowException("不能流转到当前结点!");
            }
        	WorkflowStepPreTransition preTransition = new WorkflowStepPreTransition(stepDef);
        	if(transition.getCurrent().getProcessType().isMaster())
        	preTransition.setGenerateJoinPoint(true);
        	preTransition.setWorkflow(this);
        	preTransition.setWorkflowStep(transition.getCurrent());
            
            transSteps.add(preTransition);
            // This branch returns early with its single candidate as the children, replacing any
            // earlier list.
            transition.setChildrens(transSteps);
            return transition;
        }
        transition.setChildrens(transSteps);
        return transition;
    }

}
