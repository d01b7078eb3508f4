/*
 * Models one running "free flow" workflow instance: its row data, its business record, and its
 * tree of steps, each step handled by one user. The instance is started, then driven by
 * transition, finish and copyReader. Each of these opens its own transaction when the caller
 * passes no usable connection. Otherwise it works inside the caller's transaction. Steps and the
 * parent/child relations between them are loaded once into memory by loadStepInfo and reused by
 * later calls on the same object. Role-based definitions on the flow definition decide which
 * configured SQL runs and which messages go out when work passes from one processor to the next.
 */
package com.fenrito.platform.freeflow.engine;

import com.fenrito.platform.freeflow.FreeflowConstants;
import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.freeflow.cache.FreeflowCache;
import com.fenrito.platform.freeflow.domain.FreeflowActionDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowAttachmentDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowProcessorDefinition;
import com.fenrito.platform.freeflow.listener.FreeflowEvent;
import com.fenrito.platform.freeflow.listener.FreeflowListenerAdapter;
import com.fenrito.platform.freeflow.manager.IFreeflowManager;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CheckResult;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.IConvertable;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.event.listener.ListenHelper;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.helper.UniqueIDGenerator;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.IWorkflowAction;
import com.fenrito.platform.workflow.definition.IWorkflowManager;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowAttachment;
import com.fenrito.platform.workflow.definition.WorkflowBusiness;
import com.fenrito.platform.workflow.definition.WorkflowMessage;
import com.fenrito.platform.workflow.definition.WorkflowMessageType;
import com.fenrito.platform.workflow.definition.WorkflowParameter;
import com.fenrito.platform.workflow.definition.WorkflowState;
import com.fenrito.platform.workflow.definition.WorkflowStepState;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.event.WorkflowMessageSender;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;
import com.fenrito.platform.workflow.jdbc.StepRelation;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.LazyDynaMap;

/**
 * 类名称：Freeflow<br>
 * 类描述：自由流实例，负责流程的启动、流转、办结和抄送<br>
 */
public class Freeflow extends FreeflowListenerAdapter implements IFreeflow,
		IConvertable<Freeflow> {

	/** 自由流实例ID */
	private String freeflowId;
	/** 自由流定义ID */
	private String freeflowDefId;
	/** 业务系统ID */
	private String businessId;
	/** 流程启动人 */
	private String starter;
	/** 启动日期 */
	private Date startDate;
	/** 办结人 */
	private String finisher;
	/** 办结日期 */
	private Date finishDate;
	/** 任务期限 */
	private Date timeLimit;
	/** 工作日 */
	private Integer workDay;
	/** 状态 */
	private String state;
	/** 流程状态 */
	private WorkflowState freeflowState;
	/** 单位ID */
	private String orgId;
	/** 部门ID */
	private String department;

	/***************** 其它的非数据库表字段 ************************/

	/** 自由流定义 */
	private FreeflowDefinition freeflowDef;

	/** 业务对象 */
	private IBusiness business;
	/** 步骤列表，多步骤并行处理情况下包含多个同级步骤 */
	private List<IFreeflowStep> steps;

	/** 起始步骤 */
	private IFreeflowStep firstStep;
	/** 当前用户上传的附件数据 */
	private List<WorkflowAttachment> attachments;
	/** 业务库中用户执行过的动作 */
	private List<IWorkflowAction> actions;
	/** 工作流参数集合 */
	private List<WorkflowParameter> parameters;

	/**
	 * 步骤关系集合
	 */
	protected List<StepRelation> stepRelations = new ArrayList<StepRelation>();

	/** step相关信息是否已经被加载过，默认为false，加载步骤信息时先判断该值是否为true，如果为true则不执行查询返回已有数据 */
	private boolean stepInfoLoaded = false;

	/**
	 * 获取自由流实例ID
	 * 
	 * @return 当返回结果为空时表明该自由流没有启动
	 */
	@Override
	public String getFreeflowId() {
		// Filled from the BH column by fromDynaBean, or by init from the business object's
		// workflow ID, so the two always match after init.
		return freeflowId;
	}

	/**
	 * 设置自由流实例ID
	 * 
	 * @param freeflowId
	 */
	@Override
	public void setFreeflowId(String freeflowId) {
		this.freeflowId = freeflowId;
	}

	/**
	 * 获取自由流定义ID
	 * 
	 * @return 当返回结果为空时表明该自由流没有启动
	 */
	@Override
	public String getFreeflowDefId() {
		return freeflowDefId;
	}

	/**
	 * 设置自由流定义ID
	 * 
	 * @param freeflowDefId
	 */
	@Override
	public void setFreeflowDefId(String freeflowDefId) {
		this.freeflowDefId = freeflowDefId;
	}

	/**
	 * 获取业务系统ID
	 * 
	 * @return 当返回结果为空时表明该自由流没有启动
	 */
	@Override
	public String getBusinessId() {
		// Filled from the YWXTBH column, or by init from the business object's business ID, which
		// init generates when empty.
		return businessId;
	}

	/**
	 * 设置业务系统ID
	 * 
	 * @param businessId
	 */
	@Override
	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	/**
	 * 获取流程启动人
	 * 
	 * @return 当返回结果为空时表明该自由流没有启动
	 */
	@Override
	public String getStarter() {
		return starter;
	}

	/**
	 * 设置流程启动人
	 * 
	 * @param starter
	 */
	@Override
	public void setStarter(String starter) {
		this.starter = starter;
	}

	/**
	 * 获取启动日期
	 * 
	 * @return 当返回结果为空时表明该自由流没有启动
	 */
	@Override
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * 设置启动日期
	 * 
	 * @param startDate
	 */
	@Override
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * 获取办结人
	 * 
	 * @return
	 */
	@Override
	public String getFinisher() {
		return finisher;
	}

	/**
	 * 设置办结人
	 * 
	 * @param finisher
	 */
	@Override
	public void setFinisher(String finisher) {
		this.finisher = finisher;
	}

	/**
	 * 获取办结日期
	 * 
	 * @return
	 */
	@Override
	public Date getFinishDate() {
		return finishDate;
	}

	/**
	 * 设置办结日期
	 * 
	 * @param finishDate
	 */
	@Override
	public void setFinishDate(Date finishDate) {
		this.finishDate = finishDate;
	}

	/**
	 * 获取任务期限
	 * 
	 * @return
	 */
	@Override
	public Date getTimeLimit() {
		return timeLimit;
	}

	/**
	 * 设置任务期限
	 * 
	 * @param timeLimit
	 */
	@Override
	public void setTimeLimit(Date timeLimit) {
		this.timeLimit = timeLimit;
	}

	/**
	 * 获取工作日
	 * 
	 * @return
	 */
	@Override
	public Integer getWorkDay() {
		return workDay;
	}

	/**
	 * 设置工作日
	 * 
	 * @param workDay
	 */
	@Override
	public void setWorkDay(Integer workDay) {
		this.workDay = workDay;
	}

	/**
	 * 获取状态
	 * 
	 * @return
	 */
	@Override
	public String getState() {
		// init sets "10" here and fromDynaBean reads it from the ZT column; the value is kept as a
		// plain string and never parsed.
		return state;
	}

	/**
	 * 设置状态
	 * 
	 * @param state
	 */
	@Override
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * 获取流程状态
	 * 
	 * @return
	 */
	@Override
	public WorkflowState getFreeflowState() {
		// Underway after init; fromDynaBean also falls back to Underway when the stored name
		// cannot be parsed.
		return freeflowState;
	}

	/**
	 * 设置流程状态
	 * 
	 * @param freeflowState
	 */
	@Override
	public void setFreeflowState(WorkflowState freeflowState) {
		this.freeflowState = freeflowState;
	}

	/**
	 * 获取单位ID
	 * 
	 * @return
	 */
	@Override
	public String getOrgId() {
		return orgId;
	}

	/**
	 * 设置单位ID
	 * 
	 * @param orgId
	 */
	@Override
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	/**
	 * 获取部门ID
	 * 
	 * @return
	 */
	@Override
	public String getDepartment() {
		return department;
	}

	/**
	 * 设置部门ID
	 * 
	 * @param department
	 */
	@Override
	public void setDepartment(String department) {
		this.department = department;
	}

	/**
	 * 获取自由流定义
	 * 
	 * @return
	 */
	@Override
	public FreeflowDefinition getFreeflowDef() {
		// Most processing methods dereference this without a null check (loadBusiness,
		// buildBusiness, init, deleteBusiness), so it must be set before they run.
		return freeflowDef;
	}

	/**
	 * 设置自由流定义
	 * 
	 * @param freeflowDef
	 */
	@Override
	public void setFreeflowDef(FreeflowDefinition freeflowDef) {
		this.freeflowDef = freeflowDef;
	}

	/***** start: 以下属性或方法不会在数据库中映射************/

	/**
	 * 获取业务对象
	 */
	@Override
	public IBusiness getBusiness() {
		return business;
	}

	/**
	 * Replaces the business object outright; buildBusiness and init also assign it, and
	 * checkStart, executeSQL and sendMessage read it.
	 */
	@Override
	public void setBusiness(IBusiness business) {
		this.business = business;
	}

	/**
	 * 获取步骤列表
	 * 
	 * @return
	 */
	@Override
	public List<IFreeflowStep> getSteps() {
		// Null until loadStepInfo or setSteps runs; the live list is returned, so changes by the
		// caller change this instance's steps.
		return steps;
	}

	/**
	 * 设置步骤列表
	 * 
	 * @param steps
	 */
	@Override
	public void setSteps(List<IFreeflowStep> steps) {
		this.steps = steps;
	}

	/**
	 * 获取起始步骤
	 * 
	 * @return
	 */
	@Override
	public IFreeflowStep getFirstStep() {
		// Assigned by loadStepInfo to the first loaded step that has no parent; start creates a
		// first step but does not store it here.
		return firstStep;
	}

	/**
	 * 设置起始步骤
	 * 
	 * @param firstStep
	 */
	@Override
	public void setFirstStep(IFreeflowStep firstStep) {
		this.firstStep = firstStep;
	}

	/**
	 * 获取上传附件列表
	 * 
	 * @return
	 */
	@Override
	public List<WorkflowAttachment> getAttachments() {
		// Null until loadAttachments runs; each call to loadAttachments replaces the whole list.
		return attachments;
	}

	/**
	 * 设置上传附件列表
	 * 
	 * @param attachments
	 */
	@Override
	public void setAttachments(List<WorkflowAttachment> attachments) {
		this.attachments = attachments;
	}

	/**
	 * 获取业务库中配置的按钮动作列表
	 * 
	 * @return
	 */
	@Override
	public List<IWorkflowAction> getActions() {
		// Read by findReadOnlyActions; this list is separate from the required-action definitions
		// that checkActions looks up in the cache.
		return actions;
	}

	/**
	 * 设置业务库中的配置的按钮动作列表
	 * 
	 * @param actions
	 */
	@Override
	public void setActions(List<IWorkflowAction> actions) {
		this.actions = actions;
	}

	/**
	 * 获取工作流参数列表
	 * 
	 * @return
	 */
	@Override
	public List<WorkflowParameter> getParameters() {
		return parameters;
	}

	/**
	 * 设置工作流参数列表
	 * 
	 * @param parameters
	 */
	@Override
	public void setParameters(List<WorkflowParameter> parameters) {
		this.parameters = parameters;
	}

	/**
	 * 根据数据库配置映射类属性 将动态bean解析为自由流对象
	 * 
	 * @param bean
	 * @return
	 */
	@Override
	public Freeflow fromDynaBean(DynaBean bean) {
		// Maps one instance row onto the fields, one column per setter; workDay and department are
		// not read from the row and keep their previous values.
		setFreeflowId(BeanUtils.getString(bean, "BH"));
		setFreeflowDefId(BeanUtils.getString(bean, "LCLXBH"));
		setBusinessId(BeanUtils.getString(bean, "YWXTBH"));
		setStarter(BeanUtils.getString(bean, "SLR"));
		setStartDate(BeanUtils.getDateValue(bean, "KSSJ"));
		setFinisher(BeanUtils.getString(bean, "BJR"));
		setFinishDate(BeanUtils.getDateValue(bean, "BJSJ"));
		setState(BeanUtils.getString(bean, "ZT"));
		setOrgId(BeanUtils.getString(bean, "ORGID"));
		setTimeLimit(BeanUtils.getDateValue(bean, "RWQX"));
		// Enum valueOf throws for a null or unknown name; the catch turns both cases into Underway
		// so loading never fails on this column.
		String flowState = BeanUtils.getString(bean, "YWZT");
		try {
			setFreeflowState(WorkflowState.valueOf(flowState));
		} catch (Exception e) {
			//先使用默认状态
			setFreeflowState(WorkflowState.Underway);
		}
		//加载流程定义信息
		FreeflowDefinition freeflowDef = FreeflowFactory.getCache().getFreeflowDef(getFreeflowDefId());
		// The definition comes from the shared cache by definition ID rather than from the row, so
		// it reflects the cached copy at load time.
		setFreeflowDef(freeflowDef);
		return this;
	}

	/**
	 * 暂时不支持调用toMap方法！
	 */
	@Override
	public Map<String, Object> toMap() {
		// Always throws, so this object cannot be turned back into a map through IConvertable.
		throw new PlatformException("暂时不支持调用toMap方法！");
	}
	
	/**
	 * 加载业务对象 注意：业务数据对象被加载到了IBusiness中而非IFreeflow中
	 */
	@Override
	public void loadBusiness(Connection connection) {
		// With no field relations the method returns early and the current business object is left
		// as it was.
		Map<String, String> fieldRelations = freeflowDef.getFieldRelations();
		if (fieldRelations == null || fieldRelations.size() <= 0) {
			return;
		}
		String tableName = getFreeflowDef().getTableName();
		String businessColumn = fieldRelations.get("businessId");

		// Fetches the business row whose mapped business column equals this instance's business
		// ID, then maps it through buildBusiness, which also replaces this.business.
		DynaBean business = FreeflowFactory.getManager()
				.queryBusinessBean(connection, tableName, businessColumn,
						getBusinessId());

		buildBusiness(business);
	}

	/**
	 * 检查自由流非空字段
	 */
	@Override
	public CheckResult check() {
		// Each of the four identity fields is tested for emptiness with its own message;
		// checkStart reads only isPassed on the result.
		CheckResult result = new CheckResult();
		result.checkTrue(StringUtils.isEmpty(freeflowId), "自由流实例Id不能为空!");
		result.checkTrue(StringUtils.isEmpty(freeflowDefId), "自由流定义Id不能为空!");
		result.checkTrue(StringUtils.isEmpty(businessId), "自由流业务Id不能为空!");
		result.checkTrue(StringUtils.isEmpty(starter), "自由流启动人不能为空!");
		return result;
	}


	/**
	 * 获取只读的动作列表 表单中根据只读动作名称判断元素是否为只读状态
	 * readonly标志为true
	 * @return
	 */
	@Override
	public List<IWorkflowAction> findReadOnlyActions() {
		// Builds a new list each call, skipping null entries; an empty or null action list yields
		// an empty list, never null.
		List<IWorkflowAction> readonlyActions = new ArrayList<IWorkflowAction>();
		if (!BeanUtils.emptyCollection(actions)) {
			for (IWorkflowAction action : actions) {
				if (action != null && action.isReadonly()) {
					readonlyActions.add(action);
				}
			}
		}
		return readonlyActions;
	}

	/**
	 * 获取当前步骤列表，从步骤中取出正在办理的步骤
	 * 如果当前步骤不存在返回空列表
	 */
	@Override
	public List<IFreeflowStep> getCurrentSteps() {
		// Keeps the loaded order; steps must already be loaded, since the list is iterated without
		// a null check.
		List<IFreeflowStep> currentSteps = new ArrayList<IFreeflowStep>();
		for (IFreeflowStep step : steps) {
			if (step.isCurrentStep()) {
				currentSteps.add(step);
			}
		}
		return currentSteps;
	}

	/**
	 * 从steps列表中按照stepId查找步骤
	 * 
	 * @param stepId
	 *            步骤Id
	 * @return 如果没有找到则返回null
	 */
	@Override
	public IFreeflowStep findStep(String stepId) {
		// Steps not yet loaded behave the same as an unknown ID: the result is null.
		if (steps == null) {
			return null;
		}
		for (IFreeflowStep step : steps) {
			// Linear scan, first match wins; the comparison calls equals on the stored step's ID,
			// so a null stepId argument simply matches nothing.
			if (step.getStepId().equals(stepId)) {
				return step;
			}
		}
		return null;
	}

	/**
	 * 验证必填附件是否已上传,抄送步骤不执行验证
	 * 
	 * @param connection
	 */
	@Override
	public void checkAttachments(Connection connection, IFreeflowStep step) {
		if (step == null) {
			return;
		}
		// Copy-to-reader steps never need attachments, so they pass before any cache or database
		// access.
		if (step.getProcessType() == ProcessType.READER) {
			return;
		}
		List<FreeflowAttachmentDefinition> attachmentDefs = FreeflowFactory
				.getCache().getAttachmentDefs(getFreeflowDef(),
						step.getProcessor());
		List<FreeflowAttachmentDefinition> unUploadAttachments = null;
		// Attachments are reloaded from the database only when the processor has attachment
		// definitions; otherwise unUploadAttachments stays null and nothing is thrown.
		if (attachmentDefs != null && attachmentDefs.size() > 0) {
			// 开始装填附件列表，支持重复加载
			loadAttachments(connection);
			unUploadAttachments = new ArrayList<FreeflowAttachmentDefinition>();
			for (FreeflowAttachmentDefinition attachmentDef : attachmentDefs) {
				// Only must-upload definitions are checked. An attachment counts when its
				// definition ID matches and its flag is not "U". Then it is enough if the step's
				// processor uploaded it, or, when the definition is not all-user, if anyone did.
				// Example: definition D, all-user true, uploaded only by another user, leads to D
				// being reported missing; with all-user false the same upload satisfies D.
				if (attachmentDef.isMustUpload()) {
					boolean exist = false;
					for (WorkflowAttachment attachment : attachments) {
						if (attachmentDef.getId().equals(
								attachment.getAttachmentDefineId())
								&& !"U".equals(attachment.getAtatchmentFlag())) {
							// 本人附件、全部人员可办理
							if (step.getProcessor().equals(
									attachment.getUploadUserId())) {
								exist = true;
							} else if (!attachmentDef.isAllUserProcess()
									&& attachment.getAttachmentDefineId()
											.equals(attachmentDef.getId())) {
								// 附件定义ID相同，不区分上传人
								exist = true;
							}
						}
					}
					if (!exist) {
						unUploadAttachments.add(attachmentDef);
					}
				}
			}
		}
		// The names are joined with "、" and deleteCharAt drops the trailing one, e.g. definitions
		// A and B give "...：[A、B]".
		if (!BeanUtils.emptyCollection(unUploadAttachments)) {
			StringBuffer message = new StringBuffer(512);
			message.append("流程不能流转或结束，您有以下附件未上传：[");
			for (FreeflowAttachmentDefinition attachmentDef : unUploadAttachments) {
				message.append(attachmentDef.getAttachmentName()).append("、");
			}
			message.deleteCharAt(message.length() - 1);
			message.append("]");
			throw new PlatformException(message.toString());
		}
	}

	/**
	 * 加载当前自由流上传的所有附件列表
	 * 
	 * @param connection
	 */
	@Override
	public void loadAttachments(Connection connection) {
		// Loads by this instance's ID through the general workflow manager, replacing any earlier
		// list.
		attachments = WorkflowFactory.getWorkflowManager().loadAttachments(
				connection, freeflowId);
	}

	/**
	 * 验证动作是否执行 流转前或结束前根据配置验证动作是否执行
	 * 
	 * @param connection
	 * @param step
	 */
	@Override
	public void checkActions(Connection connection, IFreeflowStep step) {
		// Reader steps skip the check; the step must be non-null here, since it is dereferenced at
		// once.
		if (step.getProcessType() == ProcessType.READER) {
			return;
		}
		List<FreeflowActionDefinition> actions = FreeflowFactory.getCache()
				.getActionDefs(getFreeflowDef(), step.getProcessor());
		// Finished actions are read per definition and instance; an action is unfinished when its
		// ID is absent from the map or maps to false.
		if (actions != null && actions.size() > 0) {
			Map<String, Boolean> finishedActions = FreeflowFactory.getManager()
					.queryFinishedActionsMap(connection, freeflowDefId,
							freeflowId);
			StringBuffer message = new StringBuffer(512);
			message.append("流程不能流转或结束，您有以下动作未完成：[");
			boolean exist = false;
			for (FreeflowActionDefinition action : actions) {
				// Example: must-process actions X (finished=true) and Y (absent from the map) give
				// a message listing only Y, and the exception is thrown.
				if (action.isMustProcess()
						&& (!finishedActions.containsKey(action.getId())
								|| !finishedActions.get(action.getId()))) {
					message.append(action.getActionName()).append("、");
					exist = true;
				}
			}
			// The message is trimmed and closed in every case, but it is thrown only when at least
			// one action was unfinished.
			message.deleteCharAt(message.length() - 1);
			message.append("]");
			if (exist) {
				throw new PlatformException(message.toString());
			}
		}
	}

	/**
	 * 验证流程能否启动
	 */
	@Override
	public void checkStart() {
		// All three checks are evaluated before deciding, so the exception message always reports
		// each result, not just the first failure.
		boolean freeflowDefValid = this.freeflowDef != null
				&& this.freeflowDef.check().isPassed();
		boolean freeflowValid = this.check().isPassed();
		// The business object must be set before start, because its unit name is read here without
		// a null check.
		boolean businessValid = !StringUtils.isBlank(business.getDwmc());
		boolean valid = freeflowDefValid && freeflowValid && businessValid;
		if (!valid) {
			StringBuilder buffer = new StringBuilder(512);
			buffer.append("执行自由流程实例启动前检查，整体检查结果为[true:通过,false:未通过]：")
					.append(valid).append(",详细检查情况如下：").append('\n');
			buffer.append("\t").append("检查工作流程定义：")
					.append(freeflowDefValid).append('\n');
			buffer.append("\t").append("检查工作流程实例信息：")
					.append(freeflowValid).append('\n');
			buffer.append("\t").append("检查工作流程business对象的[单位名称]是否被设置：")
					.append(businessValid).append('\n');

			throw new PlatformException(buffer.toString());
		}
	}

	/***** end: 以下属性或方法不会在数据库中映射************/

	/************************ 处理函数 ******************************/

	/**
	 * 启动自由流
	 * 
	 * @param connection
	 *            数据库连接
	 * @param starter
	 *            启动人
	 */
	@Override
	public void start(Connection connection, String starter) {
		// Starter and department are set before checkStart, so the starter passes the instance
		// check; the department is left unchanged when the user cache has no such user.
		setStarter(starter);
		// 设置启动人的部门信息
		IUser user = JDBCUsersCache.getInstance().getUser(starter);
		if (user != null) {
			setDepartment(user.getDepartment());
		}
		// 检查是否可以启动
		checkStart();

		boolean hasConnection = false;
		try {
			// A caller's open connection means the caller owns the transaction: no commit,
			// rollback or close happens here. A null or closed one makes this method open, commit
			// or roll back, and close its own.
			hasConnection = connection != null && !connection.isClosed();
			if (!hasConnection) {
				// 如果未传递连接，则使用单独的事务
				connection = new JdbcDAO().getConnection();
				connection.setAutoCommit(false);
			}
			// 保存自由流
			IFreeflowManager manager = FreeflowFactory.getManager();
			// Exactly one row must be inserted; any other count aborts the start before the first
			// step is saved.
			int inserted = manager.saveFreeflow(connection, this);
			if (inserted != 1) {
				throw new WorkflowException("自由流实例信息没有保存成功，流程启动失败！");
			}

			// 生成第一步骤信息，保存第一步骤信息
			IFreeflowStep step = buildFirstStep(starter);
			manager.saveStep(connection, step);

			// 将bussinessId写入business表
			writeBussinessId(connection);
			// 发送自由流启动事件
			ListenHelper.invokeListener(this,
					FreeflowConstants.FREEFLOW_LISTENER_START, connection, new FreeflowEvent(this, step));

			// Listeners run before commit on the same connection, so their database work is part
			// of the start transaction.
			if (!hasConnection) {
				connection.commit();
			}
		} catch (Exception e) {
			// Every exception from the transactional part, including WorkflowException above, is
			// rewrapped as PlatformException; checkStart failures happen earlier and are thrown
			// unwrapped.
			if (!hasConnection) {
				JdbcDAO.rollback(connection);
			}
			throw new PlatformException("流程启动时发生异常：" + e.getMessage(), e);
		} finally {
			if (!hasConnection) {
				CloseUtils.closeConnections(connection);
			}
		}
	}

	// 根据字段映射关系构建业务对象
	@Override
	public IBusiness buildBusiness(DynaBean business) {
		// Dereferences freeflowDef even when no relations exist, in which case an empty
		// WorkflowBusiness still replaces this.business.
		Map<String, String> fieldRelations = freeflowDef.getFieldRelations();
		WorkflowBusiness workflowBusiness = new WorkflowBusiness();
		if (fieldRelations != null && fieldRelations.size() > 0) {
			Class cls = workflowBusiness.getClass();

			// 获得字典配置的业务表数据
			String tableName = getFreeflowDef().getTableName();
			String workflowColumn = fieldRelations.get("workflowId");
			String businessColumn = fieldRelations.get("businessId");

			workflowBusiness.setTableName(tableName);
			workflowBusiness.setWorkflowColumn(workflowColumn);
			workflowBusiness.setBusinessColumn(businessColumn);

			// Only fields declared directly on WorkflowBusiness are visited, each by its Java
			// field name. Each name is looked up as a key in the field relations, giving the
			// business column to copy from.
			for (Field field : cls.getDeclaredFields()) {
				// 内置字段名称
				String workflowField = field.getName();
				// 映射字段
				String businessField = fieldRelations.get(workflowField);
				if (!StringUtils.isEmpty(businessField)) {
					// The column name is upper-cased before reading, e.g. a relation "dwmc" →
					// "unit_name" reads bean property "UNIT_NAME"; a value of the wrong type makes
					// field.set fail and is reported with the field name.
					Object value = business.get(businessField.toUpperCase());
					field.setAccessible(true);
					try {
						field.set(workflowBusiness, value);
					} catch (Exception e) {
						throw new PlatformException(StringUtils.joint("为流程字段[",
								workflowField, "]赋业务值出错：", e.getMessage()));
					}
				}
			}
		}

		// The new object is stored before the hook runs, so an overriding setBusinessInfo can
		// already read getBusiness.
		this.business = workflowBusiness;
		// 设置业务对象信息，该信息中可能包括动作按钮、表单信息等
		setBusinessInfo(business);

		return workflowBusiness;
	}

	/**
	 * 根据字段映射关系，由业务数据Map构建业务对象（Map的键为业务表字段名）
	 */
	@Override
	public IBusiness buildBusiness(Map<String, Object> map) {
		// Because buildBusiness reads upper-cased column names, map keys must be in upper case to
		// be found.
		return buildBusiness(new LazyDynaMap(map));
	}

	/**
	 * Wraps the map and forwards to the DynaBean overload, which does nothing unless a subclass
	 * overrides it.
	 */
	@Override
	public void setBusinessInfo(Map<String, Object> flowData) {
		setBusinessInfo(new LazyDynaMap(flowData));
	}

	/**
	 * 设置业务对象信息，默认不做处理
	 * 
	 * @param bean
	 */
	public void setBusinessInfo(DynaBean bean) {
	}

	/**
	 * 初始化自由流信息
	 * 
	 * @param business
	 *            业务对象
	 */
	@Override
	public void init(IBusiness business) {
		// Existing business and workflow IDs are kept; new ones are generated only when empty. The
		// instance ID always equals the business object's workflow ID. freeflowDef must be set
		// before calling this.
		setBusiness(business);
		if (StringUtils.isEmpty(this.business.getBusinessId())) {
			this.business.setBusinessId(UniqueIDGenerator.getInstance().generate());
		}
		setBusinessId(business.getBusinessId());
		
		if (StringUtils.isEmpty(this.business.getWorkflowId())) {
			this.business.setWorkflowId(UniqueIDGenerator.getInstance().generate());
		}
		setFreeflowId(this.business.getWorkflowId());

		setFreeflowDefId(getFreeflowDef().getId());
		// start date and time limit each take their own new Date, so the limit is computed from a
		// moment a few instants later than the stored start.
		setStartDate(new Date());
		setFreeflowState(WorkflowState.Underway);
		setState("10");
		// 根据流程定义设置预期结束时间
		setTimeLimit(DateUtils.calcuteTaskDue(new Date(),
				freeflowDef.getTimeLimit(), freeflowDef.getTimeType()
						.toString()));
		// The work day count covers the span from the start date to the computed time limit.
		setWorkDay(DateUtils.getWorkdayCount(getStartDate(), getTimeLimit()));

	}

	/**
	 * 将businessId等信息写入业务表
	 * 
	 * @param connection
	 */
	@Override
	public void writeBussinessId(Connection connection) {
		// Writes through the manager using the business object, whose IDs init has already filled;
		// start calls this after saving the first step.
		FreeflowFactory.getManager().writeBussinessId(connection, business);
	}

	/**
	 * 创建第一步骤信息
	 * 
	 * @param starter
	 *            启动人
	 */
	private IFreeflowStep buildFirstStep(String starter) {
		// The step gets a fresh ID, this instance's ID, the starter as processor, single-master
		// type and Underway state.
		IFreeflowStep firstStep = new FreeflowStep();
		firstStep.setStepId(UniqueIDGenerator.getInstance().generate());
		firstStep.setFreeflowId(freeflowId);
		firstStep.setProcessor(starter);
		// 自由流默认为单主办
		firstStep.setProcessType(ProcessType.SINGLE_MASTER);
		firstStep.setState(WorkflowStepState.Underway);
		Date date = new Date();
		firstStep.setBegin(date);
		// A missing first-step limit is passed as 0 to the due-date calculation, using the
		// definition's time type.
		firstStep.setTimeLimit(DateUtils.calcuteTaskDue(date, getFreeflowDef()
				.getFirstStepTimeLimit() == null ? 0 : getFreeflowDef()
				.getFirstStepTimeLimit(), getFreeflowDef().getTimeType().toString()));
		firstStep.setWorkDay(DateUtils.getWorkdayCount(firstStep.getBegin(),
				firstStep.getTimeLimit()));
		return firstStep;
	}

	/**
	 * 检查是否可以流转
	 * 
	 * @param connection
	 *            数据库连接
	 * @param step
	 *            当前步骤
	 */
	@Override
	public void checkTransition(Connection connection, IFreeflowStep step) {
		// A null step fails with PlatformException and a non-current one with WorkflowException;
		// action checks run before attachment checks, so unfinished actions are reported first.
		if (step == null) {
			throw new PlatformException("当前步骤不存在，无法流转!");
		}
		if (!step.isCurrentStep()) {
			throw new WorkflowException(StringUtils.joint("当前步骤[",
					step.getStepId(), "]不是正在办理步骤，无法流转!"));
		}
		checkActions(connection, step);
		checkAttachments(connection, step);
	}

	/**
	 * 工作流流转
	 * 
	 * @param connection
	 *            数据库连接
	 * @param stepId
	 *            当前步骤ID
	 * @param nextProcessors
	 *            多个下一步处理人员ID
	 * @param timeLimit
	 *            任务期限
	 * @param signature
	 *            签名
	 */
	@Override
	public void transition(Connection connection, String stepId,
			List<String> nextProcessors, Date timeLimit, String signature) {
		// Same as the full overload with no opinion and no remark.
		transition(connection, stepId, nextProcessors, timeLimit, signature,
				null);
	}

	/**
	 * 工作流流转
	 * 
	 * @param connection
	 *            数据库连接
	 * @param stepId
	 *            当前步骤ID
	 * @param nextProcessors
	 *            多个下一步处理人员ID
	 * @param timeLimit
	 *            任务期限
	 * @param signature
	 *            签名
	 * @param opinion
	 *            办理意见
	 */
	@Override
	public void transition(Connection connection, String stepId,
			List<String> nextProcessors, Date timeLimit, String signature,
			String opinion) {
		// Same as the full overload with no remark.
		transition(connection, stepId, nextProcessors, timeLimit, signature, opinion, null);
	}

	/**
	 * 工作流流转，并记录当前步骤的处理办法（备注）
	 */
	@Override
	public void transition(Connection connection, String stepId,
			List<String> nextProcessors, Date timeLimit, String signature,
			String opinion, String remark) {
		boolean hasConnection = false;
		try {
			hasConnection = connection != null && !connection.isClosed();
			// Same connection ownership rule as start: only a self-opened connection is committed,
			// rolled back and closed here.
			if (!hasConnection) {
				// 如果未传递连接，则使用单独的事务
				connection = new JdbcDAO().getConnection();
				connection.setAutoCommit(false);
			}
			// 加载该节点
			IFreeflowStep current = loadStep(connection, stepId);

			// 工作流流转前检查
			checkTransition(connection, current);

			// 构造下一步骤信息
			List<IFreeflowStep> nexts = buildNextSteps(current, nextProcessors,
					timeLimit);
			// 在数据持久化前，先行设置父节点的子节点列表
			current.setChildrens(nexts);
			// These values are set on the in-memory step before saveTransition, because that call
			// persists the current step with them.
			current.setSignature(signature);
			current.setDescription(opinion);
			current.setRemark(remark);
			// 将当前步骤标记为完成，构建下一步骤，重建父子关系
			saveTransition(connection, current, nexts);

			// 执行自由流环节处理人员相关的SQL语句，此处放到发送消息之前
			executeSQL(connection, current, nexts);

			// 执行自由流环节处理人员相关的配置消息
			sendMessage(current.getProcessor(), nexts);
			// 发送事件
			ListenHelper.invokeListener(this,
					FreeflowConstants.FREEFLOW_LISTENER_TRANSITION, connection,
					new FreeflowEvent(this, current));
			if (!hasConnection) {
				connection.commit();
			}
		} catch (Exception e) {
			if (!hasConnection) {
				JdbcDAO.rollback(connection);
			}
			throw new PlatformException("流程流转时发生异常：" + e.getMessage(), e);
		} finally {
			if (!hasConnection) {
				CloseUtils.closeConnections(connection);
			}
		}
	}

	/**
	 * 执行自由流环节处理人员相关的SQL语句
	 * 
	 * @param connection
	 * @param current
	 *            当前步骤
	 * @param nexts
	 *            下一步骤
	 */
	private void executeSQL(Connection connection, IFreeflowStep current,
			List<IFreeflowStep> nexts) {
		// The environment is built from this instance, its business object and the current step,
		// and is shared by every SQL statement run in this call.
		FreeflowEnvironment env = new FreeflowEnvironment(this, getBusiness(),
				current);
		String currentProcessor = current.getProcessor();
		// Nothing runs without a current processor or without next steps.
		if (StringUtils.isEmpty(currentProcessor) || BeanUtils.emptyCollection(nexts)) {
			return;
		}
		FreeflowDefinition def = getFreeflowDef();
		List<FreeflowProcessorDefinition> processorDefs = def.getProcessors();
		FreeflowCache cache = FreeflowFactory.getCache();
		Set<String> temps = new HashSet<>();
		if (!BeanUtils.emptyCollection(processorDefs)) {
			IFreeflowManager manager = FreeflowFactory.getManager();
			for (FreeflowProcessorDefinition processorDef : processorDefs) {
				String sql = processorDef.getSql();
				// SQL text is tracked before the emptiness check, so the first definition carrying
				// a given text decides. A later definition with the same text is skipped even when
				// the first one's roles did not match.
				if (temps.contains(sql)) {
					// 相同的SQL只处理一次
					continue;
				}
				temps.add(sql);
				if (StringUtils.isEmpty(sql)) {
					continue;
				}
				List<String> roleIds = processorDef.getRoleIds();
				List<String> nextIds = processorDef.getNextRoleIds();
				// A statement runs only when the current processor is in the definition's roles.
				// It then runs once for each next step whose processor is in the next roles, e.g.
				// two matching next processors run the same SQL twice.
				if (cache.isUserBelongToRoles(currentProcessor, roleIds)) {
					for (IFreeflowStep step : nexts) {
						String nextProcessor = step.getProcessor();
						if (cache.isUserBelongToRoles(nextProcessor, nextIds)) {
							manager.executeSQL(connection, sql, env);
						}
					}
				}
			}
		}
	}

	/**
	 * 执行自由流环节处理人员相关的消息配置
	 * 
	 * @param currentProcessor
	 *            当前处理人员ID
	 * @param nexts
	 *            下一步骤列表
	 */
	private void sendMessage(String currentProcessor, List<IFreeflowStep> nexts) {
		// With no current processor or no next steps nothing is sent; sending happens outside the
		// transaction, so a later rollback does not recall sent messages.
		if (StringUtils.isEmpty(currentProcessor)
				|| BeanUtils.emptyCollection(nexts)) {
			return;
		}
		FreeflowDefinition def = getFreeflowDef();
		List<FreeflowProcessorDefinition> processorDefs = def.getProcessors();
		FreeflowCache cache = FreeflowFactory.getCache();
		// 已经处理过的用户不论是主办还是协办、还是抄送都不再发信息
		Set<String> temps = new HashSet<>();
		if (!BeanUtils.emptyCollection(processorDefs)) {
			for (FreeflowProcessorDefinition processorDef : processorDefs) {
				// Definitions without message types or content are skipped; unlike executeSQL
				// there is no de-duplication by content.
				List<String> messageTypes = processorDef.getMessageTypes();
				String messageContent = processorDef.getMessageContent();
				if (BeanUtils.emptyCollection(messageTypes)
						|| StringUtils.isEmpty(messageContent)) {
					// 不需要发送消息
					continue;
				}
				List<String> roleIds = processorDef.getRoleIds();
				List<String> nextIds = processorDef.getNextRoleIds();
				if (cache.isUserBelongToRoles(currentProcessor, roleIds)) {
					for (IFreeflowStep step : nexts) {
						String userId = step.getProcessor();
						// A user is marked as handled before the next-role check. A user who fails
						// that check under one definition is therefore never considered for later
						// definitions in this call.
						if (temps.contains(userId)) {
							continue;
						}
						temps.add(userId);
						if (cache.isUserBelongToRoles(userId, nextIds)) {
							WorkflowMessage message = new WorkflowMessage();

							// The codes "YJ", "DX" and "XTXX" in the type list switch on the mail,
							// short-message and MQ channels respectively; any mix can be on at
							// once.
							message.setMailMessage(messageTypes
									.contains("YJ"));
							message.setShortMessage(messageTypes
									.contains("DX"));
							message.setMqMessage(messageTypes.contains("XTXX"));

							FreeflowEnvironment env = new FreeflowEnvironment(
									this, getBusiness(), step);
							// 先解析短信信息中的变量，再进行消息发送
							String parsedContent = env.parse(messageContent);

							// Content is parsed with an environment built on the recipient's step,
							// so each recipient gets its own resolved variables.
							message.setMessageContent(parsedContent);
							message.setStepId(step.getStepId());
							// The sender name comes from the user cache entry of the current
							// processor.
							message.setSender(JDBCUsersCache.getInstance()
									.getUser(currentProcessor).getUserName());
							message.setMessageType(WorkflowMessageType.GeneralMessage);
							List<String> list = new ArrayList<String>();
							list.add(userId);
							WorkflowMessageSender sender = new WorkflowMessageSender();
							sender.setTargets(list);
							// One sender per recipient, each targeting just that user.
							sender.send(message);
						}
					}
				}
			}
		}
	}

	/**
	 * 加载指定ID的步骤信息
	 * 
	 * @param connection
	 *            数据库连接
	 * @param stepId
	 *            步骤ID
	 * @return 找不到指定步骤则返回null
	 */
	@Override
	public IFreeflowStep loadStep(Connection connection, String stepId) {
		// Uses cached step data after the first load, so a step finished earlier through this
		// object is found in its updated in-memory state.
		loadStepInfo(connection);
		return findStep(stepId);
	}

	/**
	 * 加载自由流步骤信息
	 */
	@Override
	public void loadStepInfo(Connection connection) {
		// Once loaded, later calls return at once, even if the database changed in the meantime.
		if (stepInfoLoaded) {// 已经被加载过
			return;
		}
		// Steps and relations are both read by this instance's ID before the flag is set; parent
		// and child links are resolved from the relation list only after both are in memory.
		steps = FreeflowFactory.getManager().loadFreeflowSteps(connection,
				getFreeflowId());
		stepRelations = WorkflowFactory.getWorkflowManager()
				.loadWorkflowStepRelations(connection, getFreeflowId());
		stepInfoLoaded = true;
		// Links are resolved through findStep, so a relation pointing to an ID that is not among
		// the loaded steps adds a null entry.
		if (!BeanUtils.emptyCollection(steps)) {
			// 设置父子关系
			for (IFreeflowStep step : steps) {
				step.setParents(findParentSteps(step.getStepId()));
				step.setChildrens(findChildrenSteps(step.getStepId()));
			}
		}
		// 以节点关系为基础查找父步骤不存在的节点认定为起始节点
		for (IFreeflowStep step : steps) {
			// The start step is the first step in loaded order with no parents; if every step has
			// a parent, firstStep keeps its previous value.
			if (!step.hasParents()) {
				firstStep = step;
				break;
			}
		}
	}

	/**
	 * 生成下一个处理步骤信息
	 * 
	 * @param current
	 *            当前步骤
	 * @param nextProcessors
	 *            下一个处理人员ID列表
	 * @return 不会返回空对象
	 */
	private List<IFreeflowStep> buildNextSteps(IFreeflowStep current,
			List<String> nextProcessors, Date timeLimit) {
		// Every transition needs at least one next processor; an empty or null list aborts with
		// PlatformException.
		if (BeanUtils.emptyCollection(nextProcessors)) {
			//自由流的每个环节必须指定下一步处理人员，否则不允许流转
			throw new PlatformException("没有为流程指定下一步处理人，不能流转！");
		}
		List<IFreeflowStep> steps = new ArrayList<IFreeflowStep>();
		// All next steps share one begin time, and each becomes a multi-master Underway step with
		// a fresh ID.
		Date date = new Date();
		// 默认采用多主办方式
		for (String processor : nextProcessors) {
			IFreeflowStep step = new FreeflowStep();
			step.setStepId(UniqueIDGenerator.getInstance().generate());
			step.setFreeflowId(freeflowId);
			step.setProcessor(processor);
			step.setProcessType(ProcessType.MULTI_MASTER);
			step.setBegin(date);
			step.setState(WorkflowStepState.Underway);
			// 设置步骤期限
			if (timeLimit != null) {
				// 如果页面指定了期限，使用页面值设置自由流环节的期限
				step.setTimeLimit(timeLimit);
			} else {
				// 如果页面没有指定，采用期限定义配置的值设置自由流环节的期限
				Date limit = calulateStepTimeLimit(current.getProcessor(),
						processor);
				// A page-supplied limit applies to every next step alike; otherwise each limit is
				// looked up per pair of current and next processor.
				step.setTimeLimit(limit);
			}
			// The work day count covers the span from the step's begin to its time limit,
			// whichever source supplied the limit.
			step.setWorkDay(DateUtils.getWorkdayCount(step.getBegin(),
					step.getTimeLimit()));

			steps.add(step);
		}
		return steps;
	}

	/**
	 * 根据当前处理环节处理人、下一环节处理人计算步骤期限
	 * 
	 * @param currentProcessor
	 *            当前步骤处理人
	 * @param nextProcessor
	 *            下一步骤处理人
	 * @return 步骤期限
	 */
	private Date calulateStepTimeLimit(String currentProcessor,
			String nextProcessor) {
		// Looks up the limit by this definition's ID and the two processor IDs; the current
		// instance is not part of the lookup.
		return FreeflowFactory.getManager().calulateStepTimeLimit(
				freeflowDefId, currentProcessor, nextProcessor);
	}

	/**
	 * 完成当前节点，将当前节点的关系转换为历史关系 将active记录转换为history记录，并保存下一步骤
	 */
	private void saveTransition(Connection connection, IFreeflowStep current,
			List<IFreeflowStep> nexts) {

		// 将当前步骤转换为历史步骤，其中包括了对工作流的处理过程
		finishCurrentStep(connection, current);
		// 构造下一步骤的信息
		if (!BeanUtils.emptyCollection(nexts)) {
			// Next steps are saved only after the current step has been finished and its relations
			// moved to history.
			for (IFreeflowStep next : nexts) {
				// 判读下一步骤是否存在，如果存在则不进行处理
				IFreeflowStep step = FreeflowFactory.getManager()
						.loadUnderwayStep(connection, next.getFreeflowId(),
								next.getProcessor());
				// A processor who already has an underway step in this instance gets no new step
				// and no new relation. Example: processors [u1, u2] with u2 already active saves
				// only u1's step. The in-memory children, SQL and messages still use both.
				if (step == null || !step.isCurrentStep()) {
					// 如果步骤不存在或下一步骤也不是当前正在处理步骤下才会执行这段代码。
					saveNextStep(connection, current, next);
				}
			}
		}
	}

	/**
	 * 完成当前步骤，并构建该步骤同历史节点之间的关系
	 * 
	 * @param connection
	 *            数据库连接
	 * @param current
	 *            当前步骤
	 */
	private int finishCurrentStep(Connection connection, IFreeflowStep current) {
		// Same guards as checkTransition, so a direct call on a null or non-current step still
		// fails cleanly.
		if (current == null) {
			throw new PlatformException("当前步骤不存在，无法结束!");
		}
		if (!current.isCurrentStep()) {
			throw new WorkflowException(StringUtils.joint("当前步骤[",
					current.getStepId(), "]不是正在办理步骤，无法结束!"));
		}
		// 直接将步骤状态设置为完成即可
		current.setState(WorkflowStepState.Finished);
		// All four relation sets are read before anything is deleted, because the rebuild calls
		// below need the captured rows.
		IWorkflowManager manager = WorkflowFactory.getWorkflowManager();
		List<DynaBean> parents = manager.findCurrentParents(connection,
				current.getStepId());
		boolean hasParents1 = !BeanUtils.emptyCollection(parents);
		List<DynaBean> childrens = manager.findCurrentChildrens(connection,
				current.getStepId());
		boolean hasRelation2 = !BeanUtils.emptyCollection(childrens);
		List<DynaBean> parents2 = manager.findCurrentParents2(connection,
				current.getStepId());
		boolean hasRelation3 = !BeanUtils.emptyCollection(parents2);
		List<DynaBean> childrens2 = manager.findHistoryChildrens(connection,
				current.getStepId());
		boolean hasRelation5 = !BeanUtils.emptyCollection(childrens2);

		// 移除当前步骤原有的所有关系
		int delRef1 = -1;
		// Each deletion runs only when its relation set was found; its count stays -1 otherwise
		// and is compared only when the set existed.
		if (hasParents1) {
			delRef1 = manager.deleteCurrentParentsRef(connection,
					current.getStepId());
		}
		// 清空当前步骤和子步骤的关系
		int delRef2 = -1;
		if (hasRelation2) {
			delRef2 = manager
					.deleteCurrentChildrensRef(connection, current.getStepId());
		}
		int delRef3 = -1;
		if (hasRelation3) {
			delRef3 = manager.deleteCurrentParentsRef2(connection,
					current.getStepId());
		}
		int delRef5 = -1;
		if (hasRelation5) {
			delRef5 = manager.deleteHistoryChildrensRef(connection,
					current.getStepId());
		}
		IFreeflowManager freeflowManager = FreeflowFactory.getManager();
		// The step row is finished, then moved, then removed from the current table, and each call
		// is expected to affect exactly one row.
		int finished = freeflowManager.finishCurrentStep(connection, current);
		int moved = freeflowManager.moveCurrentStep(connection, current);
		int deleted = freeflowManager.deleteCurrentStep(connection, current);
		// Each rebuilt relation count must equal the count deleted for the same set, e.g. two
		// parent links deleted must yield two history links, otherwise the transition fails.
		if (hasParents1) {
			int rebRef1 = manager.reBuildHistoryRefs(connection, parents);
			if (rebRef1 != delRef1) {
				throw new WorkflowException("步骤流转时存在逻辑错误，无法将当前步骤记录转为历史步骤记录,建立与父步骤之间的关系没成功！");
			}
		}
		if (hasRelation2) {
			int rebRef2 = manager.reBuildCurrentHistoryRefs(connection,
					childrens);
			if (rebRef2 != delRef2) {
				throw new WorkflowException("步骤流转时存在逻辑错误，无法将对当前步骤的应用转换为对历史步骤的应用,建立与父步骤之间的关系没成功！");
			}
		}
		if (hasRelation3) {
			int rebRef3 = manager.reBuildHistoryCurrentRefs(connection, parents2);
			if (delRef3 != rebRef3) {
				throw new WorkflowException("步骤流转时存在逻辑错误，无法将当前步骤对当前步骤的引用转换为历史步骤对当前步骤的应用");
			}
		}
		if (hasRelation5) {
			int rebRef5 = manager.reBuildHistoryRefs(connection,
					childrens2);
			if (delRef5 != rebRef5) {
				throw new WorkflowException(
						"步骤流转是存在逻辑错误，无法将历史步骤对当前步骤的引用转换为历史步骤对历史步骤的引用");
			}
		}
		// The step row counts are checked only after all relations are rebuilt; a mismatch throws
		// and undoes everything only when the outer method owns the connection.
		boolean valid = finished == 1 && moved == 1 && deleted == 1;
		if (!valid) {
			throw new WorkflowException(
					"自由流步骤流转时存在逻辑错误，无法将当前步骤记录转为历史步骤记录,从当前步骤中删除的记录和在历史步骤中建立的步骤数量不一致！");
		}
		// Returns the finish count, which is 1 whenever this method returns normally.
		return finished;
	}

	/**
	 * 保存下一步骤
	 * 
	 * @param current
	 *            父步骤
	 * @param next
	 *            子步骤
	 */
	private void saveNextStep(Connection connection, IFreeflowStep current,
			IFreeflowStep next) {
		// Both steps must exist: a null parent or a null child aborts before anything is written.
		if (current == null) {
			throw new PlatformException("为节点指定的父步骤不存在，无法流转！");
		}
		if (next == null) {
			throw new PlatformException(StringUtils.joint("步骤[",
					current.getStepId(), "]不存在，无法设置为待办状态..."));
		}
		// The child is marked Underway, saved, and then linked to the parent by a relation from
		// the parent's ID to the child's ID.
		next.setState(WorkflowStepState.Underway);
		// 保存步骤信息
		FreeflowFactory.getManager().saveStep(connection, next);
		// 构建父、子关系
		WorkflowFactory.getWorkflowManager().buildRelation(connection,
				current.getStepId(), next.getStepId());
	}

	/**
	 * 查找父步骤列表
	 * 
	 * @param stepId
	 *            步骤ID
	 * @return 不会返回空对象
	 */
	protected List<IFreeflowStep> findParentSteps(String stepId) {
		// A relation whose getBzbh equals stepId contributes the step named by its getFbzbh; with
		// no relations an empty list is returned.
		List<IFreeflowStep> parents = new ArrayList<IFreeflowStep>();
		if (BeanUtils.emptyCollection(stepRelations)) {
			return parents;
		}
		for (StepRelation relation : stepRelations) {
			// stepId must be non-null, since equals is called on it.
			if (stepId.equals(relation.getBzbh())) {
				parents.add(findStep(relation.getFbzbh()));
			}
		}
		return parents;
	}

	/**
	 * 根据当前节点找到设置的所有子步骤列表
	 * 
	 * @param stepId
	 *            步骤ID
	 * @return 不会返回空对象
	 */
	private List<IFreeflowStep> findChildrenSteps(String stepId) {
		// Mirror of findParentSteps: a relation whose getFbzbh equals stepId contributes the step
		// named by its getBzbh.
		List<IFreeflowStep> children = new ArrayList<IFreeflowStep>();
		if (BeanUtils.emptyCollection(stepRelations)) {
			return children;
		}
		for (StepRelation relation : stepRelations) {
			if (stepId.equals(relation.getFbzbh())) {
				children.add(findStep(relation.getBzbh()));
			}
		}
		return children;
	}

	/************************ 处理函数 ***************************/

	/************************ 办结函数 ***************************/

	/**
	 * 办结前检查
	 */
	@Override
	public void checkFinish(Connection connection, IFreeflowStep step) {
		// Same guards and order as checkTransition: null step, then non-current step, then
		// required actions, then required attachments.
		if (step == null) {
			throw new PlatformException("当前步骤不存在，无法流转!");
		}
		if (!step.isCurrentStep()) {
			throw new WorkflowException(StringUtils.joint("当前步骤[",
					step.getStepId(), "]不是正在办理步骤，无法流转!"));
		}
		checkActions(connection, step);
		checkAttachments(connection, step);
	}

	/**
	 * 自由流办结
	 * 
	 * @param connection
	 *            数据库连接
	 * @param stepId
	 *            当前步骤ID
	 * @param processor
	 *            办理人
	 * @param signature
	 *            签名图片
	 * @param opinion
	 *            办理意见
	 */
	@Override
	public void finish(Connection connection, String stepId, String processor,
			String signature, String opinion) {
		// Same connection ownership rule as start and transition.
		boolean hasConnection = false;
		try {
			hasConnection = connection != null && !connection.isClosed();
			if (!hasConnection) {
				// 如果未传递连接，则使用单独的事务
				connection = new JdbcDAO().getConnection();
				connection.setAutoCommit(false);
			}

			// 加载当前步骤
			IFreeflowStep current = loadStep(connection, stepId);

			checkFinish(connection, current);

			// Signature and opinion are set before finishCurrentStep persists the step; this path
			// creates no next step and sends no messages.
			current.setSignature(signature);
			current.setDescription(opinion);

			// 将当前步骤标记为完成，构建该步骤同历史步骤之间的关系
			finishCurrentStep(connection, current);

			// 发送自由流办结事件
			ListenHelper.invokeListener(this,
					FreeflowConstants.FREEFLOW_LISTENER_FINISH, connection,
					new FreeflowEvent(this, current));

			if (!hasConnection) {
				connection.commit();
			}
		} catch (Exception e) {
			if (!hasConnection) {
				JdbcDAO.rollback(connection);
			}
			throw new PlatformException("流程流转时发生异常：" + e.getMessage(), e);
		} finally {
			if (!hasConnection) {
				CloseUtils.closeConnections(connection);
			}
		}
	}

	/************************ 办结函数 ***************************/

	/************************ 抄送函数 ***************************/

	/**
	 * 复制阅件,为主办用户提供了抄送的功能
	 * 
	 * @param connection
	 *            数据库连接
	 * @param stepId
	 *            父步骤ID
	 * @param readerUsers
	 *            抄送用户
	 */
	@Override
	public void copyReader(Connection connection, String stepId,
			List<String> readerUsers) {
		// Same connection ownership rule as start. No transition check runs here, and the current
		// step stays underway while reader steps are added under it.
		boolean hasConnection = false;
		try {
			hasConnection = connection != null && !connection.isClosed();
			if (!hasConnection) {
				// 如果未传递连接，则使用单独的事务
				connection = new JdbcDAO().getConnection();
				connection.setAutoCommit(false);
			}
			// 加载该节点
			IFreeflowStep current = loadStep(connection, stepId);

			// 构造下一步骤信息
			List<IFreeflowStep> nexts = buildCopyReaderSteps(current,
					readerUsers);
			// 在数据持久化前，先行设置父节点的子节点列表
			current.setChildrens(nexts);
			// 保存下一步骤信息
			if (!BeanUtils.emptyCollection(nexts)) {
				// Uses the same skip rule as saveTransition: a reader who already has an underway
				// step in this instance gets no new step.
				for (IFreeflowStep next : nexts) {
					// 判读下一步骤是否存在，如果存在则不进行处理
					IFreeflowStep step = FreeflowFactory.getManager()
							.loadUnderwayStep(connection, next.getFreeflowId(),
									next.getProcessor());
					if (step == null || !step.isCurrentStep()) {
						// 如果步骤不存在或下一步骤也不是当前正在处理步骤下才会执行这段代码。
						saveNextStep(connection, current, next);
					}
				}
			}
			// 执行自由流环节处理人员相关的消息配置
			sendMessage(current.getProcessor(), nexts);

			if (!hasConnection) {
				connection.commit();
			}
		} catch (Exception e) {
			if (!hasConnection) {
				JdbcDAO.rollback(connection);
			}
			throw new PlatformException("流程流转时发生异常：" + e.getMessage(), e);
		} finally {
			if (!hasConnection) {
				CloseUtils.closeConnections(connection);
			}
		}
	}

	/**
	 * 构建抄送步骤信息
	 * 
	 * @param current
	 *            当前步骤
	 * @param readerUsers
	 *            抄送人员ID列表
	 * @return 不会返回空对象
	 */
	private List<IFreeflowStep> buildCopyReaderSteps(IFreeflowStep current,
			List<String> readerUsers) {
		// At least one reader is required; an empty or null list aborts the copy.
		if (BeanUtils.emptyCollection(readerUsers)) {
			throw new PlatformException("没有为流程指定抄送人员，不能流转！");
		}
		List<IFreeflowStep> steps = new ArrayList<IFreeflowStep>();
		Date date = new Date();
		for (String processor : readerUsers) {
			IFreeflowStep step = new FreeflowStep();
			step.setStepId(UniqueIDGenerator.getInstance().generate());
			step.setFreeflowId(freeflowId);
			step.setProcessor(processor);
			// Reader type is what makes checkAttachments and checkActions skip these steps later.
			step.setProcessType(ProcessType.READER);
			step.setBegin(date);
			step.setState(WorkflowStepState.Underway);
			// Reader limits always come from the per-processor-pair lookup, since no page limit is
			// accepted here.
			Date limit = calulateStepTimeLimit(current.getProcessor(),
					processor);
			step.setTimeLimit(limit);
			step.setWorkDay(DateUtils.getWorkdayCount(step.getBegin(),
					step.getTimeLimit()));
			steps.add(step);
		}
		return steps;
	}

	/************************ 抄送函数 ***************************/

	/**
	 * 删除业务表中与本流程关联的业务数据（按字段映射关系中的业务编号字段），没有映射关系时不删除
	 */
	@Override
	public boolean deleteBusiness(Connection connection) {
		// freeflowDef must be set; a missing relation map, table name or business column yields
		// false without touching the database.
		Map<String, String> fieldRelations = freeflowDef.getFieldRelations();
		String tableName = getFreeflowDef().getTableName();
		String businessColumn = fieldRelations == null ? null : fieldRelations.get("businessId");
		if (StringUtils.isEmpty(tableName) || StringUtils.isEmpty(businessColumn)) {
			return false;
		}
		// Table and column names are inserted into the statement text from the definition, while
		// the business ID is bound as a VARCHAR parameter.
		QueryHelper query = new QueryHelper("DELETE FROM " + tableName + " WHERE " + businessColumn + " = ?");
		query.addParameter(Types.VARCHAR, getBusinessId());
		// True when at least one row was removed, so false can also mean no row matched the
		// business ID.
		return new JdbcDAO().executeSQL(connection, query) > 0;
	}

	/**
	 * 是否显示签章位置，默认显示；业务自由流可按业务数据覆盖
	 */
	@Override
	public boolean isShowSignature(Connection connection) {
		// Always true here; the connection is not used.
		return true;
	}

}
