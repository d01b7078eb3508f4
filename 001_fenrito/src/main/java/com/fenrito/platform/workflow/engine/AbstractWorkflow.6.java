package com.fenrito.platform.workflow.engine;

import com.fenrito.platform.script.ScriptEngineBuilder;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.definition.FeedbackType;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowDispatch;
import com.fenrito.platform.workflow.definition.IWorkflowHandlerAdapter;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.MultiProcessType;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowBusinessDispatch;
import com.fenrito.platform.workflow.definition.WorkflowCheckResult;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.workflow.definition.WorkflowInfo;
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
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.script.ScriptEngine;

public abstract class AbstractWorkflow extends WorkflowListenerAdapter implements IWorkflow {
	/**
	 * 数据库处理类
	 */
	protected final JdbcDAO dao = new JdbcDAO(WorkflowFactory.getDataSource());
	/**
	 * 工作流程信息
	 */
	protected WorkflowInfo workflowInfo;
	/**
	 * 所有步骤列表
	 */
	protected List<WorkflowStep> steps = new ArrayList<WorkflowStep>();
	/**
	 * 业务发文信息
	 */
	protected WorkflowBusinessDispatch dispatch = new WorkflowBusinessDispatch();
	/**
	 * 启动子流程
	 * 
	 * @param flag
	 *            为false时当前步骤进入等待，为true时按子流程启动配置处理父流程
	 */
	private void startSonWorkflowsByFlag(WorkflowStep step, List<IWorkflow> workflows, boolean flag) {
		// Whether the step starts son workflows is decided before the finished check and before
		// any connection is taken.
		boolean isFirstflag = WorkflowFactory.getWorkflowReference().isNeedStartWorkflowReference(null, step);
		// A finished workflow starts no son workflows and leaves the step as it is.
		if (getWorkflowInfo().getWorkflowState() == WorkflowState.Finished) {
			return;
		}
		Connection connection = dao.getConnection();
		try {
			// Starting son workflows and updating the parent step commit together, so a failure in
			// either rolls back both.
			connection.setAutoCommit(false);
			if (!BeanUtils.emptyCollection(workflows)) {
				WorkflowFactory.getWorkflowReference().startReferenceWorkflows(connection, step, workflows);
			}
			if (isFirstflag) {
				if (!flag) {
					step.setFeedbackType(FeedbackType.MakeWait());
					WorkflowFactory.getWorkflowManager().processStep(connection, step);
				} else {
					WorkflowReferenceDefinition references = step.getDefinition().getWorkflowReferenceDefinition();
					WorkflowCommand command = new WorkflowCommand();
					command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
					command.setWorkflowId(step.getWorkflowId());
					command.setWorkflowDefineId(this.getWorkflowDefinition().getFlowType());
					command.setStepId(step.getStepId());
					command.setStepDefineId(step.getStepDefId());
					command.setProcesser(step.getProcesser());
					command.setProcessType(step.getProcessType());

					WorkflowTransition transition = this.beforeTransition(connection, command);
					WorkflowCommand tcommand = this.buildTransitionCommand(command, transition.getCurrent());
					transition.setCommand(tcommand);
					// With NONE_DONE the parent step is left as it is after the son workflows
					// start.
					if (WorkflowReferenceStatus.NONE_DONE != references.getStartStatus()) {
						if (WorkflowReferenceStatus.WAIT == references.getStartStatus()) {
							step.setFeedbackType(FeedbackType.MakeWait());
							WorkflowFactory.getWorkflowManager().processStep(connection, step);
						} else if (WorkflowReferenceStatus.TRANSITION == references.getStartStatus()) {
							autoTransition(connection, transition.getCommand());
						} else if (WorkflowReferenceStatus.FINISH == references.getStartStatus()
								&& transition.getCurrentDefinition().canFinish()) {
							this.finish(connection, transition.getCommand());
						} else {
							throw new PlatformException("子流程启动后父流程进行的操作未指定！");
						}
					}
				}
			}
			connection.commit();
		} catch (Exception e) {
			e.printStackTrace();
			JdbcDAO.rollback(connection);
			throw new PlatformException("启动子流程出错！", e);
		} finally {
			CloseUtils.close(connection);
		}
	}

	@Override
	public List<IWorkflow> getSonWorflows(Connection connection, String stepdefinitionId) {
		return WorkflowFactory.getWorkflowManager().getSonWorkflows(connection, this.workflowInfo.getWorkflowId(),
				stepdefinitionId);
	}

	@Override
	public IWorkflow getParentWorkflow() {
		return WorkflowFactory.getWorkflowManager().getParentWorkflow(this.workflowInfo.getWorkflowId());
	}

	@Override
	public void updateCurrentWorkflowStepProcesser(String stepId, String processer) {
		// Both the step id and the processer must be non-empty before the update is passed on.
		if (StringUtils.isEmpty(stepId) || StringUtils.isEmpty(processer)) {
			throw new PlatformException("数据不完整,处理人或者步骤编号为空！");
		}
		WorkflowFactory.getWorkflowManager().updateCurrentWorkflowStepProcesser(stepId, processer);
	}

	@Override
	public void updateWorkflowStepsProcesser(String stepDefinitionId, String processer) {
		if (StringUtils.isEmpty(stepDefinitionId) || StringUtils.isEmpty(processer)) {
			throw new PlatformException("数据不完整,处理人或者步骤定义编号为空！");
		}
		WorkflowFactory.getWorkflowManager().updateWorkflowStepsProcesser(stepDefinitionId, processer);
	}

	/**
	 * 回写业务标识，默认不做处理
	 */
	@Override
	public void writeBussinessId(Connection conn) {
	}

	@Override
	public ScriptEngine getScriptEngine() {
		ScriptEngine engine = ScriptEngineBuilder.getInstance().getScriptEngine("workflow");
		if (engine != null) {
			// Scripts see these four names; the step-level overload adds "step" and
			// "stepDefinition" to the same engine.
			engine.put("workflow", this);
			engine.put("business", this.getBusiness());
			engine.put("workflowInfo", this.workflowInfo);
			engine.put("workflowDefinition", this.getWorkflowDefinition());
		}
		return engine;
	}

	@Override
	public ScriptEngine getScriptEngine(WorkflowStep step) {
		ScriptEngine engine = this.getScriptEngine();
		// With a null step only the workflow-level variables are set.
		if (engine != null && step != null) {
			engine.put("step", step);
			engine.put("stepDefinition", step.getDefinition());
		}
		return engine;
	}

	@Override
	public String startDispatchWorkflow() {
		try {
			WorkflowBusinessDispatch bisDispatch = this.getWorkflowBusinessDispatch();
			// The dispatch data must pass its own validity check before the configured
			// implementation is loaded.
			if (bisDispatch == null) {
				throw new PlatformException("无法使用空的WorkflowBusinessDispatch对象进行发文操作！");
			}
			WorkflowCheckResult result = bisDispatch.checkValid();
			if (!result.isValid()) {
				throw new PlatformException(result.getDescription());
			}
			String workflowDispatchClass = Configuration.getProperty("platform.workflow.dispatch.implclass", null);
			// The dispatch implementation class name has no default and must be configured.
			if (StringUtils.isEmpty(workflowDispatchClass)) {
				throw new PlatformException("尚未配置发文调用接口实现类,请配置[platform.workflow.dispatch.implclass]参数!");
			}
			IWorkflowDispatch dispatch = (IWorkflowDispatch) BeanUtils.loadIntstanceByClass(workflowDispatchClass);
			return dispatch.dispatch(bisDispatch, this);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("发文流程出错", e);
		}

	}

	@Override
	public WorkflowBusinessDispatch getWorkflowBusinessDispatch() {
		return this.dispatch;
	}

	@Override
	public boolean canRevoke(WorkflowStep revokeStep) {
		// Revoke needs a step that has already been handled, whose definition allows revoke and
		// which has children; any master child that is no longer current blocks it, and non-master
		// children are ignored.
		if (revokeStep != null && !revokeStep.isCurrentStep() && revokeStep.getDefinition() != null
				&& revokeStep.getDefinition().canRevoke() && !BeanUtils.emptyCollection(revokeStep.getChildrens())) {
			for (WorkflowStep step : revokeStep.getChildrens()) {
				if (step.getProcessType().isMaster() && !step.isCurrentStep()) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void revoke(WorkflowCommand command) {
		TransactionManager transactionManager = TransactionManager.getInstance();
		try {
			transactionManager.open();
			loadStepInfo(transactionManager.getConnection());
			WorkflowStep revokeStep = findStep(command.getStepId());
			if (!canRevoke(revokeStep)) {
				throw new PlatformException("当前流程不能进行回退操作!");
			}
			List<WorkflowStep> steps = new ArrayList<WorkflowStep>();
			for (WorkflowStep step : revokeStep.getChildrens()) {

				// A limit-revoke child with an open related workflow blocks revoke whether or not
				// it is a master child.
				if (step.getDefinition().isLimitRevoke()
						&& WorkflowFactory.isExistRelateWorkflow(transactionManager.getConnection(), step.getStepId())) {
					throw new PlatformException("尚有关联的任务未办理完，不允许撤回!");
				}
				// Only master children still being handled are closed by the revoke.
				if (step.getProcessType().isMaster() && step.isCurrentStep()) {
					steps.add(step);
				}
			}
			WorkflowStep sendbackItem = fillWorkflowStep(
					getWorkflowDefinition().findStepDefinition(command.getStepDefineId()), command.getWorkflowId(),
					new WorkflowProcesser(command.getProcesser(), command.getProcessType()), command.getProcesser());
			// The send-back step keeps the time limit of the step being revoked.
			sendbackItem.setTimeLimit(revokeStep.getTimeLimit());
			List<WorkflowStep> sendBackSteps = new ArrayList<WorkflowStep>();
			sendBackSteps.add(sendbackItem);
			// The %1$s placeholder receives the revoking user's name.
			String revokemessage = Configuration.getProperty("workflow.revoke.message", "被%1$s撤回");
			IUser user = JDBCUsersCache.getInstance().getUser(command.getProcesser());
			// An unknown revoking user aborts the revoke and rolls back everything done so far.
			if (user == null) {
				throw new PlatformException("[" + command.getProcesser() + "]用户不存在");
			}
			// One version number, "V" plus 14 digits of year, month, day, hour, minute and second,
			// is shared by every step closed in this revoke.
			String versionNumber = "V"+DateUtils.stringFormat(new Date(),"%1$tY%1$tm%1$td%1$tH%1$tM%1$tS");
			for (int i = 0; i < steps.size(); i++) {
				steps.get(i).setState(WorkflowStepState.Finished);
				steps.get(i).setFeedbackType(FeedbackType.MakeRevoke());
				if (!StringUtils.isEmpty(command.getOpinion())) {
					steps.get(i).setDescription(command.getOpinion() + "(" + String.format(revokemessage, user.getUserName()) + ")");
				} else {
					steps.get(i).setDescription(String.format(revokemessage, user.getUserName()));
				}
				steps.get(i).setVersionNumber(versionNumber);
				// Only the last closed step saves the transition to the send-back step, so that
				// step is created once; earlier steps are just processed.
				if (i == steps.size() - 1) {
					WorkflowFactory.getWorkflowManager().saveTransition(transactionManager.getConnection(), steps.get(i),
							sendBackSteps);
				} else {
					WorkflowFactory.getWorkflowManager().processStep(transactionManager.getConnection(), steps.get(i));
				}
			}
			WorkflowTransPersInfo workflowTransPersInfo = new WorkflowTransPersInfo();
			workflowTransPersInfo.setCurrent(sendbackItem);
			workflowTransPersInfo.setNexts(steps);
			IWorkflowHandlerAdapter workflowHander = new WorkflowHandlerAdapter();
			workflowHander.revokeProcessor(transactionManager.getConnection(), this, command, workflowTransPersInfo);
			// The workflow status is taken from the send-back step's definition; the list holds
			// only that one step.
			WorkflowFactory.getWorkflowManager().updateWorkflowStatus(transactionManager.getConnection(),
					command.getWorkflowId(),
					getWorkflowDefinition().findStepDefinition(sendBackSteps.get(sendBackSteps.size() - 1).getStepDefId())
							.getStatusCode(),
					command.getProcesser());
			// Closing steps, saving the transition, the revoke handler and the status update
			// commit or roll back together.
			transactionManager.commit();
		} catch (Exception e) {
			e.printStackTrace();
			transactionManager.rollBack();
			throw new PlatformException("流程进行撤回出错", e);
		} finally {
			transactionManager.close();
		}
	}

	@Override
	public void singleFinish(WorkflowCommand command) {
		// A null connection makes the method open, commit and close its own connection.
		singleFinish(null, command);
	}

	@Override
	public void singleFinish(Connection connection, WorkflowCommand command) {
		// 按流程编号同步
		synchronized (command.getWorkflowId()) {
			boolean canfinish = false;
			// When the caller passes a connection, the caller owns commit, rollback and close;
			// this method only does them for a connection it opened itself.
			boolean hasConnection = connection != null;
			try {
				if (!hasConnection) {
					connection = dao.getConnection(WorkflowFactory.getDataSource());
					connection.setAutoCommit(false);
				}
				this.loadStepInfo(connection);
				List<WorkflowStep> underwaySteps = getCurrentWorkflowSteps();
				WorkflowStep finishStep = findStep(command.getStepId());
				// For a MULTI_MASTER step in SINGLE_PROCESS mode, the whole group counts as one
				// step when every underway step belongs to it.
				boolean isExistOne = underwaySteps.size() == 1;
				List<WorkflowStep> mutiSteps = null;
				if (finishStep.getProcessType() == ProcessType.MULTI_MASTER && finishStep.getDefinition().getProcDefinition()
						.getMultiType() == MultiProcessType.SINGLE_PROCESS) {
					mutiSteps = findMutiMasterWorkflowSteps(finishStep);
					if (underwaySteps.size() == mutiSteps.size()) {
						isExistOne = true;
					}
				}
				// The workflow ends on this path only when this step (or its multi-master group)
				// is the last one underway and its definition cannot finish the workflow by the
				// regular finish.
				boolean isLastOne = isExistOne && !finishStep.getDefinition().canFinish();
				// Only the last underway master step whose definition can finish skips the
				// per-step close here and is handed to the full finish below instead.
				if (!isExistOne || !finishStep.getDefinition().canFinish() || !finishStep.getProcessType().isMaster()) {
					finishStep.setDescription(command.getOpinion());
					finishStep.setFeedbackType(FeedbackType.MakeFinish());
					WorkflowFactory.getWorkflowManager().processStep(connection, finishStep);
					if (!BeanUtils.emptyCollection(mutiSteps)) {
						// The other members of the multi-master group are closed together with
						// this one and get no opinion text.
						for (WorkflowStep tempStep : mutiSteps) {
							if (!tempStep.getStepId().equals(finishStep.getStepId())) {
								tempStep.setFeedbackType(FeedbackType.MakeFinish());
								WorkflowFactory.getWorkflowManager().processStep(connection, tempStep);
							}
						}
					}
					if (isLastOne) {
						workflowInfo.setFinisher(command.getProcesser());
						workflowInfo.setFinishDate(finishStep.getXgsj());
						workflowInfo.setWorkflowState(WorkflowState.Finished);
						workflowInfo.setState(WorkflowState.getFinishedCode());
						WorkflowFactory.getWorkflowManager().finishWorkflow(connection, this);
						IWorkflowHandlerAdapter workflowHander = new WorkflowHandlerAdapter();
						workflowHander.finishProcessor(connection, this, finishStep);
					}
				} else {
					// The full finish runs after this transaction is committed and closed, so it
					// works on its own connection, still inside the lock.
					canfinish = true;
				}
				if (isLastOne) {
					// The parent workflow is called back only when this call ended the workflow.
					WorkflowFactory.getWorkflowReference().callBackMainWorkflow(connection, this, finishStep);
				}
				copyReader(connection, command);
				if (!hasConnection) {
					connection.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (!hasConnection) {
					JdbcDAO.rollback(connection);
				}
				throw new PlatformException("结束单个步骤出错", e);
			} finally {
				if (!hasConnection) {
					CloseUtils.closeConnections(connection);
				}
			}
			if (canfinish) {
				command.setCommandType(WorkflowCommandType.PREPARE_FINISH);
				WorkflowConsole.getInstance().finish(command);
			}
		}
	}

	public WorkflowTransition beforeTransition(Connection connection, WorkflowCommand command) {
		WorkflowTransition transition = null;
		WorkflowStep current = this.loadWorkflowStep(connection, command.getStepId());
		// Only a step still being handled can be transitioned.
		if (!current.isCurrentStep()) {
			throw new WorkflowException(
					"无法进行流转预处理，只有当前正在办理的步骤才能进行流转，步骤[" + command.getStepId() + "]已经办理结束!");
		}
		// The definition is looked up again by step definition id so the calculations below use
		// this workflow's definition.
		current.setDefinition(this.getWorkflowDefinition().findStepDefinition(current.getStepDefId()));
		current.setWorkflowId(command.getWorkflowId());
		transition = new WorkflowTransition(this, current);
		transition.setCommand(command);
		transition.setValidateCode(this.getValidateCode(current.getStepId()));
		transition.setUserdefine(command.isUserdefine());
		// Workflows that allow user-defined routes take the user-defined calculation instead of
		// the regular one.
		if (this.getWorkflowDefinition().canUserDefine()) {
			transition = this.calculateUserDefineTransitionInfo(connection, transition);
		} else {
			transition = this.calculateTransitionInfo(connection, transition);
		}
		return transition;
	}

	/**
	 * 计算流程转换信息
	 * 
	 * @param connection
	 * @param transition
	 * @return 流程转换信息
	 */
	protected WorkflowTransition calculateTransitionInfo(Connection connection, WorkflowTransition transition) {
		List<WorkflowStepPreTransition> transSteps = new ArrayList<WorkflowStepPreTransition>();
		this.loadStepInfo(connection);
		List<IWorkflowStepDefinition> childrens = this.filterChildrens(connection, transition.getCurrent());
		int joinPointCount = 0;
		int multiPointCount = 0;
		// Master steps get fully calculated child transitions with join-point checks; other steps
		// get plain entries for each child.
		if (transition.getCurrent().getProcessType().isMaster()) {
			for (IWorkflowStepDefinition stepDef : childrens) {
				// Last-step definitions are never offered as transition targets.
				if (!stepDef.isLastStep()) {
					WorkflowStepPreTransition preTransition = this.calculateStepTransition(stepDef,
							transition.getCurrent(), transition.getCommand());
					preTransition.setWorkflow(this);
					preTransition.setWorkflowStep(transition.getCurrent());
					// A single child may not be both a subflow join point and a parallel join
					// point.
					if (preTransition.isMultiJoinPoint() && preTransition.isSubflowJoinPoint()) {
						throw new WorkflowException("节点[" + stepDef.getStepDesc()
								+ "]即是子流程合并点又是并行流程合并点，流程引擎不支持,这样会出现逻辑冲突");
					}
					joinPointCount += preTransition.isSubflowJoinPoint() ? 1 : 0;
					multiPointCount += preTransition.isMultiJoinPoint() ? 1 : 0;
					transSteps.add(preTransition);
				}
			}

			// The join-point limits apply only when the current step can split; for example two
			// children that are both subflow join points raise an error.
			if (transition.getCurrentDefinition().canSplit()) {
				if (joinPointCount > 1) {
					throw new WorkflowException("流程引擎不支持多个子节点同时是子流程合并点！因为可能出现逻辑冲突，请联系系统管理员!");
				}
				if (multiPointCount > 1) {
					throw new WorkflowException("流程引擎不支持多个子节点同时是并行流程合并点！因为可能出现逻辑冲突，请联系系统管理员!");
				}
			}
		} else {
			for (IWorkflowStepDefinition stepDef : childrens) {
				if (!stepDef.isLastStep()) {
					WorkflowStepPreTransition preTransition = new WorkflowStepPreTransition(stepDef);
					preTransition.setWorkflow(this);
					preTransition.setWorkflowStep(transition.getCurrent());
					transSteps.add(preTransition);
				}
			}
		}
		transition.setChildrens(transSteps);
		return transition;
	}

}
