/*
 * Handles the web requests behind workflow task lists, step actions and attachment and action
 * definitions, and writes each answer straight to the response as JSON. Query handlers build a
 * ServiceHelper for a named SQL statement, fill its #WHERESTRING# placeholder with bound
 * conditions for the logged-in user and run it. Most step actions load the step's WorkflowStepInfo
 * and reject any user who is not that step's processer. They then fill a WorkflowCommand that
 * starts as a PREPARE_* type, ask WorkflowConsole to prepare a transition, add the next processers
 * and switch the command to the action type before executing. Attachment and definition handlers
 * open their own JDBC connection with auto-commit off, then commit, roll back and close it
 * themselves.
 */
package com.fenrito.platform.workflow.service;

import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.mvc.ServiceHelper;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.BracketType;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.ConnectSymbol;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.LogicSymbol;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.util.listener.SystemListener;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.definition.CountersignCache;
import com.fenrito.platform.workflow.definition.FeedbackType;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowAttachment;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.workflow.definition.WorkflowProcesser;
import com.fenrito.platform.workflow.definition.WorkflowState;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;
import com.fenrito.platform.workflow.definition.WorkflowStepState;
import com.fenrito.platform.workflow.definition.WorkflowTransition;
import com.fenrito.platform.workflow.definition.WorkflowTransitionInfo;
import com.fenrito.platform.workflow.engine.WorkflowConsole;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.definition.IWorkflowAttachmentHandler;
import com.fenrito.platform.workflow.definition.IWorkflowHandlerAdapter;
import com.fenrito.platform.workflow.definition.WorkflowTimeLimitProcesser;
import com.fenrito.platform.workflow.engine.WorkflowHandlerAdapter;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Declares no fields, so every handler builds its own helper, connection and command per call and
 * nothing is shared between requests.
 */
public class WorkflowService {

	/**
	 * 查询用户参与的流程启动记录
	 * 
	 * @param request
	 * @param response
	 */
	public void queryWorkflowStartRecord(HttpServletRequest request, HttpServletResponse response) {
		// The helper is tied to the SQL registered under this class and the name
		// "queryWorkflowStartRecord"; its #WHERESTRING# placeholder receives the conditions built
		// below.
		ServiceHelper serviceHelper = new ServiceHelper(request, response, getClass(), "queryWorkflowStartRecord");

		StringBuffer whereSql = new StringBuffer();
		// The user filter is always added, using the shared login ID as a value rather than a
		// request parameter.
		whereSql.append(serviceHelper.bindWhereValue("YHID", ActionHelper.getShareId(), LogicSymbol.Equals));
		// The SMALL_LEFT and SMALL_RIGHT brackets wrap the two LIKE matches on "condition" into
		// one group, so a search hits either RWBH or RWMC while the group stays ANDed with the
		// other filters.
		whereSql.append(serviceHelper.bindWhere("condition", "RWBH", 12, LogicSymbol.Like, ConnectSymbol.And, BracketType.SMALL_LEFT));
		whereSql.append(serviceHelper.bindWhere("condition", "RWMC", 12, LogicSymbol.Like, ConnectSymbol.Or, BracketType.SMALL_RIGHT));
		whereSql.append(serviceHelper.bindWhere("LCLXBH", "JL.LCLXBH", 12, LogicSymbol.Equals, ConnectSymbol.And));
		whereSql.append(serviceHelper.bindWhere("STATUS", "JL.ZT", 12, LogicSymbol.Equals, ConnectSymbol.And));

		// The fragment must be substituted before the SQL runs, otherwise the placeholder is sent
		// to the database unchanged.
		serviceHelper.replaceSql("#WHERESTRING#", whereSql.toString());
		// Runs the statement as a paged query keyed on "XH" and returns the page as a string for
		// the writer.
		String result = serviceHelper.executePagedSQL(null, "XH");

		serviceHelper.write(result);
	}
	
	/**
	 * Lists the workflow types this user has started, filtered only by the login ID and written
	 * without paging.
	 */
	public void queryWorkflowStartType(HttpServletRequest request, HttpServletResponse response){
		ServiceHelper serviceHelper = new ServiceHelper(request, response, getClass(), "queryWorkflowStartType");
		StringBuffer whereSql=new StringBuffer();
		whereSql.append(serviceHelper.bindWhereValue("YHID",ActionHelper.getShareId(),LogicSymbol.Equals));
		serviceHelper.replaceSql("#WHERESTRING#", whereSql.toString());
		serviceHelper.write(serviceHelper.executeQuerySQL(null));
	}
	
	/**
	 * Takes type (LCLXBH), search text (RWXX) and counting mode (WAY) and returns two results in
	 * one JSON object: the per-status numbers as a single bean under YJSJ and per-type numbers as
	 * a list under LCLXSJ.
	 */
	public void queryWorkflowCount(HttpServletRequest request,HttpServletResponse response) throws IOException{
		//待审批计算方式
		String workflowType = request.getParameter("LCLXBH");
		String workflowInfo = request.getParameter("RWXX");
		String way = request.getParameter("WAY");
		DynaBean bean=WorkflowUtils.queryZsZcCsBjNumber(workflowType, workflowInfo, way);
		List<DynaBean> list=WorkflowUtils.queryWorkflowTypeNumber(workflowType, workflowInfo);
		Map<String, Object> map=new HashMap<String,Object>();
		map.put("YJSJ", bean);
		map.put("LCLXSJ", list);
		
		String result=JSONObject.fromObject(map).toString();
		// Writes to the response writer directly instead of through ServiceHelper, so no helper
		// settings apply to this output.
		response.getWriter().write(result);
	}
	
	/**
	 * 查询用户参与进行中的流程
	 * 
	 * @param request
	 * @param response
	 */
	public void queryUnderwayWorkflow(HttpServletRequest request, HttpServletResponse response) {
		// Limits how many rows each workflow group keeps in the grouped (non-"more") view; a
		// non-numeric pageSize makes parseInt throw NumberFormatException.
		int pageSize = 5;// 缺省大小
		// Placeholder value; both branches below replace it before it is written.
		String result = "{\"result\":\"true\"}";
		if (StringUtils.isNotEmpty(request.getParameter("pageSize"))) {
			pageSize = Integer.parseInt(request.getParameter("pageSize"));
		}

		ServiceHelper serviceHelper = null;
		serviceHelper = new ServiceHelper(request, response, getClass(), "queryUnderwayWorkflow");

		StringBuffer sql = new StringBuffer();
		String workflowInfo = request.getParameter("RWXX");
		// The free-text RWXX value is matched with LIKE against business number, workflow number
		// and unit name, grouped into one bracketed OR.
		if (!StringUtils.isEmpty(workflowInfo)) {
			sql.append(serviceHelper.bindWhereValue("TASK.YWXTBH", workflowInfo, LogicSymbol.Like, ConnectSymbol.And, BracketType.SMALL_LEFT));
			sql.append(serviceHelper.bindWhereValue("TASK.LCBH", workflowInfo, LogicSymbol.Like, ConnectSymbol.Or));
			sql.append(serviceHelper.bindWhereValue("TASK.DWMC", workflowInfo, LogicSymbol.Like, ConnectSymbol.Or, BracketType.SMALL_RIGHT));
		}
		String workflowType = request.getParameter("LCLXBH");
		if (!StringUtils.isEmpty(workflowType)) {
			sql.append(serviceHelper.bindWhereValue("TASK.LCLXBH", workflowType, LogicSymbol.Equals));
		}
		String status = request.getParameter("status");
		// Chooses date comparisons against the current time by status: ZC (not overdue), CS and
		// BJ; any other status value adds no date filter.
		if (StringUtils.isNotEmpty(status)) {
			String way = request.getParameter("WAY");
			// With WAY=RWQX only the task deadline counts: ZC keeps RWQX >= now, CS keeps RWQX <
			// now and BJ keeps RWQX equal to now.
			if ("RWQX".equals(way)) {
				if ("ZC".equals(status)) {
					sql.append(serviceHelper.bindWhereValue("TASK.RWQX", new Date(), LogicSymbol.GreaterOrEquals));
				} else if ("CS".equals(status)) {
					sql.append(serviceHelper.bindWhereValue("TASK.RWQX", new Date(), LogicSymbol.Lesser));
				} else if ("BJ".equals(status)) {
					sql.append(serviceHelper.bindWhereValue("TASK.RWQX", new Date(), LogicSymbol.Equals));
				}
			} else {
				// Otherwise the step deadline BZQX and task deadline RWQX are both checked: ZC
				// needs both still ahead, CS has the step deadline passed but the task deadline
				// still ahead, BJ has both passed.
				if ("ZC".equals(status)) {
					sql.append(serviceHelper.bindWhereValue("TASK.BZQX", new Date(), LogicSymbol.GreaterOrEquals, ConnectSymbol.And));
					sql.append(serviceHelper.bindWhereValue("TASK.RWQX", new Date(), LogicSymbol.GreaterOrEquals));
				} else if ("CS".equals(status)) {
					sql.append(serviceHelper.bindWhereValue("TASK.BZQX", new Date(), LogicSymbol.Lesser, ConnectSymbol.And));
					sql.append(serviceHelper.bindWhereValue("TASK.RWQX", new Date(), LogicSymbol.GreaterOrEquals));
				} else if ("BJ".equals(status)) {
					sql.append(serviceHelper.bindWhereValue("TASK.BZQX", new Date(), LogicSymbol.Lesser, ConnectSymbol.And));
					sql.append(serviceHelper.bindWhereValue("TASK.RWQX", new Date(), LogicSymbol.Lesser));
				}
			}
		}
		// Always limits results to steps whose processer is the logged-in user and whose workflow
		// belongs to the configured system.id, which defaults to an empty string.
		sql.append(serviceHelper.bindWhereValue("TASK.BZCLR", ActionHelper.getShareId(), LogicSymbol.Equals));
		sql.append(serviceHelper.bindWhereValue("TASK.LCSSXT", Configuration.getProperty("system.id", ""), LogicSymbol.Equals));
		serviceHelper.replaceSql("#WHERESTRING#", sql.toString());

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String type = request.getParameter("type");
		// Any type other than "more" loads every matching row and groups it; "more" returns one
		// ordinary page instead.
		if (!"more".equals(type)) {
			List<DynaBean> list = serviceHelper.getListValue(null);
			if (!BeanUtils.emptyCollection(list)) {
				// LinkedHashMap keeps the groups in the order rows arrive from the SQL, so the
				// JSON preserves that order.
				Map<String, Entity> map = new LinkedHashMap<String, Entity>();
				for (DynaBean bean : list) {
					Date bzqx = BeanUtils.getDateValue(bean, "BZQX_DATE");
					if (bzqx != null) {
						Date cur = new Date();
						// Hours left until the step deadline come from DateUtils with the unit
						// argument 10 and are stored on the row as STEPREMAIN_HOUR beside the
						// deadline formatted to minutes.
						int hour = DateUtils.getDateDiff(cur, bzqx, 10);
						bean.set("STEPREMAIN_HOUR", hour);
						bean.set("BZQX_MINUTE", df.format(bzqx));
					}

					String workflowDefId = BeanUtils.getString(bean, "LCBH");
					String workflowDefName = BeanUtils.getString(bean, "LCMC");
					// Rows are grouped by workflow definition number plus name joined with "###",
					// giving one JSON entry per definition.
					String key = workflowDefId + "###" + workflowDefName;
					Entity entity = map.get(key);
					if (entity == null) {
						entity = new Entity();
						entity.put("rows", new ArrayList<DynaBean>());
						entity.put("total", 0);
						map.put(key, entity);
					}
					List<DynaBean> ll = (List<DynaBean>) entity.get("rows");
					// Only the first pageSize rows are kept per group while total still counts
					// them all; with pageSize 5 and 8 rows for one definition, rows holds 5 and
					// total is 8.
					if (ll.size() < pageSize) {
						ll.add(bean);
					}
					// total was stored as the boxed Integer 0, so the cast and increment keep it
					// an Integer.
					entity.put("total", (Integer) entity.get("total") + 1);
				}
				result = JSONObject.fromObject(map).toString();
			} else {
				// An empty result is reported as result false instead of an empty object.
				result = "{\"result\":\"false\"}";
			}
		} else {
			// The "more" view pages by RWBH and decorates each row with the same deadline fields
			// before serialising the whole page entity.
			Entity entity = serviceHelper.getPagedResult(null, "RWBH");
			List<DynaBean> list = (List<DynaBean>) entity.get("rows");
			for (DynaBean bean : list) {
				Date bzqx = BeanUtils.getDateValue(bean, "BZQX_DATE");
				if (bzqx != null) {
					Date cur = new Date();
					int hour = DateUtils.getDateDiff(cur, bzqx, 10);
					bean.set("STEPREMAIN_HOUR", hour);
					bean.set("BZQX_MINUTE", df.format(bzqx));
				}
			}
			result = JSONObject.fromObject(entity).toString();
		}

		serviceHelper.write(result);
	}

	/**
	 * 流程已经流转到下一步操作
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void transition(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// currentStepId may hold several comma-separated step IDs, which are all moved with the
		// same opinion, signature and next-step choice.
		String currentStepIds = request.getParameter("currentStepId");
		String opinion = request.getParameter("opinion");
		String signature = request.getParameter("signature");
		String nextStep = request.getParameter("nextStep");
		// Fails before any connection is opened, so this error reaches the caller as an exception
		// instead of JSON.
		if (StringUtils.isEmpty(currentStepIds)) {
			throw new PlatformException("没有获取到需要流转的步骤信息!");
		}

		String[] currentStepIdArr = currentStepIds.split(",");
		Connection connection = null;
		try {
			connection = new JdbcDAO().getConnection();
			// Every step in the list shares this one connection, so a failure on any step rolls
			// back the steps already handled.
			connection.setAutoCommit(false);

			for (String currentStepId : currentStepIdArr) {

				WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(connection, currentStepId);
				String loginUser = ActionHelper.getShareId();
				// Only the step's own processer may move it; this exception is caught below, the
				// batch is rolled back and the message is returned as result false.
				if (!stepInfo.getProcesser().equals(loginUser)) {
					throw new PlatformException("当前登录人为[" + loginUser + "],待流转步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行流转操作!");
				}
				WorkflowConsole console = WorkflowConsole.getInstance();
				WorkflowCommand command = new WorkflowCommand();
				// The command starts as PREPARE_TRANSITION and carries the step's workflow,
				// definition, processer and process type, which the console uses to find the
				// transition.
				command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
				command.setWorkflowId(stepInfo.getWorkflowId());
				command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
				command.setStepId(currentStepId);
				command.setStepDefineId(stepInfo.getStepDefId());
				command.setProcesser(stepInfo.getProcesser());
				command.setProcessType(stepInfo.getProcessType());
				//处理分支流程，拿到分支流程的步骤ID，传给transition使用。
				String childId = request.getParameter("childId");
				WorkflowTransition transition = null;
				// With chgStep "1" and a childId, the user-chosen branch step is passed as the
				// childId attribute and a user-defined transition is prepared; otherwise the
				// transition covers all next steps of the definition.
				if ("1".equals(request.getParameter("chgStep")) && !StringUtils.isEmpty(request.getParameter("childId"))) {
					command.setAttribute("childId", childId);
					transition = console.prepareUserDefinedTransition(connection, command);
				} else {
					transition = console.prepareTransitionForAllStep(connection, command);
				}

				if (transition == null) {
					throw new WorkflowException("无法查找与本次流转相对应的流转信息,请联系系统管理员...");
				}
				List<WorkflowTransitionInfo> trans = new ArrayList<WorkflowTransitionInfo>();
				// nextStep is a JSON array of objects with stepId and masterUser and optional
				// processType and helperUser; json-lib's getString throws when stepId or
				// masterUser is missing.
				JSONArray arr = JSONArray.fromObject(nextStep);
				boolean hasProcesser = false;
				for (int i = 0; i < arr.size(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					String nextStepId = obj.getString("stepId");
					ProcessType nextProcessType = null;
					// An explicit processType must be an exact ProcessType constant name, or
					// valueOf throws IllegalArgumentException; without one, the type comes from
					// the process definition of the step found through findPreTraisition.
					if (obj.containsKey("processType") && !StringUtils.isEmpty(obj.getString("processType"))) {
						nextProcessType = ProcessType.valueOf(obj.getString("processType"));
					} else {
						nextProcessType = transition.findPreTraisition(nextStepId).getDefinition().getProcDefinition().getProcessType();
					}

					String masterUser = obj.getString("masterUser");
					String helperUser = null;
					if (obj.containsKey("helperUser")) {
						helperUser = obj.getString("helperUser");
					}

					WorkflowTransitionInfo transInfo = WorkflowUtils.buildTransitionInfo(nextStepId, nextProcessType, masterUser, helperUser, null);
					// buildTransitionInfo may return null, and such entries are skipped rather
					// than added.
					if (transInfo != null)
						trans.add(transInfo);

					// One entry with a non-empty masterUser is enough to allow the transition;
					// entries with only helpers still go into the list.
					if (!StringUtils.isEmpty(masterUser)) {
						hasProcesser = true;
					}
				}
				String readerUser = request.getParameter("readerUser");
				// Readers are added as a separate info on the current step's own definition and
				// process type, with no master or helper.
				if (!StringUtils.isEmpty(readerUser)) {
					WorkflowTransitionInfo transInfo = WorkflowUtils.buildTransitionInfo(stepInfo.getStepDefId(), stepInfo.getProcessType(), null, null, readerUser);
					if (transInfo != null)
						trans.add(transInfo);
				}
				command.setTransitionInfo(trans);
				command.setOpinion(opinion);
				command.setSignature(signature);
				String messageContent = request.getParameter("messageContent");
				// The short-message flag is always set, "1" with its text or "0" without, so later
				// handling does not need to test for a missing attribute.
				if (!StringUtils.isEmpty(messageContent)) {
					command.setAttribute("IS_SEND_SHORTMESSAGE","1");
					command.setAttribute("MESSAGE_CONTENT", messageContent);
				} else {
					command.setAttribute("IS_SEND_SHORTMESSAGE","0");
				}

				// Without any master processer the whole batch fails and is rolled back, including
				// steps already moved earlier in the loop.
				if (hasProcesser) { // 有步骤处理人才执行流转
					command.setAttribute("hasProcesser", "true");
					// The command is marked hasProcesser and switched to TRANSITION only after its
					// transition info is filled; the prepared transition object is what the
					// console executes on the shared connection.
					command.setCommandType(WorkflowCommandType.TRANSITION);
					WorkflowConsole.getInstance().transition(connection, transition);
				} else {
					throw new WorkflowException("没有指定办理人！");
				}
			}

			// Commits once, after every listed step has been moved, then reports success.
			connection.commit();
			response.getWriter().write("{\"result\":\"true\"}");
		} catch (Exception e) {
			// Any failure, ownership check included, rolls back everything and returns the
			// exception message inside the JSON message field.
			JdbcDAO.rollback(connection);
			LoggerUtil.error(getClass(), e.getMessage());
			response.getWriter().write("{\"result\":\"false\",\"message\":\" " + e.getMessage() + " \"}");
		} finally {
			CloseUtils.close(connection);
		}
	}

	/**
	 * 自动流转，不指定办理人
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void autoTransition(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The result field carries "true" on success or the exception message on failure; the
		// response is written in both cases.
		String message = "true";
		try {
			String stepId = request.getParameter("BZBH");
			// Step is identified by BZBH here; no connection is passed, so each factory and
			// console call works outside a shared transaction.
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);

			String loginUser = ActionHelper.getShareId();
			if (!stepInfo.getProcesser().equals(loginUser)) {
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
			String opinion = request.getParameter("opinion");
			if (!StringUtils.isEmpty(opinion)) {
				command.setOpinion(opinion);
			}
			String selectStepId = request.getParameter("selectStepId");
			// SELECT_STEP_ID and SELECT_STEP_STATE are set only when supplied.
			if(!StringUtils.isEmpty(selectStepId)){
				command.setAttribute("SELECT_STEP_ID", selectStepId);
			}
			
			String selectStepState = request.getParameter("selectStepState");
			if(!StringUtils.isEmpty(selectStepState)){
				command.setAttribute("SELECT_STEP_STATE", selectStepState);
			}

			WorkflowConsole console = WorkflowConsole.getInstance();
			// prepareTransition must run on the command before autoTransition, which moves the
			// step without a processer named in the request.
			console.prepareTransition(command);
			console.autoTransition(command);
		} catch (Exception e) {
			LoggerUtil.error(getClass(), e.getMessage());
			message = e.getMessage();
		}
		response.getWriter().write("{\"result\":\"" + message + "\"}");
	}

	@SuppressWarnings("unchecked")
	public void sendback(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The whole body is in the try, so ownership failures and console errors both end as
		// result false with the message.
		try {
			String currentStepId = request.getParameter("currentStepId");
			String sendbackStepId = request.getParameter("sendbackStepId");
			String sendbackUserId = request.getParameter("sendbackUserId");
			
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(currentStepId);
			String loginUser = ActionHelper.getShareId();
			if (!stepInfo.getProcesser().equals(loginUser)) {
				throw new PlatformException("当前登录人为[" + loginUser + "],待退回步骤的处理人为[" + stepInfo.getProcesser()
						+ "],非流程处理人不允许进行退回操作!");
			}
			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.PREPARE_SENDBACK);
			command.setWorkflowId(stepInfo.getWorkflowId());
			command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
			command.setStepId(currentStepId);
			command.setStepDefineId(stepInfo.getStepDefId());
			command.setProcesser(stepInfo.getProcesser());
			command.setProcessType(stepInfo.getProcessType());
			List<String> list = new ArrayList<String>();
			String sendbackStep = request.getParameter("sendbackStep");
			// A sendbackStep array of {stepId, userId} objects targets several steps; each stepId
			// is listed and also stored as an attribute key naming its user, e.g.
			// [{"stepId":"a","userId":"u1"},{"stepId":"b","userId":"u2"}] gives list [a, b] and
			// attributes a=u1, b=u2.
			if (!StringUtils.isEmpty(sendbackStep)) {
				JSONArray arr = JSONArray.fromObject(sendbackStep);
				if(arr !=null && arr.size()>0){
					for(int i=0;i<arr.size();i++){
						JSONObject obj = arr.getJSONObject(i);
						String stepId = obj.getString("stepId");
						String userId = obj.getString("userId");
						list.add(stepId);
						command.getAttributes().put(stepId, userId);
					}
				}
			}else{
				// Without the array, the single sendbackStepId and sendbackUserId pair is used the
				// same way.
				list.add(sendbackStepId);
				command.getAttributes().put(sendbackStepId, sendbackUserId);
			}
			String opinion = request.getParameter("opinion");			
			command.setOpinion(opinion);
			command.setSendbackList(list);
			// The command is built as PREPARE_SENDBACK and switched to SENDBACK before the console
			// call; no separate prepare step is invoked here.
			command.setCommandType(WorkflowCommandType.SENDBACK);
			WorkflowConsole console = WorkflowConsole.getInstance();
			console.sendback(command);
			response.getWriter().write("{\"result\":\"true\"}");
		} catch (Exception e) {
			LoggerUtil.error(getClass(), e.getMessage());
			response.getWriter().write("{\"result\":\"false\",\"message\":\" " + e.getMessage() + " \"}");
		}
	}

	/**
	 * 结束流程
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void finish(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Has no try block, so ownership and console failures propagate as exceptions and no JSON
		// is written for them.
		String stepId = request.getParameter("currentStepId");
		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
		String loginUser = ActionHelper.getShareId();
		if (!stepInfo.getProcesser().equals(loginUser)) {
			throw new PlatformException("当前登录人为[" + loginUser + "],待结束步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行结束操作!");
		}
		// Step info is placed on the request before the console runs.
		WorkflowFactory.setIntoRequest(request, stepInfo);

		WorkflowConsole console = WorkflowConsole.getInstance();
		WorkflowCommand command = new WorkflowCommand();
		command.setCommandType(WorkflowCommandType.PREPARE_FINISH);
		command.setWorkflowId(stepInfo.getWorkflowId());
		command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
		command.setStepId(stepId);
		command.setStepDefineId(stepInfo.getStepDefId());
		command.setProcesser(stepInfo.getProcesser());
		command.setProcessType(stepInfo.getProcessType());

		String options = request.getParameter("opinion");
		command.setOpinion(options);

		String signature = request.getParameter("signature");
		command.setSignature(signature);

		// Helpers and readers may not end the workflow; single and multi masters get prepareFinish
		// first, and any other process type goes straight to finish without preparation.
		if (stepInfo.getProcessType() == ProcessType.HELPER) {
			throw new WorkflowException("协办人员，不允许结束流程");
		} else if (stepInfo.getProcessType() == ProcessType.READER) {
			throw new WorkflowException("被抄送人员，不允许结束流程");
		}else if (stepInfo.getProcessType() == ProcessType.SINGLE_MASTER) {
			console.prepareFinish(command);
		} else if (stepInfo.getProcessType() == ProcessType.MULTI_MASTER) {
			console.prepareFinish(command);
		}
		console.finish(command);

		response.getWriter().write("{\"result\":\"true\"}");
	}

	/**
	 * 查询用户参与已经完成的流程
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void queryFinishedWorkflow(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ServiceHelper serviceHelper = new ServiceHelper(request, response, getClass(), "queryFinishedWorkflow");

		StringBuffer whereSql = new StringBuffer();
		// Filters finished tasks by optional type, the current user as step processer, the
		// configured system and a search on task number or unit name.
		whereSql.append(serviceHelper.bindWhere("LCLXBH", "SL.LCLXBH", 12, LogicSymbol.Equals));
		whereSql.append(serviceHelper.bindWhereValue("BZ.CLR", ActionHelper.getShareId(), LogicSymbol.Equals));
		whereSql.append(serviceHelper.bindWhereValue("LC.SSXT", Configuration.getProperty("system.id", ""), LogicSymbol.Equals));
		whereSql.append(serviceHelper.bindWhere("condition", "SL.BH", 12, LogicSymbol.Like, ConnectSymbol.And, BracketType.SMALL_LEFT));
		whereSql.append(serviceHelper.bindWhere("condition", "SL.B_DWMC", 12, LogicSymbol.Like, ConnectSymbol.Or, BracketType.SMALL_RIGHT));
		// startDate and endDate both compare SL.KSSJ, giving an inclusive range on the start time;
		// either bound may be left out.
		whereSql.append(serviceHelper.bindWhere("startDate", "SL.KSSJ", 91, LogicSymbol.GreaterOrEquals));
		whereSql.append(serviceHelper.bindWhere("endDate", "SL.KSSJ", 91, LogicSymbol.LesserOrEquals));

		serviceHelper.replaceSql("#WHERESTRING#", whereSql.toString());
		String result = serviceHelper.executePagedSQL(null, "RWBH");
		serviceHelper.write(result);
	}

	/**
	 * 查询已完成任务中的具体步骤
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void queryFinishedSteps(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Returns every matching step of one finished task (RWBH) for the current user as a plain
		// JSON array, without paging.
		ServiceHelper serviceHelper = new ServiceHelper(request, response, getClass(), "queryFinishedSteps");
		StringBuffer whereSql = new StringBuffer();
		whereSql.append(serviceHelper.bindWhere("LCLXBH", "SL.LCLXBH", 12, LogicSymbol.Equals));
		whereSql.append(serviceHelper.bindWhere("RWBH", "SL.BH", 12, LogicSymbol.Equals));
		whereSql.append(serviceHelper.bindWhereValue("BZ.CLR", ActionHelper.getShareId(), LogicSymbol.Equals));
		serviceHelper.replaceSql("#WHERESTRING#", whereSql.toString());
		serviceHelper.write(JSONArray.fromObject(serviceHelper.getListValue(null)).toString());
	}

	/**
	 * 查询已完成流程个数
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void queryFinishedWorkflowCount(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Count query filtered by processer and system; its rows are written as a JSON array.
		ServiceHelper serviceHelper = new ServiceHelper(request, response, getClass(), "queryFinishedWorkflowCount");
		StringBuffer whereSql = new StringBuffer();
		whereSql.append(serviceHelper.bindWhereValue("BZ.CLR", ActionHelper.getShareId(), LogicSymbol.Equals));
		whereSql.append(serviceHelper.bindWhereValue("LC.SSXT", Configuration.getProperty("system.id", ""), LogicSymbol.Equals));
		serviceHelper.replaceSql("#WHERESTRING#", whereSql.toString());
		serviceHelper.write(JSONArray.fromObject(serviceHelper.getListValue(null)).toString());
	}

	/**
	 * 抄阅
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void copyReader(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String currentStepId = request.getParameter("currentStepId");
		String copyReaderUserId = request.getParameter("copyReaderUserId");
		String opinion = request.getParameter("opinion");

		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(currentStepId);
		String loginUser = ActionHelper.getShareId();
		if (!stepInfo.getProcesser().equals(loginUser)) {
			throw new PlatformException("当前登录人为[" + loginUser + "],待抄阅步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行抄阅操作!");
		}
		WorkflowConsole console = WorkflowConsole.getInstance();
		WorkflowCommand command = new WorkflowCommand();
		// Set to PREPARE_COPYREADER and then straight to COPYREADER; no prepare call is made for
		// copies.
		command.setCommandType(WorkflowCommandType.PREPARE_COPYREADER);
		command.setWorkflowId(stepInfo.getWorkflowId());
		command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
		command.setStepId(stepInfo.getStepId());
		command.setStepDefineId(stepInfo.getStepDefId());
		command.setProcesser(stepInfo.getProcesser());
		command.setProcessType(stepInfo.getProcessType());
		command.setOpinion(opinion);

		command.setCommandType(WorkflowCommandType.COPYREADER);
		// copyReaderUserId is comma-separated; blank entries are skipped and each remaining user
		// becomes a READER processer.
		String[] strReader = StringUtils.isEmpty(copyReaderUserId) ? null : copyReaderUserId.split(",");
		if (strReader != null && strReader.length > 0) {
			List<WorkflowProcesser> processers = new ArrayList<WorkflowProcesser>();
			for (String usr : strReader) {
				if (!StringUtils.isBlank(usr)) {
					processers.add(new WorkflowProcesser(usr, ProcessType.READER));
				}
			}

			// All readers go into one transition info on the current step's own definition, so the
			// step does not move.
			WorkflowTransitionInfo transInfo = new WorkflowTransitionInfo();
			transInfo.setStepDefId(stepInfo.getStepDefId());
			transInfo.setProcessers(processers);

			List<WorkflowTransitionInfo> list = new ArrayList<WorkflowTransitionInfo>();
			list.add(transInfo);
			command.setTransitionInfo(list);

			console.copyReader(command);
			response.getWriter().write("{\"result\":\"true\"}");
		} else {
			response.getWriter().write("{\"result\":\"fail\"}");
		}
	}

	/**
	 * 单签结束，流程不结束
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void singleFinish(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Ends only this processer's part of the step; the command is SINGLE_FINISH from the start
		// and no prepare call is made.
		String stepId = request.getParameter("currentStepId");
		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);

		String loginUser = ActionHelper.getShareId();
		if (!stepInfo.getProcesser().equals(loginUser)) {
			throw new PlatformException("当前登录人为[" + loginUser + "],待流转步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行流转操作!");
		}

		WorkflowCommand command = new WorkflowCommand();
		command.setCommandType(WorkflowCommandType.SINGLE_FINISH);
		command.setWorkflowId(stepInfo.getWorkflowId());
		command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
		command.setStepId(stepId);
		command.setStepDefineId(stepInfo.getStepDefId());
		command.setProcesser(stepInfo.getProcesser());
		command.setProcessType(stepInfo.getProcessType());
		String opinion = request.getParameter("opinion");
		command.setOpinion(opinion);
		String signature = request.getParameter("signature");
		command.setSignature(signature);
		WorkflowConsole console = WorkflowConsole.getInstance();
		console.singleFinish(command);

		response.getWriter().write("{\"result\":\"true\"}");
	}

	/**
	 * 转办
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void turnDeal(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Hands the current step to another user; the ownership check throws straight to the
		// caller because there is no try block.
		String stepId = request.getParameter("currentStepId");
		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);

		String loginUser = ActionHelper.getShareId();
		if (!stepInfo.getProcesser().equals(loginUser)) {
			throw new PlatformException("当前登录人为[" + loginUser + "],待转办步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行转办操作!");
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
		// The turn-deal transition is prepared with a null connection.
		WorkflowTransition transition = console.prepareTurnDealTransition(null, command);
		if (transition == null) {
			throw new WorkflowException("无法查找与本次转办相对应的转办信息,请联系系统管理员...");
		}
		List<WorkflowTransitionInfo> trans = new ArrayList<WorkflowTransitionInfo>();
		String sprocessers = request.getParameter("userId");
		// The userId parameter becomes the new master on the same step definition and process type
		// as the current step.
		WorkflowTransitionInfo transInfo = WorkflowUtils.buildTransitionInfo(stepInfo.getStepDefId(), stepInfo.getProcessType(), sprocessers, null, null);
		if (transInfo != null)
			trans.add(transInfo);
		command.setTransitionInfo(trans);
		String opinion = request.getParameter("opinion");
		command.setOpinion(opinion);
		command.setCommandType(WorkflowCommandType.TRANSITION);
		// TURN_DEAL marks the transition as a hand-over, set after the command is switched to
		// TRANSITION.
		command.setAttribute("TURN_DEAL", "TURN_DEAL");
		WorkflowConsole.getInstance().transition(transition);

		response.getWriter().write("{\"result\":\"true\"}");
	}

	/**
	 * 会签
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void countersign(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Starts a countersign toward the step definition given in nextStepDefId.
		String stepId = request.getParameter("currentStepId");
		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);

		String loginUser = ActionHelper.getShareId();
		if (!stepInfo.getProcesser().equals(loginUser)) {
			throw new PlatformException("当前登录人为[" + loginUser + "],待流转步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行流转操作!");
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
		String nextStepDefId = request.getParameter("nextStepDefId");
		// The same nextStepDefId is used as the childId for preparing and as the target of the
		// transition info below.
		command.setAttribute("childId", nextStepDefId);
		WorkflowTransition transition = console.prepareCountersign(command);
		if (transition == null) {
			throw new WorkflowException("无法查找与本次流转相对应的流转信息,请联系系统管理员...");
		}
		List<WorkflowTransitionInfo> trans = new ArrayList<WorkflowTransitionInfo>();
		// The next step's process type comes from its definition instead of from the request.
		ProcessType nextProcessType = transition.findPreTraisition(nextStepDefId).getDefinition().getProcDefinition().getProcessType();
		String processor = request.getParameter("processor");
		WorkflowTransitionInfo transInfo = WorkflowUtils.buildTransitionInfo(nextStepDefId, nextProcessType, processor, null, null);
		if (transInfo != null)
			trans.add(transInfo);
		command.setAttribute("COUNTERSIGN_COMMAND", "COUNTERSIGN");
		command.setAttribute("TYPE", request.getParameter("type"));
		// STATUS defaults to FINISH and ACTIVE_POINT to ALL only when the parameter is absent; an
		// empty string is passed on unchanged.
		command.setAttribute("STATUS", (request.getParameter("status")==null?"FINISH":request.getParameter("status")));
		command.setAttribute("ACTIVE_POINT", (request.getParameter("active_point")==null?"ALL":request.getParameter("active_point")));
		command.setAttribute("OPINION_PROCESSOR", request.getParameter("opinion_processor")); 
		String messageContent = request.getParameter("messageContent");
		if (!StringUtils.isEmpty(messageContent)) {
			command.setAttribute("IS_SEND_SHORTMESSAGE","1");
			command.setAttribute("MESSAGE_CONTENT", messageContent);
		} else {
			command.setAttribute("IS_SEND_SHORTMESSAGE","0");
		}
		command.setTransitionInfo(trans);
		command.setCommandType(WorkflowCommandType.TRANSITION);
		String opinion = request.getParameter("opinion");
		command.setOpinion(opinion);
		String signature = request.getParameter("signature");
		command.setSignature(signature);
		
		WorkflowConsole.getInstance().transition(transition);
		// After the transition, the countersign opinions held in CountersignCache are reloaded for
		// the current step ID.
		CountersignCache.getInstance().loadCountersignOpinion(stepId);
		response.getWriter().write("{\"result\":\"true\"}");
	}

	/**
	 * 会签步骤中的负责人进行签章
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void endorse(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String stepId = request.getParameter("currentStepId");
		String nextStepDefId = request.getParameter("nextStepDefId");
		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
		// On a countersign step with no nextStepDefId given, the current step's own definition is
		// the target.
		if(stepInfo.isCountersignStep() && StringUtils.isEmpty(nextStepDefId))
			nextStepDefId = stepInfo.getStepDefId();
		
		String loginUser = ActionHelper.getShareId();
		if (!stepInfo.getProcesser().equals(loginUser)) {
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

		List<WorkflowTransitionInfo> trans = new ArrayList<WorkflowTransitionInfo>();

		String masterUser = "";
		String readerUser = "";
		// A serial countersign reads only masterUser and fixes STATUS to FINISH and ACTIVE_POINT
		// to ALL; otherwise readers, status and active point come from the request with no
		// defaults.
		if (stepInfo.isSerialCountersign()) {
			masterUser = request.getParameter("masterUser");
			command.setAttribute("STATUS", "FINISH");
			command.setAttribute("ACTIVE_POINT", "ALL");
			command.setAttribute("OPINION_PROCESSOR", stepInfo.getProcesser());
		} else {
			masterUser = request.getParameter("masterUser");
			readerUser = request.getParameter("readerUser");
			command.setAttribute("STATUS", request.getParameter("status"));
			command.setAttribute("ACTIVE_POINT", request.getParameter("active_point"));
			command.setAttribute("OPINION_PROCESSOR", stepInfo.getProcesser());
		}
		// The endorse target is always built as MULTI_MASTER, whatever the step definition says.
		WorkflowTransitionInfo transInfo = WorkflowUtils.buildTransitionInfo(nextStepDefId, ProcessType.MULTI_MASTER, masterUser, null, readerUser);
		if (transInfo != null) {
			trans.add(transInfo);
		}
		command.setAttribute("COUNTERSIGN_COMMAND", "ENDORSE");
		String messageContent = request.getParameter("messageContent");
		if (!StringUtils.isEmpty(messageContent)) {
			command.setAttribute("IS_SEND_SHORTMESSAGE","1");
			command.setAttribute("MESSAGE_CONTENT", messageContent);
		} else {
			command.setAttribute("IS_SEND_SHORTMESSAGE","0");
		}
		command.setTransitionInfo(trans);
		command.setCommandType(WorkflowCommandType.TRANSITION);
		String opinion = request.getParameter("opinion");
		command.setOpinion(opinion);
		String signature = request.getParameter("signature");
		command.setSignature(signature);
		
		WorkflowConsole console = WorkflowConsole.getInstance();
		// Unlike the other handlers, the transition is prepared only after the command is complete
		// and already set to TRANSITION, and the result is executed without a null check.
		WorkflowTransition transition = console.prepareEndorse(command);
		WorkflowConsole.getInstance().transition(transition);

		response.getWriter().write("{\"result\":\"true\"}");
	}

	/**
	 * 会签意见返回
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void feedback(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Returns a countersign opinion from the current step and moves it on automatically.
		String stepId = request.getParameter("currentStepId");
		String countersignOpinion = request.getParameter("countersignOpinion");
		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
		String loginUser = ActionHelper.getShareId();
		if (!stepInfo.getProcesser().equals(loginUser)) {
			throw new PlatformException("当前登录人为[" + loginUser + "],待返回步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行返回操作!");
		}

		WorkflowCommand command = new WorkflowCommand();
		command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
		command.setWorkflowId(stepInfo.getWorkflowId());
		command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
		command.setStepId(stepId);
		command.setStepDefineId(stepInfo.getStepDefId());
		command.setProcesser(stepInfo.getProcesser());
		command.setProcessType(stepInfo.getProcessType());
		String opinion = request.getParameter("opinion");
		if(!StringUtils.isEmpty(opinion)){
			command.setOpinion(opinion);
		}
		// Only the exact string "true" enables the opinion update; then the countersignOpinion
		// text goes into the command and, after the move, the cache is reloaded for the first step
		// in the countersign trace.
		boolean updateCountersignOpinion = "true".equals(request.getParameter("updateCountersignOpinion"));
		if(updateCountersignOpinion){
			command.setAttribute("COUNTERSIGN_OPINION", countersignOpinion);
		}
		
		WorkflowConsole console = WorkflowConsole.getInstance();
		// Same prepare-then-autoTransition order as autoTransition.
		console.prepareTransition(command);
		console.autoTransition(command);
		if(updateCountersignOpinion){
			CountersignCache.getInstance().loadCountersignOpinion(stepInfo.getStep().getCountersignStepTrace().getFirst());
		}

		response.getWriter().write("{\"result\":\"true\"}");
	}

	/**
	 * 联合办理
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void jointProcess(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Starts joint processing toward nextStepDefId with master, helper and reader users taken
		// from the request.
		String stepId = request.getParameter("currentStepId");
		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);

		String loginUser = ActionHelper.getShareId();
		if (!stepInfo.getProcesser().equals(loginUser)) {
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
		String nextStepDefId = request.getParameter("nextStepDefId");
		// childId is attached only when nextStepDefId is given, yet the value is always passed to
		// findPreTraisition below.
		if(!StringUtils.isEmpty(nextStepDefId)){
			command.setAttribute("childId", nextStepDefId);
		}
		
		WorkflowConsole console = WorkflowConsole.getInstance();
		WorkflowTransition transition = console.prepareJointProcess(command);
		if (transition == null) {
			throw new WorkflowException("无法查找与本次流转相对应的流转信息,请联系系统管理员...");
		}
		List<WorkflowTransitionInfo> trans = new ArrayList<WorkflowTransitionInfo>();
		ProcessType nextProcessType = transition.findPreTraisition(nextStepDefId).getDefinition().getProcDefinition().getProcessType();
		String masterUser = request.getParameter("masterUser");
		String helperUser = request.getParameter("helperUser");
		String readerUser = request.getParameter("readerUser");
		WorkflowTransitionInfo transInfo = WorkflowUtils.buildTransitionInfo(nextStepDefId, nextProcessType, masterUser, helperUser, readerUser);
		
		if (transInfo != null){
			trans.add(transInfo);
		}
		// The command is tagged JOINT_PROCESS with the collect flag and opinion processer from the
		// request; unlike jointProcessTransition, no signature is added.
		command.setAttribute("JOINT_PROCESS_COMMAND", "JOINT_PROCESS");
		command.setAttribute("IS_COLLECT", request.getParameter("isCollect"));
		command.setAttribute("OPINION_PROCESSOR", request.getParameter("opinion_processor"));
		String messageContent = request.getParameter("messageContent");
		if (!StringUtils.isEmpty(messageContent)) {
			command.setAttribute("IS_SEND_SHORTMESSAGE","1");
			command.setAttribute("MESSAGE_CONTENT", messageContent);
		} else {
			command.setAttribute("IS_SEND_SHORTMESSAGE","0");
		}
		command.setTransitionInfo(trans);
		command.setCommandType(WorkflowCommandType.TRANSITION);
		String opinion = request.getParameter("opinion");
		command.setOpinion(opinion); 
		WorkflowConsole.getInstance().transition(transition);

		response.getWriter().write("{\"result\":\"true\"}");
	}
	
	/**
	 * 联合办理步骤中的负责人进行签章
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void jointProcessTransition(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// A responsible user inside joint processing signs and moves the step on; the transition
		// is prepared without a childId.
		String stepId = request.getParameter("currentStepId");
		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);

		String loginUser = ActionHelper.getShareId();
		if (!stepInfo.getProcesser().equals(loginUser)) {
			throw new PlatformException("当前登录人为[" + loginUser + "],待流转步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行流转操作!");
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
		WorkflowTransition transition = console.prepareJointProcessTransition(command);
		if (transition == null) {
			throw new WorkflowException("无法查找与本次流转相对应的流转信息,请联系系统管理员...");
		}

		List<WorkflowTransitionInfo> trans = new ArrayList<WorkflowTransitionInfo>();
		String masterUser = request.getParameter("masterUser");
		String helperUser = request.getParameter("helperUser");
		String readerUser = request.getParameter("readerUser");
		String nextStepDefId = request.getParameter("nextStepDefId");
		// The target comes from nextStepDefId and is always MULTI_MASTER, with masters, helpers
		// and readers from the request.
		WorkflowTransitionInfo transInfo = WorkflowUtils.buildTransitionInfo(nextStepDefId, ProcessType.MULTI_MASTER, masterUser, helperUser, readerUser);
		if (transInfo != null) {
			trans.add(transInfo);
		}
		// JOINT_PROCESS_TRANSITION separates this from the JOINT_PROCESS start, and the current
		// processer is recorded as the opinion processer.
		command.setAttribute("JOINT_PROCESS_COMMAND", "JOINT_PROCESS_TRANSITION");
		command.setAttribute("OPINION_PROCESSOR", stepInfo.getProcesser());
		String messageContent = request.getParameter("messageContent");
		if (!StringUtils.isEmpty(messageContent)) {
			command.setAttribute("IS_SEND_SHORTMESSAGE","1");
			command.setAttribute("MESSAGE_CONTENT", messageContent);
		} else {
			command.setAttribute("IS_SEND_SHORTMESSAGE","0");
		}
		command.setTransitionInfo(trans);
		command.setCommandType(WorkflowCommandType.TRANSITION);
		String opinion = request.getParameter("opinion");
		command.setOpinion(opinion);
		String signature = request.getParameter("signature");
		command.setSignature(signature);
		
		WorkflowConsole.getInstance().transition(transition);

		response.getWriter().write("{\"result\":\"true\"}");
	}
	
	/**
	 * 联合办理意见返回
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void jointProcessFeedback(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Returns a joint-processing opinion and moves the step on automatically.
		String stepId = request.getParameter("currentStepId");
		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
		String loginUser = ActionHelper.getShareId();
		if (!stepInfo.getProcesser().equals(loginUser)) {
			throw new PlatformException("当前登录人为[" + loginUser + "],待返回步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行返回操作!");
		}

		WorkflowCommand command = new WorkflowCommand();
		command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
		command.setWorkflowId(stepInfo.getWorkflowId());
		command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
		command.setStepId(stepId);
		command.setStepDefineId(stepInfo.getStepDefId());
		command.setProcesser(stepInfo.getProcesser());
		command.setProcessType(stepInfo.getProcessType());
		String opinion = request.getParameter("opinion");
		// A non-empty opinion is stored both as the command opinion and as JOINT_PROCESS_OPINION.
		if(!StringUtils.isEmpty(opinion)){
			command.setOpinion(opinion);
			command.setAttribute("JOINT_PROCESS_OPINION", opinion);
		}
		// The masterUser parameter names the user whose opinion this is, stored as
		// OPINION_PROCESSOR.
		String feedbackUserId = request.getParameter("masterUser");
		command.setAttribute("OPINION_PROCESSOR", feedbackUserId);
		
		WorkflowConsole console = WorkflowConsole.getInstance();
		console.prepareTransition(command);
		console.autoTransition(command);
		
		response.getWriter().write("{\"result\":\"true\"}");
	}
	
	/**
	 * 上传附件
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void uploadAttachements(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Step, workflow instance, attachment definition and existing attachment number are read
		// with getParameter before the multipart body is parsed.
		String stepId = request.getParameter("BZBH");
		String workflowId = request.getParameter("LCSLBH");
		String attachmentDefBH = request.getParameter("attachmentDefBH");
		String workflowAttachmentBh = request.getParameter("workflowAttachmentBH");

		DiskFileItemFactory fac = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(fac);
		// UTF-8 header decoding keeps non-ASCII file names intact in the parsed items.
		upload.setHeaderEncoding("utf-8");
		try {
			@SuppressWarnings("unchecked")
			List<FileItem> fileList = upload.parseRequest(request);
			Iterator<FileItem> item = fileList.iterator();
			// Plain form fields are removed through the iterator, leaving only file parts for
			// saving.
			while (item.hasNext()) {
				FileItem it = item.next();
				if (it.isFormField()) {
					item.remove();
				}
			}

			IWorkflowHandlerAdapter workfHanler = new WorkflowHandlerAdapter();
			IWorkflow workflow = WorkflowFactory.loadWorkflow(workflowId);
			WorkflowStep current = null;
			// The step is looked up in the loaded workflow; if that fails, the instance step whose
			// definition matches the definition's last step is used, and with several matches the
			// last one in the list wins because the loop does not stop.
			if (workflow != null) {
				current = workflow.loadWorkflowStep(null, stepId);
			}
			if (current == null) {
				String bzdybh = workflow.getWorkflowDefinition().getLastStep().getStepId();
				List<WorkflowStep> steps = workflow.getWorkflowSteps();
				for (WorkflowStep step : steps) {
					if (step.getStepDefId().equals(bzdybh)) {
						current = step;
					}
				}
			}

			WorkflowCommand command = new WorkflowCommand();
			// The handler saves the uploaded files against the chosen step and fills the command's
			// attachment list with the results.
			workfHanler.getWorkflowAttachmentHandler().saveWorkflowAttachments(fileList.toArray(new FileItem[fileList.size()]), workflowAttachmentBh, current,
					command);
			// Without an existing attachment number, the first attachment gets the definition ID
			// and a new record is saved; otherwise the existing records are updated.
			if (StringUtils.isEmpty(workflowAttachmentBh)) {
				((WorkflowAttachment) command.getWorkflowAttachments().get(0)).setAttachmentDefineId(attachmentDefBH);
				workfHanler.getWorkflowAttachmentHandler().saveWorkflowAttachmentRecord(null, command.getWorkflowAttachments());
			} else {
				workfHanler.getWorkflowAttachmentHandler().updateWorkflowAttachments(null, command.getWorkflowAttachments());
			}
			// The reply is the first attachment read back by its number, so the client sees what
			// is stored.
			WorkflowAttachment attachment = (WorkflowAttachment) command.getWorkflowAttachments().get(0);
			response.getWriter().print(JSONObject.fromObject(workfHanler.getWorkflowAttachmentHandler().selectWorkflowAttachments(attachment.getBh())));
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
			response.getWriter().write("{\"result\":\"false\"}");
		}
	}

	/**
	 * 判断事项是否已经完成
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void isActionsFinished(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String stepId = request.getParameter("BZBH");
		String stepDefId = request.getParameter("BZDYBH");
		// The map reports per action whether it is finished for the given step and step
		// definition; an empty or null map is answered with result false.
		Map<String, Boolean> map = WorkflowUtils.isActionsFinished(null, stepId, stepDefId);
		if (CollectionUtils.isNotEmpty(map)) {
			response.getWriter().write(JSONObject.fromObject(map).toString());
		} else {
			response.getWriter().write("{\"result\":\"false\"}");
		}
	}

	/**
	 * 保存步骤附件定义
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void saveStepAttachment(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// A missing BZFJBH gets a new generated ID, so the same handler creates new definitions
		// and edits existing ones.
		String bzfjbh = request.getParameter("BZFJBH");
		if (StringUtils.isEmpty(bzfjbh)) {
			bzfjbh = IDGenerator.getInstance().generate();
		}
		// The connection is obtained outside the try, so a failure there propagates instead of
		// producing JSON.
		Connection conn = new JdbcDAO().getConnection();
		try {
			conn.setAutoCommit(false);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("BH", bzfjbh);
			String lcbh = request.getParameter("LCBH");
			map.put("LCBH", lcbh);
			String lcfjbh = request.getParameter("LCFJBH");
			// The request value LCFJBH is stored in column LCFJDYBH, and the SFKYSCU value is read
			// into sfkescu before being stored.
			map.put("LCFJDYBH", lcfjbh);
			String bzdybh = request.getParameter("BZDYBH");
			map.put("BZDYBH", bzdybh);
			String sfbxrydcl = request.getParameter("SFBXRYDCL");
			map.put("SFBXRYDCL", sfbxrydcl);
			String sfbxsc = request.getParameter("SFBXSC");
			map.put("SFBXSC", sfbxsc);
			String sfkyck = request.getParameter("SFKYCK");
			map.put("SFKYCK", sfkyck);
			String sfkybj = request.getParameter("SFKYBJ");
			map.put("SFKYBJ", sfkybj);
			String sfkysc = request.getParameter("SFKYSC");
			map.put("SFKYSC", sfkysc);
			String sfkyxz = request.getParameter("SFKYXZ");
			map.put("SFKYXZ", sfkyxz);
			String sfkescu = request.getParameter("SFKYSCU");
			map.put("SFKYSCU", sfkescu);
			FormBeanDAO dao = new FormBeanDAO();

			dao.save(conn, "T_WORKFLOW_BZFJDY", map);
			conn.commit();
			// The number is echoed back so the client can use it in later saves of the same
			// definition.
			response.getWriter().write("{\"result\":\"true\",\"BZFJBH\":\"" + bzfjbh + "\"}");
		} catch (Exception e) {
			LoggerUtil.error(getClass(), e.getMessage());
			// The failure reply is written before the rollback runs.
			response.getWriter().write("{\"result\":\"false\"}");
			JdbcDAO.rollback(conn);
		} finally {
			CloseUtils.close(conn);
		}
	}

	/**
	 * 删除步骤附件定义
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void delStepAttachment(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Deletes the step attachment definition row whose BH matches, in its own transaction.
		String bh = request.getParameter("BH");
		Connection conn = new JdbcDAO().getConnection();
		try {
			FormBeanDAO dao = new FormBeanDAO();
			conn.setAutoCommit(false);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("BH", bh);
			dao.delete(conn, "T_WORKFLOW_BZFJDY", map);
			conn.commit();
			response.getWriter().write("{\"result\":\"true\"}");
		} catch (Exception e) {
			LoggerUtil.error(getClass(), e.getMessage());
			response.getWriter().write("{\"result\":\"false\"}");
			JdbcDAO.rollback(conn);
		} finally {
			CloseUtils.close(conn);
		}
	}

	/**
	 * 删除已经上传的附件
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void delAttachment(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Nothing at all is written when BH is empty.
		String workflowAttachmentBh = request.getParameter("BH");
		if (StringUtils.isNotEmpty(workflowAttachmentBh)) {
			IWorkflowHandlerAdapter workflowHandlerAdapter = new WorkflowHandlerAdapter();
			FormBeanDAO dao = new FormBeanDAO();
			Connection conn = dao.getConnection();
			try {
				conn.setAutoCommit(false);
				IWorkflowAttachmentHandler workflowAttachmentHandler = workflowHandlerAdapter.getWorkflowAttachmentHandler();
				// The record is read first because its stored path is needed after the row is
				// gone.
				WorkflowAttachment workflowAttachment = workflowAttachmentHandler.selectWorkflowAttachments(workflowAttachmentBh);
				Map<String, String> map = new HashMap<String, String>();
				map.put("BH", workflowAttachmentBh);
				dao.delete(conn, "T_WORKFLOW_BZFJ", map);
				conn.commit();
				// The file is removed only after the commit, using the web application root plus
				// the stored path passed through controlPath.
				FileUtils.deleteFile(SystemListener.getSysApplication().getRealPath("") + File.separator + FileUtils.controlPath(workflowAttachment.getAttachmentPath()));
				response.getWriter().write("{\"result\":\"true\"}");
			} catch (Exception e) {
				LoggerUtil.error(getClass(), e.getMessage());
				response.getWriter().write("{\"result\":\"false\"}");
				JdbcDAO.rollback(conn);
			} finally {
				CloseUtils.close(conn);
			}
		}
	}

	/**
	 * 获取流程节点的事项
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void queryWorkflowAction(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Lists actions from the SQL named QUERY_LCTYDZ, filtered by name (LIKE) and validity
		// flag, paged by BH.
		ServiceHelper serviceHelper = new ServiceHelper(request, response, getClass(), "QUERY_LCTYDZ");

		StringBuffer whereSql = new StringBuffer();
		whereSql.append(serviceHelper.bindWhere("DZMC", Types.VARCHAR, LogicSymbol.Like));
		whereSql.append(serviceHelper.bindWhere("SFYX", Types.VARCHAR, LogicSymbol.Equals));

		serviceHelper.replaceSql("#WHERESTRING#", whereSql.toString());
		serviceHelper.write(JSONObject.fromObject(serviceHelper.getPagedResult(null, "BH")).toString());
	}

	/**
	 * 保存流程或步骤的事项
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void saveWorkflowAction(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// TYPE "workflow" adds an action to the workflow definition only; any other TYPE also
		// links the action to step BZBH.
		String type = request.getParameter("TYPE");
		String lcbh = request.getParameter("LCBH");
		Map<String, String> map = new HashMap<String, String>();
		map.put("LCBH", lcbh);
		map.put("DZMC", request.getParameter("DZMC"));
		map.put("DZMC", request.getParameter("DZMC"));
		map.put("DZMS", request.getParameter("DZMS"));
		map.put("DZLX", request.getParameter("DZLX"));
		map.put("DZLJ", request.getParameter("DZLJ"));
		map.put("SFYXSJCL", request.getParameter("SFYXSJCL"));
		map.put("SFZD", request.getParameter("SFZD"));
		map.put("DZDM", request.getParameter("DZDM"));
		map.put("BZ", request.getParameter("BZ"));
		// New actions are always saved as valid (SFYX "1") and get a newly generated DZBH.
		map.put("SFYX", "1");
		String dzbh = IDGenerator.getInstance().generate();
		map.put("DZBH", dzbh);
		FormBeanDAO dao = new FormBeanDAO();
		Connection conn = dao.getConnection();
		try {
			conn.setAutoCommit(false);
			// For workflow type the action row is always inserted, even if one with the same name
			// exists.
			if ("workflow".equals(type)) {
				dao.insert(conn, "T_WORKFLOW_LCDYDZ", map);
			} else {
				Map<String, String> queryMap = new HashMap<String, String>();
				queryMap.put("LCBH", lcbh);
				queryMap.put("DZMC", map.get("DZMC"));
				// For a step, an existing action with the same LCBH and DZMC is reused, and its
				// DZBH replaces the generated one for the link.
				DynaBean bean = dao.getRowByColumns(conn, "T_WORKFLOW_LCDYDZ", queryMap);
				if (bean == null) {
					dao.insert(conn, "T_WORKFLOW_LCDYDZ", map);
				} else {
					dzbh = BeanUtils.getString(bean, "DZBH");
				}
				Map<String, String> stepMap = new HashMap<String, String>();
				String bzbh = request.getParameter("BZBH");
				stepMap.put("BZBH", bzbh);
				stepMap.put("DZBH", dzbh);
				DynaBean stepBean = dao.getRowByColumns(conn, "T_WORKFLOW_BZDYDZ", stepMap);
				// An existing step-action link keeps its GXBH so save rewrites that row; otherwise
				// a new GXBH creates a new link.
				if (stepBean == null) {
					stepMap.put("GXBH", IDGenerator.getInstance().generate());
				} else {
					stepMap.put("GXBH", BeanUtils.getString(stepBean, "GXBH"));
				}
				// The link is stored as not required (SFBXCL "0") with sort order "0", copying the
				// SFZD and SFYXSJCL flags from the action.
				stepMap.put("SFBXCL", "0");
				stepMap.put("PXH", "0");
				stepMap.put("SFZD", map.get("SFZD"));
				stepMap.put("SFYXSJCL", map.get("SFYXSJCL"));
				dao.save(conn, "T_WORKFLOW_BZDYDZ", stepMap);
			}
			// Action insert and step link are committed together, so a failure leaves neither.
			conn.commit();
			response.getWriter().write("{\"result\":\"true\"}");
		} catch (Exception e) {
			LoggerUtil.error(getClass(), e.getMessage());
			JdbcDAO.rollback(conn);
			response.getWriter().write("{\"result\":\"false\"}");
		} finally {
			CloseUtils.close(conn);
		}
	}

	/**
	 * 查询步骤未完成的事项和附件
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void queryUnfinishedActionAndAttachment(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String stepId = request.getParameter("BZBH");
		WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
		List<DynaBean> actions = WorkflowUtils.queryUnfinishedActions(stepInfo.getWorkflow(), stepInfo.getStep());
		List<String> attachments = WorkflowUtils.queryUnfinishedAttachments(stepInfo.getWorkflow(), stepInfo.getStep());

		Map<String, Object> map = new HashMap<String, Object>();
		// Empty lists are left out, so a step with nothing outstanding returns the empty object
		// {}.
		if (CollectionUtils.isNotEmpty(actions)) {
			map.put("actions", actions);
		}

		if (CollectionUtils.isNotEmpty(attachments)) {
			map.put("attachments", attachments);
		}
		response.getWriter().write(JSONObject.fromObject(map).toString());

	}

	/**
	 * 删除流程
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void deleteWorkflow(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Replies use success and fail rather than the true and false used by most other handlers.
		String workflowId = request.getParameter("workflowId");
		String workflowDefId = request.getParameter("workflowDefId");
		try {
			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.DELETE);
			command.setWorkflowId(workflowId);
			command.setWorkflowDefineId(workflowDefId);

			WorkflowConsole console = WorkflowConsole.getInstance();
			// Deletion runs through the console with a DELETE command carrying only the workflow
			// and definition IDs; no processer check is made here.
			console.delete(command);

			response.getWriter().write("{\"result\":\"success\"}");
		} catch (Exception e) {
			LoggerUtil.error(getClass(), e.getMessage());
			response.getWriter().write("{\"result\":\"fail\"}");
		}
	}

	/**
	 * 查询退回步骤
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void queryStepsForSendback(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String workflowId = request.getParameter("workflowId");
		ServiceHelper serviceHelper = new ServiceHelper(request, response, getClass(), "queryStepsForSendback");

		// Lists the steps of one workflow instance that can be chosen as sendback targets.
		String whereSql = serviceHelper.bindWhereValue("LCSLBH", workflowId, LogicSymbol.Equals);
		serviceHelper.replaceSql("#WHERESTRING#", whereSql);

		serviceHelper.write(serviceHelper.executeQuerySQL(null));
	}
	
	/**
	 * 退回到指定步骤（重起步）
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void sendbackToOneStep(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String sendbackStepId = request.getParameter("sendbackStepId");
		String sendbackUserId = request.getParameter("sendbackUserId");
		// Both the target step and at least one user are required; each missing value returns its
		// own message without touching the database.
		if(StringUtils.isEmpty(sendbackStepId)){
			response.getWriter().write("{\"result\":\"false\",\"message\":\"没有指定退回步骤！\"}");
			return;
		}

		if(StringUtils.isEmpty(sendbackUserId)){
			response.getWriter().write("{\"result\":\"false\",\"message\":\"没有指定退回人！\"}");
			return;
		}
		String opinion = request.getParameter("opinion");
		if(StringUtils.isEmpty(opinion)){
			// The default opinion is recorded on the steps closed below when none is given.
			opinion = "退回到指定步骤时办结！";
		}
		// One timestamp and one current user are used for every row written in this request.
		Date date = new Date();
		String currentUser = ActionHelper.getShareId();
		
		Connection connection = null;
		try {
			JdbcDAO dao = new JdbcDAO();
			connection = dao.getConnection();
			connection.setAutoCommit(false);
			
			// sendbackStepId is the step being returned to; it supplies the workflow, step
			// definition and process type for the new steps.
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(connection,sendbackStepId);
			IWorkflow workflow = stepInfo.getWorkflow();
			
			WorkflowStep currentStep = null;
			// Every current step is finished with the opinion and a finish feedback type; if there
			// are none, all steps of the workflow are used instead.
			List<WorkflowStep> steps = workflow.getCurrentWorkflowSteps();
			if(!BeanUtils.emptyCollection(steps)){
				for(WorkflowStep step : steps){
					step.setDescription(opinion);
					step.setFeedbackType(FeedbackType.MakeFinish());
					WorkflowFactory.getWorkflowManager().processStep(connection, step);
				}
			}else{
				steps = workflow.getWorkflowSteps();
			}
			// The last step of that list becomes the one the new steps are linked from; a list of
			// 3 gives index 2, and an empty list throws and ends as result false.
			currentStep = steps.get(steps.size()-1);
			
			//更改流程状态
			QueryHelper helper = new QueryHelper("UPDATE T_WORKFLOW_GZLCSL SET BJR=?, BJSJ=?, ZT=?, YWZT=?, XGR=?, XGSJ=? WHERE BH = ?");
			helper.addParameter(Types.VARCHAR, null);
			helper.addParameter(Types.DATE, null);
			helper.addParameter(Types.VARCHAR, stepInfo.getStepDef().getStatusCode());
			helper.addParameter(Types.VARCHAR, WorkflowState.Underway.name());
			helper.addParameter(Types.VARCHAR, ActionHelper.getShareId());
			helper.addParameter(Types.DATE, date);
			String workflowId = workflow.getWorkflowInfo().getWorkflowId();
			helper.addParameter(Types.VARCHAR, workflowId);
			dao.executeSQL(connection, helper);
			
			//重新生成退回人员工作步骤记录
			if(!StringUtils.isEmpty(sendbackUserId)){
				// One new step per comma-separated user, each with the target definition and its
				// process type, and each linked from currentStep through buildCurrentRef.
				String[] arr = sendbackUserId.split(",");
				for(String userId : arr){
					WorkflowStep sendbackStep = fillWorkflowStep(workflow, stepInfo.getStepDef(), new WorkflowProcesser(userId,stepInfo.getProcessType()), currentUser);
					WorkflowFactory.getWorkflowManager().saveWorkflowStep(connection, sendbackStep);
					WorkflowFactory.getWorkflowManager().buildCurrentRef(connection,currentStep.getStepId(),sendbackStep.getStepId());
				}
			}
			// Closing the current steps, reopening the instance and creating the new steps commit
			// together.
			connection.commit();
			response.getWriter().write("{\"result\":\"true\"}");
		} catch (Exception e) {
			LoggerUtil.error(getClass(), e.getMessage());
			JdbcDAO.rollback(connection);
			response.getWriter().write("{\"result\":\"false\",\"message\":\" " + e.getMessage() + " \"}");
		} finally {
			CloseUtils.close(connection);
		}
	}
	
	/**
	 * Builds an unsaved Underway step for the given definition and processer; the caller saves it
	 * and links it.
	 */
	protected WorkflowStep fillWorkflowStep(IWorkflow workflow,IWorkflowStepDefinition stepDef, WorkflowProcesser processer,String currentUser){
		WorkflowStep step = new WorkflowStep();
		step.setStepId(WorkflowFactory.getWorkflowIDGenerator().generateStepId());
		step.setWorkflowId(workflow.getWorkflowInfo().getWorkflowId());
		step.setStepDefId(stepDef.getStepId());
		step.setProcesser(processer.getUserId());
		// Processer and its ID are set first, but a missing process type stops the build with a
		// WorkflowException.
		if (processer.getType() == null) {
			throw new WorkflowException("没有为流程处理人[" + processer.getUserId() + "]指定处理类型,无法生成步骤信息");
		}
		step.setProcessType(processer.getType());
		step.setBegin(new Date());
		step.setState(WorkflowStepState.Underway);
		step.setDefinition(stepDef);
		
		// The deadline is computed from the workflow and the step, so the step's definition and
		// begin time must be set before this.
		WorkflowTimeLimitProcesser workflowTimeLimitProcesser = new WorkflowTimeLimitProcesser(workflow, step);
		Date limitDate = workflowTimeLimitProcesser.getLimitDate();
		step.setTimeLimit(limitDate);
		// The workday count runs from the begin time to the computed deadline.
		step.setWorkDay(DateUtils.getWorkdayCount(step.getBegin(), limitDate));
		// Creator and modifier are both the current user, and both times equal the begin time.
		step.setCjr(currentUser);
		step.setCjsj(step.getBegin());
		step.setXgr(currentUser);
		step.setXgsj(step.getBegin());
		return step;
	}

}
