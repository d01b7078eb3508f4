/*
 * Handles a POST to /mobile/signature/addSingleSign by running one SQL query that joins
 * T_SIGNATURE to T_PLATFORM_WJ_WJXX and returning the first matching row as JSON. Rows must have a
 * QXYH containing the current user's share id, SFYX='1' and QZLX='QZ'. The request's bzbh and an
 * optional formatted time are placed in the SQL text, so the BZBH and CJSJ columns come from the
 * request and config, not from the tables. The response has status_code "0" with data_json, or
 * "-1" with error_msg when no row matches or an exception is thrown.
 */
package com.fenrito.platform.mobile.server.controller.signature;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.collections.MapUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(value="签章：添加签章", tags = "签章：添加签章")
@Controller("ADD_SINGLE_SIGN")
public class AddSingleSignController extends BaseController implements
		IServerController {

	@Override
	@ApiOperation(value = "添加签章", httpMethod = "POST", produces = "application/json")
	@RequestMapping("/mobile/signature/addSingleSign")
	@ResponseBody
	public Object process(@ApiParam(required = true, value = "请求参数：{'documentId':'','bzbh':''}") @RequestBody Map<String, Object> params, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// Declared outside the try so the finally block can reach it on every path.
		Connection conn = null;
		try {
			// Only the exact value "1" fills CJSJ with the current time; any other value,
			// including a missing one, gives an empty string.
			String signTime = Toolkit
					.getConfigValue("bd.sys.config.mobile.signature.time");
			// A missing bzbh gives null, and string concatenation then writes the text null, so
			// BZBH comes back as 'null'.
			String bzbh = MapUtils.getString(params, "bzbh");
			JdbcDAO dao = new JdbcDAO();
			conn = dao.getConnection();

			
			// The 24-hour pattern gives a time part such as 14:05:09, with no milliseconds.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateStr = "1".equals(signTime) ? sdf
					.format(new Date()) : "";
			// bzbh is embedded as a string literal, so single quotes are doubled
			String selectSql = "SELECT WD.WJID,'"
					+ (bzbh == null ? null : bzbh.replace("'", "''")) + "' AS BZBH,TURE.XH AS SIGNATUREID ,WD.MLSY WDLJ,TURE.QZMC ,'"
					+ dateStr
					+ "' AS CJSJ FROM T_SIGNATURE TURE LEFT JOIN T_PLATFORM_WJ_WJXX WD ON TURE.XH=WD.YWSJID  WHERE TURE.QXYH LIKE '%"
					+ ActionHelper.getShareId()
					+ "%' AND TURE.SFYX='1' AND TURE.QZLX = 'QZ' ";
			// The whole statement is passed as text with no bound parameters.
			QueryHelper qHelper = new QueryHelper(selectSql);

			// Only one row is used even if several signatures match, and the SQL has no ORDER BY.
			DynaBean bean = dao.getSingleRow(conn, qHelper);
			Map<String, Object> resultMap = new HashMap<String, Object>();
			if (bean != null) {
				// The bean's properties become JSON keys, one per selected column.
				JSONObject jbxx = JSONObject.fromObject(bean);
				resultMap.put("status_code", "0");
				resultMap.put("data_json", jbxx);
			} else {
				resultMap.put("status_code", "-1");
				resultMap.put("error_msg", "无法添加签章");
			}
			return resultMap;
		} catch (Exception e) {
			// Only the exception message is logged and sent to the client.
			SysLog.error(this.getClass(), e.getMessage());
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("status_code", "-1");
			map.put("error_msg", e.getMessage());
			return map;
		} finally {
			CloseUtils.close(new Connection[] { conn });
		}
	}

	/**
	 * Part of IServerController: reports version 1 and a text/json MIME type.
	 */
	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getMimeType() {
		return "text/json";
	}
}
