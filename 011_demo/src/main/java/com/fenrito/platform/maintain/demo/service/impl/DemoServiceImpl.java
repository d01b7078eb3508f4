/*
 * Serves demo users through DemoDAO: paged and full queries, single and batch inserts, updates,
 * deletes, and an export feed for spreadsheet download. saveAndStart updates a user and then
 * starts a workflow, made from the LCBH code, as the current user. The department leaders returned
 * by getLeader become its MULTI_MASTER handlers. getStepInfo reads a step's status code back from
 * the workflow engine. Most methods log failures and rethrow them wrapped in DemoException or
 * UserException, with the input in the message.
 */
package com.fenrito.platform.maintain.demo.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.component.excel.service.IExcelService;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.maintain.demo.dao.DemoDAO;
import com.fenrito.platform.maintain.demo.exception.DemoException;
import com.fenrito.platform.maintain.demo.service.IDemoService;
import com.fenrito.platform.rms.user.exception.UserException;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowProcesser;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.tools.ConnectionHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 
 * @title:质量问题整改开发
 * 
 */
@Service("DemoServiceImpl")
public class DemoServiceImpl extends BaseService implements IDemoService,
		IExcelService {

	@Autowired
	private DemoDAO demoDao;

	/** 查询所有用户信息的方法 */
	@Override
	public PageInfo<Map<String, Object>> getAllUSer(int pageNum, int pageSize,
			Map<String, Object> condition) throws DemoException {
		try {
			// Paging starts just before the query it pages, and fillLike changes the caller's
			// condition map in place on its SEARCH key.
			DataHelper.startPage(pageNum, pageSize);
			SQLUtils.fillLike(condition, "SEARCH");
			return new PlatformPageInfo(demoDao.getAllUser(condition),
					"yyyy-MM-dd HH:mm:ss");
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "用户查询异常：" + condition, ex);
			throw new DemoException("用户查询异常：" + condition, ex);
		}
	}

	/** 新增用户信息 */
	@Override
	public int addUser(Map<String, Object> model) throws DemoException {
		int count = 0;
		try {
			count = demoDao.addUser(model);
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "新增用户异常：" + model, ex);
			throw new DemoException("新增用户异常：" + model, ex);
		}
		return count;
	}

	/** 修改用户信息 */
	@Override
	public int updateUser(Map<String, Object> model) throws DemoException {
		int count = 0;
		try {
			// Puts the current time into ZHDLSJ on the caller's own map, so the caller sees the
			// added key afterwards.
			model.put("ZHDLSJ", new Date());
			count = demoDao.updateUser(model);
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "更新用户异常：" + model, ex);
			throw new DemoException("更新用户异常：" + model, ex);
		}
		return count;
	}

	/** 刪除用户信息 */
	@Override
	public int deleteUserById(Map<String, Object> param) {
		try {
			return demoDao.deleteUserById(param);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "删除用户信息异常：" + param, e);
			// DemoException is thrown without a throws clause, so it must be unchecked and callers
			// are not forced to catch it.
			throw new DemoException("删除用户信息异常：" + param, e);
		}
	}

	/** 根据ID查询用户 */
	@Override
	public Map<String, Object> findUserById(Map<String, Object> param) {
		// Passes the map to the DAO without wrapping errors; the spreadsheet import calls this
		// with only XTZH to test whether an account is taken.
		return demoDao.findUserById(param);
	}

	@Override
	public String saveAndStart(Map<String, Object> params) throws DemoException {
		try {

			// A missing LCBH becomes an empty flow code, which is passed to createNewWorkflow as
			// it is.
			String flowType = params.get("LCBH") == null ? "" : params.get(
					"LCBH").toString();

			List<WorkflowProcesser> processers = new ArrayList<WorkflowProcesser>();
			// 获取部门领导作为流程办理人
			List<Map<String, Object>> leaders = demoDao.getLeader(params);

			// At least one leader is required, and each becomes a MULTI_MASTER handler by YHID.
			// With none, the method fails before anything is written.
			if (CollectionUtils.isNotEmpty(leaders)) {
				for (Map<String, Object> leader : leaders) {
					// 多办理者
					WorkflowProcesser processer = new WorkflowProcesser(
							MapUtils.getString(leader, "YHID"),
							ProcessType.MULTI_MASTER);
					processers.add(processer);
				}
			} else {
				throw new DemoException("该部门无领导，流程无法流转！" + params);
			}

			// The user row is updated from the same params before the workflow exists. A negative
			// count aborts with WorkflowException, which the last catch rethrows unwrapped.
			int updateResult = demoDao.updateUser(params);

			if (updateResult < 0) {
				throw new WorkflowException("新增质量管理开发任务出错");
			}
			// 绑定工作流流程，根据流程编号
			IWorkflow workflow = WorkflowFactory
					.createNewWorkflow(flowType);
			// 根据请求参数构建业务
			IBusiness business = workflow.buildBusiness(params);
			// init runs before getWorkflowInfo is read. The new workflow id is then written back
			// into params as BWBH and also returned.
			workflow.init(business);
			params.put("BWBH", workflow.getWorkflowInfo().getWorkflowId());
			// 获取当前登录用户账号，作为流程启动者
			String starter = getCurrUser().getYhid();
			// 流程启动
			Connection connection = ConnectionHelper.getConnection();
			workflow.startAndSend(connection, starter, processers);

			return workflow.getWorkflowInfo().getWorkflowId();
		} catch (DemoException e) {
			// The no-leader DemoException lands here too and is wrapped again, so callers see it
			// as the cause of a new DemoException.
			LoggerUtil.error(this.getClass(), "任务保存失败！" + params, e);
			throw new DemoException("任务保存失败" + params, e);
		} catch (SQLException e) {
			LoggerUtil.error(this.getClass(), "任务保存失败！" + params, e);
			throw new DemoException("任务保存失败" + params, e);
		} catch (WorkflowException e) {
			LoggerUtil.error(this.getClass(), "任务保存失败！" + params, e);
			throw e;
		}
	}

	@Override
	public Map<String, Object> getStepInfo(String bzbh) throws DemoException {
		Map<String, Object> stepInfo = new HashMap<String, Object>();
		try {
			Connection connection = ConnectionHelper.getConnection();
			WorkflowStepInfo workflowStepInfo = WorkflowFactory
					.getWorkflowStepInfo(connection, bzbh);
			// Only the step definition's status code is copied into the result, under the key
			// statusCode.
			stepInfo.put("statusCode", workflowStepInfo.getStepDef()
					.getStatusCode());
			return stepInfo;
		} catch (SQLException e) {
			LoggerUtil.error(this.getClass(), "流程当前步骤信息获取异常" + bzbh, e);
			throw new DemoException("流程当前步骤信息获取异常" + bzbh, e);
		}
	}

	@Override
	public int addUserList(List<Map<String, Object>> models)
			throws UserException {
		try {
			// Inserts rows one by one and stops at the first failure. The returned count is the
			// list size, not the sum of DAO results.
			for (Map<String, Object> model : models) {
				demoDao.addUser(model);
			}
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "批量添加用户异常：" + models, ex);
			throw new UserException("批量添加用户异常：" + models, ex);
		}
		return models.size();
	}

	@Override
	public List<Map<String, Object>> getExcelData(Map<String, Object> params)
			throws DemoException {
		try {
			SQLUtils.fillLike(params, "SEARCH");
			List<Map<String, Object>> userList = demoDao.getAllUser(params);
			for (Map<String, Object> userMap : userList) {
				// 部门角色
				String leaders = (String) userMap.get("SFLD");
				String gender = MapUtils.getString(userMap, "XB");
				// An SFYX of "0" reads as 无效 and any other value as 有效; rows without SFYX get no
				// SFYXMC.
				if (userMap.containsKey("SFYX")) {
					String sfyx = userMap.get("SFYX").toString();
					if ("0".equals(sfyx)) {
						userMap.put("SFYXMC", "无效");
					} else {
						userMap.put("SFYXMC", "有效");
					}
				}
				
				// Any XB other than "0", including a missing one, is labelled 男.
				if ("0".equals(gender)) {
					userMap.put("XBMC", "女");
				} else {
					userMap.put("XBMC", "男");
				}
				
				if (StringUtils.hasText(leaders)) {
					// Roles are split on "#" and matched exactly; unknown codes are dropped,
					// e.g. "DEPT_LEADER#WORKER" becomes "部门主要领导,部门工作人员".
					String[] leaderArray = leaders.split("#");
					StringBuffer sb = new StringBuffer();
					for (String leader : leaderArray) {
						if ("ORG_LEADER".equals(leader)) {
							sb.append("组织主要领导" + ",");
						} else if ("ORG_LEADERS".equals(leader)) {
							sb.append("组织一般领导" + ",");
						} else if ("ORG_DEPT_LEADER".equals(leader)) {
							sb.append("部门分管领导" + ",");
						} else if ("DEPT_LEADER".equals(leader)) {
							sb.append("部门主要领导" + ",");
						} else if ("DEPT_LEADERS".equals(leader)) {
							sb.append("部门一般领导" + ",");
						} else if ("WORKER".equals(leader)) {
							sb.append("部门工作人员" + ",");
						} else if ("DEPT_SPEAKER".equals(leader)) {
							sb.append("部门对外接口人" + ",");
						}
					}
					// 去掉末尾的逗号
					if (sb.length() > 0) {
						// Removes the comma after the last label. If no part matched, SFLD becomes
						// an empty string.
						sb.deleteCharAt(sb.length() - 1);
					}
					userMap.put("SFLD", sb.toString());
				} 
			}
			return userList;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "获取用户导出数据异常", e);
			throw new DemoException("获取用户导出数据异常", e);
		}
	}
}
