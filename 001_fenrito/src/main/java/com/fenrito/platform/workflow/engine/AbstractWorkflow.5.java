package com.fenrito.platform.workflow.engine;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.workflow.definition.FeedbackType;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowAction;
import com.fenrito.platform.workflow.definition.IWorkflowDefinition;
import com.fenrito.platform.workflow.definition.IWorkflowHandlerAdapter;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.TimeoutType;
import com.fenrito.platform.workflow.definition.WorkflowAttachment;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowDispatchingInfo;
import com.fenrito.platform.workflow.definition.WorkflowInfo;
import com.fenrito.platform.workflow.definition.WorkflowJoinType;
import com.fenrito.platform.workflow.definition.WorkflowParameter;
import com.fenrito.platform.workflow.definition.WorkflowParameterDefinition;
import com.fenrito.platform.workflow.definition.WorkflowProcesser;
import com.fenrito.platform.workflow.definition.WorkflowStackTrace;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepState;
import com.fenrito.platform.workflow.definition.WorkflowTransition;
import com.fenrito.platform.workflow.definition.WorkflowTransitionInfo;
import com.fenrito.platform.workflow.event.WorkflowListenerAdapter;
import com.fenrito.platform.workflow.event.WorkflowSchedulerHandler;
import com.fenrito.platform.workflow.exception.WorkflowException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class AbstractWorkflow extends WorkflowListenerAdapter implements IWorkflow {

	/**
	 * Built when the instance is created, so WorkflowFactory's data source must be available
	 * before any workflow is instantiated.
	 */
	protected final JdbcDAO dao = new JdbcDAO(WorkflowFactory.getDataSource());

	protected WorkflowInfo workflowInfo;

	protected IWorkflowDefinition workflowDefinition;

	protected List<WorkflowStep> steps = new ArrayList<WorkflowStep>();

	protected Map<String, WorkflowParameter> parameters;

	protected boolean parameterUpdated = false;

	protected boolean parameterLoaded;
	
	protected List<WorkflowAttachment> attachments;
	
	protected WorkflowDispatchingInfo dispatchingInfo;
	
	protected boolean allMultiMasterWaited(WorkflowStep current, List<WorkflowStep> masterSteps) {
		boolean all = true;
		for (WorkflowStep step : masterSteps) {
			if (current.getStepId().equals(step.getStepId())) {
				continue;
			}
			// A master sharing the current step's stack and definition is a parallel branch of the
			// same split, so it only has to have reached Wait. Any other master must be Finished.
			// The current step itself is skipped, and an empty list yields true.
			if(current.getStackTrace().equals(step.getStackTrace())
					&& current.getStepDefId().equals(step.getStepDefId())) {
				boolean waited = step.getState() == WorkflowStepState.Wait;
				all = all && waited;
			} else {
				boolean finished = step.getState() == WorkflowStepState.Finished;
				all = all && finished;
			}
			
		}
		return all;
	}

	/**
	 * Creates one new step per processer of the transition and marks the current step finished.
	 * Each new step is fed back as underway, with the current step as its parent. All multi-master
	 * steps created in one call share the same pushed stack instance; other steps share the
	 * unpushed one.
	 */
	protected List<WorkflowStep> processDefaultTransition(WorkflowCommand command, 
			WorkflowStep current, WorkflowTransitionInfo transInfo) {
		
		List<WorkflowStep> newSteps = new ArrayList<WorkflowStep>();

		IWorkflowStepDefinition stepDef = workflowDefinition.findStepDefinition(transInfo.getStepDefId());

		WorkflowStackTrace oldStack = current.getStackTrace();
		WorkflowStackTrace stackTrace = null;
		WorkflowStackTrace plainStack = null;
		
		// multi-master steps get a stack with the current step pushed, others keep the old stack
		if (oldStack == null) {
			stackTrace = new WorkflowStackTrace(current.getStepId());
			plainStack = new WorkflowStackTrace();
		} else {
			stackTrace = oldStack.clone();
			stackTrace.push(current.getStepId());
			plainStack = oldStack.clone();
		}
		
		for (WorkflowProcesser processer : transInfo.getProcessers()) {
			WorkflowStep step = fillWorkflowStep(stepDef, getWorkflowInfo().getWorkflowId(), processer, command.getProcesser());
			step.setFeedbackType(FeedbackType.MakeUnderway());
			step.getFeedbackType().setParent(current);
			if (step.getProcessType() == ProcessType.MULTI_MASTER) {
				step.setStackTrace(stackTrace);
			} else {
				step.setStackTrace(plainStack);
			}
			// A TURN_DEAL command overrides the process type, so even multi-master steps keep the
			// unpushed stack.
			if (command.getAttribute("TURN_DEAL") != null && "TURN_DEAL".equals(command.getAttribute("TURN_DEAL"))) {
				step.setStackTrace(plainStack);
			}
			newSteps.add(step);
		}
		
		current.setFeedbackType(FeedbackType.MakeFinish());
		
		return newSteps;
	}
	
	/**
	 * Returns the master child created for stepDef by a finished master on the same stack. Returns
	 * null when no such master has transferred yet.
	 */
	protected WorkflowStep multiMasterTransed(IWorkflowStepDefinition stepDef, WorkflowStep current,
			List<WorkflowStep> masterSteps) {
		for (WorkflowStep step : masterSteps) {
			if(step.getState() == WorkflowStepState.Finished
					&& current.getStackTrace().equals(step.getStackTrace())
					&& step.hasChildrens()) {
				for(WorkflowStep child: step.getChildrens()) {
					if(stepDef.getStepId().equals(child.getStepDefId()) && child.getProcessType().isMaster()) {
						return child;
					}
				}
			}
		}
		
		return null;
	}

	protected List<WorkflowStep> findOtherMultiMasterSteps(WorkflowStep current, WorkflowJoinType joinType) {
		List<WorkflowStep> otherMasters = new ArrayList<WorkflowStep>();
		
		final String stepDefId = current.getStepDefId();
		
		for (WorkflowStep step : steps) {
            // With FirstStepJoin every master of the same definition counts, finished or not.
            // Other join types count only masters that are still current. The current step is
            // always excluded, and the other step's stack must be a brother or child of the
            // current one.
            if(WorkflowJoinType.FirstStepJoin != joinType){
                if (step.getProcessType().isMaster() && step.isCurrentStep()
                        && stepDefId.equals(step.getStepDefId())
                        && !current.getStepId().equals(step.getStepId())
                        && current.getStackTrace().isBrotherOrChildNode(step.getStackTrace())
) {
                    otherMasters.add(step);
                }
            }else{
                if (step.getProcessType().isMaster()
                        && stepDefId.equals(step.getStepDefId())
                        && !current.getStepId().equals(step.getStepId())
                        && current.getStackTrace().isBrotherOrChildNode(step.getStackTrace())
) {
                    otherMasters.add(step);
                }
            }
		}
		
		return otherMasters;
	}

	/**
	 * If a master of the same definition has already finished, the helper joins that master's
	 * master child. Otherwise it waits on the unfinished master. Finding neither is treated as a
	 * logic error. Always returns null; the outcome is carried only in the feedback type.
	 */
	private List<WorkflowStep> finishHelperStep(Connection connection, WorkflowTransition transition) {
		WorkflowStep current = transition.getCurrent();
		List<WorkflowStep> brothers = findStepsByDefineId(current.getStepDefId());
		WorkflowStep transedMaster = null;
		for (WorkflowStep step : brothers) {
			if (step.getProcessType().isMaster() && step.getState() == WorkflowStepState.Finished) {
				transedMaster = step;
				break;
			}
		}
		if (transedMaster == null) {
			transedMaster = findMasterStep(brothers);
			if (transedMaster == null) {
				throw new WorkflowException("协办节点[" + current.getStepId() + "]不存在对应的主办信息，流程中存在逻辑错误!");
			}
			current.setFeedbackType(FeedbackType.MakeWait());
		} else {
			WorkflowStep masterChildren = findMasterStep(transedMaster.getChildrens());
			if (masterChildren == null) {
				throw new WorkflowException("主办节点[" + transedMaster.getStepId()
						+ "]已经办理完毕，但是没有主办子节点，流程中存在逻辑错误");
			}
			current.setFeedbackType(FeedbackType.MakeFinishAndJoin());
			current.getFeedbackType().setChildren(masterChildren);
		}

		return null;
	}

	/**
	 * A reader joins its first parent, and a reader without parents is treated as a logic error.
	 * Always returns null; the outcome is in the feedback type.
	 */
	private List<WorkflowStep> finishReaderStep(Connection connection, WorkflowTransition transition) {
		WorkflowStep current = transition.getCurrent();
		List<WorkflowStep> parents = current.getParents();
		if (BeanUtils.emptyCollection(parents)) {
			throw new WorkflowException("当前抄送节点不存在父节点，流程中存在逻辑异常，请联系系统开发商!");
		}
		WorkflowStep finishedStep = parents.get(0);
		current.setFeedbackType(FeedbackType.MakeFinishAndJoin());
		current.getFeedbackType().setChildren(finishedStep);

		return null;
	}

	/**
	 * Returns an empty list when no steps are loaded. defId must not be null.
	 */
	protected List<WorkflowStep> findStepsByDefineId(String defId) {
		List<WorkflowStep> matched = new ArrayList<WorkflowStep>();
		if (!BeanUtils.emptyCollection(this.steps)) {
			for (WorkflowStep step : this.steps) {
				if (defId.equals(step.getStepDefId())) {
					matched.add(step);
				}
			}
		}
		return matched;
	}

	@Override
	public Map<String, WorkflowParameter> getParameters() {
		return parameters;
	}

	@Override
	public void startAndSend(Connection connection, String starter, WorkflowProcesser processer) {
		List<WorkflowProcesser> list = new ArrayList<WorkflowProcesser>();
		list.add(processer);
		startAndSend(connection, starter, list);
	}

	@Override
	public WorkflowParameter getParameter(String name) {
		checkParameterLoaded();
		return parameters.get(name);
	}

	@Override
	public void setParameter(String name, WorkflowParameter parameter) {
		checkParameterLoaded();
		// Only names declared in the definition may be set. The value stays in memory until
		// updateParameters writes it.
		if (!workflowDefinition.getParameters().containsKey(name)) {
			throw new WorkflowException("设置的变量信息[" + name
					+ "]并没有被定义，不允许设置没有被定义的变量!");
		}
		parameter.setWorkflow(this);
		parameter.setParameterDefinition((WorkflowParameterDefinition) workflowDefinition.getParameters().get(name));
		parameters.put(name, parameter);
		parameterUpdated = true;
	}

	@Override
	public void updateParameters() {
		// Writes only when parameters were loaded and changed since the last write, then clears
		// the dirty flag.
		if (parameterLoaded && parameterUpdated) {
			Connection con = TransactionManager.getInstance().getConnection();
			WorkflowFactory.getWorkflowManager()
					.updateWorkflowParameters(con, parameters, getWorkflowInfo().getWorkflowId());
			parameterUpdated = false;
		}
	}

	public void checkParameterLoaded() {
		if (!parameterLoaded) {
			loadParameters(null);
		}
	}

	@Override
	public void loadParameters(Connection conn) {
		parameters = WorkflowFactory.getWorkflowManager().loadParameters(conn, workflowInfo.getWorkflowId());
		for (String paramName : parameters.keySet()) {
			WorkflowParameter parameter = parameters.get(paramName);
			parameter.setWorkflow(this);
			// A stored name with no matching definition gets a null definition.
			parameter.setParameterDefinition((WorkflowParameterDefinition) getWorkflowDefinition().getParameters()
					.get(paramName));
		}
		parameterLoaded = true;
	}

	@Override
	public void setParameter(String name, String value) {
		// Reloads from the transaction's connection first, which replaces any unsaved parameter
		// changes on this instance. The new value is then set and written at once.
		loadParameters(TransactionManager.getInstance().getConnection());
		Map<String, WorkflowParameterDefinition> definitions = getWorkflowDefinition().getParameters();
		WorkflowParameterDefinition def = definitions.get(name);
		if (def != null) {
			WorkflowParameter parameter = parameters.get(name);
			if (parameter == null) {
				parameter = new WorkflowParameter();
				parameter.setName(name);
				parameter.setParameterDefinition(def);
			}
			parameter.setValue(value);
			setParameter(name, parameter);
			updateParameters();
			return;
		}
		throw new PlatformException("流程[" + getWorkflowDefinition().getFlowDesc()
				+ "]尚未配置变量[" + name + "]");
	}

	@Override
	public WorkflowStep beforeCopyReader(WorkflowCommand command) {
		// Loaded with a null connection; the step's definition and the command's workflow id are
		// then attached.
		WorkflowStep current = loadWorkflowStep(null, command.getStepId());
		current.setDefinition(getWorkflowDefinition().findStepDefinition(current.getStepDefId()));
		current.setWorkflowId(command.getWorkflowId());
		return current;
	}

	@Override
	public List<WorkflowStep> copyReader(WorkflowCommand command) {
		return copyReader(null, command);
	}

	@Override
	public List<WorkflowStep> copyReader(Connection connection, WorkflowCommand command) {
		List<WorkflowStep> transed = new ArrayList<WorkflowStep>();
		List<WorkflowStep> newSteps = new ArrayList<WorkflowStep>();
		// A caller-supplied connection is not committed, rolled back or closed here. Only a
		// connection this method opens is, and it runs with auto-commit off.
		boolean hasConnection = connection != null;
		try {
			if (!hasConnection) {
				connection = dao.getConnection(WorkflowFactory.getDataSource());
				connection.setAutoCommit(false);
			}
			loadStepInfo(connection);
			WorkflowStep current = findStep(command.getStepId());
			if (current == null) {
				throw new IllegalArgumentException("需要流转的步骤不存在，编号是["
						+ command.getStepId() + "]");
			}
			for (WorkflowTransitionInfo transInfo : command.getTransitionInfo()) {
				newSteps.addAll(processDefaultTransition(command, current, transInfo));
			}
			for (WorkflowStep step : newSteps) {
				step.setRemark(command.getOpinion());
			}
			// Overrides the Finish feedback set by processDefaultTransition, so copying readers
			// leaves the current step underway.
			current.setFeedbackType(FeedbackType.MakeUnderway());
			saveTransition(connection, current, newSteps);
			if (!hasConnection) {
				connection.commit();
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

	@Override
	public abstract IBusiness loadBusiness(Connection connection);

	@Override
	public abstract boolean saveBusiness(Connection connection);

	@Override
	public abstract boolean deleteBusiness(Connection connection);

	@Override
	public List<WorkflowStep> beforeFinish(WorkflowCommand command) {
		loadStepInfo(null);
		return findUnderwaySteps();
	}

	private List<WorkflowStep> findUnderwaySteps() {
		List<WorkflowStep> underwaySteps = new ArrayList<WorkflowStep>();
		for (WorkflowStep step : steps) {
			if (step.isCurrentStep()) {
				underwaySteps.add(step);
			}
		}

		return underwaySteps;
	}

	@Override
	public List<WorkflowStep> finish(WorkflowCommand command) {
		return finish(null, command);
	}

	@Override
	public void delete() {
		TransactionManager transactionManager = TransactionManager.getInstance();
		try {
			// Order inside the single transaction: pre-delete hook, engine records, business data,
			// then the adapter's delete.
			transactionManager.open(WorkflowFactory.getDataSource());

			IWorkflowHandlerAdapter adapter = new WorkflowHandlerAdapter();
			adapter.beforeDeleteWorkflow(transactionManager.getConnection(), this);

			WorkflowFactory.getWorkflowManager().deleteWorkflow(transactionManager.getConnection(), this);

			deleteBusiness(transactionManager.getConnection());

			adapter.deleteWorkflow(transactionManager.getConnection(), this);

			transactionManager.commit();
			
			// Son workflows are removed only after the parent's deletion commits. A failure here
			// is printed and neither fails nor undoes the delete.
			try {
				WorkflowFactory.getWorkflowReference().deleteSonWorkflows(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			transactionManager.rollBack();
			throw new WorkflowException("删除流程信息时发生异常：" + e.getMessage(), e);
		} finally {
			transactionManager.close();
		}
	}

	@Override
	public void forceDelete() {
		TransactionManager transactionManager = TransactionManager.getInstance();
		try {
			transactionManager.open(WorkflowFactory.getDataSource());

			WorkflowFactory.getWorkflowManager().deleteWorkflow(transactionManager.getConnection(), this);

			// Unlike delete, there is no pre-delete hook. A failure deleting business data is
			// printed and ignored, so the workflow records are still removed.
			try {
				deleteBusiness(null);
			} catch (Exception fe) {
				fe.printStackTrace();
			}

			IWorkflowHandlerAdapter adapter = new WorkflowHandlerAdapter();
			
			adapter.deleteWorkflow(transactionManager.getConnection(), this);
			
			transactionManager.commit();
			
			try {
				WorkflowFactory.getWorkflowReference().deleteSonWorkflows(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			transactionManager.rollBack();
			throw new WorkflowException("强制删除流程信息时发生异常：" + e.getMessage(), e);
		} finally {
			transactionManager.close();
		}
	}

	@Override
	public List<WorkflowAttachment> getAttachments() {
		return attachments;
	}

	@Override
	public void loadAttachments(Connection conn) {
		attachments = WorkflowFactory.getWorkflowManager().loadAttachments(conn, workflowInfo.getWorkflowId());
	}
	
	@Override
	public boolean cancelDispatching(WorkflowCommand command) {
		// Returns false when no dispatching record exists for this workflow. Otherwise it cancels
		// the record carried by the command, not the loaded one.
		if (getDispatchingInfo() == null) {
			return false;
		}
		
		return WorkflowFactory.getWorkflowManager().cancelDispatching(command.getDispatchingInfo());
	}

	@Override
	public WorkflowDispatchingInfo getDispatchingInfo() {
		// Cached after the first non-null load; a null result is queried again on the next call.
		if (dispatchingInfo == null) {
			dispatchingInfo = WorkflowFactory.getWorkflowManager().loadDispatchingInfo(workflowInfo.getWorkflowId());
		}
		
		return dispatchingInfo;
	}
	
	@Override
	public boolean dispatching(WorkflowCommand command) {
		// Dispatching is only allowed once the workflow has both a finisher and a finish date.
		if (StringUtils.isBlank(workflowInfo.getFinisher()) || workflowInfo.getFinishDate() == null) {
			return false;
		}
		
		return WorkflowFactory.getWorkflowManager().dispatching(command.getDispatchingInfo());
	}
	
	@Override
	public void updateDispatching(WorkflowCommand command) {
		if (!StringUtils.isEmpty(workflowInfo.getFinisher())) {
			WorkflowFactory.getWorkflowManager().updateDispatching(command.getDispatchingInfo());
		}
	}
	
	@Override
	public List<IWorkflowAction> listReadOnlyActions() {
		List<IWorkflowAction> workflowActions = new ArrayList<IWorkflowAction>();
		List<IWorkflowStepDefinition> stepDefinitions = workflowDefinition.getSteps();
		for (IWorkflowStepDefinition workflowStepsDefinition : stepDefinitions) {
			List<IWorkflowAction> stepsAcitons = workflowStepsDefinition.getActions();
			for (IWorkflowAction action : stepsAcitons) {
				// Actions shared by several steps are listed once, compared with equals.
				if (workflowActions.contains(action)) {
					continue;
				}
				if (action.isSelfReadOnly()) {
					workflowActions.add(action);
				}
			}
		}
		return workflowActions;
	}

	@Override
	public List<WorkflowStep> getCurrentWorkflowSteps() {
		List<WorkflowStep> currentWorkflowSteps = new ArrayList<WorkflowStep>();
		for (WorkflowStep step : steps) {
			// Only single- and multi-master steps count; current steps of any other process type
			// are left out.
			if (step.isCurrentStep() && (ProcessType.SINGLE_MASTER == step.getProcessType() || ProcessType.MULTI_MASTER == step.getProcessType())) {
                currentWorkflowSteps.add(step);
            }
		}
		return currentWorkflowSteps;
	}

	@Override
	public void resetLimitDateArea(Connection conn, Date startDate, Float time, TimeoutType type) {
		WorkflowSchedulerHandler schedulerHandler = new WorkflowSchedulerHandler();
		// The notify job is rescheduled before the new limit date is persisted.
		schedulerHandler.updateWorkflowNodtifyJob(this, startDate, time, type);
		
		WorkflowFactory.getWorkflowManager().updateWorkflowLimitDate(conn, this);
	}
	
	@Override
	public void updateLimitDate(Connection conn, Date date) {
		WorkflowSchedulerHandler schedulerHandler = new WorkflowSchedulerHandler();
		schedulerHandler.updateWorkflowNodtifyJob(this, date);
		
		WorkflowFactory.getWorkflowManager().updateWorkflowLimitDate(conn, this);
	}
	
    @Override
    public void startSonWorkflows(WorkflowStep step, List<IWorkflow> sons) {
        // Passes false; startSonWorkflowsByConfig passes true.
        startSonWorkflowsByFlag(step, sons, false);
    }
    
	@Override
	public void startSonWorkflowsByConfig(WorkflowStep step, List<IWorkflow> workflows) {
		startSonWorkflowsByFlag(step, workflows, true);
	}
	
}
