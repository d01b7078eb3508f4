/*
 * Loads one record by primary key from the table named in the request and returns it together with
 * the attachment information for that key value. The lookup goes through FormBeanDAO; the result
 * map is passed through JSONObject with the shared JsonBaseConfig and parsed back into a map. Any
 * exception is logged and turned into status_code "-1" with the exception message as error_msg.
 */
package com.fenrito.platform.mobile.server.controller.base;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.mobile.util.MobileUtils;
import com.fenrito.platform.mobile.util.json.JsonBaseConfig;
import com.fenrito.platform.util.dao.FormBeanDAO;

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
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(value = "基础：记录查询", tags = { "基础：记录查询" })
@Controller("QUERY_BEAN")
public class QueryBeanController extends BaseController implements IServerController {
	
	@ApiOperation(value = "记录查询", httpMethod = "POST", produces = "application/json")
	@RequestMapping(value = "/mobile/base/querybean")
	@ResponseBody
	@Override
	public Object process(@ApiParam(required = true, value = "请求参数：{'table':'表名','primaryKey':'主键名','XH':'主键值'}") @RequestBody Map<String, Object> params,
							HttpServletRequest request,
							HttpServletResponse response) throws ServletException, IOException {
		try {
			String table = MapUtils.getString(params, "table");
			String primaryKey = MapUtils.getString(params, "primaryKey");
			String xh = MapUtils.getString(params, "XH");			
			FormBeanDAO formBeanDAO = new FormBeanDAO();
			Map<String, Object> map = new HashMap<String, Object>();
			// The filter holds a single entry, so the select matches on the key column alone;
			// {"table":"T_X","primaryKey":"XH","XH":"12"} gives the filter {XH=12}.
			map.put(primaryKey, xh);
			DynaBean bean = formBeanDAO.select(null, table, map);
			
			Map<String, Object> resultMap = new HashMap<String, Object>();
			resultMap.put("status_code", "0");
			// When no row matches, the bean is null; a null bean is the "not found" case that
			// SaveBeanController.exist relies on.
			resultMap.put("data_json", bean);
			// Attachments are looked up by the key value only, not by table, so the same XH yields
			// the same attachments whatever table is named.
			resultMap.put("data_fjxx", MobileUtils.queryFjxx(xh, null));
			// The JSON round trip lets the JsonBaseConfig rules shape the bean's values before the
			// map becomes the response body.
			JSONObject jsonObj = JSONObject.fromObject(resultMap, JsonBaseConfig.getConfig());
			return JsonHelper.jsonString2Map(jsonObj.toString());
		} catch (Exception e) {
			// An exception without a message leaves error_msg null.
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
