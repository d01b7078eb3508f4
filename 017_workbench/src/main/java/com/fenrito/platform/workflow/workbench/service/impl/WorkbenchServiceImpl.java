/*
 * Serves the workbench screens of a workflow platform: counts and pages of a user's pending,
 * processed and finished tasks, the flows a user may start, and everything one task page needs.
 * Most query methods add the configured system id, and often the user id, to a parameter map and
 * pass it to WorkbenchDAO. Several of them write into the caller's own map. Failures are logged
 * and rethrown wrapped in WorkbenchException or WorkflowException. findWorkflowInfo builds the
 * task page in order: findWorkflowStepInfo produces a result map, which is then passed to
 * findWorkflowButton once per button type, then to findStepTransitionBtn, and finally
 * findWorkflowAction. getDetailUrl relies on the flowType tag that loadUserStartWorkflowRecord
 * sets.
 */
package com.fenrito.platform.workflow.workbench.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.DateUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.freeflow.domain.FreeflowDefinition;
import com.fenrito.platform.freeflow.engine.IFreeflow;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowAction;
import com.fenrito.platform.workflow.definition.IWorkflowDefinition;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.MultiProcessType;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.workflow.definition.WorkflowProcessersDefinition;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;
import com.fenrito.platform.workflow.definition.WorkflowStepOptDefinition;
import com.fenrito.platform.workflow.definition.WorkflowStepPreTransition;
import com.fenrito.platform.workflow.definition.WorkflowTransition;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;
import com.fenrito.platform.workflow.engine.AbstractPlatformWorkflow;
import com.fenrito.platform.workflow.service.WorkflowUtils;
import com.fenrito.platform.workflow.workbench.dao.WorkbenchDAO;
import com.fenrito.platform.workflow.workbench.exception.WorkbenchException;
import com.fenrito.platform.workflow.workbench.service.IWorkbenchService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stateless apart from the injected DAO. Every per-request value travels in the Map arguments,
 * keyed by the constants below.
 */
@Service
public class WorkbenchServiceImpl implements IWorkbenchService {

	/**
	 * The button type constants from HOME to TURN_DEAL are the strings callers list in types1,
	 * types2 and types3. findWorkflowButton matches them exactly, so a type not in this set
	 * produces a button with empty desc and url.
	 */
	private static final String HOME = "home"; // 详情

	private static final String SEND_BACK = "sendBack"; // 退回

	private static final String TRANSITION = "transition"; // 顺序流转

	private static final String AUTO_TRANSITION = "autoTransition"; // 单步转

	private static final String HELPER = "helper"; // 协办处理

	private static final String READER = "reader"; // 流转阅读

	private static final String COPY_READER = "copyReader"; // 抄送阅读

	private static final String HISTORY_LIST = "historyList"; // 历史记录

	private static final String IMAGE_VIEW = "imageView"; // 流程示意图

	private static final String ATTACHMENT_INFO = "attachmentInfo"; // 附件信息

	private static final String SINGLE_FINISH = "singleFinish"; // 办理完毕

	private static final String FINISH = "finish"; // 结束流程

	private static final String TURN_DEAL = "turnDeal";// 节点移交

	/**
	 * Literal text put into the child-step slot of transition, endorse and joint-process URLs when
	 * no specific child step is chosen. findStepTransitionBtn puts a real child step id in the
	 * same slot for its per-child transition buttons.
	 */
	private static final String REST_PLACEHOLDER = "null";

	/**
	 * Written as SFYD by updateReadStatus.
	 */
	private static final String READ_STATUS = "1"; // 办理状态--已读(1为已读)

	@Autowired
	private WorkbenchDAO workbenchDAO;

	/**
	 * Map key that findContentPage reads to look up the workflow definition.
	 */
	private static final String WORKFLOW_DEF_ID = "LCLXBH";

	private static final String STEP_ID = "stepId";

	/**
	 * Key under which findWorkflowStepInfo stores the WorkflowStepInfo. findWorkflowButton,
	 * findStepTransitionBtn and findWorkflowAction read the step from this key.
	 */
	private static final String STEP_INFO = "stepInfo";

	/**
	 * SHOW, WEBROOT and TYPE are request keys that findWorkflowInfo copies or sets on the shared
	 * step-info map before each button lookup. URL is the key for the link in each returned button
	 * or action map.
	 */
	private static final String SHOW = "SHOW";

	private static final String WEBROOT = "webRoot";

	private static final String TYPE = "type";

	private static final String URL = "url";

	@Override
	public Map<String, Object> queryZsZcCsBjNumber(String workflowType,
			String workflowInfo, String userId) throws WorkbenchException {
		try {
			String systemId = Toolkit
					.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId");
			Map<String, Object> param = new HashMap<String, Object>();
			// The map is built fresh here, so the caller's arguments are not modified. QX receives
			// the current moment, and optional filters are added only when non-empty.
			param.put("BZCLR", userId);
			param.put("LCSSXT", systemId);
			param.put("QX", new Date());

			if (!StringUtils.isEmpty(workflowType)) {
				param.put("LCLXBH", workflowType);
			}

			if (!StringUtils.isEmpty(workflowInfo)) {
				// Task text is wrapped for a LIKE match, so "abc" becomes "%abc%".
				param.put("RWXX", "%" + workflowInfo + "%");
			}
			return workbenchDAO.queryZsZcCsBjNumber(param);
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "查询流程任务办理信息异常", e);
			throw new WorkbenchException("查询流程任务办理信息异常", e);
		}
	}

	/**
	 * 获取用户可启动的流程：工作流程需设置了启动界面且属于当前系统，自由流程直接从缓存获取
	 */
	@Override
	public List<Map<String, Object>> loadUserStartWorkflow(String yhid)
			throws WorkflowException {
		try {
			List<Map<String, Object>> userFlows = new ArrayList<Map<String, Object>>();
			// 普通工作流程
			List<String> strTasks = WorkflowFactory.getStartableFlows(yhid);
			// 当前系统标识
			String systemId = Toolkit
					.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId");
			// Each startable id is kept only if its definition loads, has a start page and belongs
			// to this system. A lookup that throws RuntimeException is logged and skipped, so one
			// broken definition does not fail the whole list.
			if (CollectionUtils.isNotEmpty(strTasks)) {
				for (String str : strTasks) {
					IWorkflowDefinition workflowDefinition = null;
					try {
						workflowDefinition = WorkflowFactory
								.getWorkflowDefinition(str);
					} catch (RuntimeException e) {
						LoggerUtil.error(getClass(), "获取流程定义异常", e);
						continue;
					}

					if (StringUtils.isEmpty(workflowDefinition.getStartPage())) {
						continue;
					}

					if (!systemId.equals(workflowDefinition.getSystemId())) {
						continue;
					}

					// Ordinary flow entries carry LCMK but no YHBH, while the free-flow entries
					// built below carry YHBH but no LCMK. Both kinds share LCMC, STARTURL and
					// LCBH.
					Map<String, Object> workflow = new HashMap<>();

					workflow.put("LCMC", workflowDefinition.getFlowDesc());
					workflow.put("STARTURL", workflowDefinition.getStartPage());
					workflow.put("LCBH", str);
					workflow.put("LCMK", workflowDefinition.getModule());
					userFlows.add(workflow);

				}
			}

			// 返回自由流定义
			List<FreeflowDefinition> freeflowDefs = FreeflowFactory.getCache()
					.getCanStartFreeflowDefs(systemId, yhid);
			// With no free flows, the ordinary list is returned as is, which may be empty.
			if (CollectionUtils.isEmpty(freeflowDefs)) {
				return userFlows;
			}
			for (FreeflowDefinition freeflowDef : freeflowDefs) {
				Map<String, Object> freeflow = new HashMap<>();
				freeflow.put("YHBH", yhid);
				freeflow.put("LCBH", freeflowDef.getId());
				freeflow.put("LCMC", freeflowDef.getName());
				freeflow.put("STARTURL", freeflowDef.getStartPage());
				userFlows.add(freeflow);
			}
			return userFlows;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "加载用户可启动流程异常:" + yhid, e);
			throw new WorkflowException("加载用户可启动流程异常:" + yhid, e);
		}
	}

	@Override
	public PageInfo<Map<String, Object>> loadUserStartWorkflowRecord(
			int pageNum, int pageSize, Map<String, Object> searchInfo)
			throws WorkflowException {
		try {
			// Adjusts the SEARCH entry of the caller's map for a LIKE query before paging starts.
			SQLUtils.fillLike(searchInfo, "SEARCH");

			// Paging is started immediately before the DAO query it is meant to page, with no
			// other query in between.
			DataHelper.startPage(pageNum, pageSize);
			List<Map<String, Object>> list = workbenchDAO
					.loadWorkflowStartRecord(searchInfo);
			if (!CollectionUtils.isEmpty(list)) {
				// 做自由流程的判断
				for (Map<String, Object> map : list) {
					// A missing LCLXBH is checked as "". Every row is tagged "freeflow" or
					// "workflow", and getDetailUrl uses this tag to choose how to build the detail
					// URL.
					String lclxbh = map.get("LCLXBH") == null ? "" : map.get(
							"LCLXBH").toString();
					if (FreeflowFactory.getManager().isFreeflow(null, lclxbh)) {
						map.put("flowType", "freeflow");
					} else {
						map.put("flowType", "workflow");
					}
				}
			}
			// The page wrapper is built from the same list object whose rows were just tagged, so
			// the tags appear in the page.
			return new PlatformPageInfo<>(list);
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "加载用户启动流程记录异常:" + searchInfo, e);
			throw new WorkflowException("加载用户启动流程记录异常:" + searchInfo, e);
		}
	}

	@Override
	public List<Map<String, Object>> loadUserStartWorkflowType(String yhid)
			throws WorkflowException {
		try {
			return workbenchDAO.loadWorkflowStartType(yhid);
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "加载用户启动流程类型异常:" + yhid, e);
			throw new WorkflowException("加载用户启动流程类型异常:" + yhid, e);
		}
	}

	/**
	 * @param workflowType
	 *            流程类型ID
	 * @param workflowInfo
	 *            任务信息
	 * @param userId
	 *            用户ID
	 */
	@Override
	public List<Map<String, Object>> queryWorkflowTypeNumber(
			String workflowType, String workflowInfo, String userId)
			throws WorkbenchException {
		try {
			String systemId = Toolkit
					.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId");
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("BZCLR", userId);
			param.put("LCSSXT", systemId);

			if (!StringUtils.isEmpty(workflowType)) {
				param.put("LCLXBH", workflowType);
			}

			// Same LIKE wrapping as queryZsZcCsBjNumber. Unlike that method, no QX date is added.
			if (!StringUtils.isEmpty(workflowInfo)) {
				param.put("RWXX", "%" + workflowInfo + "%");
			}

			return workbenchDAO.queryWorkflowTypeNumber(param);
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "查询流程类型数量", e);
			throw new WorkbenchException("查询流程类型数量", e);
		}
	}

	/**
	 * 查询用户待办任务信息
	 */
	@Override
	public List<Map<String, Object>> queryUnderwayWorkflow(
			Map<String, Object> param, String userId)
			throws WorkbenchException {
		try {
			String systemId = Toolkit
					.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId");
			// set SYSTEM_ID
			param.put("USER_ID", userId);
			param.put("SYSTEM_ID", systemId);
			SQLUtils.fillLike(param, "RWXX");

			return workbenchDAO.queryUnderwayWorkflow(param);
		} catch (Exception e) {
			String exceptionMessage = "查询待办任务异常:" + param;
			LoggerUtil.error(getClass(), exceptionMessage, e);
			throw new WorkbenchException(exceptionMessage, e);
		}
	}

	/**
	 * 根据用户ID查询办结任务统计信息
	 */
	@Override
	public List<Map<String, Object>> queryFinishedWorkflowCount(String userId)
			throws WorkbenchException {
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			String systemId = Toolkit
					.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId");
			param.put("USER_ID", userId);
			param.put("SYSTEM_ID", systemId);
			return workbenchDAO.queryFinishedWorkflowCount(param);
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "根据用户ID查询办结任务数量异常:" + userId, e);
			throw new WorkbenchException("根据用户ID查询办结任务数量异常:" + userId, e);
		}
	}

	/**
	 * This overload adds only SYSTEM_ID. Any user or other filter must already be in the caller's
	 * map, which this call modifies.
	 */
	@Override
	public List<Map<String, Object>> queryFinishedWorkflowCount(
			Map<String, Object> param) throws WorkbenchException {
		try {
			String systemId = Toolkit
					.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId");
			param.put("SYSTEM_ID", systemId);
			return workbenchDAO.queryFinishedWorkflowCount(param);
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "查询办结任务数量异常:" + param, e);
			throw new WorkbenchException("查询办结任务数量异常:" + param, e);
		}
	}

	@Override
	public List<Map<String, Object>> queryProcessedWorkflowCount(String userId)
			throws WorkbenchException {
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			String systemId = Toolkit
					.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId");
			param.put("USER_ID", userId);
			param.put("SYSTEM_ID", systemId);
			return workbenchDAO.queryProcessedWorkflowCount(param);
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "根据用户ID查询已办任务数量异常:" + userId, e);
			throw new WorkbenchException("根据用户ID查询已办任务数量异常:" + userId, e);
		}
	}

	/**
	 * This overload adds only SYSTEM_ID to the caller's map. Any user filter has to come from the
	 * caller.
	 */
	@Override
	public List<Map<String, Object>> queryProcessedWorkflowCount(
			Map<String, Object> param) throws WorkbenchException {
		try {
			String systemId = Toolkit
					.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId");
			param.put("SYSTEM_ID", systemId);
			return workbenchDAO.queryProcessedWorkflowCount(param);
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "查询已办任务数量异常:" + param, e);
			throw new WorkbenchException("查询已办任务数量异常:" + param, e);
		}
	}

	@Override
	public Map<String, List<Map<String, Object>>> queryBTUnderwayWorkflow(
			Map<String, Object> map) throws WorkbenchException {
		try {
			List<Map<String, Object>> workflows = workbenchDAO
					.queryBTUnderwayWorkflow(map);
			// Returns null, not an empty map, when the DAO finds no rows. Callers have to handle
			// the null.
			if (CollectionUtils.isEmpty(workflows)) {
				return null;
			}

			// A LinkedHashMap keeps the groups in the order their first row arrives from the
			// query.
			Map<String, List<Map<String, Object>>> workflowMap = new LinkedHashMap<String, List<Map<String, Object>>>();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.getDefault(Locale.Category.FORMAT));
			for (Map<String, Object> workflow : workflows) {
				String stepId = workflow.get("BZDYBH").toString();
				String stepName = workflow.get("BZMC").toString();
				// Rows without BZQX_DATE get neither STEPREMAIN_HOUR nor BZQX_MINUTE. Every row
				// must have non-null BZDYBH and BZMC, or toString throws and the whole call fails.
				Date bzqx = (Date) workflow.get("BZQX_DATE");
				if (bzqx != null) {
					Date cur = new Date();
					int hour = DateUtils.getDateDiff(cur, bzqx, 10);
					workflow.put("STEPREMAIN_HOUR", hour);
					workflow.put("BZQX_MINUTE", df.format(bzqx));
				}
				// Rows are grouped by step id and step name together. For example, step id S1 with
				// name Draft gives the key "S1###Draft".
				String key = stepId + "###" + stepName;
				if (!workflowMap.containsKey(key)) {
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					list.add(workflow);
					workflowMap.put(key, list);
				} else {
					workflowMap.get(key).add(workflow);
				}
			}

			return workflowMap;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "查询待办任务异常:" + map, e);
			throw new WorkbenchException("查询待办任务异常:" + map, e);
		}
	}

	@Override
	public List<Map<String, Object>> queryBTUnderwayWorkflowTypes(
			Map<String, Object> map) throws WorkbenchException {
		try {
			String systemId = Toolkit
					.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId");
			map.put("SYSTEMID", systemId);
			return workbenchDAO.queryBTUnderwayWorkflowTypes(map);
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "查询待办流程类型异常:" + map, e);
			throw new WorkbenchException("查询待办流程类型异常:" + map, e);
		}
	}

	@Override
	public Map<String, Object> findWorkflowStepInfo(Map<String, Object> map)
			throws WorkbenchException {
		try {
			// stepId is required. The step info loaded here is the one that all the later button
			// and action methods reuse through STEP_INFO.
			String stepId = map.get(STEP_ID).toString();
			WorkflowStepInfo stepInfo = WorkflowFactory
					.getWorkflowStepInfo(stepId);
			Map<String, Object> result = new HashMap<>();
			result.put(STEP_INFO, stepInfo);
			result.put("businessId", stepInfo.getWorkflow()
					.getWorkflowInfo().getBusinessId());
			result.put("workflowId", stepInfo.getWorkflow()
					.getWorkflowInfo().getWorkflowId());
			result.put("USER_CACHE", JDBCUsersCache.getInstance()
					.getUserCache());
			result.put("actions", stepInfo.getActions());
			// 只读角色，获取只读的表单URL
			Object show = map.get(SHOW);
			boolean isOnlyShow = false;
			// Read-only actions replace the full list only when SHOW is present and is "leader" or
			// the user is a reader of this step. Without SHOW, even a reader keeps the editable
			// actions here.
			if (null != show
					&& (("leader".equals(show) || stepInfo.isProcessReader()))) {
				List<IWorkflowAction> actionurls = stepInfo.getReadonlyActions();
				result.put("actions", actionurls);
				isOnlyShow = true;
			}
			result.put("isOnlyShow", isOnlyShow);

			// -------------------- 获取人员列表 ----------------------//
			WorkflowStep current = stepInfo.getStep();
			// 当前办理人
			IUser user = JDBCUsersCache.getInstance().getUser(
					current.getProcesser());
			IWorkflowStepDefinition stepDef = stepInfo.getStepDef();
			List<IWorkflowStepDefinition> childrens = new ArrayList<>();
			Map<String, List<IUser>> usersMap = new HashMap<>();
			// Candidates are gathered only when the step has next steps. Countersign and
			// joint-process children are skipped, as is any child with no candidate users. A
			// failure here does not abort the call: it is recorded under hasException and
			// exceptionMessage, and the method goes on.
			if (!stepDef.noNextStep()) {
				try {
					WorkflowTransition transition = WorkflowUtils
							.getWorkflowTransition(stepId);
					Iterator<WorkflowStepPreTransition> iter = transition
							.getChildrens().iterator();
					while (iter.hasNext()) {
						WorkflowStepPreTransition pre = iter.next();
						if (pre.getDefinition().isCountersignStep()
								|| pre.getDefinition().isJointProcessStep()) {
							continue;
						}
						IWorkflowStepDefinition definition = pre
								.getDefinition();
						WorkflowProcessersDefinition wpd = definition
								.getProcDefinition();
						List<IUser> users = wpd.listProcesser(
								user.getDepartment(), pre.getWorkflow(),
								pre.getWorkflowStep());
						if (!BeanUtils.emptyCollection(users)) {
							usersMap.put(definition.getStepId(), users);
							childrens.add(definition);
						}
					}
				} catch (Exception e) {
					result.put("hasException", true);
					result.put("exceptionMessage", e.getMessage());
				}
			}

			// Flattens the candidate users into userList, one entry per user per child step, in
			// child order. The list holds at most ten entries: once count reaches 10, every later
			// user hits the break before being added.
			if (!CollectionUtils.isEmpty(childrens)) {
				List<IUser> stepUsers = null;
				List<Map<String, Object>> userList = new ArrayList<>();
				int count = 0;
				for (IWorkflowStepDefinition child : childrens) {
					stepUsers = usersMap.get(child.getStepId());
					for (IUser setpUser : stepUsers) {
						Map<String, Object> userResult = new HashMap<>();
						userResult.put("stepDesc", child.getStepDesc());
						userResult.put("stepId", child.getStepId());
						userResult.put("actionDesc", child.getActionDesc());
						userResult.put("userId", setpUser.getUserId());
						// The display name is the yhcw value, falling back to the user name when
						// that is empty.
						String setpUserYhcw = StringUtils.isEmpty(setpUser
								.getYhcw()) ? setpUser.getUserName() : setpUser
								.getYhcw();
						userResult.put("setpUserYhcw", setpUserYhcw);

						String userId = setpUser.getUserId();
						IUser u = JDBCUsersCache.getInstance().getUser(userId);
						// For a user who has delegated, userId is replaced by the delegate's id
						// and the delegate's display name is added. setpUserYhcw still shows the
						// original user.
						if (u.isInDelegate()) {
							IUser delegateUser = JDBCUsersCache.getInstance()
									.getDelegateUser(userId);
							if (!u.getUserId().equals(delegateUser.getUserId())) {
								userResult.put("userId",
										delegateUser.getUserId());
								String delegateUserYhcw = StringUtils
										.isEmpty(delegateUser.getYhcw()) ? delegateUser
										.getUserName() : delegateUser.getYhcw();
								userResult.put("delegateUserYhcw",
										delegateUserYhcw);
							}
						}

						if (count < 10) {
							userList.add(userResult);
						} else {
							break;
						}
						count++;
					}
				}
				result.put("userList", userList);
			}

			// -------------------- 判断是否可以结束节点 ----------------------//
			AbstractPlatformWorkflow workflow = (AbstractPlatformWorkflow) WorkflowFactory
					.loadWorkflow(stepInfo.getWorkflow().getWorkflowInfo()
							.getWorkflowId(), true);
			if (workflow == null) {
				throw new WorkflowException("不存在流程编号是["
						+ stepInfo.getWorkflow().getWorkflowInfo()
								.getWorkflowId() + "]的流程信息");
			}
			boolean canfinish = false;
			List<WorkflowStep> underwaySteps = workflow
					.getCurrentWorkflowSteps();
			// Finishing normally requires that this is the only underway step. For a multi-master
			// step of SINGLE_PROCESS type, it is also enough that every underway step is one of
			// its multi-master siblings. For example, three underway steps that are all siblings
			// of this step give a size match of 3 == 3.
			boolean isExistOne = underwaySteps.size() == 1;
			WorkflowStep finishStep = current;
			List<WorkflowStep> mutiSteps = null;
			if (finishStep.getProcessType() == ProcessType.MULTI_MASTER) {
				if (finishStep.getDefinition().getProcDefinition()
						.getMultiType() == MultiProcessType.SINGLE_PROCESS) {

					mutiSteps = workflow.findMutiMasterWorkflowSteps(finishStep);

					if (underwaySteps.size() == mutiSteps.size()) {
						isExistOne = true;
					}
				}
			}
			// 多人节点这个办理人必须是主办
			if (isExistOne && finishStep.getDefinition().canFinish()
					&& finishStep.getProcessType().isMaster()) {
				canfinish = true;
			}
			result.put("canfinish", canfinish);
			return result;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "获取流程步骤信息异常:" + map, e);
			throw new WorkbenchException("获取流程步骤信息异常:" + map, e);
		}
	}

	/**
	 * Builds a single button from map keys webRoot, stepId, workflowId, stepInfo and type. Returns
	 * null when the button is hidden. Otherwise it returns type, desc and url. When type is empty
	 * or stepInfo is null, desc and url are both empty strings.
	 */
	public Map<String, Object> findWorkflowButton(Map<String, Object> map)
			throws WorkbenchException {
		String url = "";
		String desc = "";
		boolean hide = false;
		String btnConfigKey = "bd.sys.config.flow.workflow.operate.";
		// These three values are read before the type check, so they must be present even when no
		// button is produced.
		String webRoot = map.get(WEBROOT).toString();
		String stepId = map.get(STEP_ID).toString();
		String workflowId = map.get("workflowId").toString();
		WorkflowStepInfo stepInfo = (WorkflowStepInfo) map.get(STEP_INFO);

		// 按钮类型为空或无步骤信息时只返回空的按钮信息
		if (!StringUtils.isEmpty(map.get(TYPE)) && stepInfo != null) {
			String type = map.get(TYPE).toString();
			WorkflowStepOptDefinition stepOpt = stepInfo.getStepOpt();
			// view is true for "view"="true" or SHOW="leader". For most action buttons it hides
			// the button whatever the step allows.
			boolean view = "true".equals(map.get("view"))
					|| "leader".equals(map.get(SHOW));
			hide = false;

			if (SEND_BACK.equals(type)) {
				// Each label comes from the config key prefix plus the type, for example
				// "bd.sys.config.flow.workflow.operate.sendBack", falling back to the step
				// option's own text.
				desc = Toolkit.getConfigValue(btnConfigKey + type,
						stepOpt.getDescTh());
				url = webRoot
						+ "/platform/workflowpagecontroller/sendbackpage/"
						+ stepId;
				hide = view || !stepInfo.isCanSendback();
				hide |= !stepOpt.isShowTh();
			} else if (TRANSITION.equals(type)) {
				// 顺序流转
				desc = Toolkit.getConfigValue(btnConfigKey + type,
						stepOpt.getDescSglz());
				// The child-step slot holds REST_PLACEHOLDER, so the page is opened without a
				// preselected next step.
				url = webRoot
						+ "/platform/workflowpagecontroller/transitionpage/"
						+ stepId + "/false/" + REST_PLACEHOLDER + "/1";
				hide = view || !stepInfo.isCanTransition();
				hide = hide || !stepInfo.isCanTransitionMaster();
				hide |= !stepOpt.isShowSglz();
			} else if (AUTO_TRANSITION.equals(type)) {
				// 单步流转
				desc = Toolkit.getConfigValue(btnConfigKey + type,
						stepOpt.getDescZdlz());
				// Single-step transition and helper buttons carry only the bare step id as their
				// url, with no webRoot prefix.
				url = stepId;
				hide = view || !stepInfo.isCanAutoTransition();
				hide |= !stepOpt.isShowZdlz();
			} else if (HELPER.equals(type)) {
				// 协办处理
				desc = Toolkit.getConfigValue(btnConfigKey + type,
						stepOpt.getDescXbblwb());
				url = stepId;
				hide = view || !stepInfo.isProcessHelper();
				hide |= !stepOpt.isShowXbblwb();
			} else if (READER.equals(type)) {
				// 流转阅读
				desc = Toolkit.getConfigValue(btnConfigKey + type,
						stepOpt.getDescLwyy());
				url = webRoot + "/platform/workflowpagecontroller/readerpage/"
						+ stepId;
				hide = view || !stepInfo.isProcessReader();
				hide |= !stepOpt.isShowLwyy();
			} else if (COPY_READER.equals(type)) {
				// 抄送阅读
				desc = Toolkit.getConfigValue(btnConfigKey + type,
						stepOpt.getDescCs());
				// "{options}" is left in the URL as literal text. Any configured department list
				// is appended as rydy, reduced to ids by filterDeptId.
				url = webRoot
						+ "/platform/workflowpagecontroller/copyreaderpage/"
						+ stepId + "/{options}";
				String rydy = stepOpt.getScRydy();
				if (StringUtils.isNotEmpty(rydy)) {
					url += "?rydy=" + filterDeptId(rydy);
				}
				// hide is still false on this branch, so only the show flag decides. view does not
				// hide the copy-reader button.
				hide |= !stepOpt.isShowCs();
			} else if (HISTORY_LIST.equals(type)) {
				// 历史记录
				desc = Toolkit.getConfigValue(btnConfigKey + type,
						stepOpt.getDescLclb());
				url = webRoot
						+ "/platform/workflowpagecontroller/stepshistory/"
						+ workflowId + "/" + stepId;
				// History, image view, attachment and home buttons are never hidden by view or by
				// step permissions.
				hide = false;
			} else if (IMAGE_VIEW.equals(type)) {
				// 流程示意图
				desc = Toolkit.getConfigValue(btnConfigKey + type,
						stepOpt.getDescLcst());
				url = stepOpt.getActionLcst();
				hide = false;
			} else if (ATTACHMENT_INFO.equals(type)) {
				// 流程附件列表信息
				desc = Toolkit.getConfigValue(btnConfigKey + type,
						stepOpt.getDescFjxx());
				url = stepOpt.getActionFjxx();
				hide = false;
			} else if (SINGLE_FINISH.equals(type)) {
				// 办理完毕
				desc = Toolkit.getConfigValue(btnConfigKey + type,
						stepOpt.getDescBlwb());
				url = webRoot
						+ "/platform/workflowpagecontroller/singlefinishpage/"
						+ stepId;
				hide = view || !stepInfo.isCanFinishUserDef();
				hide |= !stepOpt.isShowBlwb();
			} else if (FINISH.equals(type)) {
				// 结束流程
				desc = Toolkit.getConfigValue(btnConfigKey + type,
						stepOpt.getDescJslc());
				url = webRoot
						+ "/platform/workflowpagecontroller/finishpage/"
						+ stepId;
				hide = view || !stepInfo.isCanFinish();
				hide |= !stepOpt.isShowJslc();
			} else if (HOME.equals(type)) {
				// 详情
				desc = Toolkit.getConfigValue(btnConfigKey + type, "详情");
				String homeUrl = "";
				// 详情显示只读信息
				if ("FORM".equals(stepInfo.getWorkflowDef().getContentType())) {
					homeUrl = "/pages/platform/dynaform/exec/basicForm.jsp?type="
							+ "STEP_CONTENT"
							+ "&formId="
							+ stepInfo.getStepDef().getContentForm()
									.getFormId() + "&";
				} else {
					homeUrl = stepInfo.getWorkflowDef().getContentPage();
				}

				url = webRoot + homeUrl;

				// Three URL shapes are possible. A dynamic-form render URL gets lowercase query
				// parameters and recordId. A URL ending in "&" gets uppercase query parameters.
				// Any other URL gets five path segments; for example, webRoot "/app" and content
				// page "/biz/view" give "/app/biz/view/defId/wfId/stepDefId/stepId/businessId".
				if (url
						.indexOf("/dynamicform/viewresolvercontroller/render") >= 0) {
					url += "?lcbh="
							+ stepInfo.getWorkflowDefId()
							+ "&lcslbh="
							+ stepInfo.getWorkflowId()
							+ "&bzdybh="
							+ stepInfo.getStepDefId()
							+ "&bzbh="
							+ stepInfo.getStepId()
							+ "&recordId="
							+ stepInfo.getBusinessId();
				} else if (url.endsWith("&")) {
					// 表单页 basicForm.jsp 按参数取流程、实例、步骤定义和步骤编号
					url += "LCBH=" + stepInfo.getWorkflowDefId() + "&LCSLBH="
							+ stepInfo.getWorkflowId() + "&BZDYBH="
							+ stepInfo.getStepDefId() + "&BZBH="
							+ stepInfo.getStepId();
				} else {
					url += "/" + stepInfo.getWorkflowDefId() + "/"
							+ stepInfo.getWorkflowId() + "/"
							+ stepInfo.getStepDefId() + "/"
							+ stepInfo.getStepId() + "/"
							+ stepInfo.getBusinessId();
				}
				hide = false;
			} else if (TURN_DEAL.equals(type)) {
				// 节点移交
				desc = Toolkit.getConfigValue(btnConfigKey + type,
						stepOpt.getDescJb());
				url = webRoot
						+ "/platform/workflowpagecontroller/turndealpage/"
						+ stepId;
				hide = view || !stepInfo.canTurnDeal();
			}

			if (hide) {
				return null;
			}

			// show is embedded as a quoted literal. For example, SHOW "leader" gives
			// "{'show':'leader'}", which replaces any #param# in the url.
			String show = "";
			if (!StringUtils.isEmpty(map.get(SHOW))) {
				show = map.get(SHOW).toString();
			}
			String param = "{'show':'" + show + "'}";
			// Placeholders that configured action URLs may contain, such as #stepId# or
			// #businessId#, are filled from the step info here.
			url = url.replace("#param#", param).replaceAll("#type#", type)
					.replaceAll("#stepId#", stepInfo.getStepId())
					.replaceAll("#stepDefId#", stepInfo.getStepDefId())
					.replaceAll("#workflowId#", stepInfo.getWorkflowId())
					.replaceAll("#workflowDefId#", stepInfo.getWorkflowDefId())
					.replaceAll("#businessId#", stepInfo.getBusinessId());
		}
		Map<String, Object> result = new HashMap<>();
		result.put("type", map.get(TYPE));
		result.put("desc", desc);
		result.put(URL, url);
		return result;
	}

	/**
	 * Produces the step-specific buttons shown next to the standard ones: feedback and endorse for
	 * countersign steps, feedback and hand-over for joint-process steps, and one button per
	 * allowed child step for masters. Returns null when the page is read-only, user-defined, not
	 * on a platform workflow, not the current step, or not able to transition.
	 */
	private List<Map<String, Object>> findStepTransitionBtn(
			Map<String, Object> map, boolean containTransition) {

		WorkflowStepInfo stepInfo = (WorkflowStepInfo) map.get(STEP_INFO);
		if ("true".equals(map.get("view"))
				|| "leader".equals(map.get(SHOW))
				|| stepInfo.isUserDefined()
				|| !(stepInfo.getWorkflow() instanceof AbstractPlatformWorkflow)
				|| !stepInfo.isCurrentStep()
				|| (!stepInfo.isCanTransition()
						&& !stepInfo.isCountersignStep() && !stepInfo
							.isJointProcessStep())) {
			return null;
		}

		// Prepares a transition without performing it, only to learn which child steps are
		// reachable from this step for this processer.
		WorkflowCommand command = new WorkflowCommand(
				WorkflowCommandType.PREPARE_TRANSITION);
		command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
		command.setWorkflowId(stepInfo.getWorkflowId());
		command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
		command.setStepId(stepInfo.getStepId());
		command.setStepDefineId(stepInfo.getStepDefId());
		command.setProcesser(ActionHelper.getShareId());
		command.setProcessType(stepInfo.getProcessType());
		WorkflowTransition transition = stepInfo.getWorkflow()
				.beforeTransition(command);
		if (transition.getChildrenCount() < 1) {
			return null;
		}

		// The one builder is reused for every button. Each branch clears it with delete after
		// copying it out, so URLs do not run together.
		StringBuilder url = new StringBuilder(32);
		String webRoot = map.get(WEBROOT).toString();
		String stepId = stepInfo.getStepId();
		List<Map<String, Object>> buttons = new ArrayList<>();
		if (stepInfo.getStepDef().isCountersignStep()) {
			// 会签时处理
			if (stepInfo.isCanFeedback()) {
				url.append(webRoot)
						.append("/platform/workflowpagecontroller/feedbackpage/")
						.append(stepId);
				Map<String, Object> btn = new HashMap<>();
				btn.put(TYPE, "feedbcak");
				btn.put("desc", "返回");
				btn.put(URL, url.toString());
				url.delete(0, url.length());
				buttons.add(btn);
			}

			if (stepInfo.isCanEndorse()) {
				url.append(webRoot)
						.append("/platform/workflowpagecontroller/endorsepage/")
						.append(stepId).append('/').append(REST_PLACEHOLDER);
				Map<String, Object> btn = new HashMap<>();
				btn.put(TYPE, "endorse");
				btn.put("desc", "加签");
				btn.put(URL, url.toString());
				url.delete(0, url.length());
				buttons.add(btn);
			}
		} else if (stepInfo.getStepDef().isJointProcessStep()) {
			// 会办时处理
			if (stepInfo.isCanJointProcessFeedback()) {
				url.append(webRoot)
						.append("/platform/workflowpagecontroller/jointprocessfeedbackpage/")
						.append(stepId);
				Map<String, Object> btn = new HashMap<>();
				btn.put(TYPE, "jointprocessFeedback");
				btn.put("desc", "返回");
				btn.put(URL, url.toString());
				url.delete(0, url.length());
				buttons.add(btn);
			}

			if (stepInfo.isCanJointProcessTransition()) {
				url.append(webRoot)
						.append("/platform/workflowpagecontroller/jointprocessTransitionPage/")
						.append(stepId).append('/').append(REST_PLACEHOLDER);
				Map<String, Object> btn = new HashMap<>();
				btn.put(TYPE, "jointprocessTransition");
				btn.put("desc", "交办");
				btn.put(URL, url.toString());
				url.delete(0, url.length());
				buttons.add(btn);
			}
		} else if (stepInfo.getProcessType().isMaster()) {
			// 发出会签和加签时处理
			for (WorkflowStepPreTransition pre : transition.getChildrens()) {
				// A countersign child appears only when this step may countersign. An ordinary
				// child appears only when the step options show steps. Joint-process children
				// always pass this filter.
				if ((!pre.getDefinition().isCountersignStep() || stepInfo
						.isCanCountersign())
						&& (stepInfo.getStepOpt().isShowSteps()
								|| pre.getDefinition().isCountersignStep() || pre
								.getDefinition().isJointProcessStep())) {
					String childId = pre.getDefinition().getStepId();
					String desc = "";

					if (pre.getDefinition().isCountersignStep()) {
						url.append(webRoot)
								.append("/platform/workflowpagecontroller/countersignpage/")
								.append(stepId).append('/').append(childId);
						desc = "会签";
					} else if (pre.getDefinition().isJointProcessStep()) {
						url.append(webRoot)
								.append("/platform/workflowpagecontroller/jointprocesspage/")
								.append(stepId).append('/').append(childId);
						desc = "会办";
					} else {
						// Ordinary per-child transition buttons are skipped when buttons2 already
						// contains a transition or autoTransition button, which containTransition
						// checks.
						if (!containTransition) {
							url.append(webRoot)
									.append("/platform/workflowpagecontroller/transitionpage/")
									.append(stepId)
									.append("/false/")
									.append(childId).append("/1");
							String strDesc = pre.getDefinition().getStepDesc();
							desc = StringUtils.trim(strDesc);
						} else {
							continue;
						}
					}
					Map<String, Object> btn = new HashMap<>();
					btn.put(TYPE, "jointprocessTransition");
					btn.put("desc", desc);
					btn.put(URL, url.toString());
					url.delete(0, url.length());
					buttons.add(btn);
				}
			}
		}
		return buttons;
	}

	/**
	 * Lists the step's actions as links. Read-only actions are used when view is true, which
	 * happens for a leader, a reader, a step that is no longer current, or a viewer who is not the
	 * step's processer. The map must hold CURRENTYHID and stepInfo.
	 */
	public List<Map<String, Object>> findWorkflowAction(Map<String, Object> map)
			throws WorkbenchException {
		List<Map<String, Object>> resultList = new ArrayList<>();
		WorkflowStepInfo stepInfo = (WorkflowStepInfo) map.get(STEP_INFO);

		boolean view = false;
		if ("leader".equals(map.get(SHOW)) || stepInfo.isProcessReader()
				|| !stepInfo.getStep().isCurrentStep()
				|| !map.get("CURRENTYHID").equals(stepInfo.getStep().getProcesser())) {
			view = true;
		}
		List<IWorkflowAction> actions = null;
		if (view) {
			actions = stepInfo.getReadonlyActions();
		} else {
			actions = stepInfo.getActions();
		}
		for (IWorkflowAction act : actions) {
			String url = act.getActionUrl();
			if (StringUtils.isEmpty(url)) {
				url = act.getActionDefinitionUrl();
			}

			// A FORM action with a form replaces any configured URL with the basic form page for
			// that form.
			if ("FORM".equals(act.getActionType()) && act.getActionForm() != null) {
				url = "/pages/platform/dynaform/exec/basicForm.jsp?type="
						+ "STEP_ACTION" + "&formId="
						+ act.getActionForm().getFormId();
			}

			StringBuilder urlBuf = new StringBuilder(128);
			// The separator depends on whether the URL already has a query string. For example,
			// "/biz/edit?x=1" continues with "&actionId=", while "/biz/edit" continues with
			// "?actionId=".
			urlBuf.append(map.get(WEBROOT))
					.append(url)
					.append(StringUtils.isNotEmpty(url)
							&& url.indexOf('?') > -1 ? '&' : '?')
					.append("actionId=")
					.append(act.getActionId())
					.append("&LCBH=")
					.append(stepInfo.getWorkflowId())
					.append("&LCDYBH=")
					.append(stepInfo.getWorkflowDefId())
					.append("&businessId=")
					.append(stepInfo.getBusinessId()).append("&BZBH=")
					.append(stepInfo.getStepId()).append("&BZDYBH=")
					.append(stepInfo.getStepDefId()).append("&actionType=")
					.append(act.getActionType()).append("&SFZD=")
					.append(act.isReadonly()).append("&DZZSZD=")
					.append(act.isSelfReadOnly());
			Map<String, Object> result = new HashMap<>();
			String strDesc = act.getActionName();
			result.put(URL, urlBuf.toString());
			result.put("desc", strDesc);

			// Only valid, mandatory actions get actionFinishedState: "1" if the DAO returns any
			// row for this action and the map's stepId, otherwise "0".
			if (act.isValid() && act.isMustProcess()) {
				Map<String, Object> searchInfo = new HashMap<>();
				searchInfo.put("DZGXBH", act.getActionId());
				searchInfo.put("BZBH", MapUtils.getString(map, STEP_ID));
				List<Map<String, Object>> results = workbenchDAO
						.getActionFinishedState(searchInfo);
				if (CollectionUtils.isNotEmpty(results)) {
					result.put("actionFinishedState", "1");
				} else {
					result.put("actionFinishedState", "0");
				}
			}

			resultList.add(result);
		}

		return resultList;
	}

	@Override
	public Map<String, Object> findWorkflowInfo(Map<String, Object> map)
			throws WorkbenchException {
		try {
			Map<String, Object> result = new HashMap<>();

			// Must run first: its result map holds the step info and canfinish, and it is reused
			// below as the input for every button lookup.
			Map<String, Object> stepInfoMap = findWorkflowStepInfo(map);
			result.put("userList", stepInfoMap.get("userList"));

			stepInfoMap.put(WEBROOT, map.get(WEBROOT));
			stepInfoMap.put(STEP_ID, map.get(STEP_ID));
			stepInfoMap.put(SHOW, map.get(SHOW));
			stepInfoMap.put("view", map.get("view"));

			List<Map<String, Object>> buttons1 = new ArrayList<>();
			// Type lists are split on comma followed by a space. "home, historyList" gives two
			// types, while "home,historyList" stays one unmatched type. types1, types2 and types3
			// must all be present.
			String[] types1 = map.get("types1").toString().split(", ");
			for (String type : types1) {
				// stepInfoMap is reused for every call and TYPE is overwritten each time. WEBROOT,
				// STEP_ID, SHOW and view were copied in above because findWorkflowButton reads them
				// from this map.
				stepInfoMap.put(TYPE, type);
				Map<String, Object> button = findWorkflowButton(stepInfoMap);
				if (button != null) {
					button.put("btnType", type);
					buttons1.add(button);
				}
			}
			result.put("buttons1", buttons1);

			List<Map<String, Object>> buttons2 = new ArrayList<>();
			String[] types2 = map.get("types2").toString().split(", ");
			for (String type : types2) {
				stepInfoMap.put(TYPE, type);
				Map<String, Object> button = findWorkflowButton(stepInfoMap);
				if (button != null) {
					button.put("btnType", type);
					buttons2.add(button);
				}
			}
			result.put("buttons2", buttons2);

			// Runs after buttons2 is built because containTransition(buttons2) decides whether
			// ordinary per-child transition buttons are also produced. May put null into the
			// result.
			List<Map<String, Object>> stepBtns = findStepTransitionBtn(
					stepInfoMap, containTransition(buttons2));
			result.put("stepBtns", stepBtns);

			List<Map<String, Object>> buttons3 = new ArrayList<>();
			String[] types3 = map.get("types3").toString().split(", ");
			for (String type : types3) {
				stepInfoMap.put(TYPE, type);
				Map<String, Object> button = findWorkflowButton(stepInfoMap);
				if (button != null) {
					button.put("btnType", type);
					buttons3.add(button);
				}
			}
			result.put("buttons3", buttons3);

			WorkflowStepInfo stepInfo = (WorkflowStepInfo) stepInfoMap
					.get(STEP_INFO);
			// Puts the step info into the caller's map, so findWorkflowAction can also read
			// CURRENTYHID and stepId from the original request.
			map.put(STEP_INFO, stepInfo);
			List<Map<String, Object>> actions = findWorkflowAction(map);
			result.put("actions", actions);

			result.put("canfinish", MapUtils.getBoolean(stepInfoMap, "canfinish"));
			return result;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "获取流程信息异常:" + map, e);
			throw new WorkbenchException("获取流程信息异常:" + map, e);
		}
	}

	@Override
	public Map<String, Object> findContentPage(Map<String, Object> map)
			throws WorkbenchException {
		try {
			IWorkflowDefinition def = WorkflowFactory
					.getWorkflowDefinition(map.get(WORKFLOW_DEF_ID).toString());
			Map<String, Object> result = new HashMap<>();
			// Returns an empty map when the definition is missing or has no content page. LCMK is
			// returned only together with contentPage.
			if (def != null) {
				String contentPage = def.getContentPage();
				if (StringUtils.isNotEmpty(contentPage)) {
					result.put("contentPage", contentPage);
					result.put("LCMK", def.getModule());
				}
			}
			return result;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "获取流程业务主页面异常:" + map, e);
			throw new WorkbenchException("获取流程业务主页面异常:" + map, e);
		}
	}

	@Override
	public PageInfo<Map<String, Object>> queryProcessedWorkflow(
			Map<String, Object> param, int pageNum, int pageSize)
			throws WorkbenchException {
		PageInfo<Map<String, Object>> pageInfo;
		try {
			// Rewrites the caller's map, turning date strings into Dates, before paging starts.
			// This keeps the paging call directly in front of the DAO query.
			fillTaskQueryParam(param);

			DataHelper.startPage(pageNum, pageSize);
			pageInfo = new PlatformPageInfo<>(
					workbenchDAO.queryProcessedWorkflow(param));
		} catch (ParseException e) {
			String errorMessage = "查询已办任务，格式转换异常:";
			LoggerUtil.error(getClass(), errorMessage + e.getMessage(), e);
			throw new WorkbenchException(errorMessage + e.getMessage(), e);
		} catch (Exception e) {
			String errorMessage = "查询已办任务异常:";
			LoggerUtil.error(getClass(), errorMessage + param, e);
			throw new WorkbenchException(errorMessage + param, e);
		}
		return pageInfo;
	}

	@Override
	public PageInfo<Map<String, Object>> queryFinishedWorkflow(
			Map<String, Object> param, int pageNum, int pageSize)
			throws WorkbenchException {
		PageInfo<Map<String, Object>> pageInfo;
		try {
			fillTaskQueryParam(param);
			DataHelper.startPage(pageNum, pageSize);
			pageInfo = new PlatformPageInfo<>(
					workbenchDAO.queryFinishedWorkflow(param));

		} catch (ParseException e) {
			String errorMessage = "查询办结任务，格式转换异常:";
			LoggerUtil.error(getClass(), errorMessage + e.getMessage(), e);
			throw new WorkbenchException(errorMessage + e.getMessage(), e);
		} catch (Exception e) {
			String errorMessage = "查询办结任务异常:";
			LoggerUtil.error(getClass(), errorMessage + param, e);
			throw new WorkbenchException(errorMessage + param, e);
		}
		return pageInfo;
	}

	@Override
	public Map<String, Object> getDetailUrl(Map<String, Object> map)
			throws WorkbenchException {
		try {
			String workflowId = (String) map.get("LCSLBH"); // 流程实例编号
			String stepId = (String) map.get("BZBH"); // 步骤编号
			// 流程类型
			String flowType = (String) map.get("flowType");
			Map<String, Object> result = new HashMap<>();
			// Free flows build a path of content page, definition id, flow id, a literal "0", step
			// id and business id. If the free flow cannot be loaded, an empty map is returned.
			if ("freeflow".equals(flowType)) {
				String freeflowId = workflowId;
				// 自由流程
				IFreeflow freeflow = FreeflowFactory.getManager()
						.loadFreeflow(null, freeflowId, true);
				if (freeflow != null) {
					String contentPage = freeflow
							.getFreeflowDef()
							.getContentPage()
							+ "/"
							+ freeflow.getFreeflowDefId()
							+ "/"
							+ freeflow.getFreeflowId()
							+ "/"
							+ "0"
							+ "/"
							+ stepId
							+ "/"
							+ freeflow.getBusinessId();
					result.put(URL, contentPage);
				}
			} else {
				// 普通工作流程
				IWorkflow workflow = null;
				WorkflowStepInfo stepInfo = null;
				// With a step id, the workflow comes from that step. Without one, the workflow is
				// loaded by instance id, and bzdybh and bzbh stay null, which StringBuilder writes
				// as the text "null" in the URL.
				if (!StringUtils.isEmpty(stepId)) {
					stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
					workflow = stepInfo.getWorkflow();
				} else {
					workflow = WorkflowFactory.loadWorkflow(workflowId);
				}
				StringBuilder urlBuf = new StringBuilder(32);
				String url = workflow.getWorkflowDefinition()
						.getContentPage();
				String lcbh = workflow.getWorkflowDefinition()
						.getFlowType();
				String lcslbh = workflow.getWorkflowInfo().getWorkflowId();
				String bzdybh = stepInfo == null ? null : stepInfo
						.getStepDefId();
				String bzbh = stepInfo == null ? null : stepInfo.getStepId();
				String bussinessId = workflow.getBusiness()
						.getBusinessId();
				// Dynamic-form URLs get query parameters plus isView=true. Any other URL gets the
				// five values as path segments.
				if (url
						.indexOf("/dynamicform/viewresolvercontroller/render") >= 0) {
					// 动态表单
					urlBuf.append(url).append("?")
							.append("lcbh").append("=")
							.append(lcbh).append("&")
							.append("lcslbh").append("=")
							.append(lcslbh).append("&")
							.append("bzdybh").append("=")
							.append(bzdybh).append("&")
							.append("bzbh").append("=")
							.append(bzbh).append("&")
							.append("recordId").append("=")
							.append(bussinessId)
							.append("&").append("isView").append("=true");
				} else {
					urlBuf.append(url).append('/').append(lcbh).append('/')
							.append(lcslbh).append('/').append(bzdybh)
							.append('/').append(bzbh).append('/')
							.append(bussinessId);
				}
				result.put(URL, urlBuf.toString());
			}
			return result;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "获取流程详情页面URL异常:" + map, e);
			throw new WorkbenchException("获取流程详情页面URL异常:" + map, e);
		}
	}

	@Override
	public void updateReadStatus(String bzbh) throws WorkbenchException {
		// Blank step ids are ignored without touching the database.
		if (StringUtils.isEmpty(bzbh)) {
			return;
		}

		try {
			Map<String, Object> param = new HashMap<>();
			param.put("BZBH", bzbh);
			param.put("SFYD", READ_STATUS);
			workbenchDAO.updateWorkflowReadStatus(param);
		} catch (WorkflowException e) {
			LoggerUtil.error(getClass(), "修改待办流程已读状态异常:" + bzbh, e);
			throw new WorkbenchException("修改待办流程已读状态异常:" + bzbh, e);
		}
	}

	/**
	 * Normalises the task-list filters in place. SYSTEM_ID is set, BH_DWMC is prepared for LIKE,
	 * and the two date strings are replaced by Dates or null. Because the strings are cast and
	 * then overwritten, the same map cannot be passed through this method twice.
	 */
	private void fillTaskQueryParam(Map<String, Object> param)
			throws ParseException {
		String systemId = Toolkit
				.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId");
		// set SYSTEM_ID
		param.put("SYSTEM_ID", systemId);

		SQLUtils.fillLike(param, "BH_DWMC");
		String startTime = (String) param.get("SL_KSSJ");
		if (StringUtils.isNotEmpty(startTime)) {
			// Both dates must be in yyyy-MM-dd form, otherwise a ParseException is thrown. The
			// start date becomes midnight of that day.
			param.put("SL_KSSJ", DateUtils.parseDateStrictly(startTime
					+ " 00:00:00", new String[] { "yyyy-MM-dd HH:mm:ss" }));
		} else {
			param.put("SL_KSSJ", null);
		}
		String endTime = (String) param.get("SL_XGSJ");
		if (StringUtils.isNotEmpty(endTime)) {
			// The end date becomes midnight of the following day, so a range whose end is day D
			// covers all of D.
			param.put(
					"SL_XGSJ",
					DateUtils.addDays(
							DateUtils.parseDateStrictly(endTime + " 00:00:00",
									new String[] { "yyyy-MM-dd HH:mm:ss" }), 1));
		} else {
			param.put("SL_XGSJ", null);
		}
	}

	/**
	 * 判断已办结右侧btn数组中是否携带了顺序流转或单步流转这两项操作
	 */
	private boolean containTransition(List<Map<String, Object>> buttons) {
		if (CollectionUtils.isEmpty(buttons)) {
			return false;
		}
		boolean result = false;
		// These literals match the TRANSITION and AUTO_TRANSITION button types. A null button map
		// is skipped, and the first match ends the scan.
		String transitionKey = "transition"; // 可顺序流转
		String autoTransitionKey = "autoTransition"; // 可单步流转
		for (Map<String, Object> map : buttons) {
			if (null == map) {
				continue;
			}
			String type = MapUtils.getString(map, "type");
			if (transitionKey.equals(type) || autoTransitionKey.equals(type)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Extracts the text between '[' and ']' from each comma-separated entry. "Sales[D01],HR[D02]"
	 * gives "D01,D02". An entry with no brackets is kept whole, an entry missing ']' runs to its
	 * end, and empty entries are dropped.
	 */
	private String filterDeptId(String deptStrs) {
		if (StringUtils.isEmpty(deptStrs)) {
			return "";
		}
		String[] deptStr = deptStrs.split(",");
		if (null != deptStr && deptStr.length > 0) {
			StringBuilder deptIdStr = new StringBuilder(deptStrs.length());
			for (String dept : deptStr) {
				if (StringUtils.isEmpty(dept)) {
					continue;
				}
				int begin = dept.indexOf('[');
				int end = dept.indexOf(']');
				end = end < 0 ? dept.length() : end;
				deptIdStr.append(dept.substring(begin + 1, end)).append(',');
			}
			// Removes the trailing comma added after the last id.
			if (deptIdStr.length() > 0) {
				deptIdStr.deleteCharAt(deptIdStr.length() - 1);
			}
			return deptIdStr.toString();
		}
		return "";
	}
}
