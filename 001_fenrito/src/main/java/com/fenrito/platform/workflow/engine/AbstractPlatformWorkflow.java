/*
 * Drives countersign (会签), endorse (加签) and joint-process (会办) routing on top of the generic
 * workflow engine, for workflows that carry no business record. A before* method loads the current
 * step, attaches its definition, records a validate code and builds a WorkflowTransition with one
 * pre-transition child. transition() later rechecks that code and dispatches on the
 * COUNTERSIGN_COMMAND or JOINT_PROCESS_COMMAND attribute to countersign, endorse, jointProcess,
 * jointProcessTransition or the regular path. Each path ends in the public saveTransition, which
 * stamps the current step, persists it and its successors, and calls the handler picked by a
 * command string; returns to a superior arrive through autoTransition into feedback or
 * jointProcessFeedback. The methods share stack traces, the step list from loadStepInfo and the
 * CountersignCache singleton, and a null connection makes the entry methods open, commit, roll
 * back and close their own.
 */
package com.fenrito.platform.workflow.engine;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.definition.CountersignCache;
import com.fenrito.platform.workflow.definition.CountersignInfo;
import com.fenrito.platform.workflow.definition.CountersignOpinion;
import com.fenrito.platform.workflow.definition.CountersignType;
import com.fenrito.platform.workflow.definition.FeedbackType;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.JointProcessInfo;
import com.fenrito.platform.workflow.definition.JointProcessOpinion;
import com.fenrito.platform.workflow.definition.MultiProcessType;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.workflow.definition.WorkflowProcesser;
import com.fenrito.platform.workflow.definition.WorkflowStackTrace;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepPreTransition;
import com.fenrito.platform.workflow.definition.WorkflowStepState;
import com.fenrito.platform.workflow.definition.WorkflowTransPersInfo;
import com.fenrito.platform.workflow.definition.WorkflowTransition;
import com.fenrito.platform.workflow.definition.WorkflowTransitionInfo;
import com.fenrito.platform.workflow.engine.WorkflowConsole;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.definition.IWorkflowHandlerAdapter;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 通用流程处理对象 --用于处理在流程信息中没有相关业务信息的流程
 * 
 */
public abstract class AbstractPlatformWorkflow extends AbstractWorkflow {
	private static final long serialVersionUID = -2165591614081789397L;

	/**
	 * This workflow type carries no business record, so loading yields null unless a subclass
	 * loads its business here.
	 */
	@Override
	public IBusiness loadBusiness() {
		return null;
	}

	/**
	 * The engine loads through this form (getBusiness); it goes to loadBusiness(), the form the
	 * business workflows override.
	 */
	@Override
	public IBusiness loadBusiness(Connection conn) {
		return loadBusiness();
	}

	/**
	 * Returns false and does no database work, since this workflow type has no business record to
	 * store.
	 */
	@Override
	public boolean saveBusiness(Connection connection) {
		return false;
	}

	/**
	 * Like saveBusiness, returns false without touching the connection.
	 */
	@Override
	public boolean deleteBusiness(Connection connection) {
		return false;
	}

	// 自动提交
	@Override
	public List<WorkflowStep> autoTransition(Connection connection, WorkflowCommand wfCommand) {
		// A command with no process type, or one marked READER, takes the base engine's automatic
		// transition unchanged.
		if (wfCommand.getProcessType() == null || wfCommand.getProcessType() == ProcessType.READER) {
			return super.autoTransition(connection, wfCommand);
		}
		// The step stored through the workflow manager is read so that its own process type
		// decides; a step saved as READER still goes the base way even when the command gives
		// another type.
		WorkflowStep wstep = WorkflowFactory.getWorkflowManager().loadWorkflowStep(connection, wfCommand.getStepId());
		// 阅读件按常规方式处理
		if (wstep.getProcessType() == ProcessType.READER) {
			return super.autoTransition(connection, wfCommand);
		}
		// Loaded again through this workflow's own loadWorkflowStep, whose result must carry a
		// definition because the countersign and joint-process tests below read it.
		WorkflowStep current = loadWorkflowStep(connection, wfCommand.getStepId());
		// 会签步骤自动返回
		if (current.getDefinition().isCountersignStep()) {
			// A countersign step returns to its direct superior and a joint-process step to its
			// joint-process origin; any other step falls back to the base automatic rule.
			return feedback(connection, wfCommand);
		} else if (current.getDefinition().isJointProcessStep()) {
			// 会办处理
			return jointProcessFeedback(connection, wfCommand);
		}
		return super.autoTransition(connection, wfCommand);
	}

	/**
	 * 会签预处理
	 */
	@Override
	public WorkflowTransition beforeCountersign(Connection connection, WorkflowCommand command) {
		// The step is loaded with a null connection, not the one passed in; only a step still
		// being handled may open a countersign.
		WorkflowStep current = loadWorkflowStep(null, command.getStepId());
		// 待办件才能进行处理
		if (!current.isCurrentStep()) {
			throw new WorkflowException("无法进行会签预处理，只有当前正在办理的步骤才能进行会签，步骤[" + command.getStepId() + "]已经办理结束!");
		}
		// The definition and workflow id are set on the step before the transition is built,
		// because calculateCountersignInfo reads the current definition through the transition.
		current.setDefinition(getWorkflowDefinition().findStepDefinition(current.getStepDefId()));
		current.setWorkflowId(command.getWorkflowId());
		WorkflowTransition transition = null;
		transition = new WorkflowTransition(this, current);
		transition.setCommand(command);
		// The code taken here is compared in transition() with a freshly read code on the working
		// connection; a mismatch there aborts the routing as a change made in the meantime.
		transition.setValidateCode(getValidateCode(current.getStepId()));
		transition.setUserdefine(command.isUserdefine());
		// 计算会签流转信息
		transition = calculateCountersignInfo(connection, transition);
		return transition;
	}

	/**
	 * 计算后继步骤
	 * 
	 * @param connection
	 * @param transition
	 * @return
	 */
	protected WorkflowTransition calculateCountersignInfo(Connection connection, WorkflowTransition transition) {
		// Builds exactly one pre-transition child, and its target step definition comes only from
		// the "childId" command attribute.
		List<WorkflowStepPreTransition> transSteps = new ArrayList<WorkflowStepPreTransition>();
		WorkflowCommand command = transition.getCommand();
		loadStepInfo(connection);
		if (!StringUtils.isEmpty(command.getAttribute("childId"))) {
			// 只有一个直接后继步骤，可以直接使用
			String stepId = command.getAttribute("childId");
			IWorkflowStepDefinition stepDef = getWorkflowDefinition().findStepDefinition(stepId);
			// Both the end node and the current node are refused as countersign targets, so a
			// countersign always opens a different, non-final step.
			if (stepDef.isLastStep()) {
				throw new WorkflowException("不能流转到结束结点!");
			}
			if (stepId.equals(transition.getCurrentDefinition().getStepId())) {
				throw new WorkflowException("不能流转到当前结点!");
			}
			WorkflowStepPreTransition preTransition = new WorkflowStepPreTransition(stepDef);
			// A join point is requested only when the current step is handled as master, so reader
			// or assisting holders open no join.
			if (transition.getCurrent().getProcessType().isMaster()) {
				preTransition.setGenerateJoinPoint(true);
			}
			preTransition.setWorkflow(this);
			preTransition.setWorkflowStep(transition.getCurrent());
			transSteps.add(preTransition);
			transition.setChildrens(transSteps);
		} else {
			// Without "childId" there is no target at all, so preparation fails instead of
			// returning an empty child list.
			throw new WorkflowException("计算会签预处理时获取不到会签步骤信息");
		}
		return transition;
	}

	@Override
	public WorkflowTransition beforeEndorse(Connection connection, WorkflowCommand command) {
		WorkflowStep current = loadWorkflowStep(connection, command.getStepId());
		// The definition is read from the freshly loaded step before it is reset from the workflow
		// definition below, so loadWorkflowStep must already attach one; non-countersign steps
		// cannot be endorsed.
		if (!current.getDefinition().isCountersignStep()) {
			throw new WorkflowException("当前步骤[" + command.getStepId() + "]不是会签步骤,无法进行加签预处理!");
		}
		// 待办件才能进行流转
		if (!current.isCurrentStep()) {
			throw new WorkflowException("无法进行加签预处理，只有当前正在办理的步骤才能进行加签，步骤[" + command.getStepId() + "]已经办理结束!");
		}
		current.setDefinition(getWorkflowDefinition().findStepDefinition(current.getStepDefId()));
		current.setWorkflowId(command.getWorkflowId());
		WorkflowTransition transition = null;
		transition = new WorkflowTransition(this, current);
		transition.setCommand(command);
		transition.setValidateCode(getValidateCode(current.getStepId()));
		transition.setUserdefine(command.isUserdefine());
		// 计算加签流转信息
		transition = calculateEndorseInfo(connection, transition);
		return transition;
	}

	/**
	 * 计算加签流转信息
	 * 
	 * @param connection
	 * @param transition
	 *            当前流转信息
	 */
	protected WorkflowTransition calculateEndorseInfo(Connection connection, WorkflowTransition transition) {
		// Endorse keeps the current step definition as its target, so the new holder works on the
		// same countersign step; a last-step definition yields an empty child list rather than an
		// error.
		List<WorkflowStepPreTransition> transSteps = new ArrayList<WorkflowStepPreTransition>();
		loadStepInfo(connection);
		IWorkflowStepDefinition stepDef = transition.getCurrent().getDefinition();
		if (!stepDef.isLastStep()) {
			WorkflowStepPreTransition preTransition = new WorkflowStepPreTransition(stepDef);
			// Unlike calculateCountersignInfo, a join point is requested here whatever the current
			// process type.
			preTransition.setGenerateJoinPoint(true);
			preTransition.setWorkflow(this);
			preTransition.setWorkflowStep(transition.getCurrent());
			transSteps.add(preTransition);
		}
		transition.setChildrens(transSteps);
		return transition;
	}

	/**
	 * Order matters: finished countersign records under the current step are archived and evicted
	 * from the cache before the new CountersignInfo is saved, the next steps must exist before one
	 * opinion row per step can be written, and the final save passes "COUNTERSIGN" so the
	 * handler's countersignProcessor runs.
	 */
	@Override
	public List<WorkflowStep> countersign(Connection connection, WorkflowTransition transition) {
		WorkflowCommand command = transition.getCommand();
		// 移动步骤办理信息
		String stepIds = moveCountersignInfo(connection, transition.getCurrent());
		// 移除缓存数据
		if (!StringUtils.isEmpty(stepIds)) {
			CountersignCache.getInstance().removeCountersignInfos(stepIds);
		}
		// 保存步骤办理信息
		saveCountersignInfo(connection, command);
		// 计算后续步骤信息
		WorkflowTransPersInfo wtpInfo = calculateProcessers(connection, transition);
		// 保存会签意见信息
		saveCountersignOpinion(connection, wtpInfo);
		return saveTransition(connection, command, wtpInfo, "COUNTERSIGN");
	}

	/**
	 * 保存会签意见项
	 * 
	 * @param connection
	 * @param wtpInfo
	 */
	private void saveCountersignOpinion(Connection connection, WorkflowTransPersInfo wtpInfo) {
		// Each next step gets its own opinion row tied to the starting step id, so a parallel
		// countersign with three processers writes three rows.
		String currentId = wtpInfo.getCurrent().getStepId();
		for (WorkflowStep step : wtpInfo.getNexts()) {
			CountersignOpinion opinion = new CountersignOpinion();
			opinion.setStartStepId(currentId);
			opinion.setStepId(step.getStepId());
			opinion.setProcessor(step.getProcesser());
			WorkflowFactory.getWorkflowManager().saveCountersignOpinion(connection, opinion);
		}
	}

	/**
	 * 移动会签完毕的信息 包括当前步骤以及其下面的所有子步骤
	 * 
	 * @param connection
	 * @param current
	 * @return 返回迁移的步骤ID，多个以,分隔
	 */
	private String moveCountersignInfo(Connection connection, WorkflowStep current) {
		// Collects every countersign descendant whose countersign trace lies below the current
		// step's trace, then archives them together with the current step in one call. Example:
		// qualifying children A and B under current C give "A,B,C". With no qualifying child
		// nothing is moved, C is not added, and "" comes back, which callers use to skip the cache
		// eviction.
		String stepId = current.getStepId();
		WorkflowStackTrace startTrace = current.getCountersignStepTrace();
		StringBuilder moveStepIds = new StringBuilder(32);
		for (WorkflowStep step : current.getAllChildrens()) {
			if (step.getDefinition().isCountersignStep()) {
				WorkflowStackTrace trace = step.getCountersignStepTrace();
				if (startTrace.isChildNode(trace)) {
					// A comma goes only before the second and later ids, so the list never starts
					// with a separator.
					if (!StringUtils.isEmpty(moveStepIds.toString())) {
						moveStepIds.append(',');
					}
					moveStepIds.append(step.getStepId());
				}
			}
		}
		if (!StringUtils.isEmpty(moveStepIds.toString())) {
			moveStepIds.append(',').append(stepId);
			WorkflowFactory.getWorkflowManager().moveCountersignInfo(connection, moveStepIds.toString());
		}
		return moveStepIds.toString();
	}

	/**
	 * 保存步骤会签信息
	 * 
	 * @param connection
	 * @param command
	 */
	private CountersignInfo saveCountersignInfo(Connection connection, WorkflowCommand command) {
		// Processers are taken only from the first transition info entry; any further entries are
		// not recorded in the CountersignInfo.
		CountersignInfo countersignInfo = new CountersignInfo();
		List<WorkflowProcesser> processers = command.getTransitionInfo().get(0).getProcessers();
		List<String> processors = new ArrayList<String>();
		for (WorkflowProcesser processer : processers) {
			processors.add(processer.getUserId());
		}
		countersignInfo.setStepId(command.getStepId());
		try {
			// A missing or unknown TYPE makes valueOf throw, and the catch turns that into
			// PARALLEL, the same default processDefaultTransition uses.
			countersignInfo.setType(CountersignType.valueOf(command.getAttribute("TYPE")));
		} catch (Exception e) {
			// 默认是并行
			countersignInfo.setType(CountersignType.PARALLEL);
		}
		// STATUS, ACTIVE_POINT and OPINION_PROCESSOR are stored as given, possibly null;
		// processCountersignStep and calculateFeedbackProcessers read them back from the cache
		// when the countersign returns.
		countersignInfo.setStatus(command.getAttribute("STATUS"));
		countersignInfo.setActivePoint(command.getAttribute("ACTIVE_POINT"));
		countersignInfo.setProcessors(processors);
		countersignInfo.setOpinionProcessor(command.getAttribute("OPINION_PROCESSOR"));
		WorkflowFactory.getWorkflowManager().saveCountersignInfo(connection, countersignInfo);
		return countersignInfo;
	}

	/**
	 * 计算后继步骤办理人员及处理方式
	 * 
	 * @param connection
	 * @param transition
	 * @return
	 */
	private WorkflowTransPersInfo calculateProcessers(Connection connection, WorkflowTransition transition) {
		// Validates the current step, then leaves the next-step computation to the inherited
		// finishSingleMasterStep; the pair of current and next steps is what saveTransition later
		// persists.
		WorkflowCommand command = transition.getCommand();
		loadStepInfo(connection);
		WorkflowStep current = transition.getCurrent();
		if (current == null) {
			throw new IllegalArgumentException("需要流转的步骤不存在，编号是[" + command.getStepId() + "]");
		}
		// 待办件才能进行流转
		if (!current.isCurrentStep()) {
			throw new WorkflowException("需要流转的步骤已经办理完毕，无法流转！编号是[" + command.getStepId() + "]");
		}
		List<WorkflowStep> steps = null;
		steps = finishSingleMasterStep(connection, transition);
		WorkflowTransPersInfo wtpInfo = new WorkflowTransPersInfo();
		wtpInfo.setCurrent(current);
		wtpInfo.setNexts(steps);
		return wtpInfo;
	}

	/**
	 * Special handling applies only to a countersign target under command COUNTERSIGN or ENDORSE,
	 * or a joint-process target under command JOINT_PROCESS_TRANSITION; every other combination,
	 * including a joint-process target under JOINT_PROCESS, uses the base method.
	 */
	@Override
	protected List<WorkflowStep> processDefaultTransition(WorkflowCommand command, WorkflowStep current, WorkflowTransitionInfo transInfo) {
		IWorkflowStepDefinition stepDef = workflowDefinition.findStepDefinition(transInfo.getStepDefId());
		// 取得命令参数（会签命令）
		String countersignCommand = command.getAttribute("COUNTERSIGN_COMMAND");
		// 取得命令参数（会办命令）
		String jointProcessCommand = command.getAttribute("JOINT_PROCESS_COMMAND");
		if (stepDef.isCountersignStep() && countersignCommand != null
				&& ("COUNTERSIGN".equals(countersignCommand) || "ENDORSE".equals(countersignCommand))) {// 会签或加签
			List<WorkflowStep> steps = new ArrayList<WorkflowStep>();
			// 获取原始堆栈
			WorkflowStackTrace oldStack = current.getStackTrace();
			// Two traces are prepared: stackTrace, the old trace plus the current step id, for
			// MULTI_MASTER children, and parentStackTrace, a copy of the old trace, for all
			// others. Example: old trace [S1] with current S2 gives [S1,S2] and [S1]; with no old
			// trace they are [S2] and an empty trace.
			WorkflowStackTrace stackTrace = null;
			WorkflowStackTrace parentStackTrace = null;
			// 已办理的流程堆栈为空，则视当前步骤为主干或只有一个分支
			if (oldStack == null) {
				stackTrace = new WorkflowStackTrace(current.getStepId());
				parentStackTrace = new WorkflowStackTrace();
			} else {
				stackTrace = oldStack.clone();
				stackTrace.push(current.getStepId());// StackTrace堆栈添加当前步骤
				parentStackTrace = oldStack.clone();
			}

			// A missing or unknown TYPE is logged and the countersign stays PARALLEL.
			CountersignType type = CountersignType.PARALLEL;
			try {
				type = CountersignType.valueOf(command.getAttribute("TYPE"));
			} catch (Exception e) {
				LoggerUtil.error(this.getClass(), e.getMessage());
			}
			// A serial countersign creates a step only for the first processer; the full list
			// lives in the saved CountersignInfo, from which getEndorseProcessor picks the next
			// holder by trace depth.
			if (type == CountersignType.SERIAL) {// 串行,则只生成一个步骤实例
				WorkflowStep step = fillWorkflowStep(stepDef, getWorkflowInfo().getWorkflowId(), transInfo.getProcessers().get(0), command.getProcesser());
				step.setFeedbackType(FeedbackType.MakeUnderway());
				step.getFeedbackType().setParent(current);
				step.setStackTrace(parentStackTrace);
				steps.add(step);
			} else {// 并行，生成多个步骤实例
				for (WorkflowProcesser processer : transInfo.getProcessers()) {
					WorkflowStep step = fillWorkflowStep(stepDef, getWorkflowInfo().getWorkflowId(), processer, command.getProcesser());
					// Each created step starts Underway with the current step as parent, which
					// lets the protected saveTransition merge it into an open step the same user
					// already holds.
					step.setFeedbackType(FeedbackType.MakeUnderway());
					step.getFeedbackType().setParent(current);
					if (step.getProcessType() == ProcessType.MULTI_MASTER) {
						step.setStackTrace(stackTrace);
					} else {
						step.setStackTrace(parentStackTrace);
					}
					steps.add(step);
				}
			}

			// With STATUS "WAIT" the current step is saved in the waiting state and is reactivated
			// when the countersign returns; otherwise it is closed as finished.
			if ("WAIT".equals(command.getAttribute("STATUS"))) {
				current.setFeedbackType(FeedbackType.MakeWait());
			} else {
				current.setFeedbackType(FeedbackType.MakeFinish());
			}
			return steps;
		} else if (stepDef.isJointProcessStep() && jointProcessCommand != null
				&& "JOINT_PROCESS_TRANSITION".equals(jointProcessCommand)) {// 会办处理
			// Joint processing always fans out, one step per processer, with the same trace split
			// as the parallel countersign branch.
			List<WorkflowStep> steps = new ArrayList<WorkflowStep>();
			// 获取原始堆栈
			WorkflowStackTrace oldStack = current.getStackTrace();
			WorkflowStackTrace stackTrace = null;
			WorkflowStackTrace parentStackTrace = null;
			// 已办理的流程堆栈为空，则视当前步骤为主干或只有一个分支
			if (oldStack == null) {
				stackTrace = new WorkflowStackTrace(current.getStepId());
				parentStackTrace = new WorkflowStackTrace();
			} else {
				stackTrace = oldStack.clone();
				stackTrace.push(current.getStepId());// StackTrace堆栈添加当前步骤
				parentStackTrace = oldStack.clone();
			}
			// 生成多个步骤实例
			for (WorkflowProcesser processer : transInfo.getProcessers()) {
				WorkflowStep step = fillWorkflowStep(stepDef, getWorkflowInfo().getWorkflowId(), processer, command.getProcesser());
				step.setFeedbackType(FeedbackType.MakeUnderway());
				step.getFeedbackType().setParent(current);
				if (step.getProcessType() == ProcessType.MULTI_MASTER) {
					step.setStackTrace(stackTrace);
				} else {
					step.setStackTrace(parentStackTrace);
				}
				steps.add(step);
			}
			// 会办流转后设置为WaitFeedback
			current.setFeedbackType(FeedbackType.MakeWaitFeedback());
			return steps;
		}
		return super.processDefaultTransition(command, current, transInfo);
	}

	/**
	 * 加签处理
	 */
	@Override
	public List<WorkflowStep> endorse(Connection connection, WorkflowTransition transition) {
		// Same sequence as countersign, except that next steps come from the base
		// autoCalculateProcessers and no opinion rows are written; "ENDORSE" routes the handler
		// call to endorseProcessor.
		WorkflowCommand command = transition.getCommand();
		// 移动步骤办理信息
		String stepIds = moveCountersignInfo(connection, transition.getCurrent());
		// 移除缓存数据
		if (!StringUtils.isEmpty(stepIds)) {
			CountersignCache.getInstance().removeCountersignInfos(stepIds);
		}
		// 保存步骤办理信息
		saveCountersignInfo(connection, command);
		// 自动计算后续步骤信息
		WorkflowTransPersInfo wtpInfo = autoCalculateProcessers(transition);
		return saveTransition(connection, transition.getCommand(), wtpInfo, "ENDORSE");
	}

	/**
	 * 自动把办理结果返回给直接上级
	 * 
	 * @param connection
	 *            数据库连接，为空时自行获取并管理事务
	 * @param command
	 *            流转命令
	 */
	protected List<WorkflowStep> feedback(Connection connection, WorkflowCommand command) {
		// With a null connection this opens one with auto-commit off and commits, rolls back and
		// closes it itself; with a caller's connection it does none of these and leaves the
		// transaction to the caller.
		List<WorkflowStep> steps = null;
		boolean hasConnection = connection != null;
		try {
			if (!hasConnection) {
				connection = dao.getConnection();
				connection.setAutoCommit(false);
			}
			// beforeFeedback writes COUNTERSIGN_COMMAND=FEEDBACK on this same command, which sends
			// processCountersignStep into its feedback branch during the save.
			WorkflowTransition transition = beforeFeedback(connection, command);
			// 检查命令
			WorkflowConsole.getInstance().checkCountersignCommand(transition);
			WorkflowTransPersInfo wtpInfo = calculateFeedbackProcessers(connection, transition);
			// 保存流转信息，并且保存会签信息
			steps = saveTransition(connection, command, wtpInfo, "FEEDBACK");
			if (!hasConnection)
				connection.commit();
		} catch (Exception f) {
			if (!hasConnection)
				JdbcDAO.rollback(connection);
			// Every failure is rethrown as a WorkflowException wrapping the cause; rollback
			// happens only when this method owns the connection.
			throw new WorkflowException("会签返回发生异常:" + f.getMessage(), f);
		} finally {
			if (!hasConnection) {
				CloseUtils.close(connection);
			}
		}
		return steps;
	}

	/**
	 * Closes the current step and builds one single-master step that carries the result back to
	 * the direct superior.
	 */
	private WorkflowTransPersInfo calculateFeedbackProcessers(Connection connection, WorkflowTransition transition) {
		WorkflowCommand command = transition.getCommand();
		loadStepInfo(null);
		WorkflowStep current = transition.getCurrent();
		if (current == null) {
			throw new IllegalArgumentException("需要流转的步骤不存在，编号是[" + command.getStepId() + "]");
		}
		// 待办件才能进行流转
		if (!current.isCurrentStep()) {
			throw new WorkflowException("需要流转的步骤已经办理完毕，无法流转！编号是[" + command.getStepId() + "]");
		}
		// 已办
		current.setFeedbackType(FeedbackType.MakeFinish());
		// 返回到直接上级
		WorkflowStep previousStep = getPreviousStep(current);
		// getPreviousStep yields null when the superior is not among the loaded steps, and the
		// return is then refused.
		if (previousStep == null) {
			throw new WorkflowException("获取返回的上一步骤信息不存在!不能返回!");
		}
		// The superior's definition is the default target; at the top countersign level or in a
		// serial countersign, a feedbackStepId set on the current definition replaces it.
		IWorkflowStepDefinition stepDefinition = previousStep.getDefinition();
		// 如果当前步骤StackTrace长度为1，或者是串行会签，则进一步检测有无FeedbackStepId
		if (current.getCountersignStepTrace().size() == 1 || isSerialCountersign(current)) {
			String feedbackStepId = current.getDefinition().getFeedbackStepId();
			if (!StringUtils.isEmpty(feedbackStepId)) {
				stepDefinition = workflowDefinition.findStepDefinition(feedbackStepId);
			}
		}
		// 获得上一步骤的意见处理人
		String processor = previousStep.getProcesser();
		// The superior's holder receives the return unless the superior's cached CountersignInfo
		// names a non-empty opinion processor; a missing cache entry or any other failure is only
		// logged and the holder stays.
		try {
			String opinionProcessor = CountersignCache.getInstance().getCountersignInfo(previousStep.getStepId()).getOpinionProcessor();
			if (!StringUtils.isEmpty(opinionProcessor))
				processor = opinionProcessor;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
		}
		List<WorkflowStep> steps = new ArrayList<WorkflowStep>();
		// The return step is always SINGLE_MASTER, and its creator is the command's processer.
		WorkflowStep step = fillWorkflowStep(stepDefinition, getWorkflowInfo().getWorkflowId(), new WorkflowProcesser(processor, ProcessType.SINGLE_MASTER),
				command.getProcesser());
		step.setFeedbackType(FeedbackType.MakeUnderway());
		step.getFeedbackType().setParent(current);
		steps.add(step);
		WorkflowTransPersInfo wtpInfo = new WorkflowTransPersInfo();
		wtpInfo.setCurrent(current);
		wtpInfo.setNexts(steps);
		return wtpInfo;
	}

	/**
	 * Prepares a countersign return on a step still being handled; the command's opinion and
	 * validate code are set here, and no next steps are computed yet.
	 */
	public WorkflowTransition beforeFeedback(Connection connection, WorkflowCommand command) {
		WorkflowStep current = loadWorkflowStep(connection, command.getStepId());
		if (!current.isCurrentStep()) {
			throw new WorkflowException("无法进行会签反馈预处理，只有当前正在办理的步骤才能进行会签反馈，步骤[" + command.getStepId() + "]已经办理结束!");
		}
		// 配置文件里面可以自定义办理意见
		String opinion = "";
		// An empty opinion falls back to the platform.workflow.opinonMessage setting, or "办理完毕"
		// when that is unset.
		if (StringUtils.isEmpty(command.getOpinion())) {
			opinion = Configuration.getProperty("platform.workflow.opinonMessage", "办理完毕");
		} else {
			opinion = command.getOpinion();
		}
		// An existing step description is kept in front, joined with "#####". Example: description
		// "agreed" and an empty opinion under the default setting give "agreed#####办理完毕".
		if (StringUtils.isEmpty(current.getDescription())) {
			command.setOpinion(opinion);
		} else {
			command.setOpinion(current.getDescription() + "#####" + opinion);
		}
		WorkflowTransition transition = null;
		current.setDefinition(getWorkflowDefinition().findStepDefinition(current.getStepDefId()));
		current.setWorkflowId(command.getWorkflowId());
		transition = new WorkflowTransition(this, current);
		transition.setCommand(command);
		transition.setValidateCode(getValidateCode(current.getStepId()));
		// The FEEDBACK marker is written on the command itself, so the later save reads it from
		// the same object.
		command.setAttribute("COUNTERSIGN_COMMAND", "FEEDBACK");
		return transition;
	}

	/**
	 * Runs a prepared transition inside one transaction, with the same connection ownership as
	 * feedback.
	 */
	@Override
	public List<WorkflowStep> transition(Connection connection, WorkflowTransition transition) {
		boolean hasConnection = connection != null;
		List<WorkflowStep> steps = null;
		try {
			if (!hasConnection) {
				connection = dao.getConnection();
				connection.setAutoCommit(false);
			}
			WorkflowCommand tcommand = transition.getCommand();
			// The validate-code check runs only when the transition carries a code; an empty code
			// skips it.
			if (!StringUtils.isEmpty(transition.getValidateCode())) {
				String validateCode = getValidateCode(tcommand.getStepId(), connection);
				if (!validateCode.equals(transition.getValidateCode())) {
					throw new WorkflowException("流程状态已经发生了改变，请重新流转!");
				}
			}
			// The current step is reloaded on the working connection and replaces the one built
			// during preparation.
			WorkflowStep current = loadWorkflowStep(connection, tcommand.getStepId());
			transition.setCurrent(current);
			WorkflowConsole.getInstance().checkTransitionCommand(tcommand, WorkflowCommandType.TRANSITION);
			String opinion = tcommand.getOpinion();
			// A stored step description is put in front of the opinion with "#####", the same
			// joining the feedback preparations use.
			if (!StringUtils.isEmpty(transition.getCurrent().getDescription())) {
				tcommand.setOpinion(transition.getCurrent().getDescription() + "#####" + opinion);
			}
			// 会签、加签处理
			if (tcommand.getAttributes().containsKey("COUNTERSIGN_COMMAND")) {// 会签处理
				// Reached whenever COUNTERSIGN_COMMAND is present; it is tested before
				// JOINT_PROCESS_COMMAND, so a command carrying both takes this path.
				WorkflowConsole.getInstance().checkCountersignCommand(transition);
				String countersignCommand = tcommand.getAttribute("COUNTERSIGN_COMMAND");// 多个命令处理
				if ("COUNTERSIGN".equals(countersignCommand)) {// 会签
					// The related-task limit blocks countersign, joint processing and regular
					// routing, but not endorse or joint-process transition.
					if (current.getDefinition().isLimitTransition() && WorkflowFactory.isExistRelateWorkflow(connection, current.getStepId())) {
						throw new WorkflowException("尚有关联的任务未办理完,不能流转!");
					}
					countersign(connection, transition);
				} else if ("ENDORSE".equals(countersignCommand)) {// 加签
					endorse(connection, transition);
				} else {
					throw new WorkflowException("传入会签命令参数不正确->[" + countersignCommand + "]");
				}
			} else if (tcommand.getAttributes().containsKey("JOINT_PROCESS_COMMAND")) {// 会办处理
				WorkflowConsole.getInstance().checkJointProcessCommand(transition);
				String jointProcessCommand = tcommand.getAttribute("JOINT_PROCESS_COMMAND");// 多个命令处理
				if ("JOINT_PROCESS".equals(jointProcessCommand)) {// 会办
					if (current.getDefinition().isLimitTransition() && WorkflowFactory.isExistRelateWorkflow(connection, current.getStepId())) {
						throw new WorkflowException("尚有关联的任务未办理完,不能流转!");
					}
					jointProcess(connection, transition);
				} else if ("JOINT_PROCESS_TRANSITION".equals(jointProcessCommand)) {// 会办流转
					jointProcessTransition(connection, transition);
				} else {
					throw new WorkflowException("传入会办命令参数不正确->[" + jointProcessCommand + "]");
				}
			} else {
				// 常规流转
				if (current.getDefinition().isLimitTransition() && WorkflowFactory.isExistRelateWorkflow(connection, current.getStepId())) {
					throw new WorkflowException("尚有关联的任务未办理完,不能流转!");
				}
				// 检查跨流程
				if (WorkflowFactory.getWorkflowReference().isNeedStartWorkflowReference(connection, transition.getCurrent())) {
					// Starting a referenced workflow takes the place of saving the transition
					// here.
					startWorkflowRefrence(connection, transition);
				} else {
					// Only this regular path assigns steps; the countersign, joint-process and
					// cross-workflow branches discard their results, so for them this method
					// returns null.
					WorkflowTransPersInfo wtpInfo = autoCalculateProcessers(transition);
					steps = saveTransition(connection, tcommand, wtpInfo);
					// 检查有无父流程。有则进行处理
					if (getWorkflowInfo().isExistsUnderwayParent()) {// 父流程实例未办结，回调主流程
						WorkflowFactory.getWorkflowReference().callBackMainWorkflow(connection, this, transition.getCurrent());
					}
				}
			}
			if (!hasConnection)
				connection.commit();
		} catch (Exception f) {
			if (!hasConnection)
				JdbcDAO.rollback(connection);
			throw new WorkflowException("流程流转时发生异常：" + f.getMessage(), f);
		} finally {
			if (!hasConnection) {
				CloseUtils.close(connection);
			}
		}
		return steps;
	}

	/**
	 * Persists one routing step for every command kind; scommand chooses the handler callback and,
	 * for "JOINT_PROCESS", the single-process cleanup. Given null, it opens its own connection
	 * from WorkflowFactory's data source.
	 */
	public List<WorkflowStep> saveTransition(Connection connection, WorkflowCommand command, WorkflowTransPersInfo wtpInfo, String scommand) {
		boolean hasConnection = connection != null;
		try {
			if (!hasConnection) {
				connection = dao.getConnection(WorkflowFactory.getDataSource());
				connection.setAutoCommit(false);
			}
			// Null or finished current steps are refused again here because callers such as
			// feedback reach this method directly with a prepared WorkflowTransPersInfo.
			WorkflowStep current = wtpInfo.getCurrent();
			if (current == null) {
				throw new IllegalArgumentException("需要流转的步骤不存在，编号是[" + command.getStepId() + "]");
			}
			// 待办件才能进行流转
			if (!current.isCurrentStep()) {
				throw new WorkflowException("需要流转的步骤已经办理完毕，无法流转！编号是[" + command.getStepId() + "]");
			}
			// 当前办理人信息
			// 意见为页面传递过来的
			current.setXgr(command.getProcesser());
			// The end time below is set to this same Date, so modification and end time record the
			// same moment; the current step is saved before its successors.
			current.setXgsj(new Date());
			current.setDescription(command.getOpinion());
			// 签名
			current.setSignature(command.getSignature());
			// 结束时间为最后办理时间!
			current.setEnd(current.getXgsj());
			// 保存当前步骤及后续步骤
			saveTransition(connection, current, wtpInfo.getNexts(), command);
			// 多条待办中仅能有一个选中进行处理
			if ("JOINT_PROCESS".equals(scommand)) {
				// Only a joint-process save closes the other open copies of a multi-master,
				// single-process step.
				multiTransitionProcess(connection, current, command);
			}
			// A new handler adapter is built on each call; exactly one of its processor callbacks
			// runs per save, chosen by scommand.
			IWorkflowHandlerAdapter workflowHander = new WorkflowHandlerAdapter();
			if ("COUNTERSIGN".equals(scommand) || "JOINT_PROCESS".equals(scommand)) {// 会签转
				workflowHander.countersignProcessor(connection, this, command, wtpInfo);
			} else if ("ENDORSE".equals(scommand) || "JOINT_PROCESS_TRANSITION".equals(scommand)) {// 加签转、会办流转
				workflowHander.endorseProcessor(connection, this, command, wtpInfo);
			} else if ("FEEDBACK".equals(scommand) || "JOINT_PROCESS_FEEDBACK".equals(scommand)) {// 会签返回、会办返回
				workflowHander.feedbackProcessor(connection, this, command, wtpInfo);
				if (current.getDefinition().isCountersignStep()) {
					// 会签返回
					WorkflowStackTrace trace = current.getCountersignStepTrace();
					// The final-return callback runs only when the return reaches the top of the
					// countersign trace, or at every return of a serial countersign; joint-process
					// returns need trace size one.
					if (trace.size() == 1 || isSerialCountersign(current)) {
						workflowHander.lastFeedbackProcessor(connection, this, command, wtpInfo);
					}
				} else if (current.getDefinition().isJointProcessStep()) {
					// 会办返回
					WorkflowStackTrace trace = current.getJointProcessStepTrace();
					if (trace.size() == 1) {
						workflowHander.lastFeedbackProcessor(connection, this, command, wtpInfo);
					}
				}
			} else {// 正常转或直接返回
				workflowHander.transitionProcessor(connection, this, command, wtpInfo);
			}
			// 发送短信息
			sendShortMessage(command, wtpInfo);
			if (!hasConnection)
				connection.commit();
		} catch (WorkflowException we) {
			if (!hasConnection)
				JdbcDAO.rollback(connection);
			// WorkflowException and PlatformException pass through unchanged after rollback; any
			// other exception is wrapped in a WorkflowException.
			throw we;
		} catch (PlatformException pe) {
			if (!hasConnection)
				JdbcDAO.rollback(connection);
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
		// The returned next steps may carry ids taken from existing steps, because the protected
		// saveTransition merges into them.
		return wtpInfo.getNexts();
	}

	/**
	 * The current step must have a feedback type. MakeFinish, MakeWait and MakeWaitFeedback all
	 * persist it through processStep; any other type leaves it unsaved. command may be null only
	 * when nextSteps is empty, as multiTransitionProcess does.
	 */
	protected void saveTransition(Connection connection, WorkflowStep current, List<WorkflowStep> nextSteps, WorkflowCommand command) {
		if (current.getFeedbackType() == null) {
			throw new IllegalStateException("未指定待流转节点的下一步处理信息，请指定反馈信息!");
		}
		if (current.getFeedbackType().getType() == FeedbackType.Type.MakeFinish) { // 已完成
			WorkflowFactory.getWorkflowManager().processStep(connection, current);
		} else if (current.getFeedbackType().getType() == FeedbackType.Type.MakeWait) {// 复写该步骤的状态为WAIT
			WorkflowFactory.getWorkflowManager().processStep(connection, current);
		} else if (current.getFeedbackType().getType() == FeedbackType.Type.MakeWaitFeedback) { // 等待返回
			WorkflowFactory.getWorkflowManager().processStep(connection, current);
		}

		// A null or empty successor list saves only the current step.
		if (!BeanUtils.emptyCollection(nextSteps)) {
			for (WorkflowStep step : nextSteps) {// 遍历所有后续办理的节点，创建新的办理实例
				// 设置流转类型
				if (StringUtils.isEmpty(step.getGenerateType())) {
					// A successor without a generate type gets "copyReader" when it is a reader
					// and "transition" otherwise.
					if (step.getProcessType() == ProcessType.READER) {
						step.setGenerateType("copyReader");
					} else {
						step.setGenerateType("transition");
					}
				}
				// 同一用户可能有多个办理件，合并处理
				// 仅针对主办与主办的流转
				boolean continueThis = false;
				WorkflowStep stepTemp = null;
				// Only Underway successors are checked for merging; a merge needs an open Underway
				// master step of the same definition, held by the same user in this workflow, and
				// the successor itself must be master too.
				if (step.getFeedbackType().getType() == FeedbackType.Type.MakeUnderway) {
					stepTemp = WorkflowFactory.getWorkflowManager().loadUnderwayStep(connection, step.getWorkflowId(), step.getStepDefId(), step.getProcesser());
					// 仅可能针对相同的用户
					continueThis = (stepTemp != null && stepTemp.isCurrentStep() && stepTemp.getState() == WorkflowStepState.Underway
							&& stepTemp.getProcessType().isMaster() && step.getProcessType().isMaster());
				}
				// A new successor is routed by the command's attributes: countersign and
				// joint-process commands compute its trace before saving, and a regular command
				// saves it directly.
				if (!continueThis) {
					// 如果是会签步骤，则需要初次计算该步骤的堆栈信息
					if (!StringUtils.isEmpty(command.getAttribute("COUNTERSIGN_COMMAND"))) {
						processCountersignStep(connection, current, step, command);
					} else if (!StringUtils.isEmpty(command.getAttribute("JOINT_PROCESS_COMMAND"))) {
						// 如果是会办步骤，则需要初次计算该步骤的堆栈信息
						processJointProcessStep(connection, current, step, command);
					} else {
						// 常规流转的，保存办理实例记录
						WorkflowFactory.getWorkflowManager().processStep(connection, step);
					}
					// 更新流程状态信息
					String currentStatusCode = workflowDefinition.findStepDefinition(step.getStepDefId()).getStatusCode();
					// The workflow status follows the definition of each new successor, so with
					// several successors the last one saved sets the final status; merged
					// successors change neither status nor storage.
					WorkflowFactory.getWorkflowManager().updateWorkflowStatus(connection, getWorkflowInfo().getWorkflowId(), currentStatusCode,
							current.getProcesser());
				} else {
					// 合并处理，沿用已存在的办理实例ID
					step.setStepId(stepTemp.getStepId());
				}
			}
		}

	}

	/**
	 * 多待办情况下仅能处理一条待办
	 * 
	 * @param conection
	 * @param current
	 * @param command
	 */
	private void multiTransitionProcess(Connection conection, WorkflowStep current, WorkflowCommand command) {
		// 多条待办中仅能有一个选中进行处理
		if (current.getProcessType() == ProcessType.MULTI_MASTER
				&& current.getDefinition().getProcDefinition().getMultiType() == MultiProcessType.SINGLE_PROCESS) {
			// 多条待办中仅能有一个选中进行处理，其他的待办需要在其选中的待办处理完毕后修改为已经处理
			List<WorkflowStep> steps = findMutiMasterWorkflowSteps(current);
			// Applies only to a MULTI_MASTER step whose process definition has multi type
			// SINGLE_PROCESS; every other copy is closed as finished with the same modifier.
			if (!BeanUtils.emptyCollection(steps)) {
				for (WorkflowStep tempStep : steps) {
					// The copy being handled is skipped because the caller has already saved it.
					if (!tempStep.getStepId().equals(current.getStepId())) {// 排除当前已经处理的待办
						tempStep.setFeedbackType(FeedbackType.MakeFinish());
						tempStep.setXgr(command.getProcesser());
						tempStep.setXgsj(new Date());
						// Passing null successors and a null command saves only this copy's state.
						saveTransition(conection, tempStep, null, null);
					}
				}
			}
		}
	}

	/**
	 * 设定会签步骤的堆栈
	 * 
	 * @param connection
	 * @param current
	 * @param step
	 * @param command
	 */
	private void processCountersignStep(Connection connection, WorkflowStep current, WorkflowStep step, WorkflowCommand command) {
		// 当前步骤的会签StackTrace
		WorkflowStackTrace countersignStepTraceOld = current.getCountersignStepTrace();
		// 后续步骤的StackTrace
		WorkflowStackTrace countersignStepTraceNew = null;
		// 获取是否是会签、 加签
		String countersignCommand = command.getAttribute("COUNTERSIGN_COMMAND");
		// A new countersign starts a fresh trace rooted at the current step, e.g. current C gives
		// [C].
		if ("COUNTERSIGN".equals(countersignCommand)) {// 会签
			countersignStepTraceNew = new WorkflowStackTrace(current.getStepId());
			step.setCountersignStepTrace(countersignStepTraceNew);
			WorkflowFactory.getWorkflowManager().processStep(connection, step);
		} else if ("ENDORSE".equals(countersignCommand)) {// 加签
			// Endorse extends the current trace by the current step. Example: trace [A] under
			// current B gives [A,B], one level deeper.
			countersignStepTraceNew = countersignStepTraceOld.clone();
			countersignStepTraceNew.push(current.getStepId());
			step.setCountersignStepTrace(countersignStepTraceNew);
			WorkflowFactory.getWorkflowManager().processStep(connection, step);
		} else if ("FEEDBACK".equals(countersignCommand)) {
			// 反馈
			if (isSerialCountersign(current)) {// 串行，判断是否需要激活And激活等待的步骤
				// In a serial countersign the CountersignInfo of the starting step (the trace's
				// first entry) decides what happens on return.
				CountersignInfo countersignInfo = CountersignCache.getInstance().getCountersignInfo(countersignStepTraceOld.getFirst());
				String status = countersignInfo.getStatus();
				// 如果是等待，则激活等待的步骤
				if ("WAIT".equals(status)) {
					// With status "WAIT" the waiting starting step is reactivated instead of
					// creating the return step; any other status saves the return step.
					for (WorkflowStep temp : getWorkflowSteps()) {
						if (temp.getStepId().equals(countersignStepTraceOld.getFirst())) {
							if (temp.getState() == WorkflowStepState.Wait) {
								WorkflowFactory.getWorkflowManager().activeWaitWorkflowStep(connection, temp.getStepId());
								break;
							}
						}
					}
				} else {
					WorkflowFactory.getWorkflowManager().processStep(connection, step);
				}
			} else {// 并行
				// A parallel return pops the last trace level to find the direct superior's
				// CountersignInfo. Example: old trace [A,B] reads B's info and gives the return
				// step the trace [A].
				countersignStepTraceNew = countersignStepTraceOld.clone();
				CountersignInfo countersignInfo = CountersignCache.getInstance().getCountersignInfo(countersignStepTraceNew.pop());
				// 获取激活点的信息，为单个激活还是多个激活，如果状态为等待状态，则激活等待的状态
				String active = countersignInfo.getActivePoint();
				String status = countersignInfo.getStatus();
				// 修改后续流程的StackTrace
				step.setCountersignStepTrace(countersignStepTraceNew);
				// 判断兄弟结点是否有人在办理,如果没有人办理，则可能存在回退到主干的可能
				boolean noSiblingActive = true;
				// Unless ACTIVE_POINT is "SINGLE", any other open step on the same or a deeper
				// level of the trace holds the return back, and nothing is saved for it yet.
				if (!"SINGLE".equals(active)) {
					for (WorkflowStep temp : getWorkflowSteps()) {
						if (!current.getStepId().equals(temp.getStepId()) && countersignStepTraceOld.isBrotherOrChildNode(temp.getCountersignStepTrace())
								&& temp.isCurrentStep()) {
							noSiblingActive = false;
							break;
						}
					}
				}
				// 如果兄弟结点没有人在办理，则处理直接上级步骤
				if (noSiblingActive) {
					// 直接上一级步骤
					WorkflowStep step2 = null;
					// Once no sibling is open, a waiting superior (the old trace's top) is
					// reactivated; otherwise the return step is saved.
					if ("WAIT".equals(status)) {
						for (WorkflowStep temp : getWorkflowSteps()) {
							if (temp.getStepId().equals(countersignStepTraceOld.peek())) {
								step2 = temp;
								if (temp.getState() == WorkflowStepState.Wait) {
									WorkflowFactory.getWorkflowManager().activeWaitWorkflowStep(connection, temp.getStepId());
									break;
								}
							}
						}
					} else {
						WorkflowFactory.getWorkflowManager().processStep(connection, step);
					}
					// 如果从分支退回到主干，则移除所有的匹配的CountersignInfo
					if (countersignStepTraceOld.size() == 1) {
						// A trace of size one means the return reaches the trunk; the superior is
						// looked up if it was not found above, and every countersign record under
						// it is archived and evicted.
						if (step2 == null && !"WAIT".equals(status)) {
							for (WorkflowStep temp : getWorkflowSteps()) {
								if (temp.getStepId().equals(countersignStepTraceOld.peek())) {
									step2 = temp;
									break;
								}
							}
						}
						String stepIds = moveCountersignInfo(connection, step2);
						if (!StringUtils.isEmpty(stepIds)) {
							CountersignCache.getInstance().removeCountersignInfos(stepIds);
						}
					}
				}
			}
			// 修改会签意见
			String opinion = command.getAttribute("COUNTERSIGN_OPINION");
			// A non-empty COUNTERSIGN_OPINION is recorded for both serial and parallel returns.
			if (!StringUtils.isEmpty(opinion)) {
				updateCountersignOpinion(connection, current, opinion);
			}
		} else {
			// Any other command value, including a missing one, is an error.
			throw new WorkflowException("没有获取到会签命令!");
		}
	}

	/**
	 * 更新会签意见内容
	 * 
	 * @param connection
	 * @param current
	 * @param opinion
	 */
	private void updateCountersignOpinion(Connection connection, WorkflowStep current, String opinion) {
		// Adds a child entry to the current step's cached countersign opinion, carrying the text,
		// the step id and the holder.
		CountersignOpinion countersignOpinion = CountersignCache.getInstance().getCountersignOpinion(current);
		CountersignOpinion.Child child = countersignOpinion.createChild();
		child.setOpioion(opinion);
		child.setStepId(current.getStepId());
		child.setProcessor(current.getProcesser());
		WorkflowFactory.getWorkflowManager().updateCountersignOpinion(connection, child);
	}

	/**
	 * 获取串行会签步骤的流转人
	 * 
	 * @param current
	 * @return
	 */
	public String getEndorseProcessor(WorkflowStep current) {
		// Valid only for serial countersigns; the holder list is read from the starting step's
		// CountersignInfo.
		WorkflowStackTrace countersignStepTrace = current.getCountersignStepTrace();
		// 取串行会签最上层步骤,根据其CountersignInfo，获取所有人员信息
		CountersignInfo countersignInfo = CountersignCache.getInstance().getCountersignInfo(countersignStepTrace.getFirst());
		if (countersignInfo.getType() != CountersignType.SERIAL)
			throw new WorkflowException("不是串行会签!");
		List<String> processors = countersignInfo.getProcessors();
		int size = countersignStepTrace.size();
		// The trace depth is the index of the next holder. Example: after the initial countersign
		// the trace has size 1, so processors [u1,u2,u3] yield u2; at size 3 null is returned
		// because there is no fourth entry.
		if (processors.size() < (size + 1)) {
			return null;
		}
		return processors.get(size);
	}

	/**
	 * 获取直接上级
	 * 
	 * @param current
	 *            当前步骤
	 * @return
	 */
	public WorkflowStep getPreviousStep(WorkflowStep current) {
		// A serial countersign always returns to its starting step (first trace entry); a parallel
		// one returns to the trace's top entry.
		WorkflowStackTrace countersignStepTrace = current.getCountersignStepTrace().clone();
		String stepId = "";
		// 如果是串行会签，直接上级为串行会签起始点
		if (isSerialCountersign(current)) {
			stepId = countersignStepTrace.getFirst();
		} else {
			stepId = countersignStepTrace.peek();
		}
		// The superior is searched only among the loaded steps; null is returned when it is not
		// there.
		for (WorkflowStep temp : getWorkflowSteps()) {
			if (stepId.equals(temp.getStepId()))
				return temp;
		}
		return null;
	}

	/**
	 * Refuses non-countersign steps, so isSerialCountersign throws for them as well.
	 */
	protected CountersignType getCountersignType(WorkflowStep current) {
		if (!current.getDefinition().isCountersignStep()) {
			throw new WorkflowException("不能在不是会签的步骤上调用获取会签类型操作!");
		}
		WorkflowStackTrace countersignStepTrace = current.getCountersignStepTrace();
		// 取会签最上层步骤的CountersignInfo，获取会签类型
		CountersignInfo countersignInfo = CountersignCache.getInstance().getCountersignInfo(countersignStepTrace.getFirst());
		CountersignType type = CountersignType.PARALLEL;
		// A missing CountersignInfo or any failure reading it is logged, and PARALLEL is returned.
		try {
			type = countersignInfo.getType();
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
		}
		return type;
	}

	protected boolean isSerialCountersign(WorkflowStep current) {
		return getCountersignType(current) == CountersignType.SERIAL;
	}

	/**
	 * Saves the joint-process info, computes next steps, writes one opinion row per step, then
	 * saves with "JOINT_PROCESS", which also closes sibling copies in single-process mode.
	 */
	@Override
	public List<WorkflowStep> jointProcess(Connection connection, WorkflowTransition transition) {
		WorkflowCommand command = transition.getCommand();
		// 保存会办信息
		saveJointProcessInfo(connection, command);
		// 计算后续步骤信息
		WorkflowTransPersInfo wtpInfo = calculateProcessers(connection, transition);
		// 保存会办意见信息
		saveJointProcessOpinion(connection, wtpInfo);
		return saveTransition(connection, command, wtpInfo, "JOINT_PROCESS");
	}

	/**
	 * 保存步骤会办信息
	 * 
	 * @param connection
	 * @param command
	 */
	private JointProcessInfo saveJointProcessInfo(Connection connection, WorkflowCommand command) {
		JointProcessInfo jointProcessInfo = new JointProcessInfo();
		// As in saveCountersignInfo, only the first transition info's processers are recorded.
		List<WorkflowProcesser> processers = command.getTransitionInfo().get(0).getProcessers();
		List<String> processors = new ArrayList<String>();
		for (WorkflowProcesser processer : processers) {
			processors.add(processer.getUserId());
		}
		jointProcessInfo.setStepId(command.getStepId());
		jointProcessInfo.setProcessors(processors);
		// Only the exact value "1" turns collecting on; a missing or other value turns it off.
		jointProcessInfo.setCollect("1".equals(command.getAttribute("IS_COLLECT")));
		jointProcessInfo.setOpinionProcessor(command.getAttribute("OPINION_PROCESSOR"));
		WorkflowFactory.getWorkflowManager().saveJointProcessInfo(connection, jointProcessInfo);
		return jointProcessInfo;
	}

	/**
	 * 保存会办意见项
	 * 
	 * @param connection
	 * @param wtpInfo
	 */
	private void saveJointProcessOpinion(Connection connection, WorkflowTransPersInfo wtpInfo) {
		String currentId = wtpInfo.getCurrent().getStepId();
		for (WorkflowStep step : wtpInfo.getNexts()) {
			JointProcessOpinion opinion = new JointProcessOpinion();
			opinion.setStartStepId(currentId);
			opinion.setStepId(step.getStepId());
			opinion.setProcessor(step.getProcesser());
			// Unlike countersign opinions, joint-process opinions also record the process type of
			// each next step.
			opinion.setProcessType(step.getProcessType());
			WorkflowFactory.getWorkflowManager().saveJointProcessOpinion(connection, opinion);
		}
	}

	/**
	 * 设定会办步骤的堆栈
	 * 
	 * @param connection
	 * @param current
	 * @param step
	 * @param command
	 */
	private void processJointProcessStep(Connection connection, WorkflowStep current, WorkflowStep step, WorkflowCommand command) {
		// 当前步骤的会办StackTrace
		WorkflowStackTrace jointProcessStepTraceOld = current.getJointProcessStepTrace();
		// 后续步骤的StackTrace
		WorkflowStackTrace jointProcessStepTraceNew = null;
		// 获取是否是会办、会办转
		String jointProcessCommand = command.getAttribute("JOINT_PROCESS_COMMAND");
		// A new joint process starts a fresh trace rooted at the current step.
		if ("JOINT_PROCESS".equals(jointProcessCommand)) {// 会办
			jointProcessStepTraceNew = new WorkflowStackTrace(current.getStepId());
			step.setJointProcessStepTrace(jointProcessStepTraceNew);
			WorkflowFactory.getWorkflowManager().processStep(connection, step);
		} else if ("JOINT_PROCESS_TRANSITION".equals(jointProcessCommand)) {// 会办流转
			// A joint-process transition extends the current trace by the current step, one level
			// deeper.
			jointProcessStepTraceNew = jointProcessStepTraceOld.clone();
			jointProcessStepTraceNew.push(current.getStepId());
			step.setJointProcessStepTrace(jointProcessStepTraceNew);
			WorkflowFactory.getWorkflowManager().processStep(connection, step);
		} else if ("JOINT_PROCESS_FEEDBACK".equals(jointProcessCommand)) {
			// 反馈
			jointProcessStepTraceNew = jointProcessStepTraceOld.clone();
			// 判断有无未反馈的步骤
			boolean isExistNoFeedbackStep = isExistNoFeedbackStep(jointProcessStepTraceOld);
			// 反馈到会办步骤实例的直接上层（仅针对同一会办步骤实例的处理）
			if (jointProcessStepTraceOld.size() == 1) {// 只有一层会办过程
				// Single-level return: the target definition is the configured feedbackStepId, or
				// else the definition of the step whose id is the trace's first entry.
				String feedbackStepDefId = current.getDefinition().getFeedbackStepId();
				if(StringUtils.isEmpty(feedbackStepDefId)){
					String stepId = jointProcessStepTraceOld.getFirst();
					for (WorkflowStep temp : getWorkflowSteps()) {
						if (stepId.equals(temp.getStepId()))
							feedbackStepDefId = temp.getStepDefId();
					}
				}
				if (!StringUtils.isEmpty(feedbackStepDefId)) {
					boolean isExist = false;
					// An existing SomeFeedback step of that definition held by the same user is
					// what an earlier partial return leaves behind; it is reused instead of
					// creating another step.
					for (WorkflowStep temp : getWorkflowSteps()) {
						if (temp.getStepDefId().equals(feedbackStepDefId) && temp.getProcesser().equals(step.getProcesser())
								&& temp.getState() == WorkflowStepState.SomeFeedback) {
							isExist = true;
							// The reused step becomes Underway only when no open joint-process
							// step remains on the old trace.
							if (!isExistNoFeedbackStep) {
								temp.setState(WorkflowStepState.Underway);
								WorkflowFactory.getWorkflowManager().updateWorkflowStepState(connection, temp);
							}
							break;
						}
					}
					// With no reusable step a new one is saved; while other steps on the trace are
					// still open it is marked SomeFeedback, so the next return finds and reuses
					// it.
					if (!isExist) {
						if (!isExistNoFeedbackStep) {
							WorkflowFactory.getWorkflowManager().processStep(connection, step);
						} else {
							WorkflowFactory.getWorkflowManager().processStep(connection, step);
							// 部分反馈
							step.setState(WorkflowStepState.SomeFeedback);
							WorkflowFactory.getWorkflowManager().updateWorkflowStepState(connection, step);
						}
					}
				} else {
					throw new WorkflowException("没有找到返回步骤信息!");
				}
				// 更新会办汇集意见相关信息
				if (command.getAttribute("JOINT_PROCESS_OPINION") != null) {
					// A given JOINT_PROCESS_OPINION is written against the current step after the
					// single-level return.
					WorkflowFactory.getWorkflowManager().updateJointProcessOpinion(connection, current.getStepId(),
							command.getAttribute("JOINT_PROCESS_OPINION"));
				}
			} else {// 多层会办过程
				boolean isExist = false;
				// 反馈到会办步骤实例的直接上层（仅针对同一会办步骤实例的处理）
				List<WorkflowStep> parents = current.getAllParents();
				// Multi-level return: the first parent that is a joint-process step on the same
				// split and held by the return step's user decides; parents in other states are
				// passed over.
				for (WorkflowStep parent : parents) {
					if (parent.getDefinition().isJointProcessStep() && parent.getJointProcessStepTrace() != null
							&& parent.getJointProcessStepTrace().isSameSplit(jointProcessStepTraceOld) && parent.getProcesser().equals(step.getProcesser())) {
						if (parent.getState() == WorkflowStepState.Finished) {
							isExist = true;
							// A Finished parent gets a new return step that copies the parent's
							// trace and is marked AlreadyFeedback.
							step.setJointProcessStepTrace(parent.getJointProcessStepTrace().clone());
							if (parent.getJointProcessStepTrace().size() == 1) {
								WorkflowFactory.getWorkflowManager().processStep(connection, step);
								// 已反馈
								step.setState(WorkflowStepState.AlreadyFeedback);
								WorkflowFactory.getWorkflowManager().updateWorkflowStepState(connection, step);
							} else {
								WorkflowFactory.getWorkflowManager().processStep(connection, step);
								// 已反馈
								step.setState(WorkflowStepState.AlreadyFeedback);
								WorkflowFactory.getWorkflowManager().updateWorkflowStepState(connection, step);
							}
							break;
						} else if (parent.getState() == WorkflowStepState.WaitFeedback
								|| parent.getState() == WorkflowStepState.SomeFeedback) {
							// A parent waiting for returns is not duplicated; it becomes
							// SomeFeedback while other steps are open, or AllFeedback once none
							// is.
							isExist = true;
							// 末尾会办-待反馈
							if (isExistNoFeedbackStep) {// 存在未反馈的会办步骤
								// 部分反馈
								parent.setState(WorkflowStepState.SomeFeedback);
							} else {// 不存在未反馈的会办步骤
								// 已全部反馈
								parent.setState(WorkflowStepState.AllFeedback);
							}
							WorkflowFactory.getWorkflowManager().updateWorkflowStepState(connection, parent);
							break;
						} else if (parent.getState() == WorkflowStepState.AlreadyFeedback) {
							// A parent already marked AlreadyFeedback needs nothing more.
							isExist = true;
							break;
						}
					}
				}
				// When no parent matches, the return step is saved as it is.
				if (!isExist)
					WorkflowFactory.getWorkflowManager().processStep(connection, step);
			}
		} else {
			throw new WorkflowException("没有获取到会办命令!");
		}
	}

	/**
	 * 判断有无未反馈的步骤
	 * 
	 * @param stackTrace
	 * @return
	 */
	private boolean isExistNoFeedbackStep(WorkflowStackTrace stackTrace) {
		// Reports whether any non-reader joint-process step with exactly the same trace string is
		// not yet finished.
		for (WorkflowStep temp : getWorkflowSteps()) {
			if (temp.getDefinition().isJointProcessStep()) {
				WorkflowStackTrace trace = temp.getJointProcessStepTrace();
				if (trace != null && trace.getStrStack().equals(stackTrace.getStrStack()) && temp.getState() != WorkflowStepState.Finished
						&& temp.getProcessType() != ProcessType.READER) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 会办预处理
	 */
	@Override
	public WorkflowTransition beforeJointProcess(Connection connection, WorkflowCommand command) {
		// Same preparation as beforeCountersign, ending in calculateJointProcessTransition.
		WorkflowStep current = loadWorkflowStep(null, command.getStepId());
		// 待办件才能进行处理
		if (!current.isCurrentStep()) {
			throw new WorkflowException("无法进行会办预处理，只有当前正在办理的步骤才能进行会办，步骤[" + command.getStepId() + "]已经办理结束!");
		}
		current.setDefinition(getWorkflowDefinition().findStepDefinition(current.getStepDefId()));
		current.setWorkflowId(command.getWorkflowId());
		WorkflowTransition transition = null;
		transition = new WorkflowTransition(this, current);
		transition.setCommand(command);
		transition.setValidateCode(getValidateCode(current.getStepId()));
		transition.setUserdefine(command.isUserdefine());
		// 计算会办流转信息
		transition = calculateJointProcessTransition(connection, transition);
		return transition;
	}

	/**
	 * 流转计算后继步骤
	 * 
	 * @param connection
	 * @param transition
	 * @return
	 */
	protected WorkflowTransition calculateJointProcessTransition(Connection connection, WorkflowTransition transition) {
		// Mirrors calculateCountersignInfo: one child from "childId", refusing the end node and
		// the current node, with a join point only for master holders.
		List<WorkflowStepPreTransition> transSteps = new ArrayList<WorkflowStepPreTransition>();
		WorkflowCommand command = transition.getCommand();
		loadStepInfo(connection);
		if (!StringUtils.isEmpty(command.getAttribute("childId"))) {
			// 只有一个直接后继步骤，可以直接使用
			String stepId = command.getAttribute("childId");
			IWorkflowStepDefinition stepDef = getWorkflowDefinition().findStepDefinition(stepId);
			if (stepDef.isLastStep()) {
				throw new WorkflowException("会办不能流转到结束结点!");
			}
			if (stepId.equals(transition.getCurrentDefinition().getStepId())) {
				throw new WorkflowException("会办不能流转到当前结点!");
			}
			WorkflowStepPreTransition preTransition = new WorkflowStepPreTransition(stepDef);
			if (transition.getCurrent().getProcessType().isMaster()) {
				preTransition.setGenerateJoinPoint(true);
			}
			preTransition.setWorkflow(this);
			preTransition.setWorkflowStep(transition.getCurrent());
			transSteps.add(preTransition);
			transition.setChildrens(transSteps);
		} else {
			throw new WorkflowException("计算会办预处理时获取不到会办步骤信息");
		}
		return transition;
	}

	@Override
	public WorkflowTransition beforeJointProcessTransition(Connection connection, WorkflowCommand command) {
		WorkflowStep current = loadWorkflowStep(connection, command.getStepId());
		// Only joint-process steps still being handled may start a joint-process transition.
		if (!current.getDefinition().isJointProcessStep()) {
			throw new WorkflowException("当前步骤[" + command.getStepId() + "]不是会办步骤,无法进行会办流转预处理!");
		}
		// 待办件才能进行流转
		if (!current.isCurrentStep()) {
			throw new WorkflowException("无法进行会签流转预处理，只有当前正在办理的步骤才能进行会办流转，步骤[" + command.getStepId() + "]已经办理结束!");
		}
		current.setDefinition(getWorkflowDefinition().findStepDefinition(current.getStepDefId()));
		current.setWorkflowId(command.getWorkflowId());
		WorkflowTransition transition = null;
		transition = new WorkflowTransition(this, current);
		transition.setCommand(command);
		transition.setValidateCode(getValidateCode(current.getStepId()));
		transition.setUserdefine(command.isUserdefine());
		// 计算会办流转预信息
		transition = calculateJointProcessTransitionInfo(connection, transition);
		return transition;
	}

	/**
	 * 在会办流转的前处理过程
	 * 
	 * @param connection
	 * @param transition
	 *            当前流转信息
	 */
	protected WorkflowTransition calculateJointProcessTransitionInfo(Connection connection, WorkflowTransition transition) {
		List<WorkflowStepPreTransition> transSteps = new ArrayList<WorkflowStepPreTransition>();
		loadStepInfo(connection);
		IWorkflowStepDefinition stepDef = transition.getCurrent().getDefinition();
		if (!stepDef.isLastStep()) {
			WorkflowStepPreTransition preTransition = new WorkflowStepPreTransition(stepDef);
			// As with endorse, the target is the current step definition, a join point is always
			// requested, and a last step yields no child.
			preTransition.setGenerateJoinPoint(true);
			preTransition.setWorkflow(this);
			preTransition.setWorkflowStep(transition.getCurrent());
			transSteps.add(preTransition);
		}
		transition.setChildrens(transSteps);
		return transition;
	}

	/**
	 * Records no joint-process info or opinion rows; only next steps are computed and saved under
	 * "JOINT_PROCESS_TRANSITION".
	 */
	@Override
	public List<WorkflowStep> jointProcessTransition(Connection connection, WorkflowTransition transition) {
		// 计算后续步骤信息
		WorkflowTransPersInfo wtpInfo = calculateProcessers(connection, transition);
		return saveTransition(connection, transition.getCommand(), wtpInfo, "JOINT_PROCESS_TRANSITION");
	}

	/**
	 * 自动把会办结果返回给上级
	 * 
	 * @param connection
	 *            数据库连接，为空时自行获取并管理事务
	 * @param command
	 *            流转命令
	 */
	protected List<WorkflowStep> jointProcessFeedback(Connection connection, WorkflowCommand command) {
		List<WorkflowStep> steps = null;
		boolean hasConnection = connection != null;
		try {
			if (!hasConnection) {
				connection = dao.getConnection();
				connection.setAutoCommit(false);
			}
			// beforeJointProcessFeedback marks the command JOINT_PROCESS_FEEDBACK, which
			// processJointProcessStep branches on; connection ownership works as in feedback.
			WorkflowTransition transition = beforeJointProcessFeedback(connection, command);
			// 检查命令
			WorkflowConsole.getInstance().checkJointProcessCommand(transition);
			WorkflowTransPersInfo wtpInfo = calculateJointProcessFeedbackProcessers(connection, transition);
			// 保存流转信息
			steps = saveTransition(connection, command, wtpInfo, "JOINT_PROCESS_FEEDBACK");
			if (!hasConnection)
				connection.commit();
		} catch (Exception f) {
			if (!hasConnection)
				JdbcDAO.rollback(connection);
			throw new WorkflowException("会签返回发生异常:" + f.getMessage(), f);
		} finally {
			if (!hasConnection) {
				CloseUtils.close(connection);
			}
		}
		return steps;
	}

	/**
	 * Same opinion defaulting and "#####" joining as beforeFeedback, for a joint-process return.
	 */
	public WorkflowTransition beforeJointProcessFeedback(Connection connection, WorkflowCommand command) {
		WorkflowStep current = loadWorkflowStep(connection, command.getStepId());
		if (!current.isCurrentStep()) {
			throw new WorkflowException("无法进行会办返回预处理，只有当前正在办理的步骤才能进行会办返回，步骤[" + command.getStepId() + "]已经办理结束!");
		}
		// 配置文件里面可以自定义办理意见
		String opinion = "";
		if (StringUtils.isEmpty(command.getOpinion())) {
			opinion = Configuration.getProperty("platform.workflow.opinonMessage", "办理完毕");
		} else {
			opinion = command.getOpinion();
		}
		if (StringUtils.isEmpty(current.getDescription())) {
			command.setOpinion(opinion);
		} else {
			command.setOpinion(current.getDescription() + "#####" + opinion);
		}
		WorkflowTransition transition = null;
		current.setDefinition(getWorkflowDefinition().findStepDefinition(current.getStepDefId()));
		current.setWorkflowId(command.getWorkflowId());
		transition = new WorkflowTransition(this, current);
		transition.setCommand(command);
		transition.setValidateCode(getValidateCode(current.getStepId()));
		// The marker is set on the command object that the later save reads.
		command.setAttribute("JOINT_PROCESS_COMMAND", "JOINT_PROCESS_FEEDBACK");
		return transition;
	}

	/**
	 * 计算会办返回步骤的办理人员及处理方式
	 * 
	 * @param connection
	 * @param transition
	 * @return
	 */
	private WorkflowTransPersInfo calculateJointProcessFeedbackProcessers(Connection connection, WorkflowTransition transition) {
		WorkflowCommand command = transition.getCommand();
		loadStepInfo(null);
		WorkflowStep current = transition.getCurrent();
		if (current == null) {
			throw new IllegalArgumentException("需要流转的步骤不存在，编号是[" + command.getStepId() + "]");
		}
		// 待办件才能进行流转
		if (!current.isCurrentStep()) {
			throw new WorkflowException("需要流转的步骤已经办理完毕，无法流转！编号是[" + command.getStepId() + "]");
		}
		// 已办
		current.setFeedbackType(FeedbackType.MakeFinish());
		// 返回的处理人
		String feedbackUserId = command.getAttribute("OPINION_PROCESSOR");
		// Unlike a countersign return, the receiving user must be given in OPINION_PROCESSOR;
		// there is no fallback to the superior's holder.
		if (StringUtils.isEmpty(feedbackUserId)) {
			throw new WorkflowException("没有获取到返回人信息，不能返回!");
		}
		// 返回到直接上级
		IWorkflowStepDefinition stepDefinition = getJointProcessFeedbackStepId(current, feedbackUserId);
		// getJointProcessFeedbackStepId already throws when it finds no target, so this check only
		// sees a null definition it returns.
		if (stepDefinition == null) {
			throw new WorkflowException("获取返回的步骤信息不存在，不能返回!");
		}
		List<WorkflowStep> steps = new ArrayList<WorkflowStep>();
		// The return is always one SINGLE_MASTER step for the named user.
		WorkflowStep step = fillWorkflowStep(stepDefinition, getWorkflowInfo().getWorkflowId(),
				new WorkflowProcesser(feedbackUserId, ProcessType.SINGLE_MASTER), command.getProcesser());
		step.setFeedbackType(FeedbackType.MakeUnderway());
		step.getFeedbackType().setParent(current);
		steps.add(step);
		WorkflowTransPersInfo wtpInfo = new WorkflowTransPersInfo();
		wtpInfo.setCurrent(current);
		wtpInfo.setNexts(steps);
		return wtpInfo;
	}

	/**
	 * 获取返回步骤信息
	 * 
	 * @param current
	 * @param processor
	 * @return
	 */
	public IWorkflowStepDefinition getJointProcessFeedbackStepId(WorkflowStep current, String processor) {
		WorkflowStackTrace jointProcessStackTrace = current.getJointProcessStepTrace().clone();
		String feedbackStepDefId = "";
		// With a single level, a configured feedbackStepId wins; otherwise the definition of the
		// step named by the trace's first entry is used.
		if (jointProcessStackTrace.size() == 1) {// 只有一层会办过程
			feedbackStepDefId = current.getDefinition().getFeedbackStepId();
			if (!StringUtils.isEmpty(feedbackStepDefId))
				return workflowDefinition.findStepDefinition(feedbackStepDefId);
			String feedbackStepId = jointProcessStackTrace.getFirst();
			for (WorkflowStep temp : getWorkflowSteps()) {
				if (feedbackStepId.equals(temp.getStepId()))
					return temp.getDefinition();
			}
		} else {// 多层会办过程，反馈到上一层会办步骤实例（仅针对同一会办步骤实例的处理）
			// With several levels, the first parent that is a joint-process step on the same split
			// and held by the given user supplies the definition.
			List<WorkflowStep> parents = current.getAllParents();
			for (WorkflowStep parent : parents) {
				if (parent.getDefinition().isJointProcessStep() && parent.getJointProcessStepTrace() != null
						&& parent.getJointProcessStepTrace().isSameSplit(jointProcessStackTrace) && parent.getProcesser().equals(processor)) {
					feedbackStepDefId = parent.getStepDefId();
					return workflowDefinition.findStepDefinition(feedbackStepDefId);
				}
			}
		}
		// Reached when no step matches, for example when the first trace entry is not among the
		// loaded steps.
		throw new WorkflowException("没有获取到返回步骤信息!");
	}

}
