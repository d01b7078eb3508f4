/*
 * Returns the newest published version for the caller's platform, together with the
 * phone-code-login setting. The os value picks a TYPE filter, which is spliced into the SQL. A
 * single row is read and converted to JSON with JsonBaseConfig's settings. Both "found" and
 * "nothing to update" replies use status_code "0". Any exception yields "-1" with a fixed message.
 */
package com.fenrito.platform.mobile.server.controller.base;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.mobile.util.json.JsonBaseConfig;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.NamedQueryHelper;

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

import org.apache.commons.beanutils.DynaBean;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(value = "基础：版本信息", tags = "基础：版本信息")
@Controller("SEARCH_BBXX_DETAIL")
public class SearchBbxxDetailController extends BaseController implements IServerController {


	@Override
	@ApiOperation(value = "版本信息", httpMethod = "POST", produces = MediaType.APPLICATION_JSON_VALUE)
	@RequestMapping(value = "/mobile/base/searchBbxxDetail")
	@ResponseBody
	public Map<String, Object> process(@ApiParam(required = true, value = "请求参数：{}") @RequestBody Map<String,Object> params,HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject detail = null;
		// This is read before the try, so both status-0 replies include it, but the error reply
		// does not.
		String isPhoneCodeLogin = Toolkit.getConfigValue("bd.sys.config.mobile.base.isphonecodelogin", "TRUE");
		try{
			//查询版本信息
			NamedQueryHelper queryHelper = new NamedQueryHelper();
			// The match is case-sensitive. For any os other than exactly "Android" or "iOS",
			// whereStr stays empty, so the query takes the maximum BBH over all types with no TYPE
			// filter.
			String whereStr = "";
			String os = MapUtils.getString(params, "os");
			// "Android" maps to TYPE 0 or 1, and "iOS" maps to TYPE 2 or 3.
			if("Android".equals(os)){
				whereStr = "AND TYPE IN ('0', '1')";
			}else if("iOS".equals(os)){
				whereStr = "AND TYPE IN ('2', '3')";
			}
			// MAX(BBH) is taken over the rows of the requested platform, using the same TYPE filter.
			// The LEFT JOIN still returns a version with no attached file, with WJID
			// and WDLJ empty.
			StringBuffer detailSql = new StringBuffer(1000).append("SELECT FBBBXX.XH,FBBBXX.BBH,FBBBXX.XGSJ FBSJ,FBBBXX.BZ,WD.WJID,WD.MLSY WDLJ  \n").append("  FROM T_EMOP_FBBBXX FBBBXX LEFT JOIN T_PLATFORM_WJ_WJXX WD ON WD.YWSJID = FBBBXX.XH     \n").append(" WHERE BBH = (SELECT MAX(BBH) FROM T_EMOP_FBBBXX WHERE 1=1 "+whereStr+") "+whereStr+" \n");
			queryHelper.setUsql(detailSql.toString());
			JdbcDAO dao = new JdbcDAO();
			// Only one row is used even when several rows share the top BBH or the version has
			// several attached files.
			DynaBean versionJson = dao.getSingleRow(null, queryHelper);
			if(null!=versionJson){
				detail = JSONObject.fromObject(versionJson, JsonBaseConfig.getConfig());
			}else{
				// A missing version is not an error: the status stays "0", and error_msg carries
				// the notice with no data_json.
				map.put("status_code", "0");
				map.put("isPhoneCodeLogin",isPhoneCodeLogin);
				map.put("error_msg", "暂无可更新版本!");
				return map;
			}
			map.put("status_code", "0");
			map.put("isPhoneCodeLogin",isPhoneCodeLogin);
			map.put("data_json", detail);
			
		}catch(Exception e){
			// The exception text goes only to the log. The caller always gets the same fixed
			// message.
			SysLog.error(this.getClass(),e.getMessage());
			map.put("status_code", "-1");
			map.put("error_msg", "没有可用的更新!");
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
