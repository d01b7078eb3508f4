/*
 * Handles a POST that inserts, updates or deletes one row of T_WORKFLOW_KJJ for the current user
 * under one flow definition, then returns that flow definition's refreshed list. process checks
 * flowDefId, builds the group key dmjbh from flowDefId and the current user's share id, and
 * dispatches on opType to one of three private helpers. Each helper runs one parameterised
 * statement through a new JdbcDAO and then reloads SystemKjjCache, so the reload always happens
 * before process reads the list back through FlowUtils.getflowKjyj. Any exception becomes a map
 * with status_code -1 and the exception message instead of being thrown.
 */
package com.fenrito.platform.mobile.server.controller.flow.common;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.mobile.util.flow.FlowUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.SystemKjjCache;
import com.fenrito.platform.workflow.exception.WorkflowException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 快捷意见管理、快捷意见操作
 */
@Api(value = "流程/公共：快捷意见管理", tags = "流程/公共：快捷意见管理")
@Controller(value="KJYJ_MANAGE")
public class KjyjManageController extends BaseController implements IServerController{

	@Override
	@ApiOperation(value = "快捷意见管理", httpMethod = "POST", produces = "application/json")
	@SuppressWarnings("unchecked")
	@RequestMapping(value = "/mobile/flow/common/kjyjmanage")
	@ResponseBody
	public Object process(@ApiParam(required = true, value = "请求参数："
	+ "{'flowDefId':'流程定义ID','dm':'代码','dmnr':'代码内容','opType':'操作类型 INSERT/UPDATE/DELETE'}") @RequestBody Map<String, Object> params,
	HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Created outside the try so the success branch and the catch branch both fill and return
		// the same map.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try{
			String flowDefId = MapUtils.getString(params, "flowDefId");
			String dm = MapUtils.getString(params, "dm");
			String dmnr = MapUtils.getString(params, "dmnr");
			String opType = MapUtils.getString(params, "opType");
			// Only flowDefId is required here; dm, dmnr and opType are passed on as read, so a
			// missing opType simply matches none of the branches below.
			if(StringUtils.isEmpty(flowDefId)){
				throw new WorkflowException("flowDefId不能为空！");
			}
			// For example, flowDefId "F1" and share id "u9" give "F1_u9", so entries are grouped
			// per flow definition and per user, and update and delete also filter on the current
			// ORGID.
			String dmjbh = flowDefId + "_" + ActionHelper.getShareId();
			/** 按操作类型新增、修改或删除 **/
			if("INSERT".equals(opType)){
				insert(dmjbh, dmnr);
			}else if("UPDATE".equals(opType)){
				update(dmjbh, dm, dmnr);
			}else if("DELETE".equals(opType)){
				delete(dmjbh, dm);
			}
			// Reached for any opType, including null or an unknown value that performed no write,
			// so the caller still gets status 0 and the current list.
			JSONObject result = new JSONObject();
			// Read after the write and the cache reload so the returned list includes the change
			// just made.
			result.put("kjyjArray", FlowUtils.getflowKjyj(flowDefId));
			result.put("message", "操作成功！");
			resultMap.put("status_code", "0");
			resultMap.put("data_json", result);
		}catch (Exception e) {
			// getMessage may return null, in which case error_msg is null and only the status code
			// signals the failure.
			String message = e.getMessage();
			SysLog.error(this.getClass(), message);
			resultMap.put("status_code", "-1");
			resultMap.put("error_msg", message);
		}
		return resultMap;
	}

	/**
	 * Required by IServerController; with getVersion it reports the response type and interface
	 * version 1 for this handler.
	 */
	@Override
	public String getMimeType() {
		return "text/json";
	}

	@Override
	public int getVersion() {
		return 1;
	}
	
	/**
	 * 新增快捷意见
	 * @param dmjbh
	 * @param dmnr
	 */
	private void insert(String dmjbh, String dmnr){
		// A fresh dm is generated for every insert, so any dm sent by the client is ignored for
		// INSERT.
		String dm = IDGenerator.getInstance().generate();
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// The eight placeholders are bound by the addParameter calls below in the same order as
		// the column list, so adding a column means adding its parameter at the matching position.
		sql.append("INSERT INTO T_WORKFLOW_KJJ(DMJBH,DM,DMNR,CJR,CJSJ,ORGID,PXM,SFYX) VALUES(?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Integer.valueOf(Types.VARCHAR), dmjbh);
		query.addParameter(Integer.valueOf(Types.VARCHAR), dm);
		query.addParameter(Integer.valueOf(Types.VARCHAR), dmnr);
		query.addParameter(Integer.valueOf(Types.VARCHAR), ActionHelper.getShareName());
		query.addParameter(Integer.valueOf(Types.DATE), new Date());
		query.addParameter(Integer.valueOf(Types.VARCHAR), ActionHelper.getShareOrgId());
		// Every new row starts with PXM 0, and SFYX is set to 1.
		query.addParameter(Integer.valueOf(Types.INTEGER), Integer.valueOf(0));
		query.addParameter(Integer.valueOf(Types.VARCHAR), Integer.valueOf(1));
		// If executeSQL throws, the cache reload below is skipped and the exception reaches the
		// catch block in process.
		dao.executeSQL(null, query);
		/** 重新加载 **/
		SystemKjjCache.getInstance().loadCode(null);
	}
	
	/**
	 * 修改快捷意见
	 * @param dmjbh
	 * @param dm
	 * @param dmnr
	 */
	private void update(String dmjbh, String dm, String dmnr){
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// The row is matched on dmjbh, dm and the current ORGID together, so only the current
		// user's entry in the current organisation changes; a dm that matches nothing changes no
		// row, and XGR and XGSJ record who changed it and when.
		sql.append("UPDATE T_WORKFLOW_KJJ SET DMNR=?,XGR=?,XGSJ=? WHERE DMJBH = ? AND DM=? AND ORGID=?");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Integer.valueOf(Types.VARCHAR), dmnr);
		query.addParameter(Integer.valueOf(Types.VARCHAR), ActionHelper.getShareName());
		query.addParameter(Integer.valueOf(Types.DATE), new Date());
		query.addParameter(Integer.valueOf(Types.VARCHAR), dmjbh);
		query.addParameter(Integer.valueOf(Types.VARCHAR), dm);
		query.addParameter(Integer.valueOf(Types.VARCHAR), ActionHelper.getShareOrgId());
		dao.executeSQL(null, query);
		/** 重新加载 **/
		SystemKjjCache.getInstance().loadCode(null);
	}
	
	/**
	 * 删除快捷意见
	 * @param dmjbh
	 * @param dm
	 */
	private void delete(String dmjbh, String dm){
		JdbcDAO dao = new JdbcDAO();
		// Uses the same three-part key as update, so a user cannot remove an entry filed under
		// another user's dmjbh or another ORGID.
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_KJJ WHERE DMJBH = ? AND DM=? AND ORGID=?");
		query.addParameter(Integer.valueOf(Types.VARCHAR), dmjbh);
		query.addParameter(Integer.valueOf(Types.VARCHAR), dm);
		query.addParameter(Integer.valueOf(Types.VARCHAR), ActionHelper.getShareOrgId());
		dao.executeSQL(null, query);
		/** 重新加载 **/
		SystemKjjCache.getInstance().loadCode(null);
	}

}
