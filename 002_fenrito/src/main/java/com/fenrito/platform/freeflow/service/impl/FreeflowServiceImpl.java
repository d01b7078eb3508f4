/*
 * Backs the free-flow pages: each public method reads its inputs from a string map and returns a
 * map for the page, in most cases carrying "result" as true or false. The state-changing
 * operations (transition, sendback, finish, copyReader, deleteFreeflowLcsl) each open one JDBC
 * connection with auto-commit off, call the free-flow manager or DAO, and commit. On any exception
 * they roll back and report the failure in the map instead of throwing. Notifications go out only
 * after the commit, on the same connection, and a notification failure is logged without changing
 * the result. Processor lists arrive as comma-separated ids in which a "JS_" prefix marks a role,
 * which parseProcessors expands to its users. getFreeflowInfo builds the page model (current step,
 * signing state, forward and send-back candidates, buttons and action URLs), and uploadAttachments
 * stores files under the configured store location before recording them through the workflow
 * attachment handler.
 */
package com.fenrito.platform.freeflow.service.impl;

import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.DateFormatUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.freeflow.cache.FreeflowCache;
import com.fenrito.platform.freeflow.dao.FreeflowDAO;
import com.fenrito.platform.freeflow.domain.FreeflowActionDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowRole;
import com.fenrito.platform.freeflow.engine.FreeflowEnvironment;
import com.fenrito.platform.freeflow.engine.IFreeflow;
import com.fenrito.platform.freeflow.engine.IFreeflowStep;
import com.fenrito.platform.freeflow.exception.FreeflowException;
import com.fenrito.platform.freeflow.manager.IFreeflowManager;
import com.fenrito.platform.freeflow.service.IFreeflowService;
import com.fenrito.platform.message.model.MessageVO;
import com.fenrito.platform.message.utils.MessageSendHelper;
import com.fenrito.platform.rms.user.service.IUserService;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.dao.DatabaseType;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowAttachment;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;
import com.fenrito.platform.workflow.event.WorkflowAttachmentHandler;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

/**
 * 自由流服务接口实现
 * <p>用来给自由流界面提供数据
 */
@Service("FreeflowService")
public class FreeflowServiceImpl extends BaseService implements IFreeflowService {

	/** 自由流定义编号 */
	private static final String FREEFLOWDEFID = "freeflowDefId";// 自由流定义编号
	/** 自由流编号 */
	private static final String FREEFLOWID = "freeflowId";// 自由流编号
	/** 下一步处理人 */
	private static final String NEXT_PROCESSORS = "nextProcessors";// 下一步处理人
	/** 步骤编号 */
	private static final String STEPID = "stepId";// 步骤编号
	/** 消息信息 */
	private static final String MESSAGE = "message";// 消息信息
	/** 处理结果 */
	private static final String RESULT = "result";// 处理结果
	/** 描述 */
	private static final String DESC = "desc";// 描述
	/** WEB项目根路径 */
	private static final String WEB_ROOT = "webRoot";// WEB项目根路径
	/** 类型 */
	private static final String TYPE = "type";// 类型
	/** URL */
	private static final String URL = "url";// URL

	/** 消息内容 */
	private static final String MESSAGE_CONTENT = "您有待办任务，请及时处理！";
	/** 消息类型 */
	private static final String MESSAGE_TYPE = "platform_flow_free";
	
	/** 自由流按钮配置项 */
	private static final String BTN_CONFIG_KEY = "bd.sys.config.flow.freeflow.operate.";

	/**
	 * Used only by getFreeflowInfo, to check whether the login user holds an active entrustment
	 * from the flow starter.
	 */
	@Autowired
	private IUserService userService;

	/**
	 * Moves every step listed in "stepIds" to the same set of next users in one transaction, and
	 * can also update the flow's overall time limit. A missing step list or a missing processor
	 * list throws before any database work. Failures after that point are returned as result=false
	 * with the exception message, so callers must handle both a thrown exception and a false
	 * result.
	 */
	@Override
	public Map<String, Object> transition(Map<String, String> info)
			throws FreeflowException {
		// 待流转的步骤编号
		String stepIds = info.get("stepIds");
		if (StringUtils.isEmpty(stepIds)) {
			throw new FreeflowException("没有获取到需要流转的步骤编号!");
		}
		// 下一步处理人
		String nextProcessors = info.get("nextProcessors");
		if (StringUtils.isEmpty(nextProcessors)) {
			throw new FreeflowException("没有获取到下一步处理人!");
		}

		Map<String, Object> result = new HashMap<String, Object>();

		// 步骤到达期限
		String stepTimeLimit = info.get("stepTimeLimit");
		// 流程到达期限
		String freeflowTimeLimit = info.get("freeflowTimeLimit");
		// 意见类型
		String opinionType = info.get("opinionType");
		// 处理办法
		String processWay = info.get("processWay");
		// 意见
		StringBuffer opinionBuffer = new StringBuffer(info.get("opinion"));
		// 是否要在意见前增加意见分类
		if (!StringUtils.isEmpty(opinionType)
				&& !StringUtils.isEmpty(opinionBuffer.toString())) {
			// Two inserts at position 0 put the type in front of the separator. For example, type
			// "A" and opinion "ok" become "A#####ok". The prefix is added only when both values
			// are non-empty.
			opinionBuffer.insert(0, "#####").insert(0, opinionType);
		}
		String opinion = opinionBuffer.toString();

		// 将页面传过来的到达期限转成日期类型
		Date stepDate = null;
		// An empty step time limit leaves stepDate null, which later selects the manager overload
		// that takes no deadline.
		if (!StringUtils.isEmpty(stepTimeLimit)) {
			stepDate = DateUtils.parseDate(stepTimeLimit);
		}
		Date freeflowDate = null;
		if (!StringUtils.isEmpty(freeflowTimeLimit)) {
			freeflowDate = DateUtils.parseDate(freeflowTimeLimit);
		}
		String freeflowId = info.get("freeflowId");
		// 签名
		String signature = info.get("signature");

		// 下一步处理人
		List<String> nextProcessorsList = Arrays.asList(nextProcessors
				.split(","));
		// parseProcessors removes duplicates and expands "JS_" role ids into user ids, so the
		// order of nextUsers does not follow the order of the input.
		List<String> nextUsers = parseProcessors(nextProcessorsList);

		// 待流转的步骤编号
		String[] currentStepIdArr = stepIds.split(",");
		Connection connection = null;
		try {
			connection = new JdbcDAO().getConnection();
			// Auto-commit is off so that all step transitions and the time-limit update commit
			// together, or are all undone if any one of them fails.
			connection.setAutoCommit(false);
			IFreeflowManager manager = FreeflowFactory.getManager();

			// Each step id receives the same nextUsers list and the same signature, opinion and
			// processing method. An exception on a later step rolls back the steps already moved.
			for (String currentStepId : currentStepIdArr) {
				if (null == stepDate) {
					manager.transition(connection, currentStepId, nextUsers,
							signature, opinion, processWay);
				} else {
					manager.transition(connection, currentStepId, nextUsers,
							stepDate, signature, opinion, processWay);
				}
			}
			// The flow-level deadline is written only when both the flow id and a parsed flow date
			// are present. Otherwise it is left unchanged.
			if (!StringUtils.isEmpty(freeflowId) && null != freeflowDate)
				manager.updateFreeflowTimeLimit(connection, freeflowId,
						freeflowDate);

			// Committing before sending messages means a notification error cannot undo a
			// transition that already succeeded.
			connection.commit();
			result.put(RESULT, true);
			// 发送消息
			try {
				// This inner catch keeps a messaging failure from reaching the outer catch, which
				// would otherwise roll back and report false after the commit.
				sendMessage(connection, manager, freeflowId);
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "自由流流转发送消息异常:" + info, e);
			}
		} catch (Exception e) {
			// This catch also covers failure to obtain the connection and failure of the commit
			// itself. In every case the caller receives result=false and the exception message
			// instead of an exception.
			JdbcDAO.rollback(connection);
			LoggerUtil.error(getClass(), "自由流流转异常:" + info, e);
			result.put(RESULT, false);
			result.put(MESSAGE, e.getMessage());
		} finally {
			// Runs on every path, after any message sending, so the connection is not returned
			// before sendMessage has finished using it.
			CloseUtils.close(connection);
		}
		return result;
	}

	/**
	 * Returns one step to the listed users inside a transaction, then notifies the current
	 * processors. The manager's fourth argument is passed as null.
	 */
	@Override
	public Map<String, Object> sendback(Map<String, String> info)
			throws FreeflowException {
		// 需要退回的步骤编号
		String stepId = info.get("stepId");
		if (StringUtils.isEmpty(stepId)) {
			throw new FreeflowException("没有获取到需要退回的步骤编号!");
		}
		// 下一步处理人
		String nextProcessors = info.get("nextProcessors");
		if (StringUtils.isEmpty(nextProcessors)) {
			throw new FreeflowException("没有获取到退回人!");
		}

		Map<String, Object> result = new HashMap<String, Object>();

		// 下一步处理人
		List<String> nextProcessorsList = Arrays.asList(nextProcessors
				.split(","));
		List<String> nextUsers = parseProcessors(nextProcessorsList);
		Connection connection = null;
		try {
			connection = new JdbcDAO().getConnection();
			connection.setAutoCommit(false);
			FreeflowFactory.getManager().sendback(connection, stepId, nextUsers,
					null);
			connection.commit();
			result.put(RESULT, true);

			// 发送信息
			try {
				IFreeflowManager manager = FreeflowFactory.getManager();
				// The request carries no flow id, so it is looked up from the step id after the
				// commit, for the notification only.
				String freeflowId = manager.queryFreeflowId(connection, stepId);
				sendMessage(connection, manager, freeflowId);
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "自由流退回发送消息异常:" + info, e);
			}
		} catch (Exception e) {
			JdbcDAO.rollback(connection);
			LoggerUtil.error(getClass(), "自由流退回异常:" + info, e);
			result.put(RESULT, false);
			result.put(MESSAGE, e.getMessage());
		} finally {
			CloseUtils.close(connection);
		}
		return result;
	}

	/**
	 * Ends the given step as "loginUser", with signature and opinion, in its own transaction. No
	 * notification is sent. As with the other operations, failures come back as result=false with
	 * the message.
	 */
	@Override
	public Map<String, Object> finish(Map<String, String> info)
			throws FreeflowException {
		// 需要结束的步骤编号
		String stepId = info.get("stepId");
		if (StringUtils.isEmpty(stepId)) {
			throw new FreeflowException("没有获取到需要结束的步骤编号!");
		}
		String signature = info.get("signature");
		Map<String, Object> result = new HashMap<String, Object>();
		String opinion = info.get("opinion");
		Connection connection = null;
		try {
			connection = new JdbcDAO().getConnection();
			connection.setAutoCommit(false);
			String loginUser = info.get("loginUser");
			FreeflowFactory.getManager().finish(connection, stepId, loginUser,
					signature, opinion);
			connection.commit();

			result.put(RESULT, true);
		} catch (Exception e) {
			JdbcDAO.rollback(connection);
			LoggerUtil.error(getClass(), "自由流结束异常:" + info, e);
			result.put(RESULT, false);
			result.put(MESSAGE, e.getMessage());
		} finally {
			CloseUtils.close(connection);
		}
		return result;
	}

	/**
	 * Adds reader steps for the listed users. Unlike the other operations, its validation failures
	 * throw PlatformException rather than FreeflowException.
	 */
	@Override
	public Map<String, Object> copyReader(Map<String, String> info)
			throws FreeflowException {
		// 需要抄阅的步骤编号
		String stepId = info.get("stepId");
		if (StringUtils.isEmpty(stepId)) {
			throw new PlatformException("没有获取到需要抄送的步骤编号!");
		}
		// 下一步处理人
		String nextProcessors = info.get("nextProcessors");
		if (StringUtils.isEmpty(nextProcessors)) {
			throw new PlatformException("没有获取到下一步处理人!");
		}

		Map<String, Object> result = new HashMap<String, Object>();

		// 下一步处理人
		List<String> nextProcessorsList = Arrays.asList(nextProcessors
				.split(","));
		List<String> nextUsers = parseProcessors(nextProcessorsList);

		Connection connection = null;
		try {
			connection = new JdbcDAO().getConnection();
			connection.setAutoCommit(false);
			IFreeflowManager manager = FreeflowFactory.getManager();
			manager.copyReader(connection, stepId, nextUsers);
			connection.commit();
			result.put(RESULT, true);

			// 发送消息
			try {
				String freeflowId = manager.queryFreeflowId(connection, stepId);
				// Only reader steps whose processor is among the newly added users are notified,
				// so existing readers are not messaged again.
				sendMessage4CopyReader(connection, manager, freeflowId, nextUsers);
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "自由流抄送发送消息异常:" + info, e);
			}
		} catch (Exception e) {
			JdbcDAO.rollback(connection);
			LoggerUtil.error(getClass(), "自由流抄送异常:" + info, e);
			result.put(RESULT, false);
			result.put(MESSAGE, e.getMessage());
		} finally {
			CloseUtils.close(connection);
		}
		return result;
	}

	/**
	 * Stores the uploaded files for step "BZBH" and returns the saved attachment record as a map.
	 * Without "attachmentId" it creates new records tagged with "attachmentDefId"; with one, it
	 * updates that existing attachment. Errors are logged and rethrown as FreeflowException.
	 */
	@Override
	public Map<String, Object> uploadAttachments(Map<String, String> info, HttpServletRequest request)
            throws FreeflowException {
		Map<String, Object> result = new HashMap<String, Object>();
		String stepId = info.get("BZBH");
		String attachmentDefId = info.get("attachmentDefId");
		String attachmentId = info.get("attachmentId");

		// Parses the body with Commons FileUpload, using UTF-8 header encoding so that non-ASCII
		// file names decode correctly.
		DiskFileItemFactory fac = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(fac);
		upload.setHeaderEncoding("utf-8");
		try {
			List<FileItem> fileList = upload.parseRequest(request);
			// 除去表单字段，只剩附件数据流
			Iterator<FileItem> item = fileList.iterator();
			while (item.hasNext()) {
				FileItem it = item.next();
				if (it.isFormField())
					item.remove();
			}

			// A null connection lets the manager use its own connection, since this method opens
			// no transaction.
			String freeflowId = FreeflowFactory.getManager().queryFreeflowId(
					null, stepId);
			IFreeflow freeflow = FreeflowFactory.getManager().loadFreeflow(
					null, freeflowId, false);
			// If the step id does not resolve within this flow, the first step is used so the
			// attachment still gets a step id.
			IFreeflowStep current = freeflow.loadStep(null, stepId);
			if (current == null) {
				current = freeflow.getFirstStep();
			}
			List<WorkflowAttachment> attachments = saveAttachemnts(request,
					attachmentId, freeflow, current, info.get("loginUserId"));
			WorkflowAttachmentHandler handler = new WorkflowAttachmentHandler(
					request.getSession().getServletContext().getRealPath(""));
			// With no attachment id, every new record gets the attachment definition id before
			// insertion. With an id, saveAttachemnts has already set that id as each record's bh,
			// so the handler updates rather than inserts.
			if (StringUtils.isEmpty(attachmentId)) {
				if (!BeanUtils.emptyCollection(attachments)) {
					for (WorkflowAttachment attachment : attachments) {
						attachment.setAttachmentDefineId(attachmentDefId);
					}
				}
				handler.saveWorkflowAttachmentRecord(null, attachments);
			} else {
				handler.updateWorkflowAttachments(null, attachments);
			}
			// If no file was saved the list is empty, get(0) throws, and the catch turns this into
			// "上传附件失败!". The returned map is the first attachment record, re-read by its bh and
			// converted through JSON.
			WorkflowAttachment attachment = attachments.get(0);
			result = JsonHelper.jsonString2Map(JSONObject.fromObject(
					handler.selectWorkflowAttachments(attachment.getBh()))
					.toString());
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "上传附件异常:" + info, e);
			throw new FreeflowException("上传附件失败!" + e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Returns the latest deadline among all expanded next processors, never earlier than the
	 * current time. For example, if user A's deadline is two hours ahead and role member B's is
	 * five hours ahead, the result is five hours ahead. With no processors, the result is simply
	 * now.
	 */
	@Override
	public Map<String, Object> calulateStepTimeLimit(Map<String, String> info)
			throws FreeflowException {
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			String freeflowDefId = info.get(FREEFLOWDEFID);
			String nextProcessors = info.get(NEXT_PROCESSORS);
			Date d = new Date();
			if (!StringUtils.isEmpty(nextProcessors)) {
				String[] nextProcessorsArr = nextProcessors.split(",");
				List<String> list = parseProcessors(Arrays
						.asList(nextProcessorsArr));
				IFreeflowManager manager = FreeflowFactory.getManager();
				for (String next : list) {
					// Each processor's deadline is calculated for the given definition, together
					// with the share id from ActionHelper. The running maximum starts at the
					// current time.
					Date date = manager.calulateStepTimeLimit(freeflowDefId,
							ActionHelper.getShareId(), next);
					if (date.after(d)) {
						d = date;
					}
				}
			}
			result.put(RESULT, true);
			// The Formatter %t conversions give a four-digit year, two-digit month and day, and a
			// 24-hour time with seconds, separated as yyyy-MM-dd HH:mm:ss.
			result.put("date", DateUtils.stringFormat(d,
					"%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS"));
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "计算自由流步骤期限异常:" + info, e);
			result.put(RESULT, false);
			result.put(MESSAGE, e.getMessage());
		}
		return result;
	}

	/**
	 * Builds at most 10 name suggestions for what was typed in "q". It fills them in this order:
	 * next-processor candidates from the definition (ranked by the user's history), history users
	 * not yet listed, then all users, then roles. With an empty q, an empty list is returned under
	 * "result".
	 */
	@Override
	public Map<String, Object> autoComplete(Map<String, String> info)
			throws FreeflowException {
		try {
			String flagStr = "flag";
			String valueStr = "value";
			Map<String, Object> ret = new HashMap<String, Object>();
			List<Map<String, String>> result = new LinkedList<Map<String, String>>();
			String q = info.get("q");
			if (StringUtils.isNotEmpty(q)) {
				// The search key is the text after the last comma of KEY and q joined together.
				// For example, KEY "Li" and q "Wang" give "Li,Wang" and then the key "Wang". If q
				// ends with a comma, the key is "" and every name matches.
				StringBuffer keyBuffer = new StringBuffer(info.get("KEY"));
				if (StringUtils.isNotEmpty(keyBuffer.toString())) {
					keyBuffer.append(',').append(q);
				} else {
					keyBuffer = new StringBuffer(q);
				}
				String key = keyBuffer.toString();
				if (org.apache.commons.lang3.StringUtils.indexOf(key, ",") > -1) {
					key = key.substring(
							org.apache.commons.lang3.StringUtils.lastIndexOf(
									key, ",") + 1, key.length());
				}
				String lclxbh = info.get("LCLXBH");
				String userId = ActionHelper.getShareId();
				String selectbhs = info.get("selectbhs");
				List<DynaBean> keyBeans = new ArrayList<DynaBean>();
				List<String> bhs = new ArrayList<String>();
				List<String> selects = StringUtils.isEmpty(selectbhs) ? new ArrayList<String>() : Arrays.asList(selectbhs.split(","));
				// The history query runs only when a flow type (LCLXBH) is given. It returns users
				// that the current user (CJR) has assigned steps to for that flow type, most
				// recent first, optionally filtered by name.
				if (StringUtils.isNotEmpty(lclxbh)) {
					JdbcDAO dao = new JdbcDAO();
					StringBuilder sql = new StringBuilder(512);
					if (dao.getDatabaseType().isMssql()) {
						sql.append("SELECT DISTINCT * FROM ( ");
						sql.append("SELECT TOP 100 YH.YHID,YH.YHMC FROM T_WORKFLOW_GZLCSL LCSL ");
						sql.append(" INNER JOIN T_WORKFLOW_LSBZ LSBZ ON LCSL.BH=LSBZ.LCSLBH  INNER JOIN V_ADMIN_RMS_YH YH ON YH.YHID=LSBZ.CLR ");
						sql.append(" WHERE LCLXBH=#LCLXBH# AND  LSBZ.CJR=#CJR# ");
						if (StringUtils.isNotEmpty(key)) {
							sql.append(" AND YH.YHMC LIKE #KEY#");
						}
						sql.append(" ORDER BY LSBZ.CJSJ DESC ) A  ");

					} else {
						sql.append("SELECT DISTINCT * FROM ( ");
						sql.append("SELECT YH.YHID,YH.YHMC FROM T_WORKFLOW_GZLCSL LCSL ");
						sql.append(" INNER JOIN T_WORKFLOW_LSBZ LSBZ ON LCSL.BH=LSBZ.LCSLBH  INNER JOIN V_ADMIN_RMS_YH YH ON YH.YHID=LSBZ.CLR ");
						sql.append(" WHERE LCLXBH=#LCLXBH# AND  LSBZ.CJR=#CJR# ");
						if (StringUtils.isNotEmpty(key)) {
							sql.append(" AND YH.YHMC LIKE #KEY#");
						}
						sql.append(" ORDER BY LSBZ.CJSJ DESC ) A ");
						// SQL Server caps the inner query with TOP 100, MySQL uses LIMIT 100, and
						// any other database uses ROWNUM < 100, which yields at most 99 rows.
						sql.append(dao.getDatabaseType() == DatabaseType.MYSQL ? " LIMIT 100" : " WHERE ROWNUM <100");
					}

					// The #NAME# placeholders are bound by NamedQueryHelper. The key is wrapped in
					// % on both sides, so LIKE does a contains match.
					NamedQueryHelper helper = new NamedQueryHelper(
							sql.toString());
					helper.bindParameter("LCLXBH", Types.VARCHAR, lclxbh);
					helper.bindParameter("CJR", Types.VARCHAR, userId);
					if (StringUtils.isNotEmpty(key)) {
						helper.bindParameter("KEY", Types.VARCHAR, "%" + key
								+ "%");
					}
					keyBeans = dao.getListValue(null, helper);
				}

				FreeflowCache.getInstance().loadRole();
				FreeflowDefinition freeflowdef = FreeflowCache.getInstance()
						.getFreeflowDef(lclxbh);
				List<IUser> process = FreeflowCache.getInstance()
						.getNextProcessors(freeflowdef,
								info.get("currentStr"));
				List<IUser> processTemp = new ArrayList<IUser>();
				if (CollectionUtils.isNotEmpty(process)) {
					for (IUser iUser : process) {
						// lang3 indexOf is a contains test that returns -1 for null names.
						// Candidates already picked by the user ("selectbhs") are left out.
						if (org.apache.commons.lang3.StringUtils.indexOf(
								iUser.getUserName(), key) > -1) {
							if (bhs.contains(iUser.getUserId())) {
								continue;
							}
							if (selects.contains(iUser.getUserId())) {
								continue;
							}
							processTemp.add(iUser);
						}
					}
				}
				IUser[] processNeed = new IUser[processTemp.size()];
				processTemp.toArray(processNeed);

				// Maps each history user id to its position in the query result, which is most
				// recent first. If an id appears more than once, the later put overwrites the
				// earlier position.
				final Map<String, Integer> lsbeanmap = new HashMap<String, Integer>();
				int i = 0;
				for (DynaBean dynaBean : keyBeans) {
					lsbeanmap.put(BeanUtils.getString(dynaBean, "YHID"), i++);
				}

				if (CollectionUtils.isNotEmpty(lsbeanmap)) {
					// Ranked users come first, in ascending history position, and unranked users
					// follow. For example, A at position 2, B at position 0 and unranked C sort as
					// B, A, C. Arrays.sort on objects is stable, so unranked users keep their
					// candidate order. The subtraction cannot overflow because positions are small
					// and non-negative.
					Arrays.sort(processNeed, new Comparator<IUser>() {

						@Override
						public int compare(IUser o1, IUser o2) {
							Integer idx1 = lsbeanmap.get(o1.getUserId());
							Integer idx2 = lsbeanmap.get(o2.getUserId());
							if (null != idx1 && null != idx2) {
								return idx1 - idx2;
							} else {
								return idx1 == null ? (idx2 == null ? 0 : 1) : -1;
							}
						}
					});
				}

				// The shared limit of 10 applies across all sources. bhs records every id already
				// emitted, so later sources skip duplicates. Every user entry is flagged "0".
				for (IUser iUser : processNeed) {
					if (result.size() >= 10) {
						break;
					}
					Map<String, String> data = new HashMap<String, String>();
					data.put("id", iUser.getUserId());
					data.put(valueStr, iUser.getUserName());
					data.put(flagStr, "0");// 用户标记为0
					result.add(data);
					bhs.add(iUser.getUserId());
				}
				// History users who were not next-processor candidates fill the remaining slots,
				// in their query order.
				for (DynaBean dynaBean : keyBeans) {
					if (result.size() >= 10) {
						break;
					}
					String yhid = BeanUtils.getString(dynaBean, "YHID");
					if (bhs.contains(yhid)) {
						continue;
					}
					if (selects.contains(yhid)) {
						continue;
					}
					Map<String, String> data = new HashMap<String, String>();
					data.put("id", yhid);
					data.put(valueStr, BeanUtils.getString(dynaBean, "YHMC"));
					data.put(flagStr, "0");// 用户标记为0
					result.add(data);
					bhs.add(BeanUtils.getString(dynaBean, "YHID"));
				}
				// Falls back to every cached user whose name contains the key, then to roles, only
				// while fewer than 10 suggestions exist.
				if (result.size() < 10) {
					List<FreeflowRole> roles = FreeflowFactory.getCache()
							.getAllRoles();
					List<IUser> users = JDBCUsersCache.getInstance()
							.getAllUsers();
					for (IUser user : users) {
						if (org.apache.commons.lang3.StringUtils.indexOf(
								user.getUserName(), key) > -1) {
							if (bhs.contains(user.getUserId())) {
								continue;
							}
							if (selects.contains(user.getUserId())) {
								continue;
							}
							if (result.size() >= 10) {
								break;
							}
							Map<String, String> data = new HashMap<String, String>();
							data.put("id", user.getUserId());
							data.put(valueStr, user.getUserName());
							data.put(flagStr, "0");// 用户标记为0
							result.add(data);
							bhs.add(user.getUserId());
						}
					}
					// Role suggestions use the "JS_" id prefix that parseProcessors expands, and
					// flag "1". Selection is checked against both the plain and the prefixed role
					// id.
					for (FreeflowRole role : roles) {
						if (org.apache.commons.lang3.StringUtils.indexOf(
								role.getName(), key) > -1) {
							if (bhs.contains(role.getId())) {
								continue;
							}
							if (selects.contains(role.getId()) || selects.contains("JS_" + role.getId())) {
								continue;
							}
							if (result.size() >= 10) {
								break;
							}
							Map<String, String> data = new HashMap<String, String>();
							data.put("id", "JS_" + role.getId());
							data.put(valueStr, role.getName());
							data.put(flagStr, "1");// 角色标记为1
							result.add(data);
							bhs.add(role.getId());
						}
					}
				}
			}
			ret.put(RESULT, result);
			return ret;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "自由流自动完成异常:" + info, e);
			throw new FreeflowException("自由流自动完成异常:" + info, e);
		}
	}

	/**
	 * Returns the manager's map of action finish flags, copied into a plain map through JSON. When
	 * that map is empty, only result=false is returned, so callers must tell the two shapes apart.
	 */
	@Override
	public Map<String, Object> isActionsFinished(Map<String, String> info)
			throws FreeflowException {
		try {
			Map<String, Object> result = new HashMap<String, Object>();
			String freeflowId = info.get(FREEFLOWID);
			String freeflowDefId = info.get(FREEFLOWDEFID);
			Map<String, Boolean> map = FreeflowFactory.getManager()
					.queryFinishedActionsMap(null, freeflowDefId, freeflowId);
			if (CollectionUtils.isNotEmpty(map)) {
				result = JsonHelper.jsonString2Map(JSONObject.fromObject(map)
						.toString());
			} else {
				result.put(RESULT, false);
			}
			return result;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "自由流动作是否完成检查异常:" + info, e);
			throw new FreeflowException("自由流动作是否完成检查异常:" + info, e);
		}
	}

	/**
	 * Records a signature for the step and flow. Both ids must be non-empty, or result=false is
	 * returned with a message. Manager errors are also returned rather than thrown, and only
	 * unexpected failures reach the outer catch.
	 */
	@Override
	public Map<String, Object> stepSign(Map<String, String> info)
			throws FreeflowException {
		try {
			Map<String, Object> result = new HashMap<String, Object>();
			String stepId = info.get(STEPID);
			String freeflowId = info.get(FREEFLOWID);
			String freeflowDefId = info.get(FREEFLOWDEFID);
			if (StringUtils.isNotEmpty(stepId)
					&& StringUtils.isNotEmpty(freeflowId)) {
				try {
					FreeflowFactory.getManager().saveSignRecord(null,
							freeflowDefId, freeflowId, stepId);
					result.put(RESULT, true);
				} catch (Exception e) {
					result.put(RESULT, false);
					result.put(MESSAGE, e.getMessage());
				}
			}else{
				result.put(RESULT, false);
				result.put(MESSAGE, "步骤编号和实例编号为空!");
			}
			return result;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "步骤签收异常:" + info, e);
			throw new FreeflowException("步骤签收异常:" + info, e);
		}
	}

	/**
	 * Builds the processing page model. The flow id is taken from "BWBH" unless it is empty or
	 * "0", in which case it is resolved from step id "BZBH".
	 */
	@Override
	public Map<String, Object> getFreeflowInfo(Map<String, String> info)
			throws FreeflowException {
		try {
			Map<String, Object> result = new HashMap<String, Object>();
			// 步骤编号
			String stepId = info.get("BZBH");
			String bwbh = info.get("BWBH");
			String freeflowId = null;
			if (StringUtils.isNotEmpty(bwbh) && !("0".equals(bwbh))) {
				freeflowId = bwbh;
			} else {
				freeflowId = FreeflowFactory.getManager().queryFreeflowId(null,
						stepId);
			}

			String webRootStr = "webRoot";
			IFreeflow freeflow = FreeflowFactory.getManager().loadFreeflow(
					null, freeflowId, true);
			// 自由流定义
			if (freeflow != null) {
				Map<String, Object> freeflowMap = new HashMap<String, Object>();
				freeflowMap.put(FREEFLOWDEFID, freeflow.getFreeflowDefId());
				freeflowMap.put(FREEFLOWID, freeflow.getFreeflowId());
				freeflowMap.put("bussinessId", freeflow.getBusinessId());
				// The content page URL is webRoot, then the definition's content page, then
				// /definitionId/flowId/0/stepId/businessId.
				String contentPage = info.get(webRootStr)
						+ freeflow.getFreeflowDef().getContentPage() + '/'
						+ freeflow.getFreeflowDefId() + '/'
						+ freeflow.getFreeflowId() + '/' + 0 + '/' + stepId
						+ '/' + freeflow.getBusinessId();
				freeflowMap.put("contentPage", contentPage);

				result.put("freeflow", freeflowMap);
			}

			// 当前步骤定义的动作
			List<FreeflowActionDefinition> actionDefs = null;

			IFreeflowStep currentStep = null;
			// Among the flow's current steps, the first one whose processor equals "loginUser"
			// becomes the step being handled, and the loop breaks after processing it. When no
			// step matches, the page falls into view mode below.
			List<IFreeflowStep> stepList = null != freeflow ? freeflow
					.getCurrentSteps() : null;
			boolean isView = true;

			if (CollectionUtils.isNotEmpty(stepList)) {
				for (IFreeflowStep step : stepList) {
					// 如果没有当前步骤则继续查找
					if (null == step) {
						continue;
					}
					String currentUserId = info.get("loginUser");
					// 如果当前步骤的处理人不是当前登录人,则当前步骤不是可办步骤
					if (step.getProcessor().equals(currentUserId)) {
						currentStep = step;
					} else {
						continue;
					}
					if (null != step) {
						Map<String, Object> stepMap = new HashMap<String, Object>();
						stepMap.put(STEPID, step.getStepId());

						List<IFreeflowStep> stepParents = step.getParents();
						if (!CollectionUtils.isEmpty(stepParents)) {
							List<Map<String, Object>> parents = new ArrayList<Map<String, Object>>();
							for (IFreeflowStep freeflowStep : stepParents) {
								Map<String, Object> freeflowStepMap = new HashMap<String, Object>();
								freeflowStepMap.put("processorId",
										freeflowStep.getProcessor());
								// Each parent step is reported with its processor id, the cached
								// user's display name, its description and its end flag.
								freeflowStepMap
										.put("processorName",
												JDBCUsersCache
														.getInstance()
														.getUser(
																freeflowStep
																		.getProcessor())
														.getUserName());
								freeflowStepMap.put("description",
										freeflowStep.getDescription());
								freeflowStepMap.put("end",
										freeflowStep.getEnd());
								parents.add(freeflowStepMap);
							}

							stepMap.put("parents", parents);
						}
						result.put("step", stepMap);
					}

					// 检查当前步骤是否被签收过
					if (!FreeflowFactory.getManager().isFinishSign(null,
							freeflowId, step.getStepId())) {
						// An unsigned step is signed automatically when the definition's sign mode
						// is "AUTO" or the share-id user started the flow. Otherwise it is signed
						// when that user holds an entrustment from the starter that is valid
						// today. Failing both, "isSign" tells the page to ask for an explicit
						// sign-off.
						String qsfs = freeflow.getFreeflowDef().getSignMode();
						String loginUser = ActionHelper.getShareId();
						String starter = freeflow.getStarter();
						// 签收方式为自动签收或者当前登录人为启动人则自动完成签收
						if ("AUTO".equals(qsfs) || starter.equals(loginUser))
							FreeflowFactory.getManager().saveSignRecord(null,
									freeflow.getFreeflowDefId(), freeflowId,
									step.getStepId());
						else {
							// 提供到参数
							Map<String, Object> param = new HashMap<String, Object>();
							// 委托人id
							param.put("WTYHID", starter);
							// 被委托人id
							param.put("BWTYHID", loginUser);
							// 有效标识
							param.put("SFYX", '1');
							// 当前日期
							param.put("TODAY", com.fenrito.platform.common.utils.DateUtils.truncate(new Date(), 5));

							// 被委托人是委托人委托的人
							if (CollectionUtils.isNotEmpty(userService
									.findUserEntrustment(param))) {
								// The entrustment lookup passes starter and login user as the
								// entrusting and entrusted ids, filtered by SFYX '1' and the
								// truncated current date.
								FreeflowFactory.getManager().saveSignRecord(
										null, freeflow.getFreeflowDefId(),
										freeflowId, step.getStepId());
							} else {
								// 界面中是否标记签收标识。
								result.put("isSign", true);
							}
						}
					}

					// 如果是传阅步骤则不往下执行
					if (step.getProcessType() == ProcessType.READER) {
						// A reader step stops here with "isReader" set, so no forward, send-back
						// or action data is added. isView stays true, so the page gets VIEW mode
						// with read-only actions.
						result.put("isReader", true);
						break;
					} else {
						// 流转
						result.put("circulationButtons", getFreeflowTransitionBtn(
								info, step));
					}

					String userIdStr = "userId";
					String setpUserYhcwStr = "setpUserYhcw";
					// 设置下一步流转人
					List<IUser> users = FreeflowFactory.getCache()
							.getNextProcessors(freeflow, currentUserId);
					if (!CollectionUtils.isEmpty(users)) {
						List<Map<String, Object>> stepUsers = new ArrayList<Map<String, Object>>();
						for (IUser user : users) {
							Map<String, Object> userMap = new HashMap<String, Object>();
							// A user under delegation is replaced by the delegate's id, and is
							// labelled "DelegateTitle(UserTitle委托)". Each title is the user's yhcw
							// when non-empty, otherwise the user name.
							if (user.isInDelegate()) {
								IUser delegate = JDBCUsersCache.getInstance()
										.getDelegateUser(user.getUserId());
								userMap.put(userIdStr, delegate.getUserId());
								String yhcw = (StringUtils.isEmpty(delegate
										.getYhcw()) ? delegate.getUserName()
										: delegate.getYhcw())
										+ "("
										+ (StringUtils.isEmpty(user.getYhcw()) ? user
												.getUserName() : user.getYhcw())
										+ "委托)";
								userMap.put(setpUserYhcwStr, yhcw);
							} else {
								userMap.put(userIdStr, user.getUserId());
								userMap.put(setpUserYhcwStr, StringUtils
										.isEmpty(user.getYhcw()) ? user
										.getUserName() : user.getYhcw());
							}
							userMap.put("stepDesc", "转交");
							userMap.put(STEPID, step.getStepId());
							userMap.put("actionDesc", "办理");
							stepUsers.add(userMap);
						}

						result.put("stepUsers", stepUsers);
					}

					// The send-back candidates are the processors of the step's parent steps. The
					// send-back button is added only when at least one parent exists.
					List<IFreeflowStep> parents = step.getParents();
					List<IUser> sendbackUsers = new ArrayList<IUser>();
					for (IFreeflowStep parentStep : parents) {
						String clr = StringUtils.trim(parentStep.getProcessor());
						IUser user = JDBCUsersCache.getInstance().getUser(clr);
						sendbackUsers.add(user);
					}

					if (!CollectionUtils.isEmpty(sendbackUsers)) {
						List<Map<String, Object>> sendbackUsersMap = new ArrayList<Map<String, Object>>();
						for (IUser user : sendbackUsers) {
							Map<String, Object> userMap = new HashMap<String, Object>();
							if (user.isInDelegate()) {
								IUser delegate = JDBCUsersCache.getInstance()
										.getDelegateUser(user.getUserId());
								userMap.put(userIdStr, delegate.getUserId());
								String yhcw = (StringUtils.isEmpty(delegate
										.getYhcw()) ? delegate.getUserName()
										: delegate.getYhcw())
										+ "("
										+ (StringUtils.isEmpty(user.getYhcw()) ? user
												.getUserName() : user.getYhcw())
										+ "委托)";
								userMap.put(setpUserYhcwStr, yhcw);
							} else {
								userMap.put(userIdStr, user.getUserId());
								userMap.put(setpUserYhcwStr, StringUtils
										.isEmpty(user.getYhcw()) ? user
										.getUserName() : user.getYhcw());
							}
							userMap.put("stepDesc", "退回");
							userMap.put(STEPID, step.getStepId());
							userMap.put("actionDesc", "办理");
							sendbackUsersMap.add(userMap);
						}

						result.put("sendbackUsers", sendbackUsersMap);

						result.put("sendbackButtons", getFreeflowSendbackBtn(
								info, step));
					}

					// Editable actions come from the definition for the login user. Clearing
					// isView and breaking ensures that only one current step shapes the page.
					actionDefs = FreeflowFactory.getCache().getActionDefs(
							freeflow.getFreeflowDef(), currentUserId);
					isView = false;
					break;
				}
			}

			// Reached when no current step belongs to the login user, or when that step is a
			// reader step. The page is then marked VIEW and only the definition's read-only
			// actions are listed.
			if (isView) {
				result.put("ACTION_OPERATE", "VIEW");
				actionDefs = freeflow.getFreeflowDef().findReadonlyActions();
			}

			// 结束按钮
			result.put("finishButtons", getFreeflowFinishBtn(stepId));

			// 其它按钮
			result.put("otherButtons", getFreeflowOtherBtn(info, freeflowId, stepId));

			// Each action URL is webRoot/ plus the action URL passed through
			// FreeflowEnvironment.parse. The flow, business and step query parameters are then
			// appended. The separator is chosen from the raw URL: "a/b?x=1" gets "&actionId=…" and
			// "a/b" gets "?actionId=…". An action with an empty URL gets an empty string.
			if (!CollectionUtils.isEmpty(actionDefs)) {

				FreeflowEnvironment fenv = new FreeflowEnvironment(freeflow,
						freeflow.getBusiness(), currentStep);
				List<Map<String, Object>> actionList = new ArrayList<Map<String, Object>>();
				for (FreeflowActionDefinition actionDef : actionDefs) {
					Map<String, Object> actionDefMap = new HashMap<String, Object>();
					actionDefMap
							.put(
									DESC,
									StringUtils.isEmpty(actionDef
											.getActionDesc()) ? actionDef
											.getActionName() : actionDef
											.getActionDesc());
					actionDefMap.put("name", actionDef.getActionName());
					actionDefMap.put("id", actionDef.getId());
					actionDefMap.put("readonly", actionDef.isReadonly());
					StringBuilder urlSb = new StringBuilder(64);
					String url = actionDef.getActionUrl();
					if (!StringUtils.isEmpty(url)) {
						urlSb.append(info.get(webRootStr)).append('/')
								.append(fenv.parse(url));
						urlSb
								.append(url.indexOf('?') > -1 ? '&' : '?')
								.append("actionId=").append(actionDef.getId())
								.append("&LCBH=")
								.append(freeflow.getFreeflowId())
								.append("&LCDYBH=")
								.append(freeflow.getFreeflowDefId())
								.append("&businessId=")
								.append(freeflow.getBusinessId()).append(
										"&BZBH=").append(stepId).append("&SFZD=")
								.append(actionDef.isReadonly());
					}
					actionDefMap.put(URL, urlSb.toString());

					actionList.add(actionDefMap);
				}

				result.put("actionDefs", actionList);
			}

			return result;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "获取自由流信息异常:" + info, e);
			throw new FreeflowException("获取自由流信息异常:" + info, e);
		}
	}

	/**
	 * 给自由流分配流转按钮
	 * @param info
	 * 				参数信息
	 * @param step
	 * 				当前步骤
	 * @return
	 */
	private List<Map<String, Object>> getFreeflowTransitionBtn(
			Map<String, String> info, IFreeflowStep step) {
		// Returns one button whose label comes from configuration key suffix "transition",
		// defaulting to "流转". Its URL has the form
		// webRoot/platform/freeflow/freeflowcontroller/transitionpage/{stepId}/true.
		Map<String, Object> circulationButtonMap = new HashMap<String, Object>();
		circulationButtonMap.put(TYPE, "transition");
		circulationButtonMap.put(DESC, Toolkit.getConfigValue(BTN_CONFIG_KEY
				+ "transition", "流转"));
		String transitionUrl = info.get(WEB_ROOT) + "/"
				+ "platform/freeflow/freeflowcontroller" + "/"
				+ "transitionpage" + "/" + step.getStepId() + "/" + true;
		circulationButtonMap.put(URL, transitionUrl);

		List<Map<String, Object>> circulationButtons = new ArrayList<Map<String, Object>>();
		circulationButtons.add(circulationButtonMap);
		return circulationButtons;
	}

	/**
	 * 给自由流分配退回按钮
	 * @param info
	 * 				参数信息
	 * @param step
	 * 				当前步骤
	 * @return
	 */
	private List<Map<String, Object>> getFreeflowSendbackBtn(
			Map<String, String> info, IFreeflowStep step) {
		// Returns one send-back button, labelled from configuration with "退回" as the default,
		// pointing at sendbackpage/{stepId}.
		Map<String, Object> sendbackButtonMap = new HashMap<String, Object>();
		sendbackButtonMap.put(TYPE, "sendback");
		sendbackButtonMap.put(DESC, Toolkit.getConfigValue(BTN_CONFIG_KEY
				+ "sendback", "退回"));
		String sendbackUrl = info.get(WEB_ROOT) + "/"
				+ "platform/freeflow/freeflowcontroller" + "/" + "sendbackpage"
				+ "/" + step.getStepId();
		sendbackButtonMap.put(URL, sendbackUrl);

		List<Map<String, Object>> sendbackButtons = new ArrayList<Map<String, Object>>();
		sendbackButtons.add(sendbackButtonMap);
		return sendbackButtons;
	}

	/**
	 * 给自由流分配结束按钮
	 * @param stepId
	 * 				当前步骤编号
	 * @return
	 */
	private List<Map<String, Object>> getFreeflowFinishBtn(String stepId) {
		// Returns two entries, "finishPage" and "finish", each carrying the step id and a
		// configurable label. Neither has a URL.
		Map<String, Object> finishPage = new HashMap<String, Object>();
		finishPage.put(TYPE, "finishPage");
		finishPage.put(DESC, Toolkit.getConfigValue(BTN_CONFIG_KEY
				+ "finishPage", "结束"));
		finishPage.put(STEPID, stepId);
		List<Map<String, Object>> finishButtons = new ArrayList<Map<String, Object>>();
		finishButtons.add(finishPage);

		Map<String, Object> finish = new HashMap<String, Object>();
		finish.put(TYPE, "finish");
		finish.put(DESC, Toolkit.getConfigValue(BTN_CONFIG_KEY + "finish",
				"确定结束"));
		finish.put(STEPID, stepId);
		finishButtons.add(finish);
		return finishButtons;
	}

	/**
	 * 给自由流分配其它按钮
	 * @param info
	 * 				参数信息
	 * @param freeflowId
	 * 				自由流编号
	 * @return
	 */
	private List<Map<String, Object>> getFreeflowOtherBtn(
			Map<String, String> info, String freeflowId, String stepId) {
		Map<String, Object> attachments = new HashMap<String, Object>();
		attachments.put(TYPE, "attachments");
		attachments.put(DESC, Toolkit.getConfigValue(BTN_CONFIG_KEY
				+ "attachments", "附件"));
		String attachmentsUrl = info.get(WEB_ROOT) + "/"
				+ "platform/freeflow/freeflowcontroller" + "/"
				+ "attachmentspage" + "/" + freeflowId + '/' + stepId;
		attachments.put(URL, attachmentsUrl);

		// The copy-reader button points at copyreaderpage/{stepId}, and its label defaults to
		// "抄送".
		Map<String, Object> copyreader = new HashMap<String, Object>();
		copyreader.put(TYPE, "copyreader");
		copyreader.put(DESC, Toolkit.getConfigValue(BTN_CONFIG_KEY
				+ "copyreader", "抄送"));
		String copyreaderUrl = info.get(WEB_ROOT) + "/"
				+ "platform/freeflow/freeflowcontroller" + "/" + "copyreaderpage"
				+ "/" + stepId;
		copyreader.put(URL, copyreaderUrl);

		List<Map<String, Object>> otherButtons = new ArrayList<Map<String, Object>>();
		otherButtons.add(copyreader);
		return otherButtons;
	}

	/**
	 * 处理多人处理以及角色ID获得用户ID
	 * @param nextProcessorsList 下一步处理人或角色ID
	 * @return 下一步处理用户Id列表
	 */
	private List<String> parseProcessors(List<String> nextProcessorsList) {
		// A HashSet merges direct user ids and role members without duplicates. For example,
		// ["u1","JS_r1","u1"], where role r1 holds u2 and u1, gives u1 and u2 in no fixed order.
		// Unknown roles, and roles without users, add nothing. An empty input gives an empty list.
		Set<String> nextUsers = new HashSet<String>();
		if (!BeanUtils.emptyCollection(nextProcessorsList)) {
			for (String processor : nextProcessorsList) {
				// The "JS_" prefix marks a role id, and substring(3) strips exactly those three
				// characters.
				if (processor.startsWith("JS_")) {
					// 获得角色编号
					String roleId = processor.substring(3);
					FreeflowRole role = FreeflowFactory.getCache()
							.getFreeflowRole(roleId);
					if (role != null) {
						// 获得用户信息
						List<IUser> users = role.getUsers();
						if (!BeanUtils.emptyCollection(users)) {
							for (IUser user : users) {
								nextUsers.add(user.getUserId());
							}
						}
					}
				} else {
					nextUsers.add(processor);
				}
			}
		}
		return new ArrayList<String>(nextUsers);
	}

	/**
	 * 保存附件
	 * 
	 * @param request
	 * @param freeflow
	 * @param step
	 * @param loginUserId
	 *            当前登录人id
	 * @throws
	 * @return
	 */
	private List<WorkflowAttachment> saveAttachemnts(
            HttpServletRequest request, String attachmentId, IFreeflow freeflow,
            IFreeflowStep step, String loginUserId) throws FreeflowException {
		List<WorkflowAttachment> workflowAttachmentList = new ArrayList<WorkflowAttachment>();
		// Only multipart requests yield attachments. The cast requires that the request has
		// already been wrapped as a MultipartHttpServletRequest.
		CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver(
				request.getSession().getServletContext());
		if (multipartResolver.isMultipart(request)) {
			MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest) request;
			Iterator<String> fileNames = multiRequest.getFileNames();
			while (fileNames.hasNext()) {
				MultipartFile file = multiRequest.getFile(fileNames.next());
				if (file != null) {
					// 获得保存路径
					StringBuilder sbStoreLocation = new StringBuilder(100);
					// 基路径
					sbStoreLocation.append(Toolkit
							.getConfigValue("bd.sys.platform.config.systemConfig.file.storeLocation"));
					// 按照模块\日期存储，每个附件各用一个文件夹，同名附件不互相覆盖
					String strCurrDate = DateFormatUtils.format(new Date(),
							"yyyy-MM-dd");

					// Files are stored at
					// storeLocation/platform/freeflow/{definitionId}/{yyyy-MM-dd}/{random UUID}.
					// Each file gets its own UUID folder, so files with the same name on the same
					// day do not overwrite each other.
					sbStoreLocation.append("/platform/freeflow/").append(
							freeflow.getFreeflowDefId());
					sbStoreLocation.append('/').append(strCurrDate);
					sbStoreLocation.append('/').append(UUID.randomUUID());
					// 文件名称
					String myFileName = file.getOriginalFilename();
					// 校验文件名是否存在
					if (!"".equals(myFileName.trim())) {
						// 设置参数值
						WorkflowAttachment workflowAttachment = new WorkflowAttachment();
						// 保存文件相对路径
						String attachmentPath = sbStoreLocation.toString();
						// The name used on disk and in the record is FileUtils.parseFileName
						// applied to the client's original file name. The blank-name check above
						// uses the raw original name.
						String fileName = FileUtils.parseFileName(file
								.getOriginalFilename());
						workflowAttachment.setAttachmentPath(attachmentPath);
						// 事件中所使用的字段
						workflowAttachment.setWorkflowStepID(step.getStepId());

						// When an attachment id is given, only bh is set, so the record updates
						// that existing attachment. New records also get the name, flow id,
						// editable flag and not-required flag.
						if (!StringUtils.isEmpty(attachmentId)) {
							// 附件id
							workflowAttachment.setBh(attachmentId);
						} else {
							// 附件名称
							workflowAttachment.setAttachmentName(fileName);
							// 流程编号
							workflowAttachment.setWorkflowID(freeflow
									.getFreeflowId());
							// 是否可编辑
							workflowAttachment.setEidt(true);
							// 是否必传
							workflowAttachment.setMustUpload(false);
						}
						// 原始附件存储
						workflowAttachment.setAtatchmentFlag("L");

						// 上传用户
						workflowAttachment.setUploadUserId(loginUserId);
						// Every record is marked "L" for the original file and carries the
						// uploader id and the byte size reported by the multipart file.
						workflowAttachment.setSize(file.getSize());// 上传附件文件大小

						workflowAttachmentList.add(workflowAttachment);
						// 存储路径
						File storePath = new File(sbStoreLocation.toString());
						// 存储路径不存在
						if (!storePath.exists()) {
							storePath.mkdirs();// 创建文件目录
						}
						// 完整路径
						String strStoreFilePath = storePath.toString() + "/"
								+ fileName;
						File f = new File(strStoreFilePath);// 附件文件
						try {
							// The containment check runs before any bytes are written. A name that
							// resolves outside the UUID folder, or to the folder itself, is
							// rejected. Any failure here aborts the whole upload with "保存文件失败".
							if (!isInsideFolder(storePath, f)) {
								throw new FreeflowException("文件名不合法:" + fileName);
							}
							file.transferTo(f);
						} catch (Exception ex) {
							LoggerUtil.error(getClass(),
									"保存文件失败:" + fileName, ex);
							throw new FreeflowException("保存文件失败", ex);
						}

					}
				}
			}
		}
		return workflowAttachmentList;
	}

	/**
	 * 判断文件是否位于指定目录之下
	 * @param folder 目录
	 * @param file 文件
	 * @return 文件位于目录之下时返回true
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// Canonical paths resolve "." and ".." segments and symbolic links before the comparison.
		// For example, folder /s/x and file /s/x/../y.txt resolve to /s/x and /s/y.txt, so the
		// result is false. Path.startsWith compares whole name elements, so /a/bc is not inside
		// /a/b.
		File canonicalFolder = folder.getCanonicalFile();
		File canonicalFile = file.getCanonicalFile();
		return !canonicalFile.equals(canonicalFolder)
				&& canonicalFile.toPath().startsWith(canonicalFolder.toPath());
	}

	/**
	 * Deletes every flow instance listed in "BHS" in one transaction. When "isDelBusiness" is
	 * "true", it also deletes each instance's business data. Failures roll back and are reported
	 * under "error" and "resp_msg"; only the rollback and close calls can throw SQLException.
	 */
	@Override
	public Map<String, Object> deleteFreeflowLcsl(Map<String, String> info)
			throws FreeflowException, SQLException {
		Map<String, Object> result = new HashMap<String, Object>();
		String bhs = info.get("BHS");
		String isDelBusiness = info.get("isDelBusiness");
		JdbcDAO dao = new JdbcDAO();
		Connection conn = null;
		if (StringUtils.isNotEmpty(bhs)) {
			try {
				conn = dao.getConnection();
				conn.setAutoCommit(false);
				String[] lcslbhs = bhs.split(",");
				for (String bh : lcslbhs) {
					boolean canLoadFreeflow = true;
					// 定义自由流
					IFreeflow freeflow = null;
					// If an instance fails to load while business deletion is requested, the
					// exception propagates and aborts the whole batch. Without business deletion,
					// the instance rows are still removed.
					try {
						//流程实例加载错误时，若要删除业务则不能继续删除
						freeflow = FreeflowFactory.getManager().loadFreeflow(
								conn, bh, false);
					} catch (Exception e) {
						if (Boolean.valueOf(isDelBusiness)) {
							throw e;
						}
						canLoadFreeflow = false;
					}
					if (Boolean.valueOf(isDelBusiness)) {// 判断是否勾选了删除业务表数据
						if (canLoadFreeflow) {// 判断流程实例是否加载成功
							// When the manager returns no flow, the definition id is read from the
							// T_WORKFLOW_GZLCSL_BF table. Business rows with BWBH equal to the
							// instance id are then deleted from that definition's table.
							if (freeflow != null) {
								freeflow.deleteBusiness(conn);// 删除业务表数据
							} else {
								QueryHelper qHelper = new QueryHelper("SELECT * FROM T_WORKFLOW_GZLCSL_BF WHERE BH=? ");
								qHelper.addParameter(Types.VARCHAR, bh);
								DynaBean bean = dao.getSingleRow(conn, qHelper);
								if (bean != null) {
									String freeflowDefId = BeanUtils.getString(bean, "LCLXBH");
									FreeflowDefinition freeflowDef = FreeflowFactory.getCache().getFreeflowDef(freeflowDefId);
									String tableName = freeflowDef.getTableName();
									qHelper = new QueryHelper("DELETE FROM " + tableName + " WHERE BWBH=? ");
									qHelper.addParameter(Types.VARCHAR, bh);
									dao.executeSQL(conn, qHelper);
								}
							}
						}
					}
					//删除流程实例及步骤表数据
					new FreeflowDAO().deleteFreeflow(conn, bh);
				}
				// The commit runs only after every instance in the list has been processed, so a
				// failure on any id leaves all of them in place.
				conn.commit();
				result.put(RESULT, true);
				result.put("resp_msg", "删除成功!");
			} catch (Exception e) {
				if (null != conn) {
					conn.rollback();
				}
				LoggerUtil.error(getClass(), "删除自由流实例异常:" + info, e);
				result.put(RESULT, false);
				result.put("error", e.getMessage());
				result.put("resp_msg", e.getMessage());
			} finally {
				if (null != conn)
					conn.close();
			}
		} else {
			// An empty id list is reported as a failure without opening a connection.
			result.put(RESULT, false);
			result.put("error", "流程实例编号为空");
			result.put("resp_msg", "流程实例编号为空");
		}
		return result;
	}

	/**
	 * 发消息
	 */
	private void sendMessage(Connection connection, IFreeflowManager manager,
			String freeflowId) {
		// Reloads the flow and sends one message to the processor of each current non-reader step.
		// The title comes from the business's dwmc and the sender is the current user. One
		// MessageVO is reused, so the workbench link must be reset for each step before sending.
		IFreeflow flow = manager.loadFreeflow(connection, freeflowId, true);
		MessageVO messageVO = new MessageVO();
		messageVO.setXxlx(MESSAGE_TYPE);
		messageVO.setXxbt(flow.getBusiness().getDwmc());
		messageVO.setXxnr(MESSAGE_CONTENT);
		messageVO.setFsyhid(getCurrUser().getYhid());
		List<IFreeflowStep> stepList = flow.getCurrentSteps();
		String lclxbh = flow.getFreeflowDefId();
		for (IFreeflowStep step : stepList) {
			// 传阅步骤不推送消息
			if (ProcessType.READER.equals(step.getProcessType())) {
				continue;
			}
			messageVO
					.setLj("/platform/workflow/workbench/workbenchcontroller/underwaymainv4?lclxbh="
							+ lclxbh + "&bzbh=" + step.getStepId());
			MessageSendHelper.sendMessage(step.getProcessor(), messageVO);
		}
	}

	/**
	 * 抄送发消息
	 */
	private void sendMessage4CopyReader(Connection connection,
			IFreeflowManager manager, String freeflowId,
			List<String> copyReaders) {
		IFreeflow flow = manager.loadFreeflow(connection, freeflowId, true);
		MessageVO messageVO = new MessageVO();
		messageVO.setXxlx(MESSAGE_TYPE);
		messageVO.setXxbt(flow.getBusiness().getDwmc());
		messageVO.setXxnr(MESSAGE_CONTENT);
		messageVO.setFsyhid(getCurrUser().getYhid());
		List<IFreeflowStep> stepList = flow.getCurrentSteps();
		String lclxbh = flow.getFreeflowDefId();
		for (IFreeflowStep step : stepList) {
			String processor = step.getProcessor();
			// 只有抄送人才需要发消息
			if (!(ProcessType.READER.equals(step.getProcessType()) && copyReaders
					.contains(processor))) {
				continue;
			}
			messageVO
					.setLj("/platform/workflow/workbench/workbenchcontroller/underwaymainv4?lclxbh="
							+ lclxbh + "&bzbh=" + step.getStepId());
			MessageSendHelper.sendMessage(processor, messageVO);
		}
	}
}
