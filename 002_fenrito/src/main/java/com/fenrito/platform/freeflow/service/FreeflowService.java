/*
 * Handles the HTTP actions for free-flow workflows. Each public method reads request parameters,
 * calls the manager from FreeflowFactory or queries tables directly, and writes a short JSON
 * reply. Transition, send back, finish, copy reader and delete share one pattern: they open a
 * single JDBC connection with auto-commit off, commit once after all work, and roll back on any
 * exception, so a request touching several steps or instances succeeds or fails as a whole.
 * Processor ids arrive comma-separated, and entries prefixed "JS_" name roles. parseProcessors
 * expands these into user ids before the manager sees them. autoComplete offers matching users and
 * roles in that same id form.
 */
package com.fenrito.platform.freeflow.service;

import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.freeflow.cache.FreeflowCache;
import com.fenrito.platform.freeflow.dao.FreeflowDAO;
import com.fenrito.platform.freeflow.domain.FreeflowDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowRole;
import com.fenrito.platform.freeflow.engine.IFreeflow;
import com.fenrito.platform.freeflow.engine.IFreeflowStep;
import com.fenrito.platform.freeflow.manager.IFreeflowManager;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DatabaseType;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.WorkflowAttachment;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;
import com.fenrito.platform.workflow.event.WorkflowAttachmentHandler;

import java.io.IOException;
import java.sql.Connection;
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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 流转服务类。
 */
public class FreeflowService {

	/**
	 * 流转。
	 * 
	 * @param request
	 *            包含流转参数的请求。
	 * @param response
	 * @throws IOException
	 */
	public void transition(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String freeflowId = request.getParameter("freeflowId");
		String stepTimeLimit = request.getParameter("stepTimeLimit");
		String freeflowTimeLimit = request.getParameter("freeflowTimeLimit");
		String signature = request.getParameter("signature");
		String opinionType = request.getParameter("opinionType");
		// When both an opinion type and opinion text are present, the stored opinion becomes type,
		// separator, then text. For example, type "A" and text "ok" give "A#####ok", because the
		// two inserts at index 0 run in reverse order.
		StringBuffer opinionBuffer = new StringBuffer(request.getParameter("opinion"));
		if (!StringUtils.isEmpty(opinionType) && !StringUtils.isEmpty(opinionBuffer.toString())) {
			opinionBuffer.insert(0, "#####").insert(0, opinionType);
		}
		Date stepDate = null;
		// An empty time limit leaves stepDate null, which later selects the transition overload
		// without a step deadline.
		if (!StringUtils.isEmpty(stepTimeLimit)) {
			stepDate = DateUtils.parseDate(stepTimeLimit);
		}
		Date freeflowDate = null;
		if (!StringUtils.isEmpty(freeflowTimeLimit)) {
			freeflowDate = DateUtils.parseDate(freeflowTimeLimit);
		}
		String stepIds = request.getParameter("stepIds");
		// Missing step ids or processors throw before any connection is opened, so the caller gets
		// an exception rather than a JSON failure body.
		if (StringUtils.isEmpty(stepIds)) {
			throw new PlatformException("没有获取到需要流转的步骤编号!");
		}
		String nextProcessors = request.getParameter("nextProcessors");
		if (StringUtils.isEmpty(nextProcessors)) {
			throw new PlatformException("没有获取到下一步处理人!");
		}
		// 解析出处理人编号列表
		List<String> nextProcessorsList = Arrays.asList(nextProcessors.split(","));
		List<String> nextUsers = this.parseProcessors(nextProcessorsList);
		// 开始流转
		String[] currentStepIdArr = stepIds.split(",");
		Connection connection = null;
		try {
			connection = new JdbcDAO().getConnection();
			// With auto-commit off, the single commit below, or the rollback in the catch, covers
			// every transition and the deadline update together.
			connection.setAutoCommit(false);
			IFreeflowManager manager = FreeflowFactory.getManager();
			for (String currentStepId : currentStepIdArr) {
				if (stepDate == null) {
					manager.transition(connection, currentStepId, nextUsers, signature, opinionBuffer.toString());
				} else {
					manager.transition(connection, currentStepId, nextUsers, stepDate, signature, opinionBuffer.toString());
				}
			}
			// The whole-flow deadline changes only when both a flow id and a non-empty deadline
			// were given.
			if (!StringUtils.isEmpty(freeflowId) && freeflowDate != null) {
				manager.updateFreeflowTimeLimit(connection, freeflowId, freeflowDate);
			}
			connection.commit();
			response.getWriter().write("{\"result\":\"true\"}");
		} catch (Exception e) {
			// Any failure undoes the steps already moved in this request. It is reported as result
			// false, with the message padded by a space on each side and quoted by JSONUtils.
			JdbcDAO.rollback(connection);
			LoggerUtil.error(this.getClass(), e.getMessage());
			response.getWriter().write("{\"result\":\"false\",\"message\":" + JSONUtils.quote(" " + e.getMessage() + " ") + "}");
		} finally {
			CloseUtils.close(connection);
		}
	}

	/**
	 * 转换处理人。
	 * 
	 * @param nextProcessorsList
	 *            处理人列表，可以配置角色。
	 */
	private List<String> parseProcessors(List<String> nextProcessorsList) {
		// A set is used so that a user named directly and again through a role, or through two
		// roles, is returned once. For example, "u1" plus a role "JS_r1" holding u1 and u2 yields
		// u1 and u2. The output order follows the set, not the input.
		Set<String> nextUsers = new HashSet<String>();
		// A null or empty input list yields an empty list.
		if (!BeanUtils.emptyCollection(nextProcessorsList)) {
			for (String processor : nextProcessorsList) {
				if (processor.startsWith("JS_")) {
					// Strips the three-character "JS_" prefix to get the role id. An unknown role,
					// or one with no users, contributes nothing and raises no error.
					String roleId = processor.substring(3);
					FreeflowRole role = FreeflowFactory.getCache().getFreeflowRole(roleId);
					if (role != null) {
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
	 * 退回步骤。
	 * 
	 * @param request
	 *            包含退回参数的请求。
	 * @param response
	 * @throws IOException
	 */
	public void sendback(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Unlike transition, only one step id is accepted, and no opinion, signature or deadline
		// is read.
		String stepId = request.getParameter("stepId");
		if (StringUtils.isEmpty(stepId)) {
			throw new PlatformException("没有获取到需要退回的步骤编号!");
		}
		String nextProcessors = request.getParameter("nextProcessors");
		if (StringUtils.isEmpty(nextProcessors)) {
			throw new PlatformException("没有获取到退回人!");
		}
		// 解析出处理人编号列表
		List<String> nextProcessorsList = Arrays.asList(nextProcessors.split(","));
		List<String> nextUsers = this.parseProcessors(nextProcessorsList);
		// 退回步骤
		Connection connection = null;
		try {
			connection = new JdbcDAO().getConnection();
			connection.setAutoCommit(false);
			FreeflowFactory.getManager().sendback(connection, stepId, nextUsers, null);
			connection.commit();
			response.getWriter().write("{\"result\":\"true\"}");
		} catch (Exception e) {
			JdbcDAO.rollback(connection);
			LoggerUtil.error(this.getClass(), e.getMessage());
			response.getWriter().write("{\"result\":\"false\",\"message\":" + JSONUtils.quote(" " + e.getMessage() + " ") + "}");
		} finally {
			CloseUtils.close(connection);
		}
	}

	/**
	 * 结束流程。
	 * 
	 * @param request
	 *            包含结束流程参数的请求。
	 * @param response
	 * @throws IOException
	 */
	public void finish(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String stepId = request.getParameter("stepId");
		String opinion = request.getParameter("opinion");
		String signature = request.getParameter("signature");
		if (StringUtils.isEmpty(stepId)) {
			throw new PlatformException("没有获取到需要结束的步骤编号!");
		}
		// 开始结束流程
		Connection connection = null;
		try {
			connection = new JdbcDAO().getConnection();
			connection.setAutoCommit(false);
			// The current user id from ActionHelper.getShareId is passed as the finishing user.
			// The opinion goes through as given, without the type prefix that transition adds.
			FreeflowFactory.getManager().finish(connection, stepId, ActionHelper.getShareId(), signature, opinion);
			connection.commit();
			response.getWriter().write("{\"result\":\"true\"}");
		} catch (Exception e) {
			JdbcDAO.rollback(connection);
			LoggerUtil.error(this.getClass(), e.getMessage());
			response.getWriter().write("{\"result\":\"false\",\"message\":" + JSONUtils.quote(" " + e.getMessage() + " ") + "}");
		} finally {
			CloseUtils.close(connection);
		}
	}

	/**
	 * 自动完成。
	 * 
	 * @param request
	 *            包含关键字参数的请求。
	 * @param response
	 * @throws IOException
	 */
	public void autoComplete(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// 返回的自动完成数据集
		List<Map<String, String>> result = new LinkedList<Map<String, String>>();
		// When q is empty, nothing is looked up and an empty JSON array is written.
		String q = request.getParameter("q");
		if (StringUtils.isNotEmpty(q)) {
			// KEY holds text already typed, possibly several comma-separated names, and q is
			// appended to it. Only the part after the last comma becomes the search key. For
			// example, KEY "Zhang" and q "Li" give "Zhang,Li" and the key "Li".
			StringBuffer keyBuffer = new StringBuffer(request.getParameter("KEY"));
			if (StringUtils.isNotEmpty(keyBuffer.toString())) {
				keyBuffer.append(',').append(q);
			} else {
				keyBuffer = new StringBuffer(q);
			}
			String key = keyBuffer.toString();
			if (StringUtils.indexOf(key, ",") > -1) {
				key = key.substring(StringUtils.lastIndexOf(key, ",") + 1, key.length());
			}
			// 流程类型编号
			String lclxbh = request.getParameter("LCLXBH");
			// 当前用户id
			String userId = ActionHelper.getShareId();
			// 已选择的编号，不再返回
			String selectbhs = request.getParameter("selectbhs");
			List<DynaBean> keyBeans = new ArrayList<DynaBean>();
			List<String> bhs = new ArrayList<String>();
			// Ids the client has already selected are excluded from every source below.
			List<String> selects = StringUtils.isEmpty(selectbhs) ? new ArrayList<String>() : Arrays.asList(selectbhs.split(","));
			// The history query runs only when a flow type id is given. It returns users recorded
			// as CLR on step rows whose CJR is the current user, within instances of that type,
			// newest step first.
			if (StringUtils.isNotEmpty(lclxbh)) {
				JdbcDAO dao = new JdbcDAO();
				StringBuffer sql = new StringBuffer();
				// The row cap differs by database: TOP 100 on SQL Server, LIMIT 100 on MySQL, and
				// ROWNUM < 100 otherwise. The outer DISTINCT removes repeated user rows.
				if (dao.getDatabaseType().isMssql()) {
					sql.append("SELECT DISTINCT * FROM (")
							.append(" SELECT TOP 100 YH.YHID,YH.YHMC FROM T_WORKFLOW_GZLCSL LCSL  ")
							.append("INNER JOIN T_WORKFLOW_LSBZ LSBZ ON LCSL.BH=LSBZ.LCSLBH ")
							.append(" INNER JOIN V_ADMIN_RMS_YH YH ON YH.YHID=LSBZ.CLR ")
							.append(" WHERE LCLXBH=#LCLXBH# AND ").append(" LSBZ.CJR=#CJR# ");
					if (StringUtils.isNotEmpty(key)) {
						sql.append(" AND YH.YHMC LIKE #KEY#");
					}
					sql.append(" ORDER BY LSBZ.CJSJ DESC ) A  ");
				} else {
					sql.append("SELECT DISTINCT * FROM (")
							.append(" SELECT YH.YHID,YH.YHMC FROM T_WORKFLOW_GZLCSL LCSL  ")
							.append("INNER JOIN T_WORKFLOW_LSBZ LSBZ ON LCSL.BH=LSBZ.LCSLBH ")
							.append(" INNER JOIN V_ADMIN_RMS_YH YH ON YH.YHID=LSBZ.CLR ")
							.append(" WHERE LCLXBH=#LCLXBH# AND ").append(" LSBZ.CJR=#CJR# ");
					if (StringUtils.isNotEmpty(key)) {
						sql.append(" AND YH.YHMC LIKE #KEY#");
					}
					sql.append(dao.getDatabaseType() == DatabaseType.MYSQL ? " ORDER BY LSBZ.CJSJ DESC ) A LIMIT 100" : " ORDER BY LSBZ.CJSJ DESC ) A  WHERE ROWNUM <100");
				}
				NamedQueryHelper helper = new NamedQueryHelper(sql.toString());
				helper.bindParameter("LCLXBH", java.sql.Types.VARCHAR, lclxbh);
				helper.bindParameter("CJR", java.sql.Types.VARCHAR, userId);
				if (StringUtils.isNotEmpty(key)) {
					// The key is wrapped in % so the LIKE matches it anywhere in the user name.
					helper.bindParameter("KEY", java.sql.Types.VARCHAR, "%" + key + "%");
				}
				keyBeans = dao.getListValue(null, helper);
			}
			// 再在定义中按配置查询
			FreeflowCache.getInstance().loadRole();
			FreeflowDefinition freeflowdef = FreeflowCache.getInstance().getFreeflowDef(lclxbh);

			// 获得按可读规则配置查出来的人员list
			List<IUser> process = FreeflowCache.getInstance().getNextProcessors(freeflowdef,
					request.getParameter("currentStr"));
			List<IUser> processTemp = new ArrayList<IUser>();
			if (CollectionUtils.isNotEmpty(process)) {
				for (IUser iUser : process) {
					// Configured candidates are kept only if their name contains the key and they
					// are not already selected.
					if (StringUtils.indexOf(iUser.getUserName(), key) > -1 && !bhs.contains(iUser.getUserId())
							&& !selects.contains(iUser.getUserId())) {
						processTemp.add(iUser);
					}
				}
			}

			// 重新给数组赋值
			IUser[] processNeed = new IUser[processTemp.size()];
			processTemp.toArray(processNeed);
			// 给keyBeans按时间赋值
			Map<String, Integer> lsbeanmap = new HashMap<String, Integer>();
			// Each history user id maps to its row position, so a more recently handled user gets
			// a smaller index.
			int i = 0;
			for (DynaBean dynaBean : keyBeans) {
				lsbeanmap.put(BeanUtils.getString(dynaBean, "YHID"), i++);
			}
			if (CollectionUtils.isNotEmpty(lsbeanmap)) {
				// 将IUser按照lsbeanmap里面的顺序进行排序
				Arrays.sort(processNeed, new Comparator<IUser>() {
					@Override
					public int compare(IUser o1, IUser o2) {
						Integer idx1 = lsbeanmap.get(o1.getUserId());
						Integer idx2 = lsbeanmap.get(o2.getUserId());
						if (null == idx1 || null == idx2) {
							// 不存在于ls集合的情况下
							return idx1 == null ? (idx2 == null ? 0 : 1) : -1;
						}
						return idx1 - idx2;

					}
				});
			}

			// 遍历集合查找关键字，最多返回十个
			for (IUser iUser : processNeed) {
				if (result.size() >= 10) {
					break;
				}
				Map<String, String> data = new HashMap<String, String>();
				data.put("id", iUser.getUserId());
				data.put("value", iUser.getUserName());
				data.put("flag", "0");
				result.add(data);
				bhs.add(iUser.getUserId());
			}
			// History users not already listed or selected fill the remaining places, in history
			// order.
			for (DynaBean dynaBean : keyBeans) {
				if (result.size() >= 10) {
					break;
				}
				String yhid = BeanUtils.getString(dynaBean, "YHID");
				if (!bhs.contains(yhid) && !selects.contains(yhid)) {
					Map<String, String> data = new HashMap<String, String>();
					data.put("id", yhid);
					data.put("value", BeanUtils.getString(dynaBean, "YHMC"));
					data.put("flag", "0");
					result.add(data);
					bhs.add(BeanUtils.getString(dynaBean, "YHID"));
				}
			}
			// 不够十个时，从全部用户和角色中补充
			if (result.size() < 10) {
				List<FreeflowRole> roles = FreeflowFactory.getCache().getAllRoles();
				List<IUser> users = JDBCUsersCache.getInstance().getAllUsers();
				for (IUser user : users) {

					if (StringUtils.indexOf(user.getUserName(), key) > -1 && !bhs.contains(user.getUserId())
							&& !selects.contains(user.getUserId())) {
						if (result.size() >= 10) {
							break;
						}
						Map<String, String> data = new HashMap<String, String>();
						data.put("id", user.getUserId());
						data.put("value", user.getUserName());
						data.put("flag", "0");
						result.add(data);
						bhs.add(user.getUserId());
					}
				}
				for (FreeflowRole role : roles) {
					if (StringUtils.indexOf(role.getName(), key) > -1 && !bhs.contains(role.getId())
							&& !selects.contains(role.getId()) && !selects.contains("JS_" + role.getId())) {
						if (result.size() >= 10) {
							break;
						}
						Map<String, String> data = new HashMap<String, String>();
						// Roles are returned with the "JS_" prefix and flag "1", so a later
						// transition expands them through parseProcessors. bhs records the bare
						// role id.
						data.put("id", "JS_" + role.getId());
						data.put("value", role.getName());
						data.put("flag", "1");
						result.add(data);
						bhs.add(role.getId());
					}
				}
			}
		}
		// Writes an array of objects with id, value and flag. It holds at most ten entries, and is
		// empty when q is empty.
		response.getWriter().write(JSONArray.fromObject(result).toString());
	}

	/**
	 * 上传附件。
	 * 
	 * @param request
	 *            包含附件内容以及其它参数的请求。
	 * @param response
	 * @throws IOException
	 */
	public void uploadAttachments(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// BZBH carries the step id to which the upload belongs.
		String stepId = request.getParameter("BZBH");
		String attachmentDefId = request.getParameter("attachmentDefId");
		String attachmentId = request.getParameter("attachmentId");
		// 创建文件上传对象
		DiskFileItemFactory fac = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(fac);
		// UTF-8 header encoding is set so that non-ASCII file names in the multipart headers are
		// read correctly.
		upload.setHeaderEncoding("utf-8");
		try {
			// 解析请求
			List<FileItem> fileList = upload.parseRequest(request);
			// 清除并不是附件的信息
			Iterator<FileItem> item = fileList.iterator();
			while (item.hasNext()) {
				FileItem it = item.next();
				if (it.isFormField()) {
					item.remove();
				}
			}
			// 开始上传文件
			String freeflowId = FreeflowFactory.getManager().queryFreeflowId(null, stepId);
			IFreeflow freeflow = FreeflowFactory.getManager().loadFreeflow(null, freeflowId, false);
			IFreeflowStep current = freeflow.loadStep(null, stepId);
			if (current == null) {
				current = freeflow.getFirstStep();
			}
			// 获得WebRoot目录的完整路径
			String webRoot = request.getSession().getServletContext().getRealPath("");
			List<WorkflowAttachment> attachments = FreeflowFactory.getManager().saveAttachments(fileList.toArray(new FileItem[fileList.size()]), attachmentId, freeflow, current, webRoot);
			WorkflowAttachmentHandler handler = new WorkflowAttachmentHandler();
			// Without an attachmentId, the saved attachments are new: each gets the attachment
			// definition id and is inserted. With one, the existing records are updated instead.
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
			// The reply is the stored record of the first saved attachment, looked up by its bh.
			WorkflowAttachment attachment = attachments.get(0);
			response.getWriter().print(
					JSONObject.fromObject(handler.selectWorkflowAttachments(attachment.getBh())));
		} catch (Exception e) {
			// Errors are logged and rethrown as PlatformException, so unlike transition no JSON
			// failure body is written here.
			LoggerUtil.error(this.getClass(), e.getMessage());
			throw new PlatformException("上传附件失败！" + e.getMessage(), e);
		}
	}

	/**
	 * 计算步骤过期时间。
	 * 
	 * @param request
	 *            包含流转定义号和下一步责任人的请求。
	 * @param response
	 * @throws IOException
	 */
	public void calulateStepTimeLimit(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			// 流转定义号
			String freeflowDefId = request.getParameter("freeflowDefId");
			// 下一步责任人
			String nextProcessors = request.getParameter("nextProcessors");
			// The result starts at the current time, and each expanded user's deadline replaces it
			// only if later. For example, deadlines on Monday and Wednesday give Wednesday. With
			// no processors, the current time is returned.
			Date d = new Date();
			if (!StringUtils.isEmpty(nextProcessors)) {
				String[] nextProcessorsArr = nextProcessors.split(",");
				List<String> list = this.parseProcessors(Arrays.asList(nextProcessorsArr));
				IFreeflowManager manager = FreeflowFactory.getManager();
				for (String next : list) {
					// Each deadline is computed from the flow definition, the current user and one
					// next user.
					Date date = manager.calulateStepTimeLimit(freeflowDefId, ActionHelper.getShareId(), next);
					if (date.after(d)) {
						d = date;
					}
				}
			}
			// The date is formatted by a String.format pattern into year-month-day
			// hour:minute:second, e.g. 2000-01-02 03:04:05.
			response.getWriter().write(
					"{\"result\":\"true\",\"date\":\"" + DateUtils.stringFormat(d, "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS") + "\"}");
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
			response.getWriter().write("{\"result\":\"false\",\"message\":" + JSONUtils.quote(" " + e.getMessage() + " ") + "}");
		}
	}

	/**
	 * 查询流程实例已经处理过的步骤。
	 * 
	 * @param request
	 *            包含流程实例号的请求。
	 * @param response
	 * @throws IOException
	 */
	public void queryFinishedSteps(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String freeflowId = request.getParameter("freeflowId");
		// Loads with a null connection, and JSONArray serializes the steps' bean properties.
		List<IFreeflowStep> steps = FreeflowFactory.getManager().loadFreeflowSteps(null, freeflowId);
		String str = JSONArray.fromObject(steps).toString();
		response.getWriter().write(str);
	}

	/**
	 * 查询某个流程实例的所有动作是否都已经完成。
	 * 
	 * @param request
	 *            包含流程实例号和流程定义号的请求。
	 * @param response
	 * @throws IOException
	 */
	public void isActionsFinished(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String freeflowId = request.getParameter("freeflowId");
		String freeflowDefId = request.getParameter("freeflowDefId");
		Map<String, Boolean> map = FreeflowFactory.getManager().queryFinishedActionsMap(null, freeflowDefId, freeflowId);
		// An empty action map is answered with result false rather than an empty object. Otherwise
		// each action key maps to its finished flag.
		if (CollectionUtils.isNotEmpty(map)) {
			response.getWriter().write(JSONObject.fromObject(map).toString());
		} else {
			response.getWriter().write("{\"result\":\"false\"}");
		}
	}

	/**
	 * 设置抄送。
	 * 
	 * @param request
	 *            包含步骤编号和抄送人的请求。
	 * @param response
	 * @throws IOException
	 */
	public void copyReader(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String stepId = request.getParameter("stepId");
		if (StringUtils.isEmpty(stepId)) {
			throw new PlatformException("没有获取到需要抄送的步骤编号!");
		}
		String nextProcessors = request.getParameter("nextProcessors");
		if (StringUtils.isEmpty(nextProcessors)) {
			throw new PlatformException("没有获取到下一步处理人!");
		}
		// 解析出处理人编号列表
		List<String> nextProcessorsList = Arrays.asList(nextProcessors.split(","));
		List<String> nextUsers = this.parseProcessors(nextProcessorsList);
		// 开始抄送
		Connection connection = null;
		try {
			connection = new JdbcDAO().getConnection();
			connection.setAutoCommit(false);
			IFreeflowManager manager = FreeflowFactory.getManager();
			// Copying to readers uses the same expanded user list and single-transaction pattern
			// as transition.
			manager.copyReader(connection, stepId, nextUsers);
			connection.commit();
			response.getWriter().write("{\"result\":\"true\"}");
		} catch (Exception e) {
			JdbcDAO.rollback(connection);
			LoggerUtil.error(this.getClass(), e.getMessage());
			response.getWriter().write("{\"result\":\"false\",\"message\":" + JSONUtils.quote(" " + e.getMessage() + " ") + "}");
		} finally {
			CloseUtils.close(connection);
		}
	}

	/**
	 * 流程是否已签收。
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void isSign(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String freeflowId = request.getParameter("freeflowId");
		String stepId = request.getParameter("stepId");
		JdbcDAO dao = new JdbcDAO();
		// A step counts as signed when any sign record exists for this instance and step pair.
		QueryHelper query = new QueryHelper("SELECT BH FROM T_WORKFLOW_ZYLC_QSJL WHERE LCSLBH = ? AND BZBH = ?");
		query.addParameter(java.sql.Types.VARCHAR, freeflowId);
		query.addParameter(java.sql.Types.VARCHAR, stepId);
		DynaBean bean = dao.getSingleRow(null, query);
		if (bean != null) {
			response.getWriter().write("{\"result\":\"true\"}");
		} else {
			response.getWriter().write("{\"result\":\"false\"}");
		}
	}

	/**
	 * 流程步骤签收。
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void stepSign(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String stepId = request.getParameter("stepId");
		String freeflowId = request.getParameter("freeflowId");
		String freeflowDefId = request.getParameter("freeflowDefId");
		String jsonMessage = "";
		// Both the step id and the instance id are required. The definition id is passed through
		// even when empty.
		if (StringUtils.isNotEmpty(stepId) && StringUtils.isNotEmpty(freeflowId)) {
			try {
				FreeflowFactory.getManager().saveSignRecord(null, freeflowDefId, freeflowId, stepId);
				// Replies here use single quotes, as in {'result':true}, with the error message
				// quoted by JSONUtils.
				jsonMessage = "{'result':true}";
			} catch (Exception e) {
				jsonMessage = "{'result':false,'error':" + JSONUtils.quote(e.getMessage()) + "}";
			}
		} else {
			jsonMessage = "{'result':false,'error':'步骤编号和流程实例编号为空！'}";
		}
		response.getWriter().write(jsonMessage);
	}

	/**
	 * 删除流程实例.
	 * 
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void deleteFreeflowLcsl(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String bhs = request.getParameter("BHS");//流程实例编号
		String isDelBusiness = request.getParameter("isDelBusiness");//是否删除业务表数据
		JdbcDAO dao = new JdbcDAO();
		String jsonMessage = "";
		if (StringUtils.isNotEmpty(bhs)) {
			Connection conn = null;
			try {
				conn = dao.getConnection();
				conn.setAutoCommit(false);
				// Several instance ids may be given, and all are deleted in one transaction.
				String[] lcslbhs = bhs.split(",");
				for (String bh : lcslbhs) {
					// Boolean.valueOf is true only for "true", ignoring case. Any other value
					// keeps the business data and deletes only the instance.
					if (Boolean.valueOf(isDelBusiness)) {
						// A live instance deletes its own business data. Otherwise the backup
						// table supplies the flow type id, whose definition gives the business
						// table, and rows whose BWBH equals the instance id are deleted.
						IFreeflow freeflow = FreeflowFactory.getManager().loadFreeflow(conn, bh, false);
						if (freeflow != null) {
							freeflow.deleteBusiness(conn);
						} else {
							//查找出备份表中的流转类型定义编号
							QueryHelper qHelper = new QueryHelper(
									"SELECT * FROM T_WORKFLOW_GZLCSL_BF WHERE BH=? ");
							qHelper.addParameter(java.sql.Types.VARCHAR, bh);
							DynaBean bean = dao.getSingleRow(conn, qHelper);
							if (bean != null) {
								String freeflowDefId = BeanUtils.getString(bean, "LCLXBH");
								FreeflowDefinition freeflowDef = FreeflowFactory.getCache().getFreeflowDef(
										freeflowDefId);
								String tableName = freeflowDef.getTableName();
								qHelper = new QueryHelper("DELETE FROM " + tableName + " WHERE BWBH=? ");
								qHelper.addParameter(java.sql.Types.VARCHAR, bh);
								dao.executeSQL(conn, qHelper);
							}
						}
					}
					// The instance record is deleted whether or not its business data was removed.
					new FreeflowDAO().deleteFreeflow(conn, bh);
				}
				conn.commit();
				jsonMessage = "{'result':true}";
			} catch (Exception e) {
				// Rollback and close are called directly on the Connection, so an exception from
				// either leaves the method through its throws clause.
				if (null != conn) {
					conn.rollback();
				}
				jsonMessage = "{'result':false,'error':" + JSONUtils.quote(e.getMessage()) + "}";
			} finally {
				if (null != conn) {
					conn.close();
				}
			}

		} else {
			jsonMessage = "{'result':false,'error':'流程实例编号为空'}";
		}
		response.getWriter().write(jsonMessage);
	}

}
