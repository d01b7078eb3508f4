/*
 * Replaces the current user's list of chosen apps in T_EMOP_YHYYDZB. The user id, org id and user
 * name come from ActionHelper's shared request state, not from the body. Inside one transaction it
 * deletes all of the user's rows, then inserts one row per comma-separated id in appIds, using
 * each id's position as its sort order. The transaction is committed on success and rolled back on
 * any exception, and the connection is always closed in finally.
 */
package com.fenrito.platform.mobile.server.controller.base;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 保存个人定制APP
 */
@Api(value = "基础：保存个人定制APP", tags = "基础：保存个人定制APP")
@Controller("SAVE_DZAPP")
public class SaveGrdzAppController extends BaseController implements IServerController {

	@Override
	@ApiOperation(value = "保存个人定制APP", httpMethod = "POST", produces = MediaType.APPLICATION_JSON_VALUE)
	@RequestMapping(value = "/mobile/base/saveapp")
	@ResponseBody
	public Map<String, Object> process(@ApiParam(required = true, value = "请求参数：{'appIds':''}") @RequestBody Map<String,Object> params,HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		// A missing appIds makes split below throw NullPointerException, which the catch turns
		// into status "-1" after a rollback.
		String appIds = MapUtils.getString(params, "appIds");
		String userId = ActionHelper.getShareId();
		String orgid = ActionHelper.getShareOrgId();
		Connection conn = null;
		try {
			JdbcDAO dao = new JdbcDAO();
			conn = dao.getConnection();
			// With auto-commit off, the delete and every insert share this connection and either
			// all take effect at commit or none do.
			conn.setAutoCommit(false);
			QueryHelper helper = new QueryHelper(" DELETE FROM T_EMOP_YHYYDZB WHERE YHID = ? ");
			helper.addParameter(Types.VARCHAR, userId);
			dao.executeSQL(conn, helper);
			// Example: "a,b,c" gives three rows with PXH 0, 1 and 2. An empty string splits to one
			// empty element, so one row with an empty app id is written. Trailing empty elements
			// are dropped by split.
			String[] appArr = appIds.split(",");
			int n = appArr.length;
			for (int i = 0; i < n; i++) {
				QueryHelper qHelper = new QueryHelper("INSERT INTO T_EMOP_YHYYDZB (XH,YYXH,YHID,PXH,ORGID,CJR,CJSJ,XGR,XGSJ) VALUES (?,?,?,?,?,?,?,?,?)");
				// Toolkit.getID supplies a fresh XH key for each inserted row.
				qHelper.addParameter(Types.VARCHAR, Toolkit.getID());
				qHelper.addParameter(Types.VARCHAR, appArr[i]);
				qHelper.addParameter(Types.VARCHAR, userId);
				qHelper.addParameter(Types.INTEGER, i);
				qHelper.addParameter(Types.VARCHAR, orgid);
				qHelper.addParameter(Types.VARCHAR, ActionHelper.getShareName());
				qHelper.addParameter(Types.DATE, new Date());
				qHelper.addParameter(Types.VARCHAR, ActionHelper.getShareName());
				qHelper.addParameter(Types.DATE, new Date());
				dao.executeSQL(conn, qHelper);
			}
			conn.commit();
			Map<String, Object> resultMap = new HashMap<String, Object>();
			resultMap.put("status_code", "0");
			resultMap.put("message", "保存成功!");
			return resultMap;
		} catch (Exception e) {
			// A failure during rollback is swallowed, so the original exception's message is still
			// returned.
			try{
				if (conn != null) {
					conn.rollback();
				}
			}catch(Exception ex){
				
			}
			e.printStackTrace();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("status_code", "-1");
			map.put("error_msg", e.getMessage());
			return map;
		}finally{
			// This runs after both the return in try and the return in catch. A close failure is
			// only logged.
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e2) {
				SysLog.error(this.getClass(),e2.getMessage());
			}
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

}
