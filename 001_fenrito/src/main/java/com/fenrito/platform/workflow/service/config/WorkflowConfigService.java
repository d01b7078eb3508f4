/*
 * Handlers for the workflow configuration screens. Each query handler builds a ServiceHelper from
 * the request, response, class and its own method name. It appends WHERE fragments made by
 * bindWhere to a buffer and puts them into the helper's SQL at the #WHERESTRING# placeholder. It
 * then runs that SQL and writes the result to the response. reloadUsers instead reloads the shared
 * JDBCUsersCache and writes a small status object.
 */
package com.fenrito.platform.workflow.service.config;

import com.fenrito.platform.mvc.ServiceHelper;
import com.fenrito.platform.util.LogicSymbol;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.io.IOException;
import java.sql.Types;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowConfigService {

	/**
	 * 分页查询流程定义
	 * 
	 */
	public void queryWorkflowDefs(HttpServletRequest request,
			HttpServletResponse response) {
		ServiceHelper serviceHelper = new ServiceHelper(request, response, this
				.getClass(), "queryWorkflowDefs");
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append(serviceHelper.bindWhere("LCMC", Types.VARCHAR,
				LogicSymbol.Like));
		sqlBuilder.append(serviceHelper.bindWhere("YWLX", Types.VARCHAR,
				LogicSymbol.Like));
		// replaceSql must run before the execute call so the collected fragments are part of the
		// SQL that is run.
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuilder
				.toString());
		// The paged form of execution; "LCBH" here and "BH" in queryUserGroups are the second
		// argument to executePagedSQL.
		String result = serviceHelper.executePagedSQL(null, "LCBH");
		serviceHelper.write(result);
	}
	
	/**
	 * 查询用户组
	 * 
	 */
	public void queryUserGroups(HttpServletRequest request,
			HttpServletResponse response) {
		ServiceHelper serviceHelper = new ServiceHelper(request, response, this
				.getClass(), "queryUserGroups");
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append(serviceHelper.bindWhere("YHZMC", Types.VARCHAR,
				LogicSymbol.Like));
		// This four-argument bindWhere call takes two names, "QSFYX" and "SFYX", where the other
		// calls take one.
		sqlBuffer.append(serviceHelper.bindWhere("QSFYX", "SFYX", Types.VARCHAR,
				LogicSymbol.Equals));
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer
				.toString());
		String result = serviceHelper.executePagedSQL(null, "BH");
		serviceHelper.write(result);
	}
	
	/**
	 * 查询用户组内的用户成员列表
	 * 
	 */
	public void queryUsersInGroup(HttpServletRequest request,
			HttpServletResponse response) {
		ServiceHelper serviceHelper = new ServiceHelper(request, response, this
				.getClass(), "queryUsersInGroup");
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append(serviceHelper.bindWhere("BH", "G.ZBH", Types.VARCHAR,
				LogicSymbol.Equals));
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuffer
				.toString());
		// Group members are fetched with executeQuerySQL and not the paged call used by the two
		// other queries.
		String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result);
	}
	
	/**
	 * 重新加载流程用户缓存
	 * 
	 */
	public void reloadUsers(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String jsonMessage = "";
		try {
			// Any exception from the reload, checked or not, is caught and turned into a false
			// result rather than propagating.
			JDBCUsersCache.getInstance().loadUsers();
			jsonMessage = "{'result':true}";
		} catch (Exception e) {
			// String.valueOf turns a null message into "null". Backslashes are escaped before
			// apostrophes so the backslashes added for quotes are not doubled; a message it's
			// becomes 'error':'it\'s'.
			jsonMessage = "{'result':false,'error':'"
					+ String.valueOf(e.getMessage()).replace("\\", "\\\\").replace("'", "\\'") + "'}";
		}
		// The status is written on both success and failure; only an IOException from the writer
		// leaves the method.
		response.getWriter().write(jsonMessage);
	}

}
