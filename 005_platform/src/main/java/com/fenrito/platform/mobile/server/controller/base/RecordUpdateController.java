/*
 * Adds one to the download counter XZCS of the version record whose XH equals versionXH, in a
 * single UPDATE. Success returns status_code "0" and failure "-1", each with a fixed message; the
 * exception text only goes to the log.
 */
package com.fenrito.platform.mobile.server.controller.base;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(value = "基础：版本记录更新", tags = { "基础：版本记录更新" })
@Controller("RECORD_UPDATE")
public class RecordUpdateController extends BaseController implements IServerController {
	
	@ApiOperation(value = "版本记录更新", httpMethod = "POST", produces = "application/json")
	@RequestMapping(value = "/mobile/base/recordupdate")
	@ResponseBody
	@Override
	public Object process(@ApiParam(required = true, value = "请求参数：{'versionXH':'版本序号'}") @RequestBody Map<String, Object> params,
							HttpServletRequest request,
							HttpServletResponse response) throws ServletException, IOException {
		// The map is created outside the try so both outcomes fill the same map, returned at the
		// end.
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			QueryHelper queryHelper = new QueryHelper();
			String versionXH = MapUtils.getString(params, "versionXH");
			// The CASE treats a null count as 0, so null becomes 1 and 4 becomes 5. The
			// changed-row count is not checked, so an XH that matches no row still reports "0"
			// unless the DAO throws.
			String sql = "UPDATE T_EMOP_FBBBXX SET XZCS = ((CASE WHEN XZCS IS NULL THEN 0 ELSE XZCS END)  + 1) where XH = ? ";
			queryHelper.setHql(sql);
			queryHelper.addParameter(java.sql.Types.VARCHAR, versionXH);
			JdbcDAO dao = new JdbcDAO();
			dao.executeSQL(null, queryHelper);
			map.put("status_code", "0");
			map.put("error_msg", "已插入更新记录！");
		} catch (Exception e) {
			// The client always sees the fixed failure text; the real cause is only in the log.
			SysLog.error(this.getClass(), e.getMessage());
			map.put("status_code", "-1");
			map.put("error_msg", "没有可用的更新！");
		}
		return map;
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
