/*
 * Looks up the current user's electronic signature for the mobile client and returns it as JSON
 * under data_json. A config switch picks the source. Type "2" queries T_KEYINFO and T_SIGNINFO
 * through the jdbc/jgqz data source, and any other value queries T_SIGNATURE in the default data
 * source. Both branches bind the user's share id as the #USERID# named parameter and select KEYSN,
 * SIGNNAME and SIGNTYPE, so the client gets the same shape from either source. Exceptions are
 * reported as status_code "-1" with their message.
 */
package com.fenrito.platform.mobile.server.controller.signature;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.NamedQueryHelper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.sql.Types;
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

/**
 * 电子签章查询
 */
@Api(value="签章：签章查询", tags = "签章：签章查询")
@Controller("APP_DZQZ_QUERY")
public class AppDzqzQueryController extends BaseController implements IServerController {
	
	@Override
	 @ApiOperation(value = "签章查询", httpMethod = "POST", produces = "application/json")
	 @RequestMapping("/mobile/signature/appDzqzQuery")
	@ResponseBody
	public Map<String, Object> process(@ApiParam(required = true, value = "请求参数：{}")  @RequestBody Map<String, Object> params, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		try {
			// This value is also copied into the SIGNTYPE column as a literal, so the client can
			// tell which source answered.
			String signType = Toolkit.getConfigValue("bd.sys.config.mobile.signature.type");
			// One helper serves both branches and is filled through setUsql and bindParameter
			// before getSingleRow.
			NamedQueryHelper queryHelper = new NamedQueryHelper();
			JSONObject jbxx = null;
			if ("2".equals(signType)) {

				// Uses the named data source jdbc/jgqz rather than the default one used in the
				// else branch.
				JdbcDAO dao = new JdbcDAO("jdbc/jgqz");
				StringBuffer detailSql = new StringBuffer();
				// Only keys with KEYSTATUS '01' match. The LEFT JOIN keeps a key even when it has
				// no signature info, and SIGNNAME is then null.
				detailSql.append("SELECT  KEYSN,SIGNNAME,'" + signType + "' AS SIGNTYPE FROM T_KEYINFO KEY2  LEFT JOIN T_SIGNINFO SIGN ON KEY2.KEYUNIQUEMARKER=SIGN.KEYUNIQUEMARKER WHERE KEY2.KEYSTATUS='01' AND KEY2.USERCODE=#USERID#");
				queryHelper.setUsql(detailSql.toString());
				queryHelper.bindParameter("USERID", Types.VARCHAR, ActionHelper.getShareId());
				// A null connection is passed here, while the add and save handlers open and close
				// their own.
				DynaBean detail = dao.getSingleRow(null, queryHelper);
				jbxx = JSONObject.fromObject(detail);
			} else {
				JdbcDAO dao = new JdbcDAO();
				StringBuffer detailSql = new StringBuffer();

				detailSql.append("SELECT * FROM ( SELECT TURE.XH AS KEYSN,TURE.QZMC AS SIGNNAME ,'" + signType + "' AS SIGNTYPE FROM T_SIGNATURE TURE");
				// Unlike the add and save handlers, QXYH must equal the share id exactly rather
				// than contain it.
				detailSql.append(" LEFT JOIN T_PLATFORM_WJ_WJXX WD ON TURE.XH=WD.YWSJID  WHERE TURE.QXYH = #USERID# AND TURE.SFYX='1' ) T ");
				queryHelper.setUsql(detailSql.toString());
				queryHelper.bindParameter("USERID", Types.VARCHAR, ActionHelper.getShareId());
				DynaBean detail = dao.getSingleRow(null, queryHelper);
				jbxx = JSONObject.fromObject(detail);
			}
			// Once the query succeeds, status_code is "0" whether or not a row was found. There is
			// no "-1" for an empty result, as there is in the add and save handlers.
			Map<String, Object> resultMap = new HashMap<String, Object>();
			resultMap.put("status_code", "0");
			resultMap.put("data_json", jbxx);
			return resultMap;
		} catch (Exception e) {
			// The message is read once and used for both the log and the response.
			String message = e.getMessage();
			SysLog.error(this.getClass(), message);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("status_code", "-1");
			map.put("error_msg", message);
			return map;
		}
	}



	/**
	 * IServerController contract: version 1.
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
