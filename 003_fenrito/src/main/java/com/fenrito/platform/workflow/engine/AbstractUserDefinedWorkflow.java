/*
 * Adds user-defined routing to AbstractWorkflow: a caller may start a flow and send it straight to
 * a chosen step, or compute a pre-transition to one target. startAndSend checks that the
 * definition allows user-defined routing, starts the flow and loads step info; given a step
 * definition id, it then calls sendToNextStep from firstStep. sendToNextStep creates one step per
 * processer, closes the current step, and saves the transition and new status through the
 * IWorkflowManager from WorkflowFactory. beforeUserDefinedTransition builds a WorkflowTransition
 * for the current step, and calculateBeforeUserDefined fills its childrens with at most one
 * WorkflowStepPreTransition.
 */
package com.fenrito.platform.workflow.engine;

import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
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
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.exception.WorkflowException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class AbstractUserDefinedWorkflow extends AbstractWorkflow {

	private static final long serialVersionUID = -1780921594748858482L;
	
	/**
	 * 开始流程并自定义流转到指定步骤
	 * 
	 * @param connection
	 *            连接
	 * @param stepDefId
	 *            步骤定义id
	 * @param processers
	 *            处理人
	 */
	public void startAndSend(Connection connection, String starter,
			String stepDefId, String... processers) {
		if (!this.getWorkflowDefinition().canUserDefine()) {
			throw new WorkflowException("流程定义中配置了允许自定义流转的流程才能调用该方法开启流程!");
		}
		List<WorkflowProcesser> list = new ArrayList<WorkflowProcesser>();
		// Ids that StringUtils.isEmpty reports empty are dropped, and each remaining id becomes a
		// MULTI_MASTER processer; for example, u1 and an empty string give a one-element list. An
		// empty list is later replaced by default processers if sendToNextStep is reached.
		if (processers != null && processers.length > 0) {
			for (String processer : processers) {
				if (!StringUtils.isEmpty(processer)) {
					WorkflowProcesser workflowProcesser = new WorkflowProcesser();
					workflowProcesser.setUserId(processer);
					workflowProcesser.setType(ProcessType.MULTI_MASTER);
					list.add(workflowProcesser);
				}
			}
		}
		startAndSend(connection, starter, stepDefId, list);
	}

	/**
	 * 开始流程并自定义流转到指定步骤
	 * 
	 * @param connection
	 *            连接
	 * @param stepDefId
	 *            步骤定义id
	 * @param processers
	 *            处理人
	 */
	public void startAndSend(Connection connection, String starter,
			String stepDefId, List<WorkflowProcesser> processers) {
		if (!this.getWorkflowDefinition().canUserDefine()) {
			throw new WorkflowException("流程定义中配置了允许自定义流转的流程才能调用该方法开启流程!");
		}
		start(connection, starter);
		loadStepInfo(connection);
		// An empty stepDefId only starts the flow and leaves it at its first step.
		if (!StringUtils.isEmpty(stepDefId)) {
			// 当前是第一步为开始节点，流转到下一节点
			sendToNextStep(connection, firstStep, stepDefId, processers);
		}
	}

	/**
	 * 自定义流转到指定步骤，如未配置处理人，系统根据流程的配置获取默认处理人
	 * 
	 * @param connection
	 *            连接
	 * @param current
	 *            当前步骤
	 * @param stepDefId
	 *            下一步步骤定义id
	 * @param processers
	 *            处理人
	 */
	public void sendToNextStep(Connection connection, WorkflowStep current,
			String stepDefId, List<WorkflowProcesser> processers) {
		try {
			List<WorkflowStep> nextSteps = new ArrayList<WorkflowStep>();
			// Every failure below, including this one, is caught at the end and rethrown as a
			// RuntimeException that carries only the message.
			if (StringUtils.isEmpty(stepDefId)) {
				throw new WorkflowException("请选择具体步骤!");
			}
			if (current != null && current.isCurrentStep()) {
				String currentId = current.getStepId();
				IWorkflowStepDefinition stepDef = getWorkflowDefinition()
						.findStepDefinition(stepDefId);
				// Default processers come from findDefaultProcessers, using the step definition,
				// the share id from ActionHelper and the current step; if the list is still empty,
				// the call fails.
				if (CollectionUtils.isEmpty(processers)) {
					processers = findDefaultProcessers(stepDef,
							ActionHelper.getShareId(), current);
				}

				if (CollectionUtils.isEmpty(processers)) {
					throw new WorkflowException("没有为步骤[" + stepDefId + "]设置处理人!");
				}
				for (WorkflowProcesser processer : processers) {
					WorkflowStep step = fillWorkflowStep(stepDef, this
							.getWorkflowInfo().getWorkflowId(), processer, this
							.getWorkflowInfo().getStarter());
					step
							.setFeedbackType(FeedbackType
									.MakeUnderway());
					// 案件流转到主办时，判断是否真的存在，如果存在则抛弃步骤
					if (!isExistStep(connection, step, currentId)) {
						nextSteps.add(step);
					}
				}
				loadStepInfo(connection);
				// The current step is closed only after the new steps are built. It records the
				// share name and the current time, is set to Finished, and is then passed with
				// nextSteps to saveTransition.
				current.setXgr(ActionHelper.getShareName());
				current.setXgsj(new Date());
				current.setEnd(new Date());
				current.setState(WorkflowStepState.Finished);
				IWorkflowManager flowManager = WorkflowFactory
						.getWorkflowManager();
				// 保存上一步骤和当前步骤信息
				flowManager.saveTransition(connection, current, nextSteps);
				// The workflow status becomes the status code of the target step definition.
				flowManager.updateWorkflowStatus(connection, this
						.getWorkflowInfo().getWorkflowId(), stepDef
						.getStatusCode(), this.getWorkflowInfo().getStarter());
			} else {
				throw new WorkflowException("流转失败,无法获取启动步骤!");
			}
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
			throw new RuntimeException(e.getMessage());
		}
	}

	///////////////////////////////////// 以上方法只能由用户自定义调用//////////////////////////////////////

	/**
	 * 获取是否存在具体步骤
	 * 
	 * @param connection
	 * @param step
	 * @param currentId
	 * @return
	 */
	protected boolean isExistStep(Connection connection, WorkflowStep step,
			String currentId) {
		WorkflowStep stepTemp = WorkflowFactory.getWorkflowManager()
				.loadUnderwayStep(connection, step.getWorkflowId(),
						step.getStepDefId(), step.getProcesser());
		// A step counts as existing only when all of these hold: the loaded step is current and
		// Underway, both it and the new step are master, and it is not the step being finished. A
		// non-master processer therefore always gets a new step.
		return stepTemp != null
				&& stepTemp.isCurrentStep()
				&& (stepTemp.getState() == WorkflowStepState.Underway)
				&& stepTemp.getProcessType().isMaster()
				&& step.getProcessType().isMaster()
				&& !stepTemp.getStepId().equals(currentId);
	}

	/**
	 * 流转到下一步骤
	 * @param connection
	 * @param transition
	 * @return
	 */
	@Override
	public List<WorkflowStep> transition(Connection connection,
			WorkflowTransition transition) {
		return super.transition(connection, transition);
	}

	/**
	 * 自定义流转赋值给transition到外部扩充
	 * 
	 * @param connection
	 *            连接
	 * @param command
	 * @return
	 */
	public WorkflowTransition beforeUserDefinedTransition(
			Connection connection, WorkflowCommand command) {
		// The step is loaded by command.getStepId() and must still be the current step; otherwise
		// the transition cannot be prepared.
		WorkflowStep current = loadWorkflowStep(null, command.getStepId());
		if (!current.isCurrentStep()) {
			throw new WorkflowException("无法进行流转预处理，只有当前正在办理的步骤才能进行流转，步骤["
					+ command.getStepId() + "]已经办理结束!");
		}
		current.setDefinition(this.getWorkflowDefinition().findStepDefinition(
				current.getStepDefId()));
		current.setWorkflowId(command.getWorkflowId());
		WorkflowTransition transition = null;
		transition = new WorkflowTransition(this, current);
		transition.setCommand(command);
		// The transition carries the command, the validate code of the current step and the
		// command's userdefine flag before calculateBeforeUserDefined adds the target step.
		transition.setValidateCode(getValidateCode(current.getStepId()));
		transition.setUserdefine(command.isUserdefine());
		transition = calculateBeforeUserDefined(connection, transition);
		return transition;
	}

	/**
	 * 计算定制流转
	 * 
	 * @param connection
	 * @param transition
	 * @return
	 */
	protected WorkflowTransition calculateBeforeUserDefined(
			Connection connection, WorkflowTransition transition) {

		List<WorkflowStepPreTransition> transSteps = new ArrayList<WorkflowStepPreTransition>();

		WorkflowCommand command = transition.getCommand();
		loadStepInfo(connection);
		// Without a childId attribute the target is picked automatically; otherwise the named step
		// is used.
		if (StringUtils.isEmpty(command.getAttribute("childId"))) {
			List<IWorkflowStepDefinition> childrens = transition
					.getCurrentDefinition().getChildrens();
			// When the current step has no children, or only the end step, all steps of the
			// definition are searched instead. For example, children [end] and steps [start, A, B,
			// end] with current step start yield A.
			if (CollectionUtils.isEmpty(childrens)
					|| (childrens.size() == 1 && childrens.get(0)
							.isLastStep())) {
				childrens = this.getWorkflowDefinition().getSteps();
			}
			// 只取第一个可流转的步骤
			for (IWorkflowStepDefinition stepDef : childrens) {
				if (!stepDef.isLastStep()
						&& !stepDef.getStepId().equals(
								transition.getCurrentDefinition().getStepId())) {
					WorkflowStepPreTransition preTransition = new WorkflowStepPreTransition(
							stepDef);
					// A master current step asks the pre-transition to generate a join point.
					if (transition.getCurrent().getProcessType().isMaster()) {
						preTransition.setGenerateJoinPoint(true);
					}
					preTransition.setWorkflow(this);
					preTransition.setWorkflowStep(transition.getCurrent());

					transSteps.add(preTransition);
					break;
				}
			}
		} else {
			String stepId = command
					.getAttribute("childId");
			IWorkflowStepDefinition stepDef = this.getWorkflowDefinition()
					.findStepDefinition(stepId);
			// An explicit childId must name neither the last step nor the current step.
			if (stepDef.isLastStep()) {
				throw new WorkflowException("不能流转到结束结点!");
			} else if (stepId.equals(transition.getCurrentDefinition()
					.getStepId())) {
				throw new WorkflowException("不能流转到当前结点!");
			}
			WorkflowStepPreTransition preTransition = new WorkflowStepPreTransition(
					stepDef);
			if (transition.getCurrent().getProcessType().isMaster()) {
				preTransition.setGenerateJoinPoint(true);
			}
			preTransition.setWorkflow(this);
			preTransition.setWorkflowStep(transition.getCurrent());
			transSteps.add(preTransition);
		}
		transition.setChildrens(transSteps);
		return transition;

	}

}
