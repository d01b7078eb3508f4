/*
 * Builds a contact directory: every valid organisation unit (SFYX='1') with the users whose
 * department number equals that unit's number. One QueryHelper serves both steps: it first fetches
 * all units, then inside the loop its SQL and parameter are replaced for each unit, so there is
 * one user query per unit. The result is a data_json array of objects with ZZBH, ZZJC and the user
 * rows in ZZRY, under status_code "0"; any exception gives status_code "-1" with the message.
 */
package com.fenrito.platform.mobile.server.controller.base;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(value = "基础：组织架构(通讯录)", tags = { "基础：组织架构(通讯录)" })
@Controller("QUEYR_ORG_DEPT")
public class QueryOrgDept extends BaseController implements IServerController{

	@ApiOperation(value = "组织架构(通讯录)", httpMethod = "POST", produces = "application/json")
	@SuppressWarnings("unchecked")
	@RequestMapping(value = "/mobile/base/queryOrgDept")
	@ResponseBody
	@Override
	public Map<String, Object> process(
			@ApiParam(required = true, value = "请求参数：{}") @RequestBody Map<String, Object> params,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			// datas becomes the response envelope; array collects one entry per unit in the order
			// the unit query returns them.
			JSONObject datas = new JSONObject();
			JSONArray array = new JSONArray();
			QueryHelper helper = new QueryHelper("SELECT ZZBH,ZZJC FROM T_ADMIN_RMS_ZZJG WHERE SFYX='1'");
			JdbcDAO dao = new JdbcDAO();
			// The unit list is fully fetched here, so changing the helper's SQL inside the loop
			// does not affect the iteration.
			List<DynaBean> zzjgList = dao.getListValue(null, helper);
			for(DynaBean zzjg : zzjgList){
				// Clearing first means the single ? in the user query is bound only to the current
				// unit's ZZBH.
				helper.clearParameters();
				JSONObject object = new JSONObject();
				String zzbh = (String) zzjg.get("ZZBH");
				String zzjc = (String) zzjg.get("ZZJC");
				// The LEFT JOIN adds the unit short name to every user row; users are ordered by
				// PYJX ascending.
				helper.setHql("select YH.YHID,"
						+ "YH.YHMC,"
						+ "YH.YHZW,"
						+ "YH.YHSJ,"
						+ "YH.BGDH,"
						+ "YH.PYJX,"
						+ "YH.BMBH,"
						+ "YH.XB,"
						+ "YH.NWYX,"
						+ "YH.WWYX,"
						+ "ZZJG.ZZJC"
						+ " from T_ADMIN_RMS_YH YH LEFT JOIN T_ADMIN_RMS_ZZJG ZZJG ON ZZJG.ZZBH = YH.BMBH WHERE YH.BMBH = ? ORDER BY YH.PYJX ASC ");
				helper.addParameter(java.sql.Types.VARCHAR, zzbh);
				object.put("ZZBH", zzbh);
				object.put("ZZJC", zzjc);
				// ZZRY holds the DynaBean rows returned for this unit; they are turned into JSON
				// along with the rest of datas.
				object.put("ZZRY", dao.getListValue(null, helper));
				array.add(object);
			}
			datas.put("status_code", "0");
			datas.put("data_json", array);
			// The JSON text is parsed back into a map so the response body is plain maps and
			// lists.
			return JsonHelper.jsonString2Map(datas.toString());
		} catch (Exception e) {
			String message = e.getMessage();
			SysLog.error(this.getClass(), message);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("status_code", "-1");
			map.put("error_msg", message);
			return map;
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
