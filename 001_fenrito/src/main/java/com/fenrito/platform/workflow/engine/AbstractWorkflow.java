/*
 * Runs one workflow instance from start to finish: it starts the instance, moves work from step to
 * step, sends steps back, revokes them, finishes single steps or the whole instance, and starts
 * child workflows. A caller must call init before any start method. A transition normally takes
 * two calls: a before-method loads the steps and builds one pre-transition per candidate step
 * definition, then transition or autoTransition turns those into new steps and saves them through
 * the factory-supplied workflow manager. Loaded steps, their parent and child links and the first
 * step are cached in steps, mapSteps and firstStep, and are reused until forceLoadStepInfo clears
 * the loaded flag. Several methods that take a Connection open, commit, roll back and close their
 * own connection when given null, and otherwise leave the transaction to the caller. Subclasses
 * supply loading, saving and deleting of the business object.
 */
package com.fenrito.platform.workflow.engine;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.security.MessageDigestHelper;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowDefinition;
import com.fenrito.platform.workflow.definition.IWorkflowHandlerAdapter;
import com.fenrito.platform.workflow.definition.IWorkflowManager;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowAttachment;
import com.fenrito.platform.workflow.definition.WorkflowBusinessDispatch;
import com.fenrito.platform.workflow.definition.WorkflowCheckResult;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.workflow.definition.WorkflowDispatchingInfo;
import com.fenrito.platform.workflow.definition.WorkflowInfo;
import com.fenrito.platform.workflow.definition.WorkflowParameter;
import com.fenrito.platform.workflow.definition.WorkflowProcesser;
import com.fenrito.platform.workflow.definition.WorkflowStartInfo;
import com.fenrito.platform.workflow.definition.WorkflowState;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepState;
import com.fenrito.platform.workflow.definition.WorkflowTransPersInfo;
import com.fenrito.platform.workflow.definition.WorkflowTransitionInfo;
import com.fenrito.platform.workflow.event.WorkflowListenerAdapter;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;
import com.fenrito.platform.workflow.jdbc.StepRelation;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.workflow.definition.FeedbackType;
import com.fenrito.platform.workflow.definition.WorkflowHelper;
import com.fenrito.platform.workflow.definition.WorkflowProcessersDefinition;
import com.fenrito.platform.workflow.definition.WorkflowStackTrace;
import com.fenrito.platform.workflow.definition.WorkflowTimeLimitProcesser;
import java.util.Iterator;
import com.fenrito.platform.workflow.definition.WorkflowJoinType;
import com.fenrito.platform.workflow.definition.WorkflowStepPreTransition;
import com.fenrito.platform.workflow.definition.WorkflowTransition;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.workflow.definition.IWorkflowAction;
import com.fenrito.platform.workflow.definition.TimeoutType;
import com.fenrito.platform.workflow.definition.WorkflowParameterDefinition;
import com.fenrito.platform.workflow.event.WorkflowSchedulerHandler;
import com.fenrito.platform.script.ScriptEngineBuilder;
import com.fenrito.platform.workflow.definition.IWorkflowDispatch;
import com.fenrito.platform.workflow.definition.MultiProcessType;
import com.fenrito.platform.workflow.definition.WorkflowReferenceDefinition;
import com.fenrito.platform.workflow.definition.WorkflowReferenceStatus;
import javax.script.ScriptEngine;
import com.fenrito.platform.util.dao.DaoFactory;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.workflow.definition.WorkflowMessage;
import com.fenrito.platform.workflow.definition.WorkflowMessageType;
import com.fenrito.platform.workflow.event.WorkflowMessageSender;
import javax.script.ScriptContext;
import com.fenrito.platform.workflow.definition.WorkflowAttachmentDefinition;
import com.fenrito.platform.workflow.definition.WorkflowBusiness;
import com.fenrito.platform.workflow.definition.WorkflowStepAttachmentDefinition;
import org.apache.commons.beanutils.DynaBean;

/**
 * 流程抽象类，定义流程处理的公共方法
 * <p>
 * 工作流实现类：工作流引擎的基本实现都在此类中，这些实现包括：流程转向、流程办结、任务回退、任务领取、任务分发、暂停恢复、任务反馈、 流程监控等功能。
 * </p>
 * Base workflow. Countersign, endorse and joint-process operations always throw WorkflowException
 * here, so a subclass must override them to support those operations. The class caches steps,
 * parameters and attachments per instance.
 */
public abstract class AbstractWorkflow extends WorkflowListenerAdapter implements IWorkflow {
	protected static final long serialVersionUID = -355955849036802227L;

	/**
	 * Built once per instance from the factory data source. Methods that open their own connection
	 * take it from here, except startAndSend, which builds a fresh JdbcDAO.
	 */
	protected final JdbcDAO dao = new JdbcDAO(WorkflowFactory.getDataSource());

	/**
	 * Set by init, or loaded lazily by getBusiness through the subclass loadBusiness when init was
	 * never given one.
	 */
	protected IBusiness business;

	/**
	 * 工作流实例运行时信息，包含工作流实例ID，实例版本，工作流实例名称，开始时间，开始用户等信息。
	 */
	protected WorkflowInfo workflowInfo;

	/**
	 * 工作流模版定义，由工作流定义人员定义。
	 */
	protected IWorkflowDefinition workflowDefinition;

	/**
	 * 全部已经处理、正在处理的工作流步骤。
	 */
	protected List<WorkflowStep> steps = new ArrayList<WorkflowStep>();

	/**
	 * Index of the cached steps by step ID. findStep reads only this map, and the parent and child
	 * lookups go through findStep, so the map must be filled before steps are linked. It is
	 * cleared and refilled only when the loaded list is not empty.
	 */
	protected Map<String, WorkflowStep> mapSteps = new HashMap<String, WorkflowStep>();

	/**
	 * Loaded parent/child link rows for this instance. A row whose getBzbh is a step ID names that
	 * step's parent in getFbzbh; findParentSteps and findChildrenSteps scan these rows one by one.
	 */
	protected List<StepRelation> stepRelations = new ArrayList<StepRelation>();

	/**
	 * 工作流第一步骤。
	 */
	protected WorkflowStep firstStep = null;

	/**
	 * 工作流实例是否初始化。
	 */
	protected boolean inited = false;

	/**
	 * 工作流实例的步骤信息是否加载。
	 */
	protected boolean stepInfoLoaded = false;

	/**
	 * 工作流的所有参数。
	 */
	protected Map<String, WorkflowParameter> parameters;

	/**
	 * 参数是否从数据库加载或是否被修改过的标志。
	 */
	protected boolean parameterUpdated = false;

	/**
	 * 参数是否已经从数据库加载。
	 */
	protected boolean parameterLoaded;

	/**
	 * 链接附件。
	 */
	protected List<WorkflowAttachment> attachments;

	/**
	 * 动态转发信息
	 */
	protected WorkflowDispatchingInfo dispatchingInfo;

	/**
	 * Returned as is by getWorkflowBusinessDispatch; startDispatchWorkflow checks it with
	 * checkValid before handing it to the configured dispatcher.
	 */
	protected WorkflowBusinessDispatch dispatch = new WorkflowBusinessDispatch();

	/**
	 * 获取工作流实例的业务对象。
	 */
	@Override
	public IBusiness getBusiness() {
		// Loaded only once; passing a null connection leaves it to the subclass loadBusiness to
		// get its own.
		if (this.business == null) {
			this.business = this.loadBusiness(null);
		}
		return this.business;
	}

	@Override
	public IWorkflowDefinition getWorkflowDefinition() {
		return this.workflowDefinition;
	}

	@Override
	public WorkflowInfo getWorkflowInfo() {
		return this.workflowInfo;
	}

	/**
	 * 初始化工作流对象，工作流流程信息和相关信息，
	 * 在工作流创建工作流对象之后，必须调用该方法，以为工作流设置必须的参数。
	 * 
	 * @param businessIn
	 *            该工作流所关联的业务对象，不能为空
	 */
	@Override
	public void init(IBusiness businessIn) {
		// The business must not be null, because the next lines call it without a check.
		this.business = businessIn;

		if (this.workflowInfo == null) {
			this.workflowInfo = new WorkflowInfo();
		}

		// 设置或者生成业务信息ID
		if (StringUtils.isBlank(this.business.getBusinessId())) {
			// A generated business ID is written back to the business so that workflowInfo and
			// business agree, which checkStartInfoValid later requires.
			this.business.setBusinessId(WorkflowFactory.getWorkflowIDGenerator().generateBusinessId());
		}
		// 设置业务信息ID和流程类型
		this.workflowInfo.setBusinessId(this.business.getBusinessId());
		// The workflow definition must be set before init, since its flow type is read here
		// without a null check.
		this.workflowInfo.setFlowType(this.getWorkflowDefinition().getFlowType());
		// 设置工作流开始时间
		if (this.workflowInfo.getStartDate() == null) {
			// The start date is set only when absent, so an instance loaded from storage keeps its
			// original start.
			this.workflowInfo.setStartDate(new Date());
		}

		// 设置工作流ID，如果没有设置，则依次从业务对象中获取，
		// 如果业务对象中没有，则由系统自动生成一个
		if (StringUtils.isBlank(this.workflowInfo.getWorkflowId())) {
			// Workflow ID priority: a value already on workflowInfo, then the business value, then
			// a newly generated one. In every path both objects end up with the same ID.
			if (StringUtils.isBlank(this.business.getWorkflowId())) {
				this.workflowInfo.setWorkflowId(WorkflowFactory.getWorkflowIDGenerator().generateWorkflowId());
				this.business.setWorkflowId(this.workflowInfo.getWorkflowId());
			} else {
				// The business already carries an ID, so workflowInfo adopts it instead of
				// generating a new one.
				this.workflowInfo.setWorkflowId(this.business.getWorkflowId());
			}
		} else {
			// A workflow ID already on workflowInfo is copied to the business only when the
			// business has none; a different business ID there is rejected.
			if (!StringUtils.isBlank(this.business.getWorkflowId())
					&& !this.workflowInfo.getWorkflowId().equals(this.business.getWorkflowId())) {
				// Two different non-blank IDs cannot be reconciled, so init refuses to continue
				// rather than pick one.
				throw new WorkflowException("您分别为流程对象和业务对象指定了不同的流程实例ID[" + this.workflowInfo.getWorkflowId() + "]和["
						+ this.business.getWorkflowId() + "],将造成数据异常...");
			}
			// Reached only when the business has no ID or the same one, so copying workflowInfo's
			// ID over it loses nothing.
			this.business.setWorkflowId(this.workflowInfo.getWorkflowId());
		}

		// The defaults below apply only to fields that are still empty, so a loaded instance keeps
		// its stored state and state code.
		if (this.workflowInfo.getWorkflowState() == null) {
			this.workflowInfo.setWorkflowState(WorkflowState.Underway);
		}

		if (this.workflowInfo.getState() == null) {
			this.workflowInfo.setState("10");
		}

		// 设置限办时间
		if (this.workflowInfo.getTimeLimit() == null) {
			// The deadline is now plus the definition's time limit, measured in the definition's
			// time type. It is set only when absent, so a reloaded instance keeps its deadline.
			this.workflowInfo.setTimeLimit(DateUtils.calcuteTaskDue(new Date(), this.workflowDefinition.getTimeLimit(),
					this.workflowDefinition.getTimeType().toString()));
		}

		// 计算工作日
		this.workflowInfo.setWorkDay(DateUtils.getWorkdayCount(this.workflowInfo.getStartDate(), this.workflowInfo.getTimeLimit()));

		// Every startAndSend variant checks this flag and throws while it is false.
		this.inited = true;
	}

	/**
	 * 重新设置工作流的模版
	 * 
	 * @param workflowDefinition
	 */
	@Override
	public void setWorkflowDefinition(IWorkflowDefinition workflowDefinition) {
		this.workflowDefinition = workflowDefinition;
	}

	@Override
	public void setWorkflowInfo(WorkflowInfo workflowInfo) {
		this.workflowInfo = workflowInfo;
	}

	/**
	 * Wraps one user ID as a single-master processer. The type matters because buildSteps aborts
	 * when a master has no available user, but skips non-master users silently.
	 */
	@Override
	public void startAndSend(Connection connection, String starter, String processer) {
		List<WorkflowProcesser> processers = new ArrayList<WorkflowProcesser>();
		WorkflowProcesser proc = new WorkflowProcesser(processer);
		proc.setType(ProcessType.SINGLE_MASTER);
		processers.add(proc);
		this.startAndSend(connection, starter, processers);
	}

	/**
	 * Defaults to sending, so the steps after the first are created in the same call.
	 */
	@Override
	public void startAndSend(Connection connection, String starter, List<WorkflowProcesser> processers) {
		this.startAndSend(connection, starter, processers, true);
	}

	/**
	 * Passes no connection on to loadStepInfo, which matters only when the steps are not yet
	 * cached.
	 */
	public String getValidateCode(String stepId) {
		return getValidateCode(stepId, null);
	}

	/**
	 * 在给定连接上加载步骤信息并计算步骤的验证码
	 */
	public String getValidateCode(String stepId, Connection connection) {
		// Builds a fingerprint of the steps that a transition of stepId depends on.
		// beforeTransition stores it and transition recomputes it, and rejects the call when the
		// two differ, so a change by another user in between is detected. Example: if the related
		// steps are s1 and s2, the buffer reads s1_<state>#s2_<state># before it is hashed and
		// Base64 encoded.
		StringBuilder buffer = new StringBuilder(1024);
		this.loadStepInfo(connection);

		// 查找目标对象
		WorkflowStep target = this.findStep(stepId);
		// findStep returns null for an unknown ID, so stepId must belong to this instance.
		IWorkflowStepDefinition targetDef = target.getDefinition();

		// Collects every parent definition of every child definition of the target. This set holds
		// the target's own definition and any sibling definitions that feed the same successors.
		List<IWorkflowStepDefinition> childrens = targetDef.getChildrens();
		Set<String> defs = new HashSet<String>();
		if (!BeanUtils.emptyCollection(childrens)) {
			for (IWorkflowStepDefinition def : childrens) {
				if (!BeanUtils.emptyCollection(def.getParents())) {
					for (IWorkflowStepDefinition def2 : def.getParents()) {
						defs.add(def2.getStepId());
					}
				}
			}
		}

		// 构建验证码
		for (WorkflowStep step : this.steps) {
			// 目标步骤兄弟、同堆栈，自身本身不加入
			if (!target.getStepId().equals(step.getStepId())
					&& (defs.contains(step.getStepDefId())
							|| (!"".equals(target.getStackTrace().getStrStack()) && target.getStackTrace().equals(step.getStackTrace()))
							|| (!"".equals(target.getSubflowTrace().getStrStack()) && target.getSubflowTrace().equals(step.getSubflowTrace())))) {
				// The state is part of each entry, so the digest changes as soon as any related
				// step changes state, not only when a step is added.
				buffer.append(step.getStepId()).append("_").append(step.getState().toString()).append('#');
			}
		}
		// 生成摘要并使用Base64编码
		return new MessageDigestHelper().getBase64StringDigest(buffer.toString());
	}

	/**
	 * 流程操作：启动流程
	 * 
	 * @param connection
	 *            数据库链接，为空或已关闭时由方法自行创建并控制事务。
	 * @param starter
	 *            流程启动者，即开始步骤处理人
	 * @param processers
	 *            流程启动后的后续步骤处理人员
	 * @param send
	 *            是否自动发送后续步骤
	 */
	public void startAndSend(Connection connection, String starter, List<WorkflowProcesser> processers, boolean send) {
		// 设置流程启动用户和流程启动用户所在的部门
		this.workflowInfo.setStarter(starter);
		// The department comes from the user cache; a starter the cache does not know leaves the
		// department unset, and the start carries on.
		IUser user = JDBCUsersCache.getInstance().getUser(starter);
		if (user != null) {
			this.workflowInfo.setDepartment(user.getDepartment());
		}
		// The starter is recorded on workflowInfo before this check, so it stays set even when the
		// call fails here.
		if (!this.inited) {
			throw new WorkflowException("流程启动异常：流程尚未初始化,请先调用init方法设置必须的参数！");
		}
		// Fails before any database work. The exception text includes the per-check report built
		// by checkStartInfoValid.
		WorkflowCheckResult checkResult = this.checkStartInfoValid();
		if (!checkResult.isValid()) {
			throw new WorkflowException("流程启动异常：流程启动前检查未通过!\n" + checkResult.getDescription());
		}
		boolean hasConnection = false;
		try {
			// hasConnection decides who owns the transaction. A null or closed connection is
			// replaced by a new one with autocommit off, which this method commits, rolls back and
			// closes; a caller's open connection is left for the caller to commit.
			hasConnection = connection != null && !connection.isClosed();
			if (!hasConnection) {
				connection = new JdbcDAO(WorkflowFactory.getDataSource()).getConnection();
				connection.setAutoCommit(false);
			}

			// 启动流程之前，检查该人员是否可以启动该种类型的流程
			if (!WorkflowFactory.getWorkflowManager().canStart(connection, starter, this.workflowInfo.getFlowType())) {
				throw new WorkflowException("用户[" + starter + "]没有启动流程[" + this.workflowDefinition.getFlowDesc() + "]的权限...");
			}

			// Builds the first step and, when send is true, the next steps before anything is
			// written, so a processer error aborts before the insert.
			WorkflowStartInfo startInfo = this.buildStartInfo(starter, processers, send);

			IWorkflowManager flowManager = WorkflowFactory.getWorkflowManager();

			if ("true".equals(Configuration.getProperty("platform.workflow.persistenceBusiness", "true").toLowerCase())) {
			}

			// 添加流程
			int inserted = flowManager.saveWorkflow(connection, this);
			if (inserted != 1) {
				throw new WorkflowException("流程实例信息没有保存成功，流程启动失败");
			}

			// 添加流程第一步
			WorkflowStep firstStep = startInfo.getFirstStep();
			// The first step is stored while still underway; when send is true it is closed again
			// below through saveTransition.
			flowManager.saveWorkflowStep(connection, firstStep);
			// 流程环节更新到流程State中
			flowManager.updateWorkflowStatus(connection, this.getWorkflowInfo().getWorkflowId(),
					this.workflowDefinition.findStepDefinition(firstStep.getStepDefId()).getStatusCode(), starter);

			// 业务流程ID回写
			this.writeBussinessId(connection);
			// 调用业务投影回调方法
			IWorkflowHandlerAdapter workflowHandler = new WorkflowHandlerAdapter();
			// The handler adapter receives the started instance and its first step on the same
			// connection, so its work joins this transaction.
			workflowHandler.startWorkflow(connection, this, firstStep);

			// 如果在发送的情况下。
			if (send) {
				// With send set, an empty list means no processers were found for any second step;
				// the message lists the likely causes.
				if (startInfo.getNextSteps().size() <= 0) {
					throw new WorkflowException("流程启动时发生异常，无法为流程计算下一步骤和下一步骤的处理人，原因可能是：\n" + "没有为流程配置处理人员\n" + "没有为流程定义下一步处理步骤\n"
							+ "为流程指定的下一步处理人员均不在岗!");
				}
				List<WorkflowStep> nextSteps = startInfo.getNextSteps();
				// 第一步完成
				firstStep.setXgr(starter);
				firstStep.setXgsj(new Date());
				firstStep.setEnd(new Date());
				firstStep.setState(WorkflowStepState.Finished);
				// 1、更新第一步信息。2、保存流程下一步处理人员，确保流转正确。
				flowManager.saveTransition(connection, firstStep, nextSteps);
				// 流程环节更新到流程State中
				flowManager.updateWorkflowStatus(connection, this.getWorkflowInfo().getWorkflowId(),
						this.workflowDefinition.findStepDefinition(nextSteps.get(0).getStepDefId()).getStatusCode(), starter);

				// 调用流转代理
				/** 构建流转命令 */
				WorkflowCommand command = new WorkflowCommand();
				// Builds a transition command shaped like one from a user-driven transition, with
				// one transition info and one processer per next step, so the handler adapter
				// treats a start-and-send like a normal transition.
				command.setCommandType(WorkflowCommandType.TRANSITION);
				command.setWorkflowId(this.workflowInfo.getWorkflowId());
				command.setWorkflowDefineId(this.workflowInfo.getFlowType());
				command.setStepId(firstStep.getStepId());
				command.setStepDefineId(firstStep.getStepDefId());
				command.setProcesser(firstStep.getProcesser());
				command.setProcessType(firstStep.getProcessType());
				List<WorkflowTransitionInfo> trans = new ArrayList<WorkflowTransitionInfo>();
				for (WorkflowStep step : nextSteps) {
					List<WorkflowProcesser> procList = new ArrayList<WorkflowProcesser>();
					procList.add(new WorkflowProcesser(step.getProcesser(), step.getProcessType()));
					WorkflowTransitionInfo transitionInfo = new WorkflowTransitionInfo();
					transitionInfo.setStepDefId(step.getStepDefId());
					transitionInfo.setProcessers(procList);
					trans.add(transitionInfo);
				}
				command.setTransitionInfo(trans);

				WorkflowTransPersInfo wtpInfo = new WorkflowTransPersInfo();
				wtpInfo.setCurrent(firstStep);
				wtpInfo.setNexts(nextSteps);

				IWorkflowHandlerAdapter workflowHander = new WorkflowHandlerAdapter();
				// Runs after the steps are saved, so the handler sees the stored first and next
				// steps.
				workflowHander.transitionProcessor(connection, this, command, wtpInfo);
			}

			// 提交事务
			if (!hasConnection) {
				// Commits only a connection this method opened; a caller's connection is committed
				// by the caller.
				connection.commit();
			}
		} catch (Exception e) {
			// 回滚事务,将异常清空状态重新抛出异常
			if (!hasConnection) {
				// Rolls back only an owned connection; with a caller's connection the caller
				// decides about rollback.
				JdbcDAO.rollback(connection);
			}
			// Every failure, including a WorkflowException raised above, is wrapped in a new
			// WorkflowException that keeps the original as its cause.
			throw new WorkflowException("流程启动时发生异常：" + e.getMessage(), e);
		} finally {
			if (!hasConnection) {
				CloseUtils.closeConnections(connection);
			}
		}
	}

	protected WorkflowCheckResult checkStartInfoValid() {
		// All four checks are computed even when an earlier one fails, so that the report can show
		// each of them.
		boolean valid0 = this.workflowDefinition != null && this.workflowDefinition.checkValid().isValid();
		boolean valid1 = this.workflowInfo != null && this.business != null;
		// Both objects must carry the same non-blank workflow ID and business ID, which init
		// arranges.
		boolean valid2 = (!StringUtils.isBlank(this.workflowInfo.getWorkflowId())) && (!StringUtils.isBlank(this.workflowInfo.getBusinessId()))
				&& (!StringUtils.isBlank(this.business.getWorkflowId())) && (!StringUtils.isBlank(this.business.getBusinessId()))
				&& this.workflowInfo.getWorkflowId().equals(this.business.getWorkflowId())
				&& this.workflowInfo.getBusinessId().equals(this.business.getBusinessId());
		// getDwmc on the business must not be blank.
		boolean valid3 = (!StringUtils.isBlank(this.business.getDwmc()));
		WorkflowCheckResult result = new WorkflowCheckResult();
		result.setValid(valid0 && valid1 && valid2 && valid3);
		StringBuilder buffer = new StringBuilder(300);
		// The report lists each check as true or false, and startAndSend puts it into its
		// exception message.
		buffer.append("执行流程实例启动前检查，整体检查结果为[true:通过,false:未通过]：").append(result.isValid()).append(",详细检查情况如下：").append('\n');
		buffer.append("\t检查工作流程定义和流程定义自检：").append(valid0).append('\n');
		buffer.append("\t检查工作流程workflowInfo和business：").append(valid1).append('\n');
		buffer.append("\t检查工作流程workflowId和businessId是否设置并且是否正确：").append(valid2).append('\n');
		buffer.append("\t检查工作流程business对象的[单位名称]是否被设置：").append(valid3).append('\n');
		result.setDescription(buffer.toString());
		return result;
	}

	/**
	 * Next steps are left unset when send is false; startAndSend reads them only when send is
	 * true.
	 */
	protected WorkflowStartInfo buildStartInfo(String starter, List<WorkflowProcesser> processers, boolean send) {
		WorkflowStartInfo startInfo = new WorkflowStartInfo();
		WorkflowStep firstStep = this.buildFirstStep(starter);
		startInfo.setFirstStep(firstStep);
		if (send) {
			List<WorkflowStep> nextSteps = this.buildSecondSteps(starter, processers, firstStep);
			startInfo.setNextSteps(nextSteps);
		}
		return startInfo;
	}

	/**
	 * Hook for subclasses; the default delegates to buildSecondStepsMulti.
	 */
	protected List<WorkflowStep> buildSecondSteps(String starter, List<WorkflowProcesser> processers, WorkflowStep firstStep) {
		return this.buildSecondStepsMulti(starter, processers, firstStep);
	}

	/**
	 * Builds the steps for the children of the first step definition. Given processers are applied
	 * to each child; otherwise each child's default processers are looked up. When the first step
	 * definition cannot split, the loop ends after its first child. Example: children B and C
	 * without split give steps for B only.
	 */
	protected List<WorkflowStep> buildSecondStepsMulti(String starter, List<WorkflowProcesser> processers, WorkflowStep firstStep) {
		List<WorkflowStep> nextSteps = new ArrayList<WorkflowStep>();
		IWorkflowStepDefinition tfirstStep = this.getWorkflowDefinition().getFirstStep();
		List<IWorkflowStepDefinition> secondSteps = this.getWorkflowDefinition().getFirstStep().getChildrens();
		// A definition with no second step gives an empty list, which startAndSend then rejects
		// when sending.
		if (secondSteps == null || secondSteps.size() < 1) {
			return nextSteps;
		} else {
			for (IWorkflowStepDefinition secondStep : secondSteps) {
				if (processers != null && processers.size() > 0) {// 如果的流程第二步骤的处理人员直接由流程设定好
					// The same processer list is reused for every child, so with split each chosen
					// user gets one step per child definition.
					nextSteps.addAll(this.buildSteps(secondStep, processers, starter));
				} else {// 否则查找第二步骤的处理人员
					List<WorkflowProcesser> procs = this.findDefaultProcessers(secondStep, starter, firstStep);
					nextSteps.addAll(this.buildSteps(secondStep, procs, starter));
				}
				// 如果第二步骤不允许分开，
				if (!tfirstStep.canSplit()) {
					break;
				}
			}
			return nextSteps;
		}
	}

	/**
	 * Requires a processer definition on the step; without one there is no rule for picking users.
	 */
	protected List<WorkflowProcesser> findDefaultProcessers(IWorkflowStepDefinition secondStep, String starter, WorkflowStep current) {
		if (secondStep.getProcDefinition() == null) {
			throw new WorkflowException("没有为步骤指定处理人信息");
		} else {
			return this.findProcessers(secondStep, starter, current);
		}
	}

    protected List<WorkflowProcesser> findProcessers(IWorkflowStepDefinition secondStep, String starter, WorkflowStep current) {
        // Picks processers from two lists resolved against the starter's department: users matched
        // by the definition's conditions, and its default users. The starter must be in the user
        // cache, since the department is read without a check.
        List<WorkflowProcesser> procsList = new ArrayList<WorkflowProcesser>();
        WorkflowProcessersDefinition procsDef = secondStep.getProcDefinition();
        //获取流程发起人 所在的 部门信息
        IUser cuser = JDBCUsersCache.getInstance().getUser(starter);
        String department = cuser.getDepartment();
        List<IUser> users = procsDef.listProcesser(department, this, current);  //通过条件查找处理人
        ProcessType procType = procsDef.getProcessType();  //获取配置的 处理类型
        List<IUser> defaultUsers = procsDef.getDefaultUsers(department, this, current);
        // SINGLE_MASTER keeps one user: the first default user or, when there are none, the first
        // matched user. Example: defaults u1 and u2 give u1; no defaults and matched u3 and u4
        // give u3.
        if (procType == ProcessType.SINGLE_MASTER) {  //当 配置的类型的单主要
            boolean haveOne = false;
            if (defaultUsers != null && defaultUsers.size() > 0) { // 如果默认处理人 存在.
                for (IUser user : defaultUsers) {
                    // haveOne ends the loop after the first user is added.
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
                // Skips the default user so that one person is not given both the master and a
                // helper role.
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
        // Any other process type gives an empty list.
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
        // The list is checked by WorkflowHelper first, and an invalid one throws with the helper's
        // description.
        WorkflowCheckResult result = WorkflowHelper.checkProcessers(processers);
        if (!result.isValid()) {
            throw new WorkflowException(result.getDescription());
        }
        List<WorkflowStep> nextSteps = new ArrayList<WorkflowStep>();
        Set<String> processors = new HashSet<String>();
        for (WorkflowProcesser processer : processers) {
            //根据配置的处理人id (角色或者个人ID) 获取 其实 具体的用户
            IUser firstUser = JDBCUsersCache.getInstance().getAvailableUser(processer.getUserId(), workflowDefinition.getFlowType());
            if (firstUser == null && processer.getType().isMaster())
                throw new WorkflowException("指定的下一节点处理人员[" + processer.getUserInfo().getUserName() + "]不在岗，而且他的B角也不再岗！无法流转!");
            if (firstUser == null)
                continue;

            // The step is created for the resolved user's ID, which may differ from the configured
            // one.
            WorkflowStep secStep = fillWorkflowStep(stepDefintion, workflowInfo.getWorkflowId(), new WorkflowProcesser(firstUser.getUserId(), processer.getType()), starter);
            // Deduplicates on definition ID plus processer, so two configured IDs that resolve to
            // the same user give one step; the first processer's type wins.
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
        // Stack and subflow traces are not set here; every caller assigns them to fit its case.
        WorkflowStep step = new WorkflowStep();
        step.setStepId(WorkflowFactory.getWorkflowIDGenerator().generateStepId());
        step.setWorkflowId(workflowId);
        step.setStepDefId(define.getStepId());
        step.setProcesser(processer.getUserId());
        // A null type is only detected after the ID and processer have been set on the step, but
        // the step is discarded with the exception.
        if (processer.getType() == null)
            throw new WorkflowException("没有为流程处理人[" + processer.getUserId() + "]指定处理类型,无法生成步骤信息");
        step.setProcessType(processer.getType());
        step.setBegin(new Date());
        step.setState(WorkflowStepState.Underway);
        step.setDefinition(define);
        // The time-limit calculator reads this workflow and the partly filled step, so definition,
        // begin and state must already be set.
        WorkflowTimeLimitProcesser workflowTimeLimitProcesser = new WorkflowTimeLimitProcesser(this, step);
        //获取时限date
        Date limitDate = workflowTimeLimitProcesser.getLimitDate();
        //设置时限
        step.setTimeLimit(limitDate);
        // The work-day count runs from the step's begin to the computed deadline, like the
        // instance-level count in init.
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
        WorkflowStep firstStep = new WorkflowStep();
        IWorkflowStepDefinition stepDef = getWorkflowDefinition().getFirstStep();
        //主健id
        firstStep.setStepId(WorkflowFactory.getWorkflowIDGenerator().generateStepId());
        //流程实例id
        firstStep.setWorkflowId(workflowInfo.getWorkflowId());
        firstStep.setStepDefId(stepDef.getStepId());
        firstStep.setProcesser(starter);
        // The first step is a single master held by the starter, so it can later be closed or sent
        // back like any master step.
        firstStep.setProcessType(ProcessType.SINGLE_MASTER);
        firstStep.setBegin(new Date());
        firstStep.setState(WorkflowStepState.Underway);
        // Empty traces mark the top level. getValidateCode and the join checks treat an empty
        // trace string as no trace.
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
        // An empty list makes buildSecondStepsMulti look up each second step's default processers.
        this.startAndSend(connection, starter, new ArrayList<WorkflowProcesser>());
    }

    @Override
    public void start(Connection connection, String starter) {
        // send is false, so only the first step is created and it stays underway for the starter.
        this.startAndSend(connection, starter, new ArrayList<WorkflowProcesser>(), false);
    }

    /**
     * 指示在有只有一个处理人员的情况下,往下流转时候是否由自己办理(例如:填报节点,如果只有一个处理人员，就由自己填报,不用往下流转跳过一个阶段)
     * 默认返回TRUE,可以由子类进行扩展
     *
     * @return
     */
    protected boolean procBySelfOnNoSecondProcesser() {
        return true;
    }

    @Override
    public List<WorkflowStep> beforeSendback(WorkflowCommand command) {
        // Uses cached steps when loaded; otherwise loads them with no connection.
        WorkflowStep step = this.loadWorkflowStep(null, command.getStepId());
        if (step == null) {
            throw new WorkflowException("不存在步骤编号是[" + command.getStepId() + "]的流程处理步骤，无法对其执行撤消动作!");
        }
        // The checks run in this order: the step exists, it is still underway, its definition
        // allows going back, and it is a master.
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
        // Returns the candidate parent steps, with their definitions attached, for the caller to
        // choose from; sendback later checks its chosen list against these parents.
        return this.loadParentSteps(null, command.getStepId());
    }

    @Override
    public List<WorkflowStep> sendback(WorkflowCommand command) {
        List<WorkflowStep> sendbacked = new ArrayList<WorkflowStep>();
        Connection connection = null;
        try {
            // sendback opens and commits its own connection, with no way for a caller to share the
            // transaction.
            connection = dao.getConnection(WorkflowFactory.getDataSource());
            connection.setAutoCommit(false);
            WorkflowStep current = this.loadWorkflowStep(connection, command.getStepId());
            if (current == null) {
                throw new IllegalArgumentException("需要撤销的步骤不存在，编号是[" + command.getStepId() + "]");
            }
            if (current.isCurrentStep() == false) {
                throw new WorkflowException("需要撤销的步骤已经办理完毕，无法撤消！编号是[" + command.getStepId() + "]");
            }
            // Only single or multi masters may send back; helpers and readers are refused.
            if (current.getProcessType() != ProcessType.SINGLE_MASTER && current.getProcessType() != ProcessType.MULTI_MASTER) {
                throw new WorkflowException("步骤撤消失败，只有主办才能执行撤消操作！编号是[" + command.getStepId() + "]");
            }
            // For a multi master, the manager must confirm that the parallel brother steps have
            // not yet moved on.
            if (current.getProcessType() == ProcessType.MULTI_MASTER && !WorkflowFactory.getWorkflowManager().isBrotherTransaction(connection, current)) {
                throw new WorkflowException("步骤撤消失败，其他并行步骤已经流转无法进行回退!");
            }
            // A definition that limits sendback blocks it while related workflows of this step are
            // still open.
            if (current.getDefinition().isLimitSendback() && WorkflowFactory.isExistRelateWorkflow(connection, current.getStepId())) {
                throw new WorkflowException("尚有关联的任务未办理完,不能退回!");
            }
            // fetchSteps adds a null for each unknown ID, which the contains(null) check catches.
            List<WorkflowStep> preSendbackSteps = fetchSteps(connection, command.getSendbackList());
            if (preSendbackSteps.size() != command.getSendbackList().size() || preSendbackSteps.contains(null)) {
                throw new WorkflowException("指定的撤销历史步骤[" + command.getSendbackList().toString() + "]不是全部存在,需要撤销的数量是[" + command.getSendbackList() + "],实际存在的步骤数量是[" + preSendbackSteps.size() + "]");
            }
            List<WorkflowStep> parents = this.loadParentSteps(connection, command.getStepId());
            String singleParentStepId = null;
            // Each target must belong to the same instance and be a direct parent of the current
            // step, so a user cannot send work back to an unrelated step.
            for (WorkflowStep sendbackStep : preSendbackSteps) {
                if (!command.getWorkflowId().equals(sendbackStep.getWorkflowId())) {
                    throw new WorkflowException("需要撤销的历史步骤[" + sendbackStep.getStepId() + "]和当前撤销步骤[" + command.getStepId() + "]不属于一个流程实例!");
                }
                if (findStepById(parents, sendbackStep.getStepId()) == null) {
                    throw new WorkflowException("需要撤销的历史步骤[" + sendbackStep.getStepId() + "]不是当前步骤[" + command.getStepId() + "]的父步骤，无法完成撤销动作!");
                }
                //退回的处理人可以通过命令属性重新指定,未指定时退回给原处理人
                String strPostUsers = StringUtils.trim(command.getAttributes().get(sendbackStep.getStepId()));
                // The processers can be overridden by the command attribute keyed by the old
                // step's ID, as comma-separated user IDs. Example: the value u1,u2 creates two
                // sendback steps; with no value the old processer gets the step back.
                String[] userArr = null;
                if (!StringUtils.isEmpty(strPostUsers)) {
                    userArr = strPostUsers.split(",");
                } else {
                    userArr = new String[]{sendbackStep.getProcesser()};
                }
                for (String strProcesser : userArr) {
                    // Each new step copies the old step's definition and process type and is
                    // created by the command's processer.
                    WorkflowStep sendbackItem = fillWorkflowStep(getWorkflowDefinition().findStepDefinition(sendbackStep.getStepDefId()),
                            command.getWorkflowId(), new WorkflowProcesser(strProcesser, sendbackStep.getProcessType()), command.getProcesser());
                    // The old trace is cloned and, when not empty, its top entry is replaced by
                    // the current step ID, so the returned step sits in the same parallel block as
                    // one spawned by the current step. Example: an old trace of a then b becomes a
                    // then current.
                    WorkflowStackTrace stackTrace = sendbackStep.getStackTrace().clone();
                    if (!stackTrace.isEmpty()) {
                        stackTrace.pop();
                        stackTrace.push(current.getStepId());
                    }
                    sendbackItem.setStackTrace(stackTrace);
                    sendbackItem.setSubflowTrace(sendbackStep.getSubflowTrace());
                    // The returned step keeps the old step's deadline rather than the fresh one
                    // from fillWorkflowStep.
                    sendbackItem.setTimeLimit(sendbackStep.getTimeLimit());
                    sendbackItem.setGenerateType("sendback");
                    sendbacked.add(sendbackItem);
                    if (singleParentStepId == null) {
                        singleParentStepId = sendbackStep.getStepId();
                    }
                }
            }
            // Nothing is closed when no sendback step was built.
            if (sendbacked.size() > 0) {
                List<WorkflowStep> currentWorkflows = new ArrayList<WorkflowStep>();
                // A single master closes only itself. A multi master closes all underway
                // multi-master steps of its definition from the cached list.
                if (current.getProcessType() == ProcessType.SINGLE_MASTER) {
                    currentWorkflows.add(current);
                } else {
                    currentWorkflows = this.findMutiMasterWorkflowSteps(current);
                }
                this.sendBackWorkflows(connection, currentWorkflows, command, sendbacked);
            }
            //消息转发处理
            IWorkflowHandlerAdapter workflowHander = new WorkflowHandlerAdapter();
            // The handler reads the sendback steps from the current step's children, so they are
            // set before the call.
            current.setChildrens(sendbacked);//将退回后的对象设置进去 (workflowHander 退回有处理用,不删)
            workflowHander.sendBackProcessor(connection, this, command, current);
            connection.commit();
        } catch (Exception e) {
            JdbcDAO.rollback(connection);
            // Any failure rolls back the whole sendback and is rethrown wrapped in a
            // WorkflowException.
            throw new WorkflowException(e);
        } finally {
            CloseUtils.closeConnections(connection);
        }
        return sendbacked;
    }

    protected void sendBackWorkflows(Connection connection, List<WorkflowStep> currentWorkflows, WorkflowCommand command, List<WorkflowStep> sendbacked) throws PlatformException {
        // Each current step is marked finished. The one named by the command gets the opinion and
        // is linked to the sendback steps via saveTransition; the others are only stored through
        // processStep.
        for (WorkflowStep current : currentWorkflows) {
            current.setState(WorkflowStepState.Finished);
            current.setFeedbackType(FeedbackType.MakeFinish());
            if (current.getStepId().equals(command.getStepId())) {
                current.setDescription(command.getOpinion());
                WorkflowFactory.getWorkflowManager().saveTransition(connection, current, sendbacked);
            } else {
                WorkflowFactory.getWorkflowManager().processStep(connection, current);
            }
            // The status comes from the last sendback step's definition and is written once per
            // closed step.
            WorkflowFactory.getWorkflowManager().updateWorkflowStatus(connection, command.getWorkflowId(),
                    this.getWorkflowDefinition().findStepDefinition(sendbacked.get(sendbacked.size() - 1).getStepDefId()).getStatusCode(), command.getProcesser());
            // With exactly one sendback step, the manager bumps its back version. Then each child
            // of that step that is neither the commanded step, a master nor a reader is finished
            // through finishSendbackedStep.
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

    public List<WorkflowStep> findMutiMasterWorkflowSteps(WorkflowStep currentStep) {
        // Reads the cached steps, so loadStepInfo must have run. The result includes currentStep
        // itself when it is an underway multi master.
        List<WorkflowStep> steps = new ArrayList<WorkflowStep>();
        for (WorkflowStep tempstep : this.steps) {
            if (tempstep.getProcessType() == ProcessType.MULTI_MASTER && tempstep.isCurrentStep()
                    && tempstep.getStepDefId().equals(currentStep.getStepDefId())) {
                steps.add(tempstep);
            }
        }
        return steps;
    }

    protected WorkflowStep findStepById(List<WorkflowStep> steps, String stepId) {
        if (BeanUtils.emptyCollection(steps) == false) {
            for (WorkflowStep step : steps) {
                // Linear scan in list order; the first match wins.
                if (stepId.equals(step.getStepId()))
                    return step;
            }
        }
        return null;
    }

    /**
     * 根据步骤编号列表装载对应的步骤
     *
     * @param connection Connection
     * @param sendbackList List
     * @return List
     */
    protected List<WorkflowStep> fetchSteps(Connection connection, List<String> sendbackList) {
        // Gives one entry per ID in the given order, with a null where loadWorkflowStep finds
        // nothing.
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
        // Returns the cached list itself, so changes made by a caller show up in this instance.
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
        // Clearing the flag makes the next loadStepInfo read the database again.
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
        // Loads once per instance; later calls return at once until forceLoadStepInfo clears the
        // flag.
        if (stepInfoLoaded) {
            return;
        }
        steps = WorkflowFactory.getWorkflowManager().loadWorkflowSteps(connection, getWorkflowInfo().getWorkflowId());
        stepRelations = WorkflowFactory.getWorkflowManager()
                .loadWorkflowStepRelations(connection, getWorkflowInfo().getWorkflowId());
        // The flag is set before the steps are linked, because findParentSteps and
        // findChildrenSteps call findStep, which throws while the flag is false.
        stepInfoLoaded = true;
        if (!BeanUtils.emptyCollection(steps)) {
            mapSteps.clear();
            for (WorkflowStep step : steps) {
                // Each step gets its definition from the workflow definition before the links are
                // built.
                step.setDefinition(getWorkflowDefinition().findStepDefinition(step.getStepDefId()));
                mapSteps.put(step.getStepId(), step);
            }
            for (WorkflowStep step : steps) {
                // Links are built only after every step is in mapSteps, so a parent that appears
                // later in the list is still found.
                step.setParents(findParentSteps(step.getStepId()));
                step.setChildrens(findChildrenSteps(step.getStepId()));
            }
        }
        IWorkflowStepDefinition define = getWorkflowDefinition().getFirstStep();
        String firstId = define.getStepId();
        for (WorkflowStep step : steps) {
            // The first step is the step of the first definition that has no parents. A step sent
            // back to that definition has parents and is skipped. When no step matches, firstStep
            // keeps its earlier value.
            if (firstId.equals(step.getStepDefId()) && !step.hasParents()) {
                firstStep = step;
                break;
            }
        }
    }

    protected List<WorkflowStep> findParentSteps(String stepId) {
        // Returns the steps named by getFbzbh in the rows whose getBzbh equals stepId;
        // findChildrenSteps does the reverse. A row naming a step not in mapSteps adds a null.
        List<WorkflowStep> parents = new ArrayList<WorkflowStep>();
        if (BeanUtils.emptyCollection(stepRelations)) {
            return parents;
        }
        for (StepRelation relation : stepRelations) {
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
        // Throws before the first load, and returns null for an ID that is not in this instance.
        if (!stepInfoLoaded) {
            throw new WorkflowException("工作流程步骤信息还没有被加载,请先调用loadStepInfo方法加载步骤信息");
        }
        return mapSteps.get(stepId);
    }

    protected WorkflowStep findMasterStep(String stepDefId) {
        // Returns the first master of the definition in list order, finished or not.
        if (!BeanUtils.emptyCollection(steps)) {
            for (WorkflowStep step : steps) {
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
        // Null until loadStepInfo has found a first step.
        return firstStep;
    }

    /**
     * 根据步骤编号装载子步骤
     */
    @Override
    public List<WorkflowStep> loadChildrenSteps(Connection connection, String stepId) {
        // Queries the manager each time and ignores the cache, so the result reflects the
        // database.
        return WorkflowFactory.getWorkflowManager().loadChildrenSteps(connection, workflowInfo.getWorkflowId(), stepId);
    }

    /**
     * 根据步骤编号装载父步骤
     */
    @Override
    public List<WorkflowStep> loadParentSteps(Connection connection, String stepId) {
        // Fresh parent steps from the manager; each gets its definition attached here, since the
        // manager rows carry only the definition ID.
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
        // The connection is used only when the steps are not yet cached; after that this is a map
        // lookup.
        loadStepInfo(connection);
        return findStep(stepId);
    }

    @Override
    public WorkflowTransition beforeTransition(WorkflowCommand command) {
        WorkflowTransition transition = null;
        // Passes no connection; everything else matches beforeTransition(Connection, command),
        // except that this one uses the calculate variants that take no connection.
        WorkflowStep current = loadWorkflowStep(null, command.getStepId());
        if (!current.isCurrentStep()) {
            throw new WorkflowException(
                    "无法进行流转预处理，只有当前正在办理的步骤才能进行流转，步骤[" + command.getStepId() + "]已经办理结束!");
        }
        // The definition is reattached and the workflow ID is taken from the command before the
        // transition object reads them.
        current.setDefinition(getWorkflowDefinition().findStepDefinition(current.getStepDefId()));
        current.setWorkflowId(command.getWorkflowId());
        transition = new WorkflowTransition(this, current);
        transition.setCommand(command);
        // Stored so that transition can detect whether related steps changed between this call and
        // the actual move.
        transition.setValidateCode(getValidateCode(current.getStepId()));
        transition.setUserdefine(command.isUserdefine());
        // User-definable definitions list candidate steps without join calculation; other
        // definitions compute joins per child.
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
        // The copy is forced to a TRANSITION command, and an empty opinion is replaced by the
        // configured default text.
        WorkflowCommand scommand = WorkflowConsole.getInstance().copy(command);
        scommand.setCommandType(WorkflowCommandType.TRANSITION);
        if (StringUtils.isEmpty(command.getOpinion())) {
            scommand.setOpinion(Configuration.getProperty("platform.workflow.opinonMessage", "办理完毕"));
        } else {
            scommand.setOpinion(command.getOpinion());
        }
        WorkflowProcessersDefinition processerDefinition = definition.getProcDefinition();
        // Without a processer definition on the current step, no next-step processer could be
        // found, so the command is refused.
        if (processerDefinition == null) { // 如果没有处理人信息,就没办法确定下一个步骤的处理人
            throw new WorkflowException("没有设置流程处理人的定义信息，无法确定下一步骤处理人!");
        }
        return scommand;
    }

    protected boolean requied(boolean selfDepartment, String department, String other) {
        // No department filter when selfDepartment is false. Otherwise the trimmed department must
        // be non-blank and equal to other. Example: a department of " d1 " against d1 matches,
        // while a blank department never matches.
        if (!selfDepartment) {
            return true;
        }
        department = StringUtils.trim(department);
        return (StringUtils.isBlank(department)) ? false : department.equals(other);
    }

    protected IUser getAvailableUser(boolean sdept, String dept, IUser user) {
        // Returns null for a null or unavailable user; otherwise it returns the available user
        // when the department rule passes.
        IUser result = null;
        if (user == null) {
            return null;
        }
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
        // Passes no connection, so autoTransition opens and commits its own.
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
        // Fills the command with default processers for each child definition that passes the
        // control scripts. Only masters get entries; helpers and readers get an empty list, since
        // they do not choose next steps.
        WorkflowCommand scommand = transition.getCommand();

        IWorkflowStepDefinition definition = transition.getCurrentDefinition();
        WorkflowStep current = transition.getCurrent();
        boolean canSplit = definition.canSplit();
        List<WorkflowTransitionInfo> transitionInfos = new ArrayList<WorkflowTransitionInfo>();
        // filterChildrens gets no connection here, so scripts see a null connection binding.
        List<IWorkflowStepDefinition> childrens = filterChildrens(null, transition.getCurrent());
        if (current.getProcessType().isMaster()) {
            if (childrens == null || childrens.size() <= 0) {
                throw new WorkflowException("没有为当前步骤配置下一步步骤信息，无法实现流转");
            }
            // 根据流程定义的结果开始自动计算办理人
            String selectStepId = scommand.getAttribute("SELECT_STEP_ID");
            String selectStepState = scommand.getAttribute("SELECT_STEP_STATE");
            boolean haveOne = false;
            for (IWorkflowStepDefinition stepDefinition : childrens) {
                // Without split, the loop stops at the next pass once one child has produced
                // processers; children that yield no processers do not count.
                if (haveOne && !canSplit) {
                    break;
                }
                // Last-step definitions are skipped; finishing goes through finish instead.
                if (stepDefinition.isLastStep()) {
                    continue; // 如果子步骤是结束步骤类型则不要了
                }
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

                // The command's processer plays the starter for the department lookup, so it must
                // be in the user cache.
                List<WorkflowProcesser> processers = findDefaultProcessers(stepDefinition, scommand.getProcesser(),
                        current);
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
        // Passes no connection on.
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
        // Passes no connection on.
        return calculateUserDefineTransitionInfo(null, transition);
    }

    protected WorkflowStepPreTransition calculateStepTransition(IWorkflowStepDefinition stepDef, WorkflowStep current,
            WorkflowCommand command) {
        // Decides, for one candidate next definition, whether the current branch should create the
        // join step. There are three modes: merging parallel multi masters, joining split
        // subflows, and plain, which always creates.
        WorkflowStepPreTransition preTransition = new WorkflowStepPreTransition(stepDef);
        // 是否多个主办步骤的汇聚点
        boolean isMultiJoinPoint = stepDef.isMargeMulti();
        // 是否子流程的汇聚点
        boolean isJoinPoint = stepDef.isSubFlowJoin();
        // 是否需要生产汇聚点
        boolean generateJoinPoint = false;

        // Merge mode. Brothers are the other master steps of the current definition in a related
        // stack. joinedStep is a master child of the target definition already created by a
        // finished brother in the same stack.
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
            // With no brothers left, the current branch is the last one and must create the join.
            if (!hasOtherMasterSteps) { // 只剩下自己了
                generateJoinPoint = true; // 只剩下当前的分支了，所以需要生成Join点
            } else { // 还有其他人
                // FirstStepJoin: the first branch to arrive creates the join step, and later
                // branches attach to joinedStep.
                if (WorkflowJoinType.FirstStepJoin == joinType) {
                    if (joinedStep == null) { // 还剩下自己，所以需要生成Join点
                        generateJoinPoint = true;
                    }
                } else if (WorkflowJoinType.LastStepJoin == joinType) {
                    // LastStepJoin: only the last branch creates the join. Example: brother b1 in
                    // the same stack is waiting and b2 in another stack has finished, so the join
                    // is created; if b1 were still underway, the current step would wait instead.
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
            // Subflow mode follows the same rules, but brothers are matched by subflow trace over
            // any master definition.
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
            // Plain mode: a single path always creates its next steps.
            preTransition.setGenerateJoinPoint(generateJoinPoint);
        }
        return preTransition;
    }

    protected WorkflowTransPersInfo autoCalculateProcessers(WorkflowTransition transition) {
        WorkflowCommand command = transition.getCommand();
        List<WorkflowStep> nextSteps = null;
        WorkflowTransPersInfo wtpInfo = new WorkflowTransPersInfo();
        // Uses the cached steps when present; otherwise loads them with no connection.
        loadStepInfo(null);
        WorkflowStep current = transition.getCurrent();
        if (current == null) {
            throw new IllegalArgumentException("需要流转的步骤不存在，编号是[" + command.getStepId() + "]");
        }
        if (!current.isCurrentStep()) {
            throw new WorkflowException("需要流转的步骤已经办理完毕，无法流转！编号是[" + command.getStepId() + "]");
        }
        // Both master kinds go through finishSingleMasterStep. Helper and reader steps only set
        // the current step's feedback type and return no new steps.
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

        // When reference workflows must start, this path starts them and steps stays null.
        // Otherwise the next steps are computed and saved, and the parent workflow is called back
        // if one is underway.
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
        // Passes no connection, so startWorkflowRefrence manages its own.
        startWorkflowRefrence(null, transition);
    }

    public List<WorkflowStep> saveTransition(WorkflowCommand command, WorkflowTransPersInfo wtpInfo) {
        // Passes no connection, so the overload opens, commits and closes its own.
        return saveTransition(null, command, wtpInfo);
    }
	
	protected void saveTransition(Connection connection,WorkflowStep current,List<WorkflowStep> stepsToSave){
		WorkflowStep joinedStep=null;
		// Saves the current step according to its feedback type, then each step to save, then
		// links the current step to its join target.
		if(current.getFeedbackType()==null)
			throw new IllegalStateException("未指定待流转节点的下一步处理信息，请指定反馈信息!");
		// MakeFinish and MakeWait just store the current step. MakeUnderway leaves it unstored.
		if(current.getFeedbackType().getType()==FeedbackType.Type.MakeFinish){
			WorkflowFactory.getWorkflowManager().processStep(connection, current);
		}
		else if(current.getFeedbackType().getType()==FeedbackType.Type.MakeFinishAndJoin){
			if(current.getFeedbackType().getChildren()==null)
				throw new IllegalStateException("需要将当前步骤完成并合并，但是并未指定合并的节点");
			// The join target is remembered, and the type is reset to a plain finish before
			// storing; the link is written separately at the end.
			joinedStep=current.getFeedbackType().getChildren();
			current.setFeedbackType(FeedbackType.MakeFinish());
			WorkflowFactory.getWorkflowManager().processStep(connection, current);
		}
		else if(current.getFeedbackType().getType()==FeedbackType.Type.MakeWait){
			WorkflowFactory.getWorkflowManager().processStep(connection, current);
		}
		else if(current.getFeedbackType().getType()==FeedbackType.Type.MakeUnderway){
			
		}
		if(!BeanUtils.emptyCollection(stepsToSave)){
			for(WorkflowStep step:stepsToSave){
				// an underway master step already held by the same processer is reused instead of saved again
				boolean continueThis=false;
				WorkflowStep stepTemp=null;
				// Only new steps marked MakeUnderway are checked for reuse; steps passed with a
				// join type, such as waiting helpers, are stored directly.
				if(step.getFeedbackType().getType()==FeedbackType.Type.MakeUnderway){
					stepTemp=WorkflowFactory.getWorkflowManager()
						.loadUnderwayStep(connection, step.getWorkflowId(), step.getStepDefId(),step.getProcesser());
					// Reuses an underway master step that the same processer already holds at the
					// same definition, when the new step is also a master. This way parallel
					// branches that reach one user do not create duplicates.
					continueThis=stepTemp!=null&&stepTemp.isCurrentStep()&&
						stepTemp.getState()==WorkflowStepState.Underway&&
						stepTemp.getProcessType().isMaster()&&step.getProcessType().isMaster();
				}
				if(!continueThis){
					// Each stored step also updates the instance status, so with several steps the
					// last one stored sets the final status.
					WorkflowFactory.getWorkflowManager().processStep(connection, step);
					String currentStatusCode=this.workflowDefinition.findStepDefinition(step.getStepDefId()).getStatusCode();
					WorkflowFactory.getWorkflowManager().updateWorkflowStatus(connection, this.getWorkflowInfo().getWorkflowId(), currentStatusCode, current.getProcesser());
				}
				else{
					// The new step object takes the existing step's ID, so callers and later links
					// point at the existing row.
					step.setStepId(stepTemp.getStepId());
				}
			}
		}
		if(joinedStep!=null){
			// The target is reloaded, since another branch may have closed it in the meantime.
			WorkflowStep temp=WorkflowFactory.getWorkflowManager().loadWorkflowStep(connection, joinedStep.getStepId());
			// A still-open target gets the current step linked as a parent. A finished target has
			// its history references rebuilt instead.
			if(temp.isCurrentStep()){
				WorkflowFactory.getWorkflowManager().buildRelation(connection, current.getStepId(), temp.getStepId());
			}
			else{
				WorkflowFactory.getWorkflowManager().reBuildHistoryRef(connection, temp.getStepId(), current.getStepId());
			}
		}
	}
	

	
	protected List<WorkflowStep> finishSingleMasterStep(Connection connection,WorkflowTransition transition){
		WorkflowCommand command=transition.getCommand();
		WorkflowStep current=transition.getCurrent();
		List<WorkflowStep> collected=new ArrayList<WorkflowStep>();
		int count=0;
		// Each transition info in the command must match a pre-transition from the before-phase,
		// except when it targets the current definition and lists only readers. Such a copy to
		// readers at the same node gets a pre-transition created on the spot.
		for(WorkflowTransitionInfo transInfo:command.getTransitionInfo()){
			WorkflowStepPreTransition preTransition=transition.findPreTraisition(transInfo.getStepDefId());
			if(preTransition==null){
				boolean isCurrentReader=false;
				if(transition.getCurrentDefinition().getStepId().equals(transInfo.getStepDefId())&&transInfo.getProcessers()!=null&&transInfo.getProcessers().size()>0){
					isCurrentReader=true;
					for(WorkflowProcesser processer:transInfo.getProcessers()){
						if(processer.getType()!=ProcessType.READER)
							isCurrentReader=false;
					}
				}
				if(isCurrentReader){
					preTransition=new WorkflowStepPreTransition(transition.getCurrentDefinition());
					preTransition.setWorkflow(this);
					preTransition.setWorkflowStep(transition.getCurrent());
					transition.getChildrens().add(preTransition);
				}
			}
			if(preTransition==null)
				throw new WorkflowException("无法生成节点信息，无法获取到节点预流转信息!");
			// User-definable definitions skip the join rules and only fold helpers into the new
			// master.
			if(this.getWorkflowDefinition().canUserDefine()){
				collected.addAll(this.processUserDefineTransition(command, current, transInfo, preTransition));
			}
			else
				collected.addAll(this.processTransition(command, current, transInfo, preTransition));
			count++;
		}
		// count above one means the command split into several definitions, which opens a new
		// subflow level.
		processSubflowSplit(collected, current, count>1);
		return collected;
	}
	
	// on a split the new steps get the current step pushed on their subflow stack, otherwise they keep the current stack
	protected void processSubflowSplit(List<WorkflowStep> collected,WorkflowStep current,boolean split){
		// Example: for current step s5 with an empty subflow trace, a split gives each new step a
		// trace holding s5, and no split gives an empty trace. With an existing trace s2, a split
		// gives s2 then s5, and no split keeps s2. One trace object is shared by all collected
		// steps.
		WorkflowStackTrace oldStack=current.getSubflowTrace();
		WorkflowStackTrace subflowStack=null;
		WorkflowStackTrace newStack=null;
		if(oldStack==null||StringUtils.isBlank(oldStack.getStrStack())){
			subflowStack=new WorkflowStackTrace("");
			subflowStack.push(current.getStepId());
			newStack=new WorkflowStackTrace("");
		}
		else{
			subflowStack=oldStack.clone();
			subflowStack.push(current.getStepId());
			newStack=oldStack.clone();
		}
		if(split){
			for(WorkflowStep step:collected){
				step.setSubflowTrace(subflowStack);
			}
		}
		else{
			for(WorkflowStep step:collected){
				step.setSubflowTrace(newStack);
			}
		}
	}
	
	protected List<WorkflowStep> processUserDefineTransition(WorkflowCommand command,WorkflowStep current
			   					, WorkflowTransitionInfo transInfo,WorkflowStepPreTransition preTransition){
		// Creates the new steps, requires at least one master among them, and folds each waiting
		// helper of the current definition into that master.
		List<WorkflowStep> result=new ArrayList<WorkflowStep>();
		result.addAll(processDefaultTransition(command,current, transInfo));
		WorkflowStep masterStep=this.findMasterStep(result);
		if(masterStep==null)
			throw new WorkflowException("没有为下一步骤指定主办人员");
		List<WorkflowStep> helperSteps=findStepHelper(current);
		if(!BeanUtils.emptyCollection(helperSteps)){
			for(WorkflowStep helpStep:helperSteps){
				if(helpStep.getState()==WorkflowStepState.Wait){
					helpStep.setFeedbackType(FeedbackType.MakeFinishAndJoin());
					helpStep.getFeedbackType().setChildren(masterStep);
					result.add(helpStep);
				}
			}
		}
		return result;
	}
	
	protected List<WorkflowStep> processTransition(WorkflowCommand command,WorkflowStep current
										   , WorkflowTransitionInfo transInfo,WorkflowStepPreTransition preTransition){
		// Expands one transition info into new steps and sets the current step's feedback type,
		// following the join mode computed for the target definition.
		List<WorkflowStep> result=new ArrayList<WorkflowStep>();
		IWorkflowStepDefinition stepDef=preTransition.getDefinition();	
		boolean isMultiJoinPoint=preTransition.isMultiJoinPoint();
		boolean isJoinPoint=preTransition.isSubflowJoinPoint();
		boolean hasOtherMasterSteps=false;
		boolean generateJoinPoint=false;
		if(isMultiJoinPoint){
			List<WorkflowStep> masterSteps=preTransition.getBrothers();
			hasOtherMasterSteps=masterSteps!=null&&masterSteps.size()>0;
			WorkflowJoinType joinType=preTransition.getMultiJoinType();
			WorkflowStep joinedStep=preTransition.getJoinStep();
			List<WorkflowStep> joinedStepList=new ArrayList<WorkflowStep>();
			// Collects the existing join step plus the brothers whose stack matches the join
			// step's stack.
			if(joinedStep!=null){
				joinedStepList.add(joinedStep);
				if(masterSteps!=null&&masterSteps.size()>0){
					for(WorkflowStep step:masterSteps){
						if(step.getStackTrace().equals(joinedStep.getStackTrace())){
							joinedStepList.add(step);
						}
					}
				}
			}
			// No brothers: new steps are created, and a master among them is required unless the
			// attribute hasProcesser is "true".
			if(!hasOtherMasterSteps){
				result.addAll(processDefaultTransition(command,current,transInfo));
				joinedStepList=findMasterStepList(result);
				if((joinedStepList==null||joinedStepList.size()==0)
						&&(command.getAttribute("hasProcesser")==null||!"true".equals(command.getAttribute("hasProcesser"))))
					throw new WorkflowException("没有为下一步骤指定主办人员");
				generateJoinPoint=true;
			}
			else if(WorkflowJoinType.FirstStepJoin==joinType){
				// FirstStepJoin with an existing join: the current step finishes and joins it, and
				// no new step is created.
				if(joinedStep!=null){
					current.setFeedbackType(FeedbackType.MakeFinishAndJoin());
					current.getFeedbackType().setChildren(joinedStep);
				}
				else{
					result.addAll(processDefaultTransition(command,current, transInfo));
					joinedStepList=findMasterStepList(result);
					if(joinedStepList==null||joinedStepList.size()==0)
						throw new WorkflowException("没有为下一步骤指定主办人员");
					generateJoinPoint=true;
				}
			}
			else if(WorkflowJoinType.LastStepJoin==joinType){
				// LastStepJoin when every brother is waiting: new steps are created, and each
				// waiting brother in the same stack joins the first new master. Otherwise the
				// current step is marked to wait.
				if(joinedStep==null){
					boolean allMultiMasterWaited=preTransition.isAllBrotherWaited();
					if(allMultiMasterWaited){
						current.setFeedbackType(FeedbackType.MakeFinish());
						result.addAll(processDefaultTransition(command,current,transInfo));
						joinedStepList=this.findMasterStepList(result);
						if(joinedStepList==null||joinedStepList.size()==0)
							throw new WorkflowException("作为合并步骤但是没有指定主办人员，系统无法将流程做下一步流转！");
						for(WorkflowStep step:masterSteps){
							if(!current.getStepId().equals(step.getStepId())&&current.getStackTrace().equals(step.getStackTrace())
									&&step.getState()==WorkflowStepState.Wait){
								step.setFeedbackType(FeedbackType.MakeFinishAndJoin());
								step.getFeedbackType().setChildren(joinedStepList.get(0));
								result.add(step);
							}
						}
						generateJoinPoint=true;
					}
					else
						current.setFeedbackType(FeedbackType.MakeWait());
				}
				else{
					// A join step already exists, so the current step joins it instead of creating
					// another.
					current.setFeedbackType(FeedbackType.MakeFinishAndJoin());
					current.getFeedbackType().setChildren(joinedStep);
				}
			}
			if(generateJoinPoint){
				// Each join master gets the current stack with its top removed, which leaves the
				// parallel block. A multi-master join then gets the current ID pushed, which opens
				// a new block. Example: a stack of a then b gives a for a single master and a then
				// current for a multi master.
				WorkflowStackTrace currentStack=current.getStackTrace()==null?new WorkflowStackTrace(""):current.getStackTrace();
				if(joinedStepList!=null&&joinedStepList.size()>0){
					for(WorkflowStep step:joinedStepList){
						WorkflowStackTrace pushedTrace=currentStack.clone();
						if(!pushedTrace.isEmpty())
							pushedTrace.pop();
						if(step.getProcessType()==ProcessType.MULTI_MASTER){
							if(pushedTrace.isEmpty()){
								pushedTrace=new WorkflowStackTrace();
							}
							pushedTrace.push(current.getStepId());
						}
						step.setStackTrace(pushedTrace);
					}
				}
				// Waiting helpers of the current definition join the existing join step, or else
				// the first master in the result.
				List<WorkflowStep> helperSteps=findStepHelper(current);
				if(!BeanUtils.emptyCollection(helperSteps)){
					for(WorkflowStep helpStep:helperSteps){
						if(helpStep.getState()==WorkflowStepState.Wait){
							helpStep.setFeedbackType(FeedbackType.MakeFinishAndJoin());
							helpStep.getFeedbackType().setChildren(joinedStep!=null?joinedStep:findMasterStep(result));
							result.add(helpStep);
						}
					}
				}
			}
		}
		else if(isJoinPoint){
			// Subflow mode mirrors merge mode, but brothers are matched on subflow trace.
			WorkflowJoinType joinType=preTransition.getSubflowJoinType();
			List<WorkflowStep> masterSteps=preTransition.getBrothers();
			hasOtherMasterSteps=masterSteps!=null&&masterSteps.size()>0;
			WorkflowStep joinedStep=preTransition.getJoinStep();
			if(!hasOtherMasterSteps){
				result.addAll(processDefaultTransition(command,current, transInfo));
				joinedStep=findMasterStep(result);
				if(joinedStep==null)
					throw new WorkflowException("没有为下一步骤指定主办人员");
				generateJoinPoint=true;
			}
			else if(joinType==WorkflowJoinType.FirstStepJoin){
				if(joinedStep==null){
					result.addAll(processDefaultTransition(command,current, transInfo));
					joinedStep=findMasterStep(result);
					if(joinedStep==null)
						throw new WorkflowException("没有为下一步骤指定主办人员");
					generateJoinPoint=true;
				}
				else{
					current.setFeedbackType(FeedbackType.MakeFinishAndJoin());
					current.getFeedbackType().setChildren(joinedStep);
				}
			}
			else if(joinType==WorkflowJoinType.LastStepJoin){
				// Unlike merge mode, LastStepJoin here does not first look for an existing join
				// step.
				boolean allOtherSubflowWaited=preTransition.isAllBrotherWaited();
				if(allOtherSubflowWaited){
					current.setFeedbackType(FeedbackType.MakeFinish());
					result.addAll(processDefaultTransition(command,current, transInfo));
					joinedStep=findMasterStep(result);
					if(joinedStep==null)
						throw new WorkflowException("作为合并步骤但是没有指定主办人员，系统无法将流程做下一步流转！");
					// Waiting brothers in the same subflow trace are folded into the new join
					// master.
					for(WorkflowStep step:masterSteps){
						if(!current.getStepId().equals(step.getStepId())&&current.getSubflowTrace().equals(step.getSubflowTrace())
								&&step.getState()==WorkflowStepState.Wait){
							step.setFeedbackType(FeedbackType.MakeFinishAndJoin());
							step.getFeedbackType().setChildren(joinedStep);
							result.add(step);
						}
					}
					generateJoinPoint=true;
				}
				else
					current.setFeedbackType(FeedbackType.MakeWait());
			}
			if(generateJoinPoint){
				// The join step's subflow trace is the current one with its top removed, which
				// closes the split that opened the subflow. Example: s2 then s5 becomes s2.
				WorkflowStackTrace currentStack=current.getSubflowTrace()==null?new WorkflowStackTrace(""):current.getSubflowTrace();
				WorkflowStackTrace subflowTrace=currentStack.clone();
				if(!subflowTrace.isEmpty())
					subflowTrace.pop();
				joinedStep.setSubflowTrace(subflowTrace);
				// Waiting helpers of the target's parent definitions join the new join step.
				List<WorkflowStep> subflowHelpers=findSubflowStepHelper(current, stepDef);
				if(!BeanUtils.emptyCollection(subflowHelpers)){
					for(WorkflowStep helpStep:subflowHelpers){
						if(helpStep.getState()==WorkflowStepState.Wait){
							helpStep.setFeedbackType(FeedbackType.MakeFinishAndJoin());
							helpStep.getFeedbackType().setChildren(joinedStep);
							result.add(helpStep);
						}
					}
				}
			}
		}
		else{
			// Plain mode: new steps are created and waiting helpers join the master. That master
			// may be null when hasProcesser is "true".
			result.addAll(processDefaultTransition(command,current, transInfo));
			generateJoinPoint=true;
			WorkflowStep masterStep=this.findMasterStep(result);
			if(masterStep==null&&(command.getAttribute("hasProcesser")==null||!"true".equals(command.getAttribute("hasProcesser")))){
				throw new WorkflowException("没有为下一步骤指定主办人员");
			}
			if(generateJoinPoint){
				List<WorkflowStep> helperSteps=findStepHelper(current);
				if(!BeanUtils.emptyCollection(helperSteps)){
					for(WorkflowStep helpStep:helperSteps){
						if(helpStep.getState()==WorkflowStepState.Wait){
							helpStep.setFeedbackType(FeedbackType.MakeFinishAndJoin());
							helpStep.getFeedbackType().setChildren(masterStep);
							result.add(helpStep);
						}
					}
				}
			}
		}
		return result;
	}
	
	protected List<WorkflowStep> findSubflowStepHelper(WorkflowStep current,IWorkflowStepDefinition stepDef){
		List<WorkflowStep> helpers=new ArrayList<WorkflowStep>();
		// Returns the helper steps of any state whose definition is a parent of stepDef; callers
		// keep only the waiting ones.
		for(IWorkflowStepDefinition stepDefine:stepDef.getParents()){
			for(WorkflowStep candidate:this.steps){
				if(candidate.getProcessType()==ProcessType.HELPER&&candidate.getStepDefId().equals(stepDefine.getStepId())){
					helpers.add(candidate);
				}
			}
		}
		return helpers;
	}
	
	protected List<WorkflowStep> findStepHelper(WorkflowStep current){
		List<WorkflowStep> helperList=new ArrayList<WorkflowStep>();
		// Returns the helper steps of the current definition, in any state, from the cache.
		for(WorkflowStep candidate:this.steps){
			if(candidate.getStepDefId().equals(current.getStepDefId())&&candidate.getProcessType()==ProcessType.HELPER){
				helperList.add(candidate);
			}
		}
		return helperList;
	}
	
	protected boolean subflowMasterWaited(IWorkflowStepDefinition stepDef,List<WorkflowStep> masterSteps,WorkflowStep current){
		// Brothers in the same subflow trace under a parent definition of stepDef must be waiting,
		// and every other brother must be finished. Example: b1 in the same trace is waiting and
		// b2 elsewhere is underway, so the result is false.
		boolean all=true;
		Set<String> parents=new HashSet<String>();
		for(IWorkflowStepDefinition def:stepDef.getParents()){
			parents.add(def.getStepId());
		}
		for(WorkflowStep step:masterSteps){
			if(current.getStepId().equals(step.getStepId())){
				continue;
			}
			if(current.getSubflowTrace().equals(step.getSubflowTrace())&&parents.contains(step.getStepDefId())){
				boolean waited=step.getState()==WorkflowStepState.Wait;
				all=all&&waited;
			}
			else{
				boolean finished=step.getState()==WorkflowStepState.Finished;
				all=all&&finished;
			}
		}
		return all;
	}
	
	protected WorkflowStep findMasterStep(List<WorkflowStep> candidates){
		// Returns the first master in list order, or null when there is none.
		for(WorkflowStep step:candidates){
			if(step.getProcessType().isMaster())
				return step;
		}
		return null;
	}
	
	protected List<WorkflowStep> findMasterStepList(List<WorkflowStep> candidates){
		// Keeps every master in list order.
		List<WorkflowStep> masterList=new ArrayList<WorkflowStep>();
		for(WorkflowStep step:candidates){
			if(step.getProcessType().isMaster()){
				masterList.add(step);
			}
		}
		return masterList;
	}
	
	protected WorkflowStep subflowMasterTransed(IWorkflowStepDefinition stepDef,WorkflowStep current,List<WorkflowStep> masterSteps){
		// Returns the master child of the target definition that a finished brother in the same
		// subflow trace has already created, which is the existing join step.
		for(WorkflowStep step:masterSteps){
			if(!current.getStepId().equals(step.getStepId())&&step.getState()==WorkflowStepState.Finished&&
					current.getSubflowTrace().equals(step.getSubflowTrace())){
				for(WorkflowStep subStep:step.getChildrens()){
					if(subStep.getProcessType().isMaster()&&stepDef.getStepId().equals(subStep.getStepDefId())){
						return subStep;
					}
				}
			}
		}
		return null;
	}
	
	protected List<WorkflowStep> findOtherSubflowMasterSteps(WorkflowStep current,IWorkflowStepDefinition stepDef){
		// Masters other than the current step, in any state, with an empty version number and a
		// subflow trace that is a brother or child of the current one. Steps closed by revoke get
		// a version number and are left out.
		List<WorkflowStep> otherMasters=new ArrayList<WorkflowStep>();
		for(WorkflowStep other:this.steps){
			if(!current.getStepId().equals(other.getStepId())&&other.getProcessType().isMaster()
					&&StringUtils.isEmpty(other.getVersionNumber())
					&&current.getSubflowTrace().isBrotherOrChildNode(other.getSubflowTrace())){
				otherMasters.add(other);
			}
		}
		return otherMasters;
	}
	
	protected boolean allMultiMasterWaited(WorkflowStep current, List<WorkflowStep> masterSteps) {
		// Brothers in the same stack and definition must be waiting, and all others must be
		// finished. Example: b1 in the same stack is waiting and b2 elsewhere has finished, so the
		// result is true.
		boolean all = true;
		for (WorkflowStep step : masterSteps) {
			if (current.getStepId().equals(step.getStepId())) {
				continue;
			}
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

	protected List<WorkflowStep> processDefaultTransition(WorkflowCommand command, 
			WorkflowStep current, WorkflowTransitionInfo transInfo) {
		
		// Creates one new step per processer of the transition info, all at the target definition,
		// each marked MakeUnderway with the current step as parent.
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
			// A TURN_DEAL command hands the work over within the same block, so every step keeps
			// the plain stack.
			if (command.getAttribute("TURN_DEAL") != null && "TURN_DEAL".equals(command.getAttribute("TURN_DEAL"))) {
				step.setStackTrace(plainStack);
			}
			newSteps.add(step);
		}
		
		// Set last, so processTransition can still override it, for example to wait or to join.
		current.setFeedbackType(FeedbackType.MakeFinish());
		
		return newSteps;
	}
	
	protected WorkflowStep multiMasterTransed(IWorkflowStepDefinition stepDef, WorkflowStep current,
			List<WorkflowStep> masterSteps) {
		// A finished brother in the same stack that already has a master child of the target
		// definition points to the join step created by an earlier branch.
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
            // Other joins count only underway brothers. FirstStepJoin also keeps finished ones, so
            // that multiMasterTransed can find a join created by a brother that already moved on.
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

	private List<WorkflowStep> finishHelperStep(Connection connection, WorkflowTransition transition) {
		WorkflowStep current = transition.getCurrent();
		// If a master of the same definition has already finished, the helper joins that master's
		// master child. Otherwise it waits until the master moves on, when processTransition folds
		// waiting helpers in.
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

		// Returns null, so no new step is created; the outcome lies in the current step's feedback
		// type.
		return null;
	}

	private List<WorkflowStep> finishReaderStep(Connection connection, WorkflowTransition transition) {
		WorkflowStep current = transition.getCurrent();
		// A reader step joins its first parent and creates nothing new.
		List<WorkflowStep> parents = current.getParents();
		if (BeanUtils.emptyCollection(parents)) {
			throw new WorkflowException("当前抄送节点不存在父节点，流程中存在逻辑异常，请联系系统开发商!");
		}
		WorkflowStep finishedStep = parents.get(0);
		current.setFeedbackType(FeedbackType.MakeFinishAndJoin());
		current.getFeedbackType().setChildren(finishedStep);

		return null;
	}

	protected List<WorkflowStep> findStepsByDefineId(String defId) {
		// Returns the cached steps of one definition, in any state.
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
		// Null until parameters are loaded.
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
		// Loads with no connection the first time.
		checkParameterLoaded();
		return parameters.get(name);
	}

	@Override
	public void setParameter(String name, WorkflowParameter parameter) {
		checkParameterLoaded();
		// Only names declared in the definition may be set. The change is held in memory and
		// marked dirty until updateParameters writes it.
		if (!workflowDefinition.getParameters().containsKey(name)) {
			throw new WorkflowException("设置的变量信息[" + name
					+ "]并没有被定义，不允许设置没有被定义的变量!");
		}
		parameter.setWorkflow(this);
		parameter.setParameterDefinition(workflowDefinition.getParameters().get(name));
		parameters.put(name, parameter);
		parameterUpdated = true;
	}

	@Override
	public void updateParameters() {
		// Writes only when loaded and changed, on the connection held by TransactionManager, then
		// clears the dirty flag.
		if (parameterLoaded && parameterUpdated) {
			Connection con = TransactionManager.getInstance().getConnection();
			WorkflowFactory.getWorkflowManager()
					.updateWorkflowParameters(con, parameters, getWorkflowInfo().getWorkflowId());
			parameterUpdated = false;
		}
	}

	public void checkParameterLoaded() {
		// Loads once; later calls reuse the map.
		if (!parameterLoaded) {
			loadParameters(null);
		}
	}

	@Override
	public void loadParameters(Connection conn) {
		// Replaces the whole map, so changes that were not written are dropped. Each parameter is
		// linked back to this workflow and its definition.
		parameters = WorkflowFactory.getWorkflowManager().loadParameters(conn, workflowInfo.getWorkflowId());
		for (String paramName : parameters.keySet()) {
			WorkflowParameter parameter = parameters.get(paramName);
			parameter.setWorkflow(this);
			parameter.setParameterDefinition(getWorkflowDefinition().getParameters()
					.get(paramName));
		}
		parameterLoaded = true;
	}

	@Override
	public void setParameter(String name, String value) {
		// Reloads from the TransactionManager connection first, then creates or updates the value
		// and writes it immediately; an undeclared name throws PlatformException.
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
		// Loads the step with no connection and reattaches its definition and the command's
		// workflow ID.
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
		// A caller-given connection is trusted as is, without the closed check that startAndSend
		// makes.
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
			// Creates steps from the command's transition infos, usually readers, and stamps the
			// opinion as their remark.
			for (WorkflowTransitionInfo transInfo : command.getTransitionInfo()) {
				newSteps.addAll(processDefaultTransition(command, current, transInfo));
			}
			for (WorkflowStep step : newSteps) {
				step.setRemark(command.getOpinion());
			}
			// Set after processDefaultTransition has marked the current step finished, so the
			// current step is left unstored and stays underway.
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

	/**
	 * 载入业务对象，连接由 loadBusiness(Connection) 自行获取
	 */
	@Override
	public IBusiness loadBusiness() {
		return this.loadBusiness(null);
	}

	@Override
	public abstract boolean saveBusiness(Connection connection);

	@Override
	public abstract boolean deleteBusiness(Connection connection);

	@Override
	public List<WorkflowStep> beforeFinish(WorkflowCommand command) {
		loadStepInfo(null);
		// Returns every underway step of any type, readers included, as the candidates that finish
		// would close.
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
			// Order: handler pre-delete hook, manager delete, subclass deleteBusiness, handler
			// delete hook, commit.
			transactionManager.open(WorkflowFactory.getDataSource());

			IWorkflowHandlerAdapter adapter = new WorkflowHandlerAdapter();
			adapter.beforeDeleteWorkflow(transactionManager.getConnection(), this);

			WorkflowFactory.getWorkflowManager().deleteWorkflow(transactionManager.getConnection(), this);

			deleteBusiness(transactionManager.getConnection());

			adapter.deleteWorkflow(transactionManager.getConnection(), this);

			transactionManager.commit();
			
			try {
				// Child workflows are removed after the commit in a separate step whose failures
				// are only printed, so a child failure does not undo the parent deletion.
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

			// Unlike delete, no pre-delete hook runs. deleteBusiness gets no connection, so it
			// works outside this transaction and its failure is ignored.
			WorkflowFactory.getWorkflowManager().deleteWorkflow(transactionManager.getConnection(), this);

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
		// Replaces the cached list with the manager's current rows.
		attachments = WorkflowFactory.getWorkflowManager().loadAttachments(conn, workflowInfo.getWorkflowId());
	}
	
	@Override
	public boolean cancelDispatching(WorkflowCommand command) {
		// Checks that stored dispatching info exists, then cancels using the info carried by the
		// command.
		if (getDispatchingInfo() == null) {
			return false;
		}
		
		return WorkflowFactory.getWorkflowManager().cancelDispatching(command.getDispatchingInfo());
	}

	@Override
	public WorkflowDispatchingInfo getDispatchingInfo() {
		// Loaded once, then reused.
		if (dispatchingInfo == null) {
			dispatchingInfo = WorkflowFactory.getWorkflowManager().loadDispatchingInfo(workflowInfo.getWorkflowId());
		}
		
		return dispatchingInfo;
	}
	
	@Override
	public boolean dispatching(WorkflowCommand command) {
		// Dispatching needs a finished instance, meaning both a finisher and a finish date are
		// set.
		if (StringUtils.isBlank(workflowInfo.getFinisher()) || workflowInfo.getFinishDate() == null) {
			return false;
		}
		
		return WorkflowFactory.getWorkflowManager().dispatching(command.getDispatchingInfo());
	}
	
	@Override
	public void updateDispatching(WorkflowCommand command) {
		// Updates only after the instance has a finisher.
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
				// Deduplicates by equals across step definitions, so an action shared by several
				// steps is listed once.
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
		// Only underway master steps from the cache count; loadStepInfo must have run.
		for (WorkflowStep step : steps) {
			if (step.isCurrentStep() && (ProcessType.SINGLE_MASTER == step.getProcessType() || ProcessType.MULTI_MASTER == step.getProcessType())) {
                currentWorkflowSteps.add(step);
            }
		}
		return currentWorkflowSteps;
	}

	@Override
	public void resetLimitDateArea(Connection conn, Date startDate, Float time, TimeoutType type) {
		// The notify job is rescheduled first, then the manager stores the limit date held by this
		// object.
		WorkflowSchedulerHandler schedulerHandler = new WorkflowSchedulerHandler();
		schedulerHandler.updateWorkflowNodtifyJob(this, startDate, time, type);
		
		WorkflowFactory.getWorkflowManager().updateWorkflowLimitDate(conn, this);
	}
	
	@Override
	public void updateLimitDate(Connection conn, Date date) {
		// Same order as resetLimitDateArea: reschedule, then store.
		WorkflowSchedulerHandler schedulerHandler = new WorkflowSchedulerHandler();
		schedulerHandler.updateWorkflowNodtifyJob(this, date);
		
		WorkflowFactory.getWorkflowManager().updateWorkflowLimitDate(conn, this);
	}
	
    @Override
    public void startSonWorkflows(WorkflowStep step, List<IWorkflow> sons) {
        // flag false puts the step into waiting once its children start.
        startSonWorkflowsByFlag(step, sons, false);
    }
    
	@Override
	public void startSonWorkflowsByConfig(WorkflowStep step, List<IWorkflow> workflows) {
		// flag true follows the step's reference start configuration.
		startSonWorkflowsByFlag(step, workflows, true);
	}
	/**
	 * 启动子流程
	 * 
	 * @param flag
	 *            为false时当前步骤进入等待，为true时按子流程启动配置处理父流程
	 */
	private void startSonWorkflowsByFlag(WorkflowStep step, List<IWorkflow> workflows, boolean flag) {
		// Computed before the children start, so it reflects the state before this call.
		boolean isFirstflag = WorkflowFactory.getWorkflowReference().isNeedStartWorkflowReference(null, step);
		if (getWorkflowInfo().getWorkflowState() == WorkflowState.Finished) {
			return;
		}
		// Opens its own connection every time; a finished instance returns before this, starting
		// nothing.
		Connection connection = dao.getConnection();
		try {
			connection.setAutoCommit(false);
			if (!BeanUtils.emptyCollection(workflows)) {
				WorkflowFactory.getWorkflowReference().startReferenceWorkflows(connection, step, workflows);
			}
			if (isFirstflag) {
				// Without configuration, the parent step simply waits for its children.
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

					// Builds pre-transitions and a transition command on the same connection, for
					// the configured follow-up.
					WorkflowTransition transition = this.beforeTransition(connection, command);
					WorkflowCommand tcommand = this.buildTransitionCommand(command, transition.getCurrent());
					transition.setCommand(tcommand);
					// NONE_DONE leaves the step as it is. WAIT stores it as waiting, TRANSITION
					// moves it on, and FINISH ends the instance only when the definition allows
					// finishing. A FINISH on a definition that cannot finish, or any other status,
					// throws.
					if (WorkflowReferenceStatus.NONE_DONE != references.getStartStatus()) {
						if (WorkflowReferenceStatus.WAIT == references.getStartStatus()) {
							step.setFeedbackType(FeedbackType.MakeWait());
							WorkflowFactory.getWorkflowManager().processStep(connection, step);
						} else if (WorkflowReferenceStatus.TRANSITION == references.getStartStatus()) {
							// Inner calls get this connection, so they do not commit themselves
							// and everything commits here.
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
		// Both values must be non-empty; the manager does the update with its own connection
		// handling.
		if (StringUtils.isEmpty(stepId) || StringUtils.isEmpty(processer)) {
			throw new PlatformException("数据不完整,处理人或者步骤编号为空！");
		}
		WorkflowFactory.getWorkflowManager().updateCurrentWorkflowStepProcesser(stepId, processer);
	}

	@Override
	public void updateWorkflowStepsProcesser(String stepDefinitionId, String processer) {
		// Same check as above, for all steps of one definition.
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
		// Returns null when no engine named workflow is available; otherwise the engine gets this
		// instance, the business, the info and the definition bound by name.
		ScriptEngine engine = ScriptEngineBuilder.getInstance().getScriptEngine("workflow");
		if (engine != null) {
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
		// Adds the step and its definition as extra bindings when both engine and step exist.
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
			if (bisDispatch == null) {
				throw new PlatformException("无法使用空的WorkflowBusinessDispatch对象进行发文操作！");
			}
			WorkflowCheckResult result = bisDispatch.checkValid();
			if (!result.isValid()) {
				throw new PlatformException(result.getDescription());
			}
			// The dispatcher class name comes from a configuration property and is instantiated by
			// name; every failure is wrapped in PlatformException.
			String workflowDispatchClass = Configuration.getProperty("platform.workflow.dispatch.implclass", null);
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
		// A finished step whose definition allows revoke and which has children. It fails once any
		// master child has finished. Example: master child m1 still underway and reader r1
		// finished give true; m1 finished gives false.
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
			// Runs in a TransactionManager transaction that is committed or rolled back here.
			transactionManager.open();
			loadStepInfo(transactionManager.getConnection());
			WorkflowStep revokeStep = findStep(command.getStepId());
			if (!canRevoke(revokeStep)) {
				throw new PlatformException("当前流程不能进行回退操作!");
			}
			List<WorkflowStep> steps = new ArrayList<WorkflowStep>();
			for (WorkflowStep step : revokeStep.getChildrens()) {

				// A child whose definition limits revoke blocks the call while its related
				// workflows are still open.
				if (step.getDefinition().isLimitRevoke()
						&& WorkflowFactory.isExistRelateWorkflow(transactionManager.getConnection(), step.getStepId())) {
					throw new PlatformException("尚有关联的任务未办理完，不允许撤回!");
				}
				// Only underway master children are closed; helpers and readers stay as they are.
				if (step.getProcessType().isMaster() && step.isCurrentStep()) {
					steps.add(step);
				}
			}
			// The new step is created at the command's definition for the command's processer and
			// keeps the revoked step's deadline.
			WorkflowStep sendbackItem = fillWorkflowStep(
					getWorkflowDefinition().findStepDefinition(command.getStepDefineId()), command.getWorkflowId(),
					new WorkflowProcesser(command.getProcesser(), command.getProcessType()), command.getProcesser());
			sendbackItem.setTimeLimit(revokeStep.getTimeLimit());
			List<WorkflowStep> sendBackSteps = new ArrayList<WorkflowStep>();
			sendBackSteps.add(sendbackItem);
			String revokemessage = Configuration.getProperty("workflow.revoke.message", "被%1$s撤回");
			IUser user = JDBCUsersCache.getInstance().getUser(command.getProcesser());
			if (user == null) {
				throw new PlatformException("[" + command.getProcesser() + "]用户不存在");
			}
			// The version number is V followed by the current date and time to the second, shared
			// by all steps closed in this call.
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
				// All but the last closed step are stored through processStep; the last one is
				// stored through saveTransition, which links it to the new step.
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
			// Status is taken from the new step's definition after the handler has run.
			WorkflowFactory.getWorkflowManager().updateWorkflowStatus(transactionManager.getConnection(),
					command.getWorkflowId(),
					getWorkflowDefinition().findStepDefinition(sendBackSteps.get(sendBackSteps.size() - 1).getStepDefId())
							.getStatusCode(),
					command.getProcesser());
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
		singleFinish(null, command);
	}

	@Override
	public void singleFinish(Connection connection, WorkflowCommand command) {
		// 按流程编号同步
		synchronized (command.getWorkflowId().intern()) {
			boolean canfinish = false;
			boolean hasConnection = connection != null;
			try {
				if (!hasConnection) {
					connection = dao.getConnection(WorkflowFactory.getDataSource());
					connection.setAutoCommit(false);
				}
				this.loadStepInfo(connection);
				// Counts underway masters to decide whether this is the last open work.
				List<WorkflowStep> underwaySteps = getCurrentWorkflowSteps();
				WorkflowStep finishStep = findStep(command.getStepId());
				boolean isExistOne = underwaySteps.size() == 1;
				List<WorkflowStep> mutiSteps = null;
				// For a multi master whose multi type is SINGLE_PROCESS, the step also counts as
				// the only one when all underway masters are its own brothers, since finishing one
				// closes them all.
				if (finishStep.getProcessType() == ProcessType.MULTI_MASTER && finishStep.getDefinition().getProcDefinition()
						.getMultiType() == MultiProcessType.SINGLE_PROCESS) {
					mutiSteps = findMutiMasterWorkflowSteps(finishStep);
					if (underwaySteps.size() == mutiSteps.size()) {
						isExistOne = true;
					}
				}
				// The step is the last open work, but its definition cannot finish the instance.
				boolean isLastOne = isExistOne && !finishStep.getDefinition().canFinish();
				// Finishes only this step, and its SINGLE_PROCESS brothers, unless it is the last
				// open master at a finishable definition. That case sets canfinish, and the full
				// finish runs after commit. Example: two underway masters means only this step is
				// finished.
				if (!isExistOne || !finishStep.getDefinition().canFinish() || !finishStep.getProcessType().isMaster()) {
					finishStep.setDescription(command.getOpinion());
					finishStep.setFeedbackType(FeedbackType.MakeFinish());
					WorkflowFactory.getWorkflowManager().processStep(connection, finishStep);
					if (!BeanUtils.emptyCollection(mutiSteps)) {
						for (WorkflowStep tempStep : mutiSteps) {
							if (!tempStep.getStepId().equals(finishStep.getStepId())) {
								tempStep.setFeedbackType(FeedbackType.MakeFinish());
								WorkflowFactory.getWorkflowManager().processStep(connection, tempStep);
							}
						}
					}
					if (isLastOne) {
						// The last step at a non-finishable definition closes the instance
						// directly, without a finish step.
						workflowInfo.setFinisher(command.getProcesser());
						workflowInfo.setFinishDate(finishStep.getXgsj());
						workflowInfo.setWorkflowState(WorkflowState.Finished);
						workflowInfo.setState(WorkflowState.getFinishedCode());
						WorkflowFactory.getWorkflowManager().finishWorkflow(connection, this);
						IWorkflowHandlerAdapter workflowHander = new WorkflowHandlerAdapter();
						workflowHander.finishProcessor(connection, this, finishStep);
					}
				} else {
					canfinish = true;
				}
				if (isLastOne) {
					WorkflowFactory.getWorkflowReference().callBackMainWorkflow(connection, this, finishStep);
				}
				// Runs on this connection, so copies to readers from the command commit together
				// with the finish.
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
			// Runs after the connection has been committed and closed, but still under the lock,
			// through the console's full finish.
			if (canfinish) {
				command.setCommandType(WorkflowCommandType.PREPARE_FINISH);
				WorkflowConsole.getInstance().finish(command);
			}
		}
	}

	public WorkflowTransition beforeTransition(Connection connection, WorkflowCommand command) {
		WorkflowTransition transition = null;
		// Uses the given connection when the steps are not yet cached.
		WorkflowStep current = this.loadWorkflowStep(connection, command.getStepId());
		if (!current.isCurrentStep()) {
			throw new WorkflowException(
					"无法进行流转预处理，只有当前正在办理的步骤才能进行流转，步骤[" + command.getStepId() + "]已经办理结束!");
		}
		current.setDefinition(this.getWorkflowDefinition().findStepDefinition(current.getStepDefId()));
		current.setWorkflowId(command.getWorkflowId());
		transition = new WorkflowTransition(this, current);
		transition.setCommand(command);
		transition.setValidateCode(this.getValidateCode(current.getStepId()));
		transition.setUserdefine(command.isUserdefine());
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
		// Builds one pre-transition per non-last child that passes the control scripts.
		List<WorkflowStepPreTransition> transSteps = new ArrayList<WorkflowStepPreTransition>();
		this.loadStepInfo(connection);
		List<IWorkflowStepDefinition> childrens = this.filterChildrens(connection, transition.getCurrent());
		int joinPointCount = 0;
		int multiPointCount = 0;
		if (transition.getCurrent().getProcessType().isMaster()) {
			for (IWorkflowStepDefinition stepDef : childrens) {
				if (!stepDef.isLastStep()) {
					WorkflowStepPreTransition preTransition = this.calculateStepTransition(stepDef,
							transition.getCurrent(), transition.getCommand());
					preTransition.setWorkflow(this);
					preTransition.setWorkflowStep(transition.getCurrent());
					// One node cannot be both a merge point and a subflow join, since the two
					// rules conflict.
					if (preTransition.isMultiJoinPoint() && preTransition.isSubflowJoinPoint()) {
						throw new WorkflowException("节点[" + stepDef.getStepDesc()
								+ "]即是子流程合并点又是并行流程合并点，流程引擎不支持,这样会出现逻辑冲突");
					}
					joinPointCount += preTransition.isSubflowJoinPoint() ? 1 : 0;
					multiPointCount += preTransition.isMultiJoinPoint() ? 1 : 0;
					transSteps.add(preTransition);
				}
			}

			// When the current definition can split, at most one child may be a subflow join and
			// at most one a merge point.
			if (transition.getCurrentDefinition().canSplit()) {
				if (joinPointCount > 1) {
					throw new WorkflowException("流程引擎不支持多个子节点同时是子流程合并点！因为可能出现逻辑冲突，请联系系统管理员!");
				}
				if (multiPointCount > 1) {
					throw new WorkflowException("流程引擎不支持多个子节点同时是并行流程合并点！因为可能出现逻辑冲突，请联系系统管理员!");
				}
			}
		} else {
			// Helpers and readers get plain pre-transitions without any join calculation.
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

    private List<IWorkflowStepDefinition> filterChildrens(Connection connection, WorkflowStep current) {
        // Evaluates each outgoing link's control script to decide whether that child is offered.
        List<IWorkflowStepDefinition> childrens = current.getDefinition().getChildrens();
        List<IWorkflowStepDefinition> filterChildrens = new ArrayList<>();
        if (childrens != null && childrens.size() > 0) {
            ScriptEngine engine = ScriptEngineBuilder.getInstance().getScriptEngine();
            ActionHelper actionHelper = ActionHelperAuditor.getInstance().getActionHelper();
            IUser user = JDBCUsersCache.getInstance().getUser(actionHelper.getId());
            // The script sees the action helper, the current user, the DAO factory, the
            // connection, the workflow, the business and the step under these names.
            engine.put("actionHelper", actionHelper);
            engine.put("user", user);
            engine.put("daoFactory", DaoFactory.getInstance());
            engine.put("connection", connection);
            engine.put("workflow", this);
            engine.put("business", getBusiness());
            engine.put("step", current);
            for (IWorkflowStepDefinition child : childrens) {
                // Every child must have a link row to the current definition, since the relation
                // is used without a null check.
                StepRelation relation = getWorkflowDefinition().findStepRelation(child.getStepId(),
                        current.getStepDefId());
                String controlScript = relation.getControlScript();
                Boolean notFilter = true;

                if (!StringUtils.isEmpty(controlScript)) {
                    // 「控制脚本」内容可能是经过编码的内容
                    controlScript = controlScript.replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                            .replaceAll("%22", "\"").replaceAll("&#39;", "'");
                    try {
                        Object o = engine.eval(controlScript);
                        if (o != null) {
                            // Boolean.valueOf keeps the child only for the text "true" in any
                            // case. Example: a script result of yes filters the child out, while a
                            // null result or no script keeps it.
                            notFilter = Boolean.valueOf(o.toString());
                        }
                    } catch (Exception e) {
                        throw new PlatformException("执行脚本引擎时发生异常,执行的脚本为->[\r\n" + controlScript + "\r\n],请联系系统管理员!", e);
                    }
                }
                if (notFilter) {
                    filterChildrens.add(child);
                }
            }
            // The bindings are removed after the loop, so a later use of the engine does not see
            // this call's objects.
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
        List<WorkflowStep> steps = null;// 保存下一步概要信息
        boolean hasConnection = connection != null;
        try {
            if (!hasConnection) {
                connection = dao.getConnection();
                connection.setAutoCommit(false);
            }
            // Reads the step from the manager rather than the cache, so its state is current.
            WorkflowStep wstep = WorkflowFactory.getWorkflowManager().loadWorkflowStep(connection, command.getStepId());

            if (!wstep.isCurrentStep()) {
                throw new WorkflowException("只有正在办理的任务才能进行操作!");
            }
            // An empty opinion is replaced by the configured default text.
            if (StringUtils.isEmpty(command.getOpinion())) {
                wstep.setDescription(Configuration.getProperty("platform.workflow.opinonMessage", "办理完毕"));
            } else {
                wstep.setDescription(command.getOpinion());
            }
            // Helpers and readers are just finished; they do not choose next steps.
            if (wstep.getProcessType() == ProcessType.HELPER) { // 协办情况
                wstep.setFeedbackType(FeedbackType.MakeFinish());
                WorkflowFactory.getWorkflowManager().processStep(connection, wstep);
            } else if (wstep.getProcessType() == ProcessType.READER) { // 传阅情况
                wstep.setFeedbackType(FeedbackType.MakeFinish());
                WorkflowFactory.getWorkflowManager().processStep(connection, wstep);
            } else { // 主办情况，多主办时执行转向

                // 流转前置处理
                WorkflowTransition transition = this.beforeTransition(connection, command);

                WorkflowCommand tcommand = buildTransitionCommand(command, transition.getCurrent());
                transition.setCommand(tcommand);

                // 检查命令是否符合规范
                WorkflowConsole.getInstance().checkTransitionCommand(tcommand, WorkflowCommandType.TRANSITION);

                // 保存流转信息
                if (WorkflowFactory.getWorkflowReference().isNeedStartWorkflowReference(connection,
                        transition.getCurrent())) { // 启动子流程
                    startWorkflowRefrence(connection, transition);
                } else {
                    // Default processers are filled from the definition, since no user picks them
                    // in an automatic move.
                    transition = this.fillDefaultProcessers(transition);
                    WorkflowTransPersInfo wtpInfo = autoCalculateProcessers(transition);
                    // Passes the connection on, so saveTransition does not commit; this method
                    // commits once at the end.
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
        boolean hasConnection = connection != null;
        try {
            if (!hasConnection) {
                connection = dao.getConnection();
                connection.setAutoCommit(false);
            }
            loadStepInfo(connection); // 加载流程步骤信息
            WorkflowStep current = findStep(command.getStepId());
            // A definition that limits finishing blocks it while related workflows are still open.
            if (current != null && current.getDefinition().isLimitFinish()) {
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
                // The FORCE_FINISH attribute bypasses the definition's finish permission.
                String strForce = command.getAttribute("FORCE_FINISH");
                if (!"true".equalsIgnoreCase(strForce) && !"ture".equalsIgnoreCase(strForce)
                        && !current.getDefinition().canFinish()) {
                    throw new WorkflowException("当前步骤[" + current.getDefinition().getStepDesc() + "]不允许结束流程");
                }

                // 将主流程放置在结束步骤处
                WorkflowStep finishStep = fillWorkflowStep(lastStepDef, this.getWorkflowInfo().getWorkflowId(),
                        new WorkflowProcesser(command.getProcesser(), ProcessType.SINGLE_MASTER), command.getProcesser());

                finishStep.setFeedbackType(FeedbackType.MakeUnderway());
                finishStep.getFeedbackType().setParent(current);
                finishStep.setState(WorkflowStepState.Underway);
                finishStep.setDescription(command.getOpinion());
                finishStep.setSignature(command.getSignature());
                List<WorkflowStep> joinedSteps = new ArrayList<>();
                // Every underway non-reader step joins the finish step. Readers are left open.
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

                // The finish step is stored first, so the joins below have a target row.
                WorkflowFactory.getWorkflowManager().saveWorkflowStep(connection, finishStep);

                // The finish step is marked MakeUnderway and so is not stored again here; each
                // joined step is stored with its join to the finish step.
                saveTransition(connection, finishStep, joinedSteps);
                finishStep.setFeedbackType(FeedbackType.MakeFinish());
                finishStep.setXgr(command.getProcesser());
                // 结束时间略晚于开始时间
                Date finishTime = DateUtils.delay(finishStep.getBegin(), 12, 1);
                finishStep.setXgsj(finishTime);
                finishStep.setEnd(finishTime);
                WorkflowFactory.getWorkflowManager().processStep(connection, finishStep);

                workflowInfo.setFinisher(command.getProcesser());
                workflowInfo.setFinishDate(finishStep.getXgsj());
                workflowInfo.setWorkflowState(WorkflowState.Finished);
                workflowInfo.setState(WorkflowState.getFinishedCode());
                WorkflowFactory.getWorkflowManager().finishWorkflow(connection, this);
                IWorkflowHandlerAdapter workflowHander = new WorkflowHandlerAdapter();
                workflowHander.finishProcessor(connection, this, current);

                if (!hasConnection) {
                    try {
                        // With an owned connection, the commit happens before the parent callback,
                        // so the parent sees the committed finish.
                        connection.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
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
        // The usual ownership rule applies: a null connection is opened, committed and closed
        // here.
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
                // The current step is stamped with the processer, the time, the opinion and the
                // signature; its end time equals the stamp time.
                current.setXgr(command.getProcesser());
                current.setXgsj(new Date());
                current.setDescription(command.getOpinion());
                current.setSignature(command.getSignature());
                current.setEnd(current.getXgsj());
                saveTransition(connection, current, wtpInfo.getNexts());
                // 将多任务类型的步骤标识为办结
                multiTransitionProcess(connection, current, command, wtpInfo);
                IWorkflowHandlerAdapter workflowHander = new WorkflowHandlerAdapter();
                workflowHander.transitionProcessor(connection, this, command, wtpInfo);
                // Sent after the steps are saved but before commit.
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
        // Returns the next steps, whose IDs may have been replaced by reused existing steps.
        return wtpInfo.getNexts();
    }

    /**
     * 发送短信
     * 
     * @param command
     * @param wtpInfo
     */
    protected void sendShortMessage(WorkflowCommand command, WorkflowTransPersInfo wtpInfo) {
        // Sends only when IS_SEND_SHORTMESSAGE is "1": one short message per next step, addressed
        // to its processer. The command's processer must be in the user cache for the sender name.
        String isSendShortMessage = command.getAttribute("IS_SEND_SHORTMESSAGE");
        String messageContent = command.getAttribute("MESSAGE_CONTENT");
        if ("1".equals(isSendShortMessage)) {
            List<WorkflowStep> workflowSteps = wtpInfo.getNexts();
            if (!BeanUtils.emptyCollection(workflowSteps)) {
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
        // With the SINGLE_PROCESS multi type, one brother moving on closes the other underway
        // brothers and links them to the same next steps.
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
        // When both the transition and the definition allow user definition, every non-last step
        // of the definition is a candidate. Otherwise the current definition's children are used,
        // without control-script filtering.
        if (transition.isUserdefine() && this.getWorkflowDefinition().canUserDefine()) {
            childrens = this.getWorkflowDefinition().getSteps();
        } else {
            childrens = transition.getCurrentDefinition().getChildrens();
        }
        if (transition.getCurrent().getProcessType().isMaster()) {
            for (IWorkflowStepDefinition stepDef : childrens) {
                if (stepDef.isLastStep()) {
                    continue;
                }
                WorkflowStepPreTransition preTransition = new WorkflowStepPreTransition(stepDef);
                // Masters get generateJoinPoint set, so processTransition treats each candidate
                // like a plain move.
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
        boolean hasConnection = connection != null;
        try {
            if (!hasConnection) {
                connection = dao.getConnection();
                connection.setAutoCommit(false);
            }
            // Starts the referenced workflows first, then applies the configured follow-up to the
            // current step.
            WorkflowFactory.getWorkflowReference().startReferenceWorkflow(connection, this, transition);
            WorkflowStep currentStep = transition.getCurrent();
            WorkflowReferenceDefinition references = transition.getCurrentDefinition()
                    .getWorkflowReferenceDefinition();
            if (WorkflowReferenceStatus.NONE_DONE != references.getStartStatus()) {
                if (WorkflowReferenceStatus.WAIT == references.getStartStatus()) {
                    currentStep.setFeedbackType(FeedbackType.MakeWait());
                    WorkflowFactory.getWorkflowManager().processStep(connection, currentStep);
                } else if (WorkflowReferenceStatus.TRANSITION == references.getStartStatus()) {
                    // Inner calls receive the connection, so they do not commit on their own.
                    autoTransition(connection, transition.getCommand());
                } else if (WorkflowReferenceStatus.FINISH == references.getStartStatus()) {
                    // FINISH at a definition that cannot finish does nothing, unlike
                    // startSonWorkflowsByFlag, which throws in that case.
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
            // The new date may equal the current deadline but not come before it. The manager is
            // updated first, then the in-memory value.
            if (date.getTime() < workflowInfo.getTimeLimit().getTime()) {
                throw new WorkflowException("延期期限[" + DateUtils.stringFormat(date, "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS")
                        + "]小于当前任务期限["
                        + DateUtils.stringFormat(workflowInfo.getTimeLimit(), "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS")
                        + "],无法进行任务延期操作!");
            }
            WorkflowFactory.getWorkflowManager().delayWorkflow(connection, workflowInfo.getWorkflowId(), date);
            workflowInfo.setTimeLimit(date);
        } else {
            throw new WorkflowException("延期期限为null,无法进行任务延期操作!");
        }
    }

	@Override
	public void delay(Connection connection, String stepId,Date date) {
		// The step must exist, be underway and be a master, and the new date may not come before
		// its deadline.
		if(date == null){
			throw new WorkflowException("延期期限为null,无法进行任务延期操作!");
		}
		this.loadStepInfo(connection);
		WorkflowStep step = this.findStep(stepId);
		if(step == null){
			throw new WorkflowException("不存在编号是["+stepId+"]的流程步骤信息!");
		}
		if(!step.isCurrentStep()){
			throw new WorkflowException("步骤["+stepId+"]不是当前步骤，无法进行延期操作!");
		}
		if(!step.getProcessType().isMaster()){
			throw new WorkflowException("步骤["+stepId+"]不是主办步骤，无法进行延期操作!");
		}
		if(date.getTime() < step.getTimeLimit().getTime()){
			throw new WorkflowException("延期期限["+DateUtils.stringFormat(date, "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS")+"]小于当前任务期限["+DateUtils.stringFormat(step.getTimeLimit(), "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS")+"],无法进行任务延期操作!");
		}
		IWorkflowManager workflowManager = WorkflowFactory.getWorkflowManager();
		workflowManager.delayWorkflowStep(connection, workflowInfo.getWorkflowId(),
				stepId,date);
		step.setTimeLimit(date);
	}

	@Override
	public WorkflowTransition beforeCountersign(Connection connection,WorkflowCommand command) {
		throw new WorkflowException("AbstractWorkflow不具备会签功能!");
	}

	@Override
	public List<WorkflowStep> countersign(Connection connection,WorkflowTransition transition) {
		throw new WorkflowException("AbstractWorkflow不具备会签功能!");
	}

	@Override
	public WorkflowTransition beforeEndorse(Connection connection,
			WorkflowCommand command) {
		throw new WorkflowException("AbstractWorkflow不具备加签功能!");
	}

	@Override
	public List<WorkflowStep> endorse(Connection connection,
			WorkflowTransition transition) {
		throw new WorkflowException("AbstractWorkflow不具备加签功能!");
	}
	
	@Override
	public IBusiness buildBusiness(DynaBean bean) {
		return new WorkflowBusiness();
	}

	@Override
	public IBusiness buildBusiness(Map<String, Object> businessMap) {
		return new WorkflowBusiness();
	}

	@Override
	public void startAndSend(Connection connection, String starter,
			String stepDefId, String... processors) {
		List<WorkflowProcesser> list = new ArrayList<WorkflowProcesser>();
		// Each non-empty ID becomes a multi-master processer; blank entries are skipped.
		if(processors != null && processors.length > 0){
			for(String processor : processors){
				if(!StringUtils.isEmpty(processor)){
					WorkflowProcesser workflowProcesser = new WorkflowProcesser();
					workflowProcesser.setUserId(processor);
					workflowProcesser.setType(ProcessType.MULTI_MASTER);
					list.add(workflowProcesser);
				}
			}
		}
		startAndSend(connection, starter, stepDefId, list);
	}

	@Override
	public void startAndSend(Connection connection, String starter,
			String stepDefId, List<WorkflowProcesser> processors) {
		// Starts without sending, so the first step stays underway; loadStepInfo provides
		// firstStep for the move below.
		this.start(connection, starter);
		this.loadStepInfo(connection);
		if(!StringUtils.isEmpty(stepDefId)){
			this.sendToNextStep(connection, this.firstStep, stepDefId, processors);
		}
	}

	public void sendToNextStep(Connection connection,
			WorkflowStep current, String stepDefId, List<WorkflowProcesser> processors) {
		try {
			List<WorkflowStep> nextSteps = new ArrayList<WorkflowStep>();
			if (StringUtils.isEmpty(stepDefId)) {
				throw new WorkflowException("请选择具体步骤!");
			}
			if (current == null || !current.isCurrentStep()) {
				throw new WorkflowException("流转失败,无法获取启动步骤!");
			}
			final String currentId = current.getStepId();
			IWorkflowStepDefinition stepDef = getWorkflowDefinition().findStepDefinition(stepDefId);
			if(processors == null || processors.size() == 0){
				// With no processers given, the defaults are looked up with the shared
				// ActionHelper ID as starter.
				processors = this.findDefaultProcessers(stepDef, ActionHelper.getShareId(), current);
			}
			
			if (processors == null || processors.size() == 0) {
				throw new WorkflowException("没有为步骤[" + stepDefId + "]设置处理人!");
			}
			
			WorkflowStep step = null;
			for(WorkflowProcesser processer : processors){
				// The new steps are created by the instance's starter.
				step = this.fillWorkflowStep(stepDef, getWorkflowInfo().getWorkflowId(), processer, getWorkflowInfo().getStarter());
				step.setFeedbackType(FeedbackType.MakeUnderway());
				// A processer who already holds an underway master step at that definition, other
				// than the current step, gets no new step.
				if(isExistStep(connection,step,currentId)){
					continue;
				}
				nextSteps.add(step);
			}
			this.loadStepInfo(connection);
			// The current step is closed in the shared user's name before being stored with its
			// next steps.
			current.setXgr(ActionHelper.getShareName());
			current.setXgsj(new Date());
			current.setEnd(new Date());
			current.setState(WorkflowStepState.Finished);
			IWorkflowManager flowManager = WorkflowFactory.getWorkflowManager();
			flowManager.saveTransition(connection, current, nextSteps);
			flowManager.updateWorkflowStatus(connection, this.getWorkflowInfo().getWorkflowId(),stepDef.getStatusCode(),this.getWorkflowInfo().getStarter());
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure becomes a RuntimeException that carries only the message text.
			throw new RuntimeException(e.getMessage());
		}
	}
	
	protected boolean isExistStep(Connection connection ,WorkflowStep step,final String currentId){
		WorkflowStep stepTemp = WorkflowFactory.getWorkflowManager().loadUnderwayStep(connection, step.getWorkflowId(), step.getStepDefId(),step.getProcesser());
		// Same reuse condition as in saveTransition, but excluding the current step itself.
		return stepTemp != null
		&& stepTemp.isCurrentStep()
		&& stepTemp.getState() == WorkflowStepState.Underway
		&& stepTemp.getProcessType().isMaster()
		&& step.getProcessType().isMaster()
		&& !stepTemp.getStepId().equals(currentId);
	}

	
	@Override
	public List<WorkflowStep> jointProcess(Connection connection, WorkflowTransition transition){
		throw new WorkflowException("AbstractWorkflow不具备会办功能!");
	}

	@Override
	public WorkflowTransition beforeJointProcess(Connection connection,
			WorkflowCommand command) {
		throw new WorkflowException("AbstractWorkflow不具备会办功能!");
	}
	
	@Override
	public WorkflowTransition beforeJointProcessTransition(
			Connection connection, WorkflowCommand command) {
		throw new WorkflowException("AbstractWorkflow不具备会办功能!");
	}
	
	@Override
	public List<WorkflowStep> jointProcessTransition(Connection connection,
			WorkflowTransition transition) {
		throw new WorkflowException("AbstractWorkflow不具备会办功能!");
	}
	
	@Override
	public WorkflowTransition beforeTurnDealTransition(Connection connection,
			WorkflowCommand command) {
		WorkflowTransition transition = null;
		// Loads the step with no connection; the given connection is used only for the
		// calculation.
		WorkflowStep current = this.loadWorkflowStep(null, command.getStepId());
		if (!current.isCurrentStep()) {
			throw new WorkflowException("无法进行转办预处理，只有当前正在办理的步骤才能进行流转，步骤["
					+ command.getStepId() + "]已经办理结束!");
		}
		current.setDefinition(this.getWorkflowDefinition().findStepDefinition(
				current.getStepDefId()));
		current.setWorkflowId(command.getWorkflowId());
		transition = new WorkflowTransition(this, current);
		transition.setCommand(command);
		transition.setValidateCode(this.getValidateCode(current.getStepId()));
		transition.setUserdefine(command.isUserdefine());
		transition = this.calculateTurnDealTransition(connection, transition);
		return transition;
	}
	
	protected WorkflowTransition calculateTurnDealTransition(Connection connection, WorkflowTransition transition){
		List<WorkflowStepPreTransition> transSteps = new ArrayList<WorkflowStepPreTransition>();
		this.loadStepInfo(connection);
		WorkflowStepPreTransition preTransition = null;
		IWorkflowStepDefinition stepDef = transition.getCurrent().getDefinition();
		// Offers only the current step's own definition, so the work is handed to another
		// processer at the same node.
		if(!stepDef.isLastStep()){
			preTransition = new WorkflowStepPreTransition(stepDef);
			preTransition.setGenerateJoinPoint(true);
			preTransition.setWorkflow(this);
			preTransition.setWorkflowStep(transition.getCurrent());
			transSteps.add(preTransition);
		}
		transition.setChildrens(transSteps);
		return transition;
	}

	@Override
	public void setParameter(Connection connection, String name, String value) {
		// Uses the given connection both to reload and to write.
		this.loadParameters(connection);
		Map<String,WorkflowParameterDefinition> definitions = this.getWorkflowDefinition().getParameters();
		WorkflowParameterDefinition def = definitions.get(name);
		if(def != null){
			WorkflowParameter parameter = this.parameters.get(name);
			if(parameter == null){
				parameter = new WorkflowParameter();
				parameter.setName(name);
				parameter.setParameterDefinition(def);
			}
			parameter.setValue(value);
			this.setParameter(name, parameter);
			this.updateParameters(connection);
		}else{
			throw new PlatformException("流程["+this.getWorkflowDefinition().getFlowDesc()+"]尚未配置变量["+name+"]");
		}
	}
	
	public void updateParameters(Connection connection){
		// Same as updateParameters but on the given connection.
		if(this.parameterLoaded && this.parameterUpdated){
			WorkflowFactory.getWorkflowManager().updateWorkflowParameters(connection, this.parameters, this.getWorkflowInfo().getWorkflowId());
			this.parameterUpdated = false;
		}
	}

	@Override
	public WorkflowTransition beforeUserDefinedTransition(Connection connection,
			WorkflowCommand command) {
		WorkflowTransition transition = null;
		WorkflowStep current = this.loadWorkflowStep(null, command.getStepId());
		if (!current.isCurrentStep()) {
			throw new WorkflowException("无法进行流转预处理，只有当前正在办理的步骤才能进行流转，步骤["
					+ command.getStepId() + "]已经办理结束!");
		}
		current.setDefinition(this.getWorkflowDefinition().findStepDefinition(
				current.getStepDefId()));
		current.setWorkflowId(command.getWorkflowId());
		transition = new WorkflowTransition(this, current);
		transition.setCommand(command);
		transition.setValidateCode(this.getValidateCode(current.getStepId()));
		transition.setUserdefine(command.isUserdefine());
		transition = this.calculateBeforeUserDefined(connection, transition);
		return transition;
	}
	
	protected WorkflowTransition calculateBeforeUserDefined(Connection connection, WorkflowTransition transition){
		List<WorkflowStepPreTransition> transSteps = new ArrayList<WorkflowStepPreTransition>();
		WorkflowCommand command = transition.getCommand();
		this.loadStepInfo(connection);
		WorkflowStepPreTransition preTransition = null;
		// Without a childId attribute, the first child that is neither a last step nor the current
		// definition is chosen. When there are no children, or the only child is a last step, all
		// definition steps are searched. Example: a single End child leads to the first other step
		// of the definition.
		if(StringUtils.isEmpty(command.getAttribute("childId"))){
			List<IWorkflowStepDefinition> childrens = transition.getCurrentDefinition().getChildrens();
			if(childrens == null || childrens.size() == 0){
				childrens = this.getWorkflowDefinition().getSteps();
			}else if(childrens.size() == 1 && childrens.get(0).isLastStep()){
				childrens = this.getWorkflowDefinition().getSteps();
			}
			// 只取第一个既不是结束步骤也不是当前步骤的定义
			for(IWorkflowStepDefinition stepDef : childrens){
				if(stepDef.isLastStep() || stepDef.getStepId().equals(transition.getCurrentDefinition().getStepId())) continue;
				preTransition = new WorkflowStepPreTransition(stepDef);
				if(transition.getCurrent().getProcessType().isMaster()){
					preTransition.setGenerateJoinPoint(true);
				}
				preTransition.setWorkflow(this);
				preTransition.setWorkflowStep(transition.getCurrent());
				transSteps.add(preTransition);
				break;
			}
		}else{
			String stepId = command.getAttribute("childId");
			IWorkflowStepDefinition stepDef = this.getWorkflowDefinition().findStepDefinition(stepId);
			// An explicit childId may not be a last step or the current definition.
			if(stepDef.isLastStep()) throw new WorkflowException("不能流转到结束结点!");
			if(stepId.equals(transition.getCurrentDefinition().getStepId())) throw new WorkflowException("不能流转到当前结点!");
			preTransition = new WorkflowStepPreTransition(stepDef);
			if(transition.getCurrent().getProcessType().isMaster()){
				preTransition.setGenerateJoinPoint(true);
			}
			preTransition.setWorkflow(this);
			preTransition.setWorkflowStep(transition.getCurrent());
			transSteps.add(preTransition);
		}
		transition.setChildrens(transSteps);
		return transition;
	}
	
	@Override
	public WorkflowStep findWorkflowStep(String stepId) {
		// Linear scan of the cached list; unlike findStep, it does not require a prior load.
		if(this.steps == null) return null;
		for(WorkflowStep step : this.steps){
			if(step.getStepId().equals(stepId)) return step;
		}
		return null;
	}
	
	@Override
	public void checkWorkflowAttachments() {
		this.loadAttachments(null);
		List<WorkflowAttachment> attachments = this.getAttachments();
		if(!BeanUtils.emptyCollection(attachments)){
			boolean isMustUpload = false;
			// An attachment with a definition ID takes the must-upload rule from that definition,
			// and counts as not required when the definition is missing. Others use their own
			// flag.
			for(WorkflowAttachment attachment : attachments){
				isMustUpload = false;
				if(StringUtils.isEmpty(attachment.getAttachmentDefineId())){
					isMustUpload = attachment.isMustUpload();
				}else{
					WorkflowAttachmentDefinition attachmentDefinition = this.getWorkflowDefinition().getWorkflowAttachmentById(attachment.getAttachmentDefineId());
					if(attachmentDefinition != null){
						isMustUpload = attachmentDefinition.isMustUpload();
					}
				}
				// The first required attachment whose flag is "U" stops the check and throws.
				if(isMustUpload && "U".equals(attachment.getAtatchmentFlag())){
					throw new WorkflowException("该流程尚未上传附件["+attachment.getAttachmentName()+"]，不能结束流程！");
				}
			}
		}
	}

	@Override
	public void checkWorkflowStepAttachments(WorkflowStep step) {
		if(step == null) return;
		// Reader steps are exempt from the step attachment check.
		if(step.getProcessType() == ProcessType.READER) return;
		List<WorkflowStepAttachmentDefinition> defList = step.getDefinition().getWorkflowStepAttachments();
		if(defList != null && defList.size() > 0){
			this.loadAttachments(null);
			StringBuffer message = new StringBuffer();
			boolean has = false;
			boolean first = true;
			for(WorkflowStepAttachmentDefinition def : defList){
				if(def.isMustUpload()){
					has = false;
					for(WorkflowAttachment attachment : this.attachments){
						// A required definition is met by an attachment of that definition whose
						// flag is not "U" and which was uploaded by this step's processer. When
						// the definition is not all-parallel-user, any attachment at the same step
						// definition also counts.
						if(def.getWorkflowAttachmentDefId().equals(attachment.getAttachmentDefineId()) && !"U".equals(attachment.getAtatchmentFlag())){
							if(step.getProcesser().equals(attachment.getUploadUserId())){
								has = true;
							}else if(!def.isAllParallelUserProcess() && attachment.getStepDefId().equals(step.getStepDefId())){
								has = true;
							}
						}
					}
					// Missing names are joined with a full-width comma into one message.
					if(!has){
						if(!first){
							message.append("，");
						}
						first = false;
						message.append(this.getWorkflowDefinition().getWorkflowAttachmentById(def.getWorkflowAttachmentDefId()).getAttachmentName());
					}
				}
			}
			if(!StringUtils.isEmpty(message.toString())){
				// The message is wrapped in a span with a CSS class for display.
				message.insert(0, "<span class='stepAttachmentsError'>当前步骤尚未上传附件[").append("]，不能流转！</span>");
				throw new WorkflowException(message.toString());
			}
		}
	}

	@Override
	public WorkflowTransition beforeTransitionForAllStep(Connection connection,
			WorkflowCommand command) {
		WorkflowTransition transition = null;
		WorkflowStep current = this.loadWorkflowStep(connection, command.getStepId());
		if (!current.isCurrentStep()) {
			throw new WorkflowException(StringUtils.joint("无法进行流转预处理，只有当前正在办理的步骤才能进行流转，步骤[",command.getStepId(),"]已经办理结束!"));
		}
		current.setDefinition(this.getWorkflowDefinition().findStepDefinition(
				current.getStepDefId()));
		current.setWorkflowId(command.getWorkflowId());
		transition = new WorkflowTransition(this, current);
		transition.setCommand(command);
		transition.setValidateCode(this.getValidateCode(current.getStepId()));
		transition.setUserdefine(command.isUserdefine());
		transition = this.calculateTransitionInfoForAllStep(connection, transition);
		return transition;
	}

	protected WorkflowTransition calculateTransitionInfoForAllStep(Connection connection, WorkflowTransition transition){
		List<WorkflowStepPreTransition> transSteps = new ArrayList<WorkflowStepPreTransition>();
		this.loadStepInfo(connection);
		WorkflowStepPreTransition preTransition = null;
		// Offers every non-last step of the definition, regardless of the links from the current
		// step.
		List<IWorkflowStepDefinition> childrens = transition.getWorkflowDefiniton().getSteps();
		if(transition.getCurrent().getProcessType().isMaster()){
			for(IWorkflowStepDefinition stepDef : childrens){
				if(stepDef.isLastStep()) continue;
				preTransition = new WorkflowStepPreTransition(stepDef);
				// Masters get generateJoinPoint set, as in the user-defined calculation.
				preTransition.setGenerateJoinPoint(true);
				preTransition.setWorkflow(this);
				preTransition.setWorkflowStep(transition.getCurrent());
				transSteps.add(preTransition);
			}
		}else{
			for(IWorkflowStepDefinition stepDef : childrens){
				if(stepDef.isLastStep()) continue;
				preTransition = new WorkflowStepPreTransition(stepDef);
				preTransition.setWorkflow(this);
				preTransition.setWorkflowStep(transition.getCurrent());
				transSteps.add(preTransition);
			}
		}
		transition.setChildrens(transSteps);
		return transition;
	}
}
