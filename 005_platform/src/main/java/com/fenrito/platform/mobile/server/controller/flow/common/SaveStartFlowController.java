/*
 * Saves a mobile form row and, for a new row, starts a free or fixed workflow for it, all on one
 * JDBC connection with auto-commit off. process checks the table and key names against identifier
 * patterns, then looks up the row by its key. An existing row is updated, and the business info of
 * any flow already linked through its BWBH column is refreshed. A new row is inserted, a flow is
 * started, and the flow id is written back into BWBH. insert, update and updateFreeflowBWBH share
 * that connection, so commit or rollback covers the row and the flow together. The reply carries
 * the key as XH and, when a flow starts, its id as BWBH and its current step as BZBH.
 */
package com.fenrito.platform.mobile.server.controller.flow.common;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.freeflow.engine.IFreeflow;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.mobile.util.flow.WorkflowUtils;
import com.fenrito.platform.mobile.util.json.JsonBaseConfig;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.WorkflowBusiness;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(value = "流程/公共：保存表单并发起流程", tags = {"流程/公共：保存表单并发起流程"})
@Controller("SAVE_START_FLOW")
public class SaveStartFlowController extends BaseController implements IServerController {
	// Accepts a plain identifier with an optional schema prefix: the first character is a letter
	// or underscore, then letters, digits, _, $ or #. "HR.T_LEAVE" matches, while "T LEAVE" or
	// "T;X" do not.
	private static final String TABLE_NAME = "[A-Za-z_][A-Za-z0-9_$#]*(\\.[A-Za-z_][A-Za-z0-9_$#]*)?";
	// Same rule without the dotted part; used for the key name and for business column names.
	private static final String COLUMN_NAME = "[A-Za-z_][A-Za-z0-9_$#]*";
	/**
	 * 保存表单并发起流程
	 */
	@Override
	@ApiOperation(value = "保存表单并发起流程", httpMethod = "POST", produces = "application/json")
	@RequestMapping(value = "/mobile/flow/common/saveStartFlow")
	@ResponseBody
	public Object process(@RequestBody @ApiParam(required = true, value = "请求参数：{'table':'表名','primaryKey':'表主键名','bean':'表单信息BEAN','flowType':'流程类型','timeLimit':'','businessInfo':'流程业务信息','sfzylc':'是否自由流程'}") Map<String, Object> params, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String table = MapUtils.getString(params, "table");
		String primaryKey = MapUtils.getString(params, "primaryKey");
		String beanStr = MapUtils.getString(params, "bean");
		String flowType = MapUtils.getString(params, "flowType");
		String timeLimit = MapUtils.getString(params, "timeLimit");
		String businessInfo = MapUtils.getString(params, "businessInfo");
		String sfzylc = MapUtils.getString(params, "sfzylc");
		JSONObject result = new JSONObject();
		JdbcDAO dao = new JdbcDAO();
		// The bean is parsed before the try block, so a JSON parse failure is thrown out of
		// process instead of becoming a status_code -1 reply.
		JSONObject jsonObject = JSONObject.fromObject(beanStr, JsonBaseConfig.getConfig());
		@SuppressWarnings("rawtypes")
		Map beanMap = jsonObject;
		Connection conn = null;
		String message = null;
		try {
			// 表名、主键名会拼入SQL（自由流回写流程编号），只接受普通标识符
			if (table == null || !table.matches(TABLE_NAME)) {
				throw new IllegalArgumentException("table");
			}
			if (primaryKey == null || !primaryKey.matches(COLUMN_NAME)) {
				throw new IllegalArgumentException("primaryKey");
			}
			conn = dao.getConnection();
			// With auto-commit off, the row write and the flow start either all commit at the end
			// or all roll back in the catch block.
			conn.setAutoCommit(false);
			// 如果主键内容不为空，即更新状态，如果为空，进行插入操作
			DynaBean bean = getBean(table, primaryKey, beanMap.get(primaryKey) == null ? null : beanMap.get(primaryKey).toString());
			// A row counts as existing only when the key value is non-empty and the select returns
			// a bean. A given key with no matching row falls through to insert and keeps that key.
			if (bean != null) {
				update(conn, table, beanMap);
				// BWBH on the stored row links it to a flow; if it is empty, only the form is
				// saved. sfzylc "1" chooses the free-flow manager, and any other value chooses the
				// fixed workflow manager.
				String workflowId = BeanUtils.getString(bean, "BWBH");
				if (StringUtils.isNotEmpty(workflowId)) {
					if ("1".equals(sfzylc)) {// 自由流
						IFreeflow freeflow = FreeflowFactory.getManager().loadFreeflow(conn, workflowId, true);
						FreeflowFactory.getManager().updateBusinessInfo(conn, freeflow);
					} else {
						IWorkflow workflow = WorkflowFactory.loadWorkflow(workflowId);
						WorkflowFactory.getWorkflowManager().updateBusinessInfo(conn, workflow);
					}
				}
			} else {
				// 插入数据
				String xh = insert(conn, table, primaryKey, beanMap);
				// XH goes into the reply before any flow starts; a flow is started only when the
				// returned key is non-empty.
				result.put("XH", xh);
				if (StringUtils.isNotEmpty(xh)) {
					String userId = ActionHelper.getShareId();
					IBusiness business = getBusiness(xh, businessInfo);
					if ("1".equals(sfzylc)) { // 自由流
						IFreeflow freeflow = FreeflowFactory.createFreeflow(flowType);
						if (!StringUtils.isEmpty(timeLimit)) {
							// timeLimit must parse as an int; a value such as "abc" throws, rolls
							// back the insert and yields status_code -1. The due date counts that
							// many units of the free-flow definition's time type from now.
							Date d = DateUtils.calcuteTaskDue(new Date(), Integer.parseInt(timeLimit), freeflow.getFreeflowDef().getTimeType().name());
							freeflow.setTimeLimit(d);
						}
						// These setters run after getBusiness, so they override any tableName,
						// workflowColumn or businessColumn supplied in businessInfo.
						business.setTableName(table);
						business.setWorkflowColumn("BWBH");
						business.setBusinessColumn(primaryKey);
						freeflow.setBusiness(business);
						freeflow.init(business);
						freeflow.start(conn, userId);
						// After start, the new free-flow id is written into the row's BWBH column
						// in the same transaction, which is the value the update path later reads
						// to find the flow.
						updateFreeflowBWBH(conn, freeflow, table, primaryKey);
						String flowId = freeflow.getFreeflowId();
						result.put("BWBH", flowId);
						result.put("BZBH", WorkflowUtils.getCurrentStep(conn, flowId));
					} else {
						// 创建流程
						IWorkflow workflow = WorkflowFactory.createNewWorkflow(flowType);
						if (!StringUtils.isEmpty(timeLimit)) {
							// For fixed flows, the raw integer is set on the workflow definition
							// object instead of a computed due date.
							workflow.getWorkflowDefinition().setTimeLimit(Integer.parseInt(timeLimit));
						}
						workflow.init(business);
						// The same user id is passed twice to startAndSend. writeBussinessId then
						// runs on the same connection before the workflow id is read back.
						workflow.startAndSend(conn, userId, userId);
						workflow.writeBussinessId(conn);
						String flowId = workflow.getWorkflowInfo().getWorkflowId();
						result.put("BWBH", flowId);
						result.put("BZBH", WorkflowUtils.getCurrentStep(conn, flowId));
					}
				}
			}
			// Commit is reached only when every step above succeeded.
			conn.commit();
		} catch (Exception e) {
			// A rollback failure is only logged, so the original error message is still the one
			// returned.
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (Exception ex) {
				SysLog.error(this.getClass(), ex.getMessage());
			}
			// String.valueOf turns a null message into the text "null", keeping message non-null
			// so the failure branch below is taken.
			message = String.valueOf(e.getMessage());
			SysLog.error(this.getClass(), message);
		} finally {
			// The connection is closed whether the commit or the rollback ran.
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception ex) {
				SysLog.error(this.getClass(), ex.getMessage());
			}
		}
		Map<String, Object> resultMap = new HashMap<>();
		if (message != null) {
			resultMap.put("status_code", "-1");
			resultMap.put("error_msg", message);
			return resultMap;
		}
		resultMap.put("status_code", "0");
		resultMap.put("data_json", result);
		return resultMap;
	}
	/**
	 * @return mimeType
	 */
	@Override
	public String getMimeType() {
		return "text/json";
	}

	@Override
	public int getVersion() {
		return 1;
	}

	private IBusiness getBusiness(String businessId, String businessInfo) {
		try {
			// Decodes %22 to a double quote and &#39; to a single quote before parsing. Each field
			// declared directly on WorkflowBusiness whose name is a key with a non-empty value is
			// set from the string; inherited fields are not visited. A non-String field, a bad
			// identifier or a null businessInfo all surface as the RuntimeException below.
			businessInfo = businessInfo.replaceAll("%22", "\"").replaceAll("&#39;", "'");
			JSONObject obj = JSONObject.fromObject(businessInfo);
			WorkflowBusiness business = new WorkflowBusiness();
			business.setBusinessId(businessId);
			@SuppressWarnings("rawtypes")
			Class cls = business.getClass();
			Field[] fields = cls.getDeclaredFields();
			for (Field field : fields) {
				String name = field.getName();
				if (obj.containsKey(name) && !StringUtils.isEmpty(obj.getString(name))) {
					// 业务表名、列名会拼入回写流程编号的SQL
					if (("tableName".equals(name) && !obj.getString(name).matches(TABLE_NAME))
							|| (name.endsWith("Column") && !obj.getString(name).matches(COLUMN_NAME))) {
						throw new IllegalArgumentException(name);
					}
					field.setAccessible(true);
					field.set(business, obj.getString(name));
				}
			}
			return business;
		} catch (Exception e) {
			throw new RuntimeException("获取IBusiness对象出错!" + e.getMessage());
		}
	}
	private DynaBean getBean(String table, String primaryKey, String value) {
		// A missing key name or key value means no lookup, which process treats as a new row. The
		// select is given a null connection rather than the transaction's connection.
		if (StringUtils.isEmpty(primaryKey) || StringUtils.isEmpty(value)) {
			return null;
		}
		FormBeanDAO dao = new FormBeanDAO();
		@SuppressWarnings("rawtypes")
		Map map = new HashMap();
		map.put(primaryKey, value);
		return dao.select(null, table, map);
	}

	@SuppressWarnings("rawtypes")
	private int update(Connection conn, String table, Map map) {
		FormBeanDAO dao = new FormBeanDAO();
		return dao.update(conn, table, map);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private String insert(Connection conn, String table, String primaryKey, Map map) {
		FormBeanDAO dao = new FormBeanDAO();
		// A missing or empty key value is replaced with Toolkit.getID() in the caller's map, so
		// beanMap and the returned key agree. For example, {"XH":""} gets XH set to the generated
		// id before the insert.
		if (map.get(primaryKey) == null || StringUtils.isEmpty(map.get(primaryKey).toString())) {
			map.put(primaryKey, Toolkit.getID());
		}
		dao.insert(conn, table, map);
		return map.get(primaryKey).toString();
	}
	
	private int updateFreeflowBWBH(Connection connection, IFreeflow freeflow, String tablename, String primaryKey) {
		@SuppressWarnings({"rawtypes","unchecked" })
		Map<String,Object> bean = new HashMap();
		// Builds a two-entry map, the key plus BWBH, so update receives only the business id from
		// the free flow and its flow id.
		bean.put(primaryKey, freeflow.getBusinessId());
		bean.put("BWBH", freeflow.getFreeflowId());
		return update(connection, tablename, bean);
	}
}
