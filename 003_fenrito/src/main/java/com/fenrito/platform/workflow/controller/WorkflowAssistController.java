/*
 * Serves workflow helper endpoints: listing, adding, updating and deleting shortcut entries
 * through IWorkflowAssistService, and formatting a user's display name from the JDBCUsersCache
 * singleton. The shortcut handlers copy request fields into upper-case keys and stamp the creator
 * or modifier id and time from the current user. They report success only when the service returns
 * exactly 1.
 */
package com.fenrito.platform.workflow.controller;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;
import com.fenrito.platform.workflow.service.IWorkflowAssistService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>文件名称：WorkflowAssistController.java</p>
 */
@Controller
@RequestMapping("/platform/workflowassistcontroller")
public class WorkflowAssistController  extends BaseController {
	
	@Autowired
	private IWorkflowAssistService workflowAssistService;
	@RequestMapping(value = "/loadshortcuts")
	@ResponseBody
	public List<Map<String, Object>> loadShortCuts(@RequestBody Map<String, Object> params) {
		Map<String, Object> kjj = new HashMap<String, Object>();
		// 参数初始化
		String dmjbh = (params.get("dmjbh")==null?"":params.get("dmjbh").toString());
		kjj.put("DMJBH", dmjbh);
		// The organisation filter for listing comes from the request's orgId, whereas add, update
		// and delete take ORGID from getCurrUser().
		String orgId = (params.get("orgId")==null?"":params.get("orgId").toString());
		kjj.put("ORGID", orgId);
		List<Map<String, Object>> codes = workflowAssistService.loadShortCuts(kjj);
		// A null list from the service is replaced with an empty list, so the client always
		// receives a JSON array.
		if(codes!=null) return codes;
		return new ArrayList<Map<String, Object>>();
	}
	@RequestMapping(value = "/operateshortcuts")
	@ResponseBody
	public Map<String, Object> ajaxOperateShortCuts(@RequestBody Map<String, Object> params) {
		Map<String, Object> result = new HashMap<String, Object>();
		String message = "";
		boolean resultType = false;
		int res = 0;
		Map<String, Object> kjj = new HashMap<String, Object>();
		
		// Dispatches on method. Any value other than add, update or delete, including a missing
		// one, falls through to an empty result map.
		String method = (params.get("method")==null?"":params.get("method").toString());
		if ("add".equals(method)) {
			// The UUID is generated outside the try block, so codeId is returned even when the
			// insert fails.
			String dm = Toolkit.getUUID();
			try {
				// 初始化参数
				kjj.put("DMJBH", (params.get("DMJBH")==null?"":params.get("DMJBH").toString()));
				kjj.put("DM", dm);
				kjj.put("DMNR", (params.get("DMNR")==null?"":params.get("DMNR").toString()));
				kjj.put("CJR", getCurrUser().getYhid());
				kjj.put("CJSJ", new Date());
				kjj.put("ORGID", getCurrUser().getOrgid());
				int pxh = 0;
				String pxm = (params.get("PXM")==null?"":params.get("PXM").toString());
				// A blank PXM gives order 0 and "5" gives 5. A non-numeric value such as "abc"
				// throws NumberFormatException, which the catch turns into result false with that
				// exception's message.
				if (!"".equals(StringUtils.trim(pxm))) {
					pxh = Integer.parseInt(pxm);
				}
				kjj.put("PXM", pxh);
				kjj.put("BZ", (params.get("BZ")==null?"":params.get("BZ").toString()));
				kjj.put("SFYX", 1);
				
				res = workflowAssistService.addShortCuts(kjj);
			}
			catch (Exception e) {
				LoggerUtil.error(this.getClass(), e.getMessage());
				message = e.getMessage();
			}
			// Success requires exactly one affected row; a return of 0 or 2 leaves result false.
			// Any earlier exception message is cleared only on success.
			if (res == 1) {
				resultType = true;
				message = "";
			}
			result.put("result", resultType);
			result.put("message", message);
			result.put("codeId", dm);
		}
		else if ("update".equals(method)) {
			try {
				// 初始化参数
				kjj.put("DMNR", (params.get("DMNR")==null?"":params.get("DMNR").toString()));
				kjj.put("XGR", getCurrUser().getYhid());
				kjj.put("XGSJ", new Date());
				String pxm = (params.get("PXM")==null?"":params.get("PXM").toString());
				int pxh = 0;
				if (!"".equals(StringUtils.trim(pxm))) {
					pxh = Integer.parseInt(pxm);
				}
				kjj.put("PXM", pxh);
				kjj.put("BZ", (params.get("BZ")==null?"":params.get("BZ").toString()));
				// 初始化参数
				kjj.put("DMJBH", (params.get("DMJBH")==null?"":params.get("DMJBH").toString()));
				// Update and delete identify the row by DM from the request, together with DMJBH
				// and the current user's ORGID.
				kjj.put("DM", (params.get("DM")==null?"":params.get("DM").toString()));
				kjj.put("ORGID", getCurrUser().getOrgid());
				res = workflowAssistService.updateShortCuts(kjj);
			}
			catch (Exception e) {
				LoggerUtil.error(this.getClass(), e.getMessage());
				message = e.getMessage();
			}
			if (res == 1) {
				resultType = true;
				message = "";
			}
			result.put("result", resultType);
			result.put("message", message);
		}
		else if ("delete".equals(method)) {
			try {
				// 初始化参数
				kjj.put("DMJBH", (params.get("DMJBH")==null?"":params.get("DMJBH").toString()));
				kjj.put("DM", (params.get("DM")==null?"":params.get("DM").toString()));
				kjj.put("ORGID", getCurrUser().getOrgid());
				// Delete builds the same key fields as update, without content, order or audit
				// fields.
				res = workflowAssistService.deleteShortCuts(kjj);
			}
			catch (Exception e) {
				LoggerUtil.error(this.getClass(), e.getMessage());
				message = e.getMessage();
			}
			if (res == 1) {
				resultType = true;
				message = "";
			}
			result.put("result", resultType);
			result.put("message", message);
		}
		return result;
	}
	@RequestMapping(value = "/getusernamestr")
	@ResponseBody
	public Map<String, Object> getUserNameStr(@RequestBody Map<String, Object> params) {
		String userId = MapUtils.getString(params, "YHID");
		// Looks the id up in the JDBCUsersCache singleton; no database query is made in this
		// method.
		IUser user=JDBCUsersCache.getInstance().getUser(userId);
		if(null!=user){
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("result", true);
			// MC joins the name and id, so name A with YHID 7 gives "A[7]". When the user is not
			// found, the response holds only result false.
			result.put("MC", user.getUserName()+"["+userId+"]");
			return result;
		}else{
			Map<String, Object> failResult = new HashMap<String, Object>();
			failResult.put("result", false);
			return failResult;
		}
		
	}
}
