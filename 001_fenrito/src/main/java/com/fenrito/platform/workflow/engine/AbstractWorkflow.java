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

public abstract class AbstractWorkflow extends WorkflowListenerAdapter implements IWorkflow {
	protected static final long serialVersionUID = -355955849036802227L;

	/**
	 * The factory's data source must be configured before any workflow is constructed.
	 */
	protected final JdbcDAO dao = new JdbcDAO(WorkflowFactory.getDataSource());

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

	protected Map<String, WorkflowStep> mapSteps = new HashMap<String, WorkflowStep>();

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

	protected WorkflowBusinessDispatch dispatch = new WorkflowBusinessDispatch();

	/**
	 * 获取工作流实例的业务对象。
	 */
	@Override
	public IBusiness getBusiness() {
		// Loaded lazily on first access with a null connection, then cached.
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
		this.business = businessIn;

		if (this.workflowInfo == null) {
			this.workflowInfo = new WorkflowInfo();
		}

		// 设置或者生成业务信息ID
		if (StringUtils.isBlank(this.business.getBusinessId())) {
			this.business.setBusinessId(WorkflowFactory.getWorkflowIDGenerator().generateBusinessId());
		}
		// 设置业务信息ID和流程类型
		this.workflowInfo.setBusinessId(this.business.getBusinessId());
		// The definition must be set before init, since the flow type and time limit are read from
		// it.
		this.workflowInfo.setFlowType(this.getWorkflowDefinition().getFlowType());
		// 设置工作流开始时间
		if (this.workflowInfo.getStartDate() == null) {
			this.workflowInfo.setStartDate(new Date());
		}

		// 设置工作流ID，如果没有设置，则依次从业务对象中获取，
		// 如果业务对象中没有，则由系统自动生成一个
		if (StringUtils.isBlank(this.workflowInfo.getWorkflowId())) {
			if (StringUtils.isBlank(this.business.getWorkflowId())) {
				this.workflowInfo.setWorkflowId(WorkflowFactory.getWorkflowIDGenerator().generateWorkflowId());
				this.business.setWorkflowId(this.workflowInfo.getWorkflowId());
			} else {
				this.workflowInfo.setWorkflowId(this.business.getWorkflowId());
			}
		} else {
			// A workflow ID already on workflowInfo is copied to the business only when the
			// business has none; a business ID there as well is rejected.
			if (!StringUtils.isBlank(this.business.getWorkflowId())) {
				throw new WorkflowException("您分别为流程对象和业务对象指定了不同的流程实例ID[" + this.workflowInfo.getWorkflowId() + "]和["
						+ this.business.getWorkflowId() + "],将造成数据异常...");
			}
			this.business.setWorkflowId(this.workflowInfo.getWorkflowId());
		}

		if (this.workflowInfo.getWorkflowState() == null) {
			this.workflowInfo.setWorkflowState(WorkflowState.Underway);
		}

		if (this.workflowInfo.getState() == null) {
			this.workflowInfo.setState("10");
		}

		// 设置限办时间
		if (this.workflowInfo.getTimeLimit() == null) {
			// The limit is counted from now, not from the start date, so a start date set earlier
			// does not move it.
			this.workflowInfo.setTimeLimit(DateUtils.calcuteTaskDue(new Date(), this.workflowDefinition.getTimeLimit(),
					this.workflowDefinition.getTimeType().toString()));
		}

		// 计算工作日
		this.workflowInfo.setWorkDay(DateUtils.getWorkdayCount(this.workflowInfo.getStartDate(), this.workflowInfo.getTimeLimit()));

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

	@Override
	public void startAndSend(Connection connection, String starter, String processer) {
		List<WorkflowProcesser> processers = new ArrayList<WorkflowProcesser>();
		WorkflowProcesser proc = new WorkflowProcesser(processer);
		// A lone processer is always sent as the single master of the next step.
		proc.setType(ProcessType.SINGLE_MASTER);
		processers.add(proc);
		this.startAndSend(connection, starter, processers);
	}

	@Override
	public void startAndSend(Connection connection, String starter, List<WorkflowProcesser> processers) {
		// This overload always sends the following steps.
		this.startAndSend(connection, starter, processers, true);
	}

	public String getValidateCode(String stepId) {
		StringBuilder buffer = new StringBuilder(1024);
		this.loadStepInfo(null);

		// 查找目标对象
		WorkflowStep target = this.findStep(stepId);
		IWorkflowStepDefinition targetDef = target.getDefinition();

		List<IWorkflowStepDefinition> childrens = targetDef.getChildrens();
		// Collects the parents of the target's children, which are the target's own definition and
		// any definition joining into the same child.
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
				// Entries look like "stepId_state#" and follow the order of the step list, so the
				// same steps in another order give a different code.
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
		IUser user = JDBCUsersCache.getInstance().getUser(starter);
		if (user != null) {
			this.workflowInfo.setDepartment(user.getDepartment());
		}
		if (!this.inited) {
			throw new WorkflowException("流程启动异常：流程尚未初始化,请先调用init方法设置必须的参数！");
		}
		WorkflowCheckResult checkResult = this.checkStartInfoValid();
		if (!checkResult.isValid()) {
			throw new WorkflowException("流程启动异常：流程启动前检查未通过!\n" + checkResult.getDescription());
		}
		boolean hasConnection = false;
		try {
			// A null or closed connection makes this method open its own with auto-commit off, and
			// it then owns the transaction.
			hasConnection = connection != null && !connection.isClosed();
			if (!hasConnection) {
				connection = new JdbcDAO(WorkflowFactory.getDataSource()).getConnection();
				connection.setAutoCommit(false);
			}

			// 启动流程之前，检查该人员是否可以启动该种类型的流程
			if (!WorkflowFactory.getWorkflowManager().canStart(connection, starter, this.workflowInfo.getFlowType())) {
				throw new WorkflowException("用户[" + starter + "]没有启动流程[" + this.workflowDefinition.getFlowDesc() + "]的权限...");
			}

			WorkflowStartInfo startInfo = this.buildStartInfo(starter, processers, send);

			IWorkflowManager flowManager = WorkflowFactory.getWorkflowManager();

			if ("true".equals(Configuration.getProperty("platform.workflow.persistenceBusiness", "true").toLowerCase())) {
			}

			// 添加流程
			int inserted = flowManager.saveWorkflow(connection, this);
			// Exactly one saved instance row is required; any other count aborts the start and, on
			// an owned connection, rolls back.
			if (inserted != 1) {
				throw new WorkflowException("流程实例信息没有保存成功，流程启动失败");
			}

			// 添加流程第一步
			WorkflowStep firstStep = startInfo.getFirstStep();
			flowManager.saveWorkflowStep(connection, firstStep);
			// 流程环节更新到流程State中
			flowManager.updateWorkflowStatus(connection, this.getWorkflowInfo().getWorkflowId(),
					this.workflowDefinition.findStepDefinition(firstStep.getStepDefId()).getStatusCode(), starter);

			// 业务流程ID回写
			this.writeBussinessId(connection);
			// 调用业务投影回调方法
			IWorkflowHandlerAdapter workflowHandler = new WorkflowHandlerAdapter();
			workflowHandler.startWorkflow(connection, this, firstStep);

			// 如果在发送的情况下。
			if (send) {
				// With send true an empty list means the definition has no second step or no
				// processer was found. With send false the next steps are never built and this
				// branch is skipped.
				if (startInfo.getNextSteps().size() <= 0) {
					throw new WorkflowException("流程启动时发生异常，无法为流程计算下一步骤和下一步骤的处理人，原因可能是：\n" + "没有为流程配置处理人员\n" + "没有为流程定义下一步处理步骤\n"
							+ "为流程指定的下一步处理人员均不在岗!");
				}
				List<WorkflowStep> nextSteps = startInfo.getNextSteps();
				// 第一步完成
				firstStep.setXgr(starter);
				firstStep.setXgsj(new Date());
				firstStep.setEnd(new Date());
				// The state is set before saveTransition so the first step is stored as finished
				// along with its successors.
				firstStep.setState(WorkflowStepState.Finished);
				// 1、更新第一步信息。2、保存流程下一步处理人员，确保流转正确。
				flowManager.saveTransition(connection, firstStep, nextSteps);
				// 流程环节更新到流程State中
				flowManager.updateWorkflowStatus(connection, this.getWorkflowInfo().getWorkflowId(),
						this.workflowDefinition.findStepDefinition(nextSteps.get(0).getStepDefId()).getStatusCode(), starter);

				// 调用流转代理
				/** 构建流转命令 */
				WorkflowCommand command = new WorkflowCommand();
				command.setCommandType(WorkflowCommandType.TRANSITION);
				command.setWorkflowId(this.workflowInfo.getWorkflowId());
				command.setWorkflowDefineId(this.workflowInfo.getFlowType());
				command.setStepId(firstStep.getStepId());
				command.setStepDefineId(firstStep.getStepDefId());
				command.setProcesser(firstStep.getProcesser());
				command.setProcessType(firstStep.getProcessType());
				List<WorkflowTransitionInfo> trans = new ArrayList<WorkflowTransitionInfo>();
				// Each next step becomes its own transition entry with a single processer, so two
				// steps of one definition give two entries.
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
				workflowHander.transitionProcessor(connection, this, command, wtpInfo);
			}

			// 提交事务
			if (!hasConnection) {
				connection.commit();
			}
		} catch (Exception e) {
			// 回滚事务,将异常清空状态重新抛出异常
			if (!hasConnection) {
				JdbcDAO.rollback(connection);
			}
			throw new WorkflowException("流程启动时发生异常：" + e.getMessage(), e);
		} finally {
			if (!hasConnection) {
				CloseUtils.closeConnections(connection);
			}
		}
	}

	protected WorkflowCheckResult checkStartInfoValid() {
		// Every check is evaluated, even after one fails, so the description can report all four
		// results.
		boolean valid0 = this.workflowDefinition != null && this.workflowDefinition.checkValid().isValid();
		boolean valid1 = this.workflowInfo != null && this.business != null;
		boolean valid2 = (!StringUtils.isBlank(this.workflowInfo.getWorkflowId())) && (!StringUtils.isBlank(this.workflowInfo.getBusinessId()))
				&& (!StringUtils.isBlank(this.business.getWorkflowId())) && (!StringUtils.isBlank(this.business.getBusinessId()))
				&& this.workflowInfo.getWorkflowId().equals(this.business.getWorkflowId())
				&& this.workflowInfo.getBusinessId().equals(this.business.getBusinessId());
		// A blank business unit name alone is enough to block the start.
		boolean valid3 = (!StringUtils.isBlank(this.business.getDwmc()));
		WorkflowCheckResult result = new WorkflowCheckResult();
		result.setValid(valid0 && valid1 && valid2 && valid3);
		StringBuilder buffer = new StringBuilder(300);
		buffer.append("执行流程实例启动前检查，整体检查结果为[true:通过,false:未通过]：").append(result.isValid()).append(",详细检查情况如下：").append('\n');
		buffer.append("\t检查工作流程定义和流程定义自检：").append(valid0).append('\n');
		buffer.append("\t检查工作流程workflowInfo和business：").append(valid1).append('\n');
		buffer.append("\t检查工作流程workflowId和businessId是否设置并且是否正确：").append(valid2).append('\n');
		buffer.append("\t检查工作流程business对象的[单位名称]是否被设置：").append(valid3).append('\n');
		result.setDescription(buffer.toString());
		return result;
	}

	protected WorkflowStartInfo buildStartInfo(String starter, List<WorkflowProcesser> processers, boolean send) {
		WorkflowStartInfo startInfo = new WorkflowStartInfo();
		WorkflowStep firstStep = this.buildFirstStep(starter);
		startInfo.setFirstStep(firstStep);
		// Next steps are only computed when sending, so without send the start info carries no
		// next steps.
		if (send) {
			List<WorkflowStep> nextSteps = this.buildSecondSteps(starter, processers, firstStep);
			startInfo.setNextSteps(nextSteps);
		}
		return startInfo;
	}

	protected List<WorkflowStep> buildSecondSteps(String starter, List<WorkflowProcesser> processers, WorkflowStep firstStep) {
		return this.buildSecondStepsMulti(starter, processers, firstStep);
	}

	protected List<WorkflowStep> buildSecondStepsMulti(String starter, List<WorkflowProcesser> processers, WorkflowStep firstStep) {
		List<WorkflowStep> nextSteps = new ArrayList<WorkflowStep>();
		IWorkflowStepDefinition tfirstStep = this.getWorkflowDefinition().getFirstStep();
		List<IWorkflowStepDefinition> secondSteps = this.getWorkflowDefinition().getFirstStep().getChildrens();
		// No second step definition gives an empty list, which startAndSend rejects when sending.
		if (secondSteps == null || secondSteps.size() < 1) {
			return nextSteps;
		} else {
			for (IWorkflowStepDefinition secondStep : secondSteps) {
				// The given processers are applied unchanged to every second step definition.
				if (processers != null && processers.size() > 0) {// 如果的流程第二步骤的处理人员直接由流程设定好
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

	protected List<WorkflowProcesser> findDefaultProcessers(IWorkflowStepDefinition secondStep, String starter, WorkflowStep current) {
		// Default processers can only be resolved from the step's processer definition, so its
		// absence is an error instead of an empty list.
		if (secondStep.getProcDefinition() == null) {
			throw new WorkflowException("没有为步骤指定处理人信息");
		} else {
			return this.findProcessers(secondStep, starter, current);
		}
	}

}
