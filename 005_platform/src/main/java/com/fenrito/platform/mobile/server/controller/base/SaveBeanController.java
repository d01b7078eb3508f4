/*
 * Saves a form record sent as a JSON string: it checks whether a row with the given primary key
 * exists, then updates or inserts, generating a key when none is supplied. After the save it can
 * record a workflow action and refresh the business information of a linked freeflow or workflow
 * instance. All steps share one try, so an error in a later workflow step still returns
 * status_code "-1" even though the save call before it has already run.
 */
package com.fenrito.platform.mobile.server.controller.base;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.freeflow.engine.IFreeflow;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.mobile.util.json.JsonBaseConfig;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.beanutils.DynaBean;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(value = "基础：保存记录", tags = { "基础：保存记录" })
@Controller("SAVE_BEAN")
public class SaveBeanController extends BaseController implements IServerController {
	@SuppressWarnings("unchecked")
	@ApiOperation(value = "保存记录", httpMethod = "POST", produces = "application/json")
	@RequestMapping(value = "/mobile/base/savebean")
	@ResponseBody
	@Override
	public Object process(
			@ApiParam(required = true, value = "请求参数：{'table':'表名','primaryKey':'主键名','bean':'表单信息【json字符串】'}") @RequestBody Map<String, Object> params,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			String table = MapUtils.getString(params, "table");
			String primaryKey = MapUtils.getString(params, "primaryKey");
			String beanStr = MapUtils.getString(params, "bean");
			JsonConfig jsonConfig = JsonBaseConfig.getConfig();
			// The same parsed map, including control keys such as actionId, BZBH, isUpdateFlow and
			// BWBH, is what gets passed to update or insert.
			JSONObject jsonObject = JSONObject.fromObject(beanStr, jsonConfig);
			Map<String, Object> beanMap = jsonObject;
			// A missing key value is passed as null to exist; a numeric value such as 105 is
			// compared as "105".
			if (exist(table, primaryKey, beanMap.get(primaryKey) == null ? null : beanMap.get(primaryKey).toString())) {
				update(table, beanMap);
			} else {
				insert(table, primaryKey, beanMap);
			}

			String actionId = (String) beanMap.get("actionId");
			String bzbh = (String) beanMap.get("BZBH");

			// The action is recorded only when both actionId and BZBH are non-empty.
			if (StringUtils.isNotEmpty(actionId) && StringUtils.isNotEmpty(bzbh)) {
				WorkflowFactory.getWorkflowManager().saveActionInfo(null, actionId, bzbh, ActionHelper.getShareId());
			}

			// A missing isUpdateFlow counts as false; when present it must be a JSON boolean to
			// unbox.
			boolean isUpdateFlow = beanMap.get("isUpdateFlow") == null ? false
					: (boolean) beanMap.get("isUpdateFlow");
			if (isUpdateFlow) {
				String workflowId = (String) beanMap.get("BWBH");
				if (StringUtils.isNotEmpty(workflowId)) {
					// BWBH is tried as a freeflow instance first; only otherwise is it loaded
					// through the regular workflow factory.
					if (FreeflowFactory.getManager().isFreeflowInstance(null, workflowId)) {
						IFreeflow freeflow = FreeflowFactory.getManager().loadFreeflow(null, workflowId, true);
						FreeflowFactory.getManager().updateBusinessInfo(null, freeflow);
					} else {
						IWorkflow workflow = WorkflowFactory.loadWorkflow(workflowId);
						WorkflowFactory.getWorkflowManager().updateBusinessInfo(null, workflow);
					}
				}
			}
			resultMap.put("status_code", "0");
			// The success response carries only status_code; the saved record and any generated
			// key are not returned.
			JSONObject jsonObj = JSONObject.fromObject(resultMap, jsonConfig);
			return JsonHelper.jsonString2Map(jsonObj.toString());
		} catch (Exception e) {
			String message = e.getMessage();
			SysLog.error(this.getClass(), message);
			resultMap.put("status_code", "-1");
			resultMap.put("error_msg", message);
			return resultMap;
		}
	}

	@Override
	public String getMimeType() {
		return "text/json";
	}

	@Override
	public int getVersion() {
		return 1;
	}

	// Returns true when a select filtered on the single key column returns a non-null bean, which
	// decides between update and insert.
	private boolean exist(String table, String primaryKey, String xh) {
		FormBeanDAO dao = new FormBeanDAO();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(primaryKey, xh);
		DynaBean bean = dao.select(null, table, map);
		return bean != null;
	}

	// The whole map is handed to the DAO; the returned count is not used by process.
	private int update(String table, Map<String, Object> map) {
		FormBeanDAO dao = new FormBeanDAO();
		return dao.update(null, table, map);
	}

	// The generated ID is written into the caller's map, so beanMap holds the new key after
	// insert; an empty key value is replaced the same way as a missing one.
	private int insert(String table, String primaryKey, Map<String, Object> map) {
		FormBeanDAO dao = new FormBeanDAO();
		if (StringUtils.isEmpty(map.get(primaryKey))) {
			map.put(primaryKey, Toolkit.getID());
		}
		return dao.insert(null, table, map);
	}

}
