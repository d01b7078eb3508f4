/*
 * Prepares the request attributes for the workflow operation pages and returns a view path under
 * /platform/oldworkflow for each page. Most handlers follow one path: load the WorkflowStepInfo
 * for the step id in the URL, and use canOperate to check that the logged-in user, or a user who
 * delegated to them, is the step's processer. Some handlers then build a WorkflowCommand and have
 * the WorkflowConsole singleton prepare the operation. Last, they put step, user and department
 * data into the request for the page. Several handlers catch exceptions and store them in an
 * "exception" attribute so the page still renders; the others let a PlatformException from the
 * permission check propagate.
 */
package com.fenrito.platform.workflow.controller;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.DateUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.user.service.IUserService;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.workflow.definition.CountersignCache;
import com.fenrito.platform.workflow.definition.IDepartment;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.ProcesserSelectType;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.workflow.definition.WorkflowProcessersDefinition;
import com.fenrito.platform.workflow.definition.WorkflowState;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;
import com.fenrito.platform.workflow.definition.WorkflowStepPreTransition;
import com.fenrito.platform.workflow.definition.WorkflowTransition;
import com.fenrito.platform.workflow.engine.WorkflowConsole;
import com.fenrito.platform.workflow.engine.WorkflowEnvironment;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;
import com.fenrito.platform.workflow.jdbc.JDBCWorkflowDefinition;
import com.fenrito.platform.workflow.service.IWorkflowAssistService;
import com.fenrito.platform.workflow.service.WorkflowUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * All handlers read the current request and user through BaseController, fill request attributes,
 * and return a view name that the page renders.
 */
@Controller
@RequestMapping("/platform/workflowpagecontroller")
public class WorkflowPageController extends BaseController {

	private HttpServletRequest request;
	/**
	 * Prefix for configuration keys of the operation button labels; each page appends its
	 * operation name ("transition", "copyReader", "sendBack", "finish", "turnDeal") and passes its
	 * own default label with the lookup.
	 */
	private static final String BTN_CONFIG_KEY = "bd.sys.config.flow.workflow.operate.";
	/**
	 * Used by stepsHistory to ask whether each step can be revoked, and by opinions to load
	 * shortcut opinions.
	 */
	@Autowired
	private IWorkflowAssistService workflowAssistService;
	
	/**
	 * Used only by canOperate, to look up the delegations made to the logged-in user.
	 */
	@Autowired
	private IUserService userService;

	/**
	 * 未完结的流程页面
	 */
	@RequestMapping(value = "/underwaymain")
	public String underwayMain() {
		return "/platform/oldworkflow/underwayMain";
	}
	
	/**
	 * 为当前用户主持的流程步骤<br>
	 * 此时还不是同一类型的事项
	 */
	@RequestMapping(value = "/starttask")
	public String startTask() {
		return "/platform/oldworkflow/starttask";
	}

	/**
	 * 当前用户主持的流程步骤<br>
	 * 此时还不是同一类型的事项
	 */
	@RequestMapping(value = "/begintasks")
	public String beginTasks() {
		return "/platform/oldworkflow/beginedtasks";
	}

	/**
	 * 流程步骤执行情况
	 * 
	 * @param workflowId
	 * @param stepId
	 * @return
	 */
	@RequestMapping(value = { "/stepshistory/{workflowId}/{stepId}" })
	public String stepsHistory(@PathVariable String workflowId, @PathVariable String stepId) {
		HttpServletRequest request = this.getRequest();
		IWorkflow workflow = null;
		// A stepId of "0" means no step was given, so the workflow is loaded by workflowId alone.
		if (null != stepId && "0".equals(stepId)) {
			stepId = "";
		}
		// When a step is given, the workflowId from the path is replaced by the step's own
		// workflow id, so the path value has no effect in that case.
		if (!StringUtils.isEmpty(stepId)) {
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			WorkflowFactory.setIntoRequest(request, stepInfo);
			workflow = stepInfo.getWorkflow();
			workflowId = stepInfo.getWorkflowId();
		} else {
			workflow = WorkflowFactory.loadWorkflow(workflowId);
		}
		// Only the keys of this map are examined for revoke information; the page receives the
		// whole map.
		Map<WorkflowStep, List<WorkflowStep>> steps = WorkflowUtils.getWorkflowSteps(workflowId);
		request.setAttribute("steps", steps);
		// 获取当前步骤是否具有撤回功能
		Map<String,Object> revokeParamMap = new HashMap<String,Object>();
		Map<String,Object> revokeInfoMap = new HashMap<String,Object>();
		Map<String,Boolean> stepRevokeInfo = new HashMap<String,Boolean>();
		try{
			java.util.Iterator<WorkflowStep> stepsIterator = steps.keySet().iterator();
			while(stepsIterator.hasNext()){
				// The same parameter map is reused for every step, so it is cleared first;
				// otherwise keys from the previous step would remain.
				revokeParamMap.clear();
				WorkflowStep oneStep = stepsIterator.next();
				revokeParamMap.put("BZBH", oneStep.getStepId());
				revokeParamMap.put("BZDYBH", oneStep.getStepDefId());
				revokeInfoMap = workflowAssistService.queryWorkflowCanRevokeInfo(revokeParamMap);
				// Each of the three flags defaults to "0" when the query result lacks it. Parsing
				// through toString and BigDecimal accepts numeric or string column values alike; a
				// non-numeric value throws and ends the loop through the catch below.
				String sfyxchStr = (revokeInfoMap.get("SFYXCH") == null ? "0" : revokeInfoMap.get("SFYXCH").toString());
				BigDecimal sfyxch = new BigDecimal(sfyxchStr);
				String sfdqbzStr = (revokeInfoMap.get("SFDQBZ") == null ? "0" : revokeInfoMap.get("SFDQBZ").toString());
				BigDecimal sfdqbz = new BigDecimal(sfdqbzStr);
				String zbzsflzStr = (revokeInfoMap.get("ZBZSFLZ") == null ? "0" : revokeInfoMap.get("ZBZSFLZ").toString());
				BigDecimal zbzsflz = new BigDecimal(zbzsflzStr);
				// The sum is 3 only when all three flags are 1, e.g. 1+1+1 = 3 allows revoke while
				// 1+1+0 = 2 does not. BigDecimal.equals also compares scale, so only
				// integer-scaled values match. In addition, the logged-in user must be the step's
				// processer (delegation is not considered here), and the workflow must not be
				// Finished.
				if(BigDecimal.valueOf(3).equals((sfyxch.add(sfdqbz)).add(zbzsflz)) && this.getCurrUser().getYhid().equals(oneStep.getProcesser()) && WorkflowState.Finished != workflow.getWorkflowInfo().getWorkflowState()){
					stepRevokeInfo.put(oneStep.getStepId(), true);
				} else {
					stepRevokeInfo.put(oneStep.getStepId(), false);
				}
			}
		} catch ( Exception e ){
			LoggerUtil.error(this.getClass(), "获取撤回信息时出现异常",e);
		}
		request.setAttribute("stepRevokeInfo", stepRevokeInfo);
		request.setAttribute("workflowInfo", workflow.getWorkflowInfo());
		request.setAttribute("workflow", workflow);
		request.setAttribute("businessId", workflow.getWorkflowInfo().getBusinessId());
		request.setAttribute("workflowId", workflowId);
		// workflowDefId is set only when the definition is JDBC-backed; for any other definition
		// type the attribute is absent.
		if (workflow.getWorkflowDefinition() instanceof JDBCWorkflowDefinition) {
			JDBCWorkflowDefinition workflowDefinition = (JDBCWorkflowDefinition) workflow.getWorkflowDefinition();
			request.setAttribute("workflowDefId", workflowDefinition.getFlowType());
		}
		if (workflow != null) {
			request.setAttribute("actions", workflow.listReadOnlyActions());
		}
		// 计算办理天数以及剩余时间
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The deadline is formatted as a date-only string, so the comparison with today below
		// ignores time of day.
		String limitDate = dateFormat.format(workflow.getWorkflowInfo().getTimeLimit());
		request.setAttribute("limitDate", limitDate);
		// Elapsed time from start to now in milliseconds, shown in the largest fitting unit and
		// never below 1.
		long delta = new Date().getTime()
				- workflow.getWorkflowInfo().getStartDate().getTime();
		String useDate = "";
		// Under 45 minutes the value is shown in minutes, e.g. 30 s gives 0 minutes, which is
		// shown as 1. From 45 minutes up to 24 hours it is shown in whole hours, e.g. 50 minutes
		// gives 0 hours, shown as 1. Beyond that it is shown in whole days, e.g. 47 hours gives 1
		// day.
		if (delta < 45 * 60 * 1000l) {
			long minutes = delta / (60 * 1000l);
			useDate = (minutes <= 0 ? 1 : minutes) + "分钟\u0092\u009f";
			// The copy keeps the characters up to and including the minute unit character, so
			// whatever was appended after it does not reach the page.
			useDate = String.copyValueOf(useDate.toCharArray(), 0,
					useDate.indexOf('钟') + 1);
		} else if (delta < 24 * 60 * 60 * 1000l) {
			long hours = delta / (60 * 60 * 1000l);
			useDate = (hours <= 0 ? 1 : hours) + "小时";
		} else {
			long days = delta / (24 * 60 * 60 * 1000l);
			useDate = (days <= 0 ? 1 : days) + "天";
		}
		request.setAttribute("useDate", useDate.trim());
		// 处理剩余时间
		StringBuilder limitInfo = new StringBuilder(64);
		String curDate = dateFormat.format(new Date());
		// Any deadline on today's calendar date reads as due today, whatever the hour.
		if (limitDate.equals(curDate)) {
			limitInfo.append("今天到期");
		} else {
			// getDateDiffDays counts a partial day as a whole one. For example, 30 hours until the
			// deadline gives 2 days left, and a deadline 30 hours past gives -2, shown as 2 days
			// overdue.
			int deltaDay = this.getDateDiffDays(new Date(), workflow.getWorkflowInfo().getTimeLimit());
			if (deltaDay < 0) {
				// The text carries HTML markup, so the page has to output limitInfo unescaped for
				// the red styling to show.
				limitInfo.append("<span style='color:red'>超时");
				deltaDay = -deltaDay;
			} else {
				limitInfo.append("<span>还剩");
			}
			limitInfo.append("<b style='font-size:16px;'>" + deltaDay + "天</b></span>");
		}
		request.setAttribute("limitInfo", limitInfo.toString());
		// Only the exact query value "yes" turns the actions on; a missing or other value gives
		// false.
		if ("yes".equals(request.getParameter("showAction"))) {
			request.setAttribute("showAction", true);
		} else {
			request.setAttribute("showAction", false);
		}
		return "/platform/oldworkflow/stepshistory";
	}

	/**
	 * 流转页面
	 * 
	 * @param stepIds
	 * @param childId
	 * @return
	 */
	@RequestMapping(value = { "/transitionpage/{stepIds}/{batch}/{childId}/{chgStep}" })
	public String transitionPage(@PathVariable String stepIds, @PathVariable String batch, @PathVariable String childId, @PathVariable String chgStep) {
		HttpServletRequest request = this.getRequest();
		Exception exception = null;
		try {
			// In batch mode stepIds is a comma-separated list, and only the first step drives the
			// page data. For example, "a,b,c" loads step "a", while the full list is still passed
			// back as currentStepId and BZBH.
			String stepId = stepIds;
			if ("true".equals(batch)) {
				stepId = stepIds.split(",")[0];
			}
			boolean oneStep = false;
			// The path segment may carry the literal text "null", which is treated like an empty
			// childId. A real childId limits the page to that single child step.
			if (!StringUtils.isEmpty(childId) && !"null".equals(childId)) {
				oneStep = true;
			}

			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			WorkflowFactory.setIntoRequest(request, stepInfo);
			WorkflowStep current = stepInfo.getStep();
			IWorkflowStepDefinition stepDef = stepInfo.getStepDef();
			String loginUser = this.getCurrUser().getYhid();
			// user is the step's processer, possibly a delegator rather than the logged-in user.
			// Their department is the basis for listing candidate processers below.
			IUser user = JDBCUsersCache.getInstance().getUser(current.getProcesser());
			IUser logUser = JDBCUsersCache.getInstance().getUser(loginUser);
			// The check runs before any transition is loaded. Its PlatformException is caught
			// below and shown on the page.
			if(!this.canOperate(current.getProcesser())) {
				throw new PlatformException("当前登录人为[" + logUser.getUserName() + "],待流转步骤的处理人为[" + user.getUserName() + "],非流程处理人不允许进行流转操作!");
			}
			
			// 以下为确定流转方向及流转路径
			List<IWorkflowStepDefinition> childrens = new ArrayList<IWorkflowStepDefinition>();
			Map<String, Map<IDepartment, List<IUser>>> deptsMap = new HashMap<String, Map<IDepartment, List<IUser>>>();
			Map<String, List<IUser>> usersMap = new HashMap<String, List<IUser>>();
			Map<String, IUser> defaultUsers = new HashMap<String, IUser>();
			Map<String, ProcessType> processTypes = new HashMap<String, ProcessType>();
			// When the step has no next step, childrens and all maps stay empty, and the page gets
			// zero children.
			if (!stepDef.noNextStep()) {
				WorkflowTransition transition = null;
				// chgStep "1" together with a real childId asks for the transition toward that
				// child only; otherwise every outgoing transition child is loaded.
				if ("1".equals(chgStep) && !StringUtils.isEmpty(childId) && !"null".equals(childId)) {
					transition = WorkflowUtils.getWorkflowTransition(stepId,childId);
				} else {
					transition = WorkflowUtils.getWorkflowTransition(stepId);
				}
				Iterator<WorkflowStepPreTransition> iter = transition.getChildrens().iterator();
				while (iter.hasNext()) {
					WorkflowStepPreTransition pre = iter.next();
					// Countersign and joint-process children are skipped here because they have
					// their own pages. When oneStep is true, every child except childId is skipped
					// as well.
					if (pre.getDefinition().isCountersignStep() || pre.getDefinition().isJointProcessStep() || (oneStep && !pre.getDefinition().getStepId().equals(childId))) {
						continue;
					}
					IWorkflowStepDefinition definition = pre.getDefinition();
					// The attribute is overwritten for each kept child, so the last kept child's
					// setting is what the page sees.
					request.setAttribute("showAllUsers", definition.getWorkflowStepOpt().isShowAllUsers());
					WorkflowProcessersDefinition wpd = definition.getProcDefinition();
					// Candidates are listed relative to the current processer's department. They
					// are stored both grouped by department and as a flat list, each keyed by the
					// child step id.
					List<IUser> users = wpd.listProcesser(user.getDepartment(), pre.getWorkflow(), pre.getWorkflowStep());
					Map<IDepartment, List<IUser>> workflowUsers = JDBCUsersCache.getInstance().getUsersByDept(users);
					deptsMap.put(definition.getStepId(), workflowUsers);
					usersMap.put(definition.getStepId(), users);
					processTypes.put(definition.getStepId(), wpd.getProcessType());
					childrens.add(definition);
					// 如果流程下一环节处理人确定为群组且该群组中存在负责人，将负责人信息设置到request请求域中供页面使用
					if (wpd.getSelectType() == ProcesserSelectType.Groups) {
						List<IUser> defUsers = wpd.getDefaultUsers(user.getDepartment(), pre.getWorkflow(), pre.getWorkflowStep());
						// A group leader becomes the default user only when the candidate list
						// does not hold exactly one user. With a single candidate the page needs
						// no default, so none is stored.
						if (CollectionUtils.isNotEmpty(defUsers) && usersMap.get(definition.getStepId()).size() != 1) {
							defaultUsers.put(definition.getStepId(), defUsers.get(0));
						}
					}
				}
			}
			request.setAttribute("currentStepId", stepIds);
			request.setAttribute("definitionId", stepInfo.getWorkflowDefId());
			request.setAttribute("current", current);
			request.setAttribute("stepDef", stepDef);
			request.setAttribute("canSplit", stepDef.canSplit());
			request.setAttribute("childId", childId);
			request.setAttribute("childrens", childrens);
			request.setAttribute("childrensCount", childrens.size());
			request.setAttribute("businessName", stepInfo.getWorkflow().getBusiness().getDwmc());
			request.setAttribute("canSendShortMessage", stepInfo.getStepDef().canSendShortMessage());
			// The multi-select checkbox appears only when the page is not limited to one child,
			// the step can split, and more than one child remains. For example, 2 children with
			// canSplit true gives true.
			request.setAttribute("isCheckbox", !oneStep && stepDef.canSplit() && childrens.size() > 1);
			request.setAttribute("canSignature", stepDef.canSignature());
			request.setAttribute("canUserDefine", stepDef.getWorkflowDefinition().canUserDefine() && stepDef.canUserDefine());
			request.setAttribute("allSteps", stepInfo.getWorkflowDef().getSteps());
			request.setAttribute("currentChildId", childId);
			request.setAttribute("processTypes", processTypes);
			request.setAttribute("deptsMap", deptsMap);
			request.setAttribute("usersMap", usersMap);
			// defaultUsers is set only when at least one leader was found, so the page must handle
			// the attribute being absent.
			if (!CollectionUtils.isEmpty(defaultUsers)) {
				request.setAttribute("defaultUsers", defaultUsers);
			}
			request.setAttribute("BZBH", stepIds);
			request.setAttribute("ZBZDYBH", childId);
			request.setAttribute("batch", batch);
			String optDesc = Toolkit.getConfigValue(BTN_CONFIG_KEY + "transition", "流转");
			request.setAttribute("optDesc", optDesc); // 操作描述
			request.setAttribute("WTYHID", request.getParameter("WTYHID"));
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
			exception = e;
		}
		request.setAttribute("byWorkflowInfo", "true");
		request.setAttribute("exception", exception);
		return "/platform/oldworkflow/transition";
	}

	/**
	 * 征询意见等功能调用
	 * 
	 * @param stepId
	 * @param options
	 *            征询意见
	 * @return
	 */
	@RequestMapping(value = "/copyreaderpage/{stepId}/{options}")
	public String copyReaderPage(@PathVariable String stepId,@PathVariable String options) {
		HttpServletRequest request = this.getRequest();
		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(null, stepId);
		String processer = stepInfo.getProcesser();
		// This check throws outside any try block, so a non-processer gets the PlatformException
		// itself rather than the copy-reader page.
		if(!this.canOperate(processer)) {
			throw new PlatformException("当前登录人为[" + this.getCurrUser().getYhid() + "],待抄送步骤的处理人为[" + processer + "],非流程处理人不允许进行抄送操作!");
		}
		// The process type is converted to text and back through ProcessType.valueOf, which
		// requires the text to be a constant name. Any other text throws IllegalArgumentException.
		String processType = stepInfo.getProcessType().toString();
		WorkflowConsole console = WorkflowConsole.getInstance();
		WorkflowCommand command = new WorkflowCommand();
		command.setCommandType(WorkflowCommandType.PREPARE_COPYREADER);
		command.setWorkflowId(stepInfo.getWorkflowId());
		command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
		command.setStepId(stepInfo.getStepId());
		command.setStepDefineId(stepInfo.getStepDefId());
		command.setProcesser(processer);
		command.setProcessType(ProcessType.valueOf(processType));
		// The options path segment becomes the command's opinion text.
		command.setOpinion(options);
		Exception exception = null;
		// Only the console's preparation is guarded; the exception attribute is set only when it
		// fails.
		try {
			console.prepareCopyReader(command);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
			exception = e;
			request.setAttribute("exception", exception);
		}
		request.setAttribute("current", stepInfo.getStep());
		// rydy is copied from the query parameters to the page unchanged.
		String rydy = request.getParameter("rydy");
		request.setAttribute("rydy", rydy);
		String optDesc = Toolkit.getConfigValue(BTN_CONFIG_KEY + "copyReader", "抄送");
		request.setAttribute("optDesc", optDesc);
		return "/platform/oldworkflow/copyreader";
	}
	
	/**
	 * 退回页面
	 * 
	 * @param stepId
	 * @return
	 */
	@RequestMapping(value = "/sendbackpage/{stepId}")
	public String sendBackPage(@PathVariable String stepId) {
		HttpServletRequest request = this.getRequest();
		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
		WorkflowFactory.setIntoRequest(request, stepInfo);
		// 退回操作主要用于显示前序路径步骤
		IWorkflow workflow = stepInfo.getWorkflow();
		String loginUser = this.getCurrUser().getYhid();
		// A processer mismatch throws before any path data is computed, and nothing here catches
		// it.
		if(!this.canOperate(stepInfo.getProcesser())) {
			throw new PlatformException("当前登录人为[" + loginUser + "],待退回步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行退回操作!");
		}
		// 取第一个非会签、非联合办理的父定义作为默认退回环节
		List<IWorkflowStepDefinition> parentDefs = stepInfo.getStepDef().getParents();
		if (!BeanUtils.emptyCollection(parentDefs)) {
			for (IWorkflowStepDefinition def : parentDefs) {
				if (!def.isCountersignStep() && !def.isJointProcessStep()) {
					request.setAttribute("parentId", def.getStepId());
					break;
				}
			}
		}
		// These are the parent step instances actually recorded for this step; the definition
		// parents above only seed the default.
		List<WorkflowStep> parents = workflow.loadParentSteps(null,stepId);
		//去掉含有撤回的处理环节，会签及联合办理步骤不作为退回环节
		List<WorkflowStep> goBackParents = new ArrayList<WorkflowStep>();
		Map<String, Map<IDepartment, List<IUser>>> deptsMap = new HashMap<String, Map<IDepartment, List<IUser>>>();
		Map<String, Integer> usersMap = new HashMap<String, Integer>();
		String canGoBackStepDefIds = stepInfo.getStep().getDefinition().getCanGoBackStepDefIds();
		for (WorkflowStep step : parents) {
			String clr = StringUtils.trim(step.getProcesser());
			String option = StringUtils.trim(step.getDescription());
			// A parent is dropped when its processer or description contains the revoke marker
			// text, or when it is a countersign or joint-process step.
			if (clr.indexOf("撤回") >= 0 || option.indexOf("撤回") >= 0 || step.getDefinition().isCountersignStep() || step.getDefinition().isJointProcessStep()) {
				continue;
			}
			// An empty canGoBackStepDefIds allows any parent. Otherwise the match is a substring
			// test, so id "12" also matches inside "112". Each qualifying parent overwrites
			// parentId, so the last one in list order wins.
			if (StringUtils.isEmpty(canGoBackStepDefIds) || canGoBackStepDefIds.indexOf(step.getStepDefId()) != -1) {
				goBackParents.add(step);
				if (!step.getStepDefId().equals(request.getAttribute("parentId"))) {
					request.setAttribute("parentId", step.getStepDefId());
				}
			}
			// Users are collected for every parent that passed the skip test above, even those
			// left out of goBackParents by the allowed-id filter.
			List<IUser> users = WorkflowUtils.getStepUsers(step.getStepId());
			if (users != null) {
				Map<IDepartment, List<IUser>> workflowUsers = JDBCUsersCache.getInstance().getUsersByDept(users);
				deptsMap.put(step.getStepId(), workflowUsers);
				// Unlike transitionPage, usersMap here holds the number of users per step, not the
				// user list.
				usersMap.put(step.getStepId(), users.size());
			}
		}
		request.setAttribute("parents", goBackParents);
		request.setAttribute("current", stepInfo.getStep());
		request.setAttribute("deptsMap", deptsMap);
		request.setAttribute("usersMap", usersMap);
		String optDesc = Toolkit.getConfigValue(BTN_CONFIG_KEY + "sendBack", "退回");
		request.setAttribute("optDesc", optDesc); // 操作描述
		return "/platform/oldworkflow/sendback";
	}

	/**
	 * 结束页面
	 * 
	 * @param stepId
	 * @return
	 */
	@RequestMapping(value = "/finishpage/{stepId}")
	public String finishPage(@PathVariable String stepId) {
		HttpServletRequest request = this.getRequest();
		Exception exception = null;
		try {
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			WorkflowFactory.setIntoRequest(request, stepInfo);
			WorkflowStep current = stepInfo.getStep();
			String loginUser = this.getCurrUser().getYhid();
			// This failure is caught below and shown on the finish page, like any failure from
			// prepareFinish.
			if(!this.canOperate(current.getProcesser())) {
				throw new PlatformException("当前登录人为[" + loginUser + "],待结束步骤的处理人为[" + current.getProcesser() + "],非流程处理人不允许进行结束操作!");
			}
			// 使用控制台生成流程结束的WorkflowTransition流转对象
			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.PREPARE_FINISH);
			command.setWorkflowId(stepInfo.getWorkflowId());
			command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
			command.setStepId(stepId);
			command.setStepDefineId(stepInfo.getStepDefId());
			command.setProcesser(stepInfo.getProcesser());
			command.setProcessType(stepInfo.getProcessType());
			WorkflowConsole console = WorkflowConsole.getInstance();
			// Preparation must succeed before the step attributes are set. If it throws, the page
			// gets only the exception and what setIntoRequest already stored.
			console.prepareFinish(command);
			request.setAttribute("current", current);
			IWorkflowStepDefinition stepDef = stepInfo.getStepDef();
			request.setAttribute("stepDef", stepDef);
			request.setAttribute("canSignature", stepDef.canSignature());
			String optDesc = Toolkit.getConfigValue(BTN_CONFIG_KEY + "finish", "结束");
			request.setAttribute("optDesc", optDesc);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
			exception = e;
		}
		request.setAttribute("exception", exception);
		return "/platform/oldworkflow/finish";
	}

	/**
	 * 会签页面
	 * 
	 * @param stepId
	 * @return
	 */
	@RequestMapping(value = "/countersignpage/{stepId}/{childId}")
	public String countersignPage(@PathVariable String stepId,
			@PathVariable String childId) {
		HttpServletRequest request = this.getRequest();
		Exception exception = null;
		try {
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			String loginUser = this.getCurrUser().getYhid();
			if(!this.canOperate(stepInfo.getProcesser())) {
				throw new PlatformException("当前登录人为[" + loginUser + "],待流转步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行流转操作!");
			}
			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
			command.setWorkflowId(stepInfo.getWorkflowId());
			command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
			command.setStepId(stepId);
			command.setStepDefineId(stepInfo.getStepDefId());
			command.setProcesser(stepInfo.getProcesser());
			command.setProcessType(stepInfo.getProcessType());
			// childId is attached only when non-empty, so the console prepares the countersign
			// without a specific child.
			if (!StringUtils.isEmpty(childId)) {
				command.setAttribute("childId", childId);
			}
			WorkflowConsole console = WorkflowConsole.getInstance();
			// The first child of the prepared transition is taken as the countersign step
			// definition. An empty child list throws, and the error reaches the page through the
			// catch.
			WorkflowTransition transition = console.prepareCountersign(command);
			IWorkflowStepDefinition childDef = transition.getChildrens().get(0).getDefinition();
			// 确定反馈办理人，默认以当前环节的办理人作为反馈办理人
			IUser user = JDBCUsersCache.getInstance().getUser(stepInfo.getProcesser());
			// The default feedback user is the current processer. Select uses the configured id as
			// is. Parameter evaluates the configured expression against this workflow and keeps
			// the default when that yields an empty string. A feedback type without a configured
			// id keeps the default.
			String feedbackUserId = user.getUserId();
			if (childDef.getFeedbackUserType() != null && !StringUtils.isEmpty(childDef.getFeedbackUserId())) {
				if (childDef.getFeedbackUserType() == ProcesserSelectType.Select) {
					feedbackUserId = childDef.getFeedbackUserId();
				} else if (childDef.getFeedbackUserType() == ProcesserSelectType.Parameter) {
					WorkflowEnvironment environment = new WorkflowEnvironment();
					environment.setWorkflow(stepInfo.getWorkflow());
					String tempUser = environment.parse(childDef.getFeedbackUserId());
					if (!StringUtils.isEmpty(tempUser)) {
						feedbackUserId = tempUser;
					}
				}
			}
			request.setAttribute("type", childDef.getCountersignType() .toString());
			request.setAttribute("active_point",
					childDef.getCountersignStepActive());
			request.setAttribute("childDef", childDef);
			request.setAttribute("processor", feedbackUserId);
			request.setAttribute("processorName", JDBCUsersCache.getInstance()
					.getUser(feedbackUserId).getUserName());
			request.setAttribute("current", stepInfo.getStep());
			request.setAttribute("childId", childId);
			request.setAttribute("businessName", stepInfo.getWorkflow().getBusiness().getDwmc());
			request.setAttribute("canSendShortMessage", stepInfo.getStepDef().canSendShortMessage());
			request.setAttribute("childrensCount", transition.getChildrens().size());
			request.setAttribute("childrensCount", transition.getChildrens().size());
			// Candidate users for the chosen child are grouped by department for the page; userNum
			// lets the page act on the total.
			List<IUser> users = WorkflowUtils.getTransitionUsers(transition, childId);
			request.setAttribute("userNum", users.size());
			request.setAttribute("depts", JDBCUsersCache.getInstance().getUsersByDept(users));
			request.setAttribute("processType", WorkflowUtils.getStepProcessType(stepInfo.getStep().getStepId(), childId));
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
			exception = e;
		}
		request.setAttribute("exception", exception);
		return "/platform/oldworkflow/transition-countersign";
	}

	/**
	 * 串行会签环节
	 * 
	 * @param bzbh
	 * @return
	 * @throws WorkflowException
	 */
	@RequestMapping(value = "/endorsepage/{bzbh}/{zbzdybh}")
	public String endorsePage(@PathVariable String bzbh,@PathVariable String zbzdybh) throws WorkflowException {
		HttpServletRequest request = this.getRequest();
		String stepId = bzbh;
		String childId = zbzdybh;
		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
		//只有1个移交路径的分支会签步骤
		if(stepInfo.isCountersignStep() && StringUtils.isEmpty(childId)) {
			childId = stepInfo.getStepDefId();
		}
		String loginUser = this.getCurrUser().getYhid();
		if(!this.canOperate(stepInfo.getProcesser())) {
			throw new PlatformException("当前登录人为[" + loginUser + "],待流转步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行流转操作!");
		}
		// 串行会签时设置下一处理人
		String nextProcessor = "";
		// Only a serial countersign names a next processer; for other steps nextProcessor stays
		// empty and the serial attributes are not set.
		if (stepInfo.isSerialCountersign()) {
			request.setAttribute("serial", true);
			nextProcessor = stepInfo.getEndorseProcessor();
			request.setAttribute("nextProcessor", nextProcessor);
			request.setAttribute("nextProcessorName", JDBCUsersCache.getInstance().getUser(nextProcessor).getUserName());
		}
		WorkflowConsole console = WorkflowConsole.getInstance();
		WorkflowCommand command = new WorkflowCommand();
		command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
		command.setWorkflowId(stepInfo.getWorkflowId());
		command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
		command.setStepId(stepId);
		command.setStepDefineId(stepInfo.getStepDefId());
		command.setProcesser(stepInfo.getProcesser());
		command.setProcessType(stepInfo.getProcessType());
		// The prepared result is not used here, and nothing catches failures, so an error from the
		// console propagates to the caller.
		console.prepareEndorse(command);
		// status and active_point are fixed values for this page, independent of the step.
		request.setAttribute("status", "FINISH");
		request.setAttribute("active_point", "ALL");
		request.setAttribute("current", stepInfo.getStep());
		request.setAttribute("childId", childId);
		// Tabs and line breaks are removed from the business name so it renders on one line in the
		// page.
		request.setAttribute("businessName", stepInfo.getWorkflow().getBusiness().getDwmc().replaceAll("[\\t\\n\\r]", ""));
		request.setAttribute("flowDesc", stepInfo.getWorkflow()
				.getWorkflowDefinition().getFlowDesc());
		request.setAttribute("canSendShortMessage", stepInfo.getStepDef()
				.canSendShortMessage());
		List<IUser> users = WorkflowUtils.getStepUsers(stepInfo.getStep()
				.getStepId());
		request.setAttribute("userNum", users.size());
		request.setAttribute("depts",
				JDBCUsersCache.getInstance().getUsersByDept(users));
		request.setAttribute("processType", stepInfo.getStep().getProcessType());
		request.setAttribute("definitionId", stepInfo.getWorkflowDefId());
		return "/platform/oldworkflow/transition-endorse";
	}

	/**
	 * 会签页面-返回
	 * 
	 * @param stepId
	 * @return
	 */
	@RequestMapping(value = "/feedbackpage/{stepId}")
	public String feedback(@PathVariable String stepId) {
		HttpServletRequest request = this.getRequest();
		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
		// The cached opinion is read first. On any exception, the opinion is loaded into the cache
		// from the first entry of the step's countersign trace and read again; a second failure
		// propagates.
		try {
			request.setAttribute("countersignOpinion",
					CountersignCache.getInstance()
							.getCountersignOpinion(stepInfo.getStep())
							.getOpinion());
		} catch(Exception e) {
			CountersignCache.getInstance().loadCountersignOpinion(stepInfo.getStep().getCountersignStepTrace().getFirst());
			request.setAttribute("countersignOpinion",
					CountersignCache.getInstance()
							.getCountersignOpinion(stepInfo.getStep())
							.getOpinion());
		}
		String loginUser = this.getCurrUser().getYhid();
		// The permission check runs after the cache access, so even a rejected user triggers the
		// opinion load.
		if(!this.canOperate(stepInfo.getProcesser())) {
			throw new PlatformException("当前登录人为[" + loginUser + "],待返回步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行返回操作!");
		}
		request.setAttribute("current", stepInfo.getStep());
		return "/platform/oldworkflow/feedback";
	}

	/**
	 * 联合办理页面
	 * 
	 * @param stepId
	 * @param childId
	 * @return
	 */
	@RequestMapping(value = "/jointprocesspage/{stepId}/{childId}")
	public String jointProcess(@PathVariable String stepId,
			@PathVariable String childId) {
		HttpServletRequest request = this.getRequest();
		Exception exception = null;
		try {
			WorkflowStepInfo stepInfo = WorkflowFactory
					.getWorkflowStepInfo(stepId);
			String loginUser = this.getCurrUser().getYhid();
			if(!this.canOperate(stepInfo.getProcesser())) {
				throw new PlatformException("当前登录人为[" + loginUser
						+ "],待流转步骤的处理人为[" + stepInfo.getProcesser()
						+ "],非流程处理人不允许进行流转操作!");
			}
			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
			command.setWorkflowId(stepInfo.getWorkflowId());
			command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
			command.setStepId(stepId);
			command.setStepDefineId(stepInfo.getStepDefId());
			command.setProcesser(stepInfo.getProcesser());
			command.setProcessType(stepInfo.getProcessType());
			if (!StringUtils.isEmpty(childId)) {
				command.setAttribute("childId", childId);
			}
			WorkflowConsole console = WorkflowConsole.getInstance();
			WorkflowTransition transition = console.prepareJointProcess(command);
			IWorkflowStepDefinition childDef = transition.getChildrens().get(0)
					.getDefinition();

			// 确定反馈办理人，默认以当前环节的办理人作为反馈办理人
			String feedbackUserId = stepInfo.getProcesser();
			if (childDef.getFeedbackUserType() != null
					&& !StringUtils.isEmpty(childDef.getFeedbackUserId())) {
				if (childDef.getFeedbackUserType() == ProcesserSelectType.Select) {
					feedbackUserId = childDef.getFeedbackUserId();
				} else if (childDef.getFeedbackUserType() == ProcesserSelectType.Parameter) {
					WorkflowEnvironment environment = new WorkflowEnvironment();
					environment.setWorkflow(stepInfo.getWorkflow());
					String tempUser = environment.parse(childDef
							.getFeedbackUserId());
					if (!StringUtils.isEmpty(tempUser)) {
						feedbackUserId = tempUser;
					}
				}
			}
			request.setAttribute("processor", feedbackUserId);
			request.setAttribute("processorName", JDBCUsersCache.getInstance()
					.getUser(feedbackUserId).getUserName());
			request.setAttribute("current", stepInfo.getStep());
			request.setAttribute("childDef", childDef);
			// isCollect comes from the joint-process child definition and lets the page switch its
			// layout.
			request.setAttribute("isCollect", childDef.isCollect());
			request.setAttribute("childId", childId);
			request.setAttribute("businessName", stepInfo.getWorkflow()
					.getBusiness().getDwmc());
			request.setAttribute("canSendShortMessage", stepInfo.getStepDef()
					.canSendShortMessage());
			List<IUser> users = WorkflowUtils.getTransitionUsers(transition,
					childId);
			request.setAttribute("userNum", users.size());
			request.setAttribute("depts",
					JDBCUsersCache.getInstance().getUsersByDept(users));
			request.setAttribute("processType", WorkflowUtils
					.getStepProcessType(stepInfo.getStep().getStepId(), childId));
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
			exception = e;
		}
		request.setAttribute("exception", exception);
		return "/platform/oldworkflow/transition-jointprocess";
	}
	
	/**
	 * 联合办理流转页面
	 * 
	 * @param bzbh
	 * @return
	 */
	@RequestMapping(value = "/jointprocessTransitionPage/{bzbh}/{zbzdybh}")
	public String jointprocessTransition(@PathVariable String bzbh, @PathVariable String zbzdybh) {
		String stepId = bzbh;
		String childId = zbzdybh;
		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
		//只有1个移交路径的分支会签步骤
		if(stepInfo.isJointProcessStep() && StringUtils.isEmpty(childId)) {
			childId = stepInfo.getStepDefId();
		}
		String loginUser = this.getCurrUser().getYhid();
		if(!this.canOperate(stepInfo.getProcesser())) {
			throw new PlatformException("当前登录人为[" + loginUser
					+ "],待流转步骤的处理人为[" + stepInfo.getProcesser()
					+ "],非流程处理人不允许进行流转操作!");
		}
		WorkflowConsole console = WorkflowConsole.getInstance();
		WorkflowCommand command = new WorkflowCommand();
		command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
		command.setWorkflowId(stepInfo.getWorkflowId());
		command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
		command.setStepId(stepId);
		command.setStepDefineId(stepInfo.getStepDefId());
		command.setProcesser(stepInfo.getProcesser());
		command.setProcessType(stepInfo.getProcessType());
		if (!StringUtils.isEmpty(childId)) {
			command.setAttribute("childId", childId);
		}
		// Failures in preparation propagate; no exception attribute is set on this page.
		console.prepareJointProcessTransition(command);
		HttpServletRequest request = this.getRequest();
		request.setAttribute("current", stepInfo.getStep());
		request.setAttribute("childId", childId);
		request.setAttribute("businessName", stepInfo.getWorkflow().getBusiness().getDwmc().replaceAll("[\\t\\n\\r]", ""));
		request.setAttribute("flowDesc", stepInfo.getWorkflow().getWorkflowDefinition().getFlowDesc());
		request.setAttribute("canSendShortMessage", stepInfo.getStepDef().canSendShortMessage());
		// Users come from the current step itself, not from a prepared transition.
		List<IUser> users = WorkflowUtils.getStepUsers(stepInfo.getStep().getStepId());
		request.setAttribute("userNum", users.size());
		request.setAttribute("depts", JDBCUsersCache.getInstance().getUsersByDept(users));
		request.setAttribute("processType", stepInfo.getStep().getProcessType());
		request.setAttribute("definitionId", stepInfo.getWorkflowDefId());
		return "/platform/oldworkflow/transition-jointprocesstransition";
	}

	/**
	 * 联合办理页面-返回
	 * 
	 * @param stepId
	 * @return
	 */
	@RequestMapping(value = "/jointprocessfeedbackpage/{stepId}")
	public String jointProcessFeedback(@PathVariable String stepId) {
		HttpServletRequest request = this.getRequest();
		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
		// The feedback users are put into the request before the permission check; a failed check
		// throws, so the request is never rendered.
		request.setAttribute("users", stepInfo.getJointProcessFeedbackUsers());
		String loginUser = this.getCurrUser().getYhid();
		if(!this.canOperate(stepInfo.getProcesser())) {
			throw new PlatformException("当前登录人为[" + loginUser + "],待返回步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行返回操作!");
		}
		request.setAttribute("current", stepInfo.getStep());
		return "/platform/oldworkflow/feedback-jointprocess";
	}

	/**
	 * 常用办理意见页面
	 * 
	 * @param subject
	 * @return
	 */
	@RequestMapping(value = "/opinionspage/{subject}/{orgId}")
	public String opinions(@PathVariable String subject,@PathVariable String orgId) {
		HttpServletRequest request = this.getRequest();
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("DMJBH", subject);
		// An empty orgId or "0" means no organisation filter, so only DMJBH limits the shortcut
		// opinions.
		if(!StringUtils.isEmpty(orgId) && !"0".equals(orgId)){
			params.put("ORGID", orgId);
		}
		List<Map<String, Object>> codes = workflowAssistService.loadShortCuts(params);
		request.setAttribute("subject", subject);
		request.setAttribute("datainfo", codes);
		return "/platform/oldworkflow/opinions";
	}

	/**
	 * 已阅
	 * 
	 * @param stepId
	 * @return
	 */
	@RequestMapping(value = "/readerpage/{stepId}")
	public String reader(@PathVariable String stepId) {
		HttpServletRequest request = this.getRequest();
		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
		WorkflowStep current = stepInfo.getStep();
		IWorkflowStepDefinition stepDef = stepInfo.getStepDef();
		String loginUser = this.getCurrUser().getYhid();
		// The page only needs the step and its definition; the check is its sole guard and is not
		// caught.
		if(!this.canOperate(current.getProcesser())) {
			throw new PlatformException("当前登录人为[" + loginUser
					+ "],待办理步骤的处理人为[" + current.getProcesser()
					+ "],非流程处理人不允许进行来文已阅操作!");
		}
		request.setAttribute("current", current);
		request.setAttribute("stepDef", stepDef);
		return "/platform/oldworkflow/reader";
	}

	/**
	 * 并联的结束环节使用
	 * 
	 * @param bzbh
	 * @return
	 * @throws WorkflowException
	 */
	@RequestMapping(value = "/singlefinishpage/{bzbh}")
	public String singleFinishPage(@PathVariable String bzbh)
			throws WorkflowException {
		HttpServletRequest request = this.getRequest();
		String stepId = bzbh;
		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
		WorkflowFactory.setIntoRequest(request, stepInfo);
		WorkflowStep current = stepInfo.getStep();
		IWorkflowStepDefinition stepDef = stepInfo.getStepDef();
		String loginUser = this.getCurrUser().getYhid();
		// The check uses the step info's processer, and the PlatformException propagates uncaught.
		if(!this.canOperate(stepInfo.getProcesser())) {
			throw new PlatformException("当前登录人为[" + loginUser
					+ "],待流转步骤的处理人为[" + current.getProcesser()
					+ "],非流程处理人不允许进行结束操作!");
		}
		request.setAttribute("current", current);
		request.setAttribute("stepDef", stepDef);
		return "/platform/oldworkflow/singlefinish";
	}
	
	/**
	 * 转办
	 * 
	 * @param bzbh
	 * @return
	 * @throws WorkflowException
	 */
	@RequestMapping(value = "/turndealpage/{bzbh}")
	public String turnDealPage(@PathVariable String bzbh) throws WorkflowException {
		HttpServletRequest request = this.getRequest();
		Exception exception = null;
		try {
			String stepId = bzbh;
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			String loginUser = this.getCurrUser().getYhid();
			if(!this.canOperate(stepInfo.getProcesser())) {
				throw new PlatformException("当前登录人为[" + loginUser
						+ "],待转办步骤的处理人为[" + stepInfo.getProcesser()
						+ "],非流程处理人不允许进行转办操作!");
			}
			// 使用控制台准备转办流转
			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
			command.setWorkflowId(stepInfo.getWorkflowId());
			command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
			command.setStepId(stepId);
			command.setStepDefineId(stepInfo.getStepDefId());
			command.setProcesser(stepInfo.getProcesser());
			command.setProcessType(stepInfo.getProcessType());
			WorkflowConsole console = WorkflowConsole.getInstance();
			// prepareTurnDealTransition receives null as its first argument along with the
			// command; any failure is logged and shown on the page.
			console.prepareTurnDealTransition(null,command);
			request.setAttribute("current", stepInfo.getStep());
			String optDesc = Toolkit.getConfigValue(BTN_CONFIG_KEY + "turnDeal", "转办");
			request.setAttribute("optDesc", optDesc);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
			exception = e;
			// The exception attribute is set only on failure, so a successful request leaves it
			// absent.
			request.setAttribute("exception", exception);
		}
		return "/platform/oldworkflow/turndeal";
	}

	/**
	 * 没有需要处理的任务
	 * 
	 * @return
	 * @throws WorkflowException
	 */
	@RequestMapping(value = "/notasks")
	public String noTasksPage() throws WorkflowException {
		return "/platform/oldworkflow/notasks";
	}

	private int getDateDiffDays(Date begin, Date end) {
		// A null date on either side gives 0, which stepsHistory shows as 0 days left.
		if (null == begin || null == end) {
			return 0;
		}

		// The product 86,400,000 fits in an int, so computing it before widening to long does not
		// overflow.
		long oneDayMills = 24 * 60 * 60 * 1000;
		int minusOne = -1;
		// The sign is removed first so the rounding below works on a positive span, then restored
		// at the end.
		long diffMills = end.getTime() - begin.getTime();
		boolean negative = false;
		if (diffMills < 0) {
			negative = true;
			diffMills = diffMills * minusOne;
		}
		int diff = 0;
		diff = (int) (diffMills / oneDayMills);
		// Any remainder adds one day, so partial days round away from zero. For example, 25 hours
		// gives 1 + 1 = 2, exactly 48 hours gives 2, and 25 hours negative gives -2.
		diff += diffMills % oneDayMills > 0 ? 1 : 0;
		return negative ? minusOne * diff : diff;
	}
	
	/**
	 * 查询当前是否可以操作此步骤，带入委托信息
	 * @param stepProcesser
	 * @return
	 */
	private boolean canOperate(String stepProcesser) {
		// Builds the set of user ids whose steps the logged-in user may handle: every user who
		// delegated to them with a delegation valid today, plus the user themself. The result is
		// true only when stepProcesser is in that list.
		String loginUser = this.getCurrUser().getYhid();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("BWTYHID", loginUser);
		param.put("SFYX", '1');
		// The date is truncated to midnight so the delegation query compares against today's date
		// without a time part.
		param.put("TODAY", DateUtils.truncate(new Date(), Calendar.DATE));
		List<Map<String, Object>> entrustments = userService.findUserEntrustment(param);
		// MapUtils.getString returns null for a row without WTYHID, and that null is added to the
		// list.
		List<String> list = entrustments.stream().map(entrustment -> MapUtils.getString(entrustment, "WTYHID")).collect(Collectors.toList());
		list.add(loginUser);
		return list.contains(stepProcesser);
	}
}
